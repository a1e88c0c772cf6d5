/*
 * Drives the settings screen and the rows under it the way a user reaches them, starting each time
 * from a new home screen, and checks what they show and change. The covered areas are the login
 * line and cache size, the push switch with its save prompt, cache clearing, feedback with its
 * character filter, and the about page's call button. openSettings and openRow are the shared
 * entry path. The push tests rely on the push state saved in one pass still holding when the
 * screen is opened again.
 */
package com.selnedex.kw.user.ui.config;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and its rows (Home → Mine → Config → ...).
 */
public class SettingsJobsTest extends JobTestBase {

    /** Home → Mine tab → Config, as the user taps them. */
    private static ConfigActivity openSettings() {
        // A new home activity is built on every call, which is why the settings test opens
        // settings a second time after logIn to see the logged-in line.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        // Runs what the Mine tap posted to the main looper before the Config view is looked up and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.Config).performClick();
        // The cast throws ClassCastException if the Config tap started any other screen.
        return (ConfigActivity) followIntent();
    }

    /**
     * Opens settings afresh, taps the row with this view id, and returns the screen the tap
     * started.
     */
    private static Activity openRow(int row) {
        openSettings().findViewById(row).performClick();
        return followIntent();
    }


    /**
     * Fills a file in the app's cache directory with the given number of zero bytes, giving the
     * settings screen a known cache size; try-with-resources closes the stream even when the write
     * throws.
     */
    private static void cacheFile(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), name))) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void settingsShowTheNotLoggedInTipOrTheMaskedPhoneAndTheCacheSize() throws IOException {
        // 2 * 1024 * 1024 = 2,097,152 bytes, which the cache line is expected to show as 2M.
        cacheFile("pictures.bin", 2 * 1024 * 1024);
        ConfigActivity settings = openSettings();
        assertEquals("未登录", text(settings, R.id.NotLoginTip));
        assertEquals(View.GONE, settings.findViewById(R.id.LogoutBtn).getVisibility());
        assertEquals("2M", text(settings, R.id.CacheInfoTv));

        logIn("13800000001", "abc123");
        settings = openSettings();
        // The phone keeps its first three and last four digits, and the middle four become
        // asterisks.
        assertEquals("138****0001", text(settings, R.id.NotLoginTip));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.NotLoginTip).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.LogoutBtn).getVisibility());
    }

    @Test
    public void pushSettingsStopAndResumePushWhenTheChangeIsSaved() {
        // Two passes over one push state. For on = true, the switch reads checked and the tap
        // unchecks it, but push keeps running until the save prompt's positive button stops it.
        // For on = false, the screen opens from that saved state and the same steps turn push back
        // on.
        for (boolean on : new boolean[]{true, false}) {
            Activity push = openRow(R.id.MessagePushView);
            CompoundButton sw = push.findViewById(R.id.PushSwitchButton);
            assertEquals(on, sw.isChecked());
            sw.performClick();
            assertEquals(on ? "推送已关闭，您将不会收到优惠和活动消息" : "推送已开启，您会及时收到优惠和活动消息",
                    text(push, R.id.PushHintTv));
            // The tap alone changes only the switch and its hint; push keeps its earlier state
            // until the change is saved.
            assertEquals(!on, JPushInterface.isPushStopped(push));

            push.findViewById(R.id.BackPtr).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("配置有变化，是否保存？", ((TextView) ask.findViewById(R.id.CommonMessageTv)).getText().toString());
            // Confirming the prompt applies the new state and closes the screen.
            ask.findViewById(R.id.positiveBtn).performClick();
            assertEquals(on, JPushInterface.isPushStopped(push));
            assertTrue(push.isFinishing());
        }
    }

    @Test
    public void pushSettingsLeftUnchangedOrNotSavedKeepPushAsItWas() {
        Activity push = openRow(R.id.MessagePushView);
        CompoundButton sw = push.findViewById(R.id.PushSwitchButton);
        sw.performClick();
        // A second tap puts the switch back where it started, so leaving raises no prompt.
        sw.performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        push.findViewById(R.id.BackPtr).performClick();
        assertTrue(push.isFinishing());
        // The same dialog object as before the back press proves no save prompt was opened.
        assertTrue(before == ShadowDialog.getLatestDialog());

        push = openRow(R.id.MessagePushView);
        ((CompoundButton) push.findViewById(R.id.PushSwitchButton)).performClick();
        push.findViewById(R.id.BackPtr).performClick();
        // Declining the prompt closes the screen without applying the change, so push is still
        // running.
        ShadowDialog.getLatestDialog().findViewById(R.id.NegativeBtn).performClick();
        assertTrue(push.isFinishing());
        assertFalse(JPushInterface.isPushStopped(push));
    }

    @Test
    public void clearCacheToastsTheSizeItFreedAndShowsZero() throws IOException {
        cacheFile("a.bin", 2 * 1024 * 1024);
        // 2 MiB plus 1 MiB, expected as 3M in total.
        cacheFile("b.bin", 1024 * 1024);
        ConfigActivity settings = openSettings();
        assertEquals("3M", text(settings, R.id.CacheInfoTv));

        settings.findViewById(R.id.CLearCacheView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clearing finishes asynchronously, so the test waits for the toast that reports the freed
        // size.
        waitFor(() -> "缓存清理完成，共：3M".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0K", text(settings, R.id.CacheInfoTv));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, settings.getCacheDir().listFiles().length);
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentWithoutEmojiOrSpecialCharacters() {
        Activity feedback = openRow(R.id.AdviceFeedBackView);
        // With both fields empty, the commit is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.CommitBtn).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.FeedbackEt)).setText("很好用\uD83D\uDE00，希望多些咖啡券<>#★");
        ((EditText) feedback.findViewById(R.id.ContactEt)).setText("qq:12345\uD83D\uDC4D");
        // Backing out of the wait drops that request's answer; sending again still works. The
        // backend, held busy meanwhile, answers after the back press.
        Dialog wait;
        // The commit, the wait dialog and the back press all happen while this test holds the
        // backend object's monitor.
        synchronized (backend) {
            feedback.findViewById(R.id.CommitBtn).performClick();
            wait = ShadowDialog.getLatestDialog();
            wait.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One second of wall-clock time for the abandoned request's answer to come back; the
        // screen must still be open afterwards.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertFalse(feedback.isFinishing());
        feedback.findViewById(R.id.CommitBtn).performClick();
        waitFor(feedback::isFinishing);
        waitFor(() -> !wait.isShowing());
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> kept = backend.feedback();
        Map<String, String> last = kept.get(kept.size() - 1);
        // The emoji and the characters <, > , # and ★ are dropped, while the Chinese text and the
        // full-width comma are kept.
        assertEquals("很好用，希望多些咖啡券", last.get("content"));
        // The colon survives in the contact; only the trailing emoji is removed.
        assertEquals("qq:12345", last.get("contact"));
        assertEquals("0", last.get("origin"));
    }

    @Test
    public void feedbackLeftEmptyByTheFilterIsSentAsAPlaceholderWithoutContact() {
        Activity feedback = openRow(R.id.AdviceFeedBackView);
        ((EditText) feedback.findViewById(R.id.FeedbackEt)).setText("\uD83D\uDE00\u2764#");
        ((EditText) feedback.findViewById(R.id.ContactEt)).setText("\uD83D\uDC4D");
        // The filter removes every character typed in both fields, so the content arrives as the
        // placeholder and the contact as an empty string.
        feedback.findViewById(R.id.CommitBtn).performClick();
        waitFor(feedback::isFinishing);
        List<Map<String, String>> kept = backend.feedback();
        assertEquals("未提交有效内容", kept.get(kept.size() - 1).get("content"));
        assertEquals("", kept.get(kept.size() - 1).get("contact"));
    }

    @Test
    public void aboutUsShowsTheVersionAndDialsTheContactNumber() {
        Activity about = openRow(R.id.AboutUsView);
        assertEquals("V1.0.0", text(about, R.id.VerNameTv));
        assertEquals("商务合作，请联系：010-55550199", text(about, R.id.Tel));

        // CALL_PHONE is granted first so that the contact button goes on to start the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.ContactToUsBtn).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the same one shown in the contact line above.
        assertEquals("tel:010-55550199", call.getDataString());
    }
}
