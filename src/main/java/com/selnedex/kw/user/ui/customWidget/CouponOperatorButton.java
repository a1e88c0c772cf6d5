/*
 * Shows a home-list coupon's claim status through the button's style, clickability and text.
 * setCouponInfo decides clickability from the numeric status and the start time, and picks the
 * text from the status and obtainType. It forwards taps, with the entity and the row holder, to
 * the adapter's listener. setStatusIgnoreClickedEvent restyles from a status alone but reads
 * obtainType from the entity stored by setCouponInfo, so it needs that call first for statuses 3
 * and 5.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.HomeListEntity;
import com.selnedex.kw.user.ui.homepage.ChildViewHolder;
import com.selnedex.kw.user.ui.homepage.RecyclerAdapter;

/**
 * 列表页面优惠券的执行按钮
 */
public class CouponOperatorButton extends Button {
    private Context mContext;
    /**
     * Set only by setCouponInfo; read again by setStatusIgnoreClickedEvent.
     */
    private HomeListEntity mHomeListEntity;

    public CouponOperatorButton(Context context) {
        super(context);
        initView(context);
    }

    public CouponOperatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;

    }

    /**
     * A status of 3, 8, 10 or 11 is actionable only once the entity's start time has strictly
     * passed the current epoch milliseconds. Example: status 8 with a start time an hour ahead
     * gives the grey style, no clicks and the not-started text.
     */
    public void setCouponInfo(final HomeListEntity entity, final RecyclerAdapter.StatusBtnClickListener listener, final ChildViewHolder holder) {
        mHomeListEntity = entity;
        final int status = entity.getStatus();
        long currentTime = System.currentTimeMillis();
        if ((status == 3 || status == 8 ||
                status == 11 || status == 10) && (currentTime > entity.getStartTime())) {//可执行
            setBackgroundResource(R.drawable.bg_list_btn_valid);
            setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
            setClickable(true);
            // listener must be non-null. A new listener is attached on every bind, so a reused row
            // reports the entity and holder from its latest call.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onHomeStatusBtnClicked(entity, holder);
                }
            });
        } else {
            // No listener is attached or removed on this path; only clickability is turned off.
            setBackgroundResource(R.drawable.bg_home_coupon_btn_invalid);
            setTextColor(mContext.getResources().getColor(R.color.textInvalid));
            setClickable(false);
        }


        // The text is chosen separately from the style. Statuses with no case, such as 7 or 9,
        // keep the previous text.
        switch (status) {
            case 1:
                setText(R.string.Coupon_none);
                break;
            case 2://即将发售
                setText(R.string.Coupon_NotStart);
                break;
            // An obtainType other than "1" to "4" leaves the text unchanged.
            case 3://正常领取(需要判断obtainType)
                // getObtainType must be non-null once the start has passed, and in case 5, because
                // equals is called on it.
                if (currentTime > entity.getStartTime()) {
                    if (entity.getObtainType().equals("1")) {
                        setText(R.string.Coupon_GetNow);
                    }
                    if (entity.getObtainType().equals("2")) {
                        setText(R.string.Coupon_Shake);
                    }
                    if (entity.getObtainType().equals("3")) {
                        setText(R.string.Coupon_share);
                    }
                    if (entity.getObtainType().equals("4")) {
                        setText(R.string.Coupon_Sign);
                    }
                } else {
                    setText(R.string.Coupon_NotStart);
                }
                break;
            case 8://摇一摇领取
                if (currentTime > entity.getStartTime()) {
                    setText(R.string.Coupon_Shake);
                } else {
                    setText(R.string.Coupon_NotStart);
                }
                break;
            case 10://分享领取
                if (currentTime > entity.getStartTime()) {
                    setText(R.string.Coupon_share);
                } else {
                    setText(R.string.Coupon_NotStart);
                }
                break;
            case 11://签到领取
                if (currentTime > entity.getStartTime()) {
                    setText(R.string.Coupon_Sign);
                } else {
                    setText(R.string.Coupon_NotStart);
                }
                break;
            case 4:
                setText(R.string.Coupon_Over);
                break;
            // Status 5 uses obtainType to choose the owned, transferred or signed text; types 1
            // and 2 give the same text.
            case 5:
                if (mHomeListEntity.getObtainType().equals("1")) {
                    setText(R.string.Coupon_HasOwned);
                }
                if (mHomeListEntity.getObtainType().equals("2")) {
                    setText(R.string.Coupon_HasOwned);
                }
                if (mHomeListEntity.getObtainType().equals("3")) {
                    setText(R.string.Coupon_Transfered);
                }
                if (mHomeListEntity.getObtainType().equals("4")) {
                    setText(R.string.Coupon_Signed);
                }
                break;
            case 6://已使用
                setText(R.string.Coupon_HasUsed);
                break;
        }
    }
    /**
     * 设置不论什么状态都忽略掉点击事件
     */
    public void setStatusIgnoreClickedEvent(int status) {
        // Clickable only for 3 or 8, whatever the start time. No click listener is set or removed
        // here, so taps still reach whatever setCouponInfo attached.
        if (status == 3 || status == 8) {//可执行
            setBackgroundResource(R.drawable.bg_list_btn_valid);
            setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
            setClickable(true);
        } else {
            setBackgroundResource(R.drawable.bg_home_coupon_btn_invalid);
            setTextColor(mContext.getResources().getColor(R.color.textInvalid));
            setClickable(false);
        }


        switch (status) {
            case 1:
                setText(R.string.Coupon_none);
                break;
            case 2://即将发售
                setText(R.string.Coupon_NotStart);
                break;
            // Type 2 has no branch here, so it keeps the previous text; type 3 uses the transfer
            // string rather than the share string.
            case 3://正常领取(需要判断obtainType)
                if (mHomeListEntity.getObtainType().equals("1")) {
                    setText(R.string.Coupon_GetNow);
                }
                if (mHomeListEntity.getObtainType().equals("3")) {
                    setText(R.string.Coupon_Transfer);
                }
                if (mHomeListEntity.getObtainType().equals("4")) {
                    setText(R.string.Coupon_Sign);
                }
                break;
            case 8://摇一摇领取
                setText(R.string.Coupon_Shake);
                break;
            case 4:
                setText(R.string.Coupon_Over);
                break;
            case 5:
                if (mHomeListEntity.getObtainType().equals("1")) {
                    setText(R.string.Coupon_HasOwned);
                }
                if (mHomeListEntity.getObtainType().equals("2")) {
                    setText(R.string.Coupon_HasOwned);
                }
                if (mHomeListEntity.getObtainType().equals("3")) {
                    setText(R.string.Coupon_Transfered);
                }
                if (mHomeListEntity.getObtainType().equals("4")) {
                    setText(R.string.Coupon_Signed);
                }
                break;
            case 6://已使用
                setText(R.string.Coupon_HasUsed);
                break;
        }

    }
}
