/*
 * Keeps play progress in a private SQLite database through one process-wide helper built on the
 * application context. Writes go through insertProgressInfo2Db, which replaces any row with the
 * same (videoId, userId), or updateProgressInfo, which changes only progress and total of an
 * existing row. Reads return PlayProgressInfo objects built by readInfo, one per video or a map
 * per course. Every public instance method is synchronized on the singleton, so calls from
 * different threads run one at a time.
 */
package com.lorratix.app.cache.playercache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放进度缓存：每个用户每个视频一行（videoId, userId, lessonId, progress, total）
 */
public class PlayerCacheManager extends SQLiteOpenHelper {

    private static final String TABLE = "play_progress";
    private static PlayerCacheManager manager;

    private PlayerCacheManager(Context context) {
        super(context, "play_progress.db", null, 1);
    }

    /**
     * Lazily creates the single instance; using the application context keeps the helper from
     * holding on to whichever screen asked first.
     */
    public static synchronized PlayerCacheManager getManager(Context context) {
        if (manager == null) {
            manager = new PlayerCacheManager(context.getApplicationContext());
        }
        return manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (videoId TEXT, userId TEXT, lessonId TEXT, progress INTEGER, total INTEGER,"
                + " PRIMARY KEY (videoId, userId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 写入进度，已有同一视频同一用户的记录时覆盖
     */
    public synchronized void insertProgressInfo2Db(PlayProgressInfo info) {
        ContentValues values = new ContentValues();
        values.put("videoId", info.getVideoId());
        values.put("userId", info.getUserId());
        values.put("lessonId", info.getLessonId());
        values.put("progress", info.getProgress());
        values.put("total", info.getTotal());
        // CONFLICT_REPLACE deletes the row that clashes on the (videoId, userId) primary key and
        // inserts the new one, so calling this twice for one video leaves a single row.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateProgressInfo(PlayProgressInfo info) {
        ContentValues values = new ContentValues();
        values.put("progress", info.getProgress());
        values.put("total", info.getTotal());
        // Only an existing row changes; when no row matches, nothing is written and no new row is
        // created.
        getWritableDatabase().update(TABLE, values, "videoId = ? AND userId = ?",
                new String[]{info.getVideoId(), info.getUserId()});
    }

    public synchronized PlayProgressInfo getProgressInfoByVideoId(String videoId, String userId) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "videoId = ? AND userId = ?",
                new String[]{videoId, userId}, null, null, null);
        try {
            // Returns null when the user has no record for this video; the finally closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? readInfo(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 一门课程下该用户所有视频的进度，key 为 videoId
     */
    public synchronized Map<String, PlayProgressInfo> getProgressInfoByLessonId(String lessonId, String userId) {
        Map<String, PlayProgressInfo> map = new HashMap<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "lessonId = ? AND userId = ?",
                new String[]{lessonId, userId}, null, null, null);
        try {
            // Each matching row becomes a map entry; with no rows the map comes back empty, not
            // null.
            while (cursor.moveToNext()) {
                PlayProgressInfo info = readInfo(cursor);
                map.put(info.getVideoId(), info);
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    private PlayProgressInfo readInfo(Cursor cursor) {
        PlayProgressInfo info = new PlayProgressInfo();
        info.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
        info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        info.setLessonId(cursor.getString(cursor.getColumnIndex("lessonId")));
        info.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        info.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
        return info;
    }
}
