/*
 * Runs one share and hears its result. show() stores the params and custom logos, then either
 * shares straight to a named platform or opens a landscape or portrait platform page, whose taps
 * call back into getCells() and share(). The object is its own PlatformActionListener: a finished
 * share sets the back_from_shared flag of the screen picked by the static OPERATE_TYPE, then tells
 * the static shareResultListener. Both statics are shared by every instance.
 */
package com.selnedex.kw.user.utils.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.ui.homepage.ShareResultListener;
import com.selnedex.kw.user.ui.homepage.TicketDetailActivity;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.PlatformPage;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.land.PlatformPageLand;
import com.selnedex.kw.user.utils.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one share of the classic theme and hears its result.
 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
    /**
     * The screen told when a share succeeds; set by the screen that opens the share popup.
     */
    public static ShareResultListener shareResultListener;
    /**
     * Which screen shared: 3 HomePageActivity, 2 TicketDetailActivity. Screens set it right after
     * starting the share, before the result arrives.
     */
    public static int OPERATE_TYPE;

    /**
     * Fixed platform cells in page order; getCells() always puts the custom logos after them.
     */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};

    private Platform.ShareParams mShareParams;
    private ArrayList<CustomerLogo> mCustomerLogos;

    void show(Context context, String platform, Platform.ShareParams shareParams,
              ArrayList<CustomerLogo> customerLogos) {
        // Stored before either branch, because share() and getCells() read these fields later,
        // after the page is tapped.
        mShareParams = shareParams;
        mCustomerLogos = customerLogos;
        if (platform != null) {
            // A named platform skips the page, so the custom logos are not shown in this case.
            share(ShareSDK.getPlatform(platform));
            return;
        }
        PlatformPage page;
        // Only landscape gets the land page; portrait and every other orientation value get the
        // portrait page.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }

    /**
     * The cells of the platform page: the platforms, then the custom logos.
     */
    public ArrayList<Object> getCells() {
        ArrayList<Object> cells = new ArrayList<>();
        for (String name : PLATFORMS) {
            cells.add(ShareSDK.getPlatform(name));
        }
        cells.addAll(mCustomerLogos);
        return cells;
    }

    public void share(Platform platform) {
        // The listener is set before sharing, so this instance's onComplete, onError or onCancel
        // receives the result.
        platform.setPlatformActionListener(this);
        platform.share(mShareParams);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only share actions count; a result for any other action code changes nothing.
        if (action != Platform.ACTION_SHARE) {
            return;
        }
        // An OPERATE_TYPE other than 3 or 2 sets no flag, but the listener below is still told.
        if (OPERATE_TYPE == 3) {
            HomePageActivity.back_from_shared = true;
        } else if (OPERATE_TYPE == 2) {
            TicketDetailActivity.back_from_shared = true;
        }
        if (shareResultListener != null) {
            shareResultListener.onShareSucceed();
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Errors are only printed; no screen listener hears about them.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }
}
