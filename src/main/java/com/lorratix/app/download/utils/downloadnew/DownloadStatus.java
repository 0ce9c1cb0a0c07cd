/*
 * Integer codes for a task's state, 1001 to 1006; DownloadManagerNew's queries compare task status
 * against them with ==.
 */
package com.lorratix.app.download.utils.downloadnew;

public class DownloadStatus {
    public final static int STATUS_SUC=1001;//下载成功
    public final static int STATUS_FAILED=1002;//下载失败
    public final static int STATUS_STOP=1003;//下载停止
    public final static int STATUS_DOWNLOADING=1004;//下载中
    public final static int STATUS_WAIT=1005;//等待
    public final static int STATUS_CANCEL=1006;
}
