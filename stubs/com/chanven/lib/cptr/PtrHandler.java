// Stand-in for the CommonPullToRefresh library (com.chanven.lib.cptr), written for this app: called when a
// refresh starts.
package com.chanven.lib.cptr;

public interface PtrHandler {

    void onRefreshBegin(PtrFrameLayout frame);
}
