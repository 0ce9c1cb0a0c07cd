/*
 * Persists download tasks and downloaded courses in one SQLite database through a single shared
 * helper instance. Task rows are keyed by task id: saveDownloadInfo inserts or replaces,
 * updateDownloadInfo changes only a row that already exists, and the query methods rebuild
 * SQLDownLoadInfo objects with the oldest first. Lesson rows have no key, so callers check
 * checkExistInDb before inserDownloadLesson to avoid duplicates. Every public method is
 * synchronized on the instance, so reads and writes from different threads run one at a time.
 */
package com.lorratix.app.download.utils.dbcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorratix.app.activity.MyApplication;
import com.lorratix.app.download.utils.dbcontrol.bean.DownloadLessonInfo;
import com.lorratix.app.download.utils.dbcontrol.bean.SQLDownLoadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the download engine: the tasks table (one row per video task, keyed by task id)
 * and the lessons table (the courses a user has downloaded videos of).
 */
public class DataKeeper extends SQLiteOpenHelper {

    /**
     * Table names shared by the schema in onCreate and by every query below.
     */
    private static final String TABLE_TASK = "download_task";
    private static final String TABLE_LESSON = "download_lesson";
    /**
     * The one instance handed out by getKeeper; it is null until the first call.
     */
    private static DataKeeper mKeeper;

    private DataKeeper(Context context) {
        // Database file name and schema version 1; onCreate runs only when the file doesn't exist
        // yet, and onUpgrade runs when this number rises.
        super(context, "download.db", null, 1);
    }

