/*
 * Final step of registration: the user enters a password, and it is posted as request 1 together
 * with the phone number and verification code handed over from the previous screen. On success,
 * the returned token and user profile are stored in the App singleton, the home page is opened,
 * and a JPush alias is bound to the current user id. initCustomActivity sets up the views, onClick
 * handles validation and the show/hide-password toggle, and onResponse handles the server reply.
 * The alias callback schedules another alias attempt 60 seconds later when it gets code 6002 while
 * the network is connected.
 */
package com.selnedex.kw.user.ui.register_login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.http.HttpUtils;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFinishActivity extends BaseCustomToolbarActivity implements View.OnClickListener {
    private HttpServer mHttpServer;
    private EditText mPasswordEt;
    private Button mNextStepBtn;
    private ImageButton mEyeIB;
    /**
     * True while the password is shown as plain text. It starts false in initCustomActivity, and
     * the eye button flips it together with the field's transformation method and the eye icon.
     */
    private boolean mDisplayPasswordFlag;
    private Handler mHandler;
    /**
     * Taken from the "Phone" and "VerifyCode" intent extras and sent unchanged as the phone and
     * code request parameters.
     */
    private String mPhoneNo;
    private String mVerifyCode;
    /**
     * Receives JPush's result for the alias call made after registration. Only code 0, which just
     * logs, and code 6002, which may retry, are acted on; every other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            Log.i(TAG, "-----------别名设置回调");
            switch (code) {
                case 0:
                    Log.i(TAG, "-----------别名设置成功");
                    break;

                case 6002:
                    Log.i(TAG, "别名设置失败，60秒后重试");
                    // The retry is scheduled only if HttpUtils reports a connection at the moment
                    // of failure; otherwise the failure is only logged and no further attempt is
                    // made here.
                    if (HttpUtils.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //60秒后执行
                                JPushInterface.setAliasAndTags(getApplicationContext(), App.getInstance().getCurrentUserId(), null, mAliasCallback);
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


    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        mPasswordEt = (EditText) findViewById(R.id.PasswordEt);
        mNextStepBtn = (Button) findViewById(R.id.NextStepBtn);
        mEyeIB = (ImageButton) findViewById(R.id.EyeIB);

        // The field starts masked, matching mDisplayPasswordFlag false and the grey eye icon; the
        // toggle in onClick relies on these three staying in step.
        mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mDisplayPasswordFlag = false;
        mEyeIB.setImageResource(R.mipmap.eye_grey);

        mNextStepBtn.setOnClickListener(this);
        mEyeIB.setOnClickListener(this);

        mPhoneNo = getIntent().getStringExtra("Phone");
        mVerifyCode = getIntent().getStringExtra("VerifyCode");

        // The keyboard is shown through a Runnable posted 500 ms after the focus request rather
        // than immediately; both validation failures in onClick reuse the same delayed pattern.
        mHandler = new Handler();
        mPasswordEt.requestFocus();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mPasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPasswordEt, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.NextStepBtn:
                // Empty input shows LoginErr_Password, and non-empty input rejected by
                // FormatUtils.isPassword shows PasswordInvalid. Both cases refocus the field,
                // reopen the keyboard and return without sending anything.
                String password = mPasswordEt.getText().toString();
                if (password == null || password.equals("")) {
                    ToastUtils.show(this, R.string.LoginErr_Password);
                    mPasswordEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) mPasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPasswordEt, 0);
                        }
                    }, 500);
                    return;
                } else if (FormatUtils.isPassword(password)) {
                    // The two lists are parallel: the entry at index i in each forms one
                    // parameter, so phone, password and code are added at the same positions 0, 1
                    // and 2.
                    ArrayList<String> paramsName = new ArrayList<>();
                    ArrayList<String> paramsValues = new ArrayList<>();

                    paramsName.add(0, "phone");
                    paramsValues.add(0, mPhoneNo);

                    paramsName.add(1, "password");
                    paramsValues.add(1, mPasswordEt.getText().toString());

                    paramsName.add(2, "code");
                    paramsValues.add(2, mVerifyCode);

                    // The what value 1 is the one onResponse checks for, so changing it here
                    // requires changing the branch there as well.
                    mHttpServer.postRequest(Constants.REGISTER_URL, 1, mOnResponseListener,
                            false, true, paramsName, paramsValues, false);
                } else {
                    ToastUtils.show(this, R.string.PasswordInvalid);
                    mPasswordEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) mPasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPasswordEt, 0);
                        }
                    }, 500);
                    return;
                }
                break;

            case R.id.EyeIB:
                // When the password is currently shown, it is masked again with the grey icon;
                // otherwise HideReturnsTransformationMethod displays the plain text with the
                // bright icon.
                if (mDisplayPasswordFlag) {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEyeIB.setImageResource(R.mipmap.eye_grey);
                } else {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEyeIB.setImageResource(R.mipmap.eye_bright);
                }
                mDisplayPasswordFlag = !mDisplayPasswordFlag;
                mPasswordEt.postInvalidate();
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                mPasswordEt.setSelection(mPasswordEt.getText().length());
                break;
            default:

                break;
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_register_finish;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_register;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        // The toolbar's back arrow simply finishes this activity, returning to the previous screen
        // in the back stack.
        ImageButton back = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button loginBtn = (Button) findViewById(R.id.toLogin);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(RegisterFinishActivity.this, "toLogin");
            }
        });


    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        // The token is read from the top level of the result and the profile from its "data"
        // object; a missing "data" object throws JSONException out of this method. The account is
        // marked as not a third-party one because it was registered by phone.
        if (what == 1) {
            ToastUtils.show(this, "注册成功");
            LogUtils.i(TAG, "-------------------request-----注册成功");
            JSONObject result = response.get();
            JSONObject dataJson = result.getJSONObject("data");
            String token = JsonUtils.getString(result, "token");
            App.getInstance().setToken(token);

            UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(dataJson);
            userInfoEntity.setThirdPartyAccount(false);

            Log.i("Profile", "--------------Login-------setUserInfoEntity");
            App.getInstance().setUserInfoEntity(userInfoEntity);
            // The token and profile are stored before updateServerInitInfo runs and before the
            // home page starts.
            App.getInstance().updateServerInitInfo();

            final Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            finish();

            // The alias call comes after finish(), which only schedules this activity's teardown,
            // so this line still runs; the callback and its retries use the application context.
            JPushInterface.setAliasAndTags(getApplicationContext(), App.getInstance().getCurrentUserId(), null, mAliasCallback);
        }
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }
}
