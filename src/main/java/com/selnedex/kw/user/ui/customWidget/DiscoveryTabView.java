/*
 * A three-button header for the recommend, near and hot pages that highlights the chosen button
 * and reports its index to a page-switch listener. The drawables are loaded once in initView and
 * reused on every restyle. Taps go from TabOnClickListener through onTabSelected, which restyles
 * before notifying. setPageSwitchListener must be called before the first tap.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.PageSwitchedListener;

/**
 * 发现界面的tab
 */

public class DiscoveryTabView extends LinearLayout {

    /**
     * These values are what the listener receives and what changeTabStyle switches on.
     */
    private static final int PAGE_RECOMMEND = 0;
    private static final int PAGE_NEAR = 1;
    private static final int PAGE_HOT = 2;

    private PageSwitchedListener mPageSwitchListener;
    private Context mContext;
    private Button mRecommendBtn, mHotBtn, mNearBtn;
    /**
     * The same drawable instances are reused on every restyle. The recommend and hot buttons get
     * their own white shapes when selected; near uses the plain white shape.
     */
    private Drawable mWhiteDrawable, mTransparentDrawable, mRecommendWhiteDrawable, mHotWhiteDrawable;

    public DiscoveryTabView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_discovery_toolbar, this);
        initView();
    }

    public DiscoveryTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.widget_discovery_toolbar, this);
        initView();
    }

    private void initView() {
        // Loaded here rather than on each tap, so changeTabStyle only swaps references.
        mRecommendWhiteDrawable = mContext.getResources().getDrawable(R.drawable.tab_recommend_white);
        mHotWhiteDrawable = mContext.getResources().getDrawable(R.drawable.tab_hot_white);
        mWhiteDrawable = mContext.getResources().getDrawable(R.drawable.shape_white);
        mTransparentDrawable = mContext.getResources().getDrawable(R.drawable.shape_transparent);
        mRecommendBtn = (Button) findViewById(R.id.Recommend);
        mNearBtn = (Button) findViewById(R.id.Near);
        mHotBtn = (Button) findViewById(R.id.Hot);
        mRecommendBtn.setOnClickListener(new TabOnClickListener(PAGE_RECOMMEND));
        mNearBtn.setOnClickListener(new TabOnClickListener(PAGE_NEAR));
        mHotBtn.setOnClickListener(new TabOnClickListener(PAGE_HOT));
    }

    public void onTabSelected(int page) {
        changeTabStyle(page);
        // Throws NullPointerException if setPageSwitchListener was never called.
        mPageSwitchListener.onPageSwitched(page);
    }

    public void setPageSwitchListener(PageSwitchedListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
    }

    /**
     * The selected button gets its white background and primary-colour text; the others get the
     * transparent background and white text. Any other position changes nothing.
     */
    public void changeTabStyle(int position) {
        switch (position) {
            case PAGE_RECOMMEND://0
                mRecommendBtn.setBackgroundDrawable(mRecommendWhiteDrawable);
                mRecommendBtn.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                mNearBtn.setBackgroundDrawable(mTransparentDrawable);
                mNearBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mHotBtn.setBackgroundDrawable(mTransparentDrawable);
                mHotBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case PAGE_NEAR://1
                mRecommendBtn.setBackgroundDrawable(mTransparentDrawable);
                mRecommendBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mNearBtn.setBackgroundDrawable(mWhiteDrawable);
                mNearBtn.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                mHotBtn.setBackgroundDrawable(mTransparentDrawable);
                mHotBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case PAGE_HOT:
                mRecommendBtn.setBackgroundDrawable(mTransparentDrawable);
                mRecommendBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mNearBtn.setBackgroundDrawable(mTransparentDrawable);
                mNearBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                mHotBtn.setBackgroundDrawable(mHotWhiteDrawable);
                mHotBtn.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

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
