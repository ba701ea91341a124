/*
 * Keeps the app's login state and builds the web API request URLs from one base address. A single
 * instance, reached through getInstance, holds the current user, the login flag and the base
 * address strServer. LoginApp, exitLogin and saveAccountInfo keep the user stored in SharedPreUtil
 * in step with the one in memory. Each getURLfor method prepends strServer, so setTestState must
 * be called before building URLs that should use the other server. Several builders also read
 * getCurrentUserID, so they give an empty uid until a user is logged in, while isConnect and
 * getConnectWifiSsid only query Android system services.
 */
package com.taltevan.httputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.taltevan.bean.AccountEntity;
import com.taltevan.tool.SharedPreUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetDataHelper {
	public static final String SERVESURL = "http://webapi.example/WebApi/";
	public static final String SERVESURLTEST = "http://203.0.113.10:55000/WebApi/";

	/**
	 * Set together with bLogin by LoginApp and cleared by exitLogin; null means no user, which
	 * getCurrentUserID turns into an empty ID.
	 */
	protected AccountEntity CurrentUser = null;
	protected boolean bLogin = false;
	protected boolean bTest = false;
	/**
	 * Starts from the hnds007.server system property, or SERVESURL when that is unset;
	 * setTestState replaces it with one of the two constants, so any property value is lost after
	 * a setTestState call.
	 */
	protected String strServer = System.getProperty("hnds007.server", SERVESURL);

	private NetDataHelper() {
	};

	/**
	 * The JVM initializes this holder, and so creates the one instance, on the first getInstance
	 * call rather than when NetDataHelper loads.
	 */
	private static class SingletonHolder {
		/**
		 * 单例对象实例
		 */
		private static NetDataHelper instance = new NetDataHelper();
	}

	public static NetDataHelper getInstance() {
		return SingletonHolder.instance;
	}

	protected void method() {
		System.out.println("SingletonInner");
	}

	/**
	 * Returns true only when an active network exists, reports connected and is in state
	 * CONNECTED; a missing service, no active network or any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return false;
	}

	/**
	 * Returns the SSID string exactly as WifiInfo reports it, after logging it, with no check that
	 * Wi-Fi is connected.
	 */
	public static String getConnectWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("SSID", wifiInfo.getSSID());
		String ssid = wifiInfo.getSSID();
		return ssid;
	}

	// 程序登录状态
	public boolean getLoginStatus() {
		return bLogin;
	}

	// 当前登录用户信息
	public AccountEntity getCurrentUser() {
		return CurrentUser;
	}

	/**
	 * The flag and user must be set before saveAccountInfo, which stores nothing while CurrentUser
	 * is null, so LoginApp(null) leaves bLogin true with nothing stored.
	 */
	public void LoginApp(AccountEntity user) {
		bLogin = true;
		CurrentUser = user;

		saveAccountInfo();
	}

	/**
	 * Clears both the in-memory state and the user record kept by SharedPreUtil.
	 */
	public void exitLogin() {
		CurrentUser = null;
		bLogin = false;
		SharedPreUtil.getInstance().DeleteUser();
	}

	// 当前登录用户的AppUserID
	public String getCurrentUserID() {
		// Empty string when logged out, so URLs built from it carry an empty uid, e.g.
		// api/Auth?uid=.
		String CurrentUserID = "";
		if (CurrentUser != null) {
			CurrentUserID = CurrentUser.getAppUserID();
		}

		return CurrentUserID;
	}

	public void saveAccountInfo() {
		if (CurrentUser == null)
			return;
		// The delete runs first so the put replaces whatever user was stored before.
		SharedPreUtil.getInstance().DeleteUser();
		SharedPreUtil.getInstance().putUser(CurrentUser);
	}

	// 判断是否是匿名登录
	public boolean bAnonymousLogin(String AppUserID) {
		String tmpstr = "00000000-0000-0000-0000-000000000000";

		// Exact, case-sensitive match against the fixed ID in tmpstr; a null AppUserID throws
		// NullPointerException.
		return (AppUserID.compareTo(tmpstr) == 0);
	}

	public boolean getTestState() {
		return bTest;
	}

	public void setTestState(boolean bState) {
		bTest = bState;
		// Only the base address changes; URL strings built earlier keep pointing at the old
		// server.
		if (bTest) {
			strServer = NetDataHelper.SERVESURLTEST;
		} else {
			strServer = NetDataHelper.SERVESURL;
		}
	}

	public String getURLforLatestPlayInfo() {
		// First page: empty cid and fromTime, up=0, take=10.
		String requestUrl = strServer + "api/PlayInfo?cid=&fromTime=&up=0&take=10";
		return requestUrl;
	}

	public String getURLforPlayInfo(String fromTime, int ndirection, int ncount) {
		try {
			// URL-encodes fromTime so spaces and colons survive as a query value, e.g. "a b:c"
			// becomes "a+b%3Ac"; if the charset were unsupported, the raw value is kept.
			fromTime = URLEncoder.encode(fromTime, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// ndirection fills up and ncount fills take; fromTime "x", 1 and 20 give
		// api/PlayInfo?cid=&fromTime=x&up=1&take=20.
		String requestUrl = String.format(
				"api/PlayInfo?cid=&fromTime=%s&up=%d&take=%d", fromTime,
				ndirection, ncount);
		return strServer + requestUrl;
	}

	/**
	 * Same fromTime encoding and up/take mapping as getURLforPlayInfo, applied to ColumnInfo.
	 */
	public String getURLforColumnInfo(String fromTime, int ndirection,
			int ncount) {
		try {
			fromTime = URLEncoder.encode(fromTime, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String requestUrl = String.format(
				"api/ColumnInfo?cid=&fromTime=%s&up=%d&take=%d", fromTime,
				ndirection, ncount);
		return strServer + requestUrl;
	}

	public String getURLforLatestColumnInfo() {
		String requestUrl = strServer + "api/ColumnInfo?cid=&fromTime=&up=0&take=10";
		return requestUrl;
	}

	/**
	 * Same fromTime encoding and up/take mapping as getURLforPlayInfo, applied to ColumnVideo.
	 */
	public String getURLforColumnVideo(String fromTime, int ndirection,
			int ncount) {
		try {
			fromTime = URLEncoder.encode(fromTime, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String requestUrl = String.format(
				"api/ColumnVideo?cid=&fromTime=%s&up=%d&take=%d", fromTime,
				ndirection, ncount);
		return strServer + requestUrl;
	}

	public String getURLforLatestColumnVideo() {
		String requestUrl = strServer + "api/ColumnVideo?cid=&fromTime=&up=0&take=10";
		return requestUrl;
	}
	
	public String getURLforLatestColumnVideoTest() {
		// Same as getURLforLatestColumnVideo, with an empty test parameter placed first.
		String requestUrl = strServer + "api/ColumnVideo?test=&cid=&fromTime=&up=0&take=10";
		return requestUrl;
	}

	public String getURLforTopic(String topicID) {
		// topicID goes in without URL encoding, unlike fromTime in the paged builders; the uid is
		// empty when no one is logged in.
		String requestUrl = strServer + "api/Topic?tid=" + topicID + "&uid="
				+ getCurrentUserID();
		return requestUrl;
	}

	public String getURLforUserTalk() {
		String requestUrl = strServer + "api/UserTalk";
		return requestUrl;
	}

	public String getURLforGetUserTalk(String topicID, String fromTime,
			int ncount) {

		try {
			fromTime = URLEncoder.encode(fromTime, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// topicID goes in unencoded as infoID, and up is fixed at 0, so only the start time and
		// count vary.
		String requestUrl = String.format(
				"api/UserTalk?infoID=%s&fromTime=%s&up=0&take=%d", topicID,
				fromTime, ncount);

		return strServer + requestUrl;
	}

	public String getURLforShakeSetting() {
		String requestUrl = strServer + "api/ShakeSetting?cid=";
		return requestUrl;
	}

	public String getURLforShakeInfo() {
		String requestUrl = strServer + "api/ShakeInfo?cid=&uid="
				+ getCurrentUserID();
		return requestUrl;
	}

	public String getURLforVote(String voteID) {
		String requestUrl = strServer + "api/Vote?vid=" + voteID + "&uid="
				+ getCurrentUserID();
		return requestUrl;
	}

	public String getURLforVoteTalk() {
		String requestUrl = strServer + "api/VoteTalk";
		return requestUrl;
	}

	public String getURLforSupport() {
		String requestUrl = strServer + "api/Support";
		return requestUrl;
	}

	public String getURLforAuth() {
		String requestUrl = strServer + "api/Auth";
		return requestUrl;
	}

	public String getURLforAuthExit() {
		String requestUrl = strServer + "api/Auth?uid=" + getCurrentUserID();
		return requestUrl;
	}

	public String getURLforAppUser() {
		String requestUrl = strServer + "api/AppUser";
		return requestUrl;
	}

	public String getURLforAppUserModify() {
		String requestUrl = strServer + "api/AppUser?uid=" + getCurrentUserID();
		return requestUrl;
	}

	public String getURLforLatestFeedbackInfo() {
		// The first page of the user's feedback takes 20 items, not the 10 used by the other
		// latest-item URLs.
		String requestUrl = strServer + "api/Feedback?uid="
				+ getCurrentUserID() + "&fromTime=&up=0&take=20";
		return requestUrl;
	}

	public String getURLforFeedbackInfo(String fromTime, int ndirection,
			int ncount) {
		try {
			fromTime = URLEncoder.encode(fromTime, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Unlike the other paged builders, this one also carries the current user's ID as uid.
		String requestUrl = String.format(
				"api/Feedback?uid=%s&fromTime=%s&up=%d&take=%d",
				getCurrentUserID(), fromTime, ndirection, ncount);
		return strServer + requestUrl;
	}

	public String getURLforFeedback() {
		String requestUrl = strServer + "api/Feedback";
		return requestUrl;
	}

	public String getURLforHomePicture() {
		String requestUrl = strServer + "api/HomePicture";
		return requestUrl;
	}

	public String getURLforUserHeader() {
		// Fixes the file extension parameter to .jpg for the current user's header image.
		String requestUrl = strServer + "api/AppUserHeader?uid="
				+ getCurrentUserID() + "&extFileName=.jpg";
		return requestUrl;
	}

	public String getURLforHotInfo(String cID) {
		// cID is appended without encoding.
		String requestUrl = strServer + "api/HotInfo?cid=" + cID;
		return requestUrl;
	}

	public String getURLforGetSysTimer() {
		String requestUrl = strServer + "api/App/SysTimer";
		return requestUrl;
	}

	public String getURLforGetCopyright() {
		String requestUrl = strServer + "api/App/Copyright";
		return requestUrl;
	}

	public String getURLforGetColumnInfo() {
		String requestUrl = strServer + "api/App/ColumnInfo";
		return requestUrl;
	}
}
