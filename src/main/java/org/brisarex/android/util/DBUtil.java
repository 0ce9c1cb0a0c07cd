/*
 * Static helpers that run SQLite reads and writes through DBAdapter and hand rows back as strings,
 * maps and lists. Nearly every public method opens its own adapter, does one job, and closes
 * cursor and adapter in finally; most exceptions are caught and printed, so callers get a default
 * value (null, 0, false or an empty or partial list) instead of an error. Query results become
 * maps keyed by the names getResultCols pulls from the requested columns. Map-based writes go
 * through saveOrUpdate, which updates or inserts by an id column. The tf_data_cache helpers store
 * serialized content keyed by datestring and classname.
 */
package org.brisarex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brisarex.android.db.DBAdapter;

public class DBUtil {
	
	
	/**
	 * Captures the last run of word characters at the end of a column expression, after optional
	 * whitespace; getResultCols uses it to turn select expressions into map keys.
	 */
	private static Pattern colPat;
	private static final String colPatStr="\\s*(\\w+)$";
	
	static{
		try{
			colPat=Pattern.compile(colPatStr);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes cache rows matching both type (trimmed) and dateString. A null or blank type throws
	 * inside the try, so it only prints a stack trace and deletes nothing.
	 */
	public static void clearCache(Context ctx, String dateString, String type) {
		
		DBAdapter dbAdapter =null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[clearCache] cann't be null.");
			
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[clearCache] cann't be empty.");
			
			dbAdapter = new DBAdapter(ctx).open();
			dbAdapter.delete("tf_data_cache","classname=? and datestring=?",new String[]{type, dateString});
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
	}

	
	/**
	 * 清除指定表名
	 * 
	 * @param ctx
	 * @param tableName
	 */
	public static void clearTable(Context ctx, String tableName) {
		
		DBAdapter dbAdapter = null;
		try {
			dbAdapter = new DBAdapter(ctx).open();
			dbAdapter.delete(tableName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
	}
	
	
	/**
	 * 删除表中的指定内容
	 * @param ctx
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 */
	public static boolean deleteRow(Context ctx, String tableName, String whereClause, String whereArgs[]){
		
		DBAdapter dbAdapter = null;
		try{
			dbAdapter = new DBAdapter(ctx).open();
			return dbAdapter.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
		return false;
		
	}
	
	
	

	/**
	 * 删除指定前缀表
	 * 
	 * @param ctx
	 * @param tableNamePrefix
	 */
	public static void dropTableStartWith(Context ctx, String tableNamePrefix) {
		
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		try {
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list("SQLITE_MASTER",
					new String[] {"NAME"}, "NAME LIKE ?",
					new String[] { tableNamePrefix + "%" }, null);
			while (cursor.moveToNext()) {
				dbAdapter.drop(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
	}

	/**
	 * 执行sql语句
	 * 
	 * @param ctx
	 * @param sql
	 */
	public static void execSQL(Context ctx, String sql) {
		
		DBAdapter dbAdapter = null;
		try {
			dbAdapter = new DBAdapter(ctx).open();
			dbAdapter.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}
		
	}

	/**
	 * 复制数据库文件
	 * @param ctx
	 */
	public static void exportDB(Context ctx) {
		String dbFolderPath = File.separator + "data" + File.separator + "data" + File.separator
				+ ctx.getPackageName() + File.separator + "databases";
		String SDPath = FileUtil.getSDPath();
		String exportFolderPath = SDPath + File.separator + "Android" + File.separator + "data" + File.separator
				+ ctx.getPackageName() + File.separator + "databases";
		File exportFolder = new File(exportFolderPath);
		if (!exportFolder.exists()) {
			exportFolder.mkdirs();
		}
		FileUtil.copyFolder(dbFolderPath, exportFolderPath);
	}
	
	/**
	 * 获取缓存数据
	 * 
	 * @param ctx
	 * @param dateString
	 * @param className
	 * @param modifytime
	 * @return
	 */
	public static String getCache(Context ctx, String dateString,String className, String modifytime) {
		
		Cursor cursor = null;
		String data = null;
		DBAdapter dbAdapter = null;
		try {
			dbAdapter = new DBAdapter(ctx).open();
			if (modifytime == null) {
				cursor = dbAdapter.list("tf_data_cache", new String[] {"content"},
						"datestring=? and classname=?", new String[] {dateString, className}, null);
			} else {
				cursor = dbAdapter.list("tf_data_cache", new String[] {"content"},
						"datestring=? and classname=? and modifytime=?",new String[] {dateString, className ,modifytime}, null);
			}
			if (cursor.moveToFirst()) {
				data = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		return data;
	}
	
	
	
	
	/**
	 * Returns every cache row of one classname, each parsed from JSON into a map, in the given
	 * ORDER BY text. If type is blank or parsing fails midway, the catch returns whatever rows
	 * were already added.
	 */
	public static List getCache(Context ctx, String type, String order){
		
		Cursor cursor=null;
		DBAdapter dbAdapter =null;
		List resultList = new ArrayList();
		try {
			if(type==null)throw new Exception("Argument[type] of method[getCache] cann't be null.");
			
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[getCache] cann't be empty.");
			
			dbAdapter = new DBAdapter(ctx).open();
			// Rows come back ordered by order, or by datestring when order is null.
			cursor = dbAdapter.list("tf_data_cache", new String[] {"content"},
					"classname=?", new String[] {type}, order != null ? order : "datestring");
			Map map = null;
			int i=1;
			if (cursor.moveToFirst()) {
				do {
					map = JSONUtil.json2map(cursor.getString(0));
					// 1-based row number
					map.put("ROWNUM", String.valueOf(i));
					resultList.add(map);
					i++;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		return resultList;
		
		
	}
	/**
	 * 获取表中数据行数
	 * @param ctx
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public static int getForCount(Context ctx, String tableName, String whereClause, String[] whereArgs){
		
		DBAdapter dbAdapter =null;
		Cursor cursor=null;
		try {
			// Splitting a text with no comma yields a one-element array, so this is simply
			// {"count(0)"}.
			String cols[] = ("count(0)").split(",");
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, null);
			if(cursor.moveToFirst()){
				return cursor.getInt(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return 0;
			
		
	}
	
	/**
	 * @param ctx
	 * @param tableName
	 * @param cols 字符数组形式的查询字段,有序，用于决定查询结果map中的key值
	 * @param whereClause 查询where子句
	 * @param whereArgs 查询where子句参数
	 * @param orderBy 排序字段
	 * @return
	 */
	public static List getForDisplay (Context ctx, String tableName, String[] cols, String whereClause, String[] whereArgs, String orderBy){
		
		Cursor cursor=null;
		DBAdapter dbAdapter = null;
		List resultList = new ArrayList();
		try {
			
			 dbAdapter = new DBAdapter(ctx).open();
			 cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, orderBy);
			if(cursor.moveToFirst()){
				Map map = null;
				// Keys are derived once per query, because every row uses the same column list.
				// Cursor column j is stored under cols2[j].
				String[] cols2 = getResultCols(cols);
				int i=1;
				do{
					map = new HashMap();
					
					map.put("ROWNUM", String.valueOf(i));
					for(int j=0;j<cols.length;j++){
						map.put(cols2[j], cursor.getString(j));
					}
					resultList.add(map);
					i++;
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return resultList;
	}
	
	
	/**
	 * 
	 * @param cols
	 * @return
	 */
	public static String[] getResultCols (String[] cols) {
		
		String[] cols2 = new String[cols.length];
		
		for(int i=cols.length-1; i>=0; i--){
			Matcher mat = colPat.matcher(cols[i]);
			if(mat.find()){
				String col = mat.group(1);
				cols2[i] = col;
			}
		}
		
		
		return cols2;
	}
	
	
	
	
	
	/**
	 * 通过传入的表名,值,返回查询结果的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 * 
	 * 返回自定义 =========================
	 * 如果sql查询之前的依赖关系正确的话，那么 cols字段中不包含 别名,as后跟的可以为任意值
	 * =====================================================
	 * 
	 */
	public static Map getForMap(Context ctx, String tableName, String[] cols, String whereClause, String[] whereArgs, String orderBy){
		
		Map map = null;
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		try{
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, orderBy);
			if(cursor.moveToFirst()){
				map = new HashMap();
				String[] cols2 = getResultCols(cols);
				for(int i=0; i<cols.length; i++){
					map.put(cols2[i], cursor.getString(i));
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return map;
		
	}
	
	/**
	 * 通过传入的表名,值,返回查询结果的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @param groupBy
	 * @return
	 * 
	 * 返回自定义 =========================
	 * 如果sql查询之前的依赖关系正确的话，那么 cols字段中不包含 别名,as后跟的可以为任意值
	 * =====================================================
	 * 
	 */
	
	public static Map getForMap(Context ctx, String tableName, String[] cols, String whereClause, String[] whereArgs, String orderBy, String groupBy) {
		Map map = null;
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		try {
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, orderBy, groupBy);
			if (cursor.moveToFirst()) {
				map = new HashMap();
				String[] cols2 = getResultCols(cols);
				for (int i = 0; i < cols.length; i++) {
					map.put(cols2[i], cursor.getString(i));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbAdapter != null)
				dbAdapter.close();
		}

		return map;
	}
	
	
	/**
	 * 通过传入的表名,值,返回查询结果的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param map
	 * @param order
	 * @return
	 */
	public static Map getForMap(Context ctx,String tableName, String[] cols, Map map, String order){
		
		Object[] obj = parseParameters(map);
		return getForMap(ctx, tableName, cols, (String)obj[0], (String[])obj[1], order);
		
		
	}
	
	
	
	
	
	/**
	 * 通过传入的表名,值,返回查询结果列表, List的元素为以select后cols中相应字段为键，以cols中相应字段在表中的值为键值的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 * 
	 * 返回自定义 =========================
	 * 如果sql查询之前的依赖关系正确的话，那么 cols字段中不包含 别名,as后跟的可以为任意值
	 * =====================================================
	 * 
	 */
	public static List getForMapList (Context ctx, String tableName, String[] cols, String whereClause, String[] whereArgs, String orderBy){
		List resultList = new ArrayList();
		Cursor cursor = null;
		DBAdapter dbAdapter = null;
		
		try{
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, orderBy);
			if(cursor.moveToFirst()){
				Map map = null;
				String[] cols2 = getResultCols(cols);
				do{
					map = new HashMap();
					for(int j=0; j<cols.length; j++){
						map.put(cols2[j], cursor.getString(j));
					}
					resultList.add(map);
				}while(cursor.moveToNext());
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return resultList;
		
	}
	
	/**
	 * 通过传入的表名,值,返回查询结果列表, List的元素为以select后cols中相应字段为键，以cols中相应字段在表中的值为键值的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param whereClause
	 * @param whereArgs
	 * @param orderBy
	 * @param groupBy
	 * @return
	 */
	public static List getForMapList(Context ctx, String tableName, String[] cols,
			String whereClause, String[] whereArgs, String orderBy, String groupBy) {
		List resultList = new ArrayList();
		Cursor cursor = null;
		DBAdapter dbAdapter = null;

		try {
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, cols, whereClause, whereArgs, orderBy, groupBy);
			if (cursor.moveToFirst()) {
				Map map = null;
				String[] cols2 = getResultCols(cols);
				do {
					map = new HashMap();
					for (int j = 0; j < cols.length; j++) {
						map.put(cols2[j], cursor.getString(j));
					}
					resultList.add(map);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (dbAdapter != null)
				dbAdapter.close();
		}

		return resultList;

	}
	
	
	
	/**
	 * 通过传入的表名,值,返回查询结果列表, List的元素为以select后cols中相应字段为键，以cols中相应字段在表中的值为键值的Map
	 * @param ctx
	 * @param tableName
	 * @param cols
	 * @param map
	 * @param order
	 * @return
	 */
	public static List getForMapList (Context ctx, String tableName, String[] cols, Map map, String order){
		Object[] obj = parseParameters(map);
		return getForMapList(ctx, tableName, cols, (String)obj[0], (String[])obj[1], order);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param tableName
	 * @param col 查询字段
	 * @param whereClause 查询where子句
	 * @param whereArgs 查询where子句参数
	 * @return
	 */
	public static String getForString (Context ctx, String tableName, String col, String whereClause, String[] whereArgs){
		
		String resultString = null;
		Cursor cursor = null;
		DBAdapter dbAdapter = null;
		try{
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, new String[]{col}, whereClause, whereArgs, null);
			if(cursor.moveToFirst()){
				do{
					resultString = cursor.getString(0);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return resultString;
		
	}
	
	
	/**
	 * 通过传入的表名,值,返回查询结果列表，列表为查询col字段对应字段的值依次列表
	 * @param ctx
	 * @param tableName
	 * @param col
	 * @param conMap
	 * @param order
	 * @return
	 */
	public static List getForStringList(Context ctx, String tableName,String col, Map conMap, String order) {
		Object[] obj = parseParameters(conMap);
		return getForStringList(ctx, tableName, col, (String) obj[0], (String[]) obj[1], order);
	}
	
	/**
	 * Collects col from each matching row in cursor order; NULL cells come through getString as
	 * null entries.
	 */
	public static List getForStringList (Context ctx, String tableName, String col, String whereClause, String[] whereArgs, String orderBy){
		Cursor cursor = null;
		DBAdapter dbAdapter = null;
		List resultList = new ArrayList();
		
		try{
			dbAdapter = new DBAdapter(ctx).open();
			cursor = dbAdapter.list(tableName, new String[]{col}, whereClause, whereArgs, orderBy);
			if(cursor.moveToFirst()){
				do{
					resultList.add(cursor.getString(0));
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
		}
		
		return resultList;
		
	}
	
	/**
	 * 通过传入的表名，值，字段，存储或更新表中的字段
	 * @param ctx
	 * @param tableName
	 * @param saveList List 第一个元素为列名列表，如果数据为空的话，则只有列名列表这一个元素，其它元素为数据列表，即List(List<columns>,List<value1>,List<value2>...)
	 * @param extra
	 */
	public static void putForListList (Context ctx, String tableName, List saveList, Map extra){
		
		DBAdapter dbAdapter = null;
		if(saveList==null||saveList.size()<=1||!(saveList.get(0) instanceof List)) return;
		try{
			List columns = (List) saveList.get(0);
			List values = (List) saveList.get(1);
			
			Map dataMap = new HashMap();
			if(extra!=null) dataMap.putAll(extra);
			
			// dataMap is filled from the first value row only.
			for(int i=0; i<columns.size(); i++){
				dataMap.put(columns.get(i).toString(), values.get(i));
			}
			
			dbAdapter = new DBAdapter(ctx).open();
			Set keys = null;
			if(extra!=null) keys = extra.keySet();
			Object obj = null;
			String key = null;
			// Extra values form a base row of strings, with null stored as "". Each data row is
			// layered over a copy of it, so a row column with the same name wins over the extra
			// value.
			ContentValues content = new ContentValues();
			if(keys!=null){
				for(Object obj1 : keys){
					obj = extra.get(obj1);
					content.put((String) obj1, obj==null?"":obj.toString());
				}
			}
			
			for(int i=1; i<saveList.size(); i++){
				ContentValues newValues = new ContentValues();
				newValues.putAll(content);
				
				List list = (List) saveList.get(i);
				// A row shorter than the column list throws IndexOutOfBoundsException. Rows
				// already saved stay saved, and the remaining rows are skipped.
				for(int j=0; j<columns.size(); j++){
					key = columns.get(j).toString();
					obj = list.get(j);
					newValues.put(key, obj==null?"":obj.toString());
				}
				
				saveOrUpdate(dbAdapter, tableName, newValues);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
		
	}
	
	/**
	 * 通过传入的表名，值，字段，存储或更新表中的字段
	 * @param ctx
	 * @param tableName
	 * @param dataMap
	 * @param extra
	 */
	public static void putForMap(Context ctx, String tableName, Map dataMap, Map extra) {

		DBAdapter dbAdapter = null;
		Object obj = null;
		if (dataMap == null)
			return;

		try {
			if (extra != null)
				dataMap.putAll(extra);

			dbAdapter = new DBAdapter(ctx).open();
			ContentValues content = new ContentValues();
			Set keys = dataMap.keySet();
			for (Object obj1 : keys) {
				obj = dataMap.get(obj1);
				content.put((String) obj1, obj == null ? "" : obj.toString());
			}

			saveOrUpdate(dbAdapter, tableName, content);
		} catch (Exception e) {
			// errors are ignored here
		} finally {
			if (dbAdapter != null)
				dbAdapter.close();
		}

	}
	
	/**
	 * 通过传入的表名，值，字段，存储或更新表中的字段
	 * @param ctx
	 * @param tableName
	 * @param saveList List 每个元素为一行数据，map为一行中字段键值对
	 * @param extra
	 */
	public static void putForMapList (Context ctx, String tableName, List saveList, Map extra){
		
		DBAdapter dbAdapter = null;
		if(saveList==null||saveList.size()==0||!(saveList.get(0) instanceof Map)) return;
		try{
			Map dataMap = (Map) saveList.get(0);
			// Mutates the caller's first map so it also carries the extra entries.
			if(extra!=null) dataMap.putAll(extra);
			
			dbAdapter = new DBAdapter(ctx).open();
			Set keys = null;
			if(extra!=null) keys = extra.keySet();
			Object obj = null;
			ContentValues content = new ContentValues();
			if(keys!=null){
				for(Object obj1 : keys){
					obj = extra.get(obj1);
					content.put((String) obj1, obj==null?"":obj.toString());
				}
			}
			
			for(int i=0; i<saveList.size(); i++){
				ContentValues newValues = new ContentValues();
				newValues.putAll(content);
				
				// Row values are put after the extra values, so on duplicate keys the row's own
				// value wins, unlike putForMap.
				Map map = (Map) saveList.get(i);
				Set dataKeys = map.keySet();
				for(Object obj1 : dataKeys){
					obj = map.get(obj1);
					newValues.put((String) obj1, obj==null?"":obj.toString());
				}
				
				saveOrUpdate(dbAdapter, tableName, newValues);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
		
	}
	
	/**
	 * 通过传入的表名，值，字段，更新表中的字段
	 * @param ctx
	 * @param tableName
	 * @param dataMap
	 * @param whereClause
	 * @param whereArgs
	 */
	public static void updateForMap (Context ctx, String tableName, Map dataMap, String whereClause, String[] whereArgs){
		
		DBAdapter dbAdapter = null;
		Object obj = null;
		if(dataMap==null) return;
		
		try {
			dbAdapter = new DBAdapter(ctx).open();
			ContentValues content = new ContentValues();
			
			Set keys = dataMap.keySet();
			for(Object key : keys){
				obj = dataMap.get(key);
				content.put((String) key, obj==null?"":obj.toString());
			}
			
			dbAdapter.update(tableName, content, whereClause, whereArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(dbAdapter!=null) dbAdapter.close();
		}
		
	}
	
	
	
	/**
	 * 根据查询不同结果，做相应操作：存在则更新，不存在则插入
	 * @param dbAdapter 数据操作接口
	 * @param tableName 表名
	 * @param content 待操作数据
	 */
	private static void saveOrUpdate (DBAdapter dbAdapter, String tableName, ContentValues content){
			
		Cursor cursor = null;
		try{
			String[] idField = null;
			if(content.get("noticeid")!=null){
				idField = new String[]{"noticeid"};
			}else if(content.get("newsid")!=null){
				idField = new String[]{"newsid"};
			}else if(content.get("userid")!=null){
				idField = new String[]{"userid"};
			}else if(content.get("mid")!=null){
				idField = new String[]{"mid"};
			}else if(content.get("msgid")!=null){
				idField = new String[]{"msgid"};
			}else if(content.get("taskid")!=null) {
				idField = new String[]{"taskid"};
			}else if(content.get("id")!=null) {
				idField = new String[]{"id"};
			}else if(content.get("jid")!=null) {
				idField = new String[]{"jid"};
			}
			
			if(idField!=null){
				String value = content.get(idField[0]).toString();
				// Only existence matters here, so the query selects just the id column and reads
				// no values.
				cursor = dbAdapter.list(tableName, idField, idField[0]+"=?", new String[]{value}, null);
				if(cursor.moveToFirst()){
					// Returns right after the update so the insert below runs only when no row
					// matched.
					dbAdapter.update(tableName, content, idField[0]+"=?", new String[]{value});
					return;
				}
			}
			
			dbAdapter.insert(tableName, content);
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null) cursor.close();
		}
		
	}
	

	/**
	 * 将传入的where条件map中的元素转化为以and为连接符的sql where 条件
	 * @param map
	 * @return Object 内容为Object[]类型,该类型数组包含两个元素,第一个为sql where 语句,第二个为String[]类型给
	 * 				参数数组.如果map为空或者size为0,则obj[0],obj[1]都为null
	 */
	private static Object[] parseParameters (Map map) {
			
		Object[] obj = new Object[2];
		
		if(map==null||map.isEmpty()) {
			obj[0] = null;
			obj[1] = null;
			return obj;
		}
		Set set = map.keySet();
		Iterator it = set.iterator();
		
		StringBuffer sb1 = new StringBuffer("");
		
		String[] para = new String[map.size()];
		
		int i=0;
		// The first key is handled outside the loop so that " and " goes only between terms.
		String object = (String) it.next();
		Object object1 = map.get(object);
		sb1.append(object);
		sb1.append("=?");
		para[i] = (object1==null?"":object1.toString());
		i++;
		while(it.hasNext()){
			object = (String) it.next();
			object1 = map.get(object);
			sb1.append(" and ");
			sb1.append(object);
			sb1.append("=?");
			para[i] = (object1==null?"":object1.toString());
			i++;
		}
		
		
		obj[0] = sb1.toString();
		obj[1] = para;
		
		return obj;
		
	}
	
	/**
	 * Deletes the cache row for one dateString and type, both trimmed. A null or blank value in
	 * either throws inside the try, so nothing is deleted.
	 */
	public static void removeCache(Context ctx, String dateString, String type) {
		
		DBAdapter dbAdapter =null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[putCache] cann't be null.");
			
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[putCache] cann't be empty.");
			
			if(dateString==null||dateString.trim().equals("")) throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
			
			dateString = dateString.trim();
			
			dbAdapter = new DBAdapter(ctx).open();
			
			/*
			 *  Delete a row on the database.
			 */
			dbAdapter.delete("tf_data_cache", "datestring=? and classname=?",new String[] { dateString, type });
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally{
			
			if(dbAdapter!=null) dbAdapter.close();
			
		}

		
		
	}
	
	/**
	 * Upserts a cache row from a map holding a non-blank datestring. The whole map, including
	 * datestring, is serialized to JSON as the content column.
	 */
	public static void putCache(Context ctx, Map data, String type, String modifytime) {
		
		DBAdapter dbAdapter =null;
		Cursor cursor = null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[putCache] cann't be null.");
			
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[putCache] cann't be empty.");
			
			if(data==null)throw new Exception("Argument[data] of method[putCache] cann't be null.");
			
			String dateString = (String)data.get("datestring");
			
			if(dateString==null||dateString.trim().equals("")) throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
			
			dateString = dateString.trim();
			
			// Writing the trimmed datestring back means the caller's map and the stored JSON both
			// hold the trimmed key.
			data.put("datestring", dateString);
			
			dbAdapter = new DBAdapter(ctx).open();
			
			
			// The existing row is looked up by datestring and classname; a match is updated with
			// the same condition and gets its modifytime replaced.
			cursor = dbAdapter.list("tf_data_cache",
					new String[] { "datestring" },
					"datestring=? AND classname=?",
					new String[] { dateString, type }, null);
			ContentValues content = new ContentValues();
			content.put("datestring", dateString);
			content.put("content",
					JSONUtil.map2json(data));
			content.put("classname", type);
			content.put("modifytime", modifytime);
			 if(cursor.moveToFirst()){
				 /* 
				  * update the row which needs to be updated.
				  */
				  dbAdapter.update("tf_data_cache", content,
							"datestring=? AND classname=?",
							new String[] { dateString, type });
			 } else {
				 /*
				 * insert the row if does not exit.
				 */
				 dbAdapter.insert("tf_data_cache", content);
				 
			 }

		} catch (Exception e) {
			      
			e.printStackTrace();
			
		} finally{
			
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
			
		}
		
	}
	
	/**
	 * 
	 * @param ctx
	 * @param dateString
	 * @param data 缓存内容
	 * @param type
	 * @param modifytime
	 */
	public static void putCache(Context ctx, String dateString, String data, String type, String modifytime) {
		
		DBAdapter dbAdapter =null;
		Cursor cursor = null;
		
		try {
			
			dbAdapter = new DBAdapter(ctx).open();
			
			
			cursor = dbAdapter.list("tf_data_cache",
					new String[] { "datestring" },
					"datestring=? AND classname=?",
					new String[] { dateString, type }, null);
			
			ContentValues content = new ContentValues();
			content.put("datestring", dateString);
			content.put("content", data);
			content.put("classname", type);
			content.put("modifytime", modifytime);
			 if(cursor.moveToFirst()){
				 /* 
				  * update the row which needs to be updated.
				  */
				  dbAdapter.update("tf_data_cache", content,
							"datestring=? AND classname=?",
							new String[] { dateString, type });
			 } else {
				 /*
				 * insert the row if does not exit.
				 */
				 dbAdapter.insert("tf_data_cache", content);
				 
			 }

		} catch (Exception e) {
			      
			e.printStackTrace();
			
		} finally{
			
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
			
		}
		
	}
	
	
	/**
	 * Inserts a new row into tf_data_cache under a freshly generated uuid, storing the arguments
	 * in the action, request_type, method, wsid, encrypt_mode and maporlist columns. No existing
	 * row is checked or updated.
	 */
	public static void pushQueue(Context ctx, String action, String description, String json, String key, String isCompress,String add) {
		
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		
		try {
			
			dbAdapter = new DBAdapter(ctx).open();
			
			String uuid = UUIDUtils.createUUId();  
			ContentValues content = new ContentValues();
			content.put("uuid", uuid);
			content.put("action", action);
			content.put("request_type", description);
			content.put("method", json);
			content.put("wsid", key);
			content.put("encrypt_mode", isCompress);
			content.put("maporlist", add);
			dbAdapter.insert("tf_data_cache", content);
		} catch (Exception e) {
			      
			e.printStackTrace();
			
		} finally{
			
			if(cursor!=null) cursor.close();
			if(dbAdapter!=null) dbAdapter.close();
			
		}
		
	}


	/**
	 * 添加字段
	 * @param dBAdapter
	 * @param tableName 表名
	 * @param columnMap key:字段名称;value:字段值,按其类型决定字段类型
	 * @return
	 */
	public boolean addColumn(DBAdapter dBAdapter, String tableName,Map columnMap){
		boolean flag =false;
			StringBuilder sql=new StringBuilder();
			Iterator itrs = columnMap.keySet().iterator();
			String field;
			Object value;
			while(itrs.hasNext()){
				sql.setLength(0);
				sql.append("alter table "+tableName+" add ");
				field=(String) itrs.next();
				value=columnMap.get(field);
	        	// Integer, Long and Short map to INTEGER; Float and Double map to REAL; byte[]
	        	// maps to BLOB. Boolean, every other type and null values map to TEXT.
	        	if(value instanceof Integer){
	        		sql.append(field+" INTEGER,");
	        	}else if(value instanceof String){
	        		sql.append(field+" TEXT,");
	        	}else if(value instanceof byte[]){
	        		sql.append(field+" BLOB,");
	        	}else if(value instanceof Long){
	        		sql.append(field+" INTEGER,");
	        	}else if(value instanceof Short){
	        		sql.append(field+" INTEGER,");
	        	}else if(value instanceof Float){
	        		sql.append(field+" REAL,");
	        	}else if(value instanceof Double){
	        		sql.append(field+" REAL,");
	        	}else if(value instanceof Boolean){
	        		sql.append(field+" TEXT,");
	        	}else{
	        		sql.append(field+" TEXT,");
	        	}
				// Removes the trailing comma each branch appends before the statement runs.
				sql.setLength(sql.length()-1);
				//执行字段添加sql
				dBAdapter.execSQL(sql.toString());
			}
			flag = true;
		return flag;
	}
	
	
	/**
	 * 判断表中是否存在字段,true:字段存在;false:字段不存在
	 * @param dBAdapter
	 * @param tableName 表名
	 * @param columnName 字段名称 
	 * @return
	 */
	public static boolean isColumnExist(DBAdapter dBAdapter, String tableName,String columnName){
		Cursor cursor = null;
		boolean flag = false;
			if(tableName != null){
				try{
					StringBuffer sql=new StringBuffer();
					sql.append("select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?");
					cursor = dBAdapter.rawQuery(sql.toString(), new String[]{tableName.trim(), "%"+columnName.trim()+"%"});
					if (cursor.moveToNext()) {
						if (cursor.getInt(0) > 0) {
							flag = true;
						}
					}
				}catch(Exception e){
					
				}finally{
					if(cursor!=null)
					cursor.close();
				}
		}
		return flag;
	}
	
	/**
	 * 
	 * @param ctx
	 * @param columnName 比较的字段名称
	 * @param userMemId 用户Id
	 * @param date 创建日期(yyyy-MM-dd)
	 * @param loginName 登录账号
	 * @return
	 */
	public static boolean isTableDataExist(Context ctx, String columnName,String userMemId,String date,String loginName) {
		Cursor cursor = null;
		boolean flag = false;
		// The adapter is opened before the try, so a failure to open propagates to the caller
		// rather than returning false.
		DBAdapter dbAdapter = new DBAdapter(ctx).open();
		try {
			cursor = dbAdapter.rawQuery("select count(*) from tf_encounter_meet where "+columnName+" =?and loginname" +
							" =?  and strftime('%Y-%m-%d',createtime)  = ?",
					new String[]{userMemId.trim(), loginName.trim(), String.valueOf(date)});
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					flag = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbAdapter.close();
		}
		return flag;
	}
	
	/*
	 * 表是否已经存在,true存在;false不存在
	 */
	public static boolean isTableExist(DBAdapter dBAdapter,String tableName){
		Cursor cursor = null;
		boolean flag = false;
		if(tableName != null && !"".equals(tableName)){
			try{
				cursor = dBAdapter.rawQuery("select count(1) from sqlite_master where type ='table' and name =?", new String[]{tableName.trim()});
				if (cursor.moveToNext()) {
					if (cursor.getInt(0) > 0) {
						flag = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cursor!=null)
				cursor.close();
			}
		}
		return flag;
	}

}
