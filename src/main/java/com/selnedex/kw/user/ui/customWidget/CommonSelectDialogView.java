/*
 * Dialog content view with a message plus a positive and a negative button. The caller gives each
 * button its action through the two setters.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;

public class CommonSelectDialogView extends RelativeLayout {

    private Context mContext;
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private TextView mCommonTipTv;
    private TextView mTitleTv;

    /**
     * When inflated from XML the view gets an empty message; only the string constructor shows
     * text.
     */
    public CommonSelectDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, "");
    }

    public CommonSelectDialogView(Context context, String message) {
        super(context);
        initView(context, message);
    }

    private void initView(final Context context, String message) {
        this.mContext = context;
        // Both buttons are looked up here, so the setters work right after construction. A button
        // with no listener set does nothing when tapped.
        LayoutInflater.from(context).inflate(R.layout.dialog_common_select, this);
        mPositiveBtn = (Button) findViewById(R.id.positiveBtn);
        mNegativeBtn = (Button) findViewById(R.id.NegativeBtn);
        mCommonTipTv = (TextView) findViewById(R.id.CommonMessageTv);
        mCommonTipTv.setText(message);
    }

    public void setOnPositiveBtnListener(OnClickListener onClickListener) {
        mPositiveBtn.setOnClickListener(onClickListener);
    }

    public void setOnNegativeBtnListener(OnClickListener onClickListener) {
        mNegativeBtn.setOnClickListener(onClickListener);
    }
}
