// Stand-in for the CommonPullToRefresh library (com.chanven.lib.cptr), written for this app: called when the
// list is scrolled to its end and load-more is on.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
