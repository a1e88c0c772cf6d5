/*
 * Shows the current user's messages in a pull-to-refresh list that loads more pages as the user
 * scrolls. A pull, or the reload button, requests page 1 from the user's /msg endpoint, and the
 * load-more listener requests the page after mCurrentPage. Both replies arrive in case 1 of
 * onResponse. A refresh reply replaces the rows and a load-more reply adds to them, and then the
 * server's pages block decides whether more pages may be loaded. Tapping a message remembers its
 * row and opens the detail screen, and the read listener registered on App in initCustomActivity
 * later marks that row; onDestroy clears it.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.selnedex.kw.user.entity.MessageEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.PtrViewContainer;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ListUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseCustomToolbarActivity implements MessageListAdapter.RecyclerClickListener {

    private PtrViewContainer mMainListView;
    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private RecyclerView mRecyclerView;
    private MessageListAdapter mAdapter;
    private RecyclerAdapterWithHF mAdapterWithHF;
    private String mCurUserId;
    private HttpServer mHttpServer;
    private ArrayList<MessageEntity> mMessageList;
    private String mNoMoreDataHint;
    /**
     * Last page number confirmed by the server. It starts at 1, is overwritten by nowPage in every
     * list response, and is raised by one before each load-more request.
     */
    private int mCurrentPage = 1;
    /**
     * Index in mMessageList of the last tapped message, or -1 before any tap; onMessageRead uses
     * this index, not the message id it receives.
     */
    private int mCurrentClickedMessagePosition;


    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {

        curtime=System.currentTimeMillis();

        mCurUserId = App.getInstance().getCurrentUserId();
        mNoMoreDataHint = getString(R.string.NoMessageHint);
        mCurrentClickedMessagePosition = -1;


        mHttpServer = new HttpServer(this);
        mMainListView = (PtrViewContainer) findViewById(R.id.MainListView);
        mPtrClassicFrameLayout = mMainListView.getPtrClassicFrameLayout();
        mRecyclerView = mMainListView.getRecyclerView();
        mMainListView.setNodataHint("暂无消息");

        mMessageList = new ArrayList<>();
        mAdapter = new MessageListAdapter(this, mMessageList);
        mAdapter.setListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapterWithHF = new RecyclerAdapterWithHF(mAdapter);
        mRecyclerView.setAdapter(mAdapterWithHF);
        // Load more stays off until the first refresh response decides, in the delayed check in
        // onResponse, whether more pages exist.
        mPtrClassicFrameLayout.setLoadMoreEnable(false);

        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                ArrayList<String> bodyName = new ArrayList<>();
                ArrayList<String> bodyValues = new ArrayList<>();
                // The name and value lists are paired by index, so customerId and currentPage must
                // sit at the same positions in both; a refresh always asks for page 1.
                bodyName.add(0, "customerId");
                bodyValues.add(0, mCurUserId);
                bodyName.add(1, "currentPage");
                bodyValues.add(1, "1");
                // Request code 1 routes the reply to case 1 of onResponse, where it counts as a
                // refresh because the frame layout is still refreshing.
                mHttpServer.getRequest(Constants.USER_BASIC_INFO_URL + mCurUserId + "/msg", 1, mOnResponseListener, true, false, bodyName, bodyValues, true);
            }
        });
        mMainListView.setReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoRefresh shows the refresh header and runs onRefreshBegin, so the reload
                // button reuses the same page-1 request.
                mPtrClassicFrameLayout.autoRefresh();
            }
        });
        mPtrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                getMoreData();
            }
        });
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load is posted 150 ms after setup rather than run directly, and it
                // goes through the same onRefreshBegin path.
                mPtrClassicFrameLayout.autoRefresh(true);
            }
        }, 150);
        App.getInstance().setOnMessageReadListener(new OnMessageReadListener() {
            @Override
            public void onMessageRead(String mMsgId) {
                // Sets status 1 on the remembered row whatever id arrives; if a refresh has since
                // shortened the list, get throws and the catch leaves the rows as they were.
                if (mCurrentClickedMessagePosition != -1) {
                    try {
                        mMessageList.get(mCurrentClickedMessagePosition).setStatus("1");
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        });


    }

    private void getMoreData() {
        ArrayList<String> bodyName = new ArrayList<>();
        ArrayList<String> bodyValues = new ArrayList<>();

        // The page is raised before the request, so with mCurrentPage 2 this asks for page 3; the
        // response then sets mCurrentPage to the server's nowPage.
        mCurrentPage++;
        bodyName.add(0, "customerId");
        bodyValues.add(0, mCurUserId);
        bodyName.add(1, "currentPage");
        bodyValues.add(1, mCurrentPage + "");
        mHttpServer.getRequest(Constants.USER_BASIC_INFO_URL + mCurUserId + "/msg", 1, mOnResponseListener, true, false, bodyName, bodyValues, true);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_my_message;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_message;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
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

        switch (what) {
            case 1: {
                JSONObject result = response.get();
                JSONObject datasJson = result.getJSONObject("data");
                JSONArray listJson = null;
                boolean isListNull = false;
                try {
                    listJson = datasJson.getJSONArray("list");
                    // 如果直接是一个数组，则是一定能够请求成功的;如果是一个普通字符串，则上面会抛出异常
                } catch (JSONException e) {
                    // When list is missing or is not an array, the reply counts as an empty page,
                    // but the pages block below is still read and still updates paging.
                    isListNull = true;
                }
                JSONObject pageInfo = datasJson.getJSONObject("pages");
                int page = JsonUtils.getInt(pageInfo, "nowPage");
                int totalCount = JsonUtils.getInt(pageInfo, "total");
                int pageSize = JsonUtils.getInt(pageInfo, "pageSize");
                mCurrentPage = page;

                // Only a refresh discards the old rows; a load-more reply is appended to what is
                // already shown.
                if (mPtrClassicFrameLayout.isRefreshing()) {
                    mMessageList.clear();
                }
                if (!isListNull && listJson != null) {
                    for (int i = 0; i < listJson.length(); i++) {
                        MessageEntity entity = new MessageEntity();
                        String title = JsonUtils.getString((JSONObject) listJson.get(i), "title");
                        entity.setTitle(title);
                        String content = JsonUtils.getString((JSONObject) listJson.get(i), "content");
                        entity.setContent(content);
                        String id = JsonUtils.getString((JSONObject) listJson.get(i), "id");
                        entity.setId(id);
                        long createTime = JsonUtils.getLong((JSONObject) listJson.get(i), "createTime");
                        entity.setInterval(createTime);
                        String status = JsonUtils.getString((JSONObject) listJson.get(i), "status");
                        entity.setStatus(status);
                        String customerid = JsonUtils.getString((JSONObject) listJson.get(i), "customerid");
                        entity.setCustId(customerid);
                        String remark = JsonUtils.getString((JSONObject) listJson.get(i), "remark");
                        entity.setRemark(remark);
                        long readTime = JsonUtils.getLong((JSONObject) listJson.get(i), "readTime");
                        entity.setReadTime(readTime);

                        mMessageList.add(entity);
                    }
                }
                // The header-footer wrapper is the adapter attached to the RecyclerView, so it is
                // the one notified here.
                mAdapterWithHF.notifyDataSetChanged();
                // If the list is empty after either kind of response, httpError(false) shows the
                // no-data view.
                if (mMessageList.size() > 0) {
                    mMainListView.setReceivedData(true);
                } else {
                    mMainListView.httpError(false);
                }
                if (mPtrClassicFrameLayout.isRefreshing()) {
                    mPtrClassicFrameLayout.refreshComplete();
                    final JSONArray finalListJson = listJson;
                    // Runs 300 ms after refreshComplete. Load more is turned off only when
                    // ListUtils reports the list cannot be dragged for more and all totalCount
                    // rows are present. Otherwise it is turned on, and the no-more hint is shown
                    // unless the page was full and rows remain. With pageSize 10 and total 25, a
                    // first page of 10 rows gives 10 < 25, so load more stays on.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ListUtils.checkCanDragToGetMore(MyMessageActivity.this, mAdapter, mRecyclerView)
                                    && mMessageList.size() >= totalCount) {
                                mPtrClassicFrameLayout.setLoadMoreEnable(false);
                            } else {
                                mPtrClassicFrameLayout.setLoadMoreEnable(true);
                                if (finalListJson != null && finalListJson.length() >= pageSize && mMessageList.size() < totalCount) {
                                    mPtrClassicFrameLayout.setLoadMoreEnable(true);
                                } else {
                                    mPtrClassicFrameLayout.setNoMoreData(mNoMoreDataHint);
                                }
                            }
                        }
                    }, 300);
                }

                // A load-more page shorter than pageSize, or one that reaches totalCount, ends
                // paging. With pageSize 10 and total 25, page 3 returning 5 rows gives 25 rows, so
                // mNoMoreDataHint is shown; otherwise loadMoreComplete(true) keeps paging on.
                if (mPtrClassicFrameLayout.isLoadingMore()) {
                    if (listJson != null && listJson.length() >= pageSize && mMessageList.size() < totalCount) {
                        mPtrClassicFrameLayout.loadMoreComplete(true);
                        mPtrClassicFrameLayout.setLoadMoreEnable(true);
                    } else {
                        mPtrClassicFrameLayout.setNoMoreData(mNoMoreDataHint);
                    }
                }
                App.getInstance().updateServerInitInfo();
                break;
            }
        }
    }

    private long curtime;

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        super.onResponseError(what, response);
        String responseCode = "";
        if (response != null) {
            try {
                // A null response or a body without code leaves responseCode empty, and that is
                // shown as an error.
                responseCode = response.get().getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        boolean isNoData = false;
        // Server code 10015 is shown with httpError(false), the same no-data view used for an
        // empty list, instead of the error view.
        if (responseCode.equals("10015")) {
            isNoData = true;
        }
        mMainListView.httpError(!isNoData);

    }

    @Override
    protected void onJsonParseError(JSONException e, int what, Response<JSONObject> response) {
        super.onJsonParseError(e, what, response);
        // A body that cannot be parsed is shown as the no-data view rather than the error view.
        mMainListView.httpError(false);
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    public void onItemClicked(MessageEntity massageEntity, int position) {
        // The row is remembered so that the onMessageRead listener registered on App can mark it
        // after the detail screen is opened.
        mCurrentClickedMessagePosition = position;
        Intent intent = new Intent(this, MessageDetailActivity.class);
        // The detail screen receives the message id under the MsgId extra.
        intent.putExtra("MsgId", massageEntity.getId());
        startActivity(intent);
    }


    /**
     * 当用户阅读一条消息时，回调该接口
     */
    public interface OnMessageReadListener {
        void onMessageRead(String mMsgId);
    }

    /**
     * Clearing App's listener drops its reference to the anonymous listener, which holds this
     * activity and its list, so a later read callback no longer reaches this closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空自定义观察者接口
        App.getInstance().setOnMessageReadListener(null);
    }
}
