/*
 * Shows one message in full. The message id comes from the MsgId intent extra. The activity
 * fetches the message from the server under request code 1 and fills in the title, content and a
 * relative creation time. On success it also marks the message read and asks the App to refresh
 * its server info. On failure it reports the error to the base class, whose block view reload
 * listener repeats the same fetch. The layout, toolbar and colours are supplied through the
 * BaseCustomToolbarActivity hooks.
 */
package com.selnedex.kw.user.ui.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.DateUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseCustomToolbarActivity{

    /**
     * Read from the MsgId extra and left null if the extra is missing. String concatenation then
     * puts the text "null" into the request URL.
     */
    private String mMsgId;
    private HttpServer mHttpServer;
    private TextView mTitleTv;
    private TextView mAuthorTv;
    private TextView mTimeTv;
    private String mTitle;
    private String mAuthor;
    private String mCreateTime;
    private TextView mContentTv;
    private String mContent;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        // Created before getMessageDetail runs, because the fetch uses it.
        mHttpServer = new HttpServer(this);
        mTitleTv = (TextView) findViewById(R.id.TitleTv);
        mAuthorTv = (TextView) findViewById(R.id.AuthorTv);
        mTimeTv = (TextView) findViewById(R.id.TimeTv);
        // Must be read before getMessageDetail, which puts it into both the URL and the request
        // body.
        mMsgId = getIntent().getStringExtra("MsgId");
        mContentTv = (TextView) findViewById(R.id.ContentTv);
        getMessageDetail();
    }

    /**
     * Sends the request under code 1, which onResponse and onResponseError match on. The URL is
     * the base URL, then the user id, then "/msg/", then the message id. The same user id and
     * message id also go into the body as name and value lists paired by index.
     */
    private void getMessageDetail() {
        ArrayList<String> BodyName = new ArrayList<String>();
        ArrayList<String> BodyValue = new ArrayList<String>();

        // The name at index 0 pairs with the value at index 0, and the same holds for index 1.
        BodyName.add(0,"customerId");
        BodyValue.add(0,App.getInstance().getCurrentUserId());

        BodyName.add(1,"msgId");
        BodyValue.add(1,mMsgId);

        mHttpServer.getRequest(Constants.USER_BASIC_INFO_URL + App.getInstance().getCurrentUserId()+"/msg/"+ mMsgId, 1,
                mOnResponseListener, true, false, BodyName, BodyValue, true);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_message_detail;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);

        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        JSONObject datasJson = null;
        switch (what)
        {
            case 1:
                // Throws JSONException, which this method declares, if the body has no "data"
                // object.
                datasJson = response.get().getJSONObject("data");
                mTitle = JsonUtils.getString(datasJson, "title");
                mTitleTv.setText(mTitle);
                mContent = JsonUtils.getString(datasJson, "content");
                mContentTv.setText(mContent);

                // Formatted against the current time with the same formatter the message list
                // uses, so both screens show the same relative text.
                long CreateTime = JsonUtils.getLong(datasJson, "createTime");
                mCreateTime = DateUtils.toMessagePeriodFormat(CreateTime, System.currentTimeMillis());
                mTimeTv.setText(mCreateTime);
                // Called only after every view has been filled, to report that the first server
                // data has arrived.
                onInitServerDataReceived();

                // Runs on every successful response, including reloads from the block view. The
                // badge then takes the server's unread count, which counts this message as read.
                App.getInstance().onMessageRead(mMsgId);
                App.getInstance().updateServerInitInfo();
                break;
        }
    }

    @Override
    protected void onResponseError(int what, Response<JSONObject> response) {
        // Lets the base class handle the error first, then reports the failure for code 1.
        super.onResponseError(what, response);
        switch (what)
        {
            case 1:
                onInitServerDataError();
                break;
        }
    }

    @Override
    protected boolean needServerDataOnCreate() {
        return true;
    }

    @Override
    protected View.OnClickListener getBlockViewReloadListener() {
        return new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            getMessageDetail();
          }
        } ;
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }
}
