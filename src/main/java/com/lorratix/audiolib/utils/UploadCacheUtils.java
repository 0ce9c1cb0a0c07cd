/*
 * Keeps audio upload values in the private preferences file "audio_upload". getTXAppId returns an
 * empty string when nothing is stored, and setTXPersistenceId uses apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.lorratix.audiolib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 语音上传用到的缓存：腾讯云 appId、持久化 id
 */
public class UploadCacheUtils {

    private static final String NAME = "audio_upload";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getTXAppId(Context context) {
        return getPreferences(context).getString("TX_App_Id", "");
    }

    public static void setTXPersistenceId(Context context, String persistenceId) {
        getPreferences(context).edit().putString("TX_Persistence_Id", persistenceId).apply();
    }
}
