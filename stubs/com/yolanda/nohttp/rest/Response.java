// Stand-in for the NoHttp library (com.yolanda.nohttp), written for this app: a parsed reply and its status.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

public class Response<T> {

    private final T mResult;

    private final Headers mHeaders;

    Response(T result, int responseCode) {
        mResult = result;
        mHeaders = new Headers(responseCode);
    }

    public T get() {
        return mResult;
    }

    public Headers getHeaders() {
        return mHeaders;
    }
}
