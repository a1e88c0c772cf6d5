/*
 * Robolectric tests of coupon features: sharing, copying the link, calling and opening the map
 * from a coupon's detail; the My Coupons lists by state with load-more; using a coupon through its
 * QR code and usage notes; and inviting friends. Before each test, location and call permissions
 * are granted and a location is set, so the call and distance flows run without prompts.
 * claimElsewhere() adds coupons through the backend over HTTP rather than through the app, and
 * decode() reads the shown QR bitmap with ZXing so its JSON can be checked. The static helpers are
 * package-visible, so other tests in this package can reuse them.
 */
package com.selnedex.kw.user.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.coupon.CouponSimpleInfoActivity;
import com.selnedex.kw.user.ui.coupon.ShowCouponActivity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.utils.onekeyshare.OnekeyShareThemeImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the detail: share, copy, call, map; my coupons; use a coupon; invite friends. */
public class MyCouponJobsTest extends JobTestBase {

    @Before
    public void grantPermissions() {
        // Granted up front so the call intent and the location lookups go ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        locateAt(39.9042, 116.4074, "北京市东城区天安门广场");
    }

    @Test
    public void shareCopyCallAndMapFromTheDetail() {
        logIn("13800000001", "abc123");
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // tab2 opens the coupon list in the home pager.
        home.findViewById(R.id.tab2).performClick();
        ViewPager pager = home.findViewById(R.id.viewpager);
        waitFor(() -> row(shownList(pager), "分享得10元代金券") != null);
        row(shownList(pager), "分享得10元代金券").findViewById(R.id.MainList).performClick();
        Activity detail = followIntent();
        // The detail has loaded once the merchant name is filled in.
        waitFor(() -> "川味小厨".equals(text(detail, R.id.MerName)));

        // share (of a share-to-get coupon), no claim
        detail.findViewById(R.id.mToolbarShareBtn).performClick();
        popup().findViewById(R.id.ShareQQBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last share's platform and params are recorded on ShareSDK, so the test reads them
        // from there.
        assertEquals("QQ", ShareSDK.lastSharePlatform);
        assertEquals("分享得10元代金券", ShareSDK.lastShareParams.getTitle());
        assertFalse(backend.couponsOf("13800000001").containsKey("109"));
        // Sharing a share-to-get coupon neither adds it to the user's coupons nor changes its
        // remaining count, which stays at 80.
        assertEquals(80, backend.balance("109"));

        // copy the link
        detail.findViewById(R.id.ShareBtn).performClick();
        popup().findViewById(R.id.ShareLinkBtn).performClick();
        // The copied link is the backend URL followed by share/coupon/ and the coupon category id.
        assertEquals(backend.url() + "share/coupon/109", clipboard());
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());

        // call the merchant: confirm, then the call
        detail.findViewById(R.id.TelBtn).performClick();
        // The phone button first shows a confirmation with the merchant's number.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.CommonMessageTv)).getText().toString()
                .startsWith("确认拨打商家号码：010-55550104吗？"));
        confirm.findViewById(R.id.positiveBtn).performClick();
        // The ACTION_CALL intent is started only after the confirmation is accepted.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-55550104", call.getDataString());
        assertFalse(confirm.isShowing());

