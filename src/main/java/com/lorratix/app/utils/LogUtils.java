/*
 * Writes info-level logcat lines under one shared tag, each prefixed with a name given by the
 * caller.
 */
package com.lorratix.app.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "lorratix";

    public static void LogPrint(String name, String msg) {
        Log.i(TAG, name + ": " + msg);
    }
}
