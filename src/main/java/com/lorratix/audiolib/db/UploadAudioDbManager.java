/*
 * Returns one lazily created instance that holds no state; getDbMananger ignores its context and
 * is synchronized so that concurrent first calls share one object.
 */
package com.lorratix.audiolib.db;

import android.content.Context;

/**
 * 语音上传记录的管理者（单例）
 */
public class UploadAudioDbManager {

    private static UploadAudioDbManager mManager;

    private UploadAudioDbManager() {
    }

    public static synchronized UploadAudioDbManager getDbMananger(Context context) {
        if (mManager == null) {
            mManager = new UploadAudioDbManager();
        }
        return mManager;
    }
}
