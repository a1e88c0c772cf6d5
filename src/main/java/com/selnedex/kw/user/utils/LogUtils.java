/*
 * Forwards v, d, i, w and e messages to android.util.Log only when Constants.DEBUG is true. Each
 * tag is prefixed, so tag "Main" is logged as "kwTest----Main".
 */
package com.selnedex.kw.user.utils;

import android.util.Log;

//********** 输出log相关 ************
//日志输出立即级别优先级 v<d<I<w<e<a
//**********************************
public class LogUtils {
	private static final String TAG_PREFIX = "kwTest----";

	public static void v(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.v(TAG_PREFIX + tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(TAG_PREFIX + tag, msg);
		}
	}


	public static void i(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.i(TAG_PREFIX + tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.w(TAG_PREFIX + tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(TAG_PREFIX + tag, msg);
		}
	}
}
