/*
 * Shows three location-based coupon lists as pages of a ViewPager, each a pull-to-refresh
 * RecyclerView filled by paged HTTP requests that carry the device's longitude and latitude.
 * initMainView builds the three pages, wires their refresh, load-more and reload handlers, and
 * checks the coarse-location permission; onResume then starts the location service, and
 * onLonLatInfoReceived stores the coordinates and auto-refreshes all three lists. Each response
 * reaches onTicketListReceived through onHttpResponse, and its request code picks which list, page
 * counter, container and refresh layout it updates. mLon and mLat are shared by every request, and
 * setDiscoveryTabView must be called before initMainView runs.
 */
package com.selnedex.kw.user.ui.homepage;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.selnedex.kw.user.entity.DiscoveryListEntity;
import com.selnedex.kw.user.ui.BaseHttpFragment;
import com.selnedex.kw.user.ui.customWidget.DiscoveryTabView;
import com.selnedex.kw.user.ui.customWidget.PtrViewContainer;
import com.selnedex.kw.user.ui.customWidget.TicketShakeDialogView;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ListUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.location.LocationListener;
import com.selnedex.kw.user.utils.location.LocationService;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseHttpFragment implements PageSwitchedListener, OnLocationInfoReceivedListener, DisoveryRecylerAdapter.MainItemClickListener {

    /**
     * Refresh layouts of the three pages; frame 1 is added first to mMainListFrames, so pager
     * position 0 belongs to the "1" set of fields, position 1 to "2" and position 2 to "3".
     */
    private PtrClassicFrameLayout mPtrClassicFrameLayout1;
    private PtrClassicFrameLayout mPtrClassicFrameLayout2;
    private PtrClassicFrameLayout mPtrClassicFrameLayout3;
    /**
     * Page containers that own the refresh layout and RecyclerView of each page and show the
     * received-data, no-data and error states.
     */
    private PtrViewContainer mMainListFrame1;
    private PtrViewContainer mMainListFrame2;
    private PtrViewContainer mMainListFrame3;

    private RecyclerView mRecyclerView3;
    private RecyclerView mRecyclerView2;
    private RecyclerView mRecyclerView1;

    /**
     * Each inner adapter is built on the matching mDataList instance, so clearing or appending to
     * that list and then notifying the wrapper is how the screen gets updated.
     */
    private DisoveryRecylerAdapter mAdapter1;
    private DisoveryRecylerAdapter mAdapter2;
    private DisoveryRecylerAdapter mAdapter3;
    /**
     * Wrappers set on the RecyclerViews; every notifyDataSetChanged in this class goes to these,
     * not to the inner adapters.
     */
    private RecyclerAdapterWithHF mAdapterWithHF1;
    private RecyclerAdapterWithHF mAdapterWithHF2;
    private RecyclerAdapterWithHF mAdapterWithHF3;
    /**
     * Tab strip supplied from outside; onPageSelected keeps it in step with the pager and
     * onPageSwitched moves the pager when a tab is picked.
     */
    private DiscoveryTabView mDiscoveryTab;

    /**
     * Hint passed to setNoMoreData once a list has reached its last page.
     */
    private String mNoMoreDataHint;

    private ViewPager mMainPager;
    /**
     * Backing lists: cleared when a response arrives while the layout is refreshing, appended to
     * otherwise.
     */
    private ArrayList<DiscoveryListEntity> mDataList1;
    private ArrayList<DiscoveryListEntity> mDataList2;
    private ArrayList<DiscoveryListEntity> mDataList3;

    /**
     * Location service shared through the App singleton; startLocation and stopLocation register
     * and unregister mLocationListener on it.
     */
    private LocationService locationService;
    /**
     * Created on the first startLocation call and reused, so stopLocation unregisters the same
     * instance that was registered.
     */
    private LocationListener mLocationListener;
    /**
     * Pages handed to HomePagerAdapter, in pager order.
     */
    private ArrayList<ViewGroup> mMainListFrames;

    /**
     * Page counters: load-more raises one before sending currentPage, and only a parsed response
     * sets it to the server's nowPage.
     */
    private int mCurrentListPage1 = 1;
    private int mCurrentListPage2 = 1;
    private int mCurrentListPage3 = 1;

    private String mUserId;

    private TicketShakeDialogView mDialogView;

    private ImageButton mRefreshLocIb;

    /**
     * True when the App holds a non-null, non-empty token.
     */
    private boolean mNeedToken;

    private TextView mPositionDescTv;

    /**
     * True on API levels below 23 or once the coarse-location permission is granted; onResume
     * starts location only when it is set.
     */
    private boolean mLocationAccessGranted;
    /**
     * Coordinates as strings from the location callback; null until the first fix, and the refresh
     * handlers test only mLon before sending a request.
     */
    private String mLon;
    private String mLat;
    /**
     * Request code for the permission dialog, matched again in onRequestPermissionsResult.
     */
    private final int CODE_FOR_LOCATION = 1;

    private long mLastShakeTime;

    private SensorManager mSensorManager;

    private SensorEventListener mSensorEventListener;

    /**
     * Builds all views and handlers once; reads mDiscoveryTab, so the tab view must already be
     * set, and it ends with the permission check that decides whether onResume may start location.
     */
    @Override
    protected void initMainView(View mainView, LayoutInflater inflater) {

        mUserId = App.getInstance().getCurrentUserId();

        // A token counts only when it is non-null and not the empty string.
        if (App.getInstance().getToken() != null && !App.getInstance().getToken().equals("")) {
            mNeedToken = true;
        }

        mMainPager = (ViewPager) mainView.findViewById(R.id.viewpager);
        mPositionDescTv = (TextView) mainView.findViewById(R.id.PositionDesc);
        mRefreshLocIb = (ImageButton) mainView.findViewById(R.id.Refresh);
        mNoMoreDataHint = getString(R.string.NOmoreCoupon);

        // The refresh button clears the address text, spins the icon and restarts location; the
        // new fix then refreshes all three lists through onLonLatInfoReceived.
        mRefreshLocIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPositionDescTv.setText("");
                startRefreshAnimation();
                startLocation();
            }
        });

        mMainListFrames = new ArrayList<>();
        mMainListFrame1 = new PtrViewContainer(getActivity());
        mMainListFrame2 = new PtrViewContainer(getActivity());
        mMainListFrame3 = new PtrViewContainer(getActivity());

        // Each container shows the same fixed hint when its list ends up empty.
        mMainListFrame1.setNodataHint("暂无相关优惠券");
        mMainListFrame2.setNodataHint("暂无相关优惠券");
        mMainListFrame3.setNodataHint("暂无相关优惠券");

        mPtrClassicFrameLayout1 = mMainListFrame1.getPtrClassicFrameLayout();
        mPtrClassicFrameLayout2 = mMainListFrame2.getPtrClassicFrameLayout();
        mPtrClassicFrameLayout3 = mMainListFrame3.getPtrClassicFrameLayout();

        mRecyclerView1 = mMainListFrame1.getRecyclerView();
        mRecyclerView2 = mMainListFrame2.getRecyclerView();
        mRecyclerView3 = mMainListFrame3.getRecyclerView();

        mDataList1 = new ArrayList<>();
        mDataList2 = new ArrayList<>();
        mDataList3 = new ArrayList<>();

        mAdapter1 = new DisoveryRecylerAdapter(getActivity(), mDataList1);
        mAdapter2 = new DisoveryRecylerAdapter(getActivity(), mDataList2);
        mAdapter3 = new DisoveryRecylerAdapter(getActivity(), mDataList3);
        // Item clicks of all three lists come back to onItemClicked.
        mAdapter1.setMainItemClickListener(this);
        mAdapter3.setMainItemClickListener(this);
        mAdapter2.setMainItemClickListener(this);

        mAdapterWithHF1 = new RecyclerAdapterWithHF(mAdapter1);
        mAdapterWithHF2 = new RecyclerAdapterWithHF(mAdapter2);
        mAdapterWithHF3 = new RecyclerAdapterWithHF(mAdapter3);

        mRecyclerView1.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView3.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView1.setAdapter(mAdapterWithHF1);
        mRecyclerView2.setAdapter(mAdapterWithHF2);
        mRecyclerView3.setAdapter(mAdapterWithHF3);

        // Load-more starts off; only onTicketListReceived turns it on after a page shows there is
        // more to fetch.
        mPtrClassicFrameLayout1.setLoadMoreEnable(false);
        mPtrClassicFrameLayout2.setLoadMoreEnable(false);
        mPtrClassicFrameLayout3.setLoadMoreEnable(false);

        mMainListFrames.add(mMainListFrame1);
        mMainListFrames.add(mMainListFrame2);
        mMainListFrames.add(mMainListFrame3);

        mMainPager.setAdapter(new HomePagerAdapter(mMainListFrames));
        // Refresh of list 1 sends isHotOrRecommend=2 and page 1 to the hot/recommend URL under the
        // RECOMMEND code; with no longitude yet it starts location instead, and the later fix
        // triggers the refresh again.
        mPtrClassicFrameLayout1.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (FormatUtils.isStringValid(mLon)) {
                    ArrayList<String> bodyName = new ArrayList<>();
                    ArrayList<String> bodyValues = new ArrayList<>();

                    // Names and values are parallel lists: the name at index i is paired with the
                    // value at index i, so both must be added in the same order.
                    bodyName.add(0, "isHotOrRecommend");
                    bodyValues.add(0, "2");
                    bodyName.add(1, "currentPage");
                    bodyValues.add(1, "1");
                    bodyName.add(2, "lon");
                    bodyValues.add(2, mLon);
                    bodyName.add(3, "lat");
                    bodyValues.add(3, mLat);

                    mHttpServer.getRequest(Constants.DISCOVERY_TICKET_HOT_AND_RECOMMEND_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND,
                            mOnResponseListener, false, false, bodyName, bodyValues, false);
                } else {
                    startLocation();
                }
            }
        });

        // The counter is raised before the request, so after a first page with nowPage 1 the next
        // load-more sends currentPage=2.
        mPtrClassicFrameLayout1.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurrentListPage1++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();

                bodyName.add(0, "isHotOrRecommend");
                bodyValues.add(0, "2");
                bodyName.add(1, "currentPage");
                bodyValues.add(1, mCurrentListPage1 + "");
                bodyName.add(2, "lon");
                bodyValues.add(2, mLon);
                bodyName.add(3, "lat");
                bodyValues.add(3, mLat);

                mHttpServer.getRequest(Constants.DISCOVERY_TICKET_HOT_AND_RECOMMEND_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND,
                        mOnResponseListener, false, false, bodyName, bodyValues, false);
            }
        });
        // List 2 uses the range URL and sends no isHotOrRecommend, only page and coordinates,
        // under the RANGE code.
        mPtrClassicFrameLayout2.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (FormatUtils.isStringValid(mLon)) {
                    ArrayList<String> bodyName = new ArrayList<>();
                    ArrayList<String> bodyValues = new ArrayList<>();

                    bodyName.add("currentPage");
                    bodyValues.add("1");
                    bodyName.add("lon");
                    bodyValues.add(mLon);
                    bodyName.add("lat");
                    bodyValues.add(mLat);

                    mHttpServer.getRequest(Constants.DISCOVERY_TICKET_RANGE_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE,
                            mOnResponseListener, false, false, bodyName, bodyValues, false);
                } else {
                    startLocation();
                }
            }
        });

        mPtrClassicFrameLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurrentListPage2++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();

                bodyName.add("currentPage");
                bodyValues.add(mCurrentListPage2 + "");
                bodyName.add("lon");
                bodyValues.add(mLon);
                bodyName.add("lat");
                bodyValues.add(mLat);

                mHttpServer.getRequest(Constants.DISCOVERY_TICKET_RANGE_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE,
                        mOnResponseListener, false, false, bodyName, bodyValues, false);
            }
        });

        // List 3 uses the same URL as list 1 but with isHotOrRecommend=1 and the HOT code; the
        // code alone tells the two responses apart in onTicketListReceived.
        mPtrClassicFrameLayout3.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (FormatUtils.isStringValid(mLon)) {
                    ArrayList<String> bodyName = new ArrayList<>();
                    ArrayList<String> bodyValues = new ArrayList<>();

                    bodyName.add(0, "isHotOrRecommend");
                    bodyValues.add(0, "1");
                    bodyName.add(1, "currentPage");
                    bodyValues.add(1, "1");
                    bodyName.add(2, "lon");
                    bodyValues.add(2, mLon);
                    bodyName.add(3, "lat");
                    bodyValues.add(3, mLat);

                    mHttpServer.getRequest(Constants.DISCOVERY_TICKET_HOT_AND_RECOMMEND_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_HOT,
                            mOnResponseListener, false, false, bodyName, bodyValues, false);
                } else {
                    startLocation();
                }
            }
        });

        mPtrClassicFrameLayout3.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurrentListPage3++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();

                bodyName.add(0, "isHotOrRecommend");
                bodyValues.add(0, "1");
                bodyName.add(1, "currentPage");
                bodyValues.add(1, mCurrentListPage3 + "");
                bodyName.add(2, "lon");
                bodyValues.add(2, mLon);
                bodyName.add(3, "lat");
                bodyValues.add(3, mLat);

                mHttpServer.getRequest(Constants.DISCOVERY_TICKET_HOT_AND_RECOMMEND_URL, Constants.HTTP_WHAT_HOME_DISCOVERY_HOT,
                        mOnResponseListener, false, false, bodyName, bodyValues, false);
            }
        });

        // Tapping the reload view of a container runs autoRefresh, which ends in that page's
        // onRefreshBegin handler.
        mMainListFrame1.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrClassicFrameLayout1.autoRefresh();
            }
        });

        mMainListFrame2.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrClassicFrameLayout2.autoRefresh();
            }
        });

        mMainListFrame3.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrClassicFrameLayout3.autoRefresh();
            }
        });

        // Highlights the first tab to match the pager's starting page; mDiscoveryTab is null here
        // unless setDiscoveryTabView ran first.
        mDiscoveryTab.onTabSelected(0);

        // Only onPageSelected is used, to restyle the tab of the page the user swiped to.
        mMainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mDiscoveryTab.changeTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The image loader is configured here, before any list item can ask it to load a picture.
        locationService = App.getInstance().locationService;
        initImageLoader();

        // From Android 6.0 the permission is checked at run time; below that it is granted at
        // install and the flag is set straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (hasLocationPermission != PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which only sets the flag;
                // starting location is left to onResume.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, CODE_FOR_LOCATION);
            } else {
                mLocationAccessGranted = true;
            }
        } else {
            mLocationAccessGranted = true;
        }
    }

    /**
     * Each resume with permission starts a new fix, so every return to the screen ends in a
     * refresh of all three lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mLocationAccessGranted)
            startLocation();
    }

    @Override
    protected int customMainLayoutResId() {
        return R.layout.fragment_discovery;
    }

    /**
     * Stops location and the button spin whenever the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopLocation();
    }

    /**
     * Registers the listener and sets the default option before start; the listener reports to
     * this fragment through the three location callbacks.
     */
    private void startLocation() {
        if (mLocationListener == null) mLocationListener = new LocationListener();
        mLocationListener.setOnLocationInfoReceivedListener(this);
        locationService.registerListener(mLocationListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    /**
     * Spins the refresh button with a linear rotation until stopLocation clears it.
     */
    private void startRefreshAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        if (operatingAnim != null) {
            mRefreshLocIb.startAnimation(operatingAnim);
        }
    }

    /**
     * Unregisters and stops only if a listener was ever created; the spin is cleared 300 ms later
     * in either case.
     */
    private void stopLocation() {
        if (mLocationListener != null) {
            locationService.unregisterListener(mLocationListener);
            locationService.stop();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLocIb.clearAnimation();
            }
        }, 300);
    }

    // what: 3 = first list, 4 = range list, 5 = third list
    private void onTicketListReceived(Response<JSONObject> response, final int what) {

        try {
            // The body holds "data", which holds "pages" with nowPage, total and pageSize, and
            // "list" with the coupon objects.
            JSONObject result = response.get();
            JSONObject datasJson = result.getJSONObject("data");
            LogUtils.i("MyTest", "-------------datasJson=" + datasJson);
            JSONObject pageInfo = datasJson.getJSONObject("pages");
            boolean isListNull = false;
            JSONArray listJson = null;
            try {
                listJson = datasJson.getJSONArray("list");
            } catch (JSONException e) {
                isListNull = true;
                listJson = new JSONArray();
            }

            final int page = pageInfo.getInt("nowPage");
            final int totalCount = JsonUtils.getInt(pageInfo, "total");
            final int pageSize = pageInfo.getInt("pageSize");

            // Clearing only while refreshing makes a pull-to-refresh replace the list and a
            // load-more append to it.
            switch (what) {
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
                    mCurrentListPage1 = page;
                    if (mPtrClassicFrameLayout1.isRefreshing()) {
                        mDataList1.clear();
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
                    mCurrentListPage2 = page;
                    if (mPtrClassicFrameLayout2.isRefreshing()) {
                        mDataList2.clear();
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
                    mCurrentListPage3 = page;
                    if (mPtrClassicFrameLayout3.isRefreshing()) {
                        mDataList3.clear();
                    }
                    break;
            }

            // listJson is empty when "list" is absent or not an array, and that page is treated
            // as empty. A missing "data", "pages", "nowPage" or "pageSize" throws instead and goes
            // to the catch block.
            if (!isListNull && listJson != null)
                for (int i = 0; i < listJson.length(); i++) {
                    DiscoveryListEntity entity = new DiscoveryListEntity();
                    // Each element needs a "merchant" object; if one lacks it, getJSONObject
                    // throws, items already added stay, and the catch block finishes the update.
                    JSONObject merchantInfoJson = ((JSONObject) listJson.get(i)).getJSONObject("merchant");
                    String title = JsonUtils.getString((JSONObject) listJson.get(i), "title");
                    entity.setTitle(title);
                    int balance = JsonUtils.getInt((JSONObject) listJson.get(i), "balance");
                    entity.setBalance(balance);
                    int visitAmount = JsonUtils.getInt((JSONObject) listJson.get(i), "viewcount");
                    entity.setVisitCount(visitAmount);
                    String picUrl = JsonUtils.getString((JSONObject) listJson.get(i), "pic");
                    entity.setMerPicUrl(picUrl);
                    String id = JsonUtils.getString((JSONObject) listJson.get(i), "id");
                    entity.setId(id);
                    double range = JsonUtils.getDouble((JSONObject) listJson.get(i), "range");
                    entity.setRange(range);
                    // Read with the coupon fields but stored on the entity after the merchant
                    // fields.
                    String obtainType = JsonUtils.getString((JSONObject) listJson.get(i), "obtainType");

                    String merName = JsonUtils.getString(merchantInfoJson, "name");
                    entity.setMerName(merName);
                    double lat = JsonUtils.getDouble(merchantInfoJson, "latitude");
                    entity.setMerLat(lat);
                    double lon = JsonUtils.getDouble(merchantInfoJson, "longitude");
                    entity.setMerLon(lon);
                    entity.setObtainType(obtainType);

                    // Appends to the list that matches the request code.
                    switch (what) {
                        case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
                            mDataList1.add(entity);
                            break;
                        case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
                            mDataList2.add(entity);
                            break;
                        case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
                            mDataList3.add(entity);
                            break;
                    }
                }

            // A non-empty list marks its container as holding data; an empty one goes to
            // onResponseError, which picks the no-data or error view from the response code.
            switch (what) {
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
                    if (mDataList1.size() > 0) {
                        mMainListFrame1.setReceivedData(true);
                    } else
                        onResponseError(what, response);
                    mAdapterWithHF1.notifyDataSetChanged();
                    // After a refresh the load-more decision is deferred 300 ms. Example with
                    // pageSize 10 and total 25: a first page of 10 leaves 10 < 25 and 10 >= 10, so
                    // load-more stays on; had total been 8, the list would hold all 8 and
                    // load-more would be turned off or marked as finished.
                    if (mPtrClassicFrameLayout1.isRefreshing()) {
                        mPtrClassicFrameLayout1.refreshComplete();
                        final JSONArray finalListJson = listJson;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ListUtils.checkCanDragToGetMore(getActivity(), mAdapter1, mRecyclerView1)) {
                                    if (mDataList1.size() >= totalCount) {
                                        mPtrClassicFrameLayout1.setLoadMoreEnable(false);
                                    } else {
                                        mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                        if (finalListJson.length() >= pageSize && mDataList1.size() < totalCount) {
                                            mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                        } else {
                                            mPtrClassicFrameLayout1.setNoMoreData(mNoMoreDataHint);
                                        }
                                    }
                                } else {
                                    mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                    if (finalListJson.length() >= pageSize && mDataList1.size() < totalCount) {
                                        mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                    } else {
                                        mPtrClassicFrameLayout1.setNoMoreData(mNoMoreDataHint);
                                    }
                                }
                            }
                        }, 300);
                    }
                    // Example with pageSize 10 and total 25: page 2 brings 10 items, giving 20 <
                    // 25, so load-more completes and stays on; page 3 brings 5, 5 < 10, so the
                    // no-more-data hint is shown.
                    if (mPtrClassicFrameLayout1.isLoadingMore()) {
                        if (listJson.length() >= pageSize && mDataList1.size() < totalCount) {
                            mPtrClassicFrameLayout1.loadMoreComplete(true);
                            mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout1.setNoMoreData(mNoMoreDataHint);
                        }
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
                    // Same handling as list 1, applied to the range list's container, wrapper and
                    // layout.
                    if (mDataList2.size() > 0) {
                        mMainListFrame2.setReceivedData(true);
                    } else
                        onResponseError(what, response);
                    mAdapterWithHF2.notifyDataSetChanged();
                    if (mPtrClassicFrameLayout2.isRefreshing()) {
                        mPtrClassicFrameLayout2.refreshComplete();
                        final JSONArray finalListJson = listJson;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ListUtils.checkCanDragToGetMore(getActivity(), mAdapter2, mRecyclerView2)) {
                                    if (mDataList2.size() >= totalCount) {
                                        mPtrClassicFrameLayout2.setLoadMoreEnable(false);
                                    } else {
                                        mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                        if (finalListJson.length() >= pageSize && mDataList2.size() < totalCount) {
                                            mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                        } else {
                                            mPtrClassicFrameLayout2.setNoMoreData(mNoMoreDataHint);
                                        }
                                    }
                                } else {
                                    mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                    if (finalListJson.length() >= pageSize && mDataList2.size() < totalCount) {
                                        mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                    } else {
                                        mPtrClassicFrameLayout2.setNoMoreData(mNoMoreDataHint);
                                    }
                                }
                            }
                        }, 300);
                    }
                    if (mPtrClassicFrameLayout2.isLoadingMore()) {
                        if (listJson.length() >= pageSize && mDataList2.size() < totalCount) {
                            mPtrClassicFrameLayout2.loadMoreComplete(true);
                            mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout2.setNoMoreData(mNoMoreDataHint);
                        }
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
                    // Same handling as list 1, applied to the hot list's container, wrapper and
                    // layout.
                    if (mDataList3.size() > 0) {
                        mMainListFrame3.setReceivedData(true);
                    } else
                        onResponseError(what, response);
                    mAdapterWithHF3.notifyDataSetChanged();
                    if (mPtrClassicFrameLayout3.isRefreshing()) {
                        mPtrClassicFrameLayout3.refreshComplete();
                        final JSONArray finalListJson = listJson;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ListUtils.checkCanDragToGetMore(getActivity(), mAdapter3, mRecyclerView3)) {
                                    if (mDataList3.size() >= totalCount) {
                                        mPtrClassicFrameLayout3.setLoadMoreEnable(false);
                                    } else {
                                        mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                        if (finalListJson.length() >= pageSize && mDataList3.size() < totalCount) {
                                            mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                        } else {
                                            mPtrClassicFrameLayout3.setNoMoreData(mNoMoreDataHint);
                                        }
                                    }
                                } else {
                                    mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                    if (finalListJson.length() >= pageSize && mDataList3.size() < totalCount) {
                                        mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                    } else {
                                        mPtrClassicFrameLayout3.setNoMoreData(mNoMoreDataHint);
                                    }
                                }
                            }
                        }, 300);
                    }
                    if (mPtrClassicFrameLayout3.isLoadingMore()) {
                        if (listJson.length() >= pageSize && mDataList3.size() < totalCount) {
                            mPtrClassicFrameLayout3.loadMoreComplete(true);
                            mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                        } else {
                            mPtrClassicFrameLayout3.setNoMoreData(mNoMoreDataHint);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            Log.i("HomePage", "--------------JsonEx" + e.getMessage());
            e.printStackTrace();

            switch (what) {
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
                    if (mDataList1.size() > 0) {
                        mMainListFrame1.setReceivedData(true);
                    } else {
                        onResponseError(what, response);
                    }
                    mAdapterWithHF1.notifyDataSetChanged();
                    if (mPtrClassicFrameLayout1.isRefreshing()) {
                        mPtrClassicFrameLayout1.refreshComplete();
                    }
                    if (mPtrClassicFrameLayout1.isLoadingMore()) {
                        mPtrClassicFrameLayout1.loadMoreComplete(true);
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
                    if (mDataList2.size() > 0) {
                        mMainListFrame2.setReceivedData(true);
                    } else
                        onResponseError(what, response);
                    mAdapterWithHF2.notifyDataSetChanged();
                    if (mPtrClassicFrameLayout2.isRefreshing()) {
                        mPtrClassicFrameLayout2.refreshComplete();
                    }
                    if (mPtrClassicFrameLayout2.isLoadingMore()) {
                        mPtrClassicFrameLayout2.loadMoreComplete(true);
                    }
                    break;
                case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
                    if (mDataList3.size() > 0) {
                        mMainListFrame3.setReceivedData(true);
                    } else
                        onResponseError(what, response);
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

    /**
     * Sets up the global ImageLoader singleton: memory and disk caching, an MD5-named disk cache,
     * one cached size per image, a fallback picture for empty URLs and newest-first loading.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_default_adimage)
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(defaultOptions).threadPriority(
                3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Every HTTP result of this fragment goes to the list parser with its request code.
     */
    @Override
    public void onHttpResponse(int what, Response<JSONObject> response) {
        JSONObject result = response.get();
        LogUtils.i("DiscoveryFragment", "--------HTTP_WHAT_HOME_TICKET_LIST-----------result=" + result);
        onTicketListReceived(response, what);
    }

    /**
     * Switches a page to the no-data view or the error view; a null response or a body without
     * "code" leaves the code empty, which counts as an error.
     */
    public void onResponseError(int what, Response<JSONObject> response) {
        String responseCode = "";
        if (response != null)
            try {
                responseCode = response.get().getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        boolean isNoData = false;

        // server code for an empty result
        if (responseCode.equals("10015")) {
            isNoData = true;
        }

        switch (what) {
            case Constants.HTTP_WHAT_HOME_DISCOVERY_RECOMMEND:
                // httpError receives false for the no-data code and true for any other code.
                mMainListFrame1.httpError(!isNoData);
                break;
            case Constants.HTTP_WHAT_HOME_DISCOVERY_RANGE:
                mMainListFrame2.httpError(!isNoData);
                break;
            case Constants.HTTP_WHAT_HOME_DISCOVERY_HOT:
                mMainListFrame3.httpError(!isNoData);
                break;
        }
    }

    /**
     * Called from the tab strip; setting the pager item in turn fires onPageSelected, which
     * restyles the tab.
     */
    @Override
    public void onPageSwitched(int page) {
        mMainPager.setCurrentItem(page);
    }

    /**
     * Must be called before initMainView, which calls onTabSelected on this view.
     */
    public void setDiscoveryTabView(DiscoveryTabView mDiscoveryTab) {
        this.mDiscoveryTab = mDiscoveryTab;
    }

    /**
     * Shows the address text and stops the service, so each start yields one result.
     */
    @Override
    public void onLocationInfoReceived(String locationInfo) {
        mPositionDescTv.setText(locationInfo);
        stopLocation();
    }

    /**
     * Stores the coordinates, then auto-refreshes each list 150 ms later; the refresh handlers now
     * see a valid mLon and each send a page-1 request.
     */
    @Override
    public void onLonLatInfoReceived(String lon, String lat) {
        mLon = lon;
        mLat = lat;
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
    }

    /**
     * A location failure shows the message, puts all three pages into their simple error state and
     * stops the service.
     */
    @Override
    public void onLocationInfoError(String errString) {
        mPositionDescTv.setText(errString);
        mMainListFrame1.onSimpleHttpError();
        mMainListFrame2.onSimpleHttpError();
        mMainListFrame3.onSimpleHttpError();
        stopLocation();
    }

    /**
     * Only CODE_FOR_LOCATION is handled here; any other request code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_FOR_LOCATION:
                // A grant only sets the flag; location starts at the next onResume.
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    mLocationAccessGranted = true;
                } else {
                    // On denial the flag stays false, so onResume never starts location and the
                    // lists are never requested.
                    ToastUtils.show(getActivity(), "您禁止了定位服务或没有定位权限，请检查相关设置");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Opens the detail screen with the coupon id and the current coordinates as extras.
     */
    @Override
    public void onItemClicked(DiscoveryListEntity discoveryListEntity) {
        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        intent.putExtra("CouponId", discoveryListEntity.getId());
        intent.putExtra("AppLon", mLon);
        intent.putExtra("AppLat", mLat);
        startActivity(intent);
    }
}
