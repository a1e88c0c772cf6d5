/*
 * Settings screen that shows the masked phone number of the logged-in user, or a not-logged-in
 * tip, and sends taps on to the account, push, feedback and about screens, or to cache clearing
 * and logout. An empty user-info id is how the code tells a logged-out user from a logged-in one.
 * The activity adds itself to App's user-info observers in initCustomActivity and removes itself
 * in onDestroy, and while registered onUserInfoChanged refreshes the same views. Logout posts
 * request code 1 and resets the push alias without waiting. A successful reply, or an error whose
 * code is "10025", clears the token, user info, avatar file and server init info, then closes the
 * screen.
 */
package com.selnedex.kw.user.ui.config;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.WaitDialogView;
import com.selnedex.kw.user.ui.homepage.OnUserInfoChangedObserver;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.BimpUtils;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DataClearManager;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.http.HttpUtils;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置主页面
 */
public class ConfigActivity extends BaseCustomToolbarActivity implements View.OnClickListener,OnUserInfoChangedObserver{

    private HttpServer mHttpServer;
    private View mChangeMobileNoView;
    private View mMessagePushView;// 消息推送
    private View mCLearCacheView;// 清除缓存
    private TextView mCacheInfoTv;
    private View mAdviceFeedBackView;
    private View mAboutUsView;
    private Button mLogoutBtn;// 注销按钮
    private TextView mNotLoginTv;
    private View mChangePasswordView;
    private TextView mChangePasswordTv;
    private Handler mHandler;
    /**
     * Tag set sent to JPush together with the alias. initCustomActivity fills it with the single
     * string "null".
     */
    private HashSet<String> mGroup = new HashSet<>();// Jpush标签名称
    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        mHandler = new Handler();
        mGroup = new HashSet<>();
        mGroup.add("null");
        mChangeMobileNoView = findViewById(R.id.ChangeMobileNoView);
        mMessagePushView = findViewById(R.id.MessagePushView);
        mCLearCacheView = findViewById(R.id.CLearCacheView);
        mAdviceFeedBackView = findViewById(R.id.AdviceFeedBackView);
        mAboutUsView = findViewById(R.id.AboutUsView);
        mCacheInfoTv = (TextView)findViewById(R.id.CacheInfoTv);
        mChangePasswordView = findViewById(R.id.ChangePasswordView);
        mChangePasswordTv = (TextView)findViewById(R.id.ChangePasswordTv);
        mLogoutBtn = (Button)findViewById(R.id.LogoutBtn);
        mNotLoginTv = (TextView)findViewById(R.id.NotLoginTip);

        mChangeMobileNoView.setOnClickListener(this);
        mMessagePushView.setOnClickListener(this);
        mCLearCacheView.setOnClickListener(this);
        mAdviceFeedBackView.setOnClickListener(this);
        mAboutUsView.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mChangePasswordView.setOnClickListener(this);

        // An empty user id means nobody is logged in, so the logout button is hidden. Otherwise
        // the tip's text is replaced by the masked phone number.
        if(App.getInstance().getUserInfoEntity().getId().equals("")) {
            mLogoutBtn.setVisibility(View.GONE);
            mNotLoginTv.setVisibility(View.VISIBLE);
        } else {
            mLogoutBtn.setVisibility(View.VISIBLE);
            mNotLoginTv.setText(FormatUtils.toPrivacyMobileNo(App.getInstance().getUserInfoEntity().getPhone()));
        }

