/*
 * Stores one text reply per cache key in a single SQLite table through one shared helper. Readers
 * use getDataByKey or checkExistInCache. Writers use insertCache for a new key and updateCache for
 * an existing one, because neither method handles the other's case.
 */
package com.lorratix.baselib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last successful reply of each request, keyed by its url and params.
 */
public class RequestDataCacheManager extends SQLiteOpenHelper {

    private static final String TABLE = "request_cache";
    private static RequestDataCacheManager manager;

    /**
     * Schema version 1; onCreate builds the table the first time the database is opened.
     */
    private RequestDataCacheManager(Context context) {
        super(context, "request_cache.db", null, 1);
    }

    public static synchronized RequestDataCacheManager getManager(Context context) {
        if (manager == null) {
            // The application context is kept, so the singleton does not hold on to whichever
            // component called first.
            manager = new RequestDataCacheManager(context.getApplicationContext());
        }
        return manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cache_key is the primary key, so each key has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (cache_key TEXT PRIMARY KEY, cache_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean checkExistInCache(String key) {
        // Reads the whole value just to test for a row; a row whose stored value is null counts as
        // missing.
        return getDataByKey(key) != null;
    }

    public void insertCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("cache_value", value);
        // Inserting a key that is already stored breaks the primary key; SQLiteDatabase.insert
        // then returns -1 instead of throwing, and the old value stays.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateCache(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("cache_value", value);
        // Changes only an existing row; for an unknown key, no row is written.
        getWritableDatabase().update(TABLE, values, "cache_key = ?", new String[]{key});
    }

    public String getDataByKey(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"cache_value"}, "cache_key = ?",
                new String[]{key}, null, null, null);
        try {
            // Gives the first row's value, or null when the key is absent; the finally closes the
            // cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
