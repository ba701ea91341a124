/*
 * Chooses the first real screen and then finishes itself, so back never returns here. The
 * first-launch check runs before any network call. Later launches fetch the home picture list on a
 * worker thread. A Handler on the main thread then decides between the ad guide and the main
 * screen.
 */
package com.taltevan.hnds007.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltevan.base.Conf;
import com.taltevan.httputil.HttpRequestUtil;
import com.taltevan.httputil.HttpReturn;
import com.taltevan.httputil.NetDataHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 启动页：首次启动进入导航页，有首页广告图时进入广告页，否则直接进入首页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Conf conf = Conf.getInstance(this);
		if (conf.getIsFirstLaunch()) {
			// Cleared before leaving, so the guide shows on one launch only.
			conf.setIsFirstLaunch(false);
			// PictureType 0 with no images is the first-launch guide.
			openGuide(0, null);
			return;
		}
		// Created on the main thread, so startActivity and finish run there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// obj is null when the request failed or its status was not 200.
				ArrayList<String> images = (ArrayList<String>) msg.obj;
				// An empty list goes to the main screen, as does a failure.
				if (images != null && images.size() > 0)
					openGuide(1, images);
				else {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> images = null;
				HttpReturn httpRet = HttpRequestUtil.sendGetRequest(NetDataHelper.getInstance().getURLforHomePicture(), null, null);
				if (httpRet != null && httpRet.responseCode == HttpURLConnection.HTTP_OK)
					images = new Gson().fromJson(httpRet.strReturns, new TypeToken<ArrayList<String>>() {}.getType());
				handler.obtainMessage(0, images).sendToTarget();
			}
		}).start();
	}

	private void openGuide(int pictureType, ArrayList<String> images) {
		Intent intent = new Intent(this, GuideActivity.class);
		intent.putExtra("PictureType", pictureType);
		// For the first-launch guide this extra is null.
		intent.putStringArrayListExtra("Images", images);
		startActivity(intent);
		// Finishing removes this screen from the back stack.
		finish();
	}
}
