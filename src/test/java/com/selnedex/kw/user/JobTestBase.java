package com.selnedex.kw.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test class and points App.MAIN_URL at it through the
 * system property kw.backend, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start(0);
        System.setProperty("kw.backend", backend.url());
        System.setProperty("qiniu.upload", backend.url() + "qiniu/upload");
        // The storage's public address (http://img.cdn.example/KEY) is served by the backend as
        // the proxy; requests to 127.0.0.1 still go direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + URI.create(backend.url()).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAppAtBackend() {
        // As after the splash screen, which every other screen expects to have run.
        App.mIsAlive = true;
        App.getInstance().MAIN_URL = System.getProperty("kw.backend");
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds (network answers arrive
     * from worker threads).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in on the login screen with phone and password, as a user does. */
    protected static void logIn(String phone, String password) {
        logInOn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
    }

    /** Types phone and password on an open login screen and taps the login button. */
    protected static void logInOn(Activity login, String phone, String password) {
        type(login, R.id.PhoneNum, phone);
        type(login, R.id.Password, password);
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(login::isFinishing);
    }

    /** Home → Mine tab, with nothing left in the started-activity queue. */
    protected static HomePageActivity mineTab() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Taps the view and follows the screen it opens (after the stand-in's answer, if any). */
    protected static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return followIntent();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tapAndSeeToast(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the activity the app asked for last, as Android would. */
    protected static Activity followIntent() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Draws the activity's window to target/screens/NAME.png and prints which screen it is. */
    protected static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }

    /** Sets Android's last known location and the Geocoder's address for it, which the Baidu stand-in reads. */
    protected static void locateAt(double lat, double lon, String address) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Object client = ReflectionHelpers.getField(App.getInstance().locationService, "client");
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, address);
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(a));
    }

    /** The list on the page the pager shows. */
    protected static RecyclerView shownList(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return page.findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /** The row whose R.id.Title is that text, scrolled into view as the user scrolls to it, or null. */
    protected static View row(RecyclerView list, String title) {
        return scan(list, title, new ArrayList<>());
    }

    /** The titles (R.id.Title) of all rows, top to bottom, as the user sees them scrolling down. */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        scan(list, null, titles);
        return titles;
    }

    private static View scan(RecyclerView list, String title, List<String> titles) {
        for (int p = 0; list != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.Title);
                String text = t == null ? null : t.getText().toString();
                if (text != null && text.equals(title)) {
                    return list.getChildAt(i);
                } else if (text != null && !titles.contains(text)) {
                    titles.add(text);
                }
            }
        }
        return null;
    }

    /** Drags the list up until its end shows (load more starts there). */
    protected static void scrollToEnd(RecyclerView list) {
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The text of the load-more footer when it is the last row shown, else "". */
    protected static String footerText(RecyclerView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        return last instanceof FrameLayout && ((FrameLayout) last).getChildAt(0) instanceof TextView
                ? ((TextView) ((FrameLayout) last).getChildAt(0)).getText().toString() : "";
    }
}
