/*
 * Drives the "mine" page: it wires the coupon, message, invitee and config entries to one click
 * handler, which sends users without a valid id to login and everyone else to the target screen.
 * While the view is set up it checks the coarse location permission (at runtime on API 23 and up)
 * and starts the shared location service once access is granted. The service is stopped after the
 * first longitude/latitude fix, and those coordinates are passed to coupon screens as "Lat"/"Lon"
 * extras. User-info HTTP responses replace the user entity held by App, and user-info change
 * callbacks are forwarded to a registered OnUserBasicInfoReceivedListener. The unread-message
 * badge count is kept in a field, so a count set before the view exists is shown once initMainView
 * runs.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseHttpFragment;
import com.selnedex.kw.user.ui.config.ConfigActivity;
import com.selnedex.kw.user.ui.customWidget.MineToolbarView;
import com.selnedex.kw.user.ui.mine.CouponActivity;
import com.selnedex.kw.user.ui.mine.MyMessageActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.location.LocationListener;
import com.selnedex.kw.user.utils.location.LocationService;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseHttpFragment implements View.OnClickListener,OnLocationInfoReceivedListener,OnUserInfoChangedObserver {

    /**
     * Coupon list entries; each opens CouponActivity on a different page: no DestPage extra for
     * unused, then 1 for used, 2 for expired and 3 for all.
     */
    private Button mUnusedBtn, mUsedBtn, mExpiredBtn, mAllWelfareBtn;
    private View mMyMessageView, mMyInviteeView, mMyConfigView;

    private OnUserBasicInfoReceivedListener mOnUserBasicInfoReceivedListener;

    private MineToolbarView mMineToolbarView;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult matches on it to
     * start location.
     */
    private final int CODE_FOR_LOCATION = 1;
    /**
     * Becomes true when the permission is already held, when running below API 23, or when the
     * user grants it in the permission dialog.
     */
    private boolean mLocationAccessGranted;

    /**
     * Shared location service taken from the App instance, so its start and stop affect every
     * registered listener.
     */
    private LocationService locationService;
    /**
     * Null until startLocation runs; stopLocation treats a non-null value as a sign that location
     * was started, and the field stays set after stopping.
     */
    private LocationListener mLocationListener;

    /**
     * Both stay 0.0 until the first fix arrives, so a coupon screen opened earlier receives 0.0
     * for latitude and longitude.
     */
    private double mLatitude;
    private double mLongtitude;
    
    private TextView mMessageCountTv;
    
    /**
     * Last count passed to setNewMessageCount, kept even while the badge view is null so that
     * initMainView can show it later.
     */
    private int mMessageCount;

    /**
     * Cleared when a user-info response parses successfully; set from outside through
     * setNeedRefreshData.
     */
    private boolean mNeedRefreshData;

    @Override
    protected void initMainView(View mainView, LayoutInflater inflater) {
        mUnusedBtn = (Button) mainView.findViewById(R.id.TicketUnused);
        mUsedBtn = (Button) mainView.findViewById(R.id.TicketUsed);
        mExpiredBtn = (Button) mainView.findViewById(R.id.TicketExpire);
        mAllWelfareBtn = (Button) mainView.findViewById(R.id.AllTicket);
        mMyMessageView=mainView.findViewById(R.id.MyMessage);
        mMyInviteeView=mainView.findViewById(R.id.Invitee);
        mMyConfigView=mainView.findViewById(R.id.Config);
        mMessageCountTv=(TextView)mainView.findViewById(R.id.MessageCountTv);
        locationService=App.getInstance().locationService;
        
        setListener();
        App.getInstance().getUserInfoEntity().getId();
        // Runtime permission checks exist only from API 23 (M) on; older systems grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives asynchronously in onRequestPermissionsResult with
                // CODE_FOR_LOCATION, so mLocationAccessGranted stays false here.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, CODE_FOR_LOCATION);
            } else {
                mLocationAccessGranted = true;
            }
        } else {//6.0以下系统
            mLocationAccessGranted = true;
        }

        if (mLocationAccessGranted) {
            startLocation();
        }
        // Replays any count that was set before the badge view existed.
        setNewMessageCount(mMessageCount);
    }

    @Override
    protected int customMainLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onHttpResponse(int what, Response<JSONObject> response) {
        // Only user-info responses are handled. On a JSON error the stored user info and the
        // refresh flag stay unchanged.
        if (what == Constants.HTTP_WHAT_HOME_USER_INFO) {
            LogUtils.i("Fragment", "-------------------request-----USer---response=" + response);
            JSONObject result = response.get();
            try {
                // A body without a "data" object throws JSONException, which takes the catch
                // branch below.
                JSONObject dataJson = result.getJSONObject("data");
                UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(dataJson);
                // Replaces the app-wide user entity, which onClick reads to decide between login
                // and the target screen.
                App.getInstance().setUserInfoEntity(userInfoEntity);
                mNeedRefreshData = false;
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.show(getActivity(), "用户信息解析错误");
            }
        }
    }


    /**
     * All seven entries share this fragment as listener, and onClick tells them apart by view id.
     */
    private void setListener() {
        mUnusedBtn.setOnClickListener(this);
        mUsedBtn.setOnClickListener(this);
        mExpiredBtn.setOnClickListener(this);
        mAllWelfareBtn.setOnClickListener(this);
        mMyMessageView.setOnClickListener(this);
        mMyInviteeView.setOnClickListener(this);
        mMyConfigView.setOnClickListener(this);
    }

    public void setToolbarView(MineToolbarView mineToolbarView) {
        mMineToolbarView = mineToolbarView;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // No DestPage extra is added here, so CouponActivity opens on its default page.
            case R.id.TicketUnused://未用福利
                if (!FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("Lat", mLatitude);
                    intent.putExtra("Lon", mLongtitude);
                    startActivity(intent);
                }
                break;
            case R.id.TicketUsed://已用福利
                if (!FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("DestPage", 1);
                    intent.putExtra("Lat", mLatitude);
                    intent.putExtra("Lon", mLongtitude);
                    startActivity(intent);
                }
                break;
            case R.id.TicketExpire://过期福利
                if (!FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("DestPage", 2);
                    intent.putExtra("Lat", mLatitude);
                    intent.putExtra("Lon", mLongtitude);
                    startActivity(intent);
                }
                break;
            case R.id.AllTicket://全部福利
                if (!FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("DestPage", 3);
                    intent.putExtra("Lat", mLatitude);
                    intent.putExtra("Lon", mLongtitude);
                    startActivity(intent);
                }
                break;

            case R.id.MyMessage:
                if (FormatUtils.isStringValid(App.getInstance().getUserInfoEntity().getId())) {
                    intent = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.Invitee:
                ((HomePageActivity) getActivity()).ShowShareWindow(true);
                break;

            case R.id.Config:
                intent = new Intent(getActivity(), ConfigActivity.class);
                startActivity(intent);
                break;
        }
    }




    /**
     * Called from initMainView or from a granted permission result; it creates a new listener each
     * time, registers it, applies the default options and then starts the service.
     */
    private void startLocation() {
        mLocationListener = new LocationListener();
        mLocationListener.setOnLocationInfoReceivedListener(this);
        locationService.registerListener(mLocationListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    /**
     * Does nothing if location was never started; otherwise it unregisters this fragment's
     * listener and stops the shared service.
     */
    private void stopLocation() {
        if (mLocationListener != null) {
            locationService.unregisterListener(mLocationListener);
            locationService.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops location before the view is torn down, so that fixes no longer reach this fragment
        // once its view is gone.
        stopLocation();
        super.onDestroyView();
    }

    @Override
    public void onLocationInfoReceived(String locationInfo) {

    }

    @Override
    public void onLonLatInfoReceived(String lon, String lat) {
        mLongtitude = Double.parseDouble(lon);
        mLatitude = Double.parseDouble(lat);
        stopLocation();
    }

    @Override
    public void onLocationInfoError(String msg) {

    }
    
    
    /**
     * Always stores the count. For example, 3 shows the badge with text "3", while 0 or a negative
     * value hides it with GONE. Before initMainView the badge view is null, so only the stored
     * value changes.
     */
    public void setNewMessageCount(int countMsg){
        mMessageCount=countMsg;
        if(mMessageCountTv!=null){
            if(countMsg>0){
                mMessageCountTv.setVisibility(View.VISIBLE);
                mMessageCountTv.setText(""+countMsg);
            }else{
                mMessageCountTv.setVisibility(View.GONE);
            }
        }
        
    }

    @Override
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity) {
        Log.i("Profile","--------------Mine-------onUserInfoChanged");
        if(mOnUserBasicInfoReceivedListener!=null){
            mOnUserBasicInfoReceivedListener.onUserBasicInfoReceived(mUserInfoEntity);
        }
    }

    @Override
    public void onProfileChangedByLocal(Bitmap bitmap) {
        mOnUserBasicInfoReceivedListener.onChangedProfileByLocal(bitmap);
    }

    public void setOnUserBasicInfoReceivedListener(OnUserBasicInfoReceivedListener mOnUserBasicInfoReceivedListener) {
        this.mOnUserBasicInfoReceivedListener = mOnUserBasicInfoReceivedListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_FOR_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationAccessGranted = true;
                    startLocation();
                } else {
                    ToastUtils.show(getActivity(), "您禁止了定位服务，可能会导致部分功能不可使用");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Implemented by the host to receive the user info and locally changed profile bitmaps that
     * this fragment forwards.
     */
    public interface OnUserBasicInfoReceivedListener {
        public void onUserBasicInfoReceived(UserInfoEntity userInfo);

        public void onChangedProfileByLocal(Bitmap bitmap);
    }

    /**
     * Lets the host mark the user data as stale; a successful user-info response clears the flag
     * again.
     */
    public void setNeedRefreshData(boolean needRefreshData) {
        mNeedRefreshData = needRefreshData;
    }
}
