/*
 * Second step of a password change or recovery. The earlier screen passes a verification code and
 * an operation type through the Intent, and the user types a new password here. initCustomActivity
 * reads those extras and picks where the phone number comes from. onClick checks the input and
 * posts one of two requests, tagged 1 or 2. onResponse handles the reply by that tag and stores
 * the returned token and user info. ChangePassword then just closes the screen, while FindPassword
 * also refreshes server init info and opens the home page.
 */
package com.selnedex.kw.user.ui.config;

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

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordStep2Activity extends BaseCustomToolbarActivity implements View.OnClickListener{

    private HttpServer mHttpServer;
    /**
     * Either "ChangePassword" or "FindPassword". It decides where mPhoneNo comes from, which
     * request onClick builds, and so which branch of onResponse runs. Any other value leaves
     * mPhoneNo unset and makes the button send nothing.
     */
    private String mOperateType;
    private EditText mPasswordEt;
    private Button mNextStepBtn;
    private Handler mHandler;
    /**
     * True while the password shows as plain text. It starts false to match the masked field and
     * grey eye icon set in initCustomActivity.
     */
    private boolean mDisplayPasswordFlag;
    private ImageButton mEyeIB;
    private String mVerifyCode;// 验证码
    /**
     * Set only for the two known operation types, and only the FindPassword request reads it.
     */
    private String mPhoneNo;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        // Both extras come from the Intent that started this screen. mOperateType is compared with
        // equals below, so the extra has to be present.
        mVerifyCode = getIntent().getStringExtra("VerifyCode");
        mOperateType = getIntent().getStringExtra("OperateType");
        mPasswordEt = (EditText)findViewById(R.id.PasswordEt);
        mNextStepBtn = (Button)findViewById(R.id.NextStepBtn);
        mEyeIB = (ImageButton)findViewById(R.id.EyeIB);
        mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mDisplayPasswordFlag = false;
        mEyeIB.setImageResource(R.mipmap.eye_grey);

        mNextStepBtn.setOnClickListener(this);
        mEyeIB.setOnClickListener(this);

        // A logged-in change takes the phone number from the App's current user name, while
        // recovery takes it from the PhoneNo extra.
        if(mOperateType.equals("ChangePassword")) {
            mPhoneNo = App.getInstance().getUserName();
        }
        if(mOperateType.equals("FindPassword")) {
            mPhoneNo = getIntent().getStringExtra("PhoneNo");
        }
        mHandler = new Handler();
        mPasswordEt.requestFocus();
        // The keyboard is requested 500 ms after requestFocus rather than at once, giving the
        // field time to be laid out and focused before showSoftInput runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mPasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPasswordEt, 0);
            }
        },500);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_change_password_step2;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_change_password;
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
        Log.i("MyTest", "---------------ChangePassword2---------response=" + response);
        switch (what) {
            case 1:
                ToastUtils.show(this, "密码修改成功");
                Log.i("MyTest", "---------------ChangePassword2-----Change----response=" + response);
                JSONObject result = response.get();
                JSONObject dataJson = result.getJSONObject("data");
                String token = JsonUtils.getString(result, "token");
                // The token is written to storage through UserInfoUtils and also to the in-memory
                // App state, so both hold the same value.
                UserInfoUtils.saveToken(token);
                App.getInstance().setToken(token);
                UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(dataJson);
                App.getInstance().setUserInfoEntity(userInfoEntity);
                finish();
                break;
            case 2:
                ToastUtils.show(this, "密码修改成功");
                Log.i("MyTest", "---------------ChangePassword2------Find---response=" + response);
                JSONObject recoveryResult = response.get();
                JSONObject recoveryDataJson = recoveryResult.getJSONObject("data");
                String recoveryToken = JsonUtils.getString(recoveryResult, "token");
                UserInfoEntity recoveryUserInfoEntity = FormatUtils.toUserInfoEntity(recoveryDataJson);
                App.getInstance().setUserInfoEntity(recoveryUserInfoEntity);
                UserInfoUtils.saveToken(recoveryToken);
                App.getInstance().setToken(recoveryToken);
                // Recovery also refreshes server init info and opens HomePageActivity before
                // closing. The change branch only closes back to the previous screen.
                App.getInstance().updateServerInitInfo();
                Intent intent = new Intent(this, HomePageActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.NextStepBtn:
                String newPassword = mPasswordEt.getText().toString();
                // An empty password shows a toast, refocuses the field and reopens the keyboard
                // after the same 500 ms delay. It then returns, so nothing is sent.
                if(newPassword == null || newPassword.equals("")) {
                    ToastUtils.show(this, "请输入新密码");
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
                // The format rule lives in FormatUtils.isPassword. On failure the field is
                // refocused the same way, and because the send is in the else branch, no request
                // is made.
                if(!FormatUtils.isPassword(newPassword)) {
                    ToastUtils.show(this, "新密码格式不正确");
                    mPasswordEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) mPasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPasswordEt, 0);
                        }
                    }, 500);
                } else {
                    if(mOperateType.equals("ChangePassword")) {
                        // Names and values are parallel lists paired by index: 0 is customerId, 1
                        // is the verification code, and 2 is newPwd with the typed text. The user
                        // id also appears in the URL path, and request code 1 routes the reply to
                        // the first branch of onResponse.
                        ArrayList<String> paramsName = new ArrayList<>();
                        ArrayList<String> paramsValues = new ArrayList<>();
                        paramsName.add(0, "customerId");
                        paramsValues.add(0, App.getInstance().getCurrentUserId());
                        paramsName.add(1, "code");
                        paramsValues.add(1, mVerifyCode);
                        paramsName.add(2, "newPwd");
                        paramsValues.add(2, newPassword);
                        mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL + App.getInstance().getCurrentUserId() + "/restpwByCode", 1, mOnResponseListener, false, true, paramsName, paramsValues, true);
                    }
                    if(mOperateType.equals("FindPassword")) {
                        // Same index pairing as the change request, but keyed by phone and pwd.
                        // Request code 2 selects the recovery branch of onResponse.
                        ArrayList<String> paramsName = new ArrayList<>();
                        ArrayList<String> paramsValues = new ArrayList<>();
                        paramsName.add(0, "phone");
                        paramsValues.add(0, mPhoneNo);
                        paramsName.add(1, "code");
                        paramsValues.add(1, mVerifyCode);
                        paramsName.add(2, "pwd");
                        paramsValues.add(2, newPassword);
                        mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL + "/forgotPassword", 2, mOnResponseListener, false, true, paramsName, paramsValues, false);
                    }
                    Log.i("MyTest", "------Step2----verifyCode sent");
                }
                break;
            case R.id.EyeIB:
                // Each tap swaps between masked and plain text with the matching eye icon, then
                // flips the flag. setSelection puts the cursor back at the end of the text after
                // the transformation changes.
                if(mDisplayPasswordFlag) {
                    mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEyeIB.setImageResource(R.mipmap.eye_grey);
                } else {
                    mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEyeIB.setImageResource(R.mipmap.eye_bright);
                }
                mDisplayPasswordFlag = !mDisplayPasswordFlag;
                mPasswordEt.postInvalidate();
                mPasswordEt.setSelection(mPasswordEt.getText().length());
                break;
        }
    }

}
