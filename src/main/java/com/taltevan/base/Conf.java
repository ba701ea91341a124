/*
 * Holds app-wide settings in one shared instance built from the application context. The
 * Wi-Fi-only flag and the last recorded package update time are loaded from the "ConfigInfo"
 * preferences when the instance is built, and both are written back together on each change.
 * Callers ask IsPhySicalStateSupportJob whether current connectivity allows a given job type; the
 * answer combines live network state with the Wi-Fi-only flag. The first-launch check compares the
 * stored update time with the installed package's, and setIsFirstLaunch(false) records the current
 * one. setNetwork is static and reads the shared instance, so getInstance must have run before it
 * is called.
 */
package com.taltevan.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.taltevan.hnds007.ui.ConfigActivity;

public class Conf
{
	/* begin: integrity of value type */
	public static final int JOB_TYPE_BEGIN = 100;
	public static final int JOB_TYPE_UPLOAD = 100;
	public static final int JOB_TYPE_DOWNLOAD = 101;
	public static final int JOB_TYPE_COMPRESS_VIDEO = 102;
	public static final int JOB_TYPE_TRANSCODEC_VIDEO = 103;
	public static final int JOB_TYPE_PREVIEW_ONLINE = 104;
	/**
	 * Valid job types form the inclusive range JOB_TYPE_BEGIN..JOB_TYPE_END, which
	 * IsPhySicalStateSupportJob checks. JOB_TYPE_LITTLE_DATA shares the value 105 with the end
	 * marker, so it passes that check.
	 */
	public static final int JOB_TYPE_END = 105;
	public static final int JOB_TYPE_LITTLE_DATA = 105;
	/* end: integrity of value type */

	private static Conf mConf = null;
	/**
	 * Static, so a value set through any instance is seen by all of them. It defaults to 10 and is
	 * not saved to preferences.
	 */
	public static int mEditCount = 10;
    private Context mContext=null;
	//是否是仅用wifi工作
	private boolean mIsOnlyWorkInWifi;

	//记录已保存的应用最后更新时间
	private long lastUpdateTimeSaved;

	private Conf(Context context){
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an Activity.
		mContext = context.getApplicationContext();
		initUserInfo();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The context passed on
	 * later calls is ignored.
	 */
	public static synchronized Conf getInstance(Context context) {
		if (mConf == null) {
			mConf = new Conf(context);
		}
		return mConf;
	}

	/**
	 * 设置是否仅WIFI工作
	 * @param isOnlyWorkInWifi
     */
	public void setIsOnlyWorkInWifi(boolean isOnlyWorkInWifi)
	{
		mIsOnlyWorkInWifi = isOnlyWorkInWifi;
		// saveUserInfo writes both stored values on each call, so the saved update time is
		// rewritten here too.
		saveUserInfo();
	}

	/**
	 * 获取是否仅WIFI工作
	 * @return
     */
	public boolean getIsOnlyWorkInWifi()
	{
		return mIsOnlyWorkInWifi;
	}

    /**
     * 传入false时保存当前应用的最后更新时间；传入true时不做处理
     * */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void setIsFirstLaunch(boolean first){

		if(first == false){

			try {
				// Reads the install or update time of this package. If the package is not found,
				// the method returns without saving, and the stored time stays as it was.
				PackageInfo info = mContext.getPackageManager().getPackageInfo("com.taltevan.hnds007", 0);
				lastUpdateTimeSaved =  info.lastUpdateTime;//保存当前最后更新时间
			} catch (PackageManager.NameNotFoundException e) {

				return;

			}
			saveUserInfo();
		}
	}

    /**
     * is or not first time to run
     * */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean getIsFirstLaunch()
	{
		// Defaults to true, so a missing context or an unknown package both count as a first
		// launch. Example: after a fresh install the preference reads 0, which differs from the
		// package's update time, so the result is true. Once setIsFirstLaunch(false) stores that
		// time, the result is false until the package is updated again.
		boolean first = true;
		if(mContext != null){

			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo("com.taltevan.hnds007", 0);
				if (lastUpdateTimeSaved != info.lastUpdateTime){ //与保存的更新时间不同，视为首次启动
					first = true;
				}else{
					first = false;
				}
			} catch (PackageManager.NameNotFoundException e) {

				return  first;
			}
		}
		return first;
	}
	/**
	 * 初始化用户信息
	 */
	private void initUserInfo()
	{
		// Missing keys give Wi-Fi-only false and update time 0. The 0 is what makes the first
		// check after install report a first launch.
		SharedPreferences snsPreferences = mContext.getSharedPreferences("ConfigInfo", Context.MODE_PRIVATE);
		mIsOnlyWorkInWifi = snsPreferences.getBoolean("IsOnlyWorkInWifi", false);
		lastUpdateTimeSaved = snsPreferences.getLong("lastUpdateTime",0);
	}

