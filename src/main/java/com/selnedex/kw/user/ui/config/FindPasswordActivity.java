/*
 * First step of password recovery: the user enters a phone number, asks for an SMS verification
 * code, then submits the code so it can be checked before moving on to
 * ChangePasswordStep2Activity. The two buttons feed a single onClick that validates the phone
 * number (non-empty, then isMobileNo) before sending either request through mHttpServer under its
 * own request id. Replies come back to onResponse, failures to onResponseError, and
 * needPromptByDialog is consulted per id. mPhoneNum and mVerifyCode are written in onClick and
 * read in onResponse, so the next screen receives the values from the most recent click.
 */
package com.selnedex.kw.user.ui.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.CooldownButton;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码的第一步：获取身份的有效性
 */
public class FindPasswordActivity extends BaseCustomToolbarActivity implements View.OnClickListener{
    /**
     * Its countdown is started only after a successful send reply and restored if the send request
     * fails.
     */
    private CooldownButton mGetVerifyBtn;
    private EditText mPhoneNumEt;
    private EditText mVerifyCodeEt;
    private Button mNextStepBtn;
    /**
     * Posts the delayed keyboard requests that follow each refocus.
     */
    private Handler mHandler; // 用于定时操作【这里没有采用线程】

    private HttpServer mHttpServer; // HTTP服务

    //HTTP请求常量定义
    private static final int REQUEST_GET_VERIFY_CODE = 1; // 获取手机验证码
    private static final int REQUEST_CHECK_VERIFY_CODE = 2; // 验证验证码

    /**
     * Overwritten at the start of every click on either button, even when validation then fails.
     */
    private String mPhoneNum; // 现在处理的手机号码

