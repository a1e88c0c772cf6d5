/*
 * Checks the launch flow under Robolectric. Backing out during the splash delay opens nothing. A
 * first launch goes from splash to the intro pager to home, whose list fills from the backend, and
 * a later launch skips the intro. Each screen is drawn to an image file along the way.
 */
package com.selnedex.kw.user;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnedex.kw.user.ui.SplashScreenActivity;
import com.selnedex.kw.user.ui.WelcomeActivity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): splash → intro → home on the first launch, splash → home on the
 * next, each screen written to target/screens.
 */
public class StartTest extends JobTestBase {

    @Test
    public void firstLaunchGoesThroughTheIntroAndLaterLaunchesGoHome() throws Exception {
        // Back during the splash's two seconds leaves the app: nothing opens after it.
        ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed and the splash is torn down before the clock moves two seconds, so the
        // delayed start must not fire after destroy.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) splash.findViewById(R.id.VerTv)).getText().toString());
        screenshot(splash, "1-splash");
        // Two seconds of looper time let the splash delay run out and queue the next activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity welcome = followIntent();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // Jumps to the third intro page without animation, before the screenshot and the tap on
        // GoToAppBtn.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screenshot(welcome, "2-intro");
        welcome.findViewById(R.id.GoToAppBtn).performClick();

        Activity home = followIntent();
        assertTrue(home instanceof HomePageActivity);
        // The home list loads over the network, so the test polls until the adapter holds at least
        // one row.
        waitFor(() -> homeListShown(home));
        screenshot(home, "3-home");

        // A fresh splash on the same app, after the intro has been passed once; the test expects
        // home to follow directly.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity again = followIntent();
        assertTrue(again instanceof HomePageActivity);
        screenshot(again, "4-home-again");
    }

    /**
     * Returns false rather than failing while the pager or list is not built yet, so waitFor keeps
     * polling.
     */
    private static boolean homeListShown(Activity home) {
        View pager = home.findViewById(R.id.viewpager);
        if (pager == null) {
            return false;
        }
        // Takes the first recycler view found under the pager.
        RecyclerView list = pager.findViewById(R.id.recycler_view);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }
}
