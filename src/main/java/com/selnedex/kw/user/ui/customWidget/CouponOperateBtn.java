/*
 * A list-row button that shows whether a coupon can still be used, based on its end time and
 * original state, and passes taps to the list's listener. setCouponInfo attaches that listener
 * first. It then removes it again for expired or used coupons, which get grey styling and fixed
 * text.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.CouponListEntity;
import com.selnedex.kw.user.ui.mine.CouponListAdapter;

/**
 * 列表页面优惠券的执行按钮
 */
public class CouponOperateBtn extends Button {
    private Context mContext;
    private CouponListEntity mCouponListEntity;

    public CouponOperateBtn(Context context) {
        super(context);
        initView(context);
    }

    public CouponOperateBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

    }

    public void setCouponInfo(final CouponListEntity entity, final CouponListAdapter.StatusBtnClickListener listener, final CouponListAdapter.ChildViewHolder holder) {
        mCouponListEntity = entity;
        // getOriginState must not be null unless the coupon is already expired, because equals is
        // called on it.
        final String state = entity.getOriginState();
        // listener must be non-null for usable coupons, or a tap throws; it receives the entity
        // captured from this call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    listener.onStatusBtnClicked(entity);

            }
        });
        long currentTime = System.currentTimeMillis();
        // getOriginalEndTime is compared with the current epoch milliseconds. Expiry wins over
        // state, so an expired coupon in state 2 shows the expired text.
        if (currentTime > entity.getOriginalEndTime()) {//已过期优惠券
            setBackgroundResource(R.drawable.bg_home_coupon_btn_invalid);
            setTextColor(mContext.getResources().getColor(R.color.textInvalid));
            setText("已过期");
            setOnClickListener(null);
        }else if (state.equals("2")) {
            setBackgroundResource(R.drawable.bg_home_coupon_btn_invalid);
            setTextColor(mContext.getResources().getColor(R.color.textInvalid));
            setText("已使用");
            setOnClickListener(null);
            }else{
            setBackgroundResource(R.drawable.bg_home_coupon_btn_invalid);
            setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
            setBackgroundResource(R.drawable.bg_list_btn_valid);
            setClickable(true);
            setText("立即使用");
        }


    }

}
