// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. Nothing leaves the device: platforms
// authorise with a local account (see PlatformDb) and every share succeeds. The last share is kept
// in lastSharePlatform / lastShareParams for tests.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static String lastSharePlatform;
    public static Platform.ShareParams lastShareParams;

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The platform with that name ("Wechat", "WechatMoments", "QQ", "SinaWeibo"), or null. */
    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME:
                return new Wechat(appContext);
            case WechatMoments.NAME:
                return new WechatMoments(appContext);
            case QQ.NAME:
                return new QQ(appContext);
            case SinaWeibo.NAME:
                return new SinaWeibo(appContext);
            default:
                return null;
        }
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
    }
}
