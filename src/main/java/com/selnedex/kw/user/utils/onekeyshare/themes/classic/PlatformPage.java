package com.selnedex.kw.user.utils.onekeyshare.themes.classic;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import com.selnedex.kw.user.utils.onekeyshare.CustomerLogo;
import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;

/**
 * Dialog listing the platforms to share to, one button per cell. Tapping a platform shares to it;
 * tapping a custom logo calls its listener.
 */
public abstract class PlatformPage {
    private final OnekeyShareThemeImpl mImpl;
    private Context mContext;
    private Dialog mDialog;
    // Landscape lays the cells out in one row, portrait in one column.
    private int mOrientation = LinearLayout.VERTICAL;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        mImpl = impl;
    }

    public void show(Context context) {
        mContext = context;
        onCreate();
    }

    public void onCreate() {
        PlatformPageAdapter adapter = newAdapter(mImpl.getCells());
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(mOrientation);
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, list));
        }
        mDialog = new Dialog(mContext);
        mDialog.setTitle("分享到");
        mDialog.setContentView(list);
        mDialog.show();
    }

    protected void requestLandscapeOrientation() {
        mOrientation = LinearLayout.HORIZONTAL;
    }

    protected void requestPortraitOrientation() {
        mOrientation = LinearLayout.VERTICAL;
    }

    void onCellClicked(Object cell, View view) {
        mDialog.dismiss();
        if (cell instanceof CustomerLogo) {
            ((CustomerLogo) cell).listener.onClick(view);
        } else {
            mImpl.share((Platform) cell);
        }
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
