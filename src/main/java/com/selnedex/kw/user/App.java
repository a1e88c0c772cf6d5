/*
 * Application subclass that runs once per process to set up the HTTP library, JPush with a custom
 * notification layout, the location service and the Baidu map SDK, and to load the saved token.
 * Other code reaches it through getInstance and uses it to hold the session token and the current
 * user info. Both are cached in fields, reloaded from storage through UserInfoUtils when empty,
 * and written back when set. The static observer lists let screens learn about user-info,
 * profile-image and server-info changes. Each notify method calls the listeners in list order, and
 * the lists exist only after onCreate has run.
 */
package com.selnedex.kw.user;

import android.app.Application;
import android.graphics.Bitmap;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.homepage.OnServerInitInfoReceivedObserver;
import com.selnedex.kw.user.ui.homepage.OnUserInfoChangedObserver;
import com.selnedex.kw.user.ui.mine.MyMessageActivity;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.UpdateListener;
import com.selnedex.kw.user.utils.UserInfoUtils;
import com.selnedex.kw.user.utils.location.LocationService;
import com.yolanda.nohttp.NoHttp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    private String mToken;
    private UserInfoEntity mUserInfoEntity;

    public String MAIN_URL;
    public String PROFILE_PATH;
    public static boolean mIsAlive;
    public LocationService locationService;
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * Application.
     */
    private static App _instance;

    //更新监听器
    public UpdateListener updateListener;

    //消息已读监听器
    public MyMessageActivity.OnMessageReadListener onMessageReadListener;

    /**
     * These are static and shared by the whole process, and callers register into them directly.
     * onCreate replaces both with new empty lists.
     */
    public static ArrayList<OnUserInfoChangedObserver> mOnUserInfoChangedObserver;
    public static ArrayList<OnServerInitInfoReceivedObserver> mOnServerInitInfoReceivedObserver;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that code run during the steps below can already
        // reach this object through getInstance.
        _instance = this;
        NoHttp.initialize(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Builds the notification from a custom layout with icon, title and text views, and uses
        // the launcher icon for both the status bar and the layout icon.
        CustomPushNotificationBuilder builder = new
                CustomPushNotificationBuilder(this, R.layout.notitfication_layout, R.id.icon,
                R.id.title, R.id.text);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.layoutIconDrawable = R.mipmap.ic_launcher;
        // Registers the builder with JPush under builder id 2.
        JPushInterface.setPushNotificationBuilder(2, builder);

        locationService = new LocationService(getApplicationContext());
        mOnUserInfoChangedObserver = new ArrayList<>();
        mOnServerInitInfoReceivedObserver = new ArrayList<>();
        SDKInitializer.initialize(getApplicationContext());
        // Caches the stored token up front, and getToken falls back to storage again if this comes
        // back null or empty.
        mToken = UserInfoUtils.restoreToken();
        MAIN_URL = BuildConfig.MAIN_URL;
        // Points to profile.jpg in the app's private files directory.
        PROFILE_PATH = getFilesDir().getAbsolutePath() + "/profile.jpg";
    }

    /**
     * When the cached token is null or empty, the stored token is read on every call and not
     * cached, so later calls read storage again.
     */
    public String getToken() {

        if (mToken == null || mToken.equals(""))
            return UserInfoUtils.restoreToken();
        else
            return mToken;
    }

    /**
     * Updates the cache and persists the token in one step. Setting an empty string makes the next
     * getToken read storage.
     */
    public void setToken(String token) {
        mToken = token;
        UserInfoUtils.saveToken(mToken);
    }

    public UserInfoEntity getUserInfoEntity() {
        // Restores from the stored JSON when nothing is cached or the cached entity has an empty
        // id, and the restored entity is cached.
        if (mUserInfoEntity == null || mUserInfoEntity.getId().equals("")) {
            try {
                mUserInfoEntity = FormatUtils.toUserInfoEntity(new JSONObject(UserInfoUtils.restoreUserInfo()));
            } catch (JSONException e) {
                e.printStackTrace();
                mUserInfoEntity = new UserInfoEntity();
            }
            return mUserInfoEntity;
        } else
            return mUserInfoEntity;
    }

    public void setUserInfoEntity(UserInfoEntity userInfoEntity) {
        // Observers are notified before the field is replaced, so an observer that calls
        // getUserInfoEntity inside its callback still gets the previous entity.
        notifyUserInfoChanged(userInfoEntity);
        mUserInfoEntity = userInfoEntity;
        UserInfoUtils.saveUserInfo(mUserInfoEntity);
    }

    private void notifyUserInfoChanged(UserInfoEntity userInfoEntity) {
        for (int i = 0; i < mOnUserInfoChangedObserver.size(); i++) {
            mOnUserInfoChangedObserver.get(i).onUserInfoChanged(userInfoEntity);
        }
    }

    public void notifyProfileChangedByLocal(Bitmap localImg) {
        for (int i = 0; i < mOnUserInfoChangedObserver.size(); i++) {
            mOnUserInfoChangedObserver.get(i).onProfileChangedByLocal(localImg);
        }
    }

    public void updateServerInitInfo() {
        for (int i = 0; i < mOnServerInitInfoReceivedObserver.size(); i++) {
            mOnServerInitInfoReceivedObserver.get(i).getServerInitInfo();
        }
    }

    public void clearServerInitInfo() {
        for (int i = 0; i < mOnServerInitInfoReceivedObserver.size(); i++) {
            mOnServerInitInfoReceivedObserver.get(i).clearMsg();
        }
    }

    /**
     * Passes the same count unchanged to every registered observer.
     */
    public void decreaseMsgCount(int count) {
        for (int i = 0; i < mOnServerInitInfoReceivedObserver.size(); i++) {
            mOnServerInitInfoReceivedObserver.get(i).decreaseMsgCount(count);
        }
    }

    public static App getInstance() {
        return _instance;
    }

    public String getCurrentUserId() {
        return getUserInfoEntity().getId();
    }

    public String getUserName() {
        return getUserInfoEntity().getUsername();
    }

    public String getNickName() {
        return getUserInfoEntity().getNickname();
    }

    /**
     * Like the other field setters below, this edits the cached entity in place without saving or
     * notifying observers. Only setUserInfoEntity persists it.
     */
    public void setUserId(String id) {
        getUserInfoEntity().setId(id);
    }

    public void setNickName(String nickName) {
        getUserInfoEntity().setNickname(nickName);
    }

    public void setPhone(String phone) {
        getUserInfoEntity().setPhone(phone);
    }

    public void setUserName(String userName) {
        getUserInfoEntity().setUsername(userName);
    }

    public void setStatus(boolean status) {
        getUserInfoEntity().setStatus(status);
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setOnMessageReadListener(MyMessageActivity.OnMessageReadListener listener) {
        this.onMessageReadListener = listener;
    }

    /**
     * Only one read listener is held, and the call does nothing when none is set.
     */
    public void onMessageRead(String msgId) {
        if (onMessageReadListener != null) {
            onMessageReadListener.onMessageRead(msgId);
        }
    }
}
