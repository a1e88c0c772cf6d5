/*
 * Callback that receives the index of the page switched to.
 */
package com.selnedex.kw.user.ui.homepage;

public interface PageSwitchedListener {
    void onPageSwitched(int position);
}