	/**
	 * 保存用户信息到本地
	 */
	private void saveUserInfo()
	{
		SharedPreferences snsPreferences = mContext.getSharedPreferences("ConfigInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = snsPreferences.edit();

		editor.putBoolean("IsOnlyWorkInWifi", this.mIsOnlyWorkInWifi);
		editor.putLong("lastUpdateTime",this.lastUpdateTimeSaved);

		// commit writes synchronously and blocks the caller until the preferences are stored.
		editor.commit();
	}

	/* begin: job specificed */

	/**
	 * 参数中of job type 是中Conf定义的任务类型
	 * 根据现在的网络状态判断是否可以运行某类任务
	 * @param connectivityManager
	 * @param in_iJobType
	 * @return true for support, false for not support
	 */
	public boolean IsPhySicalStateSupportJob(ConnectivityManager connectivityManager, int in_iJobType)
	{
		boolean IsPhySicalStateSupportJob = false;

		// Rejects types outside 100..105 inclusive: it logs an error and returns false.
		if(in_iJobType < Conf.JOB_TYPE_BEGIN ||
		   in_iJobType > Conf.JOB_TYPE_END)
		{
			IsPhySicalStateSupportJob = false;

			Log.e("Conf.java", "没有定义的作业=" + in_iJobType);

			return IsPhySicalStateSupportJob;
		}

		boolean bMobNetIsConnected = false;
		NetworkInfo infoMobNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean bWIFIIsConnected = false;
		NetworkInfo infoWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Mobile data is only checked when WIFI is down or missing. When WIFI is up, bMobNetIsConnected stays
		// false, which does not change the OR results below.
		if (infoWIFI == null || !infoWIFI.isConnected())
		{
			bWIFIIsConnected = false;
			if (infoMobNet != null && infoMobNet.isConnected())
			{
				bMobNetIsConnected = true;
			}else
			{
				bMobNetIsConnected = false;
			}
		}else
		{
			bWIFIIsConnected = true;
		}

		// Only upload, download and online preview honour the Wi-Fi-only flag; the other types in
		// range accept either network. Example: with Wi-Fi-only on, Wi-Fi down and mobile up, this
		// gives false for JOB_TYPE_UPLOAD but true for JOB_TYPE_COMPRESS_VIDEO.
		if(in_iJobType == Conf.JOB_TYPE_UPLOAD||
			in_iJobType == Conf.JOB_TYPE_DOWNLOAD ||
				in_iJobType == Conf.JOB_TYPE_PREVIEW_ONLINE )
		{
			if(getIsOnlyWorkInWifi() == true)
			{
				IsPhySicalStateSupportJob = bWIFIIsConnected;

				Log.i("Conf.java", "仅 wifi工作 ；" + "wifi=" + bWIFIIsConnected);
			}else
			{
				IsPhySicalStateSupportJob = bWIFIIsConnected || bMobNetIsConnected;

				Log.i("Conf.java", " wifi、MobNet下均可工作 ；" + "WIFII=" + bWIFIIsConnected + "MobNet=" + bMobNetIsConnected);
			}
		}else
		{
			IsPhySicalStateSupportJob = bWIFIIsConnected || bMobNetIsConnected;
		}

		return IsPhySicalStateSupportJob;
	}


	public boolean IsPhySicalStateSupportJob(Context context, int in_iJobType)
	{
		// Overload that fetches the connectivity service from the given context and then delegates
		// to the ConnectivityManager version.
		ConnectivityManager lc_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		return IsPhySicalStateSupportJob(lc_connectivityManager, in_iJobType);

	}

	/**
	 * set max install edit link
     */
	public void setEditLinkCount(int maxEdit){

		mEditCount = maxEdit;
	}

	/**
	 * get max install edit link
	 * */
	public  int getEditLinkCount(){

		return mEditCount;
	}
	
	public static void setNetwork(Context context){
		
		// With Wi-Fi-only on, opens the app's own ConfigActivity. Otherwise it opens system
		// settings: general settings above API 10, and wireless settings at API 10 or below.
		if(mConf.getIsOnlyWorkInWifi()) {

			Intent openWifiIntent = new Intent(context, ConfigActivity.class);
			context.startActivity(openWifiIntent);
		}
		else if (android.os.Build.VERSION.SDK_INT > 10) {

			context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		} else {
			context
					.startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		}
	}

	/* end: job specificed */
}
