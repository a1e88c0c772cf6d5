/*
 * Robolectric tests that drive HomePageActivity through bottom-tab switching, the unread-message
 * badge and the app-update flow, all against the shared backend from JobTestBase. Each test builds
 * the activity, clicks views by id, and then checks fragment visibility, view state, dialogs, and
 * the intents or services the app recorded. Robolectric only records a started service and does
 * not run it. The update tests therefore build ApkDownloadService themselves from that recorded
 * intent and call startCommand, which runs the download. The private helpers at the end read
 * Robolectric's list of shown dialogs and only count dialogs still showing, so dialogs closed in
 * earlier steps never match.
 */
package com.selnedex.kw.user.ui.homepage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.mine.MessageDetailActivity;
import com.selnedex.kw.user.ui.mine.MyMessageActivity;
import com.selnedex.kw.user.ui.mine.PersonalInfoActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.ApkDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home shell (jobs.md J3), unread badge (J4) and update (J5). */
public class HomeShellJobsTest extends JobTestBase {

    /**
     * Account used by the first two tests; logging in with it gives the name checked in the Mine
     * toolbar and an unread count above zero.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void bottomTabsSwitchPagesAndTheToolbarOpensLoginThenPersonalInfo() {
        // setup() takes the activity through create, start and resume, so the default tab's
        // fragment is already attached and visible when the first assertion runs.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertTrue(shown(home, HomePageFragment.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.HomePage).getVisibility());

        home.findViewById(R.id.DiscoveryView).performClick();
        // Fragment transactions committed by the click are posted to the main looper, so they must
        // be run before visibility is checked.
        idle();
        assertTrue(shown(home, DiscoveryFragment.class));
        assertFalse(shown(home, HomePageFragment.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.Discovery).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.HomePage).getVisibility());

        home.findViewById(R.id.MineView).performClick();
        idle();
        assertTrue(shown(home, MineFragment.class));
        assertFalse(shown(home, DiscoveryFragment.class));
        View toolbar = home.findViewById(R.id.MineToolbarView);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // While logged out, the Mine toolbar shows the login/register prompt in place of a name.
        assertEquals("登录/注册", ((TextView) toolbar.findViewById(R.id.Name)).getText().toString());

        toolbar.findViewById(R.id.ProfileMainView).performClick();
        Activity login = followIntent();
        assertTrue(login instanceof LoginActivity);
        logInOn(login, PHONE, "abc123");
        // The same toolbar view, still attached, now shows the account's name, so Mine refreshes
        // its header after login without the activity being rebuilt.
        assertEquals("小王", ((TextView) toolbar.findViewById(R.id.Name)).getText().toString());

        toolbar.findViewById(R.id.ProfileMainView).performClick();
        // Once logged in, the same header opens personal info instead of login.
        assertTrue(followIntent() instanceof PersonalInfoActivity);

        // mainPage is the home tab's button; tapping it hides Mine again.
        home.findViewById(R.id.mainPage).performClick();
        idle();
        assertTrue(shown(home, HomePageFragment.class));
        assertFalse(shown(home, MineFragment.class));
    }

    @Test
    public void unreadCountShowsOnTheBarAndInMineAndReadingLowersIt() {
        logIn(PHONE, "abc123");
        // The count is read from the server before any screen asks for it, so the later decrement
        // can be compared with it.
        int unread = backend.unread(PHONE);
        assertTrue(unread > 0);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        idle();
        TextView count = home.findViewById(R.id.MessageCountTv);
        // The badge is filled in after a network answer, so the test waits for it to become
        // visible before reading its text.
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("" + unread, count.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.NewMessageIv).getVisibility());

        home.findViewById(R.id.MyMessage).performClick();
        MyMessageActivity list = (MyMessageActivity) followIntent();
        ViewGroup rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        // The list also asks for the unread count again; the user reads the list before tapping.
        long later = System.currentTimeMillis() + 500;
        // later is fixed once, and the condition compares wall-clock time, so this holds the test
        // for at least 500 ms of real time.
        waitFor(() -> System.currentTimeMillis() > later);
        // Row 0 is the newest message, which is still unread at this point.
        rows.getChildAt(0).findViewById(R.id.content).performClick();     // newest, unread
        MessageDetailActivity detail = (MessageDetailActivity) followIntent();
        // The detail's title is set only after its own request returns, which is what marks the
        // message read on the server.
        waitFor(() -> ((TextView) detail.findViewById(R.id.TitleTv)).length() > 0);
        idle();
        assertEquals(unread - 1, backend.unread(PHONE));
        // The badge on the home screen, which is still alive behind the detail, must drop to the
        // new server count.
        waitFor(() -> count.getText().toString().equals("" + (unread - 1)));

        // Opening it again, now read, leaves the badge at the server's count.
        rows.getChildAt(0).findViewById(R.id.content).performClick();
        MessageDetailActivity again = (MessageDetailActivity) followIntent();
        waitFor(() -> ((TextView) again.findViewById(R.id.TitleTv)).length() > 0);
        idle();
        // Reading an already read message must not lower the count a second time.
        assertEquals(unread - 1, backend.unread(PHONE));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("" + (unread - 1), count.getText().toString());
    }

    @Test
    public void updateDownloadsTheApkWithItsProgressThenOffersTheInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission granted, storage mounted and free-space stats registered so that the update
        // can write the APK; the full-storage test registers 1 for each count instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The update dialog appears on its own after the startup version check answers.
        waitFor(() -> showing(R.id.UpdateBtn) != null);
        Dialog update = showing(R.id.UpdateBtn);
        assertEquals("发现新版本，是否立即更新？", text(update, R.id.UpdateTipTv));
        // A visible cancel button marks this as an optional update, in contrast to the forced case
        // below.
        assertEquals(View.VISIBLE, update.findViewById(R.id.CancelBtn).getVisibility());

        update.findViewById(R.id.UpdateBtn).performClick();
        // Tapping update closes the prompt and opens the progress dialog in its place.
        assertFalse(update.isShowing());
        Dialog progress = showing(R.id.AppUpdate_Dialog_ProgressBar);
        assertNotNull(progress);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only recorded the startService call; building the service from that intent
        // and calling startCommand is what runs the download.
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);

        waitFor(() -> showing(R.id.CommonMessageTv) != null);
        // After the download, the percentage reads 100% and the progress dialog has been closed in
        // favour of the completion message.
        assertEquals("100%", text(progress, R.id.AppUpdate_Dialog_DownloadPercentage));
        assertFalse(progress.isShowing());
        assertEquals("安装包下载完成，请根据系统提示或点击确定进行安装", text(showing(R.id.CommonMessageTv), R.id.CommonMessageTv));
        File apk = new File(Environment.getExternalStorageDirectory(), "kewangDownload/kewang.apk");
        try (InputStream served = new URL(backend.url() + "apk/kewang.apk").openStream()) {
            // The saved file must match the bytes the backend serves at the APK path, byte for
            // byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is offered by an ACTION_VIEW intent with the APK MIME type, pointing at the
        // saved file.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        showing(R.id.CommonMessageTv).findViewById(R.id.positiveBtn).performClick();
        // Confirming the completion message finishes the home activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateIsForcedOnlyBelowTheCompatibleVersion() {
        try {
            // setVersion takes two version strings. With both set to 1.0.0, no update prompt
            // appears.
            backend.setVersion("1.0.0", "1.0.0");
            HomePageActivity same = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            // Waiting for the home list to load gives the startup requests time to answer, so that
            // the dialog's absence is not checked too early.
            waitFor(() -> ((ViewGroup) same.findViewById(R.id.recycler_view)).getChildCount() > 0);
            assertNull(showing(R.id.UpdateBtn));

            backend.setVersion("1.2.0", "1.1.0");
            // A second activity is enough; showing() searches dialogs from every activity.
            Robolectric.buildActivity(HomePageActivity.class).setup();
            waitFor(() -> showing(R.id.UpdateBtn) != null);
            Dialog forced = showing(R.id.UpdateBtn);
            assertEquals("版本不兼容", text(forced, R.id.Title));
            assertEquals("当前版本已不再支持，请更新到最新版本后继续使用", text(forced, R.id.UpdateTipTv));
            assertEquals(View.GONE, forced.findViewById(R.id.CancelBtn).getVisibility());
            // With no cancel button and a non-cancelable dialog, the user cannot dismiss a forced
            // update.
            assertFalse(shadowOf(forced).isCancelable());
        } finally {
            // The backend is shared, so the pair that gives an optional update to the other tests
            // is restored here even when an assertion fails.
            backend.setVersion("1.1.0", "1.0.0");
        }
    }

    /**
     * The download service reports a full storage and a failed download by broadcast; the update
     * manager shows them and, for a full storage, stops the service.
     */
    @Test
    public void fullStorageAndFailedDownloadAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One block of each count leaves too little free space, so the service reports a full
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
        Robolectric.buildActivity(HomePageActivity.class).setup();
        waitFor(() -> showing(R.id.UpdateBtn) != null);
        showing(R.id.UpdateBtn).findViewById(R.id.UpdateBtn).performClick();
        // get() keeps the service instance so the test can later check that it stopped itself.
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        waitFor(() -> showing(R.id.CommonMessageTv) != null);
        assertEquals("您的手机内存不足，无法升级", text(showing(R.id.CommonMessageTv), R.id.CommonMessageTv));
        showing(R.id.CommonMessageTv).findViewById(R.id.positiveBtn).performClick();
        // Confirming the full-storage message is what leads the service to stop itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // The APK's server is gone by the time Update is tapped.
        Backend gone = Backend.start(0);
        // The app's base URL is pointed at a second server, so the version check and the APK
        // download both go to it. Stopping that server after the prompt shows makes the download
        // fail.
        App.getInstance().MAIN_URL = gone.url();
        Robolectric.buildActivity(HomePageActivity.class).setup();
        waitFor(() -> showing(R.id.UpdateBtn) != null);
        gone.stop();
        showing(R.id.UpdateBtn).findViewById(R.id.UpdateBtn).performClick();
        Robolectric.buildService(ApkDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A failed download shows two separate message dialogs, one for the download and one for
        // the update; messages() lets the test check both at once.
        waitFor(() -> messages().contains("您的网络有点问题，安装包无法下载完成，请稍后再试"));
        assertTrue(messages().contains("网络有点小问题，无法更新"));
        // The test iterates over a copy, because a click can show a new dialog and change
        // Robolectric's list during the loop.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && d.findViewById(R.id.CommonMessageTv) != null) {
                d.findViewById(R.id.positiveBtn).performClick();
            }
        }
        // Once the failure messages are dismissed, the update prompt is offered again.
        assertNotNull(showing(R.id.UpdateBtn));     // asked again
    }

    /** Storage not yet granted: no progress screen listens, yet a failed download stops the service. */
    @Test
    public void aFailedDownloadStopsTheServiceWhileStorageIsStillAskedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Backend gone = Backend.start(0);
        App.getInstance().MAIN_URL = gone.url();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(() -> showing(R.id.UpdateBtn) != null);
        gone.stop();
        showing(R.id.UpdateBtn).findViewById(R.id.UpdateBtn).performClick();
        // Without the storage permission granted, tapping update asks for it, yet a download
        // service is still started.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        waitFor(() -> messages().contains("您的网络有点问题，安装包无法下载完成，请稍后再试"));
        // No progress dialog exists to receive the failure, but the service still stops itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Returns the visibility of the first fragment of the given type in the support fragment
     * manager. It returns false when no such fragment has been added.
     */
    private static boolean shown(HomePageActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Only the first match is checked; a second fragment of the same type would be
                // ignored.
                return f.isVisible();
            }
        }
        return false;
    }

    /** The last dialog still showing that holds a view with this id. */
    private static Dialog showing(int id) {
        // The loop never stops early, so when several showing dialogs hold the id, the one shown
        // last wins. It returns null when none does.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    private static String messages() {
        // Joins the text of every showing message dialog, one per line, so a contains() check
        // matches any one of them.
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.CommonMessageTv) != null) {
                b.append(text(d, R.id.CommonMessageTv)).append('\n');
            }
        }
        return b.toString();
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the dialog has no view with this id, or if that view is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted fragment commits and click
        // results, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