    /**
     * Set only once the code passes isStringValid and the check request is about to go out.
     */
    private String mVerifyCode;
    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        mGetVerifyBtn = (CooldownButton) findViewById(R.id.GetVerifyBtn);
        mPhoneNumEt = (EditText) findViewById(R.id.PhoneNum);
        mVerifyCodeEt = (EditText) findViewById(R.id.VerifyCodeEt);
        mNextStepBtn = (Button) findViewById(R.id.NextStepBtn);
        mGetVerifyBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);

        mHandler = new Handler();
        // Focus first, then ask for the keyboard 500 ms later so the request runs after setup has
        // returned.
        mPhoneNumEt.requestFocus();
        /****** 要求弹出软键盘 *******/
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPhoneNumEt, 0);
            }
        },500);
    }

    @Override
    protected int customMainContentRes() {
        // The content is the registration layout, so every view id looked up in initCustomActivity
        // has to exist in that layout.
        return R.layout.activity_register;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_find_password;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        switch (what) {
            case REQUEST_GET_VERIFY_CODE: //获取验证码中
                // The cooldown starts on the send reply rather than on the click, so a send that
                // fails never leaves the button counting down.
                ToastUtils.show(this, "验证码已发送");
                mGetVerifyBtn.startTimer();
                Log.i("MyTest", "----------verifyCodeInfo =" + response);
                break;
            case REQUEST_CHECK_VERIFY_CODE: // 效验验证码是否正确
                // The activity is not finished here, so going back from step 2 returns to this
                // screen with its fields intact.
                Intent intent = new Intent(this,ChangePasswordStep2Activity.class);
                intent.putExtra("VerifyCode",mVerifyCode);
                intent.putExtra("OperateType","FindPassword");
                intent.putExtra("PhoneNo",mPhoneNum);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected boolean needPromptByDialog(int what) {
        if(what == REQUEST_GET_VERIFY_CODE){
            return true;
        } else {
            return false;
        }
    }
    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.NextStepBtn: // 进行身份验证
                // Validation order: empty number, then format via isMobileNo, then the code; each
                // failure refocuses the offending field and reopens the keyboard.
                mPhoneNum = mPhoneNumEt.getText().toString();

                if ((mPhoneNum == null) || (mPhoneNum.equals("")) ){
                    ToastUtils.show(this, R.string.RegisterHint_Phone);
                    mPhoneNumEt.requestFocus();
                    // 未填写则要求弹出软键盘
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager)mPhoneNumEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumEt, 0);
                        }
                    },500);
                } else {
                    if (!FormatUtils.isMobileNo(mPhoneNum)){
                        // This branch uses CheckVerifyCodeWrongMobileNoTip, while the send-code
                        // branch shows WrongMobileNoTip for the same failure.
                        ToastUtils.show(this, getString(R.string.CheckVerifyCodeWrongMobileNoTip));
                        mPhoneNumEt.requestFocus();
                        // 号码有误则要求弹出软键盘
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager)mPhoneNumEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        },500);
                    } else {
                        String verifyCode = mVerifyCodeEt.getText().toString();
                        // isStringValid decides whether a code was entered; when it fails, a
                        // prompt dialog is shown instead of sending the request.
                        if (FormatUtils.isStringValid(verifyCode)) {
                            // 合法性校验成功，开始效验验证码是否正确
                            mVerifyCode = verifyCode;
                            ArrayList<String> paramsName = new ArrayList<>();
                            ArrayList<String> paramsValues = new ArrayList<>();

                            // Indexed adds on an empty list append in order, so the names and
                            // values stay aligned at positions 0, 1 and 2.
                            paramsName.add(0, "phone");
                            paramsValues.add(0, mPhoneNum);
                            paramsName.add(1, "code");
                            paramsValues.add(1, verifyCode);
                            paramsName.add(2, "msgType"); // 手机号的类型(2：找回密码)
                            paramsValues.add(2, "2");

                            // String.replace substitutes every occurrence of the literal "phone"
                            // in the URL constant with the number, and the number is also sent as
                            // a body parameter.
                            String urlSuffix = Constants.REG_CHECK_VERIFY_CODE_URL.
                                    replace("phone", mPhoneNum);
                            mHttpServer.postRequest(urlSuffix, REQUEST_CHECK_VERIFY_CODE, mOnResponseListener,
                                    false, true, paramsName, paramsValues, false);
                        } else {
                            //提示输入验证码
                            DialogUtils.createCommonMessageDialog(this,
                                    getResources().getString(R.string.Register_InputCodeFirst),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mVerifyCodeEt.requestFocus();
                                            // 未填写则要求弹出软键盘
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InputMethodManager inputManager =
                                                            (InputMethodManager) mVerifyCodeEt.getContext().
                                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    inputManager.showSoftInput(mVerifyCodeEt, 0);
                                                }
                                            }, 500);
                                        }
                                    });
                            mVerifyCodeEt.requestFocus();
                            // 未填写则要求弹出软键盘
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager =
                                            (InputMethodManager)mVerifyCodeEt.getContext().
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(mVerifyCodeEt, 0);
                                }
                            },500);
                        }
                    }
                }
                break;
            case R.id.GetVerifyBtn: // 获取验证码
                // Read again here because this branch runs independently of the next-step branch
                // and must not rely on a number from an earlier click.
                mPhoneNum = mPhoneNumEt.getText().toString();

                if ((mPhoneNum == null) || (mPhoneNum.equals("")) ){
                    // The empty-number hint here is LoginHint_Phone, unlike RegisterHint_Phone in
                    // the next-step branch.
                    ToastUtils.show(this, R.string.LoginHint_Phone);
                    mPhoneNumEt.requestFocus();
                    // 未填写则要求弹出软键盘
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager)mPhoneNumEt.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumEt, 0);
                        }
                    },500);
                } else {
                    if (!FormatUtils.isMobileNo(mPhoneNum)){
                        ToastUtils.show(this, getString(R.string.WrongMobileNoTip));
                        mPhoneNumEt.requestFocus();
                        // 号码有误则要求弹出软键盘
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager)mPhoneNumEt.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        },500);
                    } else {
                        // 进行请求验证码设置
                        // HTTP请求业务参数
                        ArrayList<String> paramsName = new ArrayList<>();
                        ArrayList<String> paramsValues = new ArrayList<>();

                        // Only phone and msgType are sent; no code is involved when requesting
                        // one.
                        paramsName.add(0, "phone");   paramsValues.add(0, mPhoneNum);
                        paramsName.add(1, "msgType"); // 手机号的类型(2：找回密码)
                        paramsValues.add(1, "2");

                        mHttpServer.postRequest(Constants.GET_VERIFY_CODE_URL, REQUEST_GET_VERIFY_CODE, mOnResponseListener,
                                false, false, paramsName, paramsValues, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        // The base error handling runs first; afterwards only a failed send request restores the
        // cooldown button, and a failed check gets no extra handling here.
        super.onResponseError(what, response);
        switch (what){
            case REQUEST_GET_VERIFY_CODE:
                //恢复按钮
                mGetVerifyBtn.restoreState();
                break;
        }
    }
}
