/*
 * Caches votes by info ID through VoteDao, storing each as a serialized string. getManage makes
 * one shared instance on first use and ignores the helper on later calls. getVote reads on the
 * caller's thread, and saveVote writes through addCache on a new thread; there is no separate
 * update method.
 */
package com.taltevan.manage;

import android.database.SQLException;

import com.taltevan.bean.VoteEntity;
import com.taltevan.dao.VoteDao;
import com.taltevan.db.SQLHelper;
import com.taltevan.tool.SerializableUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Map;

public class VoteManage {

	private VoteDao voteDao;
	public static VoteManage voteManage;

	private VoteManage(SQLHelper paramDBHelper) throws SQLException {
		if (voteDao == null) {
			voteDao = new VoteDao(paramDBHelper.getContext());
		}
	}

	public static VoteManage getManage(SQLHelper dbHelper) throws SQLException {
		if (voteManage == null) {
			voteManage = new VoteManage(dbHelper);
		}
		return voteManage;
	}

	public void deleteAllVote() {
		voteDao.clearFeedTable();
	}

	public VoteEntity getVote(String infoID) {
		Map<String, String> cache = null;
		VoteEntity entity = null;
		cache = voteDao.viewCache("infoid= ?", new String[] { infoID });
		// null when no row matches; a blank VoteEntity when the content is unreadable or
		// deserializes to null.
		if (cache != null && !cache.isEmpty()) {
			entity = new VoteEntity();
			try {
				Object obj = SerializableUtil.str2Obj(cache.get("content"));
				if (obj != null) {
					entity = (VoteEntity) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}

		return entity;
	}

	public void saveVote(VoteEntity vote) {
		new MyThread(vote).start();
	}

	class MyThread extends Thread {
		private Object para;

		public MyThread(Object para) {
			this.para = para;
		}

		@Override
		public void run() {
			// The cast needs a VoteEntity; saveVote is the only code here that creates this
			// thread.
			VoteEntity vote = (VoteEntity) para;
			voteDao.addCache(vote);
		}
	}
}
