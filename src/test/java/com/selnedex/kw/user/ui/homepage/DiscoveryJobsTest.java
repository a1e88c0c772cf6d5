/*
 * Checks coupon sign-in and the discovery tab against set location fixes. Each test sets a fix
 * with locateAt, builds a new home activity, taps into the home lists or the discovery tab, and
 * waits for the asynchronous results in lists, dialogs, toasts and backend records. Location
 * permissions are granted before every test, and only the permission test withdraws them. The
 * discovery test follows one screen through several list tabs and a refresh, so each step depends
 * on the tab and fix left by the one before. fragment and dialogTitle are package-private, so
 * other tests in this package can reach them.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in for a coupon with the current location; the discovery tab's lists around a location fix. */
public class DiscoveryJobsTest extends JobTestBase {

    @Before
    public void grantLocation() {
        // Runs before each test; the permission test also calls it directly, after denying, to
        // grant in mid-test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void signInForACouponWithTheCurrentLocation() throws Exception {
        locateAt(39.9042, 116.4074, "北京市东城区天安门广场");
        logIn("13800000001", "abc123");
        FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // tab3 holds the sign-in coupons, the third page of the home pager.
        home.findViewById(R.id.tab3).performClick();
        ViewPager pager = fragment(home, HomePageFragment.class).getView().findViewById(R.id.viewpager);
        // Rows arrive asynchronously, so the test waits for the coupon's row before tapping its
        // status button.
        waitFor(() -> row(shownList(pager), "到店签到送酸梅汤") != null);

        // from the home sign-in tab
        row(shownList(pager), "到店签到送酸梅汤").findViewById(R.id.statusBtn).performClick();
        waitFor(() -> dialogTitle().equals("签到成功"));
        assertEquals("1", backend.couponsOf("13800000001").get("111"));
        assertEquals(59, backend.balance("111"));
        // Dismissed so the next dialogTitle wait cannot match this dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // from the detail
        row(shownList(pager), "签到得面包满20减5券").findViewById(R.id.MainList).performClick();
        Activity detail = followIntent();
        // Waits for the button to be enabled and the title filled before tapping.
        waitFor(() -> detail.findViewById(R.id.executeBtn).isEnabled()
                && "签到得面包满20减5券".equals(text(detail, R.id.TicketName)));
        detail.findViewById(R.id.executeBtn).performClick();
        waitFor(() -> dialogTitle().equals("签到成功"));
        assertEquals("1", backend.couponsOf("13800000001").get("117"));
    }

