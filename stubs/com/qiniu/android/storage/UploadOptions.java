// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: per-upload settings (extra
// params and the CRC flag are accepted but not used).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {

    final String mimeType;

    final UpProgressHandler progressHandler;

    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
