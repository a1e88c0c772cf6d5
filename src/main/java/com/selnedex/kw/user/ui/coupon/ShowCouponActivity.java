/*
 * Shows one coupon for redemption: merchant name, address, a QR code carrying the merchant,
 * category, user and coupon ids, and the distance from the device to the merchant.
 * initCustomActivity reads the coupon from the intent, fills the views, wires the phone and detail
 * buttons, starts locating and draws the QR code. Location results come back through the
 * OnLocationInfoReceivedListener callbacks, which show the distance and stop locating. Calling the
 * merchant needs CALL_PHONE, which is requested at runtime; the call is completed in
 * onRequestPermissionsResult.
 */
package com.selnedex.kw.user.ui.coupon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.CouponListEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.homepage.OnLocationInfoReceivedListener;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.location.LocationListener;
import com.selnedex.kw.user.utils.location.LocationService;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCouponActivity extends BaseCustomToolbarActivity implements OnLocationInfoReceivedListener {

    private TextView mCouponTitleTv;
    private TextView mMerTitleTv;
    private TextView mMerAddrTv;
    private View mDetailView;
    private ImageView mQrCodeIv;
    private TextView mDistanceTv;
    private ImageButton mTelBtn;

    /**
     * Set from the "CouponInfo" extra in initCustomActivity and read by the click handlers, the QR
     * payload and the distance calculation.
     */
    private CouponListEntity mEntity;

    private String mMerPhone;
    private LocationService locationService;
    private LocationListener mLocationListener;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to place the call
     * once the user grants it.
     */
    private static final int CODE_FOR_CALL_PHONE = 1;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        findViewById(R.id.divider).setVisibility(View.GONE);

        mEntity = (CouponListEntity) getIntent().getSerializableExtra("CouponInfo");

        mQrCodeIv = (ImageView) findViewById(R.id.QrCodeIv);
        mDetailView = findViewById(R.id.DetailView);
        mMerTitleTv = (TextView) findViewById(R.id.MerTitleTv);
        mDistanceTv = (TextView) findViewById(R.id.DistanceTv);
        mMerAddrTv = (TextView) findViewById(R.id.MerAddr);
        mTelBtn = (ImageButton) findViewById(R.id.TelBtn);

        mMerTitleTv.setText(mEntity.getMerName());
        mMerAddrTv.setText(mEntity.getMerAddr());
        mMerPhone = mEntity.getMerPhone();

       mTelBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // From Android 6.0, CALL_PHONE is a runtime permission. Without it, the first tap
               // only shows the prompt and the call happens in onRequestPermissionsResult. Earlier
               // versions dial directly. A null or empty number does nothing.
               if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                   int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
                   if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                       ActivityCompat.requestPermissions(ShowCouponActivity.this,
                               new String[]{Manifest.permission.CALL_PHONE}, CODE_FOR_CALL_PHONE);
                   } else {
                       if(mMerPhone != null && !mMerPhone.equals("")) {
                           Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMerPhone));
                           startActivity(phoneIntent);
                       }
                   }
               } else {
                   if(mMerPhone != null && !mMerPhone.equals("")) {
                       Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMerPhone));
                       startActivity(phoneIntent);
                   }
               }
           }
       });

       mDetailView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The description is forwarded only when non-empty; CouponSimpleInfoActivity parses
               // it as a JSON array of title/desc objects.
               if(mEntity.getDesc() != null && !mEntity.getDesc().equals("")) {
                   Intent intent = new Intent(ShowCouponActivity.this, CouponSimpleInfoActivity.class);
                   intent.putExtra("Desc", mEntity.getDesc());
                   startActivity(intent);
               }
           }
       });

        // mCouponTitleTv is looked up in onToolbarInitiate, so this relies on the base class
        // initialising the toolbar before calling initCustomActivity.
        mCouponTitleTv.setText(mEntity.getTitle());

        // The location service is shared through the App instance. startLocation attaches this
        // screen's listener to it and stopLocation removes it.
        locationService = App.getInstance().locationService;
        startLocation();

        genQrcode();
    }

    /**
     * Builds a JSON object with the four ids and renders its string form as a QR bitmap. The key
     * spellings are part of the payload, so renaming one changes what a scanner receives.
     */
    private void genQrcode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchantId", mEntity.getMerId()) //服务端传回来的商户号
                    .put("couponCatagoryId", mEntity.getCategoryId()) //服务端传回来的券种类号
                    .put("customerId", App.getInstance().getCurrentUserId()) //用户的登录ID
                    .put("couponId", mEntity.getCouponid()); //服务端传回来的优惠券id号
            Log.i("MyTest", "----------jsonObject.toString()=" + jsonObject.toString());
            Bitmap qrcodeBitp = FormatUtils.generateQRCode(jsonObject.toString());
            mQrCodeIv.setImageBitmap(qrcodeBitp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_show_coupon;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_show_coupon;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        mCouponTitleTv = (TextView) findViewById(R.id.CouponTitleTv);
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {

    }

    @Override
    public void onLocationInfoReceived(String info) {
        // Any address result ends locating, even though the text itself is not used.
        stopLocation();
    }

    @Override
    public void onLonLatInfoReceived(String lon, String lat) {
        // Both strings must parse as decimals. The device position goes first and the merchant's
        // stored coordinates second, and the formatted result gets a kilometre suffix. Locating
        // stops after this first fix, so the text is set once.
        double longtitude = Double.parseDouble(lon);
        double latitude = Double.parseDouble(lat);
        double distance = FormatUtils.getDistance(longtitude, latitude, mEntity.getMerLon(), mEntity.getMerLat());
        String dis = FormatUtils.toNormalDecimalFormat(distance);
        mDistanceTv.setText(dis + "千米");
        stopLocation();
    }

    @Override
    public void onLocationInfoError(String info) {

    }

    /**
     * A fresh listener is created and this activity attached to it, so results reach the callbacks
     * above. The default options are applied before start.
     */
    private void startLocation() {
        mLocationListener = new LocationListener();
        mLocationListener.setOnLocationInfoReceivedListener(this);
        locationService.registerListener(mLocationListener);//注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 定位SDK
    }

    private void stopLocation() {
        // Only the listener field is checked, so this can run again later, for example after a fix
        // and then in onDestroy. Each run unregisters and stops the shared service.
        if(mLocationListener != null) {
            locationService.unregisterListener(mLocationListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen before any fix arrives, which would otherwise leave the shared
        // service running with this activity's listener.
        stopLocation();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestCode即所声明的权限获取码，在requestPermissions时传入
        switch (requestCode) {
            case CODE_FOR_CALL_PHONE:
                // An empty grantResults means the request was interrupted. Only an explicit grant
                // of the single requested permission places the call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(mMerPhone != null && !mMerPhone.equals("")) {
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMerPhone));
                        startActivity(phoneIntent);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
