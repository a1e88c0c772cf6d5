// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: upload progress, percent in 0..1.
package com.qiniu.android.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
