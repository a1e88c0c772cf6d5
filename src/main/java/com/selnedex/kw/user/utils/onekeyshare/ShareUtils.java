/*
 * Builds and shows a ShareSDK OnekeyShare panel carrying either fixed app-promotion content or the
 * details of one coupon. Each method creates a fresh OnekeyShare and sets silent mode to the
 * inverse of showContentEdit. It pins a platform only when one is named, then applies the classic
 * theme in dialog mode with SSO disabled for authorization. It fills the title, text, image and
 * link fields, adds a custom logo decoded from the launcher icon, and finally calls show. The
 * Weibo variants differ from their counterparts by appending the link to the text, and the app
 * variant also appends it to the title. No state is kept between calls.
 */
package com.selnedex.kw.user.utils.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.selnedex.kw.user.R;
import com.selnedex.kw.user.utils.FormatUtils;

//ShareSDK 分享工具
public class ShareUtils {
    /**
     * Shares the fixed promotion; a null platformToShare skips setPlatform entirely, while a
     * non-null name restricts the share to that platform.
     */
    public static void showShare(Context context, String platformToShare, boolean showContentEdit) {
        final OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页时静默分享
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        // Title URL, URL and site URL all point at the same promotion page, and the image URL
        // keeps its percent-encoded space exactly as written.
        oks.setTitle("下载渴忘平台，纵享免费生活");
        oks.setTitleUrl("https://www.share.example/commond.html");
        oks.setText("渴忘平台，时刻关注身边免费福利");
        oks.setImageUrl("http://image.share.example/kewang_logo_does_not%20delete.png");
        oks.setUrl("https://www.share.example/commond.html");
        oks.setComment("下载渴忘平台，纵享免费生活");
        oks.setSite("渴忘");
        oks.setSiteUrl("https://www.share.example/commond.html");
        oks.setVenueName("渴忘");
        oks.setVenueDescription("下载渴忘平台，纵享免费生活");

		        // 自定义 Logo
		        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
		        		             R.mipmap.ic_launcher);
		        String label = "渴忘";
		        View.OnClickListener listener = new View.OnClickListener() {
		        			@Override
		        			public void onClick(View v) {
		        				// 点击时不做处理
		        			}
		        		     };
		        // The launcher icon is decoded again on every call, and the listener's onClick
		        // body is empty, so the logo carries no click behaviour defined here.
		        oks.setCustomerLogo(enableLogo, label, listener);

        // Called only after every setter so the panel is displayed with the complete
        // configuration, using the caller's context.
        oks.show(context);
    }

    public static void showWeiboShare(Context context, String platformToShare, boolean showContentEdit) {
        final OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页时静默分享
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        // 标题和文本末尾附带链接
        oks.setTitle("下载渴忘平台，纵享免费生活"+"https://www.share.example/commond.html");
        oks.setTitleUrl("https://www.share.example/commond.html");
        oks.setText("渴忘平台，时刻关注身边免费福利"+"https://www.share.example/commond.html");
        oks.setImageUrl("http://image.share.example/kewang_logo_does_not%20delete.png");
        oks.setUrl("https://www.share.example/commond.html");
        oks.setComment("下载渴忘平台，纵享免费生活");
        oks.setSite("渴忘");
        oks.setSiteUrl("https://www.share.example/commond.html");
        oks.setVenueName("渴忘");
        oks.setVenueDescription("下载渴忘平台，纵享免费生活");

        // 自定义 Logo
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        String label = "渴忘";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时不做处理
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        oks.show(context);
    }

    /**
     * Shares a coupon: couponTitle feeds the title and venue description, couponUrl feeds the
     * title URL, URL and site URL, couponDesc becomes the comment, and the text is a fixed
     * invitation line.
     */
    public static void shareCoupon(Context context, String platformToShare, boolean showContentEdit,
                                   String couponTitle, String couponDesc, String couponUrl, String couponPicUrl) {
        // When couponPicUrl fails FormatUtils.isStringValid, it is replaced with the promotion
        // logo URL, so an image URL is always set.
        if (!FormatUtils.isStringValid(couponPicUrl)) {
            couponPicUrl = "http://image.share.example/kewang_logo_does_not%20delete.png";
        }

        final OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页时静默分享
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        oks.setTitle(couponTitle);
        oks.setTitleUrl(couponUrl);
        oks.setText("你的好友给你分享了一张优惠券，点击查看。");
        oks.setImageUrl(couponPicUrl);
        oks.setUrl(couponUrl);
        oks.setUrl(couponUrl);
        oks.setComment(couponDesc);
        oks.setSite("渴忘");
        oks.setSiteUrl(couponUrl);
        oks.setVenueName("渴忘");
        oks.setVenueDescription(couponTitle);

        // 自定义 Logo
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        String label = "渴忘";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时不做处理
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        oks.show(context);
    }

    /**
     * Coupon overload of showWeiboShare; unlike shareCoupon, couponUrl is appended directly to the
     * invitation text, e.g. a couponUrl of "u" gives "你的好友给你分享了一张优惠券，点击查看。u". The title is left
     * unchanged.
     */
    public static void showWeiboShare(Context context, String platformToShare, boolean showContentEdit,
                                      String couponTitle, String couponDesc, String couponUrl, String couponPicUrl) {
        if (!FormatUtils.isStringValid(couponPicUrl)) {
            couponPicUrl = "http://image.share.example/kewang_logo_does_not%20delete.png";
        }
        final OnekeyShare oks = new OnekeyShare();
        // 不显示编辑页时静默分享
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        oks.setTitle(couponTitle);
        oks.setTitleUrl(couponUrl);
        // 文本末尾附带优惠券链接
        oks.setText("你的好友给你分享了一张优惠券，点击查看。"+couponUrl);
        oks.setImageUrl(couponPicUrl);
        oks.setUrl(couponUrl);
        oks.setUrl(couponUrl);
        oks.setComment(couponDesc);
        oks.setSite("渴忘");
        oks.setSiteUrl(couponUrl);
        oks.setVenueName("渴忘");
        oks.setVenueDescription(couponTitle);

        // 自定义 Logo
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        String label = "渴忘";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时不做处理
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        oks.show(context);
    }

}
