/*
 * Estimates the memory a download task takes from the byte lengths of its text fields plus fixed
 * overheads.
 */
package com.lorratix.app.download.utils.downloadnew;

import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;

public class DownloadMemorySizeUtils {

	/**
	 * 获取一个下载任务对象所占的内存大小
	 */
	public static int getDownloadInfo(SQLDownLoadInfo downloadInfo) {
		int size = 0;
		if (downloadInfo == null) {
			return 0;
		}
		// Example: seven 10-byte strings give 70 + 20 + 50 = 140; getBytes uses the platform
		// default charset.
		size = downloadInfo.getFileName().getBytes().length + 20;// 8个从Object类继承的字段,八个对应的指针
		size += downloadInfo.getFilePath().getBytes().length;
		size += downloadInfo.getLessonID().getBytes().length;
		size += downloadInfo.getLessonName().getBytes().length;
		size += downloadInfo.getTaskID().getBytes().length;
		size += downloadInfo.getUrl().getBytes().length;
		size += downloadInfo.getUserID().getBytes().length;
		size += 50;// 掐头去尾,估摸一个误差,四舍五入
		return size;
	}
}
