// Stand-in for JPush's cn.jpush.android.api.JPushInterface. There is no push server: it keeps what
// the app asked for in public static fields (readable by tests) and answers setAliasAndTags with
// code 0 on the main thread. The stopped state is also saved in SharedPreferences "JPush", so it
// survives a restart like the real service's.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    private static final String PREFS = "JPush";
    private static final String KEY_STOPPED = "stopped";

    public static boolean debugMode;
    public static boolean initialized;
    public static boolean stopped;
    public static String lastAlias;
    public static Set<String> lastTags;
    public static final HashMap<Integer, CustomPushNotificationBuilder> builders = new HashMap<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
        stopped = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
    }

    public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
        builders.put(builderId, builder);
    }

    public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        lastAlias = alias;
        // A copy, so later changes to the caller's set do not show here. null stays null.
        final Set<String> tagsCopy = tags == null ? null : new HashSet<>(tags);
        lastTags = tagsCopy;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tagsCopy);
                }
            });
        }
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        saveStopped(context, true);
    }

    public static void resumePush(Context context) {
        saveStopped(context, false);
    }

    private static void saveStopped(Context context, boolean value) {
        stopped = value;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, value).apply();
    }
}
