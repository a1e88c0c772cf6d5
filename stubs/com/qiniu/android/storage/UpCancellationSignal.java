// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: lets the caller stop an upload.
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
