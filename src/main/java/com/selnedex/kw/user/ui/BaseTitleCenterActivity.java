/*
 * Gives activities a toolbar whose custom content is always the toolbar_title_center layout,
 * centred in ToolbarContainer at its own width. initToolBar(int), called by BaseActivity.onCreate,
 * attaches that layout, registers the toolbar, and then fills the Title text view from
 * initToolbarTitleRes() and the optional customTitleColor(). mTitleView is set only there, so
 * setTitle works only after that point in onCreate.
 */
package com.selnedex.kw.user.ui;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.utils.Constants;

/**
 * 功能：toolbar title 居中的activity,设置title通过 initToolbarTitleRes()
 */
public abstract class BaseTitleCenterActivity extends BaseActivity {
    protected TextView mTitleView;

    @Override
    protected boolean hasToolBar() {
        return true;
    }

    @Override
    protected int customToolBarStyle() {
        return Constants.TOOLBAR_STYLE_CUSTOM;
    }

    /**
     * toolbar 布局为toolbar_title_center,不必覆写该方法
     * @return
     */
    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_title_center;
    }

    @Override
    protected void initToolBar(int resId) {
        mToolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        if (customToolBarBgColor() != 0) {
            mToolbar.setBackgroundColor(getResources().getColor(customToolBarBgColor()));
        }
        RelativeLayout container = (RelativeLayout) mToolbar.findViewById(R.id.ToolbarContainer);
        // WRAP_CONTENT width with CENTER_IN_PARENT centres the title view itself within the
        // container.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        View toolbarContent = LayoutInflater.from(this).inflate(resId, null);
        container.addView(toolbarContent, rlp);
        setSupportActionBar(mToolbar);
        onToolbarInitiate(mToolbar);
        // initToolbarTitleRes() must return a valid string resource, or getString throws
        // Resources.NotFoundException.
        String title = getResources().getString(initToolbarTitleRes());
        // Looked up across the whole window after the title layout has been attached.
        mTitleView = (TextView) findViewById(R.id.Title);
        if (customTitleColor() != 0) {
            mTitleView.setTextColor(getResources().getColor(customTitleColor()));
        }
        mTitleView.setText(title);
    }

    /**
     * 返回title的字符串资源id
     *
     * @return
     */
    protected abstract int initToolbarTitleRes();

    /**
     * title 的color
     *
     * @return
     */
    protected int customTitleColor() {
        // 0 keeps the text colour from the layout.
        return 0;
    }

    /**
     * Takes a String, so calls with a String argument pick this overload over
     * Activity.setTitle(CharSequence) and change mTitleView rather than the activity title.
     */
    protected void setTitle(String title) {
        mTitleView.setText(title);
    }
}
