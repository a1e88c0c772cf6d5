/*
 * Dialog content view with a message text and a single positive button. The message comes from the
 * constructor, and the caller attaches the button's action through setOnPositiveBtnListener.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;

public class CommonMessageDialogView extends RelativeLayout {
    public static final int UPDATE_TYPE_FORCE = 0;
    public static final int UPDATE_TYPE_UNFORCE = 1;

    private Context mContext;
    private Button mPositiveBtn;
    private TextView mCommonTipTv;
    private TextView mTitleTv;
    private int mUpdateType;
    private String mUpdateUrl;

    /**
     * The XML constructor has no message, so the text view starts empty.
     */
    public CommonMessageDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, "");
    }

    public CommonMessageDialogView(Context context, String message) {
        super(context);
        initView(context, message);
    }

    private void initView(final Context context, String message) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog_common_message, this);
        mPositiveBtn = (Button) findViewById(R.id.positiveBtn);
        mCommonTipTv = (TextView) findViewById(R.id.CommonMessageTv);
        mCommonTipTv.setText(message);
    }

    /**
     * The listener goes straight to the button and nothing here closes the view, so the handler
     * has to dismiss whatever hosts it.
     */
    public void setOnPositiveBtnListener(OnClickListener onClickListener) {
        mPositiveBtn.setOnClickListener(onClickListener);
    }
}
