/*
 * Runs the home tab coupon jobs end to end: each test builds a home activity, taps a list tab or a
 * coupon, and checks the screen against the test backend's records, reached through
 * App.getInstance().MAIN_URL. Before each test, a location fix is installed as the network
 * provider's last known location. The helpers at the end carry the shared path: list switches tab
 * and returns that page's RecyclerView, holder scrolls to the row with a title, and openDetail
 * follows that row to its detail screen. waitForDialog, shake and pull drive the result dialogs,
 * the accelerometer and the pull-to-refresh frame. Two tests start their own seeded backends,
 * point MAIN_URL at them, and stop them in finally blocks.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.HomeListEntity;
import com.selnedex.kw.user.ui.customWidget.CouponOperatorButton;
import com.selnedex.kw.user.ui.WebViewActivity;
import com.selnedex.kw.user.ui.mine.CouponActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home tab coupon jobs (jobs.md J6–J12, J17, J18): banner, lists, detail, grab, shake and share,
 * each started from the home screen against the backend stand-in.
 */
public class HomeCouponJobsTest extends JobTestBase {
    /**
     * The user that the grab, shake and share tests act as; the list and detail tests log in with
     * a different number.
     */
    private static final String ME = "13800000002";

    @Before
    public void locationFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.3970);
        fix.setLatitude(39.9030);
        fix.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and set as the network provider's last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void bannerShowsTheBackendsBannersKeepsThemAndOpensTheirPage() {
        Activity home = startHome();
        ViewPager banner = pager(home.findViewById(R.id.convenientBanner));
        // The adapter can be null until the banners arrive, so both conditions are checked.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        // The banners are kept in shared preferences, and the later start with an unreachable
        // backend still shows them.
        assertTrue(home.getSharedPreferences("BannerInfo", Context.MODE_PRIVATE).getString("BannerUrlInfo", "").contains("春季美食节"));

        // page(banner, 0) is the page whose left edge is at 0, the first banner.
        page(banner, 0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/spring.html", web.getStringExtra("Url"));
        assertEquals("春季美食节", web.getStringExtra("Title"));

        // The next start, with the backend out of reach, shows the kept banners.
        App.getInstance().MAIN_URL = "http://127.0.0.1:1/";
        Activity again = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager kept = pager(again.findViewById(R.id.convenientBanner));
        // No wait here: the kept banners are expected straight after setup.
        assertEquals(2, kept.getAdapter().getCount());
        page(kept, 0).performClick();
        assertEquals("春季美食节", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("Title"));
    }

    @Test
    public void homeListsShowTheCouponsRefreshOnPullAndTellWhenEmpty() throws Exception {
        logIn("13800000001", "abc123");
        Activity home = startHome();
        RecyclerView grab = list(home, 0);
        ChildViewHolder row = holder(grab, "炸酱面满30减10");
        assertEquals("老北京炸酱面馆", row.merchantNameTv.getText().toString());
        // The labels are compared with the backend's current numbers rather than fixed values, so
        // counts raised by earlier visits do not matter.
        assertEquals("剩余 " + backend.balance("101"), row.balanceTv.getText().toString());
        assertEquals("查看人数 " + backend.viewcount("101"), row.visitCountTv.getText().toString());
        assertNotNull(row.picIv.getDrawable());
        assertEquals(View.GONE, row.startTimeTv.getVisibility());
        assertEquals("立即领取", row.statusBtn.getText().toString());
        assertTrue(row.statusBtn.isClickable());
        ChildViewHolder later = holder(grab, "拿铁第二杯半价");
        String countdown = later.startTimeTv.getText().toString();
        // The countdown has three colon-separated fields, with 1 as the first.
        assertTrue(countdown, countdown.matches("1:\\d+:\\d+"));
        assertEquals("即将开始", later.statusBtn.getText().toString());
        assertFalse(later.statusBtn.isClickable());
        // A second of wall time and a second of looper time both pass before the label is read
        // again, so a tick has run whichever clock it follows.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(countdown.equals(holder(grab, "拿铁第二杯半价").startTimeTv.getText().toString()));
        // A home screen closed while its lists load takes their late answers quietly and stops
        // counting down.
        ActivityController<HomePageActivity> closed;
        // The backend's monitor is held from setup through destroy, so any answer that needs that
        // monitor can only come after the screen is gone.
        synchronized (backend) {
            closed = Robolectric.buildActivity(HomePageActivity.class).setup();
            // One second of looper time lets the screen's requests and countdown start before it
            // is closed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            closed.pause().stop().destroy();
        }
        // Private fields are read by name with ReflectionHelpers, so renaming mHomePageFragment,
        // handler or countTImeRunnable breaks this test.
        Object lists = ReflectionHelpers.getField(closed.get(), "mHomePageFragment");
        long settled = System.currentTimeMillis() + 1000;
        // One second of wall time for the late answers to arrive and be handled.
        waitFor(() -> System.currentTimeMillis() > settled);
        Handler ticker = ReflectionHelpers.getField(lists, "handler");
        // No countdown tick is still queued on the closed screen's handler.
        assertFalse(ticker.hasCallbacks(ReflectionHelpers.getField(lists, "countTImeRunnable")));
        // These rows come from the first home screen, which is still open.
        assertEquals("暂无优惠券", holder(grab, "蛋糕8折券").statusBtn.getText().toString());
        assertEquals("已领取", holder(grab, "果切买一送一").statusBtn.getText().toString());
        assertEquals("已使用", holder(grab, "卤煮免费加蛋").statusBtn.getText().toString());
        assertEquals("分享领取", holder(list(home, 1), "分享得10元代金券").statusBtn.getText().toString());
        assertEquals("签到领取", holder(list(home, 2), "到店签到送酸梅汤").statusBtn.getText().toString());
        screenshot(home, "home-lists");

        // Opening the detail counts a view; pulling the list down shows the new count.
        grab = list(home, 0);
        holder(grab, "炸酱面满30减10").mainView.performClick();
        Activity detail = followIntent();
        waitFor(() -> ((TextView) detail.findViewById(R.id.TicketName)).getText().length() > 0);
        detail.finish();
        pull(grab);
        RecyclerView pulled = grab;
        // The expected count is read from the backend at each check, after the detail's visit
        // raised it.
        waitFor(() -> holder(pulled, "炸酱面满30减10").visitCountTv.getText().toString().equals("查看人数 " + backend.viewcount("101")));

        // A tab of 12 coupons: the end of its first page loads the second, then tells there is no more.
        // Beside them, a coupon that starts in nine days shows its days left.
        StringBuilder twelve = new StringBuilder("{\"id\":\"300\",\"merchant\":\"1\",\"title\":\"九天后开抢\",\"obtainType\":\"1\","
                + "\"balance\":5,\"startHours\":218,\"endHours\":480,\"descr\":[]}");
        // Ids 201 to 212 are share-type coupons, giving the share tab 12 coupons: 10 on the first
        // page and 2 on the second.
        for (int i = 1; i <= 12; i++) {
            twelve.append(",").append("{\"id\":\"").append(200 + i).append("\",\"merchant\":\"1\",\"title\":\"分享券")
                    .append(i).append("\",\"obtainType\":\"3\",\"balance\":5,\"endHours\":24,\"descr\":[]}");
        }
        // A backend with one merchant and only these 13 coupons, so the counts below do not depend
        // on the main test data.
        Backend paged = seeded("[{\"id\":\"1\",\"name\":\"老北京炸酱面馆\"}]", twelve.toString());
        try {
            App.getInstance().MAIN_URL = paged.url();
            Activity pagedHome = startHome(false);
            String nineDays = holder(list(pagedHome, 0), "九天后开抢").startTimeTv.getText().toString();
            // 218 hours is 9 days and 2 hours, so that coupon's countdown opens with 9:.
            assertTrue(nineDays, nineDays.startsWith("9:"));
            RecyclerView share = list(pagedHome, 1);
            // 10 coupons plus the footer row after the first page.
            waitFor(() -> share.getAdapter().getItemCount() == 10 + 1);
            scrollToEnd(share);
            // 12 plus the footer once reaching the end has loaded the second page.
            waitFor(() -> share.getAdapter().getItemCount() == 12 + 1);
            scrollToEnd(share);
            assertEquals("没有更多优惠券了", footerText(share));
            assertEquals(12, titles(share).size());
        } finally {
            // Stopped in finally, so the seeded backend does not outlive the test if an assertion
            // fails.
            paged.stop();
        }

        // A backend without coupons: each tab shows its empty text.
        Backend empty = seeded("[]", "");
        try {
            App.getInstance().MAIN_URL = empty.url();
            Activity none = startHome(false);
            ViewPager banner = pager(none.findViewById(R.id.convenientBanner));
            // With no banners from the backend, the banner still has one page.
            waitFor(() -> banner.getAdapter().getCount() == 1);
            for (int tab = 0; tab < 3; tab++) {
                // Two parents up from the list is the page container that holds ErrorHintTv.
                View container = (View) list(none, tab).getParent().getParent();
                TextView hint = container.findViewById(R.id.ErrorHintTv);
                waitFor(() -> hint.isShown() && hint.getText().toString().equals("暂无相关优惠券"));
            }
        } finally {
            empty.stop();
        }
    }

    @Test
    public void couponDetailShowsTheMerchantTheNotesAndTheBottomBarState() throws Exception {
        logIn("13800000001", "abc123");
        Activity home = startHome();
        Activity detail = openDetail(home, 0, "炸酱面满30减10");
        ViewPager photos = pager(detail.findViewById(R.id.convenientBanner));
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals("炸酱面满30减10", text(detail, R.id.TicketTitle));
        // The distance from the fix installed before each test to this merchant.
        assertEquals("340m", text(detail, R.id.Distance));
        assertEquals("北京市东城区前门大街18号", text(detail, R.id.Addr));
        assertEquals("老北京炸酱面馆", text(detail, R.id.MerName));
        ViewGroup notes = detail.findViewById(R.id.DescInfoContainer);
        // Two usage notes, one row each in DescInfoContainer.
        assertEquals(2, notes.getChildCount());
        assertEquals("使用规则", ((TextView) notes.getChildAt(0).findViewById(R.id.DescTitle)).getText().toString());
        assertEquals("满30元可用，每桌限用一张", ((TextView) notes.getChildAt(0).findViewById(R.id.DescInfo)).getText().toString());
        assertEquals("立即领取", text(detail, R.id.executeBtn));
        assertEquals("" + backend.balance("101"), text(detail, R.id.TicketAmount));
        assertEquals(backend.viewcount("101") + "人看过", text(detail, R.id.VisitAmount));
        screenshot(detail, "detail");
        detail.finish();

        // Each pair is a coupon and the label its detail shows in place of the action bar.
        String[][] states = {{"拿铁第二杯半价", "即将开始"}, {"水煮鱼立减20元", "已过期"}, {"蛋糕8折券", "暂无优惠券"},
                {"果切买一送一", "已领取"}, {"卤煮免费加蛋", "已使用"}};
        for (String[] state : states) {
            Activity other = openDetail(home, 0, state[0]);
            // For these states the action bar is hidden and BlockOperateView carries the label.
            assertEquals(View.GONE, other.findViewById(R.id.OperateView).getVisibility());
            assertEquals(state[1], text(other, R.id.BlockOperateView));
            other.finish();
        }
    }

    @Test
    public void grabACouponFromTheDetailAndFromTheListLoggingInFirst() {
        Activity home = startHome();
        // Not logged in, so the grab button opens the login screen instead of grabbing.
        holder(list(home, 0), "炸酱面满30减10").statusBtn.performClick();
        Activity first = followIntent();
        assertTrue(first instanceof LoginActivity);
        first.finish();

        Activity detail = openDetail(home, 0, "川菜满100减30");
        // Read before logging in; the reload after login counts one more view.
        int views = backend.viewcount("116");
        detail.findViewById(R.id.executeBtn).performClick();
        Activity login = followIntent();
        assertTrue(login instanceof LoginActivity);
        logInOn(login, ME, "abc123");
        // The detail reloads for the user, its usage notes once.
        waitFor(() -> text(detail, R.id.VisitAmount).equals((views + 1) + "人看过"));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.DescInfoContainer)).getChildCount());
        int balance = backend.balance("116");
        detail.findViewById(R.id.executeBtn).performClick();
        waitForDialog("领取成功").findViewById(R.id.CloseBtn).performClick();
        // The balance drops by one, and the backend records the coupon for ME.
        assertEquals(balance - 1, backend.balance("116"));
        assertEquals("1", backend.couponsOf(ME).get("116"));
        detail.finish();

        // The list, loaded before that, still offers 116: the backend's refusal shows as a toast.
        RecyclerView grab = list(home, 0);
        // Waits until the list stops refreshing, so the taps below land on rows that are already
        // bound.
        waitFor(() -> !((PtrFrameLayout) grab.getParent()).isRefreshing());
        holder(grab, "川菜满100减30").statusBtn.performClick();
        // The stale row still offers 116, so the tap reaches the backend, which refuses a second
        // copy.
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        balance = backend.balance("101");
        holder(grab, "炸酱面满30减10").statusBtn.performClick();
        Dialog done = waitForDialog("领取成功");
        assertEquals("已领取", holder(grab, "炸酱面满30减10").statusBtn.getText().toString());
        assertEquals(balance - 1, backend.balance("101"));
        assertEquals("1", backend.couponsOf(ME).get("101"));
        // The dialog's primary button leads to the user's coupon list.
        done.findViewById(R.id.BtnPrimary).performClick();
        assertTrue(followIntent() instanceof CouponActivity);
    }

    @Test
    public void shakeForACouponHitsMissesAndRunsOutOfTries() throws Exception {
        logIn(ME, "abc123");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the shake screen has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity home = startHome();

        // A hit rate of 1 makes this shake win, as the dialog title below expects; 0 below makes
        // them miss.
        backend.setShakeHitRate(1);
        holder(list(home, 0), "摇一摇得果盘").statusBtn.performClick();
        // Tapping the shake button registers exactly one sensor listener, and closing the result
        // dialog removes it.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        shake(sensors);
        waitForDialog("哈哈，摇到了").findViewById(R.id.CloseBtn).performClick();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals("1", backend.couponsOf(ME).get("115"));
        assertEquals("已领取", holder(list(home, 0), "摇一摇得果盘").statusBtn.getText().toString());

        // Three tries each: a miss from the list, two from the detail, then none left.
        backend.setShakeHitRate(0);
        holder(list(home, 0), "摇一摇得美式咖啡").statusBtn.performClick();
        shake(sensors);
        waitForDialog("咦，差一点哦").findViewById(R.id.CloseBtn).performClick();
        Activity detail = openDetail(home, 0, "摇一摇得美式咖啡");
        // The list tap above used the first of three tries, so two more from the detail miss and
        // the third finds none left.
        String[] results = {"咦，差一点哦", "咦，差一点哦", "摇一摇次数已用完"};
        for (String result : results) {
            detail.findViewById(R.id.executeBtn).performClick();
            shake(sensors);
            waitForDialog(result).findViewById(R.id.CloseBtn).performClick();
        }
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // Coupon 107 was never recorded for ME.
        assertFalse(backend.couponsOf(ME).containsKey("107"));
    }

    @Test
    public void shareToGetACouponFromTheListAndFromTheDetail() {
        logIn(ME, "abc123");
        Activity home = startHome();
        holder(list(home, 1), "分享得10元代金券").statusBtn.performClick();
        // The share button opens a popup with the share targets.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ShareWeixinBtn).performClick();
        // Choosing a target closes the popup before the result dialog shows.
        assertFalse(popup.isShowing());
        waitForDialog("领取成功").findViewById(R.id.CloseBtn).performClick();
        // lastSharePlatform and lastShareParams are read as static fields of ShareSDK.
        assertEquals("Wechat", ShareSDK.lastSharePlatform);
        assertEquals("分享得10元代金券", ShareSDK.lastShareParams.getTitle());
        assertEquals("1", backend.couponsOf(ME).get("109"));
        assertEquals("已转发", holder(list(home, 1), "分享得10元代金券").statusBtn.getText().toString());

        // Copying the link hands on the coupon's address and claims nothing.
        holder(list(home, 1), "分享得凉菜一份").statusBtn.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ShareLinkBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the backend address followed by share/coupon/ and the coupon id.
        assertEquals(backend.url() + "share/coupon/114", clipboard.getText().toString());
        assertEquals("复制成功，可以发给朋友们了。", ShadowToast.getTextOfLatestToast());
        // One second of looper time gives any delayed claim a chance to run; none is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(backend.couponsOf(ME).containsKey("114"));
        // Weibo shares that coupon too, and then receives it.
        holder(list(home, 1), "分享得凉菜一份").statusBtn.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ShareWeiboBtn).performClick();
        waitForDialog("领取成功").findViewById(R.id.CloseBtn).performClick();
        assertEquals("SinaWeibo", ShareSDK.lastSharePlatform);
        assertEquals("分享得凉菜一份", ShareSDK.lastShareParams.getTitle());
        assertEquals(backend.url() + "share/coupon/114", ShareSDK.lastShareParams.getTitleUrl());
        assertEquals(backend.url() + "share/coupon/114", ShareSDK.lastShareParams.getUrl());
        assertEquals("1", backend.couponsOf(ME).get("114"));

        Activity detail = openDetail(home, 1, "分享得鲜榨果汁");
        // On the share tab, the detail's action button is labelled for sharing.
        assertEquals("分享", text(detail, R.id.executeBtn));
        detail.findViewById(R.id.executeBtn).performClick();
        PopupWindow detailPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        detailPopup.getContentView().findViewById(R.id.ShareQQBtn).performClick();
        // A share from the detail claims the coupon just as a share from the list does.
        waitForDialog("领取成功");
        assertEquals("QQ", ShareSDK.lastSharePlatform);
        assertEquals("1", backend.couponsOf(ME).get("110"));
    }

    /** A coupon to get now (status 3) by shaking is labelled so, also on a list button used before. */
    @Test
    public void aCouponToGetByShakingIsLabelledShake() {
        // Built directly outside any activity; with null for the other two arguments, only the
        // coupon decides the label.
        CouponOperatorButton button = new CouponOperatorButton(RuntimeEnvironment.getApplication());
        HomeListEntity grab = new HomeListEntity();
        grab.setStatus(3);
        grab.setObtainType("1");
        button.setCouponInfo(grab, null, null);
        assertEquals("立即领取", button.getText().toString());
        HomeListEntity shake = new HomeListEntity();
        shake.setStatus(3);
        shake.setObtainType("2");
        // The same button relabelled shows that the text follows the latest coupon set on it.
        button.setCouponInfo(shake, null, null);
        assertEquals("摇一摇", button.getText().toString());
    }

    // ---- helpers ----

    private static Activity startHome() {
        return startHome(true);
    }

    /** The home screen, with its grab list loaded when asked. */
    private static Activity startHome(boolean loaded) {
        // setup takes the activity through create, start and resume.
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        if (loaded) {
            // Waits for the grab list's first rows; list() taps tab1 on the way.
            waitFor(() -> list(home, 0).getAdapter().getItemCount() > 0);
        }
        return home;
    }

    /** Taps the home list tab and gives its list. */
    private static RecyclerView list(Activity home, int tab) {
        // Tab indexes 0 to 2 map to tab1 to tab3; any other index throws
        // ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3};
        home.findViewById(tabs[tab]).performClick();
        // Half a second of looper time for the tab switch to settle before its page is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page(home.findViewById(R.id.viewpager), tab).findViewById(R.id.recycler_view);
    }

    /** A backend stand-in seeded with these merchants and categories (JSON) alone. */
    private static Backend seeded(String merchants, String categories) throws Exception {
        File seed = File.createTempFile("seed", ".json");
        // The seed has empty version, banners and customers objects, and only the given merchants
        // and categories.
        Files.write(seed.toPath(), ("{\"version\":{},\"banners\":[],\"merchants\":" + merchants + ",\"categories\":["
                + categories + "],\"customers\":[]}").getBytes(StandardCharsets.UTF_8));
        // The property is set only for Backend.start; finally then clears it and deletes the file,
        // even when start throws, so neither reaches later starts.
        System.setProperty("backend.seed", seed.getPath());
        try {
            return Backend.start(0);
        } finally {
            System.clearProperty("backend.seed");
            seed.delete();
        }
    }

    private static ViewPager pager(View banner) {
        ViewGroup group = (ViewGroup) banner;
        // Returns the first direct ViewPager child, or fails the test if the banner holds none.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) group.getChildAt(i);
            }
        }
        throw new AssertionError("no pager");
    }

    /** The page view at that position (pages sit side by side, one pager width apart). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // On a pager 480 wide, position 1 is the child whose left edge is at 480.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The row with that title, scrolled into view once the list has loaded. */
    private static ChildViewHolder holder(RecyclerView list, String title) {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and the looper idled so its holder is bound;
            // findViewHolderForAdapterPosition gives null for positions not laid out.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The instanceof check skips footer rows and any other holder type.
            if (holder instanceof ChildViewHolder && ((ChildViewHolder) holder).titleTv.getText().toString().equals(title)) {
                return (ChildViewHolder) holder;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Activity openDetail(Activity home, int tab, String title) {
        holder(list(home, tab), title).mainView.performClick();
        Activity detail = followIntent();
        // Returns only once the detail shows this title, so assertions run on loaded data.
        waitFor(() -> ((TextView) detail.findViewById(R.id.TicketName)).getText().toString().equals(title));
        return detail;
    }

    /** A downward drag on the list's pull-to-refresh frame. */
    private static void pull(RecyclerView list) {
        // The list's direct parent is the pull-to-refresh frame.
        View frame = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 20, moves to 200 and then 420, and lifts there: a 400-pixel
        // drag over 300 ms of event time.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 420, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    /**
     * Wall-clock time of the last shake. It is 0 before the first shake, so that shake does not
     * wait, and it is static, so it carries across tests.
     */
    private static long lastShake;

    /** A jolt of the phone, more than 2 s (on the clock the app reads) after the one before. */
    private static void shake(SensorManager sensors) throws InterruptedException {
        // If the last shake was 500 ms ago, this sleeps 1600 ms; Math.max keeps the sleep at zero
        // once the gap has passed.
        Thread.sleep(Math.max(0, lastShake + 2100 - System.currentTimeMillis()));
        lastShake = System.currentTimeMillis();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One reading with a large y component, sent to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3f, 19f, 9.8f}).build());
    }

    private static Dialog waitForDialog(String title) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog, its showing state and its Title view are checked before the text is
            // read, so the wait keeps polling rather than throwing while no such dialog exists.
            TextView tv = dialog == null ? null : dialog.findViewById(R.id.Title);
            return dialog != null && dialog.isShowing() && tv != null && tv.getText().toString().equals(title);
        });
        // The latest dialog again, which is the one that matched the wait.
        return ShadowDialog.getLatestDialog();
    }


}
