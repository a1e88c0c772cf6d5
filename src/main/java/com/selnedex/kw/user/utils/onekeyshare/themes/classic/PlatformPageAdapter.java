/*
 * Turns the page's cell list into buttons on demand. A custom logo shows its label with its bitmap
 * on the left, and a platform shows a label made from its name. Each button's click goes back to
 * the owning PlatformPage with the cell and the clicked view.
 */
package com.selnedex.kw.user.utils.onekeyshare.themes.classic;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.Platform;

import com.selnedex.kw.user.utils.onekeyshare.CustomerLogo;

import java.util.ArrayList;

/**
 * Builds one button per cell of the platform page.
 */
public class PlatformPageAdapter {
    private final PlatformPage mPage;
    private final ArrayList<Object> mCells;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells) {
        mPage = page;
        mCells = cells;
    }

    public int getCount() {
        return mCells.size();
    }

    public View getView(int position, ViewGroup parent) {
        // Declared final so the click listener below can capture the cell of this position.
        final Object cell = mCells.get(position);
        Button button = new Button(parent.getContext());
        if (cell instanceof CustomerLogo) {
            CustomerLogo logo = (CustomerLogo) cell;
            button.setText(logo.label);
            // A logo with no bitmap still gets a text-only button.
            if (logo.logo != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(
                        new BitmapDrawable(parent.getResources(), logo.logo), null, null, null);
            }
        } else {
            // Any cell that is not a CustomerLogo is cast to Platform, so the list may hold only
            // these two types.
            button.setText(platformLabel(((Platform) cell).getName()));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPage.onCellClicked(cell, v);
            }
        });
        return button;
    }

    private static String platformLabel(String name) {
        // Names with no case, such as QQ, are shown as the raw platform name.
        switch (name) {
            case "Wechat":
                return "微信好友";
            case "WechatMoments":
                return "微信朋友圈";
            case "SinaWeibo":
                return "新浪微博";
            default:
                return name;
        }
    }
}
