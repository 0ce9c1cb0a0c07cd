/*
 * Reads and writes strings and booleans in one private preferences file. Each call looks the file
 * up again through the given Context rather than holding it, so any Context of the app can be
 * passed.
 */
package com.lorratix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept between runs (login state, user keys, settings) in SharedPreferences.
 */
public class CacheUtils {

    private static final String NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after in the same process already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
