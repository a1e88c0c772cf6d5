/*
 * Builds a home screen with a banner carousel above a ViewPager of three pull-to-refresh coupon
 * lists. Each list has its own container, data list, adapter, page counter, obtainType query value
 * and request code. Refresh always asks for page 1, load-more asks for the next page, and every
 * answer comes back through onHttpResponse or onResponseError keyed by its "what" code. A row's
 * claim button sends a claim request, opens the host's share window, or opens a shake dialog that
 * listens to the accelerometer and asks for a coupon on each accepted shake. Location is read
 * once, after the runtime permission where one is needed, and a one-second Handler loop pushes the
 * current time into all three adapters.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.HomeListEntity;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseHttpFragment;
import com.selnedex.kw.user.ui.customWidget.HomeListTabView;
import com.selnedex.kw.user.ui.customWidget.LocalImageHolderView;
import com.selnedex.kw.user.ui.customWidget.NetworkImageHolderView;
import com.selnedex.kw.user.ui.customWidget.PtrViewContainer;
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
import com.selnedex.kw.user.utils.http.HttpUtils;
import com.selnedex.kw.user.utils.location.LocationListener;
import com.selnedex.kw.user.utils.location.LocationService;
import com.yolanda.nohttp.rest.Response;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets callbacks from the tab view (page switches), from the three adapters (row and status-button
 * clicks), from the location listener and from user-info changes. The numbered field groups 1, 2
 * and 3 belong to pager positions 0, 1 and 2 and query obtainType 1, 3 and 4.
 */
public class HomePageFragment extends BaseHttpFragment implements PageSwitchedListener,RecyclerAdapter.RecyclerClickListener,RecyclerAdapter.StatusBtnClickListener,OnLocationInfoReceivedListener,OnUserInfoChangedObserver{

        private ConvenientBanner mConvenientBanner;
        private ViewPager mViewPager;
        private HomeListTabView mHomeListTabView;
        /**
         * Holds the three list containers in page order; HomePagerAdapter gets this list, so pager
         * position 0 shows mMainListView1.
         */
        private ArrayList<ViewGroup> mLists;
        /**
         * Holds the one local image resource added in initMainView; showBanners uses it when there
         * is no network banner to show.
         */
        private ArrayList<Integer> mDefaultBannerImages = new ArrayList<>();
        private PtrClassicFrameLayout mPtrClassicFrameLayout1;
        private PtrClassicFrameLayout mPtrClassicFrameLayout2;
        private PtrClassicFrameLayout mPtrClassicFrameLayout3;
        private RecyclerView mRecyclerView1;
        private RecyclerView mRecyclerView2;
        private RecyclerView mRecyclerView3;
        private PtrViewContainer mMainListView1;
        private PtrViewContainer mMainListView2;
        private PtrViewContainer mMainListView3;
        /**
         * Each data list is handed to its adapter by reference, so onTicketListReceived and
         * updateCellStatus change it in place and then call a notify method.
         */
        private ArrayList<HomeListEntity> mDataList1;
        private ArrayList<HomeListEntity> mDataList2;
        private ArrayList<HomeListEntity> mDataList3;
        private RecyclerAdapter mAdapter1;
        private RecyclerAdapter mAdapter2;
        private RecyclerAdapter mAdapter3;
        private RecyclerAdapterWithHF mAdapterWithHF1;
        private RecyclerAdapterWithHF mAdapterWithHF2;
        private RecyclerAdapterWithHF mAdapterWithHF3;
        /**
         * Page number the server last reported as "nowPage" for each list; the load-more handlers
         * add one and send that as currentPage.
         */
        private int mCurrentPage1;
        private int mCurrentPage2;
        private int mCurrentPage3;
        private SensorManager mSensorManager;
        private SensorEventListener mSensorEventListener;
        private TicketShakeDialogView mDialogView;
        /**
         * Time of the last shake reading that passed the force threshold, accepted or not;
         * allowShake compares against it and then overwrites it.
         */
        private long mLastShakeTime;
        /**
         * True when a login token existed at start or, after onUserInfoChanged, when the user id
         * is valid. It adds customerId to list and shake requests and is passed as the last
         * getRequest argument.
         */
        private boolean mNeedToken = false;
        private String mUserId;
        private LocationService locationService;
        private LocationListener mLocationListener;
        /**
         * Request code sent with the location permission request and matched again in
         * onRequestPermissionsResult.
         */
        private final int CODE_FOR_LOCATION = 1;
        private boolean mLocationAccessGranted;
        /**
         * Longitude and latitude as strings from the location listener; they stay null until the
         * first fix arrives and are then sent with sign-in claims and item clicks.
         */
        private String mLon;
        private String mLat;
        /**
         * Time stamp in milliseconds given to the adapters at construction and replaced on each
         * tick of countTImeRunnable.
         */
        private long currentTime;
        /**
         * True only when the last parsed banner data had at least two entries; onResume and the
         * banner response use it to start or stop auto-turning.
         */
        private boolean mNeedBannerTurning;
        /**
         * Id of the coupon whose claim request was sent last; onGetCoupon uses it for the row
         * update and the result dialog, so it only tracks the most recent claim.
         */
        private String mCurrentCouponId;
        /**
         * Latest claim or shake-failure dialog; mTicketDetailOperateListener dismisses whichever
         * dialog is stored here.
         */
        private Dialog currentDialog;
        private ChildViewHolder mCurrentOperateCell;
        /**
         * A no-argument Handler is bound to the looper of the thread that creates it;
         * countTImeRunnable is posted to it.
         */
        Handler handler = new Handler();
        /**
         * Id of the coupon whose shake dialog was opened; it goes into the shake request and into
         * the shake result dialogs.
         */
        private String mShakeCouponId;
        private Dialog mShakeResultDialog;

