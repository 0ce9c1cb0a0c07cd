/*
 * Writes an error-level message to the Android log under the given tag.
 */
package com.lorratix.baselib.utils;

import android.util.Log;

public class LoggerUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
