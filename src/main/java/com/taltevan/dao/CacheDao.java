/*
 * Maps cache objects to rows of one table and reads rows back as plain string maps. Subclasses
 * choose the table and call saveRow with their own key and parent id. The other methods work on
 * raw where clauses. Every call reaches the database through the app's single SQLHelper, so the
 * DAOs all share one connection.
 */
package com.taltevan.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltevan.db.SQLHelper;
import com.taltevan.hnds007.app.AppApplication;
import com.taltevan.tool.SerializableUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The part the cache DAOs share, over one of SQLHelper's tables whose rows hold an infoid key and
 * a serialized object as content. The sql arguments of listCache and viewCache are where clauses,
 * e.g. "infoid= ?"; rows come back as column name to value maps.
 */
abstract class CacheDao {

	private final String table;

	CacheDao(String table) {
		this.table = table;
	}

	/**
	 * The app's one SQLHelper is looked up on each call, so all DAOs share its connection.
	 */
	private SQLiteDatabase getDB() {
		return AppApplication.getApp().getSQLHelper().getWritableDatabase();
	}

	/**
	 * Stores obj serialized under infoid, replacing a row with the same infoid. parentid is
	 * written only when not null.
	 */
	protected boolean saveRow(String infoid, String parentid, Object obj) {
		ContentValues values = new ContentValues();
		values.put(SQLHelper.INFOID, infoid);
		if (parentid != null)
			values.put(SQLHelper.PARENTID, parentid);
		try {
			// When serializing fails, nothing is written and the method returns false.
			values.put(SQLHelper.CONTENT, SerializableUtil.obj2Str(obj));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// replace returns -1 on failure, so true means the row was written.
		return getDB().replace(table, null, values) != -1;
	}

	public List<Map<String, String>> listCache(String sql, String[] params) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// A null column list returns every column. A null sql returns every row.
		Cursor cursor = getDB().query(table, null, sql, params, null, null, null);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// Every column is read as a string. CONTENT therefore comes back as the string
				// obj2Str wrote.
				for (int i = 0; i < cursor.getColumnCount(); i++)
					map.put(cursor.getColumnName(i), cursor.getString(i));
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	// 无匹配记录时返回空Map
	public Map<String, String> viewCache(String sql, String[] params) {
		List<Map<String, String>> list = listCache(sql, params);
		// When several rows match, only the first row the query returns is used.
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
		// Returns true only when at least one row changed; no match gives false.
		return getDB().update(table, values, whereClause, whereArgs) > 0;
	}

	public boolean deleteCache(String whereClause, String[] whereArgs) {
		// As with update, false means no row matched.
		return getDB().delete(table, whereClause, whereArgs) > 0;
	}

	public void clearFeedTable() {
		// Empties only this DAO's table and leaves the other cache tables alone.
		getDB().delete(table, null, null);
	}
}
