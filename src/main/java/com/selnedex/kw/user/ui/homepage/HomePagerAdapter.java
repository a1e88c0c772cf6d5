package com.selnedex.kw.user.ui.homepage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager adapter over a fixed list of pages (welcome pages, home and discovery lists, my
 * coupons).
 */
public class HomePagerAdapter extends PagerAdapter {
    private ArrayList<ViewGroup> mListViews;

    public HomePagerAdapter(ArrayList<ViewGroup> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view instance is removed and re-added. instantiateItem returns it as the
        // key, so isViewFromObject compares identity.
        container.removeView(mListViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
