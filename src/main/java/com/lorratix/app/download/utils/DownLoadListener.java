/*
 * Callback contract for one download's life cycle: start, progress, stop, error and success, each
 * given the task's SQLDownLoadInfo; progress and stop also receive an inNotify flag.
 */
package com.lorratix.app.download.utils;

import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {

	/**
	 * 开始下载任务后调用此函数表示任务已经开始下载
	 */
	public void onStart(SQLDownLoadInfo downloadInfo);

	/**
	 * 下载过程中调用此函数
	 */
	public void onProgress(SQLDownLoadInfo downloadInfo,boolean inNotify);

	/**
	 * 下载停止后调用此方法,通知刚刚下载的停止的文件的信息
	 */
	public void onStop(SQLDownLoadInfo downloadInfo, boolean inNotify);

	
	/**
	 * 下载失败后调用此方法,通知刚刚下载的失败的文件的信息
	 */
	public void onError(SQLDownLoadInfo downloadInfo);

	/**
	 * 下载执行成功后调用此方法,通知刚刚下载成功的文件的信息
	 */
	public void onSuccess(SQLDownLoadInfo downloadInfo);


}