        // Third-party accounts cannot change their password here, so the row stops taking taps and
        // its label is greyed out.
        if(App.getInstance().getUserInfoEntity().isThirdPartyAccount()) {
            mChangePasswordView.setClickable(false);
            mChangePasswordTv.setTextColor(getResources().getColor(R.color.textInvalid));
        }
        // This registration is paired with the removal in onDestroy, so the App's observer list
        // does not keep the finished activity.
        App.getInstance().mOnUserInfoChangedObserver.add(this);
        initCacheInfo();
    }
    /**
     * 显示缓存信息
     */
    private void initCacheInfo() {
        // Any failure while measuring the cache is only logged, and the label keeps whatever the
        // layout set.
        try {
            String dirSize = DataClearManager.getTotalCacheSize(this);
            mCacheInfoTv.setText(dirSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int customMainContentRes() {
        return R.layout.activity_config;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_config;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton)toolbar.findViewById(R.id.BackPtr);

        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        switch (what) {
            case 1:
                // 清除Token
                App.getInstance().setToken("");
                UserInfoUtils.saveToken("");
                // 清除用户信息
                App.getInstance().setUserInfoEntity(new UserInfoEntity());
                // 清除头像
                BimpUtils.deleteFile(App.getInstance().PROFILE_PATH);
                // 清除一些初始化
                App.getInstance().clearServerInitInfo();
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ChangeMobileNoView:
                // Both account rows use the same empty-id rule and send a logged-out user to
                // LoginActivity instead.
                if(!App.getInstance().getUserInfoEntity().getId().equals("")) {
                    Intent intent = new Intent(this, ChangeMobileNoActivity.class);
                    startActivity(intent);
                } else {// 未登录状态
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ChangePasswordView:
                if(!App.getInstance().getUserInfoEntity().getId().equals("")) {
                    Intent intentChangePassword = new Intent(this, ChangePasswordStep1Activity.class);
                    startActivity(intentChangePassword);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.MessagePushView:
                Intent pushIntent = new Intent(this, PushManageActivity.class);
                startActivity(pushIntent);
                break;
            case R.id.CLearCacheView:
                clearCache();
                break;
            case R.id.AdviceFeedBackView:
                Intent intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.AboutUsView:
                Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.LogoutBtn:
                logout();
                // The alias is reset right after the logout request is posted, not in its
                // response, so this runs whatever the server answers.
                clearPushAlias();
                break;
        }
    }
    /**
     * 清除缓存
     */
    private void clearCache() {
        // The wait animation is stopped on both dismiss and cancel, so it ends however the dialog
        // goes away.
        final Dialog waitDialog = DialogUtils.createWaitDialog(this, false);
        final WaitDialogView dialogView = (WaitDialogView)waitDialog.findViewById(R.id.WaitViewMain);
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogView.stopWait();
            }
        });
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogView.stopWait();
            }
        });
        dialogView.startWait();
        waitDialog.show();
        // The size is measured before clearing so the toast can report how much was freed. The
        // work runs on a background thread. mHandler was created on the main thread in
        // initCustomActivity, so the posted Runnable updates the dialog and views there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String dirSize = DataClearManager.getTotalCacheSize(ConfigActivity.this);
                    DataClearManager.clearAllCache(ConfigActivity.this);
                    // The 500 ms delay keeps the wait dialog up briefly even when clearing is
                    // quick. The label is then set to "0K" rather than measured again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitDialog.dismiss();
                            ToastUtils.show(ConfigActivity.this, "缓存清理完成，共：" + dirSize);
                            mCacheInfoTv.setText("0K");
                        }
                    },500);
                } catch (Exception e) {
                    e.printStackTrace();
                    waitDialog.dismiss();
                }
            }
        }).start();
    }

    private void logout() {
        ArrayList<String> paramsName = new ArrayList<>();
        ArrayList<String> paramsValues = new ArrayList<>();
        // Logout sends empty parameter lists, and request code 1 routes a successful reply to
        // onResponse.
        mHttpServer.postRequest(Constants.LOGOUT_URL, 1, mOnResponseListener, false, true, paramsName, paramsValues, true);
    }
    private void clearPushAlias() {
        // Sets the alias to the string "null" with the mGroup tags, and the result arrives in
        // mAliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), "null", mGroup, mAliasCallback);
    }
    //设置别名回调函数
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.i(TAG, "-----------别名设置回调");
            // Code 0 is only logged. Code 6002 repeats the same call after 60 seconds (1000 * 60
            // ms) if the network is connected. Each repeat reports back here, so retries go on
            // while 6002 keeps coming, and other codes are ignored.
            switch (code) {
                case 0:
                    Log.i(TAG, "-----------别名设置成功");
                    break;
                case 6002:
                    Log.i(TAG, "--------------别名设置失败，60秒后重试");
                    // 判断网络连接
                    if (HttpUtils.isConnected(getApplicationContext())) {
                        //延迟60秒处理别名设置
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.setAliasAndTags(getApplicationContext(), "null", mGroup, mAliasCallback);
                            }
                        }, 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
            }
        }
    };
    /**
     * 用户信息变更的监听者，用户信息每次变更，都会通知监听者
     */
    @Override
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity) {
        // Repeats the checks from initCustomActivity, so the screen follows every user-info change
        // App reports while it is registered.
        if(mUserInfoEntity.getId().equals("")) {
            mLogoutBtn.setVisibility(View.GONE);
            mNotLoginTv.setVisibility(View.VISIBLE);
        } else {
            mLogoutBtn.setVisibility(View.VISIBLE);
            mNotLoginTv.setText(FormatUtils.toPrivacyMobileNo(mUserInfoEntity.getPhone()));
        }
        if(mUserInfoEntity.isThirdPartyAccount()) {
            mChangePasswordView.setClickable(false);
            mChangePasswordTv.setTextColor(getResources().getColor(R.color.textInvalid));
        }
    }

    @Override
    public void onProfileChangedByLocal(Bitmap bitmap) {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().mOnUserInfoChangedObserver.remove(this);
    }

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        // A null response, or one whose code is not "10025", falls through to the base handling.
        // "10025" runs the same local logout as a successful logout reply and closes the screen
        // without calling super. A reply with no "code" throws JSONException, which is logged
        // before falling through.
        if(response != null) {
            JSONObject resultJson = response.get();
            try {
                if(resultJson.getString("code").equals("10025")) {
                    // 清除Token
                    App.getInstance().setToken("");
                    UserInfoUtils.saveToken("");
                    // 清除用户信息
                    App.getInstance().setUserInfoEntity(new UserInfoEntity());
                    // 清除头像
                    BimpUtils.deleteFile(App.getInstance().PROFILE_PATH);
                    // 清除一些初始化
                    App.getInstance().clearServerInitInfo();
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onResponseError(what, response);
    }
}
