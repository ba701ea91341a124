/*
 * Opens or creates the local SQLite file database.db at schema version 1 and defines five cache
 * tables. channel gets an autoincrement _id plus id, name, orderId and selected columns; topic and
 * usertalk are keyed by infoid text with parentid and content; vote and newslist hold only infoid
 * and content. Table and column names are public constants for building queries, and the passed
 * Context is kept for getContext.
 */
package com.taltevan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	private Context context;
	public Context getContext() {
		return context;
	}

	public static final String DB_NAME = "database.db";

	public static final String TABLE_CHANNEL = "channel"; //频道表
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database file.
	 */
	public static final int VERSION = 1;
	public static final String ID = "id"; //频道id
	public static final String NAME = "name"; //频道名
	public static final String ORDERID = "orderId"; //次序
	public static final String SELECTED = "selected"; //是否显示

	public static final String TABLE_TOPIC = "topic"; //话题id，分页
	public static final String INFOID = "infoid";
	public static final String PARENTID = "parentid"; //分页
	public static final String CONTENT = "content"; //话题内容json
	
	public static final String TABLE_USERTALK = "usertalk"; //评论id
	
	public static final String TABLE_VOTE = "vote"; //投票调查信息
	
	public static final String TABLE_NEWSLIST = "newslist"; //频道新闻列表信息
	
	/**
	 * Not static, unlike the other names, so reading these needs an SQLHelper instance.
	 */
	public final String NEWSLIST_HOT = "hot";//猜你喜欢列表
	public final String NEWSLIST_ONTV = "ontv";//正在直播列表
	public final String NEWSLIST_INFO = "info";//首页列表
	public final String NEWSLIST_VIDEO = "video";//视频列表

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TABLE_CHANNEL + "("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ID
				+ " INTEGER , " + NAME + " TEXT , " + ORDERID + " INTEGER , " + SELECTED + " SELECTED)";
		db.execSQL(sql);
		
		sql = "create table if not exists " + TABLE_TOPIC + "("
				+ INFOID + " TEXT PRIMARY KEY, " 
				+ PARENTID + " TEXT , " + CONTENT + " TEXT)";
		db.execSQL(sql);
		
		sql = "create table if not exists " + TABLE_USERTALK + "("
				+ INFOID + " TEXT PRIMARY KEY, " 
				+ PARENTID + " TEXT , "
				+ CONTENT + " TEXT)";
		db.execSQL(sql);
				
		sql = "create table if not exists " + TABLE_VOTE + "("
				+ INFOID + " TEXT PRIMARY KEY, " 
				+ CONTENT + " TEXT)";
		db.execSQL(sql);
				
		sql = "create table if not exists " + TABLE_NEWSLIST + "("
				+ INFOID + " TEXT PRIMARY KEY, " 
				+ CONTENT + " TEXT)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only reruns the create statements; since each uses if not exists, tables already present
		// keep their old columns and only missing tables are added.
		onCreate(db);
	}
}
