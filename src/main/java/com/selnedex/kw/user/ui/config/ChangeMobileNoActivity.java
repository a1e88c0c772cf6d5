/*
 * Changes the signed-in user's mobile number in two server steps: send an SMS code to the new
 * number, then submit that code. Both requests go through one HttpServer and share
 * mOnResponseListener. Their replies come back to onResponse, keyed by REQUEST_GET_VERIFY_CODE or
 * REQUEST_CHANGE_MOBILE_NO. When the change succeeds, the returned user data and token replace
 * what App holds, the token is also saved, and the screen closes. Every failed input check shows a
 * message and reopens the keyboard on the field to correct.
 */
package com.selnedex.kw.user.ui.config;

import android.content.Context;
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
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.CooldownButton;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileNoActivity extends BaseCustomToolbarActivity implements OnClickListener{
	private EditText mPhoneNoEt, mVerifyCodeEt;
	/**
	 * A button that starts its cooldown timer only after the server confirms the code was sent.
	 */
	private CooldownButton mGetVerifyBtn;
	private HttpServer mHttpServer;
	/**
	 * The what codes tell the two server replies apart in onResponse and needPromptByDialog.
	 */
	private static final int REQUEST_GET_VERIFY_CODE = 1;
	private static final int REQUEST_CHANGE_MOBILE_NO = 2;
	private Button mNextStepBtn;
	private Handler mHandler;
	/**
	 * The number read from the field on the last button action. It is overwritten each time, not
	 * only when a request succeeds.
	 */
	private String mMobileNo;
	@Override
	protected void initCustomActivity(ViewGroup mMainContainer) {
		mHttpServer = new HttpServer(this);
		mPhoneNoEt = (EditText)findViewById(R.id.UserNameTv);
		mVerifyCodeEt = (EditText)findViewById(R.id.VerifyCodeEt);
		mGetVerifyBtn = (CooldownButton)findViewById(R.id.GetVerifyBtn);
		mNextStepBtn = (Button)findViewById(R.id.NextStepBtn);
		mNextStepBtn.setText("完成");
		mGetVerifyBtn.setOnClickListener(this);
		mNextStepBtn.setOnClickListener(this);
		mHandler = new Handler();
		// The keyboard is shown after a 500 ms delay so the field is laid out on screen before
		// showSoftInput is called. The other postDelayed calls here follow the same pattern.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				InputMethodManager inputManager = 
						(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mPhoneNoEt, 0);
			}
		}, 500);
	}

	@Override
	protected int customMainContentRes() {
		return R.layout.activity_change_password;
	}

	@Override
	protected int getCustomToolBarContentResId() {
		return R.layout.toolbar_change_mobile;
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
			// The cooldown starts only on success, so a failed send leaves the button ready to tap
			// again.
			mGetVerifyBtn.startTimer();
			Log.i("MyTest", "----------verifyCodeInfo ="+response);
			break;
		case REQUEST_CHANGE_MOBILE_NO:
			Log.i("MyTest", "----------修改手机号response ="+response);
			// getJSONObject throws JSONException if data is missing. In that case the user, the
			// token and the finish below are all skipped.
			JSONObject result = response.get();
			JSONObject datasJson = result.getJSONObject("data");
			UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(datasJson);
			App.getInstance().setUserInfoEntity(userInfoEntity);
			// The token is stored in two places: saved through UserInfoUtils and set on App. Both
			// must change, or the in-memory and saved sessions will differ.
			String token = JsonUtils.getString(result, "token");
			UserInfoUtils.saveToken(token);
			App.getInstance().setToken(token);
			ToastUtils.show(this, "手机号修改成功");
			// The screen closes only after App already holds the new user entity and token.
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
			changeMobileNo();
			break;
		case R.id.GetVerifyBtn:
			// Three cases: an empty field gets the enter-phone hint, a well-formed number requests
			// a code, and anything else gets the wrong-number tip.
			if(mPhoneNoEt.getText().toString().equals("")){
				ToastUtils.show(this, R.string.LoginHint_Phone);
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						InputMethodManager inputManager = 
								(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mPhoneNoEt, 0);
					}
				}, 500);
			} else if(FormatUtils.isMobileNo(mPhoneNoEt.getText().toString())){
				// getVerifyCode reads and checks the field again itself, so it can also be called
				// without this check.
				getVerifyCode();
			} else{
				ToastUtils.show(this, R.string.WrongMobileNoTip);
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						InputMethodManager inputManager = 
								(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mPhoneNoEt, 0);
					}
				}, 500);
			}
			break;
		}
	}
	
	private void changeMobileNo(){
		// The number is checked here separately from the code request, so it can differ from the
		// number the code was sent to.
		mMobileNo = mPhoneNoEt.getText().toString();
		if(mMobileNo == null || mMobileNo.equals("")){
			ToastUtils.show(this, R.string.LoginHint_Phone);
			mPhoneNoEt.requestFocus();
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					InputMethodManager inputManager = 
							(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mPhoneNoEt, 0);
				}
			}, 500);
		} else if(!FormatUtils.isMobileNo(mMobileNo)){
			ToastUtils.show(this, R.string.WrongMobileNoTip);
			mPhoneNoEt.requestFocus();
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					InputMethodManager inputManager = 
							(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mPhoneNoEt, 0);
				}
			}, 500);
		} else{
			String verifyCode = mVerifyCodeEt.getText().toString();
			// A valid code sends the change request. An invalid one shows a dialog, and its button
			// moves focus to the code field.
			if(FormatUtils.isStringValid(verifyCode)){
				// Names and values are paired by index, so both lists must keep the same order:
				// customerId, code, phone.
				ArrayList<String> paramsName = new ArrayList<String>();
				ArrayList<String> paramsValues = new ArrayList<String>();
				paramsName.add(0, "customerId");
				paramsValues.add(0,App.getInstance().getCurrentUserId());
				paramsName.add(1, "code");
				paramsValues.add(1, verifyCode);
				paramsName.add(2, "phone");
				paramsValues.add(2, mMobileNo);
				// The user id goes into both the path and the body. For example, user id 42 gives
				// USER_BASIC_INFO_URL followed by 42/restPhoneByCode.
				mHttpServer.postRequest(Constants.USER_BASIC_INFO_URL+ App.getInstance().getCurrentUserId()+"/restPhoneByCode", 
						REQUEST_CHANGE_MOBILE_NO, mOnResponseListener, false, true, paramsName, paramsValues,true);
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
		}
	}
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){
		// Reads the field again, so a number edited after the check in onClick is validated once
		// more before sending.
		mMobileNo = mPhoneNoEt.getText().toString();
		if (FormatUtils.isMobileNo(mMobileNo)) {
			ArrayList<String> paramsName = new ArrayList<String>();
			ArrayList<String> paramsValues = new ArrayList<String>();
			paramsName.add(0, "phone");
			paramsValues.add(0, mMobileNo);
			paramsName.add(1, "msgType");
			paramsValues.add(1, "5");
			mHttpServer.postRequest(Constants.GET_VERIFY_CODE_URL,
					REQUEST_GET_VERIFY_CODE, mOnResponseListener, false, true,
					paramsName, paramsValues, false);
		} else {
			ToastUtils.show(this, R.string.WrongMobileNoTip);
			mPhoneNoEt.requestFocus();
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					InputMethodManager inputManager = 
							(InputMethodManager)mPhoneNoEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mPhoneNoEt, 0);
				}
			}, 500);
		}
	}
	@Override
	protected void onResponseError(int what, Response<JSONObject> response) {
		super.onResponseError(what, response);
	}
	@Override
	protected boolean needPromptByDialog(int what) {
		// True only for the code-send request. Every other what code, including the change
		// request, gives false.
		if(what == REQUEST_GET_VERIFY_CODE){
			return true;
		}
		return false;
	}

}
