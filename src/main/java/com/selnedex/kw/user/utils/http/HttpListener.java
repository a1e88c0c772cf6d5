/*
 * Declares the two results a caller receives for each request, matched by its what code: the
 * response on success, or the failure details.
 */
package com.selnedex.kw.user.utils.http;

import com.yolanda.nohttp.rest.Response;

public interface HttpListener<T> {

    /**
     * 回调方法
     */
    void onSucceed(int what,Response<T> response);

    /**
     * 回调方法
     */
    void onFailed(int what,String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