    @Test
    public void homeLocatesOnceTheUserGrantsThePermission() {
        // Overrides the grant made by the @Before method, so the home screen has to ask for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The static longitude is cleared so the wait below can pass only from a fix received in
        // this test, not from a value left by an earlier one.
        TicketDetailActivity.mAppLon = null;
        locateAt(39.9042, 116.4074, "北京市东城区天安门广场");
        FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The request the home screen made during setup; its code and permissions are fed back
        // below as the user's answer.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Granted before the result is delivered, so the location lookup that follows the result
        // is allowed.
        grantLocation();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "116.4074".equals(TicketDetailActivity.mAppLon));
    }

    @Test
    public void signInTooFarFromTheShopShowsTheStandInsMessage() {
        // The distance cap is set to 1 and the fix below is far enough away that both sign-in
        // paths are refused.
        backend.setSignInMaxKm(1);
        try {
            locateAt(39.9900, 116.3000, "北京市海淀区中关村");
            logIn("13800000002", "abc123");
            FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            home.findViewById(R.id.tab3).performClick();
            ViewPager pager = fragment(home, HomePageFragment.class).getView().findViewById(R.id.viewpager);
            waitFor(() -> row(shownList(pager), "签到送果汁") != null);
            row(shownList(pager), "签到送果汁").findViewById(R.id.statusBtn).performClick();
            waitFor(() -> "您离商家太远，请到店后再签到".equals(ShadowToast.getTextOfLatestToast()));

            row(shownList(pager), "签到送果汁").findViewById(R.id.MainList).performClick();
            Activity detail = followIntent();
            waitFor(() -> "签到送果汁".equals(text(detail, R.id.TicketName)));
            detail.findViewById(R.id.executeBtn).performClick();
            waitFor(() -> dialogTitle().equals("您离商家太远，请到店后再签到"));
            // Neither refused sign-in recorded a coupon for this user.
            assertTrue(backend.couponsOf("13800000002").isEmpty());
        } finally {
            // Set back in finally, so the cap does not outlive this test even when an assertion
            // fails.
            backend.setSignInMaxKm(0);
        }
    }

    @Test
    public void discoveryListsAroundTheLocationFix() throws Exception {
        locateAt(39.9042, 116.4074, "北京市东城区天安门广场");
        FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Switches to the discovery tab; idling lets its fragment attach before fragment() looks
        // for it.
        home.findViewById(R.id.DiscoveryView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View discovery = fragment(home, DiscoveryFragment.class).getView();
        TextView position = discovery.findViewById(R.id.PositionDesc);
        ViewPager pager = discovery.findViewById(R.id.viewpager);

        // recommended (the stand-in's hot = 2), with the distance from the fix
        waitFor(() -> row(shownList(pager), "炸酱面满30减10") != null);
        assertEquals("北京市东城区天安门广场", position.getText().toString());
        // Distances show in metres below a kilometre, as here, and in kilometres with two decimals
        // above, as in 1.26km further down.
        assertEquals("560m", ((TextView) row(shownList(pager), "炸酱面满30减10").findViewById(R.id.Distance)).getText().toString());
        assertEquals(Arrays.asList("炸酱面满30减10", "拿铁第二杯半价", "果切买一送一", "摇一摇得牛角包", "分享得10元代金券",
                "签到送曲奇", "分享得凉菜一份", "签到得面包满20减5券", "签到送果汁"), titles(shownList(pager)));

        // nearby, nearest first: 10 of 16, then load more, then the no-more text
        home.findViewById(R.id.Near).performClick();
        RecyclerView near = shownList(pager);
        // At least 10 rows means the first page of the 16 nearby coupons is in.
        waitFor(() -> near.getAdapter().getItemCount() >= 10);
        assertEquals("老北京炸酱面馆", ((TextView) near.getChildAt(0).findViewById(R.id.merchantName)).getText().toString());
        scrollToEnd(near);
        // 16 coupons plus one footer row, once the second page has loaded.
        waitFor(() -> near.getAdapter().getItemCount() == 16 + 1);
        // Scrolling to the end again, with nothing left to load, puts the no-more text in the
        // footer.
        scrollToEnd(near);
        assertEquals("没有更多优惠券了", footerText(near));

        // hot (hot = 1)
        home.findViewById(R.id.Hot).performClick();
        waitFor(() -> row(shownList(pager), "摇一摇得美式咖啡") != null);
        assertEquals(Arrays.asList("蛋糕8折券", "摇一摇得美式咖啡", "分享得鲜榨果汁", "到店签到送酸梅汤", "川菜满100减30"),
                titles(shownList(pager)));
        assertEquals("1.26km", ((TextView) row(shownList(pager), "摇一摇得美式咖啡").findViewById(R.id.Distance)).getText().toString());

        // the refresh button locates again: the new address, and the new distances (hot list too)
        locateAt(39.9150, 116.4120, "北京市东城区王府井大街66号");
        discovery.findViewById(R.id.Refresh).performClick();
        // The refresh clears the position line at once, before the new fix arrives.
        assertEquals("", position.getText().toString());
        waitFor(() -> position.getText().toString().equals("北京市东城区王府井大街66号"));
        // The hot list is still the shown page, and its distance now comes from the new fix.
        waitFor(() -> "0m".equals(((TextView) row(shownList(pager), "摇一摇得美式咖啡").findViewById(R.id.Distance)).getText().toString()));
    }

    @Test
    public void withoutAFixTheErrorShowsInThePositionLine() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers are turned off, so no fix can be found.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FragmentActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.DiscoveryView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View discovery = fragment(home, DiscoveryFragment.class).getView();
        TextView position = discovery.findViewById(R.id.PositionDesc);
        waitFor(() -> position.getText().toString().equals("定位失败，请检查是否打开了定位服务"));
        ViewPager pager = discovery.findViewById(R.id.viewpager);
        // The list sits in its pull frame inside the page container, two parents up, which also
        // holds FailedView.
        View failed = ((View) shownList(pager).getParent().getParent()).findViewById(R.id.FailedView);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // location turned on: the refresh button finds the fix
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider is turned back on before the new fix is set.
        locateAt(39.9042, 116.4074, "北京市东城区天安门广场");
        discovery.findViewById(R.id.Refresh).performClick();
        waitFor(() -> position.getText().toString().equals("北京市东城区天安门广场"));
    }

    /**
     * Returns the first attached fragment of that type, or null when none is attached; callers
     * call getView on the result directly, so a missing fragment ends the test with a
     * NullPointerException.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }


    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string instead of null when no showing dialog has a Title view, so
        // waits can call equals on the result without a null check.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.Title) == null) {
            return "";
        }
        return ((TextView) dialog.findViewById(R.id.Title)).getText().toString();
    }
}
