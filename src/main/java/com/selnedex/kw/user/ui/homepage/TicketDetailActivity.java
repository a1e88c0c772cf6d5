/*
 * Shows one coupon's details and lets the user claim it, share it, call the merchant or open the
 * merchant's location. initCustomActivity reads the coupon id and device coordinates from the
 * intent, and getData then requests the detail. Every reply comes back through onResponse,
 * onResponseError and ignoreErrorMsg, and the request-code constants tell them which request it
 * answers. The parsed detail is kept in mCouponDetailJson, and onOperate reads the claim type from
 * it, so claiming only works after the detail has loaded. Sharing to claim is a chain:
 * onShareSucceed posts a share record, and the reply to that record triggers getCoupon.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.CouponDetailBottomView;
import com.selnedex.kw.user.ui.customWidget.LocalImageHolderView;
import com.selnedex.kw.user.ui.customWidget.NetworkImageHolderView;
import com.selnedex.kw.user.ui.customWidget.TicketDetailDialogView;
import com.selnedex.kw.user.ui.customWidget.TicketShakeDialogView;
import com.selnedex.kw.user.ui.mine.CouponActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DialogUtils;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;
import com.selnedex.kw.user.utils.onekeyshare.ShareUtils;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every share-popup button and for the toolbar share
 * button. It also receives the bottom view's operate callback and user-info changes, and it is
 * handed to OnekeyShareThemeImpl as the share result listener each time the share window opens.
 */
