/*
 * Static helpers: a connectivity check through the system ConnectivityManager, and saving and
 * restoring a banner JSON string in the app's private BannerInfo preferences.
 */
package com.selnedex.kw.user.utils.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnedex.kw.user.App;

public class HttpUtils {

    public static boolean isConnected(Context context) {

        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);



        // 获取网络连接管理的对象

        NetworkInfo info = conn.getActiveNetworkInfo();



        // With no active network, the check returns false.
        if (info == null) {

            return false;

        }



        return info.isConnected();

    }

    /**
     * 保存数据
     */
    public static void saveBannerInfo(String json) {
        SharedPreferences savedSp = App.getInstance().getSharedPreferences("BannerInfo", Context.MODE_PRIVATE);
        // commit writes synchronously, so the caller waits until the value is stored.
        savedSp.edit().putString("BannerUrlInfo", json).commit();
    }

    /**
     * 还原Banner信息
     */
    public static String restoreBannerInfo() {
        SharedPreferences savedSp =  App.getInstance().getSharedPreferences("BannerInfo", Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved.
        return savedSp.getString("BannerUrlInfo","");
    }
}
