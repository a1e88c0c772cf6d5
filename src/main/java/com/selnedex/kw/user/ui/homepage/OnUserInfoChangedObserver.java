/*
 * Observer notified when the user info changes or when the profile picture is changed locally as a
 * bitmap.
 */
package com.selnedex.kw.user.ui.homepage;

import android.graphics.Bitmap;

import com.selnedex.kw.user.entity.UserInfoEntity;

public interface OnUserInfoChangedObserver {
    public void onUserInfoChanged(UserInfoEntity mUserInfoEntity);
    
    public void onProfileChangedByLocal(Bitmap bitmap);
}
