/*
 * Stores each topic serialized in its own row, so a later save of the same topic overwrites it.
 */
package com.taltevan.dao;

import android.content.Context;

import com.taltevan.bean.TopicEntity;
import com.taltevan.db.SQLHelper;

/**
 * Topic cache: one row per topic, keyed by its InfoBase's InfoID.
 */
public class TopicDao extends CacheDao implements TopicDaoInface {

	/**
	 * The context is not kept: the rows go through the app's one SQLHelper.
	 */
	public TopicDao(Context context) {
		super(SQLHelper.TABLE_TOPIC);
	}

	@Override
	public boolean addCache(TopicEntity item) {
		// getInfoBase() must not be null; its InfoID is the row key.
		return saveRow(item.getInfoBase().getInfoID(), null, item);
	}
}
