// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: runs code on the main thread.
package com.qiniu.android.utils;

import android.os.Handler;
import android.os.Looper;

public final class AsyncRun {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private AsyncRun() {
    }

    public static void run(Runnable r) {
        MAIN_HANDLER.post(r);
    }
}