        // the map
        detail.findViewById(R.id.PositionIcon).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map opens through a geo: URI built from the merchant's coordinates, with its address
        // as the query.
        assertEquals("geo:39.922,116.43?q=北京市朝阳区朝阳门外大街20号", map.getData().toString());
    }

    @Test
    public void myCouponsInEachStateWithLoadMore() throws Exception {
        logIn("13800000001", "abc123");
        // five more coupons, got elsewhere: 11 in all, more than one page
        for (String grab : new String[]{"101", "116"}) {
            // The five claims use two actions, two by receiveCoupon and three by signInCoupon.
            claimElsewhere("receiveCoupon", grab);
        }
        for (String signIn : new String[]{"111", "117", "118"}) {
            claimElsewhere("signInCoupon", signIn);
        }
        Activity home = mine();

        home.findViewById(R.id.TicketUnused).performClick();
        ViewPager pager = followIntent().findViewById(R.id.viewpager);
        waitFor(() -> shownList(pager).getAdapter().getItemCount() > 0);
        // The seven unused coupons, in the order the list shows them; unused rows show their state
        // in the state view.
        assertEquals(Arrays.asList("签到送果汁", "签到得面包满20减5券", "到店签到送酸梅汤", "川菜满100减30", "炸酱面满30减10",
                "分享得凉菜一份", "果切买一送一"), titles(shownList(pager)));
        assertEquals("待使用", ((TextView) row(shownList(pager), "果切买一送一").findViewById(R.id.state)).getText().toString());

        home.findViewById(R.id.TicketUsed).performClick();
        ViewPager used = followIntent().findViewById(R.id.viewpager);
        waitFor(() -> shownList(used).getAdapter().getItemCount() > 0);
        // The same pager screen opens on the tab for the state that was tapped; used coupons are
        // page 1.
        assertEquals(1, used.getCurrentItem());
        assertEquals(Arrays.asList("摇一摇得果盘", "卤煮免费加蛋"), titles(shownList(used)));
        // Used coupons show their state on the operate button, not in the state view.
        assertEquals("已使用", ((TextView) row(shownList(used), "卤煮免费加蛋").findViewById(R.id.operateBtn)).getText().toString());

        home.findViewById(R.id.TicketExpire).performClick();
        ViewPager expired = followIntent().findViewById(R.id.viewpager);
        waitFor(() -> shownList(expired).getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("签到送吐司", "水煮鱼立减20元"), titles(shownList(expired)));
        assertEquals("已过期", ((TextView) row(shownList(expired), "签到送吐司").findViewById(R.id.state)).getText().toString());

        home.findViewById(R.id.AllTicket).performClick();
        ViewPager all = followIntent().findViewById(R.id.viewpager);
        RecyclerView list = shownList(all);
        // The first page holds at least 10 items; scrolling to the end loads the rest.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        scrollToEnd(list);
        // 11 coupons plus the footer item.
        waitFor(() -> list.getAdapter().getItemCount() == 11 + 1);
        // A second scroll brings the footer into view so its text can be read.
        scrollToEnd(list);
        assertEquals("没有更多福利了", footerText(list));
        assertEquals(11, titles(list).size());
    }

    @Test
    public void theUnusedTabsEmptyStateOpensHome() {
        // An account with no coupons, so the unused tab is empty.
        logIn("13800000002", "abc123");
        Activity home = mine();
        home.findViewById(R.id.TicketUnused).performClick();
        Activity coupons = followIntent();
        // The list's grandparent is the frame that holds the failed view and its reload button.
        View frame = (View) shownList(coupons.findViewById(R.id.viewpager)).getParent().getParent();
        waitFor(() -> frame.findViewById(R.id.FailedView).getVisibility() == View.VISIBLE);
        assertEquals("暂无相关福利", ((TextView) frame.findViewById(R.id.ErrorHintTv)).getText().toString());
        Button get = frame.findViewById(R.id.ReloadButton);
        assertEquals("立即领取", get.getText().toString());
        get.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasTargetPage", false));
        // The empty state's button opens home with hasTargetPage set and TargetPage 0.
        assertEquals(0, next.getIntExtra("TargetPage", -1));
    }

    @Test
    public void useACouponWithItsQrCodeAndUsageNotes() throws Exception {
        logIn("13800000001", "abc123");
        Activity home = mine();
        home.findViewById(R.id.TicketUnused).performClick();
        ViewPager pager = followIntent().findViewById(R.id.viewpager);
        waitFor(() -> row(shownList(pager), "果切买一送一") != null);
        TextView use = row(shownList(pager), "果切买一送一").findViewById(R.id.operateBtn);
        // An unused coupon's operate button offers to use it now.
        assertEquals("立即使用", use.getText().toString());
        use.performClick();

        Activity show = followIntent();
        assertTrue(show instanceof ShowCouponActivity);
        assertEquals("果切买一送一", text(show, R.id.CouponTitleTv));
        assertEquals("鲜果时光", text(show, R.id.MerTitleTv));
        assertEquals("北京市西城区西单北大街100号", text(show, R.id.MerAddr));
        // The distance comes from the location set in the @Before method and the merchant's
        // position, and it appears only after a position arrives.
        waitFor(() -> text(show, R.id.DistanceTv).equals("3.25千米"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.QrCodeIv)).getDrawable()).getBitmap();
        // The QR code's text is a JSON object naming merchant, category, customer and coupon ids.
        JSONObject code = new JSONObject(decode(qr));
        assertEquals("5", code.getString("merchantId"));
        assertEquals("105", code.getString("couponCatagoryId"));
        assertEquals("1001", code.getString("customerId"));
        assertEquals("5000", code.getString("couponId"));

        show.findViewById(R.id.DetailView).performClick();
        Activity notes = followIntent();
        assertTrue(notes instanceof CouponSimpleInfoActivity);
        ViewGroup rows = notes.findViewById(R.id.ContainerView);
        // This coupon has a single usage note, with its title and content.
        assertEquals(1, rows.getChildCount());
        assertEquals("使用规则", ((TextView) rows.getChildAt(0).findViewById(R.id.TitleTv)).getText().toString());
        assertEquals("任意果切买一送一", ((TextView) rows.getChildAt(0).findViewById(R.id.ContentTv)).getText().toString());

        // Closed before a position arrives, the screen lets go of its location listener.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<ShowCouponActivity> closed = Robolectric.buildActivity(ShowCouponActivity.class, show.getIntent()).setup();
        // The private listener field is read by reflection so it can be looked for in the location
        // client's list.
        Object listener = ReflectionHelpers.getField(closed.get(), "mLocationListener");
        closed.pause().stop().destroy();
        Object client = ReflectionHelpers.getField(App.getInstance().locationService, "client");
        // After destroy, the location client's listener list no longer holds that listener.
        assertFalse(((List<?>) ReflectionHelpers.getField(client, "listeners")).contains(listener));
    }

    @Test
    public void inviteFriendsSharesTheApp() {
        // as in a fresh process: no screen is listening for share results yet
        OnekeyShareThemeImpl.shareResultListener = null;
        // Invite needs no login.
        Activity home = mine();

        home.findViewById(R.id.Invitee).performClick();
        popup().findViewById(R.id.ShareWeixinBtn).performClick();
        assertEquals("Wechat", ShareSDK.lastSharePlatform);
        assertEquals("下载渴忘平台，纵享免费生活", ShareSDK.lastShareParams.getTitle());
        // The success toast still appears even though no share result listener was set beforehand.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        home.findViewById(R.id.Invitee).performClick();
        popup().findViewById(R.id.ShareLinkBtn).performClick();
        assertEquals("https://wx.shop.example/commond.html", clipboard());
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        // Copying the link also dismisses the share popup.
        assertFalse(latestPopup().isShowing());
    }

    /** Home, then the Mine tab. */
    static Activity mine() {
        // The click on MineView commits a fragment change, so the main looper is run before the
        // activity is returned.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Claims the coupon for the logged-in customer straight at the stand-in, as from another phone. */
    static void claimElsewhere(String action, String categoryId) throws Exception {
        String id = App.getInstance().getCurrentUserId();
        // POSTs a form to the backend's claim path for the current user id and action, sending the
        // app's token as the authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "claim/" + id + "/" + action).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("authorization", App.getInstance().getToken());
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("customerId=" + id + "&couponCatagoryId=" + categoryId + "&lon=116.4&lat=39.9").getBytes("UTF-8"));
        }
        // The claim counts as done only when the response body contains the quoted result code
        // checked here.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"10000\""));
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads every ARGB pixel row by row into one array, which RGBLuminanceSource turns into
        // luminance values.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer thresholds the image for QRCodeReader, which throws if it finds no QR
        // code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View popup() {
        // Fails the test unless the latest popup is still showing, so a closed popup's content is
        // never used.
        assertTrue(latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if the clipboard holds no text.
        return cm.getText().toString();
    }
}
