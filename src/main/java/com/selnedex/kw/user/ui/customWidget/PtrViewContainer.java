/*
 * Wraps a pull-to-refresh frame that contains a RecyclerView, plus an overlay for failed or empty
 * loads with a hint text and one button. Callers report results through setReceivedData, httpError
 * and setHttpError. When the frame resets and no data has arrived, the overlay appears with either
 * network-error wording or the configured no-data hint. The button hides the overlay and runs
 * either the reload listener or the special listener, depending on mHasSpecialOperate and
 * mHttpError. The state flags must be set before a refresh ends, because the reset callback reads
 * them at that moment.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.selnedex.kw.user.R;

public class PtrViewContainer extends FrameLayout {

    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    private RecyclerView mRecyclerView;

    private ViewGroup mFailedView;

    private Button mReloadBtn;

    private View.OnClickListener mReloadListener;

    private View.OnClickListener mSpecialListener;

    private Context mContext;

    /**
     * False until a caller reports data; the reset callback shows the overlay only while this is
     * false.
     */
    private boolean mReceivedData;

    private TextView mErrorHintTv;

    private String mNoDataHint;

    private String mSpecialBtnHint;

    private String mBtnHint;

    /**
     * Chooses between error and no-data wording, and, when a special operation is enabled, which
     * listener the button runs.
     */
    private boolean mHttpError;

    /**
     * When false, the button always runs the reload listener, whatever mHttpError is.
     */
    private boolean mHasSpecialOperate;

    public PtrViewContainer(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public PtrViewContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // The frame layout must be inflated before the lookups below can find its children.
        LayoutInflater.from(context).inflate(R.layout.base_ptr_frame, this);

        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mFailedView = (ViewGroup) findViewById(R.id.FailedView);
        mReloadBtn = (Button) findViewById(R.id.ReloadButton);
        mErrorHintTv = (TextView) findViewById(R.id.ErrorHintTv);

        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the overlay before dispatching; INVISIBLE keeps its layout space. If the
                // chosen listener is null, nothing runs, but the overlay stays hidden.
                mFailedView.setVisibility(INVISIBLE);
                // Special on with an HTTP error runs reload, special on without an error runs the
                // special listener, and special off always runs reload.
                if(mHasSpecialOperate){
                    if(mHttpError){
                        if (mReloadListener != null){
                            mReloadListener.onClick(view);
                        }
                    }else {
                        if(mSpecialListener != null){
                            mSpecialListener.onClick(view);
                        }
                    }
                }else {
                    if (mReloadListener != null){
                        mReloadListener.onClick(view);
                    }
                }
            }
        });

        // Called by the pull-to-refresh frame on reset; the overlay decision is made here, not
        // when the data arrives.
        mPtrClassicFrameLayout.setResetListener(new PtrFrameLayout.ResetListener() {
            @Override
            public void onRefreshReset() {
                if(!mReceivedData){
                    mFailedView.setVisibility(VISIBLE);
                    if(mHttpError){
                        // A network error always uses the fixed network-error hint and retry label
                        // and ignores the custom hints.
                        mErrorHintTv.setText("网络出了点小问题");
                        mReloadBtn.setText("重试");
                    }else {
                        // A null hint leaves the view's current text in place, which can be the
                        // wording from an earlier error.
                        if (mNoDataHint != null) {
                            mErrorHintTv.setText(mNoDataHint);
                        }
                        if (mSpecialBtnHint != null) {
                            mReloadBtn.setText(mSpecialBtnHint);
                        }
                        if (mBtnHint != null && !mBtnHint.equals("")) {
                            mReloadBtn.setText(mBtnHint);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the error overlay at once instead of waiting for the reset callback, and ends any
     * running refresh or load-more. It does not set mHttpError, so the button's routing follows
     * the flag's earlier value.
     */
    public void onSimpleHttpError(){
        mFailedView.setVisibility(VISIBLE);
        mErrorHintTv.setText("网络出了点小问题");
        mReloadBtn.setText("重试");
        if(mPtrClassicFrameLayout.isRefreshing()){
            mPtrClassicFrameLayout.refreshComplete();
        }
        if(mPtrClassicFrameLayout.isLoadingMore()){
            mPtrClassicFrameLayout.loadMoreComplete(true);
        }
    }

    public PtrClassicFrameLayout getPtrClassicFrameLayout(){
        return  mPtrClassicFrameLayout;
    }

    public RecyclerView getRecyclerView(){
        return mRecyclerView;
    }

    public void setReloadListener(View.OnClickListener onClickListener){
        mReloadListener = onClickListener;
    }

    public void setReceivedData(boolean receivedData){
        mReceivedData = receivedData;
    }

    /**
     * Records the flag before ending any refresh or load-more, so the reset callback reads the new
     * value.
     */
    public void httpError(boolean error){

        mHttpError = error;
        if(mPtrClassicFrameLayout.isRefreshing()){
            mPtrClassicFrameLayout.refreshComplete();
        }
        if(mPtrClassicFrameLayout.isLoadingMore()){
            mPtrClassicFrameLayout.loadMoreComplete(true);
        }
    }

    public void setNodataHint(String noDataHint){
        mNoDataHint = noDataHint;
    }

    /**
     * Sets only the flag and leaves any running refresh alone, unlike httpError.
     */
    public void setHttpError(boolean httpError){
        mHttpError = httpError;
    }

    public void setSpecialBtnHint(String btnHint){
        mSpecialBtnHint = btnHint;
    }

    public void setSpecialBtnListener(View.OnClickListener listener){
        mSpecialListener = listener;
    }

    /**
     * Enables the routing in the button handler that can send a click to the special listener
     * instead of reload.
     */
    public void setHasSpecialOperate(boolean hasSpecialOperate){
        mHasSpecialOperate = hasSpecialOperate;
    }

}
