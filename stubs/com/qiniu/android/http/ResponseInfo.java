// Stand-in for the Qiniu Android SDK (com.qiniu.android), written for this app: the outcome of an upload.
package com.qiniu.android.http;

public final class ResponseInfo {

    /**
     * HTTP status of the storage endpoint, or -1 when it could not be reached.
     */
    public final int statusCode;

    public ResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isOK() {
        return statusCode == 200;
    }
}
