/*
 * A bottom navigation bar with main, discovery and mine tabs plus a new-message marker, built by
 * inflating tab_home_page into this layout. Each tab container gets a click listener holding one
 * of the PAGE constants. onTabSelected swaps the chosen tab to its checked icon and colorPrimary
 * text, resets the other two to unchecked icons and edit_text, and then reports the page to the
 * PageSwitchedListener. setHasNewMessage toggles the marker on its own and does not touch the tab
 * state.
 */
package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.PageSwitchedListener;

public class HomePageTabHostView extends LinearLayout{

    private ViewGroup mMainPageView;

    private ViewGroup mDiscoveryView;

    private ViewGroup mMineView;

    private ImageView mMainPageIcon;

    private ImageView mDiscoveryIcon;

    private ImageView mMineIcon;

    /**
     * Shown or hidden only by setHasNewMessage.
     */
    private ImageView mNewMessageIv;

    private TextView mMainPageTv;

    private TextView mDiscoveryTv;

    private TextView mMineTv;

    /**
     * The values passed to the tab click listeners and to PageSwitchedListener; the switch in
     * onTabSelected uses the same numbers.
     */
    private static final int PAGE_MAIN = 0;

    private static final int PAGE_DISCOVERY = 1;

    private static final int PAGE_MINE = 2;

    private PageSwitchedListener mPageSwitchListener;

    public HomePageTabHostView(Context context) {
        super(context);
        // The layout must be inflated into this view before initView looks up its children.
        LayoutInflater.from(context).inflate(R.layout.tab_home_page,this);
        initView();
    }

    public HomePageTabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tab_home_page,this);
        initView();
    }

    private void initView(){
        mMainPageIcon = (ImageView)findViewById(R.id.Icon_home);
        mDiscoveryIcon = (ImageView)findViewById(R.id.Icon_Discovery);
        mMineIcon = (ImageView)findViewById(R.id.Icon_Mine);

        mMainPageTv = (TextView)findViewById(R.id.Title_home);
        mDiscoveryTv = (TextView)findViewById(R.id.Title_Discovery);
        mMineTv = (TextView)findViewById(R.id.Title_Mine);

        mNewMessageIv = (ImageView)findViewById(R.id.NewMessageIv);

        mMainPageView = (ViewGroup)findViewById(R.id.mainPage);
        mDiscoveryView = (ViewGroup)findViewById(R.id.DiscoveryView);
        mMineView = (ViewGroup)findViewById(R.id.MineView);

        // Each tab area, not just its icon, receives clicks and reports its constant.
        mMainPageView.setOnClickListener(new HomePageTabOnClickListener(PAGE_MAIN));
        mDiscoveryView.setOnClickListener(new HomePageTabOnClickListener(PAGE_DISCOVERY));
        mMineView.setOnClickListener(new HomePageTabOnClickListener(PAGE_MINE));
    }

    /**
     * Can be called from code as well as by a tap, for example to show the initial tab; each case
     * sets all three icons and labels, so no earlier highlight is left behind.
     */
    public void onTabSelected(int page){
        switch(page){
            case PAGE_MAIN:
                mMainPageIcon.setImageResource(R.mipmap.hometab_home_checked);
                mMainPageTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                mDiscoveryIcon.setImageResource(R.mipmap.hometab_discovery_unchecked);
                mDiscoveryTv.setTextColor(getResources().getColor(R.color.edit_text));

                mMineIcon.setImageResource(R.mipmap.hometab_mine_unchecked);
                mMineTv.setTextColor(getResources().getColor(R.color.edit_text));
                break;

            case PAGE_DISCOVERY:
                mDiscoveryIcon.setImageResource(R.mipmap.hometab_discovery_checked);
                mDiscoveryTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                mMainPageIcon.setImageResource(R.mipmap.hometab_home_unchecked);
                mMainPageTv.setTextColor(getResources().getColor(R.color.edit_text));

                mMineIcon.setImageResource(R.mipmap.hometab_mine_unchecked);
                mMineTv.setTextColor(getResources().getColor(R.color.edit_text));
                break;

            case PAGE_MINE:
                // The checked mipmap and colorPrimary mark the mine tab, while the other two
                // revert to their unchecked state.
                mMineIcon.setImageResource(R.mipmap.hometab_mine_checked);
                mMineTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                mMainPageIcon.setImageResource(R.mipmap.hometab_home_unchecked);
                mMainPageTv.setTextColor(getResources().getColor(R.color.edit_text));

                mDiscoveryIcon.setImageResource(R.mipmap.hometab_discovery_unchecked);
                mDiscoveryTv.setTextColor(getResources().getColor(R.color.edit_text));
                break;
            // Values other than 0, 1 or 2 leave the icons and colors unchanged.
            default:
                break;
        }
        // Runs after the switch for every value, including ones that restyled nothing, so the
        // listener is told of any page number; it must have been set beforehand.
        mPageSwitchListener.onPageSwitched(page);
    }

    /**
     * Any count above zero shows the marker, and zero or a negative count hides it; for example, 3
     * shows it and 0 hides it.
     */
    public void setHasNewMessage(int hasNewMessage){
        if(hasNewMessage>0){
            mNewMessageIv.setVisibility(View.VISIBLE);
        }else {
            // GONE also removes the marker's space from the layout, not just its pixels.
            mNewMessageIv.setVisibility(View.GONE);
        }
    }

    public void setPageSwitchListener(PageSwitchedListener listener){
        mPageSwitchListener = listener;
    }

    class HomePageTabOnClickListener implements View.OnClickListener{

        int mPage;

        HomePageTabOnClickListener(int page){
            mPage = page;
        }

        @Override
        public void onClick(View view) {
            onTabSelected(mPage);
        }
    }
}
