/*
 * Caches user comments through UserTalkDao, each stored as a serialized string, and reads them
 * back one at a time by info ID or as a list by parent ID. One shared instance, made on the first
 * getManage call, owns the DAO. Reads are synchronous, while saves and updates each run addCache
 * on a new thread, so their order and completion are not tied to the caller.
 */
package com.taltevan.manage;

import android.database.SQLException;

import com.taltevan.bean.UserTalkEntity;
import com.taltevan.dao.UserTalkDao;
import com.taltevan.db.SQLHelper;
import com.taltevan.tool.SerializableUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UserTalkManage {

	private UserTalkDao topicTalkDao;
	public static UserTalkManage topicTalkManage;

	private UserTalkManage(SQLHelper paramDBHelper) throws SQLException {
		if (topicTalkDao == null) {
			topicTalkDao = new UserTalkDao(paramDBHelper.getContext());
		}
	}

	public static UserTalkManage getManage(SQLHelper dbHelper)
			throws SQLException {
		// Later calls ignore dbHelper and return the first instance.
		if (topicTalkManage == null) {
			topicTalkManage = new UserTalkManage(dbHelper);
		}
		return topicTalkManage;
	}

	public void deleteAllTopicTalk() {
		topicTalkDao.clearFeedTable();
	}

	public UserTalkEntity getUserTalk(String infoID) {
		Map<String, String> cache = null;
		UserTalkEntity entity = null;
		cache = topicTalkDao.viewCache("infoid= ?", new String[] { infoID });
		// null when no row matches; a blank entity when the content is unreadable or deserializes
		// to null.
		if (cache != null && !cache.isEmpty()) {
			entity = new UserTalkEntity();
			try {
				Object obj = SerializableUtil.str2Obj(cache.get("content"));
				if (obj != null) {
					entity = (UserTalkEntity) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}

		return entity;
	}

	/**
	 * Never returns null. Unreadable rows become blank entities instead of being dropped, so the
	 * size equals the row count. For example, 3 rows with one corrupt give 3 entries, one of them
	 * blank. The comments come newest first by CommentTime, as the server gives them.
	 */
	public ArrayList<UserTalkEntity> getUserTalkList(String parentID) {
		List<Map<String, String>> cache = null;
		ArrayList<UserTalkEntity> list = new ArrayList<UserTalkEntity>();
		cache = topicTalkDao.listCache("parentid= ?",
				new String[] { parentID });
		if (cache == null || cache.isEmpty()) {
			return list;
		}
		int count = cache.size();
		Map<String, String> mlist;
		UserTalkEntity topictalk;
		for (int i = 0; i < count; i++) {
			topictalk = new UserTalkEntity();
			mlist = cache.get(i);
			try {
				Object obj = SerializableUtil.str2Obj(mlist.get("content"));
				if (obj != null) {
					topictalk = (UserTalkEntity) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
			list.add(topictalk);
		}
		// Compares CommentTime as strings, so the order is newest first only if the times sort as
		// text, and entries with no time go last. For lhs "09:30" and rhs "10:05" the result is
		// positive, which puts 10:05 first; a null lhs against a set rhs gives 1.
		Collections.sort(list, new Comparator<UserTalkEntity>() {
			@Override
			public int compare(UserTalkEntity lhs, UserTalkEntity rhs) {
				String lTime = lhs.getCommentTime(), rTime = rhs.getCommentTime();
				if (lTime == null || rTime == null) {
					return lTime == null ? (rTime == null ? 0 : 1) : -1;
				}
				return rTime.compareTo(lTime);
			}
		});
		return list;
	}

	public void saveTopicTalk(UserTalkEntity topicTalk) {
		new MyThread(topicTalk).start();
	}

	public void upDateTopicTalk(UserTalkEntity topicTalk) {
		// Same thread-and-addCache path as saveTopicTalk.
		new MyThread(topicTalk).start();
	}

	class MyThread extends Thread {
		private Object para;

		public MyThread(Object para) {
			this.para = para;
		}

		@Override
		public void run() {
			UserTalkEntity topicTalk = (UserTalkEntity) para;
			topicTalkDao.addCache(topicTalk);
		}
	}
}
