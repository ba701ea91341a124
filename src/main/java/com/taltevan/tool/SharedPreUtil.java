/*
 * Singleton around one private preferences file that holds the saved account as a Gson JSON string
 * under the key "user". getInstance returns null until initSharedPreference has run, and each
 * later init replaces the instance.
 */
package com.taltevan.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltevan.bean.AccountEntity;

/**
 * Keeps the saved account, as JSON, in the app's shared preferences. initSharedPreference must
 * run before getInstance.
 */
public class SharedPreUtil {

	private static final String PREF_NAME = "SharedPreUtil";
	private static final String KEY_USER = "user";

	private static SharedPreUtil instance;

	private SharedPreferences sp;

	private SharedPreUtil(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void initSharedPreference(Context context) {
		instance = new SharedPreUtil(context);
	}

	public static synchronized SharedPreUtil getInstance() {
		return instance;
	}

	public synchronized void putUser(AccountEntity user) {
		// commit writes synchronously, so the account is stored by the time putUser returns.
		sp.edit().putString(KEY_USER, new Gson().toJson(user)).commit();
	}

	// 没有保存的账号时返回null
	public synchronized AccountEntity getUser() {
		String json = sp.getString(KEY_USER, null);
		if (json == null)
			return null;
		// A new Gson is built on each call; the stored JSON must still match AccountEntity's
		// fields.
		return new Gson().fromJson(json, AccountEntity.class);
	}

	public synchronized void DeleteUser() {
		sp.edit().remove(KEY_USER).commit();
	}
}