        /**
         * Builds the three lists and the pager, schedules each list's first refresh, installs the
         * refresh and load-more handlers, reads the session, shows cached banners, asks for fresh
         * ones and then deals with location permission. The refresh handlers are set after the
         * postDelayed calls but before the 150 ms delays run, so each delayed autoRefresh finds
         * its handler in place.
         */
        @Override
        protected void initMainView(View mainView, final LayoutInflater inflater) {
            mConvenientBanner = (ConvenientBanner) mainView.findViewById(R.id.convenientBanner);
            // The local default banner goes in before any showBanners call, so the default branch
            // always has an image to show.
            mDefaultBannerImages.add(R.mipmap.default_banner);
            mViewPager = (ViewPager)mainView.findViewById(R.id.viewpager);
            mHomeListTabView = (HomeListTabView)mainView.findViewById(R.id.ListTab);

            mLists = new ArrayList<>();
            // A single time stamp is taken before the adapters are built so all three lists start
            // their countdowns from the same instant.
            currentTime = System.currentTimeMillis();
            mMainListView1 = new PtrViewContainer(getActivity());
            mMainListView2 = new PtrViewContainer(getActivity());
            mMainListView3 = new PtrViewContainer(getActivity());
            mMainListView1.setNodataHint("暂无相关优惠券");
            mMainListView2.setNodataHint("暂无相关优惠券");
            mMainListView3.setNodataHint("暂无相关优惠券");
            mPtrClassicFrameLayout1 = mMainListView1.getPtrClassicFrameLayout();
            mPtrClassicFrameLayout2 = mMainListView2.getPtrClassicFrameLayout();
            mPtrClassicFrameLayout3 = mMainListView3.getPtrClassicFrameLayout();
            mRecyclerView1 = mMainListView1.getRecyclerView();
            mRecyclerView2 = mMainListView2.getRecyclerView();
            mRecyclerView3 = mMainListView3.getRecyclerView();
            mDataList1 = new ArrayList<>();
            mDataList2 = new ArrayList<>();
            mDataList3 = new ArrayList<>();
            // All three adapters share the same starting time and take their own list; the adapter
            // never copies data the fragment adds later, it only sees it after a notify.
            mAdapter1 = new RecyclerAdapter(getActivity(),mDataList1,currentTime);
            mAdapter2 = new RecyclerAdapter(getActivity(),mDataList2,currentTime);
            mAdapter3 = new RecyclerAdapter(getActivity(),mDataList3,currentTime);
            // The list type is set per adapter so each list can draw its rows for its own kind of
            // coupon; list 1 is speed, list 2 transfer and list 3 sign, matching the request codes
            // used below.
            mAdapter1.setListType(Constants.HOME_LIST_TYPE_SPPED);
            mAdapter2.setListType(Constants.HOME_LIST_TYPE_TRANSFER);
            mAdapter3.setListType(Constants.HOME_LIST_TYPE_SIGN);
            // The fragment is the click target for all three lists, so onHomeItemClicked and
            // onHomeStatusBtnClicked get rows from any page and tell them apart only through the
            // entity.
            mAdapter1.setMainViewClickListener(this);
            mAdapter3.setMainViewClickListener(this);
            mAdapter2.setMainViewClickListener(this);
            mAdapter1.setStatusBtnClickListener(this);
            mAdapter2.setStatusBtnClickListener(this);
            mAdapter3.setStatusBtnClickListener(this);

            // Each RecyclerView shows the header/footer wrapper rather than the bare adapter;
            // onTicketListReceived notifies the wrapper, while the countdown and updateCellStatus
            // notify the inner adapter.
            mAdapterWithHF1 = new RecyclerAdapterWithHF(mAdapter1);
            mAdapterWithHF2 = new RecyclerAdapterWithHF(mAdapter2);
            mAdapterWithHF3 = new RecyclerAdapterWithHF(mAdapter3);
            mRecyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView1.setAdapter(mAdapterWithHF1);
            mRecyclerView2.setAdapter(mAdapterWithHF2);
            mRecyclerView3.setAdapter(mAdapterWithHF3);

            // Load-more starts switched off on all three lists. onTicketListReceived switches it
            // on while another page may follow, so the load-more handlers below fire from then on.
            mPtrClassicFrameLayout1.setLoadMoreEnable(false);
            mPtrClassicFrameLayout2.setLoadMoreEnable(false);
            mPtrClassicFrameLayout3.setLoadMoreEnable(false);

            // The first load of each list goes through autoRefresh, so it takes the same path as a
            // pull gesture: the ptr handler calls refreshListN and the response clears the list
            // because the frame is refreshing.
            mPtrClassicFrameLayout1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrClassicFrameLayout1.autoRefresh(true);
                }
            }, 150);

            mPtrClassicFrameLayout2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrClassicFrameLayout2.autoRefresh(true);
                }
            }, 150);

            mPtrClassicFrameLayout3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrClassicFrameLayout3.autoRefresh(true);
                }
            }, 150);
            // The container's reload action starts another pull-to-refresh on its own list, which
            // again runs through setPageNPtrHandler and refreshListN.
            mMainListView1.setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPtrClassicFrameLayout1.autoRefresh();
                }
            });
            mMainListView2.setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPtrClassicFrameLayout2.autoRefresh();
                }
            });
            mMainListView3.setReloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPtrClassicFrameLayout3.autoRefresh();
                }
            });

            mLists.add(mMainListView1);
            mLists.add(mMainListView2);
            mLists.add(mMainListView3);

            // Swiping the pager updates the tab style here; taps on a tab go the other way through
            // onPageSwitched.
            mViewPager.setAdapter(new HomePagerAdapter(mLists));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mHomeListTabView.changeTabStyle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // This listener is only registered while a shake dialog is open (see
            // createTicketShakeDialog). Accelerometer readings include gravity, so a phone lying
            // still reads about 9.8 on one axis, under the threshold of 14; a jolt that pushes any
            // single axis past 14 counts as a shake.
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    float[] values = sensorEvent.values;
                    long currentShakeTime = System.currentTimeMillis();
                    int MIN_FORCE = 14;
                    // Because of the short-circuit, allowShake runs only for readings over the
                    // threshold, so only strong readings move mLastShakeTime.
                    if ((Math.abs(values[0]) > MIN_FORCE || Math.abs(values[1]) > MIN_FORCE || Math.abs(values[2]) > MIN_FORCE) && allowShake(currentShakeTime)) {
                        onPhoneShaking();
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };

            mHomeListTabView.setPageSwitchListener(this);
            // The first tab is marked as selected to match the pager's starting position 0.
            mHomeListTabView.onTabSelected(0);

            // Pull-to-refresh handlers come first, then load-more handlers; load-more stays off
            // until a list response turns it on.
            setPage1PtrHandler();
            setPage2PtrHandler();
            setPage3PtrHandler();

            setPage1LoadMoreHandler();
            setPage2LoadMoreHandler();
            setPage3LoadMoreHandler();

            // mNeedToken stays false when the token is null or empty, so anonymous users get list
            // requests without customerId.
            if(App.getInstance().getToken() != null && !App.getInstance().getToken().equals("")){
                mNeedToken = true;
            }
            mUserId = App.getInstance().getCurrentUserId();
            // The location service comes from the application object; startLocation and
            // stopLocation register and remove this fragment's listener on it.
            locationService= App.getInstance().locationService;
            initImageLoader();
            // Cached banner data is shown at once so the carousel is filled before
            // getBannersRequest answers; the banner response then replaces the pages and saves a
            // new cache.
            restoreLocalBannerInfo();
            getBannersRequest();

            // From Android 6.0 coarse location is a runtime permission. When it is missing, the
            // request is sent and the method returns; onRequestPermissionsResult starts location
            // after a grant. Below 6.0 the install-time grant is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasLocationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            CODE_FOR_LOCATION);
                    return;
                }else{
                    mLocationAccessGranted = true;
                }
            }else{
                mLocationAccessGranted = true;
            }
            if(mLocationAccessGranted) {
                startLocation();
            }
        }

        /**
         * Rebuilds the carousel from the banner JSON saved by the last successful banner response.
         * If the cached text cannot be parsed as a JSON object, the exception is only printed,
         * nothing is shown from the cache and mNeedBannerTurning keeps its old value.
         */
        private void restoreLocalBannerInfo() {
            String bannerInfo=  HttpUtils.restoreBannerInfo();
            try {
                JSONObject jsonObject=new JSONObject(bannerInfo);
                mNeedBannerTurning = handlerBannersInfo(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Walks "list" and fills three lists in step, so index i of the image, link and title
         * lists all describe banner i. At least one entry shows network banners and none shows the
         * default image; the return is true only from two entries up. Example: one entry is shown
         * but returns false, so turning stops; three entries return true. If "list" is missing,
         * the catch is reached with pageSize 0, nothing is shown and false is returned.
         */
        private boolean handlerBannersInfo(JSONObject jsonObject) {
            int pageSize=0;
            try {
                JSONArray list=jsonObject.getJSONArray("list");

                ArrayList<String> networkImages = new ArrayList<>();
                ArrayList<String> networkImagesPtrUrl = new ArrayList<>();
                ArrayList<String> bannerTitles = new ArrayList<>();

                for (int i=0;i<list.length();i++) {
                    pageSize++;
                    networkImages.add(JsonUtils.getString(list.getJSONObject(i), "pic"));
                    networkImagesPtrUrl.add(JsonUtils.getString(list.getJSONObject(i), "url"));
                    bannerTitles.add(JsonUtils.getString(list.getJSONObject(i), "title"));
                }
                if(pageSize>0) {
                    showBanners(networkImages, networkImagesPtrUrl, bannerTitles);
                }else{
                    showDefaultBanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If an entry fails partway through, pageSize still counts the entries read before the
            // failure, so two good entries still return true even though showBanners was skipped.
            return pageSize>1?true:false;
        }

        /**
         * Passing empty lists sends showBanners into its local branch, which shows
         * mDefaultBannerImages.
         */
        private void showDefaultBanner() {
            ArrayList<String> networkImages = new ArrayList<>();
            ArrayList<String> networkImagesPtrUrl = new ArrayList<>();
            ArrayList<String> bannerTitles = new ArrayList<>();
            showBanners(networkImages,networkImagesPtrUrl,bannerTitles);

        }

        /**
         * Asks for the banner list with a single path variable named target set to "0"; the answer
         * returns to onHttpResponse under HTTP_WHAT_HOME_BANNER.
         */
        private void getBannersRequest() {
            ArrayList<String> pathVariableName = new ArrayList<>();
            pathVariableName.add(0,"target");

            ArrayList<String> pathVariableValue = new ArrayList<>();

            pathVariableValue.add(0,"0");

            mHttpServer.getRequest(Constants.MER_BANNER_URL+"0/list",Constants.HTTP_WHAT_HOME_BANNER,
                    mOnResponseListener,false,false,pathVariableName,pathVariableValue,false);

        }

        @Override
        protected int customMainLayoutResId() {
            return R.layout.fragment_home_page;
        }

        /**
         * "what" codes: 1 is banners, 6–8 are the three ticket lists, 10–12 are coupon claims, and
         * 15 is the shake request. A request and its handling must use the same code. An answer
         * that arrives after the home screen has closed is dropped.
         */
        @Override
        public void onHttpResponse(int what, Response<JSONObject> response) {
            // Responses that arrive after the fragment has left its activity are dropped before
            // any view or getActivity call is made.
            if (!isAdded()) {
                return;
            }
            JSONObject result = response.get();
            switch (what) {
                // The "data" object is saved as the new banner cache before it is parsed, so the
                // next start restores it. If "data" is missing, nothing is saved and
                // mNeedBannerTurning keeps the value set from the cache.
                case Constants.HTTP_WHAT_HOME_BANNER:{
                    LogUtils.i("HomePageFragment","-------------------result="+result);
                    JSONObject jsonObject=null;
                    try {
                        jsonObject = result.getJSONObject("data");
                        HttpUtils.saveBannerInfo(jsonObject.toString());
                        mNeedBannerTurning = handlerBannersInfo(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With two or more banners the carousel turns every 3000 ms; otherwise it
                    // stops and swiping is disabled, so a single banner stays still.
                    if(mNeedBannerTurning){
                        mConvenientBanner.startTurning(3000);
                    }else {
                        mConvenientBanner.stopTurning();
                        mConvenientBanner.setScrollable(false);
                    }
                    break;
                }
                // All three claim codes share one handler; onGetCoupon picks the dialog text from
                // the code.
                case Constants.HTTP_WHAT_HOME_GET_COUPON_SPEED:
                case Constants.HTTP_WHAT_HOME_GET_COUPON_TRANSFER:
                case Constants.HTTP_WHAT_HOME_GET_COUPON_SIGN:{
                    LogUtils.i("HomePageFragment","--------"+"HTTP_WHAT_GET_COUPON"+"-----------"+"result="+result);
                    try {
                        onGetCoupon(result, what);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        onResponseError(what,response);
                        LogUtils.i("HomePageFragment", "-----Json----e=" + sw.toString());
                    }
                    break;
                }
                // All three list codes share onTicketListReceived, which uses the code to choose
                // the data list, adapter and frame.
                case Constants.HTTP_WHAT_HOME_TICKET_SPEED:
                case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:
                case Constants.HTTP_WHAT_HOME_TICKET_SIGN: {
                    LogUtils.i("HomePageFragment", "--------"+"HTTP_WHAT_HOME_TICKET_LIST"+"-----------"+"result="+result);
                    onTicketListReceived(response,what);
                    break;
                }
            }
        }

        /**
         * A pull gesture or autoRefresh on list 1 calls onRefreshBegin, which reloads page 1 of
         * that list.
         */
        private void setPage1PtrHandler(){
            mPtrClassicFrameLayout1.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshList1();
                }
            });
        }

        /**
         * Always asks for page 1 with obtainType "1" and tags the answer with the speed list code.
         * customerId is added as the third pair only for a logged-in user, keeping names and
         * values at the same indices. mCurrentPage1 is not reset here; onTicketListReceived sets
         * it from the server's nowPage.
         */
        private void refreshList1() {

            ArrayList<String> pathVariableName = new ArrayList<>();
            ArrayList<String> pathVariableValue = new ArrayList<>();
            pathVariableName.add(0,"currentPage");
            pathVariableName.add(1,"obtainType");
            pathVariableValue.add(0,"1");
            pathVariableValue.add(1,"1");

            if(mNeedToken){
                pathVariableName.add(2,"customerId");
                pathVariableValue.add(2,mUserId);
            }
            mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_SPEED,
                    mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
        }

        private void setPage2PtrHandler(){
            mPtrClassicFrameLayout2.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshList2();
                }
            });
        }

        /**
         * Same as refreshList1 but for the second list: obtainType "3" and the transfer code.
         */
        private void refreshList2() {

            ArrayList<String> pathVariableName = new ArrayList<>();
            ArrayList<String> pathVariableValue = new ArrayList<>();
            pathVariableName.add(0,"currentPage");
            pathVariableName.add(1,"obtainType");
            pathVariableValue.add(0,"1");
            pathVariableValue.add(1,"3");

            if(mNeedToken){
                pathVariableName.add(2,"customerId");
                pathVariableValue.add(2,mUserId);
            }
            mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_TRANSFER,
                    mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
        }

        private void setPage3PtrHandler(){
            mPtrClassicFrameLayout3.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshList3();
                }
            });
        }

        /**
         * Same as refreshList1 but for the third list: obtainType "4" and the sign code.
         */
        private void refreshList3() {
            ArrayList<String> pathVariableName = new ArrayList<>();
            ArrayList<String> pathVariableValue = new ArrayList<>();
            pathVariableName.add(0,"currentPage");
            pathVariableName.add(1,"obtainType");
            pathVariableValue.add(0,"1");
            pathVariableValue.add(1,"4");

            if(mNeedToken){
                pathVariableName.add(2,"customerId");
                pathVariableValue.add(2,mUserId);
            }
            mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_SIGN,
                    mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
        }

        /**
         * Load-more for list 1 adds one to the page counter before sending. Example: after a
         * refresh reports nowPage 1, this sends currentPage "2"; the response then writes the
         * server's nowPage back into mCurrentPage1.
         */
        private void setPage1LoadMoreHandler(){
            mPtrClassicFrameLayout1.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    ArrayList<String> pathVariableName = new ArrayList<>();
                    ArrayList<String> pathVariableValue = new ArrayList<>();
                    mCurrentPage1 = ++mCurrentPage1;
                    pathVariableName.add(0, "currentPage");
                    pathVariableName.add(1, "obtainType");
                    pathVariableValue.add(0,""+mCurrentPage1);
                    pathVariableValue.add(1,"1");

                    if(mNeedToken){
                        pathVariableName.add(2,"customerId");
                        pathVariableValue.add(2,mUserId);
                    }
                    mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_SPEED,
                            mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
                }
            });
        }

        /**
         * Same as the list 1 load-more, using mCurrentPage2, obtainType "3" and the transfer code.
         */
        private void setPage2LoadMoreHandler(){
            mPtrClassicFrameLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    ArrayList<String> pathVariableName = new ArrayList<>();
                    ArrayList<String> pathVariableValue = new ArrayList<>();

                    mCurrentPage2 = ++mCurrentPage2;
                    pathVariableName.add(0, "currentPage");
                    pathVariableName.add(1, "obtainType");
                    pathVariableValue.add(0,""+mCurrentPage2);
                    pathVariableValue.add(1,"3");

                    if(mNeedToken){
                        pathVariableName.add(2,"customerId");
                        pathVariableValue.add(2,mUserId);
                    }

                    mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_TRANSFER,
                            mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
                }
            });
        }

        /**
         * Same as the list 1 load-more, using mCurrentPage3, obtainType "4" and the sign code.
         */
        private void setPage3LoadMoreHandler(){
            mPtrClassicFrameLayout3.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    ArrayList<String> pathVariableName = new ArrayList<>();
                    ArrayList<String> pathVariableValue = new ArrayList<>();
                    mCurrentPage3 = ++mCurrentPage3;
                    pathVariableName.add(0, "currentPage");
                    pathVariableName.add(1, "obtainType");
                    pathVariableValue.add(0,""+mCurrentPage3);
                    pathVariableValue.add(1,"4");

                    if(mNeedToken){
                        pathVariableName.add(2,"customerId");
                        pathVariableValue.add(2,mUserId);
                    }
                    mHttpServer.getRequest(Constants.HOME_TICKET_URL,Constants.HTTP_WHAT_HOME_TICKET_SIGN,
                            mOnResponseListener,false,false,pathVariableName,pathVariableValue,mNeedToken);
                }
            });
        }

        /**
         * Auto-turning is applied again on every resume using the flag from the last parsed banner
         * data, so returning to the screen restarts the carousel only when it has two or more
         * banners.
         */
        @Override
        public void onResume() {
            super.onResume();
            if(mNeedBannerTurning){
                mConvenientBanner.startTurning(3000);
            }else{
                mConvenientBanner.stopTurning();
                mConvenientBanner.setScrollable(false);
            }
        }

        /**
         * Stops the countdown loop, location updates and the shake sensor before the view goes
         * away, so no callback later touches the destroyed list views. The sensor manager is only
         * created when a shake dialog first opens, hence the null check.
         */
        @Override
        public void onDestroyView() {
            handler.removeCallbacks(countTImeRunnable);
            stopLocation();
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
            super.onDestroyView();
        }

        /**
         * Accepts a reading only when more than 2000 ms have passed since the previous strong
         * reading, and records this reading either way. Example: with mLastShakeTime at 0, strong
         * readings at 10000, 11500 and 13000 ms give accept (10000 > 2000), reject (1500) and
         * reject (1500 again), so continuous shaking fires only once until a pause of more than 2
         * s.
         */
        private boolean allowShake(long currentShakeTime) {
            long minTimeInterval = 2000;
            boolean allow = false;
            allow = (currentShakeTime - mLastShakeTime) > minTimeInterval;
            mLastShakeTime = currentShakeTime;
            return allow;
            }

        /**
         * Starts the dialog's shake animation, then sends the shake request; the failure answer
         * stops the animation in onResponseError.
         */
        public void onPhoneShaking() {
            mDialogView.startShake();
            getDataByShaking();
        }

        /**
         * Sends the coupon id of the open shake dialog as couponCatagoryId, with customerId added
         * for a logged-in user; the user id also forms part of the URL. The answer uses
         * HTTP_WHAT_HOME_SHAKE_COUPON.
         */
        private void getDataByShaking() {
            ArrayList<String> paramsName = new ArrayList<>();
            ArrayList<String> paramsValues = new ArrayList<>();
            paramsName.add(0,"couponCatagoryId");
            paramsValues.add(0, mShakeCouponId);
            if(mNeedToken){
                paramsName.add(1,"customerId");
                paramsValues.add(1,mUserId);
            }
            mHttpServer.postRequest(Constants.GET_COUPON_URL +mUserId+"/shakeCoupon",Constants.HTTP_WHAT_HOME_SHAKE_COUPON,
                    mOnResponseListener,true,false,paramsName, paramsValues,true);
        }

        /**
         * Turns one list response into rows. It reads "data", the optional "list" and the required
         * "pages", sets the list's page counter, clears the list only for a refresh, maps each
         * item to a HomeListEntity, updates the container state, finishes refresh or load-more,
         * decides whether load-more stays on and restarts the countdown. Any parse failure jumps
         * to the catch, which still ends the spinners.
         */
        private void onTicketListReceived(Response<JSONObject> response, int what) {
            JSONObject result = response.get();

            try {
                Log.i("MyTest","------------------result="+result);
                JSONObject datasJson = result.getJSONObject("data");
                JSONArray listJson = null;
                boolean isListNull = false;
                try {
                    // A missing "list" is not an error: the response still sets the page counter
                    // and ends refresh, and the list is left empty or unchanged.
                    listJson = datasJson.getJSONArray("list");
                }catch (JSONException e1){
                    isListNull = true;
                }
                // "pages" is required; without it the JSONException goes to the outer catch before
                // any row is added.
                JSONObject pageInfo = datasJson.getJSONObject("pages");
                int page = pageInfo.getInt("nowPage");
                int pageSize = pageInfo.getInt("pageSize");
                int totalCount = JsonUtils.getInt(pageInfo, "total");
                switch (what){
                    case Constants.HTTP_WHAT_HOME_TICKET_SPEED:{
                        mCurrentPage1 = page;
                        // isRefreshing tells a refresh from a load-more: a refresh answer replaces
                        // the list, a load-more answer is appended. Example: after 10 rows, a
                        // load-more answer with 10 more leaves 20 rows.
                        if(mPtrClassicFrameLayout1.isRefreshing()){
                            mDataList1.clear();
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:{
                        mCurrentPage2 = page;
                        if(mPtrClassicFrameLayout2.isRefreshing()){
                            mDataList2.clear();
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_SIGN:{
                        mCurrentPage3 = page;
                        if(mPtrClassicFrameLayout3.isRefreshing()){
                            mDataList3.clear();
                        }
                        break;
                    }
                }
                if(!isListNull && listJson != null) {
                    for (int i = 0; i < listJson.length(); i++) {
                        HomeListEntity entity = new HomeListEntity();
                        String title = JsonUtils.getString((JSONObject) listJson.get(i), "title");
                        entity.setTitle(title);
                        String description = JsonUtils.getString((JSONObject) listJson.get(i), "descr");
                        entity.setDescription(description);
                        String couponUrl = JsonUtils.getString((JSONObject) listJson.get(i), "shareUrl");
                        entity.setCouponUrl(couponUrl);
                        String balance = JsonUtils.getString((JSONObject) listJson.get(i), "balance");
                        String id = JsonUtils.getString((JSONObject) listJson.get(i), "id");
                        String visitAmount = JsonUtils.getString((JSONObject) listJson.get(i), "viewcount");
                        String picUrl = JsonUtils.getString((JSONObject) listJson.get(i), "pic");
                        String obtainType = JsonUtils.getString((JSONObject) listJson.get(i), "obtainType");
                        long startTime = JsonUtils.getLong((JSONObject) listJson.get(i), "startTime");
                        entity.setBalance(balance);
                        entity.setVisitCount(visitAmount);
                        entity.setPicUrl(picUrl);
                        entity.setId(id);
                        entity.setStartTime(startTime);
                        // "merchant" is read with getJSONObject, so an item without it throws;
                        // rows added before that item stay in the list and the catch below ends
                        // the refresh.
                        JSONObject merchantInfoJson = ((JSONObject) listJson.get(i)).getJSONObject("merchant");
                        String merName = JsonUtils.getString(merchantInfoJson, "name");
                        entity.setMerName(merName);
                        entity.setObtainType(obtainType);
                        // The server's status value drives how the adapter draws the row;
                        // updateCellStatus later overwrites it with 5 after a successful claim or
                        // shake.
                        int status = JsonUtils.getInt((JSONObject) listJson.get(i), "webviewStatus");
                        entity.setStatus(status);

                        switch (what) {
                            case Constants.HTTP_WHAT_HOME_TICKET_SPEED: {
                                mDataList1.add(entity);
                                break;
                            }
                            case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER: {
                                mDataList2.add(entity);
                                break;
                            }
                            case Constants.HTTP_WHAT_HOME_TICKET_SIGN: {
                                mDataList3.add(entity);
                                break;
                            }
                        }
                    }
                }

                switch (what) {
                    case Constants.HTTP_WHAT_HOME_TICKET_SPEED: {
                        // A non-empty list marks the container as having data; an empty one calls
                        // httpError(false) so the container can show its no-data state.
                        if (mDataList1.size() > 0) {
                            mMainListView1.setReceivedData(true);
                        } else {
                            mMainListView1.httpError(false);
                        }
                        mAdapterWithHF1.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout1.isRefreshing()) {
                            mPtrClassicFrameLayout1.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout1.isLoadingMore()) {
                            mPtrClassicFrameLayout1.loadMoreComplete(true);
                        }
                        // Another page may follow only after a full page with fewer items held
                        // than total; otherwise the footer shows the no-more hint.
                        if (listJson != null && listJson.length() >= pageSize && mDataList1.size() < totalCount) {
                            // Example: pageSize 10 and total 25. Page 1 gives 10 rows (10 < 25,
                            // enabled), page 2 gives 20 (enabled), and page 3 gives 5 items, fewer
                            // than 10, so the no-more text is set.
                            mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout1.setNoMoreData(getString(R.string.NOmoreCoupon));
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER: {
                        if (mDataList2.size() > 0) {
                            mMainListView2.setReceivedData(true);
                        } else {
                            mMainListView2.httpError(false);
                        }
                        mAdapterWithHF2.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout2.isRefreshing()) {
                            mPtrClassicFrameLayout2.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout2.isLoadingMore()) {
                            mPtrClassicFrameLayout2.loadMoreComplete(true);
                        }
                        if (listJson != null && listJson.length() >= pageSize && mDataList2.size() < totalCount) {
                            mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout2.setNoMoreData(getString(R.string.NOmoreCoupon));
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_SIGN: {
                        if (mDataList3.size() > 0) {
                            mMainListView3.setReceivedData(true);
                        } else {
                            mMainListView3.httpError(false);
                        }
                        mAdapterWithHF3.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout3.isRefreshing()) {
                            mPtrClassicFrameLayout3.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout3.isLoadingMore()) {
                            mPtrClassicFrameLayout3.loadMoreComplete(true);
                        }
                        if (listJson != null && listJson.length() >= pageSize && mDataList3.size() < totalCount) {
                            mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout3.setNoMoreData(getString(R.string.NOmoreCoupon));
                        }
                        break;
                    }
                }
                // Removing the pending tick before posting keeps a single one-second loop running
                // even when all three lists answer one after another.
                handler.removeCallbacks(countTImeRunnable);
                handler.postDelayed(countTImeRunnable,1000);
            } catch (JSONException e) {
                Log.i("HomePage","--------------JsonEx"+e.getMessage());
                e.printStackTrace();
                switch (what) {
                    case Constants.HTTP_WHAT_HOME_TICKET_SPEED: {
                        mMainListView1.setReceivedData(true);
                        mAdapterWithHF1.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout1.isRefreshing()) {
                            mPtrClassicFrameLayout1.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout1.isLoadingMore()) {
                            mPtrClassicFrameLayout1.loadMoreComplete(true);
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER: {
                        mMainListView2.setReceivedData(true);
                        mAdapterWithHF2.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout2.isRefreshing()) {
                            mPtrClassicFrameLayout2.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout2.isLoadingMore()) {
                            mPtrClassicFrameLayout2.loadMoreComplete(true);
                        }
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_TICKET_SIGN: {
                        mMainListView3.setReceivedData(true);
                        mAdapterWithHF3.notifyDataSetChanged();
                        if (mPtrClassicFrameLayout3.isRefreshing()) {
                            mPtrClassicFrameLayout3.refreshComplete();
                        }
                        if (mPtrClassicFrameLayout3.isLoadingMore()) {
                            mPtrClassicFrameLayout3.loadMoreComplete(true);
                        }
                        break;
                    }
                }

            }
        }

        /**
         * Marks the claimed row with status 5 through mCurrentCouponId, then opens a result
         * dialog; the speed and transfer codes share one text and the sign code uses another. The
         * result JSON itself is not read.
         */
        private void onGetCoupon(JSONObject result, int what) throws JSONException {
            updateCellStatus(5,mCurrentCouponId);
                switch (what){
                    case Constants.HTTP_WHAT_HOME_GET_COUPON_SPEED:
                    case Constants.HTTP_WHAT_HOME_GET_COUPON_TRANSFER:{
                        currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,
                                1,true,"领取成功",mCurrentCouponId,mTicketDetailOperateListener);
                        break;
                    }
                    case Constants.HTTP_WHAT_HOME_GET_COUPON_SIGN:{
                        currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,
                                1,true,"签到成功",mCurrentCouponId,mTicketDetailOperateListener);
                        break;
                    }
                }

        }

        /**
         * Sets up the shared ImageLoader singleton with memory and disk caching, MD5-based disk
         * file names and LIFO task order, so the most recently requested image is loaded first.
         * Images with an empty URI show the default ad image.
         */
        private void initImageLoader(){
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.ic_default_adimage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            ImageLoader.getInstance().init(config);
        }

        /**
         * With network images, each page holder gets the full link and title lists and a two-state
         * page indicator is set; otherwise a local holder with a fixed title shows
         * mDefaultBannerImages.
         */
        private void showBanners(final ArrayList<String> networkImages, final ArrayList<String> networkImagesPtrUrl,final ArrayList<String> bannerTitles) {

            if(networkImages.size()>0) {
                mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView(networkImagesPtrUrl,bannerTitles,true);
                    }
                }, networkImages)
                        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
            }else{
                mConvenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        String title="关于渴忘";
                        String url="";
                        return new LocalImageHolderView(title,url);
                    }
                }, mDefaultBannerImages);
            }
        }

        /**
         * Creates a new listener each time, points it back at this fragment, registers it on the
         * shared service with the service's default options and starts it; the coordinates arrive
         * in onLonLatInfoReceived.
         */
        private void startLocation(){
            mLocationListener = new LocationListener();
            mLocationListener.setOnLocationInfoReceivedListener(this);

            locationService.registerListener(mLocationListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            locationService.start();// 定位SDK
        }

        /**
         * Does nothing unless startLocation has created a listener; otherwise it removes that
         * listener and stops the shared service.
         */
        private void stopLocation() {
            if (mLocationListener != null) {
                locationService.unregisterListener(mLocationListener); //注销掉监听
                locationService.stop(); //停止定位服务
            }
    }

        /**
         * A null response leaves the code empty, so isNoData stays false. Code "10015" sets
         * isNoData and passes false to the list's httpError; every other code passes true.
         */
        public void onResponseError(int what, Response<JSONObject> response) {
            String responseCode = "";
            if(response != null) {
                try {
                    responseCode = response.get().getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            boolean isNoData=false;
            if(responseCode.equals("10015")){
                isNoData=true;
            }
            switch (what){
                // For banners only code "10015" switches to the default banner; any other failure
                // keeps what restoreLocalBannerInfo already showed.
                case Constants.HTTP_WHAT_HOME_BANNER:{
                    if(response!= null&&JsonUtils.getString(response.get(),"code").equals("10015")) {
                        showDefaultBanner();
                    }
                    break;
                }
                case Constants.HTTP_WHAT_HOME_TICKET_SPEED:{
                    mMainListView1.httpError(!isNoData);
                    break;
                }
                case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:{
                    mMainListView2.httpError(!isNoData);
                    break;
                }
                case Constants.HTTP_WHAT_HOME_TICKET_SIGN:{
                    mMainListView3.httpError(!isNoData);
                    break;
                }
                // Stops the shake animation, then opens a failure dialog whose text depends on the
                // code: "10032" and "10030" each have their own text and every other code gets a
                // general one. Each is stored in currentDialog, so mTicketDetailOperateListener
                // can close it.
                case Constants.HTTP_WHAT_HOME_SHAKE_COUPON:{
                    mDialogView.onResult();
                    String errorCode=JsonUtils.getString(response.get(),"code");
                    if(errorCode.equals("10032")){
                        currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,
                                TicketDetailDialogView.COUPON_TYPE_SHAKE,false,"咦，差一点哦",mShakeCouponId,mTicketDetailOperateListener);
                    }else if(errorCode.equals("10030")){
                        currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,
                                TicketDetailDialogView.COUPON_TYPE_SHAKE,false,"摇一摇次数已用完",mShakeCouponId,mTicketDetailOperateListener);
                    }else{
                        currentDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,
                                TicketDetailDialogView.COUPON_TYPE_SHAKE,false,"领取失败",mShakeCouponId,mTicketDetailOperateListener);
                    }
                    break;
                }
            }
        }

        /**
         * Only the three list codes are handled: their container gets setHttpError(false). Banner,
         * claim and shake codes fall through with no change.
         */
        public void onJsonParseError(JSONException e, int what, Response<JSONObject> response) {
            switch (what){
                case Constants.HTTP_WHAT_HOME_TICKET_SPEED:{
                    mMainListView1.setHttpError(false);
                    break;
                }
                case Constants.HTTP_WHAT_HOME_TICKET_TRANSFER:{
                    mMainListView2.setHttpError(false);
                    break;
                }
                case Constants.HTTP_WHAT_HOME_TICKET_SIGN:{
                    mMainListView3.setHttpError(false);
                    break;
                }
            }
        }

        /**
         * Keeps the pager in step with a tab tap; the page change listener in initMainView handles
         * the reverse direction.
         */
        @Override
        public void onPageSwitched(int page) {
            mViewPager.setCurrentItem(page);
        }

        /**
         * Opens the coupon detail screen with the row's id and the last known coordinates, which
         * are null until the first location fix.
         */
        @Override
        public void onHomeItemClicked(HomeListEntity homeListEntity) {
            Intent intent = new Intent(getActivity(),TicketDetailActivity.class);
            intent.putExtra("CouponId",homeListEntity.getId());
            intent.putExtra("AppLon",mLon);
            intent.putExtra("AppLat",mLat);
            startActivity(intent);
        }

        /**
         * A user id equal to "" sends the user to login. Otherwise the row's obtainType picks the
         * action: "1" posts a direct claim, "2" opens the shake dialog and waits for shakes, "3"
         * opens the host's share window, and "4" posts a sign-in claim with lon and lat added as
         * the third and fourth pairs. The host activity must be HomePageActivity, since it is cast
         * to that type.
         */
        @Override
        public void onHomeStatusBtnClicked(final HomeListEntity homeListEntity, ChildViewHolder mChildViewHolder) {
            mCurrentOperateCell = mChildViewHolder;
            if(mUserId.equals("")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }else {
                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValue = new ArrayList<>();

                bodyName.add(0, "customerId");
                bodyName.add(1, "couponCatagoryId");
                bodyValue.add(0, App.getInstance().getCurrentUserId());
                bodyValue.add(1, homeListEntity.getId() + "");
                // The id is stored before the request so onGetCoupon can find the row when the
                // answer arrives.
                mCurrentCouponId = homeListEntity.getId();
                String url;
                ((HomePageActivity)getActivity()).setCurrentCoupon(homeListEntity);
                if (homeListEntity.getObtainType().equals("1")) {
                    url = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/receiveCoupon";
                    mHttpServer.postRequest(url, Constants.HTTP_WHAT_HOME_GET_COUPON_SPEED, mOnResponseListener, false, true, bodyName, bodyValue, true);
                }
                if (homeListEntity.getObtainType().equals("2")) {
                    mShakeCouponId=homeListEntity.getId();
                    createTicketShakeDialog();
                }
                if (homeListEntity.getObtainType().equals("3")) {
                    ((HomePageActivity)getActivity()).ShowShareWindow(homeListEntity);
                }
                if (homeListEntity.getObtainType().equals("4")) {
                    bodyName.add(2, "lon");
                    bodyName.add(3, "lat");
                    bodyValue.add(2, mLon);
                    bodyValue.add(3, mLat);
                    Log.i("MyTest","-------------lon="+mLon+"----------mLat="+mLat);
                    url = Constants.GET_COUPON_URL + App.getInstance().getCurrentUserId() + "/signInCoupon";
                    mHttpServer.postRequest(url, Constants.HTTP_WHAT_HOME_GET_COUPON_SIGN, mOnResponseListener, false, true, bodyName, bodyValue, true);
                }
            }
        }

        /**
         * The accelerometer listener is registered before the dialog is created, and the dialog's
         * dismiss listener removes it, so shakes count only while the shake dialog is open.
         */
        private void createTicketShakeDialog() {
            registerShakeEvent(mSensorEventListener);
            mDialogView = DialogUtils.createTicketShakeDialog(getActivity(), false, new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSensorManager.unregisterListener(mSensorEventListener);
                }
            });
        }

        /**
         * Gets the SensorManager on first use and keeps it for later dialogs and for
         * onDestroyView; readings come at the normal sensor rate.
         */
        public void registerShakeEvent(SensorEventListener sensorEventListener) {
            if (mSensorManager == null) {
                mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            }
            mSensorManager.registerListener(sensorEventListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);

        }

        @Override
        public void onLocationInfoReceived(String locationInfo) {

        }

        /**
         * Stores the coordinates here and in TicketDetailActivity's static fields so the detail
         * screen can read them, then stops location, so only the first fix is used.
         */
        @Override
        public void onLonLatInfoReceived(String lon, String lat) {
            mLon = lon;
            mLat = lat;
            TicketDetailActivity.mAppLat = mLat;
            TicketDetailActivity.mAppLon = mLon;
            Log.i("MyTest","---------onLonLatInfoReceived----lon="+mLon+"----------mLat="+mLat);
            stopLocation();
        }

        @Override
        public void onLocationInfoError(String msg) {
        }

        /**
         * Searches list 1, then 2, then 3, and updates only the first row whose id matches before
         * returning. Example: an id present in lists 2 and 3 changes only the row in list 2. Only
         * the inner adapter is notified.
         */
        public void updateCellStatus(int status,String couponId){
            for(int i = 0;i<mDataList1.size();i++) {
                if(mDataList1.get(i).getId().equals(couponId)) {
                    mDataList1.get(i).setStatus(status);
                    mAdapter1.notifyDataSetChanged();
                    return;
                }
            }
            for(int i = 0;i<mDataList2.size();i++){
                if(mDataList2.get(i).getId().equals(couponId)) {
                    mDataList2.get(i).setStatus(status);
                    mAdapter2.notifyDataSetChanged();
                    return;
                }
            }
            for(int i = 0;i<mDataList3.size();i++){
                if(mDataList3.get(i).getId().equals(couponId)) {
                    mDataList3.get(i).setStatus(status);
                    mAdapter3.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Location is started only after a grant for CODE_FOR_LOCATION; a denial shows a toast
            // and leaves location off. Other request codes go to the superclass.
            switch (requestCode) {
                case CODE_FOR_LOCATION:
                    // A grant starts location, as initMainView does when the permission is held.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mLocationAccessGranted = true;
                        startLocation();
                    } else {
                        ToastUtils.show(getActivity(), "您禁止了定位服务，可能会导致部分功能不可使用");
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

      // Refreshes the list countdowns once per second
      Runnable countTImeRunnable = new Runnable() {
            // Each tick reads the clock, passes it to all three adapters, rebinds their rows and
            // posts itself again after 1000 ms. The loop starts in onTicketListReceived and ends
            // in onDestroyView.
            @Override
            public void run() {
                currentTime = System.currentTimeMillis();
                mAdapter1.setCurrentTime(currentTime);
                mAdapter1.notifyDataSetChanged();
                mAdapter2.setCurrentTime(currentTime);
                mAdapter2.notifyDataSetChanged();
                mAdapter3.setCurrentTime(currentTime);
                mAdapter3.notifyDataSetChanged();
                handler.postDelayed(countTImeRunnable,1000);

            }
        };

    /**
     * Marks the shaken coupon's row with status 5, stops the shake animation and opens a success
     * dialog with its own listener: positive opens the coupon list, and both buttons close
     * mShakeResultDialog.
     */
    public void onShakeResponse(Response<JSONObject> response) {
        updateCellStatus(5,mShakeCouponId);
        mDialogView.onResult();
            mShakeResultDialog = DialogUtils.createNoOtherBtnTicketDetailDialog(getActivity(),true,TicketDetailDialogView.COUPON_TYPE_SHAKE,true,"哈哈，摇到了",mShakeCouponId,new TicketDetailDialogView.TicketDetailOperateListener() {
                @Override
                public void onPositiveClicked(String couponId) {
                    Intent intent = new Intent(getActivity(),CouponActivity.class);
                    startActivity(intent);
                    if(mShakeResultDialog != null&&mShakeResultDialog.isShowing()){
                        mShakeResultDialog.dismiss();
                    }
                }

                @Override
                public void onNegativeClicked(String couponId) {
                    if(mShakeResultDialog != null&&mShakeResultDialog.isShowing()){
                        mShakeResultDialog.dismiss();
                    }
                }
            });
    }

        /**
         * Shared by claim and shake-failure dialogs: positive opens the user's coupon list and
         * both buttons close currentDialog. Because currentDialog holds only the latest dialog, an
         * older dialog still showing is not closed here.
         */
        private TicketDetailDialogView.TicketDetailOperateListener mTicketDetailOperateListener = new TicketDetailDialogView.TicketDetailOperateListener() {
            @Override
            public void onPositiveClicked(String couponId) {
                Intent intent = new Intent(getActivity(),CouponActivity.class);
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
        };

    /**
     * Recomputes the user id and the token flag from the new user info, then refreshes all three
     * lists so their rows are fetched again with or without customerId.
     */
    @Override
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity) {
        mUserId = mUserInfoEntity.getId();
        if(FormatUtils.isStringValid(mUserId)){
            mNeedToken = true;
        }else{
            mNeedToken = false;
        }
        mPtrClassicFrameLayout1.autoRefresh();
        mPtrClassicFrameLayout2.autoRefresh();
        mPtrClassicFrameLayout3.autoRefresh();
    }

    @Override
    public void onProfileChangedByLocal(Bitmap profileBitmap) {

    }
}
