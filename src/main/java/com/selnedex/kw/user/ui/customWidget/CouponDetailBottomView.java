/*
 * Shows either an action area or a single blocking message at the bottom of a coupon detail
 * screen, based on a JSON response. initView inflates the layout and caches its children.
 * setCouponInfo then reads the response's data object and sets which area is visible, the button
 * text and the counts. Taps are not handled here. They are forwarded to listeners that callers
 * register with the two setters, which may be called at any time after construction.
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
import com.selnedex.kw.user.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在优惠券详情页底部的操作view
 */
public class CouponDetailBottomView extends RelativeLayout {
    private Context mContext;
    /**
     * Receives execute-button taps; while it is null those taps do nothing.
     */
    private OnOperateCouponDetailListener mOnOperateCouponDetailListener;
    /**
     * mBlockOperateView replaces mOperateView whenever the coupon can't be acted on; every branch
     * of setCouponInfo sets the visibility of both, so exactly one of them shows.
     */
    private TextView mBlockOperateView, mTicketAmountTv, mVisitAmountTv;
    private View mOperateView;
    private Button mExecuteBtn, mShareBtn;
    /**
     * Target of the share button. It is kept in a field so the single listener installed in
     * initView can forward to whatever was set last.
     */
    private View.OnClickListener mShareBtnListener;

    public CouponDetailBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CouponDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * findViewById only finds the children once the layout has been inflated into this view, so
     * the inflate call has to come first.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_coupon_detail_bottom, this);
        mBlockOperateView = (TextView) findViewById(R.id.BlockOperateView);
        mOperateView = findViewById(R.id.OperateView);
        mExecuteBtn = (Button) findViewById(R.id.executeBtn);
        mShareBtn = (Button) findViewById(R.id.ShareBtn);
        mTicketAmountTv = (TextView) findViewById(R.id.TicketAmount);
        mVisitAmountTv = (TextView) findViewById(R.id.VisitAmount);
        // The share button forwards through mShareBtnListener instead of taking the caller's
        // listener directly. This way setShareBtnListener works before or after this point, and
        // while it is null a tap does nothing.
        mShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareBtnListener != null) {
                    mShareBtnListener.onClick(view);
                }
            }
        });

    }

    /**
     * Picks one of three displays: expired, actionable, or blocked. It throws JSONException when
     * data is missing, and on the actionable-and-started path when balance or viewcount is
     * missing. parseInt throws NumberFormatException when webviewStatus isn't a decimal integer.
     * Times are compared with System.currentTimeMillis, so startTime and endTime are taken as
     * epoch milliseconds.
     */
    public void setCouponInfo(JSONObject resultJson) throws JSONException {
        long currentTime = System.currentTimeMillis();
        JSONObject dataJson = resultJson.getJSONObject("data");
        String statusStr = JsonUtils.getString(dataJson, "webviewStatus");
        String obtainType = JsonUtils.getString(dataJson, "obtainType");
        long startTime = JsonUtils.getLong(dataJson, "startTime");
        long endTime = JsonUtils.getLong(dataJson, "endTime");
        int status = Integer.parseInt(statusStr);
        // Expiry is checked before status, so any status past endTime shows the expired text. For
        // example, status 3 with an endTime one second ago is shown as expired.
        if (currentTime > endTime) {//已过期优惠券
            mOperateView.setVisibility(View.GONE);
            mBlockOperateView.setVisibility(View.VISIBLE);
            mBlockOperateView.setText(R.string.Coupon_Expired);
        } else if (status == 3 || status == 8 ||
                status == 11 || status == 10) {//可执行
            mOperateView.setVisibility(View.VISIBLE);
            mBlockOperateView.setVisibility(View.GONE);
            // Actionable statuses stay blocked until startTime has passed. Because the test is
            // strict, a startTime equal to now still counts as not started.
            if (currentTime > startTime) {
                if (status == 3) {
                    // An obtainType other than "1" to "4" leaves the button text from the layout or
                    // an earlier call.
                    if (obtainType.equals("1")) {
                        mExecuteBtn.setText(R.string.Coupon_GetNow);
                    }
                    if (obtainType.equals("2")) {
                        mExecuteBtn.setText(R.string.Coupon_Shake);
                    }
                    if (obtainType.equals("3")) {
                        mExecuteBtn.setText(R.string.Coupon_share);
                        mShareBtn.setVisibility(View.GONE);
                    }
                    if (obtainType.equals("4")) {
                        mExecuteBtn.setText(R.string.Coupon_Sign);
                    }
                }
                if (status == 8) {
                    mExecuteBtn.setText(R.string.Coupon_Shake);
                }
                if (status == 10) {
                    mExecuteBtn.setText(R.string.Share);
                    mShareBtn.setVisibility(View.GONE);
                }
                if (status == 11) {
                    mExecuteBtn.setText(R.string.Coupon_Sign);
                }
                // Each call attaches a new execute listener, replacing the previous one; it reads
                // mOnOperateCouponDetailListener at tap time.
                mExecuteBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnOperateCouponDetailListener != null) {
                            mOnOperateCouponDetailListener.onOperate();
                        }
                    }
                });
                // balance and viewcount are read only on this path. If either is missing, getInt
                // throws after the button text and visibility have already changed.
                int balance = dataJson.getInt("balance");
                mTicketAmountTv.setText(balance + "");
                int viewcount = dataJson.getInt("viewcount");
                // The number is joined directly to the suffix string; for example, viewcount 25
                // gives "25" followed by the suffix.
                mVisitAmountTv.setText(viewcount + getResources().getString(R.string.ViewCountSuffix));

            } else {//即将发售
                mOperateView.setVisibility(View.GONE);
                mBlockOperateView.setVisibility(View.VISIBLE);
                mBlockOperateView.setText(R.string.Coupon_NotStart);
            }
        } else {//不可执行
            mOperateView.setVisibility(View.GONE);
            mBlockOperateView.setVisibility(View.VISIBLE);
            //判断当前优惠券的返回状态
            switch (status) {
                case 1:
                    mBlockOperateView.setText(R.string.Coupon_none);
                    break;
                case 2://即将发售
                    mBlockOperateView.setText(R.string.Coupon_NotStart);
                    break;
                case 4:
                    mBlockOperateView.setText(R.string.Coupon_Over);
                    break;
                case 5://已领取
                    mBlockOperateView.setText(R.string.Coupon_HasOwned);
                    break;
                case 6://已使用
                    mBlockOperateView.setText(R.string.Coupon_HasUsed);
                    break;
            }
        }
    }

    /**
     * 执行按钮事件监听器
     */
    public interface OnOperateCouponDetailListener {
        /**
         * Called with no arguments on each execute tap, so the receiver has to keep any coupon
         * data it needs itself.
         */
        void onOperate();
    }

    /**
     * Can be set before or after setCouponInfo, because the execute listener reads this field when
     * the button is tapped.
     */
    public void setOnOperateCouponDetailListener(OnOperateCouponDetailListener onOperateCouponDetailListener) {
        mOnOperateCouponDetailListener = onOperateCouponDetailListener;
    }

    public void setShareBtnListener(OnClickListener shareBtnListener) {
        mShareBtnListener = shareBtnListener;
    }
}
