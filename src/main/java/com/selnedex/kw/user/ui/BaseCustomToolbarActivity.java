/*
 * Fixes the toolbar to the custom style, so BaseActivity uses its custom toolbar layout and calls
 * initToolBar(int) with the subclass's getCustomToolBarContentResId(). That method tints the
 * toolbar if asked, centres the inflated content inside ToolbarContainer at full width, and only
 * then registers the toolbar as the action bar.
 */
package com.selnedex.kw.user.ui;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.utils.Constants;

/**
 * 功能：当样式为CustomToolStyle时，使用该方便拓展
 */
public abstract class BaseCustomToolbarActivity extends BaseActivity {
    @Override
    protected boolean hasToolBar() {
        return true;
    }

    @Override
    protected int customToolBarStyle() {
        return Constants.TOOLBAR_STYLE_CUSTOM;
    }

    @Override
    protected void initToolBar(int resId) {
        mToolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        if (customToolBarBgColor() != 0) {
            mToolbar.setBackgroundColor(getResources().getColor(customToolBarBgColor()));
        }
        // ToolbarContainer must be a RelativeLayout inside the toolbar, or the cast fails.
        RelativeLayout container = (RelativeLayout) mToolbar.findViewById(R.id.ToolbarContainer);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        View toolbarContent = LayoutInflater.from(this).inflate(resId, null);
        container.addView(toolbarContent, rlp);
        setSupportActionBar(mToolbar);
        // Called after the content is attached, so subclasses can look up its views here.
        onToolbarInitiate(mToolbar);
    }
}
