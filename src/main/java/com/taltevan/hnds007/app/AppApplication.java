/*
 * Starts before any screen and keeps global state. onCreate sets the static instance and sets up
 * the image loader. getSQLHelper hands every DAO the same helper. getApp returns null until
 * onCreate has run.
 */
package com.taltevan.hnds007.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taltevan.base.Conf;
import com.taltevan.db.SQLHelper;

/**
 * Holds the one SQLHelper of the app and sets up the image loader before any screen shows,
 * denying it network downloads when Conf refuses them at start.
 */
public class AppApplication extends Application {

	private static AppApplication mAppApplication;
	private SQLHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getApp works for anything that runs during or after this method.
		mAppApplication = this;
		// The loader must be initialized before any screen asks it for a picture.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Pictures keep their placeholder where the connection at start may not download.
		ImageLoader.getInstance().denyNetworkDownloads(
				!Conf.getInstance(this).IsPhySicalStateSupportJob(this, Conf.JOB_TYPE_DOWNLOAD));
	}

	public static AppApplication getApp() {
		return mAppApplication;
	}

	public SQLHelper getSQLHelper() {
		// Built on the first call and then kept for the life of the process.
		if (sqlHelper == null)
			sqlHelper = new SQLHelper(mAppApplication);
		return sqlHelper;
	}
}
