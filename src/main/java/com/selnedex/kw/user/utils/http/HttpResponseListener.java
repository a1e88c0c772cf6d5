/*
 * Adapts the request queue's listener to an HttpListener. Each queue event is logged. Success and
 * failure are passed on to the caller's callback when one is set. The finish event goes back to
 * the owning HttpServer, which counts down its outstanding requests and closes its wait dialog.
 */
package com.selnedex.kw.user.utils.http;

import android.util.Log;

import com.selnedex.kw.user.ui.BaseActivity;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

public class HttpResponseListener<T> implements OnResponseListener<T> {

    private BaseActivity mActivity;

    HttpServer mHttpSever;
    /**
     * 结果回调
     */
    private HttpListener<T> callback;

    /**
     * 构造函数
     */

    public HttpResponseListener(BaseActivity activity, HttpListener<T> callback,HttpServer httpSever) {
        mActivity = activity;
        this.callback = callback;
        mHttpSever = httpSever;
    }

    /**
     * 请求结束，成功或失败。
     */
    @Override
    public void onFinish(int what) {
        // Runs after success or failure alike. It decrements HttpServer's outstanding count, which
        // dismisses the wait dialog once that count reaches zero.
        mHttpSever.onRequestFinish(what);
        Log.i("HttpResponseListener","-------------------onFinish");
    }

    /**
     * 开始请求。
     */
    @Override
    public void onStart(int what) {
        Log.i("HttpResponseListener","-------------------onStart");
    }

    /**
     * 成功回调。
     */
    @Override
    public void onSucceed(int what, Response<T> response) {

        int mResponseCode = response.getHeaders().getResponseCode();

        if (mResponseCode > 400 && mActivity != null) {
            if(mResponseCode == 405){
            }
        }

        // A null callback is allowed; the response is then only logged.
        if (callback != null)
            callback.onSucceed(what, response);

        Log.i("HttpResponseListener","-------------------onSucceed");
    }

    /**
     * 失败回调。
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        Log.i("HttpResponseListener","-------------------onFailed");
        if (callback != null)
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
    }
}
