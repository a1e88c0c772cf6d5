/*
 * Builds an app update prompt in one of two modes, chosen once in initView. In forced mode the
 * prompt shows the forced tip and its own title and hides the cancel button. In the other mode it
 * shows the optional tip and keeps cancel. The caller supplies the listeners for both buttons, so
 * the view itself does nothing on a click.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;

public class UpdateDialogView extends RelativeLayout {
    public static final int UPDATE_TYPE_FORCE = 0;
    public static final int UPDATE_TYPE_UNFORCE = 1;

    private String mUpdateUrl;
    private int mUpdateType;
    private Context mContext;
    private TextView mTitleTv;
    private TextView mUpdateTipTv;
    private Button mUpdateBtn;
    private Button mCancelBtn;

    public UpdateDialogView(Context context, String updateUrl, int updateType) {
        super(context);
        mUpdateUrl = updateUrl;
        // Set before initView, because initView reads it to pick the mode.
        mUpdateType = updateType;
        initView(context);
    }

    public UpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without an update type, mUpdateType stays 0, which equals UPDATE_TYPE_FORCE. A view
        // built this way, or with the one-argument constructor, therefore shows the forced prompt
        // with no cancel button.
        initView(context);
    }

    public UpdateDialogView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.dialog_update, this);
        mTitleTv = (TextView)findViewById(R.id.Title);
        mUpdateBtn = (Button)findViewById(R.id.UpdateBtn);
        mCancelBtn = (Button)findViewById(R.id.CancelBtn);
        mUpdateTipTv = (TextView)findViewById(R.id.UpdateTipTv);
        if(mUpdateType==UPDATE_TYPE_FORCE){
            mUpdateTipTv.setText(getResources().getString(R.string.Update_Force));
            // Only forced mode sets the title here; in the other mode the title keeps whatever the
            // layout gives it.
            mTitleTv.setText("版本不兼容");
            mCancelBtn.setVisibility(View.GONE);
        }else{
            mUpdateTipTv.setText(getResources().getString(R.string.Update_unForce));
            mCancelBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setonCancelListener(OnClickListener onClickListener){
        mCancelBtn.setOnClickListener(onClickListener);
    }
    public void setonUpdateListener(OnClickListener onClickListener){
        mUpdateBtn.setOnClickListener(onClickListener);
    }

}
