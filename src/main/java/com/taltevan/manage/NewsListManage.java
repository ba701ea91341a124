/*
 * Caches news lists per type ID in a local table through NewsListDao, storing each list as a
 * serialized string. One shared instance, made on the first getManage call, owns the DAO. Reads
 * run on the caller's thread, while saves and updates each start a new thread, so a read right
 * after a save may not see it yet.
 */
package com.taltevan.manage;

import android.database.SQLException;

import com.taltevan.bean.NewsEntity;
import com.taltevan.dao.NewsListDao;
import com.taltevan.db.SQLHelper;
import com.taltevan.tool.SerializableUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsListManage {

	private NewsListDao newslistDao;
	public static NewsListManage newslistManage;

	private NewsListManage(SQLHelper paramDBHelper) throws SQLException {
		if (newslistDao == null) {
			newslistDao = new NewsListDao(paramDBHelper.getContext());
		}
	}

	public static NewsListManage getManage(SQLHelper dbHelper)
			throws SQLException {
		// Later calls return the first instance and ignore the helper passed in.
		if (newslistManage == null) {
			newslistManage = new NewsListManage(dbHelper);
		}
		return newslistManage;
	}

	public void deleteAllNews() {
		newslistDao.clearFeedTable();
	}

	public ArrayList<NewsEntity> getNewsList(String typeID) {

		Map<String, String> cache = null;
		ArrayList<NewsEntity> list = null;
		cache = newslistDao.viewCache("infoid= ?",
				new String[] { typeID });
		// No matching row gives null; a row whose content is unreadable or deserializes to null
		// gives an empty list.
		if (cache != null && !cache.isEmpty()) {
			list = new ArrayList<NewsEntity>();
			try {
				Object obj = SerializableUtil.str2Obj(cache
						.get("content"));
				if (obj != null) {
					list = (ArrayList<NewsEntity>) obj;
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		return list;
	}

	public void saveNewsList(List<NewsEntity> list, String typeID) {
		new MyThread(list, typeID).start();
	}

	public void upDateNewsList(List<NewsEntity> list, String typeID) {
		new MyThread(list, typeID).start();
	}

	class MyThread extends Thread {

		private List<NewsEntity> list;
		private String typeID;

		/**
		 * Keeps the caller's list reference, so changes made before run executes are what addCache
		 * receives.
		 */
		public MyThread(List<NewsEntity> list, String typeID) {
			this.list = list;
			this.typeID = typeID;
		}

		@Override
		public void run() {
			newslistDao.addCache(list, typeID);
		}
	}
}
