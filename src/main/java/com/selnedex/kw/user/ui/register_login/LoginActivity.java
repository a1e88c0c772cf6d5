/*
 * Runs the login screen, which offers three ways in: phone plus password, phone plus SMS code, and
 * third-party authorization through ShareSDK for Wechat, QQ and Sina Weibo. onClick validates each
 * form and turns it into an HttpServer post, and the request id of that post is the what value
 * onResponse branches on. Third-party taps go through authorize first; its onComplete callback
 * hands the platform's user info to login, which makes the server post. Each successful login
 * response stores the token in HttpServer.token and App, stores the parsed UserInfoEntity in App,
 * registers a JPush alias with the mGroup tags through mAliasCallback, and finishes the activity.
 * ShareSDK status codes travel separately through UIHandler into handleMessage, which only shows
 * toasts.
 */
package com.selnedex.kw.user.ui.register_login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.config.FindPasswordActivity;
import com.selnedex.kw.user.ui.customWidget.ButtonLoginWay;
import com.selnedex.kw.user.ui.customWidget.CooldownButton;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.MD5Utils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.http.HttpUtils;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all of its buttons, as the Handler.Callback for the MSG_ codes
 * that UIHandler delivers, and as the PlatformActionListener that authorize sets on each
 * third-party Platform.
 */
