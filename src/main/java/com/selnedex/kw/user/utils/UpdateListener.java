package com.selnedex.kw.user.utils;

/**
 * 软件升级间的通信接口
 */
public interface UpdateListener {

	/**
	 * 更新下载进度
	 * @param downloadProcess
	 */
	void updateDownloadProcess(int downloadProcess);

	/**
	 * 下载安装包失败回调
	 */
	void onUpdateError();

	/**
	 * 下载安装包成功回调
	 */
	void onFinish();
}
