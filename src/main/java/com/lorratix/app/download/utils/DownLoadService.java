/*
 * Lazily creates one DownLoadManager on the application context and returns that same instance to
 * every later caller.
 */
package com.lorratix.app.download.utils;

import com.lorratix.app.activity.MyApplication;

/**
 * 持有全局唯一的下载管理器
 */
public class DownLoadService {

    private static DownLoadManager downLoadManager;

    /**
     * Synchronized so two threads can't both see null and build two managers.
     */
    public static synchronized DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(MyApplication.getContext());
        }
        return downLoadManager;
    }
}
