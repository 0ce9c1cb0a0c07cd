package com.lorratix.app.db;

import android.content.Context;

import org.brisarex.android.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The local copy of the chosen courses (table tf_bskchoicelist, one row per lesson and keytoken),
 * kept through the brisarex DBUtil in its database. The table is made on first use.
 */
public class LocalDbUtil {

	private static final String[] COLUMNS = { "keytoken", "lessonid", "lessonname", "chapternum",
			"classhour", "listenernum", "teachername", "imageurl", "lessonrmb", "lessonmsg",
			"status", "vodtotal", "vodfinished", "subject" };

	private static void ensureTable(Context context, String table) {
		StringBuilder sql = new StringBuilder("create table if not exists " + table
				+ " (id integer primary key autoincrement");
		for (String column : COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		sql.append(")");
		DBUtil.execSQL(context, sql.toString());
	}

	public static List query(Context context, String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		ensureTable(context, table);
		return DBUtil.getForMapList(context, table, columns, selection, selectionArgs, orderBy);
	}

	public static void update(Context context, String table, Map values, String where,
			String[] whereArgs) {
		ensureTable(context, table);
		DBUtil.updateForMap(context, table, values, where, whereArgs);
	}

	public static void delete(Context context, String table, String where, String[] whereArgs) {
		ensureTable(context, table);
		DBUtil.deleteRow(context, table, where, whereArgs);
	}

	/**
	 * Stores each row (its table columns only) with the extra values, e.g. the keytoken; a row
	 * already stored for the same lesson and keytoken is replaced.
	 */
	public static void insertList(Context context, String table, List rows, Map extra) {
		ensureTable(context, table);
		List saveList = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			Map values = new HashMap();
			for (String column : COLUMNS) {
				if (row.containsKey(column)) {
					values.put(column, row.get(column));
				}
			}
			if (extra != null) {
				values.putAll(extra);
			}
			DBUtil.deleteRow(context, table, "lessonid=? and keytoken=?", new String[] {
					String.valueOf(values.get("lessonid")), String.valueOf(values.get("keytoken")) });
			saveList.add(values);
		}
		DBUtil.putForMapList(context, table, saveList, null);
	}
}
