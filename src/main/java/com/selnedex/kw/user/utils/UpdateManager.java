/*
 * Runs an app update as a lazily created singleton. startUpdate registers a receiver for
 * "UpdateProgress" broadcasts and starts ApkDownloadService with the URL. The receiver turns each
 * broadcast into a Handler message whose what field is the progress value. A value of -1 or -2
 * shows an error dialog over mCurrentActivity, the activity added last. The value 100 unregisters
 * the receiver. getInstance() must run before the static addActivity or removeActivity, because it
 * also creates the activity list.
 */
package com.selnedex.kw.user.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.ui.BaseActivity;

import java.util.ArrayList;

/**
 * APP升级管理
 */
public class UpdateManager {

	/**
	 * These codes share Message.what with progress values, so they must stay distinct from them,
	 * including 100.
	 */
	private static final int BROADCAST_SOCKET_EXCEPTION = -1;//安装包下载失败
	private static final int BROADCAST_LACK_OF_STORAGE = -2; //存储空间不足

	private boolean isShowingDownloadDialog;  //标志是否显示过下载失败
	private String mNewVersionName;
	private String mUrl;
	private UpdateProgressReceiver mProgressReceiver;

	private static UpdateManager mInstance;
	public static Activity mCurrentActivity; //当前activity引用


	/** 界面所持有的Activity引用 **/
	private static ArrayList<BaseActivity> mActivityList;


	/**
	 * Creates the instance and the activity list on first call, with no synchronization.
	 */
	public static UpdateManager getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateManager();
		}
		if(mActivityList == null){
			mActivityList = new ArrayList<BaseActivity>();
		}
		return mInstance;
	}

	public static void removeActivity(BaseActivity baseActivity) {
		for (int i = 0; i < mActivityList.size(); i++) {
			if (baseActivity == mActivityList.get(i)) {
				mActivityList.remove(i);
			}
		}
	}

	/**
	 * 添加当前的Activity
	 */
	public static void addActivity(BaseActivity baseActivity) {
		mActivityList.add(baseActivity);
		mCurrentActivity = baseActivity;
	}



	private UpdateManager() {

	}

	//消息处理
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == BROADCAST_SOCKET_EXCEPTION){
				createDownloadFailedDialog();
			}else if(msg.what == BROADCAST_LACK_OF_STORAGE){
				createLackOfStorageDialog();
			}
			// This check stands apart from the error branches above. Progress 100 only
			// unregisters; values such as 50 do nothing.
			if(msg.what == 100){
				unRegisterUpdateProgressReceiver();
			}
		};
	};

	private void createLackOfStorageDialog() {
		//存储空间不足弹框
		DialogUtils.createCommonMessageDialog(mCurrentActivity, "您的手机内存不足，无法升级", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts that the download stopped, with IsDownload set to false, then stops
				// listening for progress.
				Intent it = new Intent("DownloadReceiver");
				it.putExtra("IsDownload", false);
				App.getInstance().sendBroadcast(it);
				unRegisterUpdateProgressReceiver();
			}
		});

	}

	private void createDownloadFailedDialog() {
		//安装包下载失败弹框
		DialogUtils.createCommonMessageDialog(mCurrentActivity, "您的网络有点问题，安装包无法下载完成，请稍后再试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent("DownloadReceiver");
				it.putExtra("IsDownload", false);
				App.getInstance().sendBroadcast(it);
				unRegisterUpdateProgressReceiver();
			}
		});

	}

	/**
	 * 注销ApkDownloadService在下载过程中发来的广播
	 */
	private void unRegisterUpdateProgressReceiver() {
		// 注销下载进度的广播
		if(mProgressReceiver != null){
			try {
				App.getInstance().unregisterReceiver(mProgressReceiver);
			} catch (IllegalArgumentException e) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, for example after 100 has already unregistered it. That case is
				// ignored; any other message is rethrown.
				if (!e.getMessage().contains("Receiver not registered"))
					throw e;
			}
		}

	}

	public void startUpdate(String url) {
		mProgressReceiver = new UpdateProgressReceiver();
		// The receiver is registered before the service starts, so the earliest progress
		// broadcasts are caught.
		App.getInstance().registerReceiver(mProgressReceiver, new IntentFilter("UpdateProgress"));
		downloadApk(url);
	}

	//下载安装包
	private void downloadApk(String url) {
		Intent it = new Intent(App.getInstance(), ApkDownloadService.class);
		it.putExtra("mUrl", url);
		App.getInstance().startService(it);
	}

	//接收ApkDownloadService发送过来进度信息的广播
	class UpdateProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing progress extra becomes 0, which the handler ignores. exceptionInfo travels
			// in msg.obj, but the handler reads only what.
			int progress = intent.getIntExtra("progress", 0);
			String downloadException = intent.getStringExtra("exceptionInfo");

			Message msg = Message.obtain();
			msg.what = progress;
			msg.obj = downloadException;
			mHandler.sendMessage(msg);
		}
	}

}
