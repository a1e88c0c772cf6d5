/*
 * First step of registration: the user enters a phone number, asks for a verification code, ticks
 * the terms box, and goes on. The get-code tap sends the phone and msgType to the verify-code URL.
 * When the reply arrives, the CooldownButton's timer starts. The next-step tap is only wired while
 * the checkbox is checked. It validates the phone and code, then posts them to the check URL. A
 * successful reply opens RegisterFinishActivity with the phone and code, and this screen closes.
 * The activity's own onClick serves the get-code button, the terms text and the next-step button,
 * telling them apart by view id.
 */
package com.selnedex.kw.user.ui.register_login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.WebViewActivity;
import com.selnedex.kw.user.ui.customWidget.CooldownButton;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegisterActivity extends BaseCustomToolbarActivity implements View.OnClickListener{

    /**
     * 1，获取验证码 2，验证验证码,用拿到的号码与验证码问是否正确
     */
    private static final int REQUEST_GET_VERIFY_CODE=1;
    private static final int REQUEST_CHECK_VERIFY_CODE=2;

    private Button mNextStepBtn;
    private EditText mPhoneNumEt;
    private CooldownButton mGetVerifyBtn;
    private EditText mVerifyCodeEt;
    private HttpServer mHttpServer;
    /**
     * Overwritten on every tap of either button and read again in onResponse. The number passed on
     * is the one from the latest tap.
     */
    private String mPhoneNum;
    private Handler mHandler;
    private LinearLayout mContractView;
    private CheckBox mContractCheckBox;
    private TextView mContractTv;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer =new HttpServer(this);

        mGetVerifyBtn=(CooldownButton)findViewById(R.id.GetVerifyBtn);
        mPhoneNumEt=(EditText)findViewById(R.id.PhoneNum);
        mContractView=(LinearLayout)findViewById(R.id.ContractView);
        mContractView.setVisibility(View.VISIBLE);
        mVerifyCodeEt=(EditText)findViewById(R.id.VerifyCodeEt);
        mNextStepBtn=(Button)findViewById(R.id.NextStepBtn);

        mGetVerifyBtn.setOnClickListener(this);
        // Next step starts with the disabled background and no listener. Only the checkbox
        // listener below can attach one.
        mNextStepBtn.setBackgroundResource(R.drawable.btn_invalid);
        mContractCheckBox=(CheckBox)findViewById(R.id.ContractCheckBox);
        mContractCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listener and background always change together. After unchecking, taps on next
                // step do nothing, rather than being rejected with a message.
                if(!isChecked){
                    mNextStepBtn.setOnClickListener(null);
                    mNextStepBtn.setBackgroundResource(R.drawable.btn_invalid);
                }else {
                    mNextStepBtn.setOnClickListener(RegisterActivity.this);
                    mNextStepBtn.setBackgroundResource(R.drawable.primary_btn);
                }
            }
        });
        mContractTv=(TextView)findViewById(R.id.ContractTv);
        // Click routing is by view id in onClick, so any view registered with this activity needs
        // a matching case there.
        mContractTv.setOnClickListener(this);
        mHandler=new Handler();
        mPhoneNumEt.requestFocus();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =(InputMethodManager) mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mPhoneNumEt, 0);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.GetVerifyBtn:
                mPhoneNum=mPhoneNumEt.getText().toString();
                // Empty input shows the phone hint, and input failing FormatUtils.isMobileNo shows
                // the wrong-number tip. Both refocus the phone field and raise the keyboard 500 ms
                // later.
                if(mPhoneNum!=null&&!mPhoneNum.equals("")){
                    if(FormatUtils.isMobileNo(mPhoneNum)){
                        ArrayList<String> paramsName=new ArrayList<>();
                        ArrayList<String> paramsValues=new ArrayList<>();
                        paramsName.add(0,"phone");
                        paramsValues.add(0,mPhoneNum);
                        paramsName.add(1,"msgType");
                        paramsValues.add(1,"3");
                        // Tagged with REQUEST_GET_VERIFY_CODE, the only code for which
                        // needPromptByDialog returns true.
                        mHttpServer.postRequest(Constants.GET_VERIFY_CODE_URL, REQUEST_GET_VERIFY_CODE, mOnResponseListener,
                                false, true, paramsName, paramsValues, false);
                    }else{
                        ToastUtils.show(RegisterActivity.this,getString(R.string.WrongMobileNoTip));
                        mPhoneNumEt.requestFocus();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputManager =(InputMethodManager)mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        }, 500);
                    }
                }else{
                    ToastUtils.show(RegisterActivity.this, R.string.LoginHint_Phone);
                    mPhoneNumEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager =(InputMethodManager)mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumEt, 0);
                        }
                    }, 500);
                }
                break;
            case R.id.NextStepBtn:
                mPhoneNum=mPhoneNumEt.getText().toString();
                // Same phone checks as get code, but the empty case uses the register hint string.
                // A code must also pass FormatUtils.isStringValid before anything is sent.
                if(mPhoneNum!=null&&!mPhoneNum.equals("")){
                    if(FormatUtils.isMobileNo(mPhoneNum)){
                        if(FormatUtils.isStringValid(mVerifyCodeEt.getText().toString())){
                            String verifyCode=mVerifyCodeEt.getText().toString();
                            ArrayList<String> paramsName=new ArrayList<>();
                            ArrayList<String> paramsValues=new ArrayList<>();
                            paramsName.add(0,"phone");
                            paramsValues.add(0,mPhoneNum);
                            paramsName.add(1,"code");
                            paramsValues.add(1,verifyCode);
                            paramsName.add(2,"msgType");
                            paramsValues.add(2,"3");
                            // String.replace swaps every occurrence of the text "phone" in the URL
                            // constant for the entered number, so the number appears in the path
                            // as well as in the body.
                            String urlSuffix=Constants.REG_CHECK_VERIFY_CODE_URL.replace("phone",mPhoneNum);
                            mHttpServer.postRequest(urlSuffix, REQUEST_CHECK_VERIFY_CODE, mOnResponseListener,
                                    false, true, paramsName, paramsValues, false);
                        }else{
                            // The message dialog's click handler refocuses the code field and
                            // raises the keyboard 500 ms later, the same way the phone errors do.
                            DialogUtils.createCommonMessageDialog(RegisterActivity.this, getResources().getString(R.string.Register_InputCodeFirst), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mVerifyCodeEt.requestFocus();
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            InputMethodManager inputManager =(InputMethodManager) mVerifyCodeEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.showSoftInput(mVerifyCodeEt, 0);
                                        }
                                    }, 500);
                                }
                            });
                        }
                    }else{
                        ToastUtils.show(RegisterActivity.this, getString(R.string.WrongMobileNoTip));
                        mPhoneNumEt.requestFocus();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager inputManager =(InputMethodManager)mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mPhoneNumEt, 0);
                            }
                        }, 500);
                    }
                }else{
                    ToastUtils.show(RegisterActivity.this, R.string.RegisterHint_Phone);
                    mPhoneNumEt.requestFocus();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager =(InputMethodManager)mPhoneNumEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mPhoneNumEt, 0);
                        }
                    }, 500);
                }
                break;
            case R.id.ContractTv:
                // Opens the terms page in WebViewActivity, passing the page title and address as
                // the "Title" and "Url" extras.
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("Title","服务条款");
                intent.putExtra("Url","http://www.vendor-site.example/kwcust_lic.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_register;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_register;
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

        // Looked up through the activity rather than the toolbar. Tapping it shows a toast with
        // the text toLogin.
        Button loginBtn=(Button)findViewById(R.id.toLogin);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(RegisterActivity.this, "toLogin");
            }
        });
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) {
        // Two separate ifs on distinct codes, so at most one branch runs per response.
        if(what==REQUEST_GET_VERIFY_CODE){
            ToastUtils.show(RegisterActivity.this, "验证码已发送");
            // The cooldown starts only once the server has answered, not at the moment of the tap.
            mGetVerifyBtn.startTimer();
            LogUtils.i(TAG,"-------------------request-----"+"验证码已发送"+"---response="+response);
        }
        if(what==REQUEST_CHECK_VERIFY_CODE){
            LogUtils.i(TAG,"-------------------request-----"+"验证成功"+"---response="+response);
            Intent intent=new Intent(this,RegisterFinishActivity.class);
            intent.putExtra("Phone",mPhoneNum);
            // The code is read from the field again at reply time, so an edit made while the
            // request was in flight is what gets passed on.
            intent.putExtra("VerifyCode",mVerifyCodeEt.getText().toString());
            startActivity(intent);
            // Finishing after starting RegisterFinishActivity removes this step, so going back
            // from the next screen skips it.
            finish();
        }
    }

    @Override
    protected boolean needPromptByDialog(int what) {
        // Only the get-code request is marked for a dialog prompt. The check request returns false
        // here.
        return what==REQUEST_GET_VERIFY_CODE;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        super.onResponseError(what, response);
    }
}
