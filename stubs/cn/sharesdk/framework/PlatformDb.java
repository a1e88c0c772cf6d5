// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform hands back on
// this device. The id is derived from ANDROID_ID and the platform name (random when there is no
// ANDROID_ID) and kept in SharedPreferences "ShareSDK", so it is the same on every authorisation.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlatformDb {
    private final Context context;
    private final String platformName;

    PlatformDb(Context context, String platformName) {
        this.context = context;
        this.platformName = platformName;
    }

    public String getUserId() {
        SharedPreferences prefs = ShareSDK.prefs(context);
        String key = platformName + ".userId";
        String id = prefs.getString(key, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid = androidId == null ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes((platformName + "/" + androidId).getBytes(StandardCharsets.UTF_8));
            id = uuid.toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getUserName() {
        return platformName + "用户" + getUserId().substring(0, 6);
    }
}
