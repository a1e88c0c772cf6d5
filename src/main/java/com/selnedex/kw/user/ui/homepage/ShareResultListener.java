/*
 * Callback invoked when a share completes successfully.
 */
package com.selnedex.kw.user.ui.homepage;

public interface ShareResultListener {
   
    public void onShareSucceed();
}
