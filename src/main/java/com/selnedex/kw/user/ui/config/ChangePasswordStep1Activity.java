/*
 * Handles the first step of changing the password: it confirms an SMS code sent to the signed-in
 * user's stored phone. The get-code button asks the server to send a code. The next-step button
 * submits the typed code for checking. Both replies come to onResponse through mOnResponseListener
 * and are told apart by their what code. When the check passes, the code is sent on to
 * ChangePasswordStep2Activity and this screen closes. The phone number always comes from App's
 * user entity and never from the displayed field.
 */
package com.selnedex.kw.user.ui.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selnedex.kw.user.App;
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
 * 修改密码第一步（输入验证码）
 */
public class ChangePasswordStep1Activity extends BaseCustomToolbarActivity implements OnClickListener{
	/**
	 * mUserNameTv is a disabled EditText that only displays the account. Codes always go to the
	 * stored phone, never to this field's text.
	 */
	private EditText mUserNameTv, mVerifyCodeEt;
	private CooldownButton mGetVerifyBtn;
	private HttpServer mHttpServer;
	/**
	 * The what codes that onResponse and needPromptByDialog use to tell the code-send reply from
	 * the code-check reply.
	 */
	private static final int REQUEST_GET_VERIFY_CODE = 1;
	private static final int REQUEST_CHECK_VERIFY_CODE = 2;
	private Button mNextStepBtn;
	private Handler mHandler;
	/**
	 * The code as last submitted. The check reply carries no code, so the success handler forwards
	 * this value.
	 */
	private String mVerifyCode;
	@Override
	protected void initCustomActivity(ViewGroup mMainContainer) {
		mHttpServer = new HttpServer(this);
		mHandler = new Handler();
		mUserNameTv = (EditText)findViewById(R.id.UserNameTv);
		// Disabled, and tinted textInvalid just below, so the user sees the account but cannot
		// edit it.
		mUserNameTv.setEnabled(false);
		mVerifyCodeEt = (EditText)findViewById(R.id.VerifyCodeEt);
		mGetVerifyBtn = (CooldownButton)findViewById(R.id.GetVerifyBtn);
		mNextStepBtn = (Button)findViewById(R.id.NextStepBtn);
		String userName = App.getInstance().getUserName();
		mUserNameTv.setTextColor(getResources().getColor(R.color.textInvalid));
		// A null or empty user name falls back to the stored phone number.
		if(userName!=null && !userName.equals("")){
			mUserNameTv.setText(userName);
		} else{
			mUserNameTv.setText(App.getInstance().getUserInfoEntity().getPhone());
		}
		mGetVerifyBtn.setOnClickListener(this);
		mNextStepBtn.setOnClickListener(this);
		
		// Focus and the delayed keyboard go to the code field, because the account field cannot be
		// edited.
		mVerifyCodeEt.requestFocus();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				InputMethodManager inputManager = 
						(InputMethodManager)mVerifyCodeEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mVerifyCodeEt, 0);
			}
		}, 500);
	}

	@Override
	protected int customMainContentRes() {
		return R.layout.activity_change_password;
	}

	@Override
	protected int getCustomToolBarContentResId() {
		return R.layout.toolbar_change_password;
	}

	@Override
	protected void onToolbarInitiate(Toolbar toolbar) {
		ImageButton backPtr = (ImageButton)toolbar.findViewById(R.id.BackPtr);
		backPtr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResponse(int what, Response<JSONObject> response)
			throws JSONException {
		switch(what){
		case REQUEST_GET_VERIFY_CODE:
			ToastUtils.show(this, "验证码已发送");
			// The cooldown starts only after the server confirms the send, so a failed request can
			// be retried at once.
			mGetVerifyBtn.startTimer();
			Log.i("MyTest", "----------verifyCodeInfo ="+response);
			break;
		case REQUEST_CHECK_VERIFY_CODE:
			Intent intent = new Intent(this, ChangePasswordStep2Activity.class);
			Log.i("MyTest", "----------verifyCode ="+mVerifyCode);
			// Step 2 receives the checked code and the fixed operation type ChangePassword as
			// extras.
			intent.putExtra("VerifyCode", mVerifyCode);
			intent.putExtra("OperateType", "ChangePassword");
			startActivity(intent);
			// Finishing here means Back from step 2 skips this screen.
			finish();
			break;
		}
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.NextStepBtn:
			String verifyCode = mVerifyCodeEt.getText().toString();
			// An invalid code sends nothing and opens a dialog that moves focus back to the code
			// field.
			if(FormatUtils.isStringValid(verifyCode)){
				ArrayList<String> verifyParamsName = new ArrayList<String>();
				ArrayList<String> verifyValues = new ArrayList<String>();
				verifyParamsName.add(0, "phone");
				verifyValues.add(0, App.getInstance().getUserInfoEntity().getPhone());
				verifyParamsName.add(1, "code");
				verifyValues.add(1, verifyCode);
				verifyParamsName.add(2, "msgType");//"1"修改密码
				verifyValues.add(2, "1");
				// String.replace swaps every occurrence of the text phone in the template for the
				// stored number. For example, a template of …/phone/check becomes
				// …/13800000000/check.
				String urlSuffix = Constants.REG_CHECK_VERIFY_CODE_URL.replace("phone", App.getInstance().getUserInfoEntity().getPhone());
				mHttpServer.postRequest(urlSuffix,
						REQUEST_CHECK_VERIFY_CODE, mOnResponseListener, false, true,
						verifyParamsName, verifyValues, false);
				// Saved after the request is posted, so each check reply is matched to the last
				// code submitted.
				mVerifyCode = verifyCode;
			} else{
				DialogUtils.createCommonMessageDialog(
						this, this.getResources().getString(R.string.Register_InputCodeFirst), new OnClickListener(){
							@Override
							public void onClick(View v) {
								mVerifyCodeEt.requestFocus();
								mHandler.postDelayed(new Runnable(){
									@Override
									public void run() {
										InputMethodManager inputManager = 
												(InputMethodManager)mVerifyCodeEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
										inputManager.showSoftInput(mVerifyCodeEt, 0);
									}
								}, 500);
							}
						});
			}
			break;
		case R.id.GetVerifyBtn:
			// No input check is needed here, because the stored phone is sent rather than any
			// field text. msgType 1 matches the value used by the check request.
			ArrayList<String> paramsName = new ArrayList<String>();
			ArrayList<String> paramsValues = new ArrayList<String>();
			paramsName.add(0, "phone");
			paramsValues.add(0, App.getInstance().getUserInfoEntity().getPhone());
			paramsName.add(1, "msgType");
			paramsValues.add(1, "1");
			mHttpServer.postRequest(Constants.GET_VERIFY_CODE_URL,
					REQUEST_GET_VERIFY_CODE, mOnResponseListener, false, true,
					paramsName, paramsValues, false);
			break;
		}
	}
	
	
	@Override
	protected void onResponseError(int what, Response<JSONObject> response) {
		super.onResponseError(what, response);
	}
	@Override
	protected boolean needPromptByDialog(int what) {
		// True only for the code-send request. The check request and any other what code give
		// false.
		if(what == REQUEST_GET_VERIFY_CODE){
			return true;
		}
		return false;
	}

}