public class LoginActivity
        extends BaseCustomToolbarActivity
        implements View.OnClickListener, Handler.Callback, PlatformActionListener {

    /**
     * These message codes go through UIHandler to handleMessage, while the HTTP_ ids below come
     * back through onResponse, so the numbers 3 to 5 appearing in both sets never meet in one
     * switch.
     */
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_USERID_FOUND = 1;

    /**
     * The two alternative login forms; the login-way switch in onToolbarInitiate shows one and
     * sets the other to GONE.
     */
    private View mWayPasswordMainView, mWayVerifyMainView;

    private EditText mPasswordEt, mVerifyCodeByVerifyEt, mPhoneNumEt, mPhoneNumByVerifyEt;
    private TextView mForgetPasswordTv, mRegisterTv, mForgetPasswordByVerifyTv, mRegisterByVerifyTv;
    private Button mLoginBtn, mLoginByVerifyBtn, mLoginByWeixinBtn, mLoginByQQBtn, mLoginByWeiboBtn;
    private CooldownButton mVerifyBtn;

    /**
     * Created in initCustomActivity, so every request path in this class depends on that method
     * having run first.
     */
    private HttpServer mHttpServer;

    /**
     * Request ids passed to postRequest and matched again in onResponse and onResponseError;
     * password login and Wechat login use the plain literals 1 and 2 instead.
     */
    private static final int HTTP_LOGIN_BY_VERIFY = 3;
    private static final int HTTP_GET_LOGIN_VERIFY = 4;
    private static final int HTTP_LOGIN_BY_QQ = 5;
    private static final int HTTP_LOGIN_BY_WEIBO = 6;

    /**
     * Phone numbers read from the two input fields at the latest login or verify-code attempt,
     * overwritten on each attempt.
     */
    private String mPhoneNum, mPhoneNumByVerify;

    /**
     * Tag set sent with every JPush alias registration, including the 60-second retry in
     * mAliasCallback; initCustomActivity replaces it with a set holding only "1".
     */
    private HashSet<String> mGroup = new HashSet<String>();

    /**
     * Builds the screen: it creates the HTTP helper, initializes ShareSDK, looks up the widgets of
     * both forms, routes their clicks to onClick, and gives the phone field focus with the
     * keyboard open.
     */
    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mGroup = new HashSet<String>();
        mGroup.add("1");
        mHttpServer = new HttpServer(this);
        // ShareSDK is initialized here, before onClick creates any Platform object.
        ShareSDK.initSDK(this);

        mWayPasswordMainView = findViewById(R.id.WayPasswordMainFrame);
        mWayVerifyMainView = findViewById(R.id.WayVerifyMainFrame);

        mLoginBtn = (Button) findViewById(R.id.LoginBtn);
        mPhoneNumEt = (EditText) findViewById(R.id.PhoneNum);
        mPasswordEt = (EditText) findViewById(R.id.Password);
        mForgetPasswordTv = (TextView) findViewById(R.id.ForgetPassword);
        mRegisterTv = (TextView) findViewById(R.id.Register);
        mLoginByWeixinBtn = (Button) findViewById(R.id.LoginByWeixin);
        mLoginByQQBtn = (Button) findViewById(R.id.LoginByQQ);
        mLoginByWeiboBtn = (Button) findViewById(R.id.LoginByWeibo);

        mPhoneNumByVerifyEt = (EditText) findViewById(R.id.PhoneNum_verify);
        mVerifyBtn = (CooldownButton) findViewById(R.id.GetVerifyBtn);
        mVerifyCodeByVerifyEt = (EditText) findViewById(R.id.VerifyCodeEt);
        mLoginByVerifyBtn = (Button) findViewById(R.id.LoginBtn_verify);
        mForgetPasswordByVerifyTv = (TextView) findViewById(R.id.ForgetPasswordByVerify);
        mRegisterByVerifyTv = (TextView) findViewById(R.id.RegisterByVerify);


        // Every control shares this activity as its listener, and onClick tells them apart by view
        // id.
        mLoginBtn.setOnClickListener(this);
        mForgetPasswordTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mLoginByVerifyBtn.setOnClickListener(this);
        mLoginByWeixinBtn.setOnClickListener(this);
        mLoginByQQBtn.setOnClickListener(this);
        mLoginByWeiboBtn.setOnClickListener(this);

        mForgetPasswordByVerifyTv.setOnClickListener(this);
        mRegisterByVerifyTv.setOnClickListener(this);
        mVerifyBtn.setOnClickListener(this);


        mPhoneNumEt.requestFocus();
        // The keyboard is requested 500 ms later rather than at once, because showSoftInput on a
        // view whose window is not yet laid out and focused can be ignored; the same
        // focus-then-delay pattern follows every focus change in this class.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mPhoneNumEt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPhoneNumEt, 0);
            }
        }, 500);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_login;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_login;
    }

    /**
     * Wires the toolbar: the back arrow finishes the activity, and the login-way button swaps the
     * password and verify-code forms, moving focus and the keyboard to the phone field of the form
     * that becomes visible.
     */
    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Looked up on the activity rather than on the toolbar view, so the id only has to exist
        // somewhere in the activity's view hierarchy.
        ButtonLoginWay loginByVerifyCodeBtn = (ButtonLoginWay) findViewById(R.id.LoginByVerifyCode);
        loginByVerifyCodeBtn.setListener(new ButtonLoginWay.OnLoginWayBtnClickedListener() {
            @Override
            public void onLoginWayBtnClicked(int loginWay) {
                // A loginWay value other than the two constants matches no case and leaves both
                // forms as they are.
                switch (loginWay) {
                    case ButtonLoginWay.LOGIN_WAY_PASSWORD:
                        mWayVerifyMainView.setVisibility(View.GONE);
                        mWayPasswordMainView.setVisibility(View.VISIBLE);

                        mPhoneNumEt.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager) mPhoneNumEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        }, 500);
                        break;
                    case ButtonLoginWay.LOGIN_WAY_VERIFYCODE:
                        mWayPasswordMainView.setVisibility(View.GONE);
                        mWayVerifyMainView.setVisibility(View.VISIBLE);

                        mPhoneNumByVerifyEt.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                            }
                        }, 500);
                        break;
                }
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

    /**
     * Handles successful responses by request id: 1 is password login, 2 is Wechat,
     * HTTP_LOGIN_BY_QQ and HTTP_LOGIN_BY_WEIBO are the other social logins, and
     * HTTP_LOGIN_BY_VERIFY is code login; each of these reads "token" from the top-level result
     * and the user from its "data" object. HTTP_GET_LOGIN_VERIFY only starts the resend cooldown.
     * The checks are separate ifs, but the ids are all distinct, so at most one branch runs per
     * call.
     */
    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        if (what == 1) {
            LogUtils.i(TAG, "-------------------request-----Login---response=" + response);
            ToastUtils.show(LoginActivity.this, "登录成功");
            JSONObject result = response.get();
            final String token = JsonUtils.getString(result, "token");
            // HttpServer.token is assigned before "data" is read, so if getJSONObject throws
            // JSONException the new token is already in HttpServer while App is left unchanged.
            HttpServer.token = token;
            final JSONObject jsonObject = result.getJSONObject("data");
            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(jsonObject);
            // Password logins are flagged as not third-party; the three social branches set the
            // flag to true, and the code-login branch does not set it.
            userInfoEntity.setThirdPartyAccount(false);
            Log.i("Profile", "--------------Login-------setUserInfoEntity");
            // This must run before the alias call below, because that call reads the user id back
            // from App.
            App.getInstance().setUserInfoEntity(userInfoEntity);

            App.getInstance().setToken(token);

            // 设置别名和标签
            JPushInterface.setAliasAndTags(getApplicationContext(),
                    App.getInstance().getUserInfoEntity().getId(), mGroup,
                    mAliasCallback);
            App.getInstance().updateServerInitInfo();

            finish();
        }
        if (what == 2) {
            LogUtils.i(TAG, "-------------------request-----weixinLogin---response=" + response);
            JSONObject result = response.get();
            final String token = JsonUtils.getString(result, "token");
            HttpServer.token = token;
            final JSONObject jsonObject = result.getJSONObject("data");

            final String id = JsonUtils.getString(jsonObject, "id");
            JsonUtils.getString(jsonObject, "nickname");

            LogUtils.i(TAG, "-------------------request-----Login---id=" + id);
            // Social logins also keep the token through UserInfoUtils.saveToken, which the
            // password and code-login branches do not call.
            UserInfoUtils.saveToken(token);
            App.getInstance().setToken(token);

            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(jsonObject);
            userInfoEntity.setThirdPartyAccount(true);
            App.getInstance().setUserInfoEntity(userInfoEntity);
            App.getInstance().updateServerInitInfo();

            // finish() only schedules the activity to close, so the alias registration after it
            // still runs in this call.
            finish();
            // 设置别名和标签
            JPushInterface.setAliasAndTags(getApplicationContext(),
                    App.getInstance().getUserInfoEntity().getId(), mGroup,
                    mAliasCallback);
        }
        // QQ and Weibo responses go through the same steps as the Wechat branch above.
        if (what == HTTP_LOGIN_BY_QQ) {
            LogUtils.i(TAG, "-------------------request-----qqLogin---response=" + response);
            JSONObject result = response.get();
            final String token = JsonUtils.getString(result, "token");
            HttpServer.token = token;
            final JSONObject jsonObject = result.getJSONObject("data");

            final String id = JsonUtils.getString(jsonObject, "id");
            jsonObject.getString("nickname");

            LogUtils.i(TAG, "-------------------request-----Login---id=" + id);
            UserInfoUtils.saveToken(token);
            App.getInstance().setToken(token);

            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(jsonObject);
            userInfoEntity.setThirdPartyAccount(true);
            App.getInstance().setUserInfoEntity(userInfoEntity);
            App.getInstance().updateServerInitInfo();

            finish();
            // 设置别名和标签
            JPushInterface.setAliasAndTags(getApplicationContext(),
                    App.getInstance().getUserInfoEntity().getId(), mGroup,
                    mAliasCallback);
        }
        if (what == HTTP_LOGIN_BY_WEIBO) {
            LogUtils.i(TAG, "-------------------request-----weiboLogin---response=" + response);
            JSONObject result = response.get();
            final String token = JsonUtils.getString(result, "token");
            HttpServer.token = token;
            final JSONObject jsonObject = result.getJSONObject("data");

            final String id = JsonUtils.getString(jsonObject, "id");
            jsonObject.getString("nickname");

            LogUtils.i(TAG, "-------------------request-----Login---id=" + id);
            UserInfoUtils.saveToken(token);
            App.getInstance().setToken(token);

            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(jsonObject);
            userInfoEntity.setThirdPartyAccount(true);
            App.getInstance().setUserInfoEntity(userInfoEntity);
            App.getInstance().updateServerInitInfo();

            finish();
            // 设置别名和标签
            JPushInterface.setAliasAndTags(getApplicationContext(),
                    App.getInstance().getUserInfoEntity().getId(), mGroup,
                    mAliasCallback);
        }

        // The server accepted the request for a code, so the CooldownButton timer starts; if the
        // request fails instead, onResponseError restores the button.
        if (what == HTTP_GET_LOGIN_VERIFY) {
            ToastUtils.show(LoginActivity.this, "验证码已发送");
            mVerifyBtn.startTimer();

            Log.i("MyTest", "----------verifyCodeInfo =" + response);
        }
        // Here the alias uses the id from the freshly parsed entity, so it can run before App
        // holds that entity.
        if (what == HTTP_LOGIN_BY_VERIFY) {
            ToastUtils.show(LoginActivity.this, "登录成功");
            JSONObject result = response.get();
            final String token = JsonUtils.getString(result, "token");
            HttpServer.token = token;
            final JSONObject jsonObject = result.getJSONObject("data");
            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(jsonObject);

            JPushInterface.setAliasAndTags(getApplicationContext(),
                    userInfoEntity.getId(), mGroup,
                    mAliasCallback);
            Log.i("Profile", "--------------Login-------setUserInfoEntity");
            App.getInstance().setUserInfoEntity(userInfoEntity);

            App.getInstance().setToken(token);
            App.getInstance().updateServerInitInfo();

            finish();
        }
    }

    /**
     * Dispatches by view id. The forget-password and register links of both forms open the same
     * two activities. GetVerifyBtn and the two login buttons check their inputs in a fixed order;
     * at the first failed check they toast a hint and refocus the offending field. The three
     * social buttons start ShareSDK authorization.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ForgetPassword:
            case R.id.ForgetPasswordByVerify:
                Intent intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.Register:
            case R.id.RegisterByVerify:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.GetVerifyBtn:
                // A blank phone field stops here; a filled one reaches getLoginVerifyCode only if
                // FormatUtils.isMobileNo accepts it, and that method reads and checks the field
                // again itself.
                if (mPhoneNumByVerifyEt.getText().toString() == null || mPhoneNumByVerifyEt.getText().toString().equals("")) {
                    ToastUtils.show(LoginActivity.this, R.string.LoginHint_Phone);
                    mPhoneNumByVerifyEt.requestFocus();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                        }
                    }, 500);
                    return;
                } else {
                    if (FormatUtils.isMobileNo(mPhoneNumByVerifyEt.getText().toString())) {
                        getLoginVerifyCode();
                    } else {
                        ToastUtils.show(LoginActivity.this, R.string.WrongMobileNoTip);
                        mPhoneNumByVerifyEt.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                            }
                        }, 500);
                    }
                }
                break;
            // Password login checks, in order, that the phone is not empty, that
            // FormatUtils.isMobileNo accepts it, that the password is not empty, and that
            // FormatUtils.isPassword accepts it. For example, a valid phone with an empty password
            // shows R.string.LoginErr_Password and focuses the password field. A request goes out
            // only when all four checks pass.
            case R.id.LoginBtn: {
                mPhoneNum = mPhoneNumEt.getText().toString();
                String password = mPasswordEt.getText().toString();

                if (mPhoneNum == null || mPhoneNum.equals("")) {
                    ToastUtils.show(LoginActivity.this, R.string.LoginHint_Phone);
                    mPhoneNumEt.requestFocus();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mPhoneNumEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumEt, 0);
                        }
                    }, 500);
                    return;
                } else {
                    if (FormatUtils.isMobileNo(mPhoneNum)) {
                        if (password == null || password.equals("")) {
                            ToastUtils.show(LoginActivity.this, R.string.LoginErr_Password);
                            mPasswordEt.requestFocus();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager =
                                            (InputMethodManager) mPasswordEt.getContext().
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mPasswordEt, 0);
                                }
                            }, 500);
                            return;
                        }
                        if (FormatUtils.isPassword(password)) {
                            //调用登录
                            ArrayList<String> paramsName = new ArrayList<String>();
                            ArrayList<String> paramsValues = new ArrayList<String>();

                            paramsName.add(0, "phone");
                            paramsValues.add(0, mPhoneNum);
                            paramsName.add(1, "password");
                            // The password is sent as the value returned by MD5Utils.getMD5_32
                            // rather than as the typed text.
                            paramsValues.add(1, MD5Utils.getMD5_32(password));
                            // Request id 1 selects the password branch of onResponse.
                            mHttpServer.postRequest(Constants.LOGIN_URL, 1,
                                    mOnResponseListener, false,
                                    true, paramsName, paramsValues, false);
                        } else {
                            ToastUtils.show(LoginActivity.this, R.string.PasswordInvalid);
                            mPasswordEt.requestFocus();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager =
                                            (InputMethodManager) mPasswordEt.getContext().
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mPasswordEt, 0);
                                }
                            }, 500);
                        }
                    } else {
                        ToastUtils.show(LoginActivity.this, getString(R.string.WrongMobileNoTip));
                        mPhoneNumEt.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager) mPhoneNumEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        }, 500);
                        return;
                    }
                }
            }
            break;
            // Code login checks that the phone is not empty, then its format, then that the code
            // is not empty; the code's format is not checked here.
            case R.id.LoginBtn_verify: {
                String code = mVerifyCodeByVerifyEt.getText().toString();
                mPhoneNumByVerify = mPhoneNumByVerifyEt.getText().toString();
                if (mPhoneNumByVerify == null || mPhoneNumByVerify.equals("")) {
                    ToastUtils.show(LoginActivity.this, R.string.LoginHint_Phone);
                    mPhoneNumByVerifyEt.requestFocus();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                        }
                    }, 500);
                    return;
                }
                //手机号是否合格
                if (FormatUtils.isMobileNo(mPhoneNumByVerify)) {
                    if (code == null || code.equals("")) {
                        ToastUtils.show(LoginActivity.this, R.string.Register_InputCodeFirst);
                        mVerifyCodeByVerifyEt.requestFocus();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager) mVerifyCodeByVerifyEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mVerifyCodeByVerifyEt, 0);
                            }
                        }, 500);
                        return;
                    }
                    //调用登录
                    ArrayList<String> paramsName = new ArrayList<String>();
                    ArrayList<String> paramsValues = new ArrayList<String>();

                    paramsName.add(0, "phone");
                    paramsValues.add(0, mPhoneNumByVerify);
                    paramsName.add(1, "code");
                    paramsValues.add(1, code);
                    // Posted to the user-info base URL with "/codeLogin" appended, and answered
                    // under HTTP_LOGIN_BY_VERIFY.
                    mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL + "/codeLogin",
                            HTTP_LOGIN_BY_VERIFY, mOnResponseListener, false,
                            true, paramsName, paramsValues, false);
                } else {
                    ToastUtils.show(LoginActivity.this, R.string.WrongMobileNoTip);
                    mPhoneNumByVerifyEt.requestFocus();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                        }
                    }, 500);
                }
            }
            break;
            // Each tap builds a new Platform object and passes it to authorize; the outcome
            // arrives later through onComplete, onError or onCancel.
            case R.id.LoginByWeixin:
                Wechat wechat = new Wechat(LoginActivity.this);
                authorize(wechat);
                break;
            case R.id.LoginByQQ:
                QQ qq = new QQ(LoginActivity.this);
                authorize(qq);
                break;
            case R.id.LoginByWeibo:
                SinaWeibo sinaWeibo = new SinaWeibo(LoginActivity.this);
                authorize(sinaWeibo);
                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code for the phone in the verify form. It repeats the empty and format
     * checks from onClick itself, so it does not rely on its caller having done them; the request
     * sends "phone" and a fixed "msgType".
     */
    private void getLoginVerifyCode() {
        mPhoneNumByVerify = mPhoneNumByVerifyEt.getText().toString();
        if (mPhoneNumByVerify == null || mPhoneNumByVerify.equals("")) {
            ToastUtils.show(LoginActivity.this, R.string.LoginHint_Phone);
            mPhoneNumByVerifyEt.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                }
            }, 500);
            return;
        }
        //手机号是否合格
        if (FormatUtils.isMobileNo(mPhoneNumByVerify)) {
            //获取验证码
            ArrayList<String> paramsName = new ArrayList<String>();
            ArrayList<String> paramsValues = new ArrayList<String>();

            paramsName.add(0, "phone");
            paramsValues.add(0, mPhoneNumByVerify);
            paramsName.add(1, "msgType");
            paramsValues.add(1, "4");
            // Success reaches onResponse as HTTP_GET_LOGIN_VERIFY and starts the cooldown; failure
            // reaches onResponseError, which restores the button.
            mHttpServer.postRequest(Constants.GET_VERIFY_CODE_URL,
                    HTTP_GET_LOGIN_VERIFY, mOnResponseListener, false,
                    true, paramsName, paramsValues, false);
        } else {
            ToastUtils.show(LoginActivity.this, R.string.WrongMobileNoTip);
            mPhoneNumByVerifyEt.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) mPhoneNumByVerifyEt.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mPhoneNumByVerifyEt, 0);
                }
            }, 500);
        }
    }

    /**
     * Starts a fresh third-party authorization: this activity becomes the listener, and any
     * still-valid stored authorization is removed first so it is not reused. showUser(null) then
     * requests the current user's profile, which comes back in onComplete with ACTION_USER_INFOR.
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Turns the platform's user-info map into JSON with FormatUtils.hashMapToJson and posts it
     * under a field named after the platform: "weixin" to WEIXIN_LOGIN_URL with id 2, "qq" with
     * HTTP_LOGIN_BY_QQ, and "weibo" with HTTP_LOGIN_BY_WEIBO. plat must equal "Wechat", "QQ" or
     * "SinaWeibo" exactly, and any other name posts nothing.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        String resultString = FormatUtils.hashMapToJson(userInfo);
        Log.i("resultString", "----------resultString = " + resultString);
        ArrayList<String> paramsName = new ArrayList<String>();
        ArrayList<String> paramsValues = new ArrayList<String>();

        // These are separate ifs, but the three names differ, so at most one request goes out per
        // call.
        if (plat.equals("Wechat")) {
            paramsName.add(0, "weixin");
            paramsValues.add(0, resultString);
            mHttpServer.postRequest(Constants.WEIXIN_LOGIN_URL, 2,
                    mOnResponseListener, false,
                    true, paramsName, paramsValues, false);
        }
        if (plat.equals("QQ")) {
            paramsName.add(0, "qq");
            paramsValues.add(0, resultString);
            mHttpServer.postRequest(Constants.QQ_LOGIN_URL, HTTP_LOGIN_BY_QQ,
                    mOnResponseListener, false,
                    true, paramsName, paramsValues, false);
        }
        if (plat.equals("SinaWeibo")) {
            paramsName.add(0, "weibo");
            paramsValues.add(0, resultString);
            mHttpServer.postRequest(Constants.WEIBO_LOGIN_URL, HTTP_LOGIN_BY_WEIBO,
                    mOnResponseListener, false,
                    true, paramsName, paramsValues, false);
        }
    }

    /**
     * Receives the MSG_ codes posted through UIHandler and shows the matching toast; any other
     * code, MSG_LOGIN included, falls through with no effect. It returns false in every case.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                Toast.makeText(LoginActivity.this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        return false;
    }

    // 获取用户信息完成后进行第三方登录
    public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
        // Only the user-info action leads to a server login. The status toast is posted through
        // UIHandler, and runOnUiThread moves the login call onto the UI thread, because this
        // callback's thread is not assumed to be the UI thread.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (platform.getName().equals("QQ")) {
                        // For QQ, the platform's stored user id is added to the map as "openid"
                        // before serialization, so the server receives it inside the "qq" JSON.
                        res.put("openid", platform.getDb().getUserId());
                    }
                    login(platform.getName(), platform.getDb().getUserId(), res);
                }
            });
        }
    }

    /**
     * Shows the error toast only for the user-info action, but prints the stack trace for every
     * action.
     */
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    /**
     * Cancelling the user-info request only shows a toast; nothing is posted and the screen stays
     * open.
     */
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    // 设置别名
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        // Receives the result of every JPush alias call in this class. The field is initialized
        // when the activity is constructed, before initCustomActivity can use it. Code 0 is only
        // logged. On 6002 with a connection, the same alias and tags are sent again after 60000 ms
        // with this same callback, so repeated 6002 results keep retrying every 60 seconds;
        // without a connection no retry is scheduled. Other codes are ignored.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.i(TAG, "-----------别名设置回调");
            switch (code) {
                case 0:
                    Log.i(TAG, "-----------别名设置成功");
                    break;
                case 6002:
                    Log.i(TAG, "别名设置失败，60秒后重试");
                    // 延迟 60 秒后重新设置别名
                    if (HttpUtils.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The id is read from App when the retry runs, so it is whichever
                                // user App holds 60 seconds later.
                                JPushInterface.setAliasAndTags(getApplicationContext(),
                                        App.getInstance().getUserInfoEntity().getId(), mGroup,
                                        mAliasCallback);
                            }
                        }, 60000);
                    } else {
                        Log.i(TAG, "No network");
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After the base class handles the failure, a failed verify-code request gets its cooldown
     * button restored so the user can ask again; other failed requests get only the base handling.
     */
    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        super.onResponseError(what, response);
        if (what == HTTP_GET_LOGIN_VERIFY) {
            mVerifyBtn.restoreState();
        }
    }
}
