/*
 * A four-tab header where tapping a tab highlights it and tells a page-switch listener which
 * index, 0 to 3, was chosen. Each tab container gets a TabOnClickListener that holds its index. A
 * tap goes through onTabSelected, which restyles first and then notifies. changeTabStyle can also
 * be called on its own to move the highlight without notifying. setPageSwitchListener must be
 * called before any tap.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.PageSwitchedListener;

/**
 * 优惠券界面的tab
 */

public class CouponTabView extends LinearLayout {
    /**
     * Must be set before the first tab tap, because onTabSelected calls it without a null check.
     */
    private PageSwitchedListener mPageSwitchListener;
    private Context mContext;
    /**
     * Fields numbered 1 to 4 belong to tab indexes 0 to 3. The containers take the taps; the
     * labels and underline views show the highlight.
     */
    private ViewGroup mList1Tab, mList2Tab, mList3Tab, mList4Tab;
    private View mTabBottom1, mTabBottom2, mTabBottom3, mTabBottom4;
    private TextView mTab1Tv, mTab2Tv, mTab3Tv, mTab4Tv;

    public CouponTabView(Context context) {
        super(context);
        mContext = context;
        // The layout must be inflated before initView, whose findViewById calls search the
        // children added here.
        LayoutInflater.from(context).inflate(R.layout.tab_coupon, this);
        initView();
    }

    public CouponTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tab_coupon, this);
        initView();
    }

    private void initView() {
        mList1Tab = (ViewGroup) findViewById(R.id.tab1);
        mList2Tab = (ViewGroup) findViewById(R.id.tab2);
        mList3Tab = (ViewGroup) findViewById(R.id.tab3);
        mList4Tab = (ViewGroup) findViewById(R.id.tab4);
        mTab1Tv = (TextView) findViewById(R.id.Tv1);
        mTab2Tv = (TextView) findViewById(R.id.Tv2);
        mTab3Tv = (TextView) findViewById(R.id.Tv3);
        mTab4Tv = (TextView) findViewById(R.id.Tv4);
        mTabBottom1 = findViewById(R.id.bottomView1);
        mTabBottom2 = findViewById(R.id.bottomView2);
        mTabBottom3 = findViewById(R.id.bottomView3);
        mTabBottom4 = findViewById(R.id.bottomView4);
        // Each index passed here is the value the listener later receives for that tab.
        mList1Tab.setOnClickListener(new TabOnClickListener(0));
        mList2Tab.setOnClickListener(new TabOnClickListener(1));
        mList3Tab.setOnClickListener(new TabOnClickListener(2));
        mList4Tab.setOnClickListener(new TabOnClickListener(3));
    }

    /**
     * Also callable from code. A page outside 0 to 3 leaves the styles unchanged but is still
     * passed to the listener.
     */
    public void onTabSelected(int page) {
        changeTabStyle(page);
        mPageSwitchListener.onPageSwitched(page);
    }

    /**
     * Each case gives the chosen tab's label and underline the highlight colour and resets the
     * other three. The result therefore depends only on position, not on which tab was selected
     * before.
     */
    public void changeTabStyle(int position) {
        switch (position) {
            case 0:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab4Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom4.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

                break;
            case 1:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab4Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom4.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                break;
            case 2:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTab4Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom4.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                break;
            case 3:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab4Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom4.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                break;
        }
    }

    public void setPageSwitchListener(PageSwitchedListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
    }

    /**
     * Holds a fixed tab index so one class serves all four tabs. It is an inner class because it
     * calls onTabSelected on the enclosing view.
     */
    class TabOnClickListener implements OnClickListener {
        int mPage;

        TabOnClickListener(int page) {
            mPage = page;
        }

        @Override
        public void onClick(View view) {
            // Runs the same restyle-then-notify path as a call from code.
            onTabSelected(mPage);
        }
    }

}