    /**
     * A null context falls back to the application context.
     */
    public static synchronized DataKeeper getKeeper(Context context) {
        if (mKeeper == null) {
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no activity; a context passed on later calls is ignored.
            mKeeper = new DataKeeper(context != null ? context.getApplicationContext() : MyApplication.getContext());
        }
        return mKeeper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // taskID as primary key is what lets saveDownloadInfo replace an existing row and lets the
        // update and delete calls target exactly one row.
        db.execSQL("CREATE TABLE " + TABLE_TASK + " (taskID TEXT PRIMARY KEY, userID TEXT, url TEXT, filePath TEXT, "
                + "fileName TEXT, lessonID TEXT, lessonName TEXT, fileSize INTEGER, downloadSize INTEGER, "
                + "status INTEGER, createTime INTEGER)");
        // No key or unique constraint: the same user and course can be stored twice unless the
        // caller checks first.
        db.execSQL("CREATE TABLE " + TABLE_LESSON + " (userId TEXT, courseId TEXT, lessonName TEXT, courseCover TEXT, "
                + "teacherId TEXT, teacherName TEXT, teacherPic TEXT, averageScore INTEGER, evaluateNum TEXT, "
                + "createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------- tasks ----------------

    /**
     * Writes a new task row, replacing a row with the same task id.
     */
    public synchronized void saveDownloadInfo(SQLDownLoadInfo info) {
        // getTaskValues leaves out taskID, so it is added here for the insert; with
        // CONFLICT_REPLACE a row with the same id is removed and written anew, e.g. saving task 42
        // twice leaves one row holding the second call's values.
        ContentValues values = getTaskValues(info);
        values.put("taskID", info.getTaskID());
        getWritableDatabase().insertWithOnConflict(TABLE_TASK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates the row of an existing task; a task whose row was deleted stays deleted.
     */
    public synchronized void updateDownloadInfo(SQLDownLoadInfo info) {
        // The values carry no taskID, so the key is never rewritten; every other column, userID
        // included, is overwritten from info.
        getWritableDatabase().update(TABLE_TASK, getTaskValues(info), "taskID = ?", new String[]{info.getTaskID()});
    }

    public synchronized void deleteDownLoadInfo(String taskId) {
        // Removes the task row only; files on disk are not touched here.
        getWritableDatabase().delete(TABLE_TASK, "taskID = ?", new String[]{taskId});
    }

    public synchronized List<SQLDownLoadInfo> getAllDownLoadInfo() {
        // A null selection returns the tasks of every user.
        return queryTasks(null, null);
    }

    public synchronized List<SQLDownLoadInfo> getUserDownLoadInfo(String userId) {
        return queryTasks("userID = ?", new String[]{userId});
    }

    public synchronized boolean checkExistInDB(String taskId) {
        // Matches on the id alone, whatever the user; the overload below also requires the user id
        // to match.
        return count(TABLE_TASK, "taskID = ?", new String[]{taskId}) > 0;
    }

    public synchronized boolean checkExistInDB(SQLDownLoadInfo info) {
        return count(TABLE_TASK, "taskID = ? AND userID = ?", new String[]{info.getTaskID(), info.getUserID()}) > 0;
    }

    /**
     * Column values shared by insert and update; imgUrl has no column, so it is not kept and tasks
     * read back have it null.
     */
    private ContentValues getTaskValues(SQLDownLoadInfo info) {
        ContentValues values = new ContentValues();
        values.put("userID", info.getUserID());
        values.put("url", info.getUrl());
        values.put("filePath", info.getFilePath());
        values.put("fileName", info.getFileName());
        values.put("lessonID", info.getLessonID());
        values.put("lessonName", info.getLessonName());
        values.put("fileSize", info.getFileSize());
        values.put("downloadSize", info.getDownloadSize());
        values.put("status", info.getDownloadStatus());
        values.put("createTime", info.getCreateTime());
        return values;
    }

    private List<SQLDownLoadInfo> queryTasks(String selection, String[] args) {
        List<SQLDownLoadInfo> list = new ArrayList<>();
        // Ordered by createTime ascending, so the oldest task comes first; a null column list
        // returns all columns.
        Cursor cursor = getReadableDatabase().query(TABLE_TASK, null, selection, args, null, null, "createTime ASC");
        try {
            while (cursor.moveToNext()) {
                SQLDownLoadInfo info = new SQLDownLoadInfo();
                // Columns are looked up by name, so these reads don't depend on the column order
                // in the schema.
                info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
                info.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
                info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                info.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                info.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                info.setLessonID(cursor.getString(cursor.getColumnIndex("lessonID")));
                info.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
                info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
                info.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadSize")));
                info.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("status")));
                info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                list.add(info);
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        return list;
    }

    // ---------------- lessons ----------------

    public synchronized void inserDownloadLesson(DownloadLessonInfo info) {
        ContentValues values = new ContentValues();
        values.put("userId", info.getUserId());
        values.put("courseId", info.getCourseId());
        values.put("lessonName", info.getLessonName());
        values.put("courseCover", info.getCourseCover());
        values.put("teacherId", info.getTeacherId());
        values.put("teacherName", info.getTeacherName());
        values.put("teacherPic", info.getTeacherPic());
        values.put("averageScore", info.getAverageScore());
        values.put("evaluateNum", info.getEvaluateNum());
        values.put("createTime", info.getCreateTime());
        // Plain insert with no conflict handling; the duplicate check lives in checkExistInDb.
        getWritableDatabase().insert(TABLE_LESSON, null, values);
    }

    public synchronized List<DownloadLessonInfo> getAllDownloadLessonListByUserId(String userId) {
        List<DownloadLessonInfo> list = new ArrayList<>();
        // Newest course first, the reverse of the task order.
        Cursor cursor = getReadableDatabase().query(TABLE_LESSON, null, "userId = ?", new String[]{userId}, null, null, "createTime DESC");
        try {
            while (cursor.moveToNext()) {
                DownloadLessonInfo info = new DownloadLessonInfo();
                info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                info.setCourseId(cursor.getString(cursor.getColumnIndex("courseId")));
                info.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
                info.setCourseCover(cursor.getString(cursor.getColumnIndex("courseCover")));
                info.setTeacherId(cursor.getString(cursor.getColumnIndex("teacherId")));
                info.setTeacherName(cursor.getString(cursor.getColumnIndex("teacherName")));
                info.setTeacherPic(cursor.getString(cursor.getColumnIndex("teacherPic")));
                info.setAverageScore(cursor.getInt(cursor.getColumnIndex("averageScore")));
                info.setEvaluateNum(cursor.getString(cursor.getColumnIndex("evaluateNum")));
                info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteDownloadLesson(String userId, String courseId) {
        // Removes every row of that user and course, duplicates included.
        getWritableDatabase().delete(TABLE_LESSON, "userId = ? AND courseId = ?", new String[]{userId, courseId});
    }

    public synchronized void deleteAllDownloadLesson() {
        // Clears the courses of all users at once.
        getWritableDatabase().delete(TABLE_LESSON, null, null);
    }

    public synchronized boolean checkExistInDb(DownloadLessonInfo info) {
        return count(TABLE_LESSON, "userId = ? AND courseId = ?", new String[]{info.getUserId(), info.getCourseId()}) > 0;
    }

    private int count(String table, String selection, String[] args) {
        // Asks SQLite for count(*), so one row with one number comes back instead of every
        // matching row.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"count(*)"}, selection, args, null, null, null);
        try {
            // count(*) without grouping returns a row; the 0 fallback only guards an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
