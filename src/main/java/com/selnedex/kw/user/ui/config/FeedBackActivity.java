/*
 * Collects a feedback text and an optional contact, strips emoji and special characters from both
 * through FormatUtils, and posts them to the feedback URL. The screen focuses the feedback field
 * and asks for the soft keyboard 500 ms after setup, and again whenever an empty submission is
 * rejected. The reply is handled in onResponse: a "10000" code shows a thank-you toast, and the
 * screen closes after any reply that reaches that handler.
 */
package com.selnedex.kw.user.ui.config;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.JsonUtils;
import com.selnedex.kw.user.utils.ToastUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseCustomToolbarActivity implements View.OnClickListener{
    private EmojiconEditText mFeedBackEt; // 反馈内容
    private Button mCommitBtn;
    private EmojiconEditText mContactEt; // 联系方式
    /**
     * Used only to post the delayed keyboard requests to the main thread; no other timing is done
     * here.
     */
    private Handler mHandler;
    private HttpServer mHttpServer;

    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        mFeedBackEt = (EmojiconEditText) findViewById(R.id.FeedbackEt);
        mCommitBtn = (Button) findViewById(R.id.CommitBtn);
        mCommitBtn.setOnClickListener(this);
        mContactEt = (EmojiconEditText) findViewById(R.id.ContactEt);
        mHandler = new Handler();
        // Focus is requested first so that the later showSoftInput call targets a focused field.
        mFeedBackEt.requestFocus();
        /****** 要求弹出软键盘 *******/
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)mFeedBackEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mFeedBackEt, 0);
            }
        },500);
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_feedback;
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
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    /**
     * Only the commit button is routed here; the toolbar back button has its own listener in
     * onToolbarInitiate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.CommitBtn:
                commitFeedBack();
                break;
            default:
                break;
        }
    }

    /**
     * 提交意见
     */
    private void commitFeedBack() {
        String feedbackStr = mFeedBackEt.getText().toString();
        String contactStr = mContactEt.getText().toString();
        // 过滤emoji表情 和特殊字符
        String noEmojiContact = FormatUtils.filterEmoji(contactStr);
        contactStr = FormatUtils.stringFilter(noEmojiContact);

        // This check sees the raw text, so feedback made only of emoji passes here and is turned
        // into the placeholder text further down.
        if((feedbackStr == null) || (feedbackStr.equals(""))){
            ToastUtils.show(this, R.string.NothingToFeedBack);
            mFeedBackEt.requestFocus();
            // 未填写则要求弹出软键盘
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager)mFeedBackEt.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mFeedBackEt, 0);
                }
            },500);
        } else {

            // 反馈内容去除表情和特殊字符
            String noEmojiFeedback = FormatUtils.filterEmoji(feedbackStr);
            Log.i("MyTest","----------noEmojiFeedback= "+ noEmojiFeedback);

            String feedBack = FormatUtils.stringFilter(noEmojiFeedback);
            // If filtering removed everything, a fixed placeholder is sent so the content
            // parameter is never empty.
            if (feedBack.equals("")){
                feedBack  = "未提交有效内容";
            }

            // HTTP请求业务参数
            ArrayList<String> paramsName = new ArrayList<>();
            ArrayList<String> paramsValues = new ArrayList<>();

            paramsName.add("content");    paramsValues.add(feedBack);
            paramsName.add("origin"); paramsValues.add("0");
            if((contactStr != null) && (!contactStr.equals(""))){
                paramsName.add("contact");    paramsValues.add(contactStr);
            }

            // Request id 1 is the value onResponse switches on to handle this reply.
            mHttpServer.postRequest(Constants.FEEDBACK_URL, 1, mOnResponseListener,
                    true, true, paramsName, paramsValues, false);
        }

    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        switch (what){
            case 1:
                // The code is compared as the string "10000"; a missing code or any other value
                // skips the toast but still reaches finish below.
                String resultCode = JsonUtils.getString(response.get(), "code");
                if ( (resultCode != null) && (resultCode.equals("10000")) ) {
                    ToastUtils.show(this, R.string.ThankToFeedBack);
                }
                finish();
                break;
            default:
                break;
        }
    }
}
