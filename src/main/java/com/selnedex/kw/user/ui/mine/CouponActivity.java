/*
 * Shows the signed-in user's coupons as four pull-to-refresh lists in a ViewPager, with a
 * CouponTabView kept in step with the pager. The first three pages request unused (state 1) and
 * used (state 2) coupons from the list endpoint and expired coupons from the overdue endpoint. The
 * fourth page requests state 3 from the list endpoint. Each request carries a request code that
 * onResponse, onResponseError and onJsonParseError use to pick the page's data list, adapter and
 * frame. onResponse parses each coupon into a CouponListEntity, adds it to that page's list, and
 * then decides whether load-more stays on. A page is fetched the first time it is selected, and
 * the page named by the launching intent is fetched at start.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.CouponListEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.coupon.ShowCouponActivity;
import com.selnedex.kw.user.ui.customWidget.CouponTabView;
import com.selnedex.kw.user.ui.customWidget.PtrViewContainer;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.ui.homepage.HomePagerAdapter;
import com.selnedex.kw.user.ui.homepage.PageSwitchedListener;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ListUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each CouponListAdapter gets this activity through setListener, so row taps reach onItemClicked
 * and status-button taps reach onStatusBtnClicked.
 */
public class CouponActivity extends BaseCustomToolbarActivity implements CouponListAdapter.RecyclerClickListener, CouponListAdapter.StatusBtnClickListener {
    /**
     * Each page has three views with the same number: a PtrViewContainer wrapping a
     * PtrClassicFrameLayout, which holds a RecyclerView. Suffixes 1 to 4 match pager positions 0
     * to 3.
     */
    private PtrViewContainer mMainListFrame1;
    private PtrClassicFrameLayout mPtrClassicFrameLayout1;
    private RecyclerView mRecyclerView1;
    private PtrViewContainer mMainListFrame2;
    private PtrClassicFrameLayout mPtrClassicFrameLayout2;
    private RecyclerView mRecyclerView2;
    private PtrViewContainer mMainListFrame3;
    private PtrClassicFrameLayout mPtrClassicFrameLayout3;
    private RecyclerView mRecyclerView3;
    /**
     * Created in initCustomActivity, and shared by the refresh and load-more requests of all four
     * pages.
     */
    private HttpServer mHttpServer;

    /**
     * Set once a page's first-page request has been sent, not when it succeeds. onPageSelected
     * uses these flags so that a later visit to a page does not start another automatic refresh.
     */
    private boolean mPage1DataRequested;
    private boolean mPage2DataRequested;
    private boolean mPage3DataRequested;
    private boolean mPage4DataRequested;

    /**
     * Taken from the intent extras "Lat" and "Lon", defaulting to 0. They are sent with every
     * request as appLat and appLon.
     */
    private double mLat;
    private double mLon;
    private ViewPager mMainPager;
    private CouponTabView mTabView;
    /**
     * Page views in pager order. HomePagerAdapter gets this list, so its order decides which page
     * sits at each position.
     */
    private ArrayList<ViewGroup> mMainListFrames;
    private CouponListAdapter mAdapter1;
    private RecyclerAdapterWithHF mAdapterWithHF1;
    /**
     * Text passed to setNoMoreData when a page has no further results to load.
     */
    private String mNoMoreDataHint;
    private String mCurUserId;
    /**
     * Last page number of the first list. Load-more raises it by one before a request, and
     * onResponse then overwrites it with the server's nowPage.
     */
    private int mCurPage1;
    /**
     * The same list object is handed to mAdapter1, so clearing or adding here changes what the
     * adapter shows once notifyDataSetChanged is called.
     */
    private ArrayList<CouponListEntity> mDataList1;
    private ArrayList<CouponListEntity> mDataList2;
    private ArrayList<CouponListEntity> mDataList3;
    private int mCurPage2;
    private int mCurPage3;
    private PtrViewContainer mMainListFrame4;
    private PtrClassicFrameLayout mPtrClassicFrameLayout4;
    private RecyclerView mRecyclerView4;
    private CouponListAdapter mAdapter2;
    private CouponListAdapter mAdapter3;
    private CouponListAdapter mAdapter4;
    private RecyclerAdapterWithHF mAdapterWithHF2;
    private RecyclerAdapterWithHF mAdapterWithHF3;
    private RecyclerAdapterWithHF mAdapterWithHF4;
    private int mCurPage4;

