/*
 * Hosts the app's three main pages (home, discovery, mine) as fragments behind a tab host, and
 * swaps both the visible fragment and the matching toolbar view on each page switch. One
 * HttpServer is shared with all three fragments, and every reply comes back to onResponse,
 * onResponseError or onJsonParseError here to be sent on by request code. At start it asks the
 * server for the version info and the unread message count. A share popup can lead to a share
 * record request, then a coupon claim, then a result dialog. An update prompt can lead to a
 * storage permission request, a progress dialog, a signature check and then the system installer.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.HomeListEntity;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.DiscoveryTabView;
import com.selnedex.kw.user.ui.customWidget.HomePageTabHostView;
import com.selnedex.kw.user.ui.customWidget.MineToolbarView;
import com.selnedex.kw.user.ui.customWidget.TicketDetailDialogView;
import com.selnedex.kw.user.ui.mine.CouponActivity;
import com.selnedex.kw.user.ui.mine.PersonalInfoActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.UpdateListener;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;
import com.selnedex.kw.user.utils.onekeyshare.ShareUtils;
import com.yolanda.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */

public class HomePageActivity extends BaseCustomToolbarActivity implements PageSwitchedListener
		,View.OnClickListener, OnServerInitInfoReceivedObserver, ShareResultListener, UpdateListener{

	/**
	 * Request codes owned by this activity; onResponse matches them in the same switch as the
	 * Constants codes, so each value selects exactly one branch.
	 */
	private static final int HTTP_COUPON_SHARE_RECORD = 20;
	private static final int HTTP_GET_COUPON = 21;

	/**
	 * Share target codes; onClick copies one into mShareTarget and onUserShared sends it as the
	 * "target" parameter. TARGET_WECHAT has the same value, 0, as TARGET_PYQ.
	 */
	private static final int TARGET_PYQ = 0;
	private static final int TARGET_QQ = 1;
	private static final int TARGET_WEIBO = 2;

	private static final int TARGET_WECHAT = 0;

	/**
	 * onShareSucceed acts only while this is true and resets it afterwards; being public and
	 * static, it is shared across instances, which is why initCustomActivity resets it.
	 */
	public static boolean back_from_shared = false;

	/**
	 * True only when the popup was opened through ShowShareWindow(HomeListEntity); it makes
	 * onClick share mSharedCoupon's content and makes onShareSucceed go down the coupon claim path
	 * instead of showing a toast.
	 */
	private boolean mIsShareForCoupon;

	private HomePageTabHostView mHomePageTabHostView;
	/**
	 * Index into mFragments of the fragment on screen; replaceCurrentFragment needs the old value
	 * to hide that fragment before it stores the new one.
	 */
	private int mCurrentPage;

	/**
	 * Filled in tab order, so index 0 is home, 1 is discovery and 2 is mine, matching the page
	 * numbers used by onPageSwitched.
	 */
	private ArrayList<Fragment> mFragments;
	private HomePageFragment mHomePageFragment;
	private MineFragment mMineFragment;
	private DiscoveryFragment mDiscoveryFragment;

	private TextView mToolbarHomeTitleTv;

	private DiscoveryTabView mDiscoveryTab;
	private MineToolbarView mMineToolbarView;

	/**
	 * Unread count from the init-info reply; decreaseMsgCount and clearMsg change it and then push
	 * it to the tab badge and MineFragment.
	 */
	private int countMsg;

	/**
	 * Kept so the claim dialog's own button callbacks can dismiss it.
	 */
	private Dialog currentDialog;

	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private int CODE_FOR_WRITE_PERMISSION = 0;// 申请写入文件权限

	/**
	 * Order matters: onRequestPermissionsResult checks only grantResults[0], which belongs to the
	 * first entry here.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS };// 读写sd卡权限数组

	/**
	 * Installed version name, stored by checkVersion before the version request goes out so it is
	 * ready when the reply arrives.
	 */
	private String mCurrentVerName;
	/**
	 * 0 for a forced update and 1 for a normal one; kept with mUpdateUrl so onUpdateError can show
	 * the same prompt again.
	 */
	private int mUpdateType;
	private String mUpdateUrl;
	/**
	 * 下载对话框
	 */
	private AlertDialog mDownloadDialog;
	/**
	 * Null until showDownloadDialog inflates the dialog layout; the progress callbacks check
	 * mProgressBar before touching these views.
	 */
	private ProgressBar mProgressBar;
	private TextView mProgressTextView;
	// 是否显示下载对话框
	private boolean isShowingDownloadDialog;

	/**
	 * Created once and handed to every fragment, so every request made by this screen reports back
	 * through mOnResponseListener to this activity.
	 */
	private HttpServer mHttpServer;

	/**
	 * Relies on mDiscoveryTab and mMineToolbarView, which onToolbarInitiate assigns, already being
	 * set. The popup is built before any share can open it, and each fragment gets the HTTP plugin
	 * before the first tab is selected.
	 */
	@Override
	protected void initCustomActivity(ViewGroup mMainContainer) {

		// Resets share state left by an earlier instance, since back_from_shared is static.
		back_from_shared = false;
		mIsShareForCoupon = false;

		mHttpServer = new HttpServer(this);

		mFragments = new ArrayList<>();

		// The window must exist before initPopWindow, which fills in its content and listeners.
		mPopupWindow = new PopupWindow(this);
		initPopWindow();

		mHomePageTabHostView = (HomePageTabHostView)findViewById(R.id.tabHost);
		mHomePageTabHostView.setPageSwitchListener(this);

		mHomePageFragment = new HomePageFragment();
		mHomePageFragment.setHttpPlugin(mHttpServer, mOnResponseListener);
		mDiscoveryFragment = new DiscoveryFragment();
		mDiscoveryFragment.setHttpPlugin(mHttpServer, mOnResponseListener);
		mMineFragment = new MineFragment();
		mMineFragment.setHttpPlugin(mHttpServer, mOnResponseListener);
		// Keeps the toolbar avatar in step with the mine page: fresh server info sets the name and
		// avatar URL, and a locally changed avatar sets the bitmap directly.
		mMineFragment.setOnUserBasicInfoReceivedListener(new MineFragment.OnUserBasicInfoReceivedListener() {
			@Override
			public void onUserBasicInfoReceived(UserInfoEntity userInfoEntity) {
				updateMineToolbarInfo(userInfoEntity);
			}

			@Override
			public void onChangedProfileByLocal(Bitmap mBitmap) {
				// 刷新头像
				mMineToolbarView.setProfile(mBitmap);
			}
		});

		// The order of these adds fixes the page indices 0, 1 and 2.
		mFragments.add(mHomePageFragment);
		mFragments.add(mDiscoveryFragment);
		mFragments.add(mMineFragment);

		// The toolbar views are shared with the fragments that drive them; the discovery tab also
		// reports its own switches to mDiscoveryFragment.
		mDiscoveryFragment.setDiscoveryTabView(mDiscoveryTab);
		mMineFragment.setToolbarView(mMineToolbarView);

		mHomePageTabHostView.onTabSelected(0);
		mDiscoveryTab.setPageSwitchListener(mDiscoveryFragment);

		// Both requests are asynchronous; their replies arrive in onResponse under
		// HTTP_WHAT_HOME_CHECK_VERSION and HTTP_WHAT_INIT_INFO.
		checkVersion();
		getServerInitInfo();

		// onDestroy removes these same three entries from the App-wide observer lists.
		App.getInstance().mOnUserInfoChangedObserver.add(mHomePageFragment);
		App.getInstance().mOnUserInfoChangedObserver.add(mMineFragment);
		App.getInstance().mOnServerInitInfoReceivedObserver.add(this);
		// Fills the toolbar from cached user info straight away, without waiting for a server
		// reply.
		updateMineToolbarInfo(App.getInstance().getUserInfoEntity());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The "TargetPage" extra is used only when "hasTargetPage" is true; otherwise the current
		// tab is selected again. For example, true with 2 selects the mine tab and records page 2.
		boolean hasTargetPage = intent.getBooleanExtra("hasTargetPage", false);
		int targetPage = intent.getIntExtra("TargetPage", 0);
		if(hasTargetPage){
			mHomePageTabHostView.onTabSelected(targetPage);
			mCurrentPage = targetPage;
		}else{
			mHomePageTabHostView.onTabSelected(mCurrentPage);
		}
	}

	/**
	 * An empty id means no user is signed in, so the default name hint and an empty avatar URL are
	 * shown. getId must not be null, because equals is called on it.
	 */
	private void updateMineToolbarInfo(UserInfoEntity mUserInfoEntity){
		if(!mUserInfoEntity.getId().equals("")){
			mMineToolbarView.setName(mUserInfoEntity.getNickname());
			String profileUrl = mUserInfoEntity.getHeaderUrl();
			mMineToolbarView.setProfile(profileUrl);
		}else{
			mMineToolbarView.setName(getString(R.string.defaultNameHint));
			mMineToolbarView.setProfile("");
		}
	}

	/**
	 * Records a coupon share on the server; the HTTP_COUPON_SHARE_RECORD reply calls getCoupon, so
	 * a coupon is claimed only after the share has been recorded.
	 */
	private void onUserShared(){

		ArrayList<String> paramsName = new ArrayList<>();
		ArrayList<String> paramsValues = new ArrayList<>();

		// The name and value lists are built in step, so each name sits at the same index as its
		// value.
		paramsName.add(0, "customerId");
		paramsValues.add(0, App.getInstance().getCurrentUserId());

		paramsName.add(1, "target");
		// Sends the code as a decimal string, for example TARGET_WEIBO gives "2".
		paramsValues.add(1, "" + mShareTarget);

		mHttpServer.postRequest(Constants.USER_SHARE_URL, HTTP_COUPON_SHARE_RECORD,
				mOnResponseListener, false, false, paramsName, paramsValues, true);
	}

	/**
	 * The unread-count request; this code is listed in both ignoreUserNotLoginError and
	 * ignoreErrorMsg.
	 */
	@Override
	public void getServerInitInfo(){
		ArrayList<String> paramsName = new ArrayList<>();
		ArrayList<String> paramsValues = new ArrayList<>();

		paramsName.add("customerId");
		paramsValues.add(App.getInstance().getCurrentUserId());

		mHttpServer.getRequest(Constants.INIT_INFO_URL, Constants.HTTP_WHAT_INIT_INFO,
				mOnResponseListener, true, false, paramsName, paramsValues, true);
	}

	/**
	 * Must store the installed version name before the request is sent, because the reply handler
	 * compares against it.
	 */
	private void checkVersion() {

		mCurrentVerName = FormatUtils.getAppVersionName(App.getInstance());
		getServerVerInfo();
	}

	private void getServerVerInfo() {

		ArrayList<String> paramsName = new ArrayList<>();
		ArrayList<String> paramsValues = new ArrayList<>();

		paramsName.add("os");
		paramsValues.add("1");

		mHttpServer.getRequest(Constants.CHECK_VERSION_URL, Constants.HTTP_WHAT_HOME_CHECK_VERSION,
				mOnResponseListener, true, false, paramsName, paramsValues, false);
	}

	@Override
	protected int customMainContentRes() {
		return R.layout.activity_home_page;
	}

	@Override
	protected int getCustomToolBarContentResId() {
		return R.layout.toolbar_home;
	}

	/**
	 * Looks up the three toolbar variants, of which onPageSwitched makes exactly one visible per
	 * page. The avatar view opens the profile page when the user id is non-empty and the login
	 * page otherwise.
	 */
	@Override
	protected void onToolbarInitiate(Toolbar toolbar) {
		mToolbarHomeTitleTv = (TextView)toolbar.findViewById(R.id.HomePage);
		mDiscoveryTab = (DiscoveryTabView)toolbar.findViewById(R.id.Discovery);
		mMineToolbarView = (MineToolbarView)toolbar.findViewById(R.id.MineToolbarView);
		mMineToolbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!App.getInstance().getUserInfoEntity().getId().equals("")){
					Intent intent =new Intent(HomePageActivity.this, PersonalInfoActivity.class);
					startActivity(intent);
				}else{
					Intent intent =new Intent(HomePageActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private PopupWindow mPopupWindow;
	private LinearLayout ll_popup;

	/**
	 * The share buttons all go to this activity's onClick, which branches on view id. A tap on the
	 * outer layout closes the popup, and the dismiss listener restores the window alpha that
	 * ShowShareWindow lowered to 0.7.
	 */
	private void initPopWindow(){

		View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		RelativeLayout parent=(RelativeLayout)view.findViewById(R.id.parent);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// A background drawable is set together with outside-touchable so that taps outside the
		// panel can close it.
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(view);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			//在dismiss中恢复透明度
			@Override
			public void onDismiss(){
				backgroundAlpha(1f);
			}
		});

		Button shareWeixinBtn = (Button)view.findViewById(R.id.ShareWeixinBtn);
		Button sharePYQBtn = (Button)view.findViewById(R.id.SharePYQ);
		Button shareQQBtn = (Button)view.findViewById(R.id.ShareQQBtn);
		Button shareWBBtn = (Button)view.findViewById(R.id.ShareWeiboBtn);
		Button shareLinkBtn = (Button)view.findViewById(R.id.ShareLinkBtn);
		Button cancelBtn = (Button)view.findViewById(R.id.CancelBtn);

		shareWeixinBtn.setOnClickListener(this);
		sharePYQBtn.setOnClickListener(this);
		shareQQBtn.setOnClickListener(this);
		shareWBBtn.setOnClickListener(this);
		shareLinkBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * Registers this activity as the static share result listener so onShareSucceed reaches it,
	 * then stores the coupon whose title, description, link and picture get shared. It then slides
	 * in the panel and dims the window.
	 */
	protected void ShowShareWindow(HomeListEntity mCoupon){

		OnekeyShareThemeImpl.shareResultListener = this;

		mSharedCoupon = mCoupon;

		mIsShareForCoupon = true;

		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		mPopupWindow.showAtLocation(mMainContainer, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Clears the coupon flag, so onClick uses the generic share and onShareSucceed only shows a
	 * toast.
	 */
	protected void ShowShareWindow(boolean isInvite){

		OnekeyShareThemeImpl.shareResultListener = this;
		mIsShareForCoupon = false;

		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
		mPopupWindow.showAtLocation(mMainContainer, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.7f);
	}

	/**
	 * Alpha ranges from 0 to 1 for the whole window: 0.7 while the popup shows, and 1 again on
	 * dismiss.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Single dispatch point for every request made through mHttpServer. Fragment request codes are
	 * forwarded to their fragments; version, init info, share record and coupon claim are handled
	 * here. Codes not listed are dropped.
	 */
	@Override
	protected void onResponse(int what, Response<JSONObject> response) throws JSONException {

		LogUtils.i(TAG, "-------------------request-----HomePage---response=" + response);

		switch (what) {
			case Constants.HTTP_WHAT_HOME_BANNER:
				mHomePageFragment.onHttpResponse(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
			case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
				mDiscoveryFragment.onHttpResponse(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_TICKET_SPEED:
			case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:
			case Constants.HTTP_WHAT_HOME_TICKET_SIGN:
			case Constants.HTTP_WHAT_HOME_GET_COUPON_SPEED:
			case Constants.HTTP_WHAT_HOME_GET_COUPON_TRANSFER:
			case Constants.HTTP_WHAT_HOME_GET_COUPON_SIGN:
				mHomePageFragment.onHttpResponse(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_USER_INFO:
				mMineFragment.onHttpResponse(what, response);
				break;
			//版本更新
			case Constants.HTTP_WHAT_HOME_CHECK_VERSION:
				// The keys must match the server's JSON field names exactly as written.
				JSONObject jsonObj = response.get();
				JSONObject datasJson = jsonObj.getJSONObject("data");
				String compatibleCode = JsonUtils.getString(datasJson, "compatibleCode");
				String vsersonCode = JsonUtils.getString(datasJson, "vsersonCode");
				String updateURL= JsonUtils.getString(datasJson, "url");
				mUpdateUrl = updateURL;
				String msg = JsonUtils.getString(jsonObj, "msg");
				try {

					// Treating a negative result as "installed is older": with installed 1.2.0 and
					// minimum 1.3.0 a forced prompt appears; with 1.3.5, minimum 1.3.0 and latest
					// 1.4.0 a normal prompt appears; with 1.4.0 nothing is shown.
					int compareVerResultToNewlyVer = FormatUtils.compareVersion(
							mCurrentVerName, vsersonCode);    // 需要更新到的版本

					int compareVerResultToMinestVer = FormatUtils.compareVersion(
							mCurrentVerName, compatibleCode);    // 最低所需版本


					if(compareVerResultToMinestVer < 0){

						// 强制更新
						mindUserToUpdate(0, updateURL);	// 弹出更新对话框
						// Stored so that onUpdateError can show the prompt again with the same
						// type and mUpdateUrl.
						mUpdateType = 0;
					}else if(compareVerResultToMinestVer >= 0 && compareVerResultToNewlyVer < 0){

						// 普通更新
						mindUserToUpdate(1, updateURL);	// 弹出更新对话框
						mUpdateType = 1;
					}else{
						// 不需要升级
					}

				} catch (Exception e) {
					// A bad version string is only logged, so no prompt appears for that reply.
					LogUtils.e("HomePage", "某版本号异常");
				}
				break;
			//获取消息数量
			case Constants.HTTP_WHAT_INIT_INFO:
				// Reads data.countMsg and passes it on through onServerMsgInfoReceivd, which
				// updates both the tab badge and the mine page.
				JSONObject initInfoJson = response.get();
				initInfoJson = initInfoJson.getJSONObject("data");
				countMsg = JsonUtils.getInt(initInfoJson, "countMsg");
				onServerMsgInfoReceivd(countMsg);
				break;
			case Constants.HTTP_WHAT_HOME_SHAKE_COUPON:
				mHomePageFragment.onShakeResponse(response);
				break;
			// The coupon chain: a recorded share starts the claim, and a successful claim shows
			// the result dialog.
			case HTTP_COUPON_SHARE_RECORD:
				getCoupon();
				break;
			case HTTP_GET_COUPON:
				onReceivedCoupon(response);
				break;
		}
	}

	/**
	 * Single place where the count reaches the views; decreaseMsgCount and clearMsg also go
	 * through here.
	 */
	@Override
	public void onServerMsgInfoReceivd(int countMsg) {
		this.countMsg = countMsg;
		mHomePageTabHostView.setHasNewMessage(countMsg);
		mMineFragment.setNewMessageCount(countMsg);
	}

	@Override
	public void decreaseMsgCount(int count) {
		// For example, a count of 5 decreased by 2 pushes 3.
		countMsg -= count;
		onServerMsgInfoReceivd(countMsg);
	}

	@Override
	public void clearMsg() {
		countMsg = 0;
		onServerMsgInfoReceivd(countMsg);
	}

	/**
	 * Shows a success dialog for mCurrentCoupon. The positive button opens the coupon list and
	 * both buttons close the dialog. The home list cell for that coupon id is then given status 5.
	 */
	private void onReceivedCoupon(Response<JSONObject> response){

		currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(this, true, 1, true, "领取成功", mCurrentCoupon.getId(), new TicketDetailDialogView.TicketDetailOperateListener() {
			@Override
			public void onPositiveClicked(String couponId) {
				Intent intent = new Intent(HomePageActivity.this, CouponActivity.class);
				startActivity(intent);
				if(currentDialog != null && currentDialog.isShowing()){
					currentDialog.dismiss();
				}
			}

			@Override
			public void onNegativeClicked(String couponId) {
				if(currentDialog != null && currentDialog.isShowing()){
					currentDialog.dismiss();
				}
			}
		});
		mHomePageFragment.updateCellStatus(5, mCurrentCoupon.getId());
	}

	/**
	 * mCurrentCoupon, set by setCurrentCoupon, is the one getCoupon claims and onReceivedCoupon
	 * shows; mSharedCoupon only supplies the shared content.
	 */
	private HomeListEntity mCurrentCoupon;
	private HomeListEntity mSharedCoupon;
	// 分享记录提交成功后领取当前优惠券
	private void getCoupon(){
		// Needs mCurrentCoupon to be non-null. The user id goes both into the body and into the
		// path, for example id "42" gives GET_COUPON_URL + "42/forwardreceiveCoupon".
		ArrayList<String> bodyName = new ArrayList<>();
		ArrayList<String> bodyValues = new ArrayList<>();

		bodyName.add(0, "customerId");
		bodyName.add(1, "couponCatagoryId");

		bodyValues.add(0, App.getInstance().getCurrentUserId());
		bodyValues.add(1, mCurrentCoupon.getId());

		String url = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/forwardreceiveCoupon";
		mHttpServer.postRequest(url, HTTP_GET_COUPON, mOnResponseListener, false, true, bodyName, bodyValues, true);
	}

	/**
	 * The prompt button starts the download. On API 23 and above, if write permission is missing
	 * it requests the storage permissions and returns, and the flow resumes in
	 * onRequestPermissionsResult. Older versions go straight to the download dialog.
	 */
	private void mindUserToUpdate(int updateType, String updateURL){
		DialogUtils.createUpdateDialog(this, updateURL, updateType, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(HomePageActivity.this, PERMISSIONS_STORAGE,
								CODE_FOR_WRITE_PERMISSION);
						return;
					}else{
						showDownloadDialog();
					}
				}else{
					showDownloadDialog();
				}
			}
		});
	}

	/**
	 * Swaps the fragment first, then shows the toolbar view for the page. A page outside 0 to 2
	 * fails in mFragments.get before this switch is reached.
	 */
	@Override
	public void onPageSwitched(int page) {

		replaceCurrentFragment(page);

		switch (page){
			case 0:
				mToolbarHomeTitleTv.setVisibility(View.VISIBLE);
				mDiscoveryTab.setVisibility(View.GONE);
				mMineToolbarView.setVisibility(View.GONE);
				break;
			case 1:
				mToolbarHomeTitleTv.setVisibility(View.GONE);
				mDiscoveryTab.setVisibility(View.VISIBLE);
				mMineToolbarView.setVisibility(View.GONE);
				break;
			case 2:
				mToolbarHomeTitleTv.setVisibility(View.GONE);
				mDiscoveryTab.setVisibility(View.GONE);
				mMineToolbarView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * A fragment is added the first time its page is visited and only hidden or shown after that,
	 * so it keeps its state. If dest equals mCurrentPage, the same fragment is hidden and shown in
	 * one transaction and ends up visible.
	 */
	private void replaceCurrentFragment(int dest){

		Fragment destFragment = mFragments.get(dest);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if(!destFragment.isAdded()){
			transaction.hide(mFragments.get(mCurrentPage)).add(R.id.MainView, destFragment).show(destFragment).commit();
		}else{
			transaction.hide(mFragments.get(mCurrentPage)).show(destFragment).commit();
		}

		try{
			// Hiding does not change the user-visible hint, so the old fragment is told it is
			// hidden and the new one that it is visible.
			mFragments.get(mCurrentPage).setUserVisibleHint(false);
			destFragment.setUserVisibleHint(true);
		}catch (NullPointerException e){}

		// Updated last, because the hide step above needs the old index.
		mCurrentPage = dest;
	}

	/**
	 * Base handling always runs first; then only the home, discovery, ticket and shake errors are
	 * forwarded to their fragments.
	 */
	@Override
	protected void onResponseError(int what, Response<JSONObject> response) {
		super.onResponseError(what, response);
		switch (what){
			case Constants.HTTP_WHAT_HOME_BANNER:
				mHomePageFragment.onResponseError(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
				mDiscoveryFragment.onResponseError(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
				mDiscoveryFragment.onResponseError(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
				mDiscoveryFragment.onResponseError(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_TICKET_SPEED:
			case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:
			case Constants.HTTP_WHAT_HOME_TICKET_SIGN:
				mHomePageFragment.onResponseError(what, response);
				break;
			case Constants.HTTP_WHAT_HOME_SHAKE_COUPON:
				mHomePageFragment.onResponseError(what, response);
				break;
		}
	}

	/**
	 * True only for the init-info and shake-coupon requests.
	 */
	@Override
	public boolean ignoreUserNotLoginError(int what) {
		if(what == Constants.HTTP_WHAT_INIT_INFO || what == Constants.HTTP_WHAT_HOME_SHAKE_COUPON){
			return true;
		}
		return false;
	}

	/**
	 * Removes the observers registered in initCustomActivity. The App update listener is cleared
	 * only if it still points to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().mOnUserInfoChangedObserver.remove(mHomePageFragment);
		App.getInstance().mOnUserInfoChangedObserver.remove(mMineFragment);
		App.getInstance().mOnServerInitInfoReceivedObserver.remove(this);
		if (App.getInstance().getUpdateListener() == this) {
			App.getInstance().setUpdateListener(null);
		}
	}

	/**
	 * Each share button picks coupon or generic content by mIsShareForCoupon, sets OPERATE_TYPE,
	 * records mShareTarget and closes the popup. The link button copies text to the clipboard
	 * instead, and cancel only closes the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.CancelBtn:
				mPopupWindow.dismiss();
				break;
			case R.id.ShareWeixinBtn:
				if(mIsShareForCoupon){
					ShareUtils.shareCoupon(this, "Wechat", false, mSharedCoupon.getTitle(), mSharedCoupon.getDescription(), mSharedCoupon.getCouponUrl(), mSharedCoupon.getPicUrl());
				}else{
					ShareUtils.showShare(this, "Wechat", false);
				}
				OnekeyShareThemeImpl.OPERATE_TYPE = 3;
				mShareTarget =TARGET_WECHAT;
				mPopupWindow.dismiss();
				break;
			case R.id.SharePYQ:
				if(mIsShareForCoupon){
					ShareUtils.shareCoupon(this, "WechatMoments", false, mSharedCoupon.getTitle(), mSharedCoupon.getDescription(), mSharedCoupon.getCouponUrl(), mSharedCoupon.getPicUrl());
				}else{
					ShareUtils.showShare(this, "WechatMoments", false);
				}
				OnekeyShareThemeImpl.OPERATE_TYPE = 3;
				mShareTarget =TARGET_WECHAT;
				mPopupWindow.dismiss();
				break;
			case R.id.ShareQQBtn:
				if(mIsShareForCoupon){
					ShareUtils.shareCoupon(this, "QQ", false, mSharedCoupon.getTitle(), mSharedCoupon.getDescription(), mSharedCoupon.getCouponUrl(), mSharedCoupon.getPicUrl());
				}else{
					ShareUtils.showShare(this, "QQ", false);
				}
				OnekeyShareThemeImpl.OPERATE_TYPE = 3;
				mShareTarget =TARGET_QQ;
				mPopupWindow.dismiss();
				break;
			case R.id.ShareWeiboBtn:
				if(mIsShareForCoupon){
					ShareUtils.showWeiboShare(this, "SinaWeibo", false, mSharedCoupon.getTitle(), mSharedCoupon.getDescription(), mSharedCoupon.getCouponUrl(), mSharedCoupon.getPicUrl());
				}else{
					ShareUtils.showWeiboShare(this, "SinaWeibo", false);
				}
				OnekeyShareThemeImpl.OPERATE_TYPE = 3;
				mShareTarget =TARGET_WEIBO;
				mPopupWindow.dismiss();
				break;
			case R.id.ShareLinkBtn:
				// The link button leaves mShareTarget unchanged, so it keeps whatever value an
				// earlier button set.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if(mIsShareForCoupon){
					cm.setText(mSharedCoupon.getCouponUrl());
					ToastUtils.show(this, "复制成功，可以发给朋友们了。");
				}else{
					cm.setText("https://wx.shop.example/commond.html");
					ToastUtils.show(this, "复制成功，可以发给朋友们了。");
				}
				OnekeyShareThemeImpl.OPERATE_TYPE = 3;
				mPopupWindow.dismiss();
				break;
		}
	}

	/**
	 * Read by onUserShared once a coupon share succeeds; starts at 0.
	 */
	private int mShareTarget;

	/**
	 * Returns true for the listed background loads, version check and init info; every other code
	 * returns false.
	 */
	@Override
	protected boolean ignoreErrorMsg(int what, Response<JSONObject> response) {
		boolean ignore = false;
		switch (what){
			case Constants.HTTP_WHAT_HOME_BANNER:
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
			case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
			case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
			case Constants.HTTP_WHAT_HOME_TICKET_SPEED:
			case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:
			case Constants.HTTP_WHAT_HOME_TICKET_SIGN:
			//版本更新
			case Constants.HTTP_WHAT_HOME_CHECK_VERSION:
			case Constants.HTTP_WHAT_INIT_INFO:
				ignore = true;
				break;
		}

		return ignore;
	}

	/**
	 * After base handling, only the three ticket list codes are forwarded to the home page.
	 */
	@Override
	protected void onJsonParseError(JSONException e, int what, Response<JSONObject> response) {
		super.onJsonParseError(e, what, response);

		switch (what){
			case Constants.HTTP_WHAT_HOME_TICKET_SPEED:
			case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:
			case Constants.HTTP_WHAT_HOME_TICKET_SIGN:
				mHomePageFragment.onJsonParseError(e, what, response);
				break;
		}
	}

	/**
	 * Must be called before a coupon share succeeds, because getCoupon and onReceivedCoupon
	 * dereference this field.
	 */
	public void setCurrentCoupon(HomeListEntity mCurrentCoupon) {
		this.mCurrentCoupon = mCurrentCoupon;
	}

	/**
	 * Acts once per share: it runs only while back_from_shared is true and then clears both flags,
	 * so a repeated callback does nothing. A coupon share goes on to the share record request; any
	 * other share only shows a toast.
	 */
	@Override
	public void onShareSucceed() {
		if(back_from_shared){
			if(mIsShareForCoupon){
				onUserShared();
			}else{
				ToastUtils.show(this, "分享成功");
			}
			back_from_shared = false;
			mIsShareForCoupon = false;
		}
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		App.getInstance().setUpdateListener(this);
		// Registers as update listener first so download progress reaches this activity. The
		// window content is replaced after show(), once the dialog window exists, and the dialog
		// cannot be cancelled, so it stays until onFinish or onUpdateError dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		mDownloadDialog.setCancelable(false);
		// 给下载对话框增加进度条
		final Window window = mDownloadDialog.getWindow();
		window.setContentView(R.layout.dialog_app_update);
		mProgressBar = (ProgressBar) window
				.findViewById(R.id.AppUpdate_Dialog_ProgressBar);
		mProgressTextView = (TextView) window
				.findViewById(R.id.AppUpdate_Dialog_DownloadPercentage);
		isShowingDownloadDialog = true;
	}

	/**
	 * Needs showDownloadDialog to have run, since mDownloadDialog is dereferenced. A value of 45
	 * sets the bar to 45 and the text to "45%".
	 */
	@Override
	public void updateDownloadProcess(int process) {
		if (mDownloadDialog.isShowing()) {
			if (mProgressBar != null) {
				mProgressBar.setProgress(process);
				mProgressTextView.setText(process + "%");
			}
		}
	}

	/**
	 * Replaces the progress dialog with a message; confirming it starts the install and closes
	 * this activity.
	 */
	@Override
	public void onFinish() {
		if (mDownloadDialog.isShowing()) {
			if (mProgressBar != null) {
				mDownloadDialog.dismiss();
				DialogUtils.createCommonMessageDialog(this, "安装包下载完成，请根据系统提示或点击确定进行安装", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						installApk();
						finish();
					}
				});
			}
		}
	}

	/**
	 * Returns silently when the file is missing or fails the signature check. Otherwise it
	 * launches the system installer with a file Uri and the package-archive MIME type; any
	 * exception is only printed.
	 */
	private void installApk() {
		File apkFile = new File(Constants.mApkSavePath,
				Constants.mApkName);
		if (!apkFile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkFile)) {
			return;
		}
		// 通过Intent安装APK文件
		try {
			Intent intent = new Intent(
					"android.intent.action.VIEW");
			intent.setDataAndType(
					Uri.fromFile(new File(Constants.mApkSavePath,
							Constants.mApkName)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures or has another
	 * package name. Otherwise it compares the archive's signatures with the installed app's as
	 * sets, ignoring order: {A} against {A} is true, {A, B} against {A} is false.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<>(Arrays.asList(installedInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Closes the progress dialog; confirming the message calls mindUserToUpdate again with the
	 * saved type and URL, so a retry passes through the permission check again.
	 */
	@Override
	public void onUpdateError() {
		if (mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			DialogUtils.createCommonMessageDialog(this, "网络有点小问题，无法更新", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mindUserToUpdate(mUpdateType, mUpdateUrl);
				}
			});

		}
	}

	/**
	 * Only the storage request code is handled. If the first result is granted the download dialog
	 * opens; otherwise a message appears whose confirm button closes this activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == CODE_FOR_WRITE_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showDownloadDialog();
			} else {
				DialogUtils.createCommonMessageDialog(this, "您禁止了存储权限，不能更新App", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
