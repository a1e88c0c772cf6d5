/*
 * Builds the shared screen frame for activities: onCreate checks that the app has passed through
 * the splash screen, tints the status bar, picks a base layout with a default or custom toolbar,
 * and inflates the subclass content into the MainContainer view. It also owns a shared HTTP
 * listener that sorts replies by their JSON "code": "10000" goes to onResponse, and anything else
 * goes to onResponseError, which opens the login screen for "10025" or shows the "msg" text.
 * Subclasses steer both paths through small hook methods that return 0, false or null by default.
 */
package com.selnedex.kw.user.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.customWidget.BlockUIView;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.SystemBarTintManager;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpListener;
import com.umeng.analytics.MobclickAgent;
import com.yolanda.nohttp.rest.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Found in the base layout only when hasToolBar() is true; the server-data hooks below
     * dereference it, so they need that branch to have run.
     */
    protected BlockUIView mBlockView;
    //activity要求显示内容的根布局
    protected ViewGroup mMainContainer;
    /**
     * Root view of the subclass layout from customMainContentRes(), added to mMainContainer so
     * that it fills it.
     */
    protected ViewGroup mMainContent;
    protected Toolbar mToolbar;

    /**
     * activity要求状态栏颜色
     *
     * @return 返回R.color下的色值
     */
    protected int customStatusBarBgColor() {
        // 0 means no choice; initStatusBar then falls back to R.color.colorPrimary.
        return 0;
    }


    /**
     * 设置toolbar背景色
     *
     * @return
     */
    protected int customToolBarBgColor() {
        // 0 keeps the toolbar background from the layout; the toolbar subclasses call
        // setBackgroundColor only for a non-zero id.
        return 0;
    }


    /**
     * 该activity是否有使用Toolbar
     *
     * @return
     */
    protected abstract boolean hasToolBar();

    /**
     * 自定义的toolbar布局内容的id， 即自定义的内容layout的资源id
     *
     * @return 必须返回R.Layout下的资源id
     */
    protected abstract int getCustomToolBarContentResId();

    /**
     * 自定义的Activity界面内容的ID， 即布局的资源ID
     *
     * @return return must is R.layout.xxx
     */
    protected abstract int customMainContentRes();

    /**
     * toolbar的样式枚举值：1：自定义布局，0或其他值：默认的布局
     *
     * @return 1：自定义布局，0或其他值：默认的布局
     */
    protected abstract int customToolBarStyle();

    protected SystemBarTintManager tintManager;

    protected abstract void onToolbarInitiate(Toolbar toolbar);

    protected abstract void initCustomActivity(ViewGroup container);

    protected abstract void initToolBar(int resId);

    protected abstract void onResponse(int what, Response<JSONObject> response) throws JSONException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A false flag is turned into a NullPointerException so that it shares one recovery
            // branch with a null App instance; SplashScreenActivity sets App.mIsAlive to true.
            if (!App.getInstance().mIsAlive) {
                throw new NullPointerException("App Not Active");
            }
        } catch (NullPointerException e) {
            // CLEAR_TOP sends the user back through the splash screen; finish() does not end
            // onCreate, so the setup below still runs.
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        initStatusBar();
        // When hasToolBar() is false, no content view is set and mMainContainer, mMainContent,
        // mBlockView and mToolbar stay null, so the subclass must build its own screen.
        if (hasToolBar()) {
            if (customToolBarStyle() == Constants.TOOLBAR_STYLE_CUSTOM) {
                //自定义toolbar布局
                setContentView(R.layout.activity_base_toolbar);
                // The check runs after setContentView, so a missing toolbar layout fails with
                // IllegalArgumentException on the first launch of that screen.
                if (getCustomToolBarContentResId() == 0) {
                    throw new IllegalArgumentException("Toolbar布局未设置");
                }
                initToolBar(getCustomToolBarContentResId());
            } else {
                setContentView(R.layout.activity_base);
                // Default style: the base layout's toolbar becomes the support action bar with no
                // extra content.
                initToolBar();
            }
            mMainContainer = (ViewGroup) findViewById(R.id.MainContainer);
            LayoutInflater inflater = LayoutInflater.from(this);
            if (customMainContentRes() == 0) {
                throw new IllegalArgumentException("ActivityContentView未设置");
            }
            // Inflated with a null parent, so the root's own layout params are replaced by the
            // full-size RelativeLayout params below.
            mMainContent = (ViewGroup) inflater.inflate(customMainContentRes(), null);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mMainContainer.addView(mMainContent, rlp);
            mBlockView = (BlockUIView) findViewById(R.id.BlockView);
            // Receives the container, not mMainContent; the subclass views are already attached at
            // this point.
            initCustomActivity(mMainContainer);
            if (needServerDataOnCreate()) {
                // The reload listener is set before startBlockUI; it may be null from the default.
                mBlockView.setReloadListener(getBlockViewReloadListener());
                mBlockView.startBlockUI();
            }
            onCreateFinished();
        }
    }

    /**
     * BlockUIView重新加载监听
     *
     * @return
     */
    protected View.OnClickListener getBlockViewReloadListener() {
        // null by default; it is read only when needServerDataOnCreate() is true.
        return null;
    }

    /**
     * 在onCreate()调用完成之前的操作
     */
    protected void onCreateFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause below so that the analytics agent sees each foreground session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shared callback for HTTP requests; "what" is the caller's request id, passed through
     * unchanged so that subclasses can tell requests apart.
     */
    protected HttpListener<JSONObject> mOnResponseListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            LogUtils.i(TAG, "-------------------request-----onSucceed=" + response);
            try {
                // Only the "code" field decides the path: "10000" goes to onResponse and any other
                // value goes to onResponseError. A missing "code", or a JSONException thrown from
                // onResponse, ends in onJsonParseError.
                if (response.get().getString("code").equals("10000")) {
                    onResponse(what, response);
                } else {
                    onResponseError(what, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The trace is printed to stderr and also captured as a string so that LogUtils
                // can log it after the hook runs.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                onJsonParseError(e, what, response);
                LogUtils.i(TAG, "-----Json----e=" + sw.toString());
            }

        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            LogUtils.i(TAG, "-------------------request-----onFailed=" + exception.getMessage() + "----responseCode=" + responseCode + "url="+url);
            // Example: 503 shows the 5xx message, 404 shows the 4xx message, and a code outside
            // both ranges, such as 0 or 302, shows the connection failure message; 200 shows none.
            switch (responseCode) {
                case 200:
                    break;
                default:
                    if (responseCode >= 500 && responseCode < 600) {
                        ToastUtils.show(BaseActivity.this, getString(R.string.HttpResponse_500SeriesError));
                    } else if (responseCode >= 400 && responseCode <= 499) {
                        ToastUtils.show(BaseActivity.this, getString(R.string.HttpResponse_400SeriesError));
                    } else {
                        ToastUtils.show(BaseActivity.this, getString(R.string.FailToConnect));
                    }
                    break;
            }
            // The block view switches to its failed state only on screens that block their first
            // load.
            if (needServerDataOnCreate()) {
                onInitServerDataError();
            }
            // With a null response, the base onResponseError only logs, so this call mainly gives
            // overriding subclasses a chance to react.
            onResponseError(what, null);
        }
    };

    /**
     * 初始化时需要请求服务器数据，由该boolean控制是否需要
     *
     * @return
     */
    protected boolean needServerDataOnCreate() {
        // true makes onCreate start the BlockUIView and makes any request failure call
        // onInitServerDataError.
        return false;
    }

    /**
     * 初始化BlockUI界面加载成功
     * 由子类实现
     */
    protected void onInitServerDataReceived() {
        // Forwards to mBlockView.onDestroy() once the first data has arrived.
        mBlockView.onDestroy();
    }

    /**
     * 初始化BlockUI界面加载失败
     * 由子类实现
     */
    protected void onInitServerDataError() {
        // Also called from onFailed for any request while needServerDataOnCreate() is true.
        mBlockView.onFailed();
    }

    /**
     * json解析异常事件
     *
     * @param e
     * @param response
     */
    protected void onJsonParseError(JSONException e, int what, Response<JSONObject> response) {
        LogUtils.i(TAG, "-----------json数据解析失败");
    }

    /**
     * Runs after LoginActivity is started and the toast is shown; it is empty by default.
     */
    protected void onNotLogin() {

    }

    protected void onResponseError(int what, Response<JSONObject> response) {
        Log.i("MyTest", "-----------BaseActivity---Error= ----------what= " + what + "--------response= " + response);
        // A null response, as passed by onFailed, is only logged.
        if (response != null) {
            JSONObject resultJson = response.get();
            try {
                String errCode = resultJson.getString("code");
                // Example: code "10025" with the hook returning false starts LoginActivity without
                // finishing this screen. If ignoreUserNotLoginError(what) is true, the next branch
                // swallows every error code for that request, not only "10025".
                if (errCode.equals("10025") && !ignoreUserNotLoginError(what)) {
                    //用户未登录
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.show(BaseActivity.this, "请先登录");
                    onNotLogin();
                } else if (ignoreUserNotLoginError(what) || errCode.equals("10000")) {

                } else {
                    // Reading "msg" can throw a JSONException; it is caught below and only
                    // printed, so the user sees nothing.
                    String errMsg = resultJson.getString("msg");
                    // The dialog takes precedence, and ignoreErrorMsg is consulted only when no
                    // dialog is used.
                    if (needPromptByDialog(what)) {
                        DialogUtils.createCommonMessageDialog(BaseActivity.this, errMsg);
                    } else {
                        if (!ignoreErrorMsg(what, response)) {
                            ToastUtils.show(BaseActivity.this, errMsg);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 是否忽略错误信息提示
     *
     * @param what
     * @param response
     * @return
     */
    protected boolean ignoreErrorMsg(int what, Response<JSONObject> response) {
        return false;
    }

    /**
     * 是否需要用对话框提示错误信息
     *
     * @param what
     * @return
     */
    protected boolean needPromptByDialog(int what) {
        return false;
    }

    /**
     * 忽略用户没有登录提示
     *
     * @param what
     * @return
     */
    public boolean ignoreUserNotLoginError(int what) {
        return false;
    }

    /**
     * Empty and without a call to super, so neither this class nor its framework parent writes
     * state into outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public ViewGroup getMainContainer() {
        return mMainContainer;
    }

    public ViewGroup getMainContent() {
        return mMainContent;
    }

    private void initStatusBar() {
        // Translucent status and tinting are applied only on API 19 (KITKAT) or later; below that,
        // tintManager stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            if (customStatusBarBgColor() != 0)
                tintManager.setStatusBarTintColor(getResources().getColor(customStatusBarBgColor()));
            else
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.colorPrimary));
            tintManager.setStatusBarTintEnabled(true);
        }
    }


    /**
     * Expects R.id.activity_main_toolbar in the current layout, so it must run after
     * setContentView.
     */
    protected void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(mToolbar);
        onToolbarInitiate(mToolbar);
    }


}