public class TicketDetailActivity extends BaseCustomToolbarActivity
        implements View.OnClickListener, CouponDetailBottomView.OnOperateCouponDetailListener, OnUserInfoChangedObserver, ShareResultListener {

    /**
     * Each request passes one of these codes, and all three response paths switch on it, so a new
     * request needs its own value. The permission request code is kept separate from these.
     */
    private static final int HTTP_GET_DETAIL_INFO = 1;

    private static final int HTTP_SHAKE_TO_GET = 2;

    private static final int HTTP_COUPON_NORMAL = 3;
    private static final int HTTP_COUPON_SIGN_IN = 5;

    private static final int HTTP_COUPON_SHARE_RECORD = 6;
    private static final int HTTP_GET_COUPON = 7;
    private ConvenientBanner mConvenientBanner;
    private TextView mTicketNameTv;
    private TextView mAddrTv;
    private TextView mDistanceTv;
    private Button mTelBtn;
    private TextView mMerNameTv;
    private ImageView mPosIv;
    private ViewGroup mDescInfoContainer;
    private CouponDetailBottomView mCouponBottomView;

    private HttpServer mHttpServer;
    private SensorEventListener mSensorEventListener;
    private TextView mToolbarTitle;
    /**
     * True when the app holds a non-empty token at start, or after onUserInfoChanged. It decides
     * whether getData and getDataByShaking add customerId, and it is passed as the last argument
     * to HttpServer.
     */
    private boolean mNeedToken = false;
    private SensorManager mSensorManager;
    /**
     * Updated on every strong reading, not only on readings that are allowed through, so a
     * continuous shake triggers once and then stays blocked until it pauses for more than 2000 ms.
     */
    private long mLastShakeTime;
    /**
     * Created only when the claim type is "2". It is checked for null before use in the error
     * paths.
     */
    private TicketShakeDialogView mDialogView;

    private ImageButton mToolbarShareBtn;

    // 优惠相关
    private String mCouponTitle = "";
    /**
     * Filled from the detail response and passed to every share call. They stay empty strings
     * until the detail arrives.
     */
    private String mCouponDesc = "";
    private String mCouponUrl = "";
    private ArrayList<Integer> mDefaultBannerImages = new ArrayList<Integer>();

    /**
     * Sent as "target" in onUserShared, to record where the user shared.
     */
    private static final int TARGET_WECHAT = 0;
    private static final int TARGET_PENGYOUQUAN = 0;
    private static final int TARGET_QQ = 1;
    private static final int TARGET_WEIBO = 2;

    /**
     * Matched in onRequestPermissionsResult to resume the call once the phone permission is
     * granted.
     */
    private static final int CODE_FOR_CALL_PHONE = 4;

    private String mUserId;

    /**
     * Static, so the values outlive this instance. They are only overwritten when the intent
     * carries a valid value, so a later launch without these extras reuses the last coordinates.
     */
    public static String mAppLon;
    public static String mAppLat;
    private ArrayList<String> mMerPhotoUrls;
    private String mCouponId;
    private ArrayList<String> mMerPhotoTitles;
    private Dialog mDialDialog;
    private double mMerLon;
    private double mMerLat;
    private String mMerAddr;
    private String mMerPhoneNo;
    /**
     * The full detail response. onOperate reads data.id and data.obtainType from it.
     */
    private JSONObject mCouponDetailJson;
    private String mCouponPicUrl = "";

    // 分享的时候是以获取优惠券为目的
    private boolean mShareToGetCoupon;

    // 分享相关
    private LinearLayout ll_popup;
    private PopupWindow  mPopupWindow;

    /**
     * Public and static, and cleared on create. onShareSucceed claims the coupon only when this
     * flag and mShareToGetCoupon are both true.
     */
    public static boolean back_from_shared = false;
    private int mShareTarget;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        // Reset so that a flag left over from an earlier instance cannot trigger a claim.
        back_from_shared = false;
        mCouponId = getIntent().getStringExtra("CouponId");
        if (FormatUtils.isStringValid(getIntent().getStringExtra("AppLon"))) {
            mAppLon = getIntent().getStringExtra("AppLon");
        }
        if (FormatUtils.isStringValid(getIntent().getStringExtra("AppLat"))) {
            mAppLat = getIntent().getStringExtra("AppLat");
        }

        mHttpServer = new HttpServer(this);
        // A null or empty token leaves mNeedToken false, so requests go out without customerId.
        if (App.getInstance().getToken() != null && !App.getInstance().getToken().equals("")) {
            mNeedToken = true;
        }

        mUserId = App.getInstance().getCurrentUserId();

        initView();
        // The lists must exist before getData, because its asynchronous reply fills them.
        mMerPhotoUrls = new ArrayList<>();
        mMerPhotoTitles = new ArrayList<>();
        mDefaultBannerImages.add(R.mipmap.icon_default_kewang);
        initImageLoader();

        // Runs after initView and initImageLoader, so the views and image loader are ready when
        // the reply arrives.
        getData();
        ShareSDK.initSDK(this);

        // Paired with the removal in onDestroy.
        App.getInstance().mOnUserInfoChangedObserver.add(this);

    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Without coordinates getData has only shown a toast and sent no request, so the block
        // view is put into its failed state.
        if (!FormatUtils.isStringValid(mAppLat) || !FormatUtils.isStringValid(mAppLon)) {
            mBlockView.onFailed();
        }
    }


    /**
     * 用户分享成功
     */
    private void onUserShared() {
        // Names and values are parallel lists: index i of one pairs with index i of the other.
        // Every request builder here follows this pattern.
        ArrayList<String> mValuesName = new ArrayList<>();
        ArrayList<String> mValues = new ArrayList<>();
        mValuesName.add(0, "customerId");
        mValues.add(0, App.getInstance().getCurrentUserId());
        mValuesName.add(1, "target");
        mValues.add(1, mShareTarget + "");
        mHttpServer.postRequest(Constants.USER_SHARE_URL, HTTP_COUPON_SHARE_RECORD, mOnResponseListener,
                false, false, mValuesName, mValues, mNeedToken);
    }

    private void initView() {
        // The popup is created first because initPopWindow configures mPopupWindow.
        mPopupWindow = new PopupWindow(this);
        initPopWindow();
        mConvenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        mTicketNameTv = (TextView) findViewById(R.id.TicketName);
        mAddrTv = (TextView) findViewById(R.id.Addr);
        mDistanceTv = (TextView) findViewById(R.id.Distance);
        mTelBtn = (Button) findViewById(R.id.TelBtn);
        mMerNameTv = (TextView) findViewById(R.id.MerName);
        mPosIv = (ImageView) findViewById(R.id.PositionIcon);
        mDescInfoContainer = (ViewGroup) findViewById(R.id.DescInfoContainer);


        mCouponBottomView = (CouponDetailBottomView) findViewById(R.id.CouponBottomView);
        mCouponBottomView.setOnOperateCouponDetailListener(this);
        mCouponBottomView.setShareBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowShareWindow();
                // Sharing from this button never claims a coupon.
                mShareToGetCoupon = false;
            }
        });

        mTelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm button calls dodial and the cancel button dismisses. The dialog is
                // kept in a field so that dodial can dismiss it too.
                mDialDialog = DialogUtils.createCommonSelectDialog(TicketDetailActivity.this,"确认拨打商家号码：" + mMerPhoneNo + "吗？（部分机型不能拨号请在手机设置中开启App的拨号权限）", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dodial();

                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mDialDialog != null && mDialDialog.isShowing()) {
                            mDialDialog.dismiss();
                        }
                    }
                });

            }
        });



        mPosIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI from the merchant's latitude, longitude and address, so any map
                // app can handle the intent.
                Uri uri = Uri.parse("geo:" + mMerLat + "," + mMerLon + "?q=" + mMerAddr);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {

                float[] values = sensorEvent.values;
                long currentShakeTime = System.currentTimeMillis();
                // Accelerometer readings include gravity, about 9.8 on the vertical axis, so a
                // phone at rest stays below 14. allowShake runs only when an axis exceeds 14,
                // because && skips it otherwise.
                if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14) && allowShake(currentShakeTime)) {
                    onPhoneShaking();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };

    }

    private void dodial() {

        // From Android M on, the call needs the runtime permission. If it is missing, the
        // permission is requested and the call continues in onRequestPermissionsResult. Older
        // versions call directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TicketDetailActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CODE_FOR_CALL_PHONE);

            } else {
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + mMerPhoneNo));
                startActivity(phoneIntent);
            }
        } else {
            Intent phoneIntent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:" + mMerPhoneNo));
            startActivity(phoneIntent);
        }

        // The dialog is dismissed on every path, including the permission request.
        if (mDialDialog != null && mDialDialog.isShowing()) {
            mDialDialog.dismiss();
        }
    }

    private void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        // Tapping the outer layout dismisses the popup and stops the slide-in animation.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ll_popup.clearAnimation();
            }
        });

        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(view);
        // Restores full opacity however the popup closes. ShowShareWindow dims the window to 0.7.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        Button shareWeixinBtn = (Button) view.findViewById(R.id.ShareWeixinBtn);
        Button sharePYQBtn = (Button) view.findViewById(R.id.SharePYQ);
        Button shareQQBtn = (Button) view.findViewById(R.id.ShareQQBtn);
        Button shareWBBtn = (Button) view.findViewById(R.id.ShareWeiboBtn);
        Button shareLinkBtn = (Button) view.findViewById(R.id.ShareLinkBtn);

        Button cancelBtn = (Button) view.findViewById(R.id.CancelBtn);

        // All the popup buttons are routed to this activity's onClick switch.
        shareWeixinBtn.setOnClickListener(this);
        sharePYQBtn.setOnClickListener(this);
        shareQQBtn.setOnClickListener(this);
        shareWBBtn.setOnClickListener(this);
        shareLinkBtn.setOnClickListener(this);

        cancelBtn.setOnClickListener(this);

    }


    /**
     * Sets the alpha of the whole activity window, from 0 (clear) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void getData() {
        // Both coordinates must be valid. The request is a GET to COUPON_URL plus the id plus
        // "/detail", with customerId added at index 3 only when a token is present.
        if (FormatUtils.isStringValid(mAppLat) && FormatUtils.isStringValid(mAppLon)) {


            ArrayList<String> mValuesName = new ArrayList<>();
            ArrayList<String> mValues = new ArrayList<>();
            String servlet = Constants.COUPON_URL + mCouponId + "/detail";
            mValuesName.add(0, "couponId");
            mValues.add(0, mCouponId);
            mValuesName.add(1, "appLon");
            mValues.add(1, mAppLon);
            mValuesName.add(2, "appLat");
            mValues.add(2, mAppLat);
            if (mNeedToken) {
                mValuesName.add(3, "customerId");
                mValues.add(3, mUserId);
            }
            // A successful reply goes to onCouponDetailReceived. A failure goes to
            // onInitServerDataError through onResponseError.
            mHttpServer.getRequest(servlet, HTTP_GET_DETAIL_INFO, mOnResponseListener, false, false, mValuesName, mValues, mNeedToken);
        } else {
            ToastUtils.show(this, "无法获取位置信息，请检查位置相关权限设置");
        }
    }

    private void createTicketShakeDialog() {
        // The sensor listener is registered before the dialog appears. The dialog's dismiss
        // listener unregisters it, so shakes only count while the dialog is open.
        registerShakeEvent(mSensorEventListener);
        mDialogView = DialogUtils.createTicketShakeDialog(this, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogUtils.i(TAG, "------------------------关闭摇动功能");
                // mSensorManager is non-null here because registerShakeEvent ran first.
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        });
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_ticket_detail;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_ticket_detail;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backBtn = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mToolbarTitle = (TextView) toolbar.findViewById(R.id.TicketTitle);
        mToolbarShareBtn = (ImageButton) toolbar.findViewById(R.id.mToolbarShareBtn);
        mToolbarShareBtn.setOnClickListener(this);

    }

    private void ShowShareWindow() {
        // A static assignment: whichever instance opened the share window last receives the share
        // results.
        OnekeyShareThemeImpl.shareResultListener = this;
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        // The popup is shown at the bottom of the main container.
        mPopupWindow.showAtLocation(mMainContainer, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.7f);
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        switch (what) {
            case HTTP_GET_DETAIL_INFO:
                onCouponDetailReceived(response);
                break;
            case HTTP_SHAKE_TO_GET:
                onShakingCouponInfoReceived(response);
                break;
            case HTTP_COUPON_NORMAL:
                // Every result dialog uses mTicketDetailOperateListener, so its buttons either
                // open CouponActivity or close this screen.
                DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_NORMAL, true, "领取成功",mCouponId,mTicketDetailOperateListener);

                break;
            case HTTP_COUPON_SIGN_IN:
                DialogUtils.createTicketDetailDialog(this, true, 1, true, "签到成功",mCouponId,mTicketDetailOperateListener);
                break;

            // The share record has been stored, so the second step of share-to-claim starts.
            case HTTP_COUPON_SHARE_RECORD:
                getCoupon();
                break;
            case HTTP_GET_COUPON:
                onReceivedCoupon(response);
                // Cleared so that a later share does not repeat the claim.
                mShareToGetCoupon = false;
                break;
            default:


                break;
        }
    }

    /**
     * 优惠券领取成功
     */
    private void onReceivedCoupon(Response<JSONObject> response) throws JSONException {
        DialogUtils.createTicketDetailDialog(this, true, 2, true, "领取成功",mCouponId,mTicketDetailOperateListener);
    }

    /**
     * POSTs to GET_COUPON_URL plus the user id plus "/forwardreceiveCoupon". The token flag is
     * always true here, whatever mNeedToken holds.
     */
    private void getCoupon() {
        ArrayList<String> mValuesName = new ArrayList<>();
        ArrayList<String> mValues = new ArrayList<>();
        mValuesName.add(0, "customerId");
        mValuesName.add(1, "couponCatagoryId");

        mValues.add(0, App.getInstance().getCurrentUserId());
        mValues.add(1, mCouponId);
        String servlet = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/forwardreceiveCoupon";
        mHttpServer.postRequest(servlet, HTTP_GET_COUPON, mOnResponseListener, false, true, mValuesName, mValues, true);
    }

    private void onShakingCouponInfoReceived(Response<JSONObject> response) {
        // Ends the shake animation before the result dialog opens.
        mDialogView.onResult();
        DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_SHAKE, true, "哈哈，摇到了",mCouponId,mTicketDetailOperateListener);
        Log.i(TAG, "----onShakingCouponInfoReceived----response=" + response);
    }

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        super.onResponseError(what, response);
        // With a null response only the base handling runs. For normal and sign-in claims the
        // server's own "msg" text is shown.
        if (response != null) {
            JSONObject result = response.get();
            String errorCode = JsonUtils.getString(result, "code");
            String errorMsg = JsonUtils.getString(result, "msg");

            // Shake failures choose between two dedicated messages, for codes "10032" and "10030",
            // and a generic failure text for any other code.
            if (what == HTTP_SHAKE_TO_GET && mDialogView != null) {
                mDialogView.onResult();
                if (errorCode.equals("10032")) {
                    DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_SHAKE, false, "咦，差一点哦",mCouponId,mTicketDetailOperateListener);
                } else if (errorCode.equals("10030")) {
                    DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_SHAKE, false, "摇一摇次数已用完",mCouponId,mTicketDetailOperateListener);
                } else {
                    DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_SHAKE, false, "领取失败",mCouponId,mTicketDetailOperateListener);
                }
            }

            if (what == HTTP_COUPON_NORMAL) {
                DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_NORMAL, false, errorMsg,mCouponId,mTicketDetailOperateListener);
            }

            if (what == HTTP_COUPON_SIGN_IN) {
                DialogUtils.createTicketDetailDialog(this, true, TicketDetailDialogView.COUPON_TYPE_SIGN, false, errorMsg,mCouponId,mTicketDetailOperateListener);
            }

            // A failed detail load is handed to the base class's initial-data error hook.
            if (what == HTTP_GET_DETAIL_INFO) {
                onInitServerDataError();
            }
        }

    }

    private void onCouponDetailReceived(Response<JSONObject> response) throws JSONException {
        Log.i(TAG, "----onCouponDetailReceived----response=" + response);
        JSONObject result = response.get();
        // Kept for onOperate, which needs data.id and data.obtainType.
        mCouponDetailJson = result;

        JSONObject jsonObject = result.getJSONObject("data");
        // The bottom view receives the whole response, not only "data".
        mCouponBottomView.setCouponInfo(result);

        String title = JsonUtils.getString(jsonObject, "title");
        mCouponTitle = title;

        mCouponPicUrl = JsonUtils.getString(jsonObject, "pic");

        mCouponTitle = title;
        mTicketNameTv.setText(title);
        mToolbarTitle.setText(title);
        // The same shareUrl serves for platform shares and for the copy-link button.
        mCouponUrl = JsonUtils.getString(jsonObject, "shareUrl");

        double distance = JsonUtils.getDouble(jsonObject, "range");
        // Above 1 km the distance is shown in km. Otherwise it is truncated to whole tens of
        // metres: 0.456 gives 456 m, cut to 450 m. Exactly 1 gives 1000 m.
        if (distance > 1) {
            mDistanceTv.setText(FormatUtils.toNormalDecimalFormat(distance) + "km");
        } else {
            int meter = ((int) Math.round(distance * 1000)) / 10 * 10;
            mDistanceTv.setText(meter + "m");
        }

        // The "merchant" and "merchantUser" objects are required. If either is missing,
        // getJSONObject throws JSONException, which leaves onResponse before the description and
        // onInitServerDataReceived are reached.
        JSONObject merchantInfoJson = jsonObject.getJSONObject("merchant");
        mMerAddr = JsonUtils.getString(merchantInfoJson, "address");
        mAddrTv.setText(mMerAddr);
        mMerLon = JsonUtils.getDouble(merchantInfoJson, "longitude");
        mMerLat = JsonUtils.getDouble(merchantInfoJson, "latitude");
        String merName = JsonUtils.getString(merchantInfoJson, "name");
        mMerNameTv.setText(merName);

        JSONObject merUserInfoJson = jsonObject.getJSONObject("merchantUser");
        mMerPhoneNo = JsonUtils.getString(merUserInfoJson, "phone");

        // A missing "merchantPhoto" array throws and is caught, and then the banner is never given
        // pages. An empty array still reaches showMerPhotos, which shows the default image.
        boolean merPhotoMissing;
        try {
            merPhotoMissing = false;
            JSONArray merPhotoList = jsonObject.getJSONArray("merchantPhoto");
            // Cleared so that a reload, from the block view or after a user change, replaces the
            // photos instead of adding to them.
            mMerPhotoUrls.clear();
            mMerPhotoTitles.clear();
            for (int i = 0; i < merPhotoList.length(); i++) {
                mMerPhotoUrls.add(JsonUtils.getString(merPhotoList.getJSONObject(i), "url"));
                mMerPhotoTitles.add(JsonUtils.getString(merPhotoList.getJSONObject(i), "title"));

            }

        } catch (JSONException e) {
            merPhotoMissing = true;
        }

        if (!merPhotoMissing) {
            showMerPhotos();
        }


        // "descr" is a string that itself holds a JSON array. Each element's "title" and "desc"
        // become one inflated row with a 12 dp top margin.
        String promotionInfo = JsonUtils.getString(jsonObject, "descr");
        mCouponDesc = promotionInfo;
        Log.i("MyTest", "------------promotionInfo=" + promotionInfo);

        LayoutInflater inflater = LayoutInflater.from(this);
        JSONArray promotionArray = new JSONArray(promotionInfo);
        // Old rows are removed so that a reload does not show them twice.
        mDescInfoContainer.removeAllViews();
        for (int i = 0; i < promotionArray.length(); i++) {
            JSONObject json = promotionArray.getJSONObject(i);
            String descTitle = JsonUtils.getString(json, "title");
            String descInfo = JsonUtils.getString(json, "desc");


            View descView = inflater.inflate(R.layout.view_coupon_ditail_desc, null);
            TextView titleView = (TextView) descView.findViewById(R.id.DescTitle);
            TextView descInfoView = (TextView) descView.findViewById(R.id.DescInfo);
            titleView.setText(descTitle);
            descInfoView.setText(descInfo);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, FormatUtils.dp2Px(this, 12), 0, 0);
            descView.setLayoutParams(lp);

            mDescInfoContainer.addView(descView);
        }

        // Only reached when every step above parsed without throwing.
        onInitServerDataReceived();
    }

    private void showMerPhotos() {
        // With no photos the banner shows the single local default image and does not scroll. With
        // one photo it shows that network image and does not scroll. With two or more it scrolls
        // and turns every 3000 ms.
        if (mMerPhotoUrls.size() < 1) {

            mConvenientBanner.setScrollable(false); // 禁止滚动

            mConvenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    // The local default page gets a fixed title and an empty url.
                    String title = "关于渴忘";
                    String url = "";
                    return new LocalImageHolderView(title, url);
                }
            }, mDefaultBannerImages);


        } else {
            if (mMerPhotoUrls.size() > 1) {
                mConvenientBanner.setScrollable(true);
                mConvenientBanner.startTurning(3000);

            } else {
                mConvenientBanner.setScrollable(false); // 禁止滚动
            }
            mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    // Every network page holder receives the full title list.
                    return new NetworkImageHolderView(mMerPhotoTitles, false);
                }
            }, mMerPhotoUrls)
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});

        }

    }


    /**
     * 手机摇一摇事件处理
     */
    public void onPhoneShaking() {
        // The animation starts at once and the request follows. allowShake keeps this to once per
        // pause of more than 2 seconds.
        mDialogView.startShake();
        getDataByShaking();
    }

    private void getDataByShaking() {
        ArrayList<String> mValuesName = new ArrayList<>();
        ArrayList<String> mValues = new ArrayList<>();
        // The user id goes into the URL path. customerId is also sent as a parameter only when a
        // token is present.
        String servlet = Constants.GET_COUPON_URL + mUserId + "/shakeCoupon";
        mValuesName.add(0, "couponCatagoryId");
        mValues.add(0, mCouponId);
        if (mNeedToken) {
            mValuesName.add(1, "customerId");
            mValues.add(1, mUserId);
        }
        mHttpServer.postRequest(servlet, HTTP_SHAKE_TO_GET, mOnResponseListener, true, false, mValuesName, mValues, mNeedToken);
    }

    public void registerShakeEvent(SensorEventListener sensorEventListener) {
        // The SensorManager is fetched lazily, so onDestroy checks it for null before
        // unregistering.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorManager.registerListener(sensorEventListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    private boolean allowShake(long currentShakeTime) {
        boolean allow = false;
        // Example: strong readings arrive at 10000, 11500, 13000 and 15100 ms. The first passes,
        // since mLastShakeTime starts at 0. 11500 and 13000 are blocked because their gaps are
        // 1500. 15100 passes because its gap is 2100.
        if (currentShakeTime - mLastShakeTime > 2000) {
            allow = true;
        }
        mLastShakeTime = currentShakeTime;
        return allow;

    }

    private void initImageLoader() {
        // Empty URIs show a placeholder, and images are cached both in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Loader threads run below normal priority, only one size of each image is kept in memory,
        // disk files are named by MD5 and the most recently queued image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onClick(View view) {
        // Each platform button passes its platform name and the coupon fields to ShareUtils, then
        // sets OPERATE_TYPE and mShareTarget before dismissing. The link button only copies the
        // URL and leaves mShareTarget unchanged.
        switch (view.getId()) {
            case R.id.CancelBtn:
                mPopupWindow.dismiss();
                break;
            case R.id.ShareWeixinBtn:
                ShareUtils.shareCoupon(this, "Wechat", false, mCouponTitle, mCouponDesc, mCouponUrl, mCouponPicUrl);

                OnekeyShareThemeImpl.OPERATE_TYPE = 2;
                mShareTarget = TARGET_WECHAT;
                mPopupWindow.dismiss();
                break;
            case R.id.SharePYQ:
                ShareUtils.shareCoupon(this, "WechatMoments", false, mCouponTitle, mCouponDesc, mCouponUrl, mCouponPicUrl);

                OnekeyShareThemeImpl.OPERATE_TYPE = 2;
                mShareTarget = TARGET_PENGYOUQUAN;
                mPopupWindow.dismiss();
                break;
            case R.id.ShareQQBtn:
                ShareUtils.shareCoupon(this, "QQ", false, mCouponTitle, mCouponDesc, mCouponUrl, mCouponPicUrl);
                OnekeyShareThemeImpl.OPERATE_TYPE = 2;
                mShareTarget = TARGET_QQ;
                mPopupWindow.dismiss();
                break;
            case R.id.ShareWeiboBtn:
                ShareUtils.showWeiboShare(this, "SinaWeibo", false, mCouponTitle, mCouponDesc, mCouponUrl, mCouponPicUrl);
                OnekeyShareThemeImpl.OPERATE_TYPE = 2;
                mShareTarget = TARGET_WEIBO;
                mPopupWindow.dismiss();
                break;
            case R.id.ShareLinkBtn:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses the text setter of android.content.ClipboardManager to copy the share URL.
                cm.setText(mCouponUrl);
                ToastUtils.show(this, "复制成功，可以发给朋友们了。");
                OnekeyShareThemeImpl.OPERATE_TYPE = 3;
                mPopupWindow.dismiss();
                break;

            case R.id.mToolbarShareBtn:
                ShowShareWindow();
                mShareToGetCoupon = false;
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_FOR_CALL_PHONE) {
            // Only one permission was requested, so only the first result is checked. If the
            // permission is denied, nothing happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent phoneIntent = new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + mMerPhoneNo));
                startActivity(phoneIntent);
            }
        } else {
            // Any other request code is passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onOperate() {
        // With no user id the login screen opens instead of a claim.
        if (!FormatUtils.isStringValid(mUserId)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {


            try {
                // The claim uses data.id from the stored detail, not mCouponId from the intent.
                JSONObject dataJson = mCouponDetailJson.getJSONObject("data");
                ArrayList<String> mValuesName = new ArrayList<>();
                ArrayList<String> mValues = new ArrayList<>();
                mValuesName.add(0, "customerId");
                mValues.add(0, App.getInstance().getCurrentUserId());
                String servlet;

                mValuesName.add(1, "couponCatagoryId");
                mValues.add(1, dataJson.getString("id"));


                // "1" claims the coupon at once. "2" opens the shake dialog. "3" opens the share
                // window in claim mode. "4" signs in with the device coordinates. Any other value
                // does nothing. A missing field throws and is only printed.
                String obtainType = dataJson.getString("obtainType");
                if (obtainType.equals("1")) {
                    servlet = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/receiveCoupon";
                    mHttpServer.postRequest(servlet, HTTP_COUPON_NORMAL, mOnResponseListener, false, true, mValuesName, mValues, true);

                }

                if (obtainType.equals("2")) {
                    createTicketShakeDialog();
                }

                if (obtainType.equals("3")) {
                    ShowShareWindow();
                    mShareToGetCoupon = true;
                }

                if (obtainType.equals("4")) {
                    // lon and lat follow customerId and couponCatagoryId, at indices 2 and 3.
                    mValuesName.add(2, "lon");
                    mValuesName.add(3, "lat");
                    mValues.add(2, mAppLon);
                    mValues.add(3, mAppLat);

                    Log.i("MyTest", "-------------lon=" + mAppLon + "----------mLat=" + mAppLat);
                    servlet = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/signInCoupon";
                    mHttpServer.postRequest(servlet, HTTP_COUPON_SIGN_IN, mOnResponseListener, false, true, mValuesName, mValues, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected boolean needServerDataOnCreate() {
        return true;
    }

    @Override
    protected View.OnClickListener getBlockViewReloadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloading from the block view reruns the same detail request.
                getData();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the observer and sensor here stops callbacks reaching a destroyed
        // activity.
        App.getInstance().mOnUserInfoChangedObserver.remove(this);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity) {
        // Takes the new user's id, sets mNeedToken to true and fetches the detail again, so it now
        // includes customerId.
        mUserId = mUserInfoEntity.getId();
        mNeedToken = true;
        getData();
    }

    @Override
    public void onProfileChangedByLocal(Bitmap bitmap) {

    }


    /**
     * Shared by every result dialog. The positive button opens the coupon list and the negative
     * button closes this screen.
     */
    private TicketDetailDialogView.TicketDetailOperateListener mTicketDetailOperateListener = new TicketDetailDialogView.TicketDetailOperateListener() {
        @Override
        public void onPositiveClicked(String couponId) {
            Intent intent = new Intent(TicketDetailActivity.this, CouponActivity.class);
            startActivity(intent);
        }

        @Override
        public void onNegativeClicked(String couponId) {

            finish();
        }
    };

    @Override
    protected boolean ignoreErrorMsg(int what , Response<JSONObject> response) {
        // Starts as true and stays true for shake errors while the shake dialog exists, and for
        // the normal, sign-in and detail codes. Any other code, including the share record and
        // claim requests, returns false.
        boolean ignoreError = true;

        JSONObject result = response.get();
        String errorCode = JsonUtils.getString(result, "code");
        String errorMsg = JsonUtils.getString(result, "msg");

        if (what == HTTP_SHAKE_TO_GET && mDialogView != null) {
            // Ends the shake animation here as well, before onResponseError runs.
            mDialogView.onResult();
            if (errorCode.equals("10032")) {

            } else if (errorCode.equals("10030")) {

            } else {

            }
        } else if ((what != HTTP_COUPON_NORMAL) && (what != HTTP_COUPON_SIGN_IN) && (what != HTTP_GET_DETAIL_INFO)) {
            ignoreError = false;
        }


        return ignoreError;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareSucceed() {

        // Both flags are required. back_from_shared is cleared so that a repeated callback does
        // not post the share record twice.
        if (back_from_shared && mShareToGetCoupon) {
            onUserShared();
            back_from_shared = false;
        }
    }

}
