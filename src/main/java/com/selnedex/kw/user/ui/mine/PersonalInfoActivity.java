/*
 * Shows the user's avatar and nickname from the user info held by App and opens the screens that
 * change them. The activity adds itself to App's static mOnUserInfoChangedObserver collection
 * during setup and removes itself in onDestroy. While registered, it redraws the nickname and
 * avatar in onUserInfoChanged or shows a locally chosen bitmap in onProfileChangedByLocal. Only on
 * the first resume, and only when both nickname and avatar URL are empty, it fetches base info
 * from the server and stores the parsed entity in App.
 */
package com.selnedex.kw.user.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnedex.kw.user.App;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.entity.UserInfoEntity;
import com.selnedex.kw.user.ui.BaseCustomToolbarActivity;
import com.selnedex.kw.user.ui.customWidget.CircleImageView;
import com.selnedex.kw.user.ui.homepage.OnUserInfoChangedObserver;
import com.selnedex.kw.user.utils.Constants;
import com.selnedex.kw.user.utils.FormatUtils;
import com.selnedex.kw.user.utils.LogUtils;
import com.selnedex.kw.user.utils.http.HttpServer;
import com.yolanda.nohttp.rest.Response;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseCustomToolbarActivity implements View.OnClickListener, OnUserInfoChangedObserver {


    private CircleImageView mProfileIv;
    private View mProfileFrame;
    private View mUserNameFrame;
    private EmojiconTextView mNickNameTv;
    private HttpServer mHttpServer;
    /**
     * True until the first onPause, so the server fetch in onResume can only happen on the first
     * resume; later resumes only reload the avatar URL.
     */
    private boolean mIsFirstIn;
    private DisplayImageOptions mImageOptions;


    @Override
    protected void initCustomActivity(ViewGroup mMainContainer) {
        mHttpServer = new HttpServer(this);
        mProfileFrame = findViewById(R.id.ProfileFrame);
        mUserNameFrame = findViewById(R.id.UserNameFrame);
        mNickNameTv = (EmojiconTextView) findViewById(R.id.NickNameTv);
        mProfileIv = (CircleImageView) findViewById(R.id.ProfileIv);

        mProfileFrame.setOnClickListener(this);
        mUserNameFrame.setOnClickListener(this);
        mIsFirstIn = true;

        mNickNameTv.setText(App.getInstance().getUserInfoEntity().getNickname());

        // Both loading and failed images show default_profile. RGB_565 uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888, and results are cached in memory and on disk.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_profile)
                .showImageOnFail(R.mipmap.default_profile)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // 将本界面注册为用户信息变化的观察者
        App.getInstance();
        // The registration lasts until onDestroy removes this activity from the same collection.
        App.mOnUserInfoChangedObserver.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 加载用户头像
        if (mIsFirstIn && App.getInstance().getUserInfoEntity().getNickname().equals("")
                && App.getInstance().getUserInfoEntity().getHeaderUrl().equals("")) {
            String id = App.getInstance().getUserInfoEntity().getId();
            ArrayList<String> paramsName = new ArrayList<>();
            ArrayList<String> paramsValues = new ArrayList<>();
            // The user id goes in the path and no parameters are sent; request code 1 routes the
            // reply to case 1 of onResponse.
            mHttpServer.getRequest(Constants.USER_BASIC_INFO_URL + id + "/baseInfo", 1, mOnResponseListener,
                    false, true, paramsName, paramsValues, true);
        } else if (!App.getInstance().getUserInfoEntity().getHeaderUrl().equals("")) {
            // On this or any later resume, a non-empty avatar URL is reloaded through the image
            // loader.
            updateProfile(App.getInstance().getUserInfoEntity().getHeaderUrl());
        }
    }

    @Override
    protected int customMainContentRes() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected int getCustomToolBarContentResId() {
        return R.layout.toolbar_personal_info;
    }

    @Override
    protected void onToolbarInitiate(Toolbar toolbar) {
        ImageButton backPtr = (ImageButton) toolbar.findViewById(R.id.BackPtr);
        backPtr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResponse(int what, Response<JSONObject> response) throws JSONException {
        switch (what) {
            case 1: {
                LogUtils.i(TAG, "-------------------request-----Profile---response=" + response);
                JSONObject datasJson = response.get().getJSONObject("data");
                // The parsed entity replaces the one held by App; this method does not touch the
                // views on this screen.
                UserInfoEntity userInfoEntity = FormatUtils.toUserInfoEntity(datasJson);
                App.getInstance().setUserInfoEntity(userInfoEntity);
                break;
            }
        }
    }

    /**
     * Loads from a URL through ImageLoader with mImageOptions, unlike the Bitmap overload, which
     * sets the image directly without the loader or its caches.
     */
    private void updateProfile(String profileUrl) {
        ImageLoader.getInstance().displayImage(profileUrl, mProfileIv, mImageOptions);
    }

    @Override
    protected int customToolBarBgColor() {
        return R.color.white;
    }

    @Override
    protected int customStatusBarBgColor() {
        return R.color.white;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ProfileFrame: {
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.UserNameFrame: {
                Intent intent = new Intent(this, UserNameActivity.class);
                startActivity(intent);
                break;
            }


        }
    }


    /**
     * 当用户信息发生修改，会回调该方法，可以通过用户信息实体类,来更新该界面;
     *
     * @param userInfoEntity 用户信息实体类
     */
    @Override
    public void onUserInfoChanged(UserInfoEntity userInfoEntity) {
        mNickNameTv.setText(userInfoEntity.getNickname());
        String profileUrl = userInfoEntity.getHeaderUrl();
        // A null or empty URL leaves the current avatar in place, while the nickname above is
        // always replaced.
        if (profileUrl != null && !profileUrl.equals("")) {
            updateProfile(profileUrl);
        }
    }

    @Override
    public void onProfileChangedByLocal(Bitmap bitmap) {
        updateProfile(bitmap);
    }

    private void updateProfile(Bitmap bitmap) {
        mProfileIv.setImageBitmap(bitmap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsFirstIn = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 当用户关闭界面时，需要将自定义观察者接口从观察者列表中移除
        App.getInstance();
        // Without this removal the static collection would keep a reference to the destroyed
        // activity.
        App.mOnUserInfoChangedObserver.remove(this);
    }
}
