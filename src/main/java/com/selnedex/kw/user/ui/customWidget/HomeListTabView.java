/*
 * A three-tab header strip that inflates tab_home_list into itself and gives each tab container a
 * click listener holding a fixed index from 0 to 2. A tap runs onTabSelected, which restyles the
 * labels and underline bars through changeTabStyle and then passes the index to the
 * PageSwitchedListener. changeTabStyle can also be called alone to restyle without notifying
 * anyone. setPageSwitchListener must be called before any tab is tapped, because onTabSelected
 * uses the listener with no null check.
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

public class HomeListTabView extends LinearLayout {

    private ViewGroup mList1Tab;

    private ViewGroup mList2Tab;

    private ViewGroup mList3Tab;

    private TextView mTab1Tv;

    private TextView mTab2Tv;

    private TextView mTab3Tv;

    private View mTabBottom1;

    private View mTabBottom2;

    private View mTabBottom3;

    /**
     * Told the selected index after every tab selection; stays null until setPageSwitchListener is
     * called.
     */
    private PageSwitchedListener mPageSwitchListener;

    private Context mContext;

    public HomeListTabView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls in initView can find them; initView must run after this line.
        LayoutInflater.from(context).inflate(R.layout.tab_home_list,this);
        initView();
    }

    public HomeListTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.tab_home_list,this);
        initView();
    }

    /**
     * Binds the child views and wires the tabs; the tab ids must exist in the layout, since
     * setOnClickListener is called on each lookup result.
     */
    private void initView(){
        mList1Tab = (ViewGroup)findViewById(R.id.tab1);
        mList2Tab = (ViewGroup)findViewById(R.id.tab2);
        mList3Tab = (ViewGroup)findViewById(R.id.tab3);

        mTab1Tv = (TextView) findViewById(R.id.Tv1);
        mTab2Tv = (TextView) findViewById(R.id.Tv2);
        mTab3Tv = (TextView) findViewById(R.id.Tv3);

        mTabBottom1 = findViewById(R.id.bottomView1);
        mTabBottom2 = findViewById(R.id.bottomView2);
        mTabBottom3 = findViewById(R.id.bottomView3);

        // Each index matches a case in changeTabStyle, so the first tab gives 0, the second 1 and
        // the third 2.
        mList1Tab.setOnClickListener(new TabOnClickListener(0));
        mList2Tab.setOnClickListener(new TabOnClickListener(1));
        mList3Tab.setOnClickListener(new TabOnClickListener(2));
    }

    /**
     * Restyles first and then notifies; for example, tapping the second tab passes 1 to both
     * calls, so the listener fires after the highlight has moved.
     */
    public void onTabSelected(int page){
        changeTabStyle(page);
        mPageSwitchListener.onPageSwitched(page);
    }

    /**
     * Gives the chosen tab the HomePageBtnValid text and bar color, and gives the other two
     * edit_text labels and transparent bars, so exactly one tab looks selected.
     */
    public void changeTabStyle(int position){
        switch(position){
            case 0:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));

                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                break;

            case 1:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));

                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                break;

            case 2:
                mTab1Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab2Tv.setTextColor(mContext.getResources().getColor(R.color.edit_text));
                mTab3Tv.setTextColor(mContext.getResources().getColor(R.color.HomePageBtnValid));

                mTabBottom1.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom2.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mTabBottom3.setBackgroundColor(mContext.getResources().getColor(R.color.HomePageBtnValid));
                break;

            // An index outside 0 to 2 leaves every tab's style as it was.
            default:
                break;
        }
    }

    public void setPageSwitchListener(PageSwitchedListener listener){
        mPageSwitchListener = listener;
    }

    /**
     * Holds the index given at construction, so a tab reports the same page each time it is
     * clicked.
     */
    class TabOnClickListener implements View.OnClickListener{

        int mPage;

        TabOnClickListener(int page){mPage = page;}

        @Override
        public void onClick(View view) {
            onTabSelected(mPage);
        }
    }
}
