// Stand-in for the NoHttp library (com.yolanda.nohttp), written for this app: the response status of a request.
package com.yolanda.nohttp;

public class Headers {

    private final int mResponseCode;

    public Headers(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
