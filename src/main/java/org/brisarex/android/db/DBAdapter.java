/*
 * Wraps one local SQLite database, whose helper is held in a static field and shared by every
 * instance, with synchronized methods to create, drop, query, insert, update and delete rows in
 * named tables. Each instance must call open() before any other method, because every operation
 * goes through the db field, which stays null until then. close() leaves the connection open.
 */
package org.brisarex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * 数据库操作类
 * 
 */
public final class DBAdapter {

	/**
	 * 缓存表名
	 */
	  public static final String TABLE_DATA_CACHE = "tf_data_cache";
	  private static final String DATABASE_NAME  = "myqueue.db3";
	  /**
	   * Read only when the shared helper is first built, so changing it later has no effect on an
	   * existing helper.
	   */
	  static int DATABASE_VERSION = 1;
	  /**
	   * Runs only when the database file is first created; createtime is filled with the local
	   * time of insertion when no value is given.
	   */
	  private static final String CREATE_DATA_CACHE =
			    "create table if not exists tf_data_cache (uuid varchar(32), action varchar(100),request_type varchar(10), method varchar(30), wsid varchar(30),encrypt_mode varchar(30), maporlist text, createtime TimeStamp NOT NULL DEFAULT (datetime('now','localtime')));";
    /**
     * Created by the first constructor call only, with that call's context; later contexts are
     * ignored.
     */
    private static DatabaseHelper dbHelper;
    private  SQLiteDatabase db;
    private Context context;

    public DBAdapter(Context context) {
        this.context = context;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }
    }

    /**
     * Does nothing, so the database stays open for the shared helper and other instances.
     */
    public synchronized void close() {
        //不关闭
    }

    /**
     * 创建表, 列类型按header中值的类型确定
     */
    public synchronized void create(String tableName, Map header) {
        // Column types follow the runtime class of each value: for header {name:"a", age:3} this
        // builds "... (id integer primary key, name TEXT,age INTEGER,EXTRADATA TEXT)", in the
        // map's iteration order.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS " + tableName + " (id integer primary key, ");
        Object obj;
        Iterator it = header.keySet().iterator();
        while (it.hasNext()) {
            // Every key must be a String or the cast throws ClassCastException.
            String key = (String) it.next();
            obj = header.get(key);
            if (obj instanceof Integer) {
                sb.append(key + " INTEGER,");
            } else if (obj instanceof String) {
                sb.append(key + " TEXT,");
            } else if (obj instanceof byte[]) {
                sb.append(key + " BLOB,");
            } else if (obj instanceof Long) {
                sb.append(key + " INTEGER,");
            }
            else if (obj instanceof Short) {
                sb.append(key + " INTEGER,");
            } else if (obj instanceof Float) {
                sb.append(key + " REAL,");
            } else if (obj instanceof Double) {
                sb.append(key + " REAL,");
            } else if (obj instanceof Boolean) {
                sb.append(key + " TEXT,");
            } else {
                // Null values and any unlisted class fall through to TEXT, as Boolean does.
                sb.append(key + " TEXT,");
            }
        }
        // Always appended, so it also closes the trailing comma; an empty header gives a table
        // with only id and EXTRADATA.
        sb.append("EXTRADATA TEXT)");
        db.execSQL(sb.toString());
    }

    /**
     * 删除所有数据
     */
    public synchronized void delete(String tableName) {
        // A null where clause removes every row but keeps the table.
        db.delete(tableName, null, null);
    }

    /**
     * 删除
     *
     * @param tableName 表名
     * @param where     where条件语句
     * @param values    where参数
     * @return 是否删除了数据
     */
    public synchronized boolean delete(String tableName, String where, String[] values) {//delete a data
        // True only when at least one row matched and was removed.
        return db.delete(tableName, where, values) > 0;
    }

    /**
     * 删除表
     */
    public synchronized void drop(String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    public synchronized void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * 插入数据
     */
    public synchronized long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }

    /**
     * 获取列表
     */
    public synchronized Cursor list(String tableName, String[] cols, String selection, String[] selectionArgs, String orderBy) {
        // The first argument asks for distinct rows, so duplicate result rows are merged.
        return db.query(true, tableName, cols, selection, selectionArgs, null, null, orderBy, null);
    }

    /**
     * 获取列表
     *
     * @param limit         限制条数
     */
    public synchronized Cursor list(String tableName, String[] cols, String selection, String[] selectionArgs, String orderBy, String limit) {
        return db.query(true, tableName, cols, selection, selectionArgs, null, null, orderBy, limit);
    }

    /**
     * 执行查询sql
     */
    public synchronized Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }


    public synchronized DBAdapter open() {
        if(db==null){
            // Fetched once per instance; repeated open() calls reuse the same database.
            db = dbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * 更新
     *
     * @param values 值
     * @param where  where条件语句
     * @param args   where参数
     * @return 是否更新了数据
     */
    public synchronized boolean update(String tableName, ContentValues values, String where, String[] args) {
        // True only when at least one row was changed.
        return db.update(tableName, values, where, args) > 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DATA_CACHE);
        }

        /**
         * Does nothing, so a raised version leaves existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
