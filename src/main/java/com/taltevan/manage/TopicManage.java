/*
 * Caches topics by info ID through TopicDao, as serialized strings in a content column. getManage
 * creates one shared instance on first use, and later calls ignore their helper. getTopic reads
 * synchronously, while saveTopic and upDateTopic both hand the topic to addCache on a new thread.
 */
package com.taltevan.manage;

import android.database.SQLException;

import com.taltevan.bean.TopicEntity;
import com.taltevan.dao.TopicDao;
import com.taltevan.db.SQLHelper;
import com.taltevan.tool.SerializableUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.Map;

public class TopicManage {

	private TopicDao topicDao;
	public static TopicManage topicManage;

	private TopicManage(SQLHelper paramDBHelper) throws SQLException {
		if (topicDao == null) {
			topicDao = new TopicDao(paramDBHelper.getContext());
		}
	}

	public static TopicManage getManage(SQLHelper dbHelper) throws SQLException {
		if (topicManage == null) {
			topicManage = new TopicManage(dbHelper);
		}
		return topicManage;
	}

	public void deleteAllTopic() {
		topicDao.clearFeedTable();
	}

	public TopicEntity getTopic(String infoID) {
		Map<String, String> cache = null;
		TopicEntity entity = null;
		cache = topicDao.viewCache("infoid= ?", new String[] { infoID });
		// null when no row matches; a blank TopicEntity when the content is unreadable or
		// deserializes to null.
		if (cache != null && !cache.isEmpty()) {
			entity = new TopicEntity();
			try {
				Object obj = SerializableUtil.str2Obj(cache.get("content"));
				if (obj != null) {
					entity = (TopicEntity) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}

		return entity;
	}

	public void saveTopic(TopicEntity topic) {
		new MyThread(topic).start();
	}

	/**
	 * Same thread-and-addCache path as saveTopic.
	 */
	public void upDateTopic(TopicEntity topic) {
		new MyThread(topic).start();
	}

	class MyThread extends Thread {
		private Object para;

		public MyThread(Object para) {
			this.para = para;
		}

		@Override
		public void run() {
			TopicEntity topic = (TopicEntity) para;
			topicDao.addCache(topic);
		}
	}
}
