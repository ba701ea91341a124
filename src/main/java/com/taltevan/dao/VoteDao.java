/*
 * Stores each vote serialized in its own row, so a later save of the same vote overwrites it.
 */
package com.taltevan.dao;

import android.content.Context;

import com.taltevan.bean.VoteEntity;
import com.taltevan.db.SQLHelper;

/**
 * Vote cache: one row per vote, keyed by its InfoBase's InfoID.
 */
public class VoteDao extends CacheDao implements VoteDaoInface {

	/**
	 * The context is not kept: the rows go through the app's one SQLHelper.
	 */
	public VoteDao(Context context) {
		super(SQLHelper.TABLE_VOTE);
	}

	@Override
	public boolean addCache(VoteEntity voteList) {
		// The parameter holds a single VoteEntity. Its getInfoBase() must not be null.
		return saveRow(voteList.getInfoBase().getInfoID(), null, voteList);
	}
}
