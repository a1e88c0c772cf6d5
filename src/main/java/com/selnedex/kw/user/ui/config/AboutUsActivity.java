/*
 * Shows the about screen, with the app version, a fixed business-contact line and a button that
 * phones that number. The base activity calls initCustomActivity and the toolbar hooks to build
 * the page. A tap on the contact button runs contactToUs. On Android 6.0 and later the call waits
 * until CALL_PHONE is granted. If it is not yet granted, the call is placed from
 * onRequestPermissionsResult once the user grants it.
 */
package com.selnedex.kw.user.ui.config;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.utils.FormatUtils;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseCustomToolbarActivity {
	private View mContactToUsBtn;
	private TextView mTelTv;
	private TextView mVerNameTv;
	/**
	 * Request code that ties the CALL_PHONE request in contactToUs to its answer in
	 * onRequestPermissionsResult.
	 */
	private final static int CODE_FOR_CALL_PHONE = 1;
	
	@Override
	protected void initCustomActivity(ViewGroup mMainContainer) {
		mContactToUsBtn = findViewById(R.id.ContactToUsBtn);
		mVerNameTv = (TextView)findViewById(R.id.VerNameTv);
		mContactToUsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contactToUs();
			}
		});
		// The prefix is added to the installed version name, so a version name of 1.2 shows as
		// V1.2.
		mVerNameTv.setText("V" + FormatUtils.getAppVersionName(this));
		mTelTv = (TextView)findViewById(R.id.Tel);
		mTelTv.setText("商务合作，请联系：010-55550199");
	}
	private void contactToUs() {

		// Runtime permissions exist only from API 23 (M). Older devices hold CALL_PHONE from
		// install and go straight to the call branch.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
			if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				// Asks the user and returns at once. No call is placed here; a grant is handled in
				// onRequestPermissionsResult under CODE_FOR_CALL_PHONE.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
						CODE_FOR_CALL_PHONE);
			} else {
				// ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE
				// must be granted first.
				Intent phoneIntent = new Intent(
						"android.intent.action.CALL", Uri.parse("tel:010-55550199"));
				startActivity(phoneIntent);
			}
		}else {
			Intent phoneIntent = new Intent(
					"android.intent.action.CALL", Uri.parse("tel:010-55550199"));
			startActivity(phoneIntent);
		}
	}
	@Override
	protected int customMainContentRes() {
		return R.layout.activity_about_us;
	}

	@Override
	protected int getCustomToolBarContentResId() {
		return R.layout.toolbar_about_us;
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
	

	/**
	 * This screen sends no HTTP requests, so there is no response to handle.
	 */
	@Override
	protected void onResponse(int what, Response<JSONObject> response)
			throws JSONException {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this screen's call request is handled here. Any other request code is passed on to
		// the superclass.
		if (requestCode == CODE_FOR_CALL_PHONE) {
			// grantResults is empty when the permission request was interrupted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "010-55550199"));
				startActivity(phoneIntent);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
