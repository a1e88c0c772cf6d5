/*
 * Stores the login token and the user's basic info as strings in the private "UserInfo"
 * preferences. Each getter returns "" when nothing was saved. Writes use commit(), which blocks
 * until written.
 */
package com.selnedex.kw.user.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.entity.UserInfoEntity;

public class UserInfoUtils {
	
	public static String restoreToken(){
		// All user data shares the "UserInfo" file.
		SharedPreferences mSp = App.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE); 
		return mSp.getString("token", "");
		
	}
	
	public static void saveToken(String token){
		SharedPreferences mSp = App.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mSp.edit().putString("token", token).commit();
	}

	/**
	 * 获取个人基本信息
	 */
	public static String restoreUserInfo(){
		SharedPreferences mSp = App.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		return mSp.getString("UserBasicInfo","");
	}

	/**
	 * 保存个人基本信息
	 */
	public static void saveUserInfo(UserInfoEntity userInfo){
		SharedPreferences mSp = App.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Saves userInfo.toString() exactly as produced, and restoreUserInfo returns that same
		// string. A null userInfo throws.
		mSp.edit().putString("UserBasicInfo", userInfo.toString()).commit();
	}

}
