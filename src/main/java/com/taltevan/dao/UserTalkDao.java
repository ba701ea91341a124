/*
 * Stores talks one per row and links each one to its parent topic or vote, so a query on parentid
 * lists a thread.
 */
package com.taltevan.dao;

import android.content.Context;

import com.taltevan.bean.UserTalkEntity;
import com.taltevan.db.SQLHelper;

/**
 * User talk cache: one row per talk, keyed by its UserTalkID, with parentid the InfoID of the
 * topic or vote it belongs to.
 */
public class UserTalkDao extends CacheDao implements UserTalkDaoInface {

	/**
	 * The context is not kept: the rows go through the app's one SQLHelper.
	 */
	public UserTalkDao(Context context) {
		super(SQLHelper.TABLE_USERTALK);
	}

	@Override
	public boolean addCache(UserTalkEntity item) {
		// The key is getTopicTalkID and the parent is getTopicID. A null topic id leaves parentid
		// unwritten.
		return saveRow(item.getTopicTalkID(), item.getTopicID(), item);
	}
}