    private ArrayList<CouponListEntity> mDataList4;

    //http请求类型--未使用的优惠券
    private final int HTTP_COUPON_TYPE_UNUSED = 1;
    //http请求类型--已使用的优惠券
    private final int HTTP_COUPON_TYPE_USED = 2;
    //http请求类型--过期的优惠券
    private final int HTTP_COUPON_TYPE_EXPIRED = 3;
    //http请求类型--全部优惠券
    private final int HTTP_COUPON_TYPE_ALL = 4;

    @Override
    protected void initCustomActivity(ViewGroup viewGroup) {
        // destPage picks the page to open. Values 0 to 3 also trigger that page's first refresh
        // below; other values leave only the refresh that initPtrLists schedules for list 1.
        final int destPage = getIntent().getIntExtra("DestPage",0);
        mLon = getIntent().getDoubleExtra("Lon",0);
        mLat = getIntent().getDoubleExtra("Lat",0);

        mTabView = (CouponTabView)findViewById(R.id.TabView);
        mMainPager = (ViewPager)findViewById(R.id.viewpager);

        // A tab tap moves the pager. The pager listener below then restyles the tab, so both paths
        // share one restyling point.
        mTabView.setPageSwitchListener(new PageSwitchedListener() {
            @Override
            public void onPageSwitched(int newCurItem) {
                mMainPager.setCurrentItem(newCurItem);
            }
        });

        mMainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Restyles the tab for the new position. It starts a refresh only for a page whose
            // first-page request has never been sent.
            @Override
            public void onPageSelected(int position) {
                mTabView.changeTabStyle(position);
                switch (position){
                    case 0:
                        if(!mPage1DataRequested){
                            // autoRefresh(true) is called on a fresh main-thread Handler 150 ms
                            // later, not at once. The refresh goes through the page's PtrHandler,
                            // which calls the matching refreshList method.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrClassicFrameLayout1.autoRefresh(true);
                                }
                            },150);
                        }
                        break;
                    case 1:
                        if(!mPage2DataRequested){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrClassicFrameLayout2.autoRefresh(true);
                                }
                            },150);
                        }
                        break;
                    case 2:
                        if(!mPage3DataRequested){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrClassicFrameLayout3.autoRefresh(true);
                                }
                            },150);
                        }
                        break;
                    case 3:
                        if(!mPage4DataRequested){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrClassicFrameLayout4.autoRefresh(true);
                                }
                            },150);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Responses come back through this activity's onResponse, onResponseError and
        // onJsonParseError overrides, keyed by the request code passed to getRequest.
        mHttpServer = new HttpServer(this);
        // The user id is used twice in each request: in the URL path and as the customerId body
        // value.
        mCurUserId = App.getInstance().getUserInfoEntity().getId();

        mNoMoreDataHint = getString(R.string.NoMoreData_MyCoupon);

        // Must run before setAdapter, because it fills mMainListFrames and creates the frames that
        // the Runnables below refresh.
        initPtrLists();
        mMainPager.setAdapter(new HomePagerAdapter(mMainListFrames));
        mMainPager.setCurrentItem(destPage);
        // Starts the first load of the page opened at launch, with the same 150 ms delay used when
        // a page is selected.
        switch (destPage){
            case 0:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout1.autoRefresh(true);
                    }
                },150);
                break;
            case 1:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout2.autoRefresh(true);
                    }
                },150);
                break;
            case 2:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout3.autoRefresh(true);
                    }
                },150);
                break;
            case 3:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout4.autoRefresh(true);
                    }
                },150);
                break;
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_coupon;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_coupon;
    }

    @Override
    protected int customToolBarBgColor(){
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor(){
        return R.color.white;
    }

    /**
     * For each of the four pages, builds the container, adapter chain, layout manager, refresh
     * handler, load-more handler and reload-click handler. Only page 1 gets the extra button,
     * shown with its hint text.
     */
    private void initPtrLists() {
        mMainListFrames = new ArrayList<>();
        mMainListFrame1 = new PtrViewContainer(this);
        mMainListFrame2 = new PtrViewContainer(this);
        mMainListFrame3 = new PtrViewContainer(this);
        mMainListFrame4 = new PtrViewContainer(this);

        mPtrClassicFrameLayout1 = mMainListFrame1.getPtrClassicFrameLayout();
        mPtrClassicFrameLayout2 = mMainListFrame2.getPtrClassicFrameLayout();
        mPtrClassicFrameLayout3 = mMainListFrame3.getPtrClassicFrameLayout();
        mPtrClassicFrameLayout4 = mMainListFrame4.getPtrClassicFrameLayout();

        mRecyclerView1 = mMainListFrame1.getRecyclerView();
        mRecyclerView2 = mMainListFrame2.getRecyclerView();
        mRecyclerView3 = mMainListFrame3.getRecyclerView();
        mRecyclerView4 = mMainListFrame4.getRecyclerView();

        mMainListFrame1.setNodataHint("暂无相关福利");
        mMainListFrame2.setNodataHint("暂无相关福利");
        mMainListFrame3.setNodataHint("暂无相关福利");
        mMainListFrame4.setNodataHint("暂无相关福利");
        // The special button exists only on the unused-coupon page. Its click handler further down
        // opens HomePageActivity.
        mMainListFrame1.setHasSpecialOperate(true);
        mMainListFrame1.setSpecialBtnHint("立即领取");

        mDataList1 = new ArrayList<>();
        mDataList2 = new ArrayList<>();
        mDataList3 = new ArrayList<>();
        mDataList4 = new ArrayList<>();

        // Adapters receive the live data lists. onResponse changes these lists in place, and
        // notifyDataSetChanged on the header/footer wrapper then redraws the rows.
        mAdapter1 = new CouponListAdapter(this, mDataList1);
        mAdapter2 = new CouponListAdapter(this, mDataList2);
        mAdapter3 = new CouponListAdapter(this,mDataList3);
        mAdapter4 = new CouponListAdapter(this,mDataList4);
        mAdapter1.setListener(this);
        mAdapter3.setListener(this);
        mAdapter2.setListener(this);
        mAdapter4.setListener(this);

        // RecyclerAdapterWithHF wraps each adapter, and the wrapper is what the RecyclerView gets.
        // Change notifications in this class therefore go to the wrapper, not the inner adapter.
        mAdapterWithHF1 = new RecyclerAdapterWithHF(mAdapter1);
        mAdapterWithHF2 = new RecyclerAdapterWithHF(mAdapter2);
        mAdapterWithHF3 = new RecyclerAdapterWithHF(mAdapter3);
        mAdapterWithHF4 = new RecyclerAdapterWithHF(mAdapter4);

        mRecyclerView1.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView3.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView4.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView1.setAdapter(mAdapterWithHF1);
        mRecyclerView2.setAdapter(mAdapterWithHF2);
        mRecyclerView3.setAdapter(mAdapterWithHF3);
        mRecyclerView4.setAdapter(mAdapterWithHF4);

        mMainListFrames.add(mMainListFrame1);
        mMainListFrames.add(mMainListFrame2);
        mMainListFrames.add(mMainListFrame3);
        mMainListFrames.add(mMainListFrame4);

        // Load-more starts off for every page. onResponse turns it on only after a response shows
        // that more items may exist.
        mPtrClassicFrameLayout1.setLoadMoreEnable(false);
        mPtrClassicFrameLayout2.setLoadMoreEnable(false);
        mPtrClassicFrameLayout3.setLoadMoreEnable(false);
        mPtrClassicFrameLayout4.setLoadMoreEnable(false);

        // A pull gesture or autoRefresh ends up here and requests page 1 of the unused list again.
        mPtrClassicFrameLayout1.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList1();
            }
        });

        // Asks for the next page of state 1 coupons. The counter is raised before the request, so
        // the request asks for mCurPage1 + 1 as it was before the call.
        mPtrClassicFrameLayout1.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurPage1++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();
                // Names and values are parallel lists: the name at index i goes with the value at
                // index i. An insert into one list without the other would shift every pair after
                // it.
                bodyName.add(0,"customerId");
                bodyValues.add(0,mCurUserId);
                bodyName.add(1,"currentPage");
                bodyValues.add(1,""+mCurPage1);
                bodyName.add(2,"state");
                bodyValues.add(2,"1");
                bodyName.add(3,"appLon");
                bodyValues.add(3,""+mLon);
                bodyName.add(4,"appLat");
                bodyValues.add(4,""+mLat);
                // HTTP_COUPON_TYPE_UNUSED is the request code. onResponse uses it to append these
                // rows to mDataList1 and to update page 1's frame.
                mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_UNUSED, mOnResponseListener, false, false, bodyName, bodyValues, true);
            }
        });

        mPtrClassicFrameLayout2.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList2();
            }
        });

        mPtrClassicFrameLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurPage2++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();
                bodyName.add(0,"customerId");
                bodyValues.add(0,mCurUserId);
                bodyName.add(1,"currentPage");
                bodyValues.add(1,""+mCurPage2);
                bodyName.add(2,"state");
                bodyValues.add(2,"2");
                bodyName.add(3,"appLon");
                bodyValues.add(3,""+mLon);
                bodyName.add(4,"appLat");
                bodyValues.add(4,""+mLat);
                mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_USED, mOnResponseListener, false, false, bodyName, bodyValues, true);
            }
        });

        mPtrClassicFrameLayout3.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList3();
            }
        });

        // The expired page uses the overdueList endpoint and sends no state pair. appLon and
        // appLat therefore sit at indices 2 and 3 here.
        mPtrClassicFrameLayout3.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurPage3++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();
                bodyName.add(0,"customerId");
                bodyValues.add(0,mCurUserId);
                bodyName.add(1,"currentPage");
                bodyValues.add(1,""+mCurPage3);
                bodyName.add(2,"appLon");
                bodyValues.add(2,""+mLon);
                bodyName.add(3,"appLat");
                bodyValues.add(3,""+mLat);
                mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/overdueList", HTTP_COUPON_TYPE_EXPIRED, mOnResponseListener, false, false, bodyName, bodyValues, true);
            }
        });

        mPtrClassicFrameLayout4.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList4();
            }
        });

        // The fourth page sends state "3" to the same list endpoint as pages 1 and 2, tagged
        // HTTP_COUPON_TYPE_ALL.
        mPtrClassicFrameLayout4.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                mCurPage4++;

                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();
                bodyName.add(0,"customerId");
                bodyValues.add(0,mCurUserId);
                bodyName.add(1,"currentPage");
                bodyValues.add(1,""+mCurPage4);
                bodyName.add(2,"state");
                bodyValues.add(2,"3");
                bodyName.add(3,"appLon");
                bodyValues.add(3,""+mLon);
                bodyName.add(4,"appLat");
                bodyValues.add(4,""+mLat);
                mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_ALL, mOnResponseListener, false, false, bodyName, bodyValues, true);
            }
        });
        // Each of these three tasks calls autoRefresh(true) on the first list's frame 150 ms after
        // being posted. View.postDelayed holds a task until the view is attached.
        mPtrClassicFrameLayout1.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout1.autoRefresh(true);
            }
        },150);
        mPtrClassicFrameLayout2.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout1.autoRefresh(true);
            }
        },150);
        mPtrClassicFrameLayout4.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout1.autoRefresh(true);
            }
        },150);

        // Opens HomePageActivity with hasTargetPage true and TargetPage 0.
        mMainListFrame1.setSpecialBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CouponActivity.this, HomePageActivity.class);
                i.putExtra("hasTargetPage", true);
                i.putExtra("TargetPage",0);
                startActivity(i);
            }
        });
        // Each page's reload click restarts that page's refresh through autoRefresh without an
        // argument, which leads back into its refreshList method.
        mMainListFrame1.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPtrClassicFrameLayout1.autoRefresh();
            }
        });
        mMainListFrame2.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPtrClassicFrameLayout2.autoRefresh();
            }
        });
        mMainListFrame3.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPtrClassicFrameLayout3.autoRefresh();
            }
        });
        mMainListFrame4.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPtrClassicFrameLayout4.autoRefresh();
            }
        });
    }

    /**
     * Always asks for page 1 of state 1 coupons. onResponse then sees isRefreshing as true and
     * replaces, rather than extends, mDataList1.
     */
    private void refreshList1() {
        ArrayList<String> bodyName = new ArrayList<>();
        ArrayList<String> bodyValues = new ArrayList<>();
        bodyName.add(0,"customerId");
        bodyValues.add(0,mCurUserId);
        bodyName.add(1,"currentPage");
        bodyValues.add(1,"1");
        bodyName.add(2,"state");
        bodyValues.add(2,"1");
        bodyName.add(3,"appLon");
        bodyValues.add(3,""+mLon);
        bodyName.add(4,"appLat");
        bodyValues.add(4,""+mLat);
        mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_UNUSED, mOnResponseListener, false, false, bodyName, bodyValues, true);
        // Set right after the request is sent, so a failed first load still counts as requested.
        // That page then reloads only by pull or reload click.
        mPage1DataRequested = true;
    }

    /**
     * Same as refreshList1 but for state 2, with request code HTTP_COUPON_TYPE_USED and flag
     * mPage2DataRequested.
     */
    private void refreshList2() {
        ArrayList<String> bodyName = new ArrayList<>();
        ArrayList<String> bodyValues = new ArrayList<>();
        bodyName.add(0,"customerId");
        bodyValues.add(0,mCurUserId);
        bodyName.add(1,"currentPage");
        bodyValues.add(1,"1");
        bodyName.add(2,"state");
        bodyValues.add(2,"2");
        bodyName.add(3,"appLon");
        bodyValues.add(3,""+mLon);
        bodyName.add(4,"appLat");
        bodyValues.add(4,""+mLat);
        mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_USED, mOnResponseListener, false, false, bodyName, bodyValues, true);
        mPage2DataRequested = true;
    }

    /**
     * Page 1 of the overdueList endpoint with no state pair, tagged HTTP_COUPON_TYPE_EXPIRED.
     */
    private void refreshList3() {
        ArrayList<String> bodyName = new ArrayList<>();
        ArrayList<String> bodyValues = new ArrayList<>();
        bodyName.add(0,"customerId");
        bodyValues.add(0,mCurUserId);
        bodyName.add(1,"currentPage");
        bodyValues.add(1,"1");
        bodyName.add(2,"appLon");
        bodyValues.add(2,""+mLon);
        bodyName.add(3,"appLat");
        bodyValues.add(3,""+mLat);
        mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/overdueList", HTTP_COUPON_TYPE_EXPIRED, mOnResponseListener, false, false, bodyName, bodyValues, true);
        mPage3DataRequested = true;
    }

    /**
     * Page 1 of the list endpoint with state "3", tagged HTTP_COUPON_TYPE_ALL.
     */
    private void refreshList4() {
        ArrayList<String> bodyName = new ArrayList<>();
        ArrayList<String> bodyValues = new ArrayList<>();
        bodyName.add(0,"customerId");
        bodyValues.add(0,mCurUserId);
        bodyName.add(1,"currentPage");
        bodyValues.add(1,"1");
        bodyName.add(2,"state");
        bodyValues.add(2,"3");
        bodyName.add(3,"appLon");
        bodyValues.add(3,""+mLon);
        bodyName.add(4,"appLat");
        bodyValues.add(4,""+mLat);
        mHttpServer.getRequest(Constants.USER_COUPON_URL +mCurUserId+"/list", HTTP_COUPON_TYPE_ALL, mOnResponseListener, false, false, bodyName, bodyValues, true);
        mPage4DataRequested = true;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar){
        // The toolbar layout must contain an ImageButton with id BackPtr. Its click finishes the
        // activity.
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponActivity.this.finish();
            }
        });
    }

    /**
     * Parses one successful response and routes it by what. It records the server's page number,
     * clears the list on a refresh, adds the parsed coupons, switches the frame between data and
     * empty states, redraws, and then sets load-more for a refresh or a finished load-more.
     */
    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        Log.i("MyTest", "------------CouponActivity---response="+response);
        // A missing data object, pages object or pageSize throws JSONException out of this method
        // before any list or frame has been changed.
        final JSONObject result = response.get();
        JSONObject datasJson = result.getJSONObject("data");
        final JSONObject pageInfo = datasJson.getJSONObject("pages");
        final int pageSize = pageInfo.getInt("pageSize");
        // A missing or non-array "list" is caught and treated as an empty page. isListNull stops
        // the parse loop, and the empty array makes length() return 0 in the checks below.
        JSONArray listJson = null;
        boolean isListNull = false;
        try{
            listJson  = datasJson.getJSONArray("list");
        }catch (JSONException e){
            isListNull  = true;
            listJson = new JSONArray();
        }

        // Anonymous Runnables can capture only final locals, so the array is copied into a final
        // for the delayed check further down.
        final JSONArray finalListJson = listJson;
        final int page = JsonUtils.getInt(pageInfo, "nowPage");
        final int totalCount = JsonUtils.getInt(pageInfo, "total");
        // isRefreshing tells a pull or auto refresh apart from a load-more. Only a refresh clears
        // the list, so load-more results are added after the rows already there.
        switch (what) {
            case HTTP_COUPON_TYPE_UNUSED:
                mCurPage1 = page;
                if(mPtrClassicFrameLayout1.isRefreshing()){
                    mDataList1.clear();
                }
                break;
            case HTTP_COUPON_TYPE_USED:
                mCurPage2 = page;
                if(mPtrClassicFrameLayout2.isRefreshing()){
                    mDataList2.clear();
                }
                break;
            case HTTP_COUPON_TYPE_EXPIRED:
                mCurPage3 = page;
                if(mPtrClassicFrameLayout3.isRefreshing()){
                    mDataList3.clear();
                }
                break;
            case HTTP_COUPON_TYPE_ALL:
                mCurPage4 = page;
                if(mPtrClassicFrameLayout4.isRefreshing()){
                    mDataList4.clear();
                }
                break;
        }

        // Each item must hold couponCatagory and merchant objects. A missing one throws from
        // getJSONObject partway through the loop, and rows already added stay in the list.
        if(!isListNull&&listJson != null) {
            for (int i = 0; i < listJson.length(); i++) {
                CouponListEntity entity = new CouponListEntity();
                // title, pic and descr come from the nested couponCatagory object. state,
                // catagoryid, couponid and the times come from the item itself.
                JSONObject couponCatagoryJSON = ((JSONObject) listJson.get(i)).getJSONObject("couponCatagory");
                String title = JsonUtils.getString(couponCatagoryJSON, "title");
                entity.setTitle(title);
                String state = JsonUtils.getString(((JSONObject) listJson.get(i)), "state");
                entity.setState(state);
                String catagoryid = JsonUtils.getString(((JSONObject) listJson.get(i)), "catagoryid");
                entity.setCategoryId(catagoryid);
                String couponid = JsonUtils.getString(((JSONObject) listJson.get(i)), "couponid");
                entity.setCouponid(couponid);
                long startTime = JsonUtils.getLong(((JSONObject) listJson.get(i)), "startTime");
                entity.setStartTime(startTime);
                long endTime = JsonUtils.getLong(((JSONObject) listJson.get(i)), "endTime");
                entity.setEndTime(endTime);
                String url = JsonUtils.getString(couponCatagoryJSON, "pic");
                entity.setPicUrl(url);
                String desc = JsonUtils.getString(couponCatagoryJSON, "descr");
                entity.setDesc(desc);
                JSONObject merInfoJson = ((JSONObject) listJson.get(i)).getJSONObject("merchant");
                entity.setMerAddr(JsonUtils.getString(merInfoJson, "address"));
                entity.setMerId(JsonUtils.getString(merInfoJson, "id"));
                entity.setMerLat(JsonUtils.getDouble(merInfoJson, "latitude"));
                entity.setMerLon(JsonUtils.getDouble(merInfoJson, "longitude"));
                entity.setMerName(JsonUtils.getString(merInfoJson, "name"));
                entity.setMerPhone(JsonUtils.getString(merInfoJson, "phone"));

                // Sends the entity to the data list of the page that made the request, using the
                // request code that getRequest passed through.
                switch(what){
                    case HTTP_COUPON_TYPE_UNUSED:
                        mDataList1.add(entity);
                        break;
                    case HTTP_COUPON_TYPE_USED:
                        mDataList2.add(entity);
                        break;
                    case HTTP_COUPON_TYPE_EXPIRED:
                        mDataList3.add(entity);
                        break;
                    case HTTP_COUPON_TYPE_ALL:
                        mDataList4.add(entity);
                        break;
                }

            }
        }

        // An empty list after the update calls httpError(false), the same call made for a parse
        // error and for the "10015" error code. A non-empty list marks the frame as having data.
        switch(what){
            case HTTP_COUPON_TYPE_UNUSED:
                if(mDataList1.size()>0){
                    mMainListFrame1.setReceivedData(true);
                } else{
                    mMainListFrame1.httpError(false);
                }
                mAdapterWithHF1.notifyDataSetChanged();
                if (mPtrClassicFrameLayout1.isRefreshing()) {
                    mPtrClassicFrameLayout1.refreshComplete();
                    // Runs 300 ms after refreshComplete. It captures totalCount, pageSize and
                    // finalListJson, and reads the list size as it is when the Runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Load-more is switched off only when checkCanDragToGetMore returns
                            // false and every row counted by total is loaded. For example, with
                            // total 4 and 4 rows loaded, that result turns it off.
                            if(!ListUtils.checkCanDragToGetMore(CouponActivity.this, mAdapter1,mRecyclerView1) && mDataList1.size()>=totalCount) {
                                mPtrClassicFrameLayout1.setLoadMoreEnable(false);
                            } else {
                                mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                // Both branches leave load-more enabled. A short page or a full
                                // list also shows the no-more hint. For example, pageSize 10 with
                                // 10 rows returned and total 25 keeps loading on; 7 rows returned
                                // shows the hint.
                                if(finalListJson.length()>=pageSize && mDataList1.size()<totalCount) {
                                    mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                                } else
                                    mPtrClassicFrameLayout1.setNoMoreData(mNoMoreDataHint);
                            }
                        }
                    }, 300);
                }
                // Ends a load-more. With pageSize 10 and total 23, pages of 10, 10 and 3 rows give
                // two normal completions, and the third page of 3 rows, fewer than pageSize, shows
                // mNoMoreDataHint.
                if (mPtrClassicFrameLayout1.isLoadingMore()) {
                    if(listJson.length()>=pageSize && mDataList1.size()<totalCount) {
                        mPtrClassicFrameLayout1.loadMoreComplete(true);
                        mPtrClassicFrameLayout1.setLoadMoreEnable(true);
                    } else {
                        mPtrClassicFrameLayout1.setNoMoreData(mNoMoreDataHint);
                    }
                }
                break;
            // Same handling as the unused case, applied to mDataList2, frame 2 and its adapters.
            case HTTP_COUPON_TYPE_USED:
                if(mDataList2.size()>0){
                    mMainListFrame2.setReceivedData(true);
                } else{
                    mMainListFrame2.httpError(false);
                }
                mAdapterWithHF2.notifyDataSetChanged();
                if (mPtrClassicFrameLayout2.isRefreshing()) {
                    mPtrClassicFrameLayout2.refreshComplete();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!ListUtils.checkCanDragToGetMore(CouponActivity.this, mAdapter2,mRecyclerView2) && mDataList2.size()>=totalCount) {
                                mPtrClassicFrameLayout2.setLoadMoreEnable(false);
                            } else {
                                mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                if(finalListJson.length()>=pageSize && mDataList2.size()<totalCount) {
                                    mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                                } else
                                    mPtrClassicFrameLayout2.setNoMoreData(mNoMoreDataHint);
                            }
                        }
                    }, 300);

                }
                if (mPtrClassicFrameLayout2.isLoadingMore()) {
                    if(listJson.length()>=pageSize && mDataList2.size()<totalCount) {
                        mPtrClassicFrameLayout2.loadMoreComplete(true);
                        mPtrClassicFrameLayout2.setLoadMoreEnable(true);
                    } else {
                        mPtrClassicFrameLayout2.setNoMoreData(mNoMoreDataHint);
                    }
                }
                break;
            // Same handling for the expired page, using mDataList3 and frame 3.
            case HTTP_COUPON_TYPE_EXPIRED:
                if(mDataList3.size()>0){
                    mMainListFrame3.setReceivedData(true);
                } else{
                    mMainListFrame3.httpError(false);
                }
                mAdapterWithHF3.notifyDataSetChanged();
                if (mPtrClassicFrameLayout3.isRefreshing()) {
                    mPtrClassicFrameLayout3.refreshComplete();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!ListUtils.checkCanDragToGetMore(CouponActivity.this, mAdapter3,mRecyclerView3) && mDataList3.size()>=totalCount) {
                                mPtrClassicFrameLayout3.setLoadMoreEnable(false);
                            } else {
                                mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                if(finalListJson.length()>=pageSize && mDataList3.size()<totalCount) {
                                    mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                                } else
                                    mPtrClassicFrameLayout3.setNoMoreData(mNoMoreDataHint);
                            }
                        }
                    }, 300);
                }
                if (mPtrClassicFrameLayout3.isLoadingMore()) {
                    if(listJson.length()>=pageSize && mDataList3.size()<totalCount) {
                        mPtrClassicFrameLayout3.loadMoreComplete(true);
                        mPtrClassicFrameLayout3.setLoadMoreEnable(true);
                    } else {
                        mPtrClassicFrameLayout3.setNoMoreData(mNoMoreDataHint);
                    }
                }
                break;
            // Same handling for the fourth page, using mDataList4 and frame 4.
            case HTTP_COUPON_TYPE_ALL:
                if(mDataList4.size()>0){
                    mMainListFrame4.setReceivedData(true);
                } else{
                    mMainListFrame4.httpError(false);
                }
                mAdapterWithHF4.notifyDataSetChanged();
                if (mPtrClassicFrameLayout4.isRefreshing()) {
                    mPtrClassicFrameLayout4.refreshComplete();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!ListUtils.checkCanDragToGetMore(CouponActivity.this, mAdapter4,mRecyclerView4) && mDataList4.size()>=totalCount) {
                                mPtrClassicFrameLayout4.setLoadMoreEnable(false);
                            } else {
                                mPtrClassicFrameLayout4.setLoadMoreEnable(true);
                                if(finalListJson.length()>=pageSize && mDataList4.size()<totalCount) {
                                    mPtrClassicFrameLayout4.setLoadMoreEnable(true);
                                } else
                                    mPtrClassicFrameLayout4.setNoMoreData(mNoMoreDataHint);
                            }
                        }
                    }, 300);

                }
                if (mPtrClassicFrameLayout4.isLoadingMore()) {
                    if(listJson.length()>=pageSize && mDataList4.size()<totalCount) {
                        mPtrClassicFrameLayout4.loadMoreComplete(true);
                        mPtrClassicFrameLayout4.setLoadMoreEnable(true);
                    } else {
                        mPtrClassicFrameLayout4.setNoMoreData(mNoMoreDataHint);
                    }
                }
                break;
        }
    }

    /**
     * Runs the base handling first. It then reads the body's "code" and redraws the failed page,
     * passing httpError false for "10015" and true for any other code.
     */
    @Override
    protected void onResponseError(int what, com.yolanda.nohttp.rest.Response<JSONObject> response) {
        super.onResponseError(what, response);
        // Stays "" when response is null or the body has no string "code". That counts as an
        // ordinary error, not the no-data case.
        String responseCode = "";
        if(response!=null){
            try{
                responseCode = response.get().getString("code");
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        boolean isNoData = false;
        if(responseCode.equals("10015"))
            isNoData = true;
        // The redraw shows whatever rows the data list still holds, because an error leaves the
        // list unchanged.
        switch (what) {
            case HTTP_COUPON_TYPE_UNUSED:
                mAdapterWithHF1.notifyDataSetChanged();
                mMainListFrame1.httpError(!isNoData);
                break;
            case HTTP_COUPON_TYPE_USED:
                mAdapterWithHF2.notifyDataSetChanged();
                mMainListFrame2.httpError(!isNoData);
                break;
            case HTTP_COUPON_TYPE_EXPIRED:
                mAdapterWithHF3.notifyDataSetChanged();
                mMainListFrame3.httpError(!isNoData);
                break;
            case HTTP_COUPON_TYPE_ALL:
                mAdapterWithHF4.notifyDataSetChanged();
                mMainListFrame4.httpError(!isNoData);
                break;
        }
    }

    /**
     * A row tap only shows the coupon's title in a toast.
     */
    @Override
    public void onItemClicked(CouponListEntity couponListEntity) {
        ToastUtils.show(this, couponListEntity.getTitle());
    }

    /**
     * The status button opens ShowCouponActivity, passing the whole entity under the extra key
     * "CouponInfo".
     */
    @Override
    public void onStatusBtnClicked(CouponListEntity couponListEntity) {
        Intent i = new Intent(CouponActivity.this, ShowCouponActivity.class);
        i.putExtra("CouponInfo",couponListEntity);
        startActivity(i);
    }

    /**
     * After the base handling, the failed request's page gets httpError(false), the same call used
     * when a page comes back empty.
     */
    @Override
    protected void onJsonParseError(JSONException e, int what, Response<JSONObject> response){
        super.onJsonParseError(e,what,response);
        switch (what) {
            case HTTP_COUPON_TYPE_UNUSED:
                mMainListFrame1.httpError(false);
                break;
            case HTTP_COUPON_TYPE_USED:
                mMainListFrame2.httpError(false);
                break;
            case HTTP_COUPON_TYPE_EXPIRED:
                mMainListFrame3.httpError(false);
                break;
            case HTTP_COUPON_TYPE_ALL:
                mMainListFrame4.httpError(false);
                break;
        }
    }
}
