/*
 * Contract for fetching server init info and setting, clearing or decreasing a message count.
 */
package com.selnedex.kw.user.ui.homepage;

public interface OnServerInitInfoReceivedObserver {
    void onServerMsgInfoReceivd(int msgCount);
    void getServerInitInfo();
    void clearMsg();
    void decreaseMsgCount(int count);
}
