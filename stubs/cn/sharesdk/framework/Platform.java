// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. showUser hands back this device's
// account for the platform (res holds "id" and "nickname"); share records the params in
// ShareSDK.lastShareParams and succeeds. Both answer the listener later on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.db = new PlatformDb(this.context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return ShareSDK.prefs(context).getBoolean(name + ".authorized", false);
    }

    /**
     * The removeCookie argument is ignored here and only the stored authorised flag is cleared,
     * whereas ShareSDK's version given true also clears the platform's web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        ShareSDK.prefs(context).edit().putBoolean(name + ".authorized", false).apply();
    }

    /** No platform client exists here, so there is no single sign-on to switch. */
    public void SSOSetting(boolean disabled) {
    }

    /**
     * The account argument is ignored: every call marks the platform authorised and answers with
     * this device's local account, and onError and onCancel are never called, whereas ShareSDK
     * asks the platform's server for the user.
     */
    public void showUser(String account) {
        ShareSDK.prefs(context).edit().putBoolean(name + ".authorized", true).apply();
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        complete(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        ShareSDK.lastSharePlatform = name;
        ShareSDK.lastShareParams = params;
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private String comment;
        private String site;
        private String siteUrl;
        private String venueName;
        private String venueDescription;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setVenueName(String venueName) {
            this.venueName = venueName;
        }

        public void setVenueDescription(String venueDescription) {
            this.venueDescription = venueDescription;
        }
    }
}
