package com.selnedex.kw.user.utils.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;

/**
 * Collects the share content and shares it through ShareSDK: straight to the platform when one is
 * set, otherwise through the theme's platform page.
 */
public class OnekeyShare {
    private final Platform.ShareParams mShareParams = new Platform.ShareParams();
    private final ArrayList<CustomerLogo> mCustomerLogos = new ArrayList<>();
    private String mPlatform;
    private OnekeyShareTheme mTheme = OnekeyShareTheme.CLASSIC;

    /**
     * There is no edit page, so every share is silent.
     */
    public void setSilent(boolean silent) {
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setTheme(OnekeyShareTheme theme) {
        mTheme = theme;
    }

    /**
     * There is no edit page to show as a dialog.
     */
    public void setDialogMode() {
    }

    /**
     * Platforms are authorised without a client app, so there is no SSO to disable.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mShareParams.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        mShareParams.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        mShareParams.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        mShareParams.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        mShareParams.setUrl(url);
    }

    public void setComment(String comment) {
        mShareParams.setComment(comment);
    }

    public void setSite(String site) {
        mShareParams.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        mShareParams.setSiteUrl(siteUrl);
    }

    public void setVenueName(String venueName) {
        mShareParams.setVenueName(venueName);
    }

    public void setVenueDescription(String venueDescription) {
        mShareParams.setVenueDescription(venueDescription);
    }

    /**
     * Adds an extra cell to the platform page; tapping it calls listener instead of sharing.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        CustomerLogo customerLogo = new CustomerLogo();
        customerLogo.logo = logo;
        customerLogo.label = label;
        customerLogo.listener = listener;
        mCustomerLogos.add(customerLogo);
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        mTheme.getImpl().show(context, mPlatform, mShareParams, mCustomerLogos);
    }
}
