/*
 * Base for fragments that inflate a fixed layout and take their HTTP parts from outside: the host
 * passes an HttpServer and a listener through setHttpPlugin and delivers replies to
 * onHttpResponse. onCreateView rejects a layout id of 0, inflates the layout and hands it to
 * initMainView before returning it.
 */
package com.selnedex.kw.user.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnedex.kw.user.utils.http.HttpListener;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONObject;

public abstract class BaseHttpFragment extends Fragment {

    /**
     * Both HTTP fields stay null until setHttpPlugin is called, so requests made from initMainView
     * need the plugin set before the view is created.
     */
    protected HttpServer mHttpServer;
    protected HttpListener<JSONObject> mOnResponseListener;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (customMainLayoutResId() == 0) {
            throw new IllegalArgumentException("Fragment布局未设置");
        }
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container.
        View mainView = inflater.inflate(customMainLayoutResId(), null);
        initMainView(mainView, inflater);
        return mainView;
    }

    /**
     * 设置网络请求组件及响应监听
     *
     * @param httpServer
     * @param onResponseListener
     */
    public void setHttpPlugin(HttpServer httpServer, HttpListener<JSONObject> onResponseListener) {
        mHttpServer = httpServer;
        mOnResponseListener = onResponseListener;
    }

    protected abstract int customMainLayoutResId();

    protected abstract void initMainView(View mainView, LayoutInflater inflater);

    public abstract void onHttpResponse(int what, Response<JSONObject> response);

}
