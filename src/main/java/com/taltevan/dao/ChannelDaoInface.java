/*
 * Cache operations for channel items: add one ChannelItem, run SQL with bind parameters to get
 * rows as string maps or a single map, update or delete by where clause, and clear the table.
 */
package com.taltevan.dao;

import android.content.ContentValues;

import com.taltevan.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	// 添加
	public boolean addCache(ChannelItem item);// 添加
	public List<Map<String, String>> listCache(String sql, String[] params);// 查询集合
	public Map<String, String> viewCache(String sql, String[] params);// 查询实例

	public boolean updateCache(ContentValues values, String whereClause,
			String[] whereArgs);
	public boolean deleteCache(String whereClause, String[] whereArgs);
	
	public void clearFeedTable();
}
