/*
 * Opens the SQLite database through one shared helper, creating the article_list and seal_list
 * tables plus the stamp-rally table built by DatabaseDao. onUpgrade tests oldVersion in separate
 * if blocks, so one upgrade can run several of them.
 */
package com.renvimex.walkertouch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	public static final String	DB_NAME		= "zeekwat";
	private static final int 	DB_VERSION	= 5;

	private static DatabaseOpenHelper _instance;
	
	/**
	 * Synchronized so that concurrent first calls build only one helper; later calls return that
	 * instance and ignore their context.
	 */
	public static synchronized DatabaseOpenHelper getInstance(Context context) {
		if (_instance == null) {
			_instance = new DatabaseOpenHelper(context);
		}
		
		return _instance;
	}

	private DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table article_list("
			+ "_id integer primary key autoincrement not null,"
			+ "article_id text,"
			+ "type integer not null,"
			+ "category_id text not null,"
			+ "content_id text not null,"
			+ "title text not null,"
			+ "text text not null,"
			+ "image_url text not null,"
			+ "tweet_flag integer,"
			+ "good_flag integer,"
			+ "event_date integer,"
			+ "official_twitter text,"
			+ "common_twitter text,"
			+ "latitude integer,"
			+ "longitude integer,"
			+ "genre_Id text,"
			+ "article_upd_time integer not null,"
			+ "regist_time integer not null);");

		db.execSQL("create table seal_list("
				+ "_id integer primary key autoincrement not null,"
				+ "type integer not null,"
				+ "seal_id text not null,"
				+ "image_url text not null,"
				+ "name text,"
				+ "arrow_type text,"
				+ "event_id text,"
				+ "category_id text,"
				+ "content_id text,"
				+ "new_flag integer,"
				+ "regist_time integer not null);");

		DatabaseDao.create_stamprally_table(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		if (oldVersion == 1) {
			// SQLite adds one column per alter statement, hence one statement for each column.
			db.execSQL("alter table article_list add column latitude integer");
			db.execSQL("alter table article_list add column longitude integer");
			db.execSQL("alter table article_list add column genre_Id text");
		}

		if (oldVersion == 3) {
			db.execSQL("alter table seal_list add column category_id text");
			db.execSQL("alter table seal_list add column content_id text");
		}

		// Runs on every upgrade, since onUpgrade is only called with an oldVersion below
		// DB_VERSION 5.
		if (oldVersion <= 4) {
			DatabaseDao.create_stamprally_table(db);
		}

		//バージョン(3)より前のバージョンでDBを作成していた場合、テーブルを新規作成
		if (oldVersion < 3) {
			// This copy of the seal_list definition already has category_id and content_id, so the
			// version 3 alter block only serves tables that existed before.
			db.execSQL("create table seal_list("
					+ "_id integer primary key autoincrement not null,"
					+ "type integer not null,"
					+ "seal_id text not null,"
					+ "image_url text not null,"
					+ "name text,"
					+ "arrow_type text,"
					+ "event_id text,"
					+ "category_id text,"
					+ "content_id text,"
					+ "new_flag integer,"
					+ "regist_time integer not null);");
		}
	}
}
