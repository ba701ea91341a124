/*
 * Stores each news list under its type name, so a read by infoid gives back the whole list for
 * that type.
 */
package com.taltevan.dao;

import android.content.Context;

import com.taltevan.bean.NewsEntity;
import com.taltevan.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * News list cache: one row per list type ("hot", "ontv", "info"), holding the whole list.
 */
public class NewsListDao extends CacheDao implements NewsListDaoInface {

	/**
	 * The context is not kept: the rows go through the app's one SQLHelper.
	 */
	public NewsListDao(Context context) {
		super(SQLHelper.TABLE_NEWSLIST);
	}

	/**
	 * Stored as an ArrayList, which is what NewsListManage reads back.
	 */
	@Override
	public boolean addCache(List<NewsEntity> feedList, String newslisttype) {
		// Saving a type again replaces its earlier row, so each type keeps only its latest list.
		return saveRow(newslisttype, null, new ArrayList<NewsEntity>(feedList));
	}
}
