/*
 * Robolectric tests for the message screens: opening the list from Mine, pull-to-refresh,
 * load-more at the bottom, opening a message, which marks it read, and the empty state with its
 * reload button. rows() turns the rows currently laid out into one string of titles, each followed
 * by a marker for the unread dot, so the list state can be compared as text. drag() sends a down,
 * six moves and an up event to a view, which is how the refresh and load-more gestures are made.
 * The tests add messages on the backend and then check that the screens reflect them.
 */
package com.selnedex.kw.user.ui.mine;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages (jobs.md J31): Mine → messages, the list and a message's detail. */
public class MessageJobsTest extends JobTestBase {

    @Test
    public void messageListRefreshesLoadsMoreAndOpensAMessageThatIsReadAfterwards() throws Exception {
        // An account that starts with three messages, all unread.
        String phone = "13800000001";
        logIn(phone, "abc123");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.MineView).performClick();
        idle();
        home.findViewById(R.id.MyMessage).performClick();
        MyMessageActivity list = (MyMessageActivity) followIntent();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows(rows).length() > 0);
        // The three messages, newest first, each with its unread dot.
        assertEquals("新活动上线* 优惠券即将过期* 欢迎使用 ", rows(rows));

        for (int k = 1; k <= 10; k++) {
            backend.addMessage(phone, "通知" + k, "第" + k + "条通知");
            // The 2 ms pause puts each added message at a later moment than the one before, so
            // their order is clear.
            Thread.sleep(2);
        }
        View frame = list.findViewById(R.id.recycler_view_frame);
        // Dragging down from y=10 to y=340 on the frame pulls to refresh.
        drag(frame, 10, 340);
        waitFor(() -> rows(rows).startsWith("通知10* 通知9*"));
        waitFor(() -> {
            // The upward drag runs inside the condition, so each poll scrolls a bit further until
            // the oldest message has loaded at the bottom.
            drag(frame, 300, 20);
            return rows(rows).endsWith("欢迎使用 ");
        });
        // Only the tail is compared, since the rows laid out depend on how far the list scrolled.
        assertEquals("通知1* 新活动上线* 优惠券即将过期* 欢迎使用 ", rows(rows).substring(rows(rows).indexOf("通知1*")));
        // 13 messages in all (3 seeded and 10 added), plus one footer item.
        assertEquals(14, rows.getAdapter().getItemCount());     // 13 and the footer
        waitFor(() -> footer(rows).equals("没有更多消息了"));
        screenshot(list, "messages");

        int unread = backend.unread(phone);
        rows.scrollToPosition(0);
        idle();
        rows.getChildAt(0).findViewById(R.id.content).performClick();
        MessageDetailActivity detail = (MessageDetailActivity) followIntent();
        waitFor(() -> text(detail, R.id.TitleTv).equals("通知10"));
        assertEquals("第10条通知", text(detail, R.id.ContentTv));
        // The message was added moments ago, so its time shows as the "just now" text.
        assertEquals("刚刚", text(detail, R.id.TimeTv));
        assertEquals(unread - 1, backend.unread(phone));
        detail.findViewById(R.id.BackPtr).performClick();
        idle();
        // Back on the list, the opened message has lost its unread dot while the next one keeps
        // it.
        assertTrue(rows(rows).startsWith("通知10 通知9* "));
    }

    @Test
    public void emptyListShowsTheHintAndReloadFetchesItAgain() {
        // A second account that has no messages.
        String phone = "13800000002";
        logIn(phone, "abc123");
        MyMessageActivity list = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        View failed = list.findViewById(R.id.FailedView);
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("暂无消息", text(list, R.id.ErrorHintTv));

        backend.addMessage(phone, "你好", "第一条消息");
        // Reload fetches again after a message was added on the backend.
        list.findViewById(R.id.ReloadButton).performClick();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows(rows).equals("你好* "));
        // The failed view is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, failed.getVisibility());
    }

    /** The message rows shown, each title followed by * when its unread dot shows. */
    private static String rows(RecyclerView rows) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only children with a Title view are message rows, so the footer is skipped. Rows
            // scrolled off screen are not children and do not appear.
            if (row.findViewById(R.id.Title) != null) {
                b.append(((TextView) row.findViewById(R.id.Title)).getText())
                        .append(row.findViewById(R.id.StatusImg).getVisibility() == View.VISIBLE ? "* " : " ");
            }
        }
        return b.toString();
    }

    private static String footer(RecyclerView rows) {
        // Looks at the last laid-out child. If it has no Title view, it is the footer, whose first
        // child is read as a TextView; otherwise an empty string is returned.
        View last = rows.getChildAt(rows.getChildCount() - 1);
        return last.findViewById(R.id.Title) == null ? ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString() : "";
    }

    /** A finger dragging over the view from one height to another. */
    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // All events share the down time t; moves are 100 ms apart, and the up comes at t+1000.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int k = 1; k <= 6; k++) {
            // Integer steps from fromY to toY: for 10 to 340, 330*k/6 gives 65, 120, 175, 230, 285
            // and 340.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * k / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
