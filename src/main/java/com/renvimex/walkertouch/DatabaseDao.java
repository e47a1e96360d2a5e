/*
 * Reads and writes the app's local SQLite data: an article table, a stamp-rally table and two
 * search-word history tables. Article rows travel as ArticleData objects. The insert and update
 * methods write every column from one; getArticleData builds one from the current cursor row for
 * every select method. update_database adds the freepass and map_spot columns and both search-word
 * tables when they are missing. Most operations lock on the passed helper, open the database, do
 * their work and close it. The synchronized static methods also hold the class lock, while the
 * search-word methods hold only the helper lock. Map search words are trimmed to the five newest
 * rows. Tab search words keep one JSON document per tab, and that table is trimmed to its five
 * most recently used tabs.
 */
package com.renvimex.walkertouch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and callers pass the DatabaseOpenHelper that
 * both supplies the database and serves as the lock.
 */
public class DatabaseDao {

	/**
	 * 指定タイプの記事の最大件数
	 */
	public static final int MAX_COUNT = 50;

	public static final String TABLE_ARTICLE_LIST = "article_list";

	/**
	 * StampRallyテーブル
	 * 
	 * このテーブルには、スタンプラリーでチェック済みのスタンプの情報を登録します。 イベントＩＤ毎に、チェック済みの
	 * スタンプＩＤを':'区切りで格納します。
	 * 
	 */
	public final static String STAMPLARRY_TABLE = "stamp_rally";

	/**
	 * update_database creates this table with search_word as primary key and search_time as an
	 * integer; addMapSearchWord keeps it at five rows at most.
	 */
	private static final String MAP_SEARCHWORD_TABLE = "map_search_word";
	/**
	 * One row per tab_id. search_word holds a JSON object whose "words" array lists entries with
	 * text, count and time; search_time is the last time any word was added for that tab.
	 */
	private static final String TAB_SEARCHWORD_TABLE = "tab_search_word";
	
	
	
	/**
	 * Mutable row holder for article_list; each value field has a matching COLUMN_ constant, and
	 * the same field set is copied in copy, written in both update methods and insertArticleData,
	 * and read in getArticleData, so a new field must be added to all of them.
	 */
	public static class ArticleData {
		/**
		 * Type codes are stored as integers in the type column. selectGetItemData matches the
		 * literals 0, 1, 2 and 8, which are SPOT, TOUR, CALENDAR and PURCHASE here, so renumbering
		 * these breaks that query.
		 */
		public static final int TYPE_SPOT = 0;
		public static final int TYPE_TOUR = 1;
		public static final int TYPE_CALENDAR = 2;
		public static final int TYPE_CHECK = 3;
		public static final int TYPE_EVENT = 4;
		public static final int TYPE_SPECIAL_TOP = 5;
		public static final int TYPE_SCHEDULE = 6;
		public static final int TYPE_SEAL = 7;
		public static final int TYPE_PURCHASE = 8;
		/**
		 * No row is written with this value by the shown code; selectArticleData(type, sortType)
		 * maps it to TYPE_EVENT rows whose event date is before today.
		 */
		public static final int TYPE_EVENT_PAST = 9;
		/**
		 * convertSpotToArticle produces articles of this type.
		 */
		public static final int TYPE_MAP_SPOT = 10;	// 地図スポット

		/**
		 * Passed as sortType: SORT_ARTICLE orders by article_upd_time, any other value orders by
		 * regist_time.
		 */
		public static final int SORT_REGIST = 0;
		public static final int SORT_ARTICLE = 1;

		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_ARTICLE_ID = "article_id";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_CATEGORY_ID = "category_id";
		public static final String COLUMN_CONTENT_ID = "content_id";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_TEXT = "text";
		public static final String COLUMN_IMAGE_URL = "image_url";
		public static final String COLUMN_TWEET_FLAG = "tweet_flag";
		public static final String COLUMN_GOOD_FLAG = "good_flag";
		public static final String COLUMN_EVENT_DATE = "event_date";
		public static final String COLUMN_OFFICIAL_TWITTER = "official_twitter";
		public static final String COLUMN_COMMON_TWITTER = "common_twitter";
		public static final String COLUMN_LATITUDE = "latitude";
		public static final String COLUMN_LONGITUDE = "longitude";
		/**
		 * The column is spelled with a capital I. SQLite matches column names without regard to
		 * case.
		 */
		public static final String COLUMN_GENRE_ID = "genre_Id";
		public static final String COLUMN_ARTICLE_UPD_TIME = "article_upd_time"; // 記事の
																					// 更新時間

		public static final String COLUMN_REGIST_TIME = "regist_time";
		/**
		 * freepass and map_spot are the two columns update_database adds to older tables;
		 * getArticleData tolerates their absence.
		 */
		public static final String COLUMN_FREEPASS = "freepass";
		public static final String COLUMN_MAP_SPOT = "map_spot";

		

		public long _id;
		public String articleId;
		public int type;
		public String categoryId;
		public String contentId;
		public String title;
		public String text;
		public String imageUrl;
		public int tweetFlag;
		public int goodFlag;
		/**
		 * 0 means the article has no event date: the check and registration-range queries select
		 * only event_date=0, and the event queries compare it with today's date formatted with the
		 * pattern "yyyyMMdd".
		 */
		public int eventDate = 0;
		public String officialTwitter;
		public String commonTwitter;
		public int latitude;
		public int longitude;
		public String genreId;

		/**
		 * Both times are longs used for ordering; convertSpotToArticle fills registTime with epoch
		 * milliseconds.
		 */
		public long articleUpdTime;
		public long registTime;
		/**
		 * getArticleData leaves this at 0 when the cursor has no freepass column.
		 */
		public int freepass;
		/**
		 * After getArticleData this is never null: both a NULL value and a missing column become
		 * "".
		 */
		public String map_spot;

		
	}

	

	/**
	 * ArticleDataコピー
	 * 
	 * @param src
	 * @return
	 */
	public static ArticleData copy(ArticleData src) {
		// Field-by-field copy into a new object; the string references are shared, which is
		// harmless because strings are immutable. _id is copied too, so updateArticleData on the
		// copy targets the same row.
		ArticleData data = new ArticleData();
		data._id = src._id;
		data.articleId = src.articleId;
		data.type = src.type;
		data.categoryId = src.categoryId;
		data.contentId = src.contentId;
		data.title = src.title;
		data.text = src.text;
		data.imageUrl = src.imageUrl;
		data.tweetFlag = src.tweetFlag;
		data.goodFlag = src.goodFlag;
		data.eventDate = src.eventDate;
		data.officialTwitter = src.officialTwitter;
		data.commonTwitter = src.commonTwitter;
		data.latitude = src.latitude;
		data.longitude = src.longitude;
		data.genreId = src.genreId;

		data.articleUpdTime = src.articleUpdTime;
		data.registTime = src.registTime;
		data.freepass = src.freepass;
		data.map_spot = src.map_spot;

		
		return data;
	}

	/**
	 * SQL文字列リテラル用に値をエスケープします
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles every single quote so the value can sit inside a '...' literal in the rawQuery
		// strings, e.g. it's becomes it''s. A null argument becomes the text "null", so it can
		// only match a row whose key is that text.
		return String.valueOf(value).replace("'", "''");
	}

	
	/**
	 * テーブルに追加されたフィールドのチェックと、テーブルの追加
	 * 
	 * @param database
	 */
	public static void update_database(SQLiteDatabase database) {
		// Schema upgrade that is safe to repeat: each column or table is created only after a
		// check shows it is absent, so a second run changes nothing.
		Cursor cursor;
		cursor = database.rawQuery("PRAGMA table_info('article_list');", null);
		boolean field0 = false;
		boolean field1 = false;
		if (cursor.moveToFirst()) {
			do {
				String column_name = cursor.getString(1);
				log.i("column=" + column_name);
				if (ArticleData.COLUMN_FREEPASS.equals(column_name)) {
					// freepassフィールドあり
					field0 = true;
				}
				if (ArticleData.COLUMN_MAP_SPOT.equals(column_name)) {
					// map_spotフィールドあり
					field1 = true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// ADD COLUMN leaves existing rows with NULL in the new column; getArticleData turns a NULL
		// map_spot into "".
		if (field0 == false) {
			// freepassフィールドなし
			database.execSQL("ALTER TABLE article_list ADD COLUMN freepass INTEGER;");
		}
		if (field1 == false) {
			// map_spotフィールドなし
			database.execSQL("ALTER TABLE article_list ADD COLUMN map_spot TEXT;");
		}

		cursor = database.rawQuery(String.format("select count(*) from sqlite_master where type='table' and name='%s';",
				MAP_SEARCHWORD_TABLE), null);
		cursor.moveToFirst();
		// count(*) is read as text, so "0" means no table of that name exists and any other count
		// means it does.
		String buff = cursor.getString(0);
		cursor.close();
		if (buff.equals("0")) {
			// search_word is the primary key, so addMapSearchWord updates the time of an existing
			// word instead of inserting a duplicate.
			database.execSQL("create table " + MAP_SEARCHWORD_TABLE + " (search_word text primary key,search_time integer);");
		}
		cursor.close();

		cursor = database.rawQuery(String.format("select count(*) from sqlite_master where type='table' and name='%s';",
				TAB_SEARCHWORD_TABLE), null);
		cursor.moveToFirst();
		buff = cursor.getString(0);
		cursor.close();
		if (buff.equals("0")) {
			// search_word is declared without a type because it holds the tab's JSON document
			// rather than a single word.
			database.execSQL("create table " + TAB_SEARCHWORD_TABLE + " (tab_id text primary key,search_word,search_time integer);");
		}
		cursor.close();
	}

	/**
	 * 記事の追加
	 * 
	 * @param dbHelper
	 * @param article
	 */
	public synchronized static void insertArticleData(DatabaseOpenHelper dbHelper, ArticleData article) {
		// Writes every field except _id, which SQLite assigns; the new id is not returned, so
		// article._id stays as it was.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			log.i("insertArticleData");
			log.i(" articleId=" + article.articleId);
			log.i(" type=" + article.type);
			log.i(" categoryId=" + article.categoryId);
			log.i(" contentId=" + article.contentId);
			log.i(" title=" + article.title);
			log.i(" text=" + article.text);
			log.i(" imageUrl=" + article.imageUrl);

			try {
				ContentValues values = new ContentValues();
				values.put(ArticleData.COLUMN_ARTICLE_ID, article.articleId);
				values.put(ArticleData.COLUMN_TYPE, article.type);
				values.put(ArticleData.COLUMN_CATEGORY_ID, article.categoryId);
				values.put(ArticleData.COLUMN_CONTENT_ID, article.contentId);
				values.put(ArticleData.COLUMN_TITLE, article.title);
				values.put(ArticleData.COLUMN_TEXT, article.text);
				values.put(ArticleData.COLUMN_IMAGE_URL, article.imageUrl);
				values.put(ArticleData.COLUMN_TWEET_FLAG, article.tweetFlag);
				values.put(ArticleData.COLUMN_GOOD_FLAG, article.goodFlag);

				values.put(ArticleData.COLUMN_EVENT_DATE, article.eventDate);

				values.put(ArticleData.COLUMN_OFFICIAL_TWITTER, article.officialTwitter);
				values.put(ArticleData.COLUMN_COMMON_TWITTER, article.commonTwitter);
				values.put(ArticleData.COLUMN_LATITUDE, article.latitude);
				values.put(ArticleData.COLUMN_LONGITUDE, article.longitude);
				values.put(ArticleData.COLUMN_GENRE_ID, article.genreId);

				values.put(ArticleData.COLUMN_ARTICLE_UPD_TIME, article.articleUpdTime);
				values.put(ArticleData.COLUMN_REGIST_TIME, article.registTime);
				values.put(ArticleData.COLUMN_FREEPASS, article.freepass);
				values.put(ArticleData.COLUMN_MAP_SPOT, article.map_spot);

				// SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be
				// written; that result is not passed on.
				db.insert(TABLE_ARTICLE_LIST, null, values);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Overwrites every column of the row whose _id equals article._id; when no row has that id,
	 * nothing changes and no error is raised.
	 */
	public synchronized static void updateArticleData(DatabaseOpenHelper dbHelper, ArticleData article) {
		synchronized (dbHelper) {
			log.c("updateArticleData1 "+article.freepass);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				log.i("updateArticleData1");
				log.i(" articleId=" + article.articleId);
				log.i(" type=" + article.type);
				log.i(" categoryId=" + article.categoryId);
				log.i(" contentId=" + article.contentId);
				log.i(" title=" + article.title);
				log.i(" text=" + article.text);
				log.i(" imageUrl=" + article.imageUrl);

				ContentValues values = new ContentValues();
				values.put(ArticleData.COLUMN_ARTICLE_ID, article.articleId);
				values.put(ArticleData.COLUMN_TYPE, article.type);
				values.put(ArticleData.COLUMN_CATEGORY_ID, article.categoryId);
				values.put(ArticleData.COLUMN_CONTENT_ID, article.contentId);
				values.put(ArticleData.COLUMN_TITLE, article.title);
				values.put(ArticleData.COLUMN_TEXT, article.text);
				values.put(ArticleData.COLUMN_IMAGE_URL, article.imageUrl);
				values.put(ArticleData.COLUMN_TWEET_FLAG, article.tweetFlag);
				values.put(ArticleData.COLUMN_GOOD_FLAG, article.goodFlag);
				values.put(ArticleData.COLUMN_EVENT_DATE, article.eventDate);
				values.put(ArticleData.COLUMN_OFFICIAL_TWITTER, article.officialTwitter);
				values.put(ArticleData.COLUMN_COMMON_TWITTER, article.commonTwitter);
				values.put(ArticleData.COLUMN_LATITUDE, article.latitude);
				values.put(ArticleData.COLUMN_LONGITUDE, article.longitude);
				values.put(ArticleData.COLUMN_GENRE_ID, article.genreId);
				values.put(ArticleData.COLUMN_ARTICLE_UPD_TIME, article.articleUpdTime);
				values.put(ArticleData.COLUMN_REGIST_TIME, article.registTime);
				values.put(ArticleData.COLUMN_FREEPASS, article.freepass);
				values.put(ArticleData.COLUMN_MAP_SPOT, article.map_spot);
				db.update(TABLE_ARTICLE_LIST, values, ArticleData.COLUMN_ID + "=?", new String[] { Long.toString(article._id) });
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 指定タイプの中で先頭に並ぶレコードを、渡された記事で上書き更新します
	 * 
	 * @param dbHelper
	 * @param article
	 * @param type
	 */
	public synchronized static void updateArticleData(DatabaseOpenHelper dbHelper, ArticleData article, int type) {
		// Recycles an existing row: it picks the first row in the order below, writes the new
		// article over it and stores that row's id in article._id, so the caller can see which row
		// was replaced.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = null;

			try {
				String[] projection = { ArticleData.COLUMN_ID };
				String selection = ArticleData.COLUMN_TYPE + "=?";
				String[] selectionArgs;
				String sortOrder;
				// Events are ranked by oldest event_date, then oldest regist_time, so the past
				// event registered earliest is overwritten first.
				if (type == ArticleData.TYPE_EVENT) {
					// イベントの場合は、開催日の古い順、次に登録の古い順
					selectionArgs = new String[] { Integer.toString(type) };
					sortOrder = ArticleData.COLUMN_EVENT_DATE + " asc, " + ArticleData.COLUMN_REGIST_TIME + " asc";
				} else {
					// イベントでない場合は、指定タイプとスペシャルトップから登録の古い順
					selection = ArticleData.COLUMN_TYPE + "=?" + " or " + ArticleData.COLUMN_TYPE + "=?";
					// Any other type also competes with special-top rows: for TYPE_CHECK the query
					// matches type 3 or 5, and the row with the smallest regist_time among both is
					// replaced.
					selectionArgs = new String[] { Integer.toString(type), Integer.toString(ArticleData.TYPE_SPECIAL_TOP) };
					sortOrder = ArticleData.COLUMN_REGIST_TIME + " asc";
				}

				cursor = db.query(TABLE_ARTICLE_LIST, projection, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						sortOrder);

				// Callers must ensure at least one matching row exists; with none, the cursor is
				// not on a row and reading _id throws.
				cursor.moveToFirst();
				int _id = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_ID));

				log.i("updateArticleData2");
				log.i(" articleId=" + article.articleId);
				log.i(" type=" + article.type);
				log.i(" categoryId=" + article.categoryId);
				log.i(" contentId=" + article.contentId);
				log.i(" title=" + article.title);
				log.i(" text=" + article.text);
				log.i(" imageUrl=" + article.imageUrl);

				article._id = _id;
				ContentValues values = new ContentValues();
				values.put(ArticleData.COLUMN_ARTICLE_ID, article.articleId);
				values.put(ArticleData.COLUMN_TYPE, article.type);
				values.put(ArticleData.COLUMN_CATEGORY_ID, article.categoryId);
				values.put(ArticleData.COLUMN_CONTENT_ID, article.contentId);
				values.put(ArticleData.COLUMN_TITLE, article.title);
				values.put(ArticleData.COLUMN_TEXT, article.text);
				values.put(ArticleData.COLUMN_IMAGE_URL, article.imageUrl);
				values.put(ArticleData.COLUMN_TWEET_FLAG, article.tweetFlag);
				values.put(ArticleData.COLUMN_GOOD_FLAG, article.goodFlag);
				values.put(ArticleData.COLUMN_EVENT_DATE, article.eventDate);
				values.put(ArticleData.COLUMN_OFFICIAL_TWITTER, article.officialTwitter);
				values.put(ArticleData.COLUMN_COMMON_TWITTER, article.commonTwitter);
				values.put(ArticleData.COLUMN_LATITUDE, article.latitude);
				values.put(ArticleData.COLUMN_LONGITUDE, article.longitude);
				values.put(ArticleData.COLUMN_GENRE_ID, article.genreId);

				values.put(ArticleData.COLUMN_ARTICLE_UPD_TIME, article.articleUpdTime);
				values.put(ArticleData.COLUMN_REGIST_TIME, article.registTime);
				values.put(ArticleData.COLUMN_FREEPASS, article.freepass);
				values.put(ArticleData.COLUMN_MAP_SPOT, article.map_spot);
				// map_spot is set here too, so the replaced row takes the new article's
				// map_spot.
				db.update(TABLE_ARTICLE_LIST, values, ArticleData.COLUMN_ID + "=?", new String[] { Long.toString(article._id) });
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
	}

	/**
	 * type selects the deletion rule in deleteExpiredArticle: "special_top" matches on content_id
	 * alone, "check" matches on category_id and content_id. Any other string deletes nothing.
	 */
	static public class ExpireItem {
		String type;
		String category_id;
		String content_id;
	}

	/**
	 * 期限切れ記事を消す 対象はスペシャルトップとチェック
	 * 
	 * @param dbHelper
	 */
	public synchronized static int deleteExpiredArticle(DatabaseOpenHelper dbHelper, ArrayList<ExpireItem> list) {
		// An empty list returns 0 without opening the database.
		if (list.size() == 0) {
			return 0;
		}
		int ret = 0;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// All deletes run in one transaction, so they are committed together when
			// setTransactionSuccessful is followed by endTransaction.
			db.beginTransaction();

			for (ExpireItem item : list) {
				log.i("### delete expired item");
				log.i("type=" + item.type);
				log.i("category=" + item.category_id);
				log.i("content=" + item.content_id);
				// スペシャルトップの削除
				if (item.type.equals("special_top")) {
					String selection = ArticleData.COLUMN_CONTENT_ID + "=? and " + ArticleData.COLUMN_TYPE + "=?";
					String[] selectionArgs = { item.content_id, Integer.toString(ArticleData.TYPE_SPECIAL_TOP) };
					// ret adds up the rows removed by every item, e.g. one special-top item
					// removing 2 rows and one check item removing 1 gives 3.
					ret += db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
				}
				if (item.type.equals("check")) {
					String selection = ArticleData.COLUMN_CATEGORY_ID + "=? and " + ArticleData.COLUMN_CONTENT_ID + "=? and "
							+ ArticleData.COLUMN_TYPE + "=?";
					String[] selectionArgs = { item.category_id, item.content_id, Integer.toString(ArticleData.TYPE_CHECK) };
					ret += db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}

		return ret;
	}

	public synchronized static void deleteArticleData(DatabaseOpenHelper dbHelper, ArticleData article) {
		// Deletes only the row whose _id equals article._id; the other fields are not consulted.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			try {
				String selection = ArticleData.COLUMN_ID + "=?";
				String[] selectionArgs = { Long.toString(article._id) };
				db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * マイルームの項目削除の場合には、チェックとイベント
	 * 
	 * @param dbHelper
	 * @param article
	 */
	public synchronized static void deleteMyRoomArticleData(DatabaseOpenHelper dbHelper, ArticleData article) {
		// Removes both the check row and the event row that share this category and content id, so
		// one call clears the item from either list.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String selection = ArticleData.COLUMN_CATEGORY_ID + "=? and " + ArticleData.COLUMN_CONTENT_ID + "=? and ("
					+ ArticleData.COLUMN_TYPE + "=? or " + ArticleData.COLUMN_TYPE + "=?)";
			String[] selectionArgs = { article.categoryId, article.contentId, Integer.toString(ArticleData.TYPE_CHECK),
					Integer.toString(ArticleData.TYPE_EVENT) };
			try {
				db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * スケジュールの登録解除を行います 選択されたスケジュールのスポット情報を削除します。
	 * 
	 * @param dbHelper
	 * @param articleId
	 */
	public synchronized static void deleteScheduleSpotData(DatabaseOpenHelper dbHelper, String articleId) {
		// Every schedule row sharing this article_id is removed, which is the whole list
		// selectScheduleSpotData returns for it.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_ARTICLE_ID + "=?";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_SCHEDULE), articleId };
				db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 購入アイテムの削除を行います。
	 * 
	 * @param dbHelper
	 */
	public synchronized static void deletePuchaseItem(DatabaseOpenHelper dbHelper) {
		// Removes every purchase row at once; nothing narrows the selection further.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_PURCHASE) };
				db.delete(TABLE_ARTICLE_LIST, selection, selectionArgs);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * Returns the first matching row, or null when none matches. No sort order is given, so which
	 * of several duplicates comes back is not defined.
	 */
	public synchronized static ArticleData selectArticleData(DatabaseOpenHelper dbHelper, int type, String articleId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArticleData article = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_ARTICLE_ID + "=?";
				String[] selectionArgs = { Integer.toString(type), articleId };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						null); // sort order

				if (cursor.moveToFirst()) {
					article = getArticleData(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return article;
		}
	}

	/**
	 * Same lookup keyed by category and content id; null when nothing matches.
	 */
	public synchronized static ArticleData selectArticleData(DatabaseOpenHelper dbHelper, int type, String categoryId, String contentId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArticleData article = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_CATEGORY_ID + "=?" + " and "
						+ ArticleData.COLUMN_CONTENT_ID + "=?";
				String[] selectionArgs = { Integer.toString(type), categoryId, contentId };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						null); // sort order

				if (cursor.moveToFirst()) {
					article = getArticleData(cursor);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return article;
		}
	}

	/**
	 * イベント記事情報の取得
	 * 
	 * @param dbHelper
	 * @return
	 */
	public synchronized static ArrayList<ArticleData> selectArticleData(DatabaseOpenHelper dbHelper, String eventDate) {
		// Returns the event rows with exactly this event_date, newest registration first. The list
		// is empty, never null, when nothing matches.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_EVENT_DATE + "=?";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_EVENT), eventDate };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						ArticleData.COLUMN_REGIST_TIME + " desc");

				list = new ArrayList<ArticleData>();

				if (cursor.moveToFirst()) {
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	/**
	 * イベント記事情報の取得(イベント日時の期間で指定)
	 * 
	 * @param dbHelper
	 * @return
	 */
	public synchronized static ArrayList<ArticleData> selectArticleData(DatabaseOpenHelper dbHelper, String startDate, String endDate) {
		// Both ends of the range are inclusive. Results run by event date ascending, and rows on
		// the same date by newest registration first.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_EVENT_DATE + ">=?" + " and "
						+ ArticleData.COLUMN_EVENT_DATE + "<=?";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_EVENT), startDate, endDate };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						ArticleData.COLUMN_EVENT_DATE + " asc, " + ArticleData.COLUMN_REGIST_TIME + " desc");

				list = new ArrayList<ArticleData>();

				if (cursor.moveToFirst()) {
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	/**
	 * イベント記事以外の詳細情報の取得（登録日時の期間で指定）
	 * 
	 * @param dbHelper
	 * @return
	 */
	public synchronized static ArrayList<ArticleData> selectArticleData(DatabaseOpenHelper dbHelper, long registFrom, long registTo) {
		// Registration range is half-open: with registFrom 1000 and registTo 2000, a regist_time
		// of 1000 is included and 2000 is not. Only check and special-top rows without an event
		// date qualify.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection = "(" + ArticleData.COLUMN_TYPE + "=? or " + ArticleData.COLUMN_TYPE + "=?" + ")" + " and "
						+ ArticleData.COLUMN_REGIST_TIME + ">=?" + " and " + ArticleData.COLUMN_REGIST_TIME + "<?" + " and "
						// イベント日付のない記事のみを対象にします
						+ ArticleData.COLUMN_EVENT_DATE + "=0";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_CHECK), Integer.toString(ArticleData.TYPE_SPECIAL_TOP),
						Long.toString(registFrom), Long.toString(registTo) };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						ArticleData.COLUMN_REGIST_TIME + " asc");

				list = new ArrayList<ArticleData>();

				if (cursor.moveToFirst()) {
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	/**
	 * Builds the filter and order per type, then maps every row; the returned list is empty, never
	 * null, when nothing matches.
	 */
	public synchronized static ArrayList<ArticleData> selectArticleData(DatabaseOpenHelper dbHelper, int type, int sortType) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection;
				String[] selectionArgs;
				String sortOrder;
				// Upcoming events: event_date on or after today, nearest date first, with ties
				// ordered by the chosen time descending.
				if (type == ArticleData.TYPE_EVENT) {
					selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_EVENT_DATE + ">=?";
					Calendar cal = Calendar.getInstance();
					String today = DateUtl.calToStr(cal, "yyyyMMdd");
					selectionArgs = new String[] { Integer.toString(type), today };
					sortOrder = ArticleData.COLUMN_EVENT_DATE + " asc, "
							+ ((sortType == ArticleData.SORT_ARTICLE) ? ArticleData.COLUMN_ARTICLE_UPD_TIME
									: ArticleData.COLUMN_REGIST_TIME) + " desc";
				} else if (type == ArticleData.TYPE_CHECK) {
					// チェック取得時にはスペシャルトップも含め、イベント日付のあるものを排除
					String typeCheck = ArticleData.COLUMN_TYPE + "=?";
					String typeSpecialTop = ArticleData.COLUMN_TYPE + "=?";
					String defaultFilter = ArticleData.COLUMN_EVENT_DATE + "=0";
					selection = "(" + typeCheck + " or " + typeSpecialTop + ")" + " and " + defaultFilter;
					// type is TYPE_CHECK in this branch, so the two arguments are the check and
					// special-top codes.
					selectionArgs = new String[] { Integer.toString(type), Integer.toString(ArticleData.TYPE_SPECIAL_TOP) };
					sortOrder = ((sortType == ArticleData.SORT_ARTICLE) ? ArticleData.COLUMN_ARTICLE_UPD_TIME
							: ArticleData.COLUMN_REGIST_TIME) + " desc";
				} else if (type == ArticleData.TYPE_EVENT_PAST) {
					// 過去イベント取得の場合には、本日よりまえの項目を取得
					selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_EVENT_DATE + "<?";
					Calendar cal = Calendar.getInstance();
					String today = DateUtl.calToStr(cal, "yyyyMMdd");
					// Past events are stored with TYPE_EVENT, so the query uses that code rather
					// than TYPE_EVENT_PAST and only the date comparison differs, latest past date
					// first.
					selectionArgs = new String[] { Integer.toString(ArticleData.TYPE_EVENT), today };
					sortOrder = ArticleData.COLUMN_EVENT_DATE + " desc, "
							+ ((sortType == ArticleData.SORT_ARTICLE) ? ArticleData.COLUMN_ARTICLE_UPD_TIME
									: ArticleData.COLUMN_REGIST_TIME) + " desc";
				} else {
					// Plain types filter on the code alone, newest first by the chosen time
					// column.
					selection = ArticleData.COLUMN_TYPE + "=?";
					selectionArgs = new String[] { Integer.toString(type) };
					sortOrder = ((sortType == ArticleData.SORT_ARTICLE) ? ArticleData.COLUMN_ARTICLE_UPD_TIME
							: ArticleData.COLUMN_REGIST_TIME) + " desc";
				}

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						sortOrder);

				list = new ArrayList<ArticleData>();

				if (cursor.moveToFirst()) {
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	

	public synchronized static ArrayList<ArticleData> selectGetItemData(DatabaseOpenHelper dbHelper) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + " in(?,?,?,?)";
				// These literals are the codes of TYPE_SPOT, TYPE_TOUR, TYPE_CALENDAR and
				// TYPE_PURCHASE; they must be changed by hand if those constants change.
				String[] selectionArgs = { Integer.toString(0), Integer.toString(1), Integer.toString(2), Integer.toString(8) };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						ArticleData.COLUMN_REGIST_TIME + " desc");

				list = new ArrayList<ArticleData>();

				if (cursor.moveToFirst()) {
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	/**
	 * Unlike the other list queries this returns null, not an empty list, when no schedule row
	 * matches, so callers must check for null. Spots come back oldest registration first.
	 */
	public synchronized static ArrayList<ArticleData> selectScheduleSpotData(DatabaseOpenHelper dbHelper, String articleId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			ArrayList<ArticleData> list = null;

			try {
				String selection = ArticleData.COLUMN_TYPE + "=?" + " and " + ArticleData.COLUMN_ARTICLE_ID + "=?";
				String[] selectionArgs = { Integer.toString(ArticleData.TYPE_SCHEDULE), articleId };

				cursor = db.query(TABLE_ARTICLE_LIST, null, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						ArticleData.COLUMN_REGIST_TIME + " asc");

				if (cursor.moveToFirst()) {
					list = new ArrayList<ArticleData>();
					do {
						list.add(getArticleData(cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return list;
		}
	}

	/*
	 * 指定タイプの記事件数がMAX_COUNT以上かどうか
	 */
	public synchronized static boolean isOver(DatabaseOpenHelper dbHelper, int type) {
		// result starts as true and becomes false only after a count below MAX_COUNT is read; an
		// exception during the query propagates instead of returning a value.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = null;
			boolean result = true;

			try {
				String[] projection = { "count(" + ArticleData.COLUMN_ID + ")" };
				String selection = ArticleData.COLUMN_TYPE + "=?";
				String[] selectionArgs = { Integer.toString(type) };

				cursor = db.query(TABLE_ARTICLE_LIST, projection, selection, selectionArgs, null, // don't group the rows
						null, // don't filter by row groups
						null);

				cursor.moveToFirst();
				int count = cursor.getInt(0);

				if (count < MAX_COUNT) {
					result = false;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}

			return result;
		}
	}

	

	/**
	 * Maps the cursor's current row, so the caller must have moved it onto a row. Every query that
	 * uses it selects all columns; the columns read without a presence check must exist in the
	 * cursor.
	 */
	private synchronized static ArticleData getArticleData(Cursor cursor) {
		ArticleData article = new ArticleData();
		article._id = cursor.getLong(cursor.getColumnIndex(ArticleData.COLUMN_ID));
		article.articleId = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_ARTICLE_ID));
		article.type = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_TYPE));
		article.categoryId = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_CATEGORY_ID));
		article.contentId = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_CONTENT_ID));
		article.title = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_TITLE));
		article.text = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_TEXT));
		article.imageUrl = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_IMAGE_URL));
		article.tweetFlag = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_TWEET_FLAG));
		article.goodFlag = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_GOOD_FLAG));
		article.eventDate = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_EVENT_DATE));
		article.officialTwitter = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_OFFICIAL_TWITTER));
		article.commonTwitter = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_COMMON_TWITTER));
		article.latitude = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_LATITUDE));
		article.longitude = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_LONGITUDE));
		article.genreId = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_GENRE_ID));

		article.articleUpdTime = cursor.getLong(cursor.getColumnIndex(ArticleData.COLUMN_ARTICLE_UPD_TIME));
		article.registTime = cursor.getLong(cursor.getColumnIndex(ArticleData.COLUMN_REGIST_TIME));
		// getColumnIndex returns -1 for a missing column, so tables created before freepass
		// existed still map, with freepass 0.
		if (cursor.getColumnIndex(ArticleData.COLUMN_FREEPASS) >= 0) {
			// freepassがある
			article.freepass = cursor.getInt(cursor.getColumnIndex(ArticleData.COLUMN_FREEPASS));
		} else {
			// カラムがない
			article.freepass = 0;
		}
		if (cursor.getColumnIndex(ArticleData.COLUMN_MAP_SPOT) >= 0) {
			// map_spotがある
			article.map_spot = cursor.getString(cursor.getColumnIndex(ArticleData.COLUMN_MAP_SPOT));
			if (article.map_spot == null) {
				// 初期化がされていない
				article.map_spot = "";
			}
		} else {
			// カラムがない
			article.map_spot = "";
		}

	
		return article;
	}


	/**
	 * Plain CREATE TABLE, which fails if the table already exists. The condition_id column is not
	 * created here but added later on demand.
	 */
	synchronized static public void create_stamprally_table(SQLiteDatabase db) {
		db.execSQL("create table " + STAMPLARRY_TABLE + " (event_id text primary key, poster_id text);");
	}

	synchronized static public void setCheckedPoster(DatabaseOpenHelper dbHelper, String event_id, ArrayList<String> poster_id_list) {
		synchronized (dbHelper) {
			// IDs are joined with ':', e.g. ["a","b"] becomes "a:b" and an empty list becomes "".
			// An ID containing ':' would be split apart again by getCheckedPoster.
			String poster_data = TextUtils.join(":", poster_id_list);
			log.i("poster_data=" + poster_data);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// 一旦、event_id のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select event_id,poster_id from %s where event_id='%s';", STAMPLARRY_TABLE,
					escapeSql(event_id)), null);
			// チェック済みポスターＩＤの登録
			ContentValues values = new ContentValues();
			values.put("poster_id", poster_data);

			// Upsert: an existing row for the event gets only poster_id replaced, keeping any
			// condition_id; otherwise a new row is inserted with poster_id and event_id.
			if (cursor != null && cursor.moveToFirst() == true) {
				// データを更新します。
				String whereStr = "event_id=?";
				String[] whereArgs = { event_id };
				db.update(STAMPLARRY_TABLE, values, whereStr, whereArgs);
			} else {
				// データを追加します。
				values.put("event_id", event_id);
				db.insert(STAMPLARRY_TABLE, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * スタンプラリーイベント中でチェック済みのスタンプはどれかを取得します。
	 * 
	 * @param dbHelper
	 * @param event_id
	 * @return
	 */
	synchronized static public String[] getCheckedPoster(DatabaseOpenHelper dbHelper, String event_id) {
		// Returns null when the event has no row or its poster_id is NULL, which is the case for a
		// row created by setCheckedCondition alone. Otherwise it returns the ':'-split IDs, e.g.
		// "a:b" gives {"a","b"}.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] retn = null;
			// 一旦、event_id のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select event_id,poster_id from %s where event_id='%s';", STAMPLARRY_TABLE,
					escapeSql(event_id)), null);
			if (cursor != null && cursor.moveToFirst() == true) {
				String result = cursor.getString(1);
				if (result == null) {
					retn = null;
				} else {
					retn = TextUtils.split(result, ":");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return retn;
		}
	}

	/**
	 * スタンプラリーでチェックを行った達成条件を保存します。
	 * 
	 * @param dbHelper
	 * @param event_id
	 * @param condition_id_list
	 */
	synchronized static public void setCheckedCondition(DatabaseOpenHelper dbHelper, String event_id, ArrayList<String> condition_id_list) {
		// Same upsert as setCheckedPoster, but for condition_id. A new row inserted here leaves
		// poster_id NULL.
		synchronized (dbHelper) {
			String condition_data = TextUtils.join(":", condition_id_list);
			log.i("condition_data=" + condition_data);

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// The ALTER runs on every call. When the column already exists SQLite throws, and the
			// empty catch swallows that, so the column is added at most once.
			try {
				// セットに成功すれば、フィールドがなかったので追加します。
				db.execSQL("alter table " + STAMPLARRY_TABLE + " add column condition_id text");
			} catch (SQLiteException e) {
			}

			// 一旦、event_id のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select event_id,condition_id from %s where event_id='%s';", STAMPLARRY_TABLE,
					escapeSql(event_id)), null);
			// チェック済み達成条件ＩＤの登録
			ContentValues values = new ContentValues();
			values.put("condition_id", condition_data);

			if (cursor != null && cursor.moveToFirst() == true) {
				// データを更新します。
				String whereStr = "event_id=?";
				String[] whereArgs = { event_id };
				db.update(STAMPLARRY_TABLE, values, whereStr, whereArgs);
			} else {
				// データを追加します。
				values.put("event_id", event_id);
				db.insert(STAMPLARRY_TABLE, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * スタンプラリーイベント中でチェック済みの達成条件はなにかを取得します。
	 * 
	 * @param dbHelper
	 * @param event_id
	 * @return
	 */
	synchronized static public String[] getCheckedCondition(DatabaseOpenHelper dbHelper, String event_id) {
		// Also attempts the ALTER first, so reading before any condition was ever saved finds the
		// column instead of failing on the SELECT.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] retn = null;

			try {
				// セットに成功すれば、フィールドがなかったので追加します。
				db.execSQL("alter table " + STAMPLARRY_TABLE + " add column condition_id text");
			} catch (SQLiteException e) {
			}

			// 一旦、event_id のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select event_id,condition_id from %s where event_id='%s';", STAMPLARRY_TABLE,
					escapeSql(event_id)), null);
			// Returns null for no row or a NULL condition_id, else the ':'-split IDs.
			if (cursor != null && cursor.moveToFirst() == true) {
				String result = cursor.getString(1);
				if (result == null) {
					retn = null;
				} else {
					retn = TextUtils.split(result, ":");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			return retn;
		}
	}

	/**
	 * スタンプラリーのチェック済み情報を内部テーブルから全てクリア
	 * 
	 * @param dbHelper
	 */
	synchronized static public void clearCheckedPoster(DatabaseOpenHelper dbHelper) {
		// Deletes every row, which clears both the checked posters and the checked conditions of
		// all events.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(STAMPLARRY_TABLE, null, null);
		}
	}

	

	/**
	 * スポット情報→記事情報
	 * 
	 * スポットの解析データを引数でもらい、地図スポットの記事情報へ変換します。
	 * 
	 * 
	 */
	static public ArticleData convertSpotToArticle(SpotData.PointParseData parse) {
		// Builds an unsaved map-spot article: _id stays 0 until it is inserted, articleId is "",
		// and eventDate and freepass keep their default 0. So event_date=0 holds for it, and
		// map_spot is "" as getArticleData would give.
		ArticleData article = new ArticleData();
		article.articleId = "";
		article.type = ArticleData.TYPE_MAP_SPOT;
		article.categoryId = parse.categoryId;
		article.contentId = parse.contentId;
		article.title = parse.pointName;
		article.text = parse.pointText;
		article.imageUrl = parse.imageRequest;
		article.tweetFlag = 0;
		article.goodFlag = 0;
		article.latitude = parse.latitude;
		article.longitude = parse.longitude;
		article.genreId = parse.genreId;
		article.registTime = Calendar.getInstance().getTimeInMillis();
		article.map_spot = "";

		

		return article;
	}


	
	
	// マップ用検索キーワード

	

	static public ArrayList<String> getMapSearchWordArray(DatabaseOpenHelper dbHelper) {
		// Returns the stored words newest search first, or an empty list; locks only on the
		// helper, not the class.
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<String> array = new ArrayList<String>();
			Cursor cursor = db.rawQuery(
					String.format("select search_word from %s order by search_time desc;", MAP_SEARCHWORD_TABLE), null);
			if (cursor != null && cursor.moveToFirst() == true) {
				do {
					array.add(cursor.getString(0));
				} while (cursor.moveToNext() == true);
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return array;
		}
	}

	

	/**
	 * Records a search, then trims the table. An existing word only gets a new search_time, a new
	 * word is inserted, and afterwards only the five most recent words remain.
	 */
	static public void addMapSearchWord(DatabaseOpenHelper dbHelper, String search_word, long time) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 一旦、search_word のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select search_word from %s where search_word='%s';", MAP_SEARCHWORD_TABLE,
					escapeSql(search_word)), null);
			// 検索時間の登録
			ContentValues values = new ContentValues();
			values.put("search_time", time);
			if (cursor != null && cursor.moveToFirst() == true) {
				// データを更新します。
				String whereStr = "search_word=?";
				String[] whereArgs = { search_word };
				db.update(MAP_SEARCHWORD_TABLE, values, whereStr, whereArgs);
			} else {
				// データを追加します。
				values.put("search_word", search_word);
				db.insert(MAP_SEARCHWORD_TABLE, null, values);
			}
			cursor.close();

			// 検索ワードのテーブルが５件を超えている場合はバックアップを取る
			cursor = db.rawQuery(
					String.format("select search_word,search_time from %s order by search_time desc;", MAP_SEARCHWORD_TABLE), null);
			// Trimming runs only with more than five rows. E.g. with six rows all six are read
			// newest first, the table is emptied, and the first five are written back, dropping
			// the oldest.
			if (cursor != null && cursor.moveToFirst() == true && cursor.getCount() > 5) {
				ArrayList<String> list_word = new ArrayList<String>();
				ArrayList<Long> list_time = new ArrayList<Long>();
				do {
					list_word.add(cursor.getString(0));
					list_time.add(Long.valueOf(cursor.getString(1)));
				} while (cursor.moveToNext() == true);
				cursor.close();
				// 一旦全件を削除
				db.delete(MAP_SEARCHWORD_TABLE, null, null);
				// バックアップから５件を再設定
				ContentValues back_up = new ContentValues();
				// Reuses one ContentValues, since both keys are overwritten on each pass; the
				// getCount check above guarantees at least six entries, so indexes 0 to 4 exist.
				for (int i = 0; i < 5; i++) {
					back_up.put("search_word", list_word.get(i));
					back_up.put("search_time", list_time.get(i));
					db.insert(MAP_SEARCHWORD_TABLE, null, back_up);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
	}

	

	/**
	 * Reads the tab's JSON "words" array and returns the texts ordered by time, newest first. The
	 * result is empty when the tab has no row or the stored text is not valid JSON.
	 */
	static public ArrayList<String> getTabSearchWordArray(DatabaseOpenHelper dbHelper, String tab_id) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<String> array = new ArrayList<String>();

			Cursor cursor = db.rawQuery(String.format("select search_word from %s where tab_id='%s';", TAB_SEARCHWORD_TABLE,
					escapeSql(tab_id)), null);
			if (cursor != null && cursor.moveToFirst() == true) {
				try {
					JSONObject json = new JSONObject(cursor.getString(0));
					JSONArray json_array = json.optJSONArray("words");
					ArrayList<SearchWordList> list = new ArrayList<SearchWordList>();
					for (int i = 0; i < json_array.length(); i++) {
						JSONObject sub_json = json_array.optJSONObject(i);
						SearchWordList swl = new SearchWordList();
						// An array entry that is not a JSON object is kept as the text "*error*"
						// with time 0, so it sorts last and stays visible in the result.
						if (sub_json != null) {
							swl.count = sub_json.optInt("count", 0);
							swl.text = sub_json.optString("text");
							swl.time = sub_json.optLong("time");
						} else {
							// エラーチェック用
							swl.count = 1;
							swl.text = "*error*";
							swl.time = 0;
						}
						list.add(swl);
					}
					// 時間によるソート
					Collections.sort(list, new Comparator<SearchWordList>() {
						@Override
						public int compare(SearchWordList object0, SearchWordList object1) {
							if (object0.time < object1.time) {
								return 1;
							} else if (object0.time > object1.time) {
								return -1;
							}
							return 0;
						}
					});
					for (SearchWordList swl : list) {
						array.add(swl.text);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return array;
		}
	}

	/**
	 * One parsed history entry; time drives the sort and text is what callers receive.
	 */
	private static class SearchWordList {
		int count;
		String text;
		long time;
	};

	

	/**
	 * remove_index counts in the same newest-first order that getTabSearchWordArray returns, so an
	 * index taken from that list removes the same word. It must lie between 0 and size minus one,
	 * or list.remove throws.
	 */
	static public void removeTabSearchWord(DatabaseOpenHelper dbHelper, String tab_id, int remove_index) {
		log.i("removeTabSearchWord tab_id=" + tab_id + " index=" + remove_index);
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(String.format("select search_word from %s where tab_id='%s';", TAB_SEARCHWORD_TABLE,
					escapeSql(tab_id)), null);
			if (cursor != null && cursor.moveToFirst() == true) {
				try {
					JSONObject json = new JSONObject(cursor.getString(0));
					JSONArray json_array = json.optJSONArray("words");
					JSONArray new_array = new JSONArray();
					ArrayList<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < json_array.length(); i++) {
						list.add(json_array.optJSONObject(i));
					}
					// 時間によるソート
					Collections.sort(list, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject object1, JSONObject object2) {
							if (object1.optLong("time") < object2.optLong("time")) {
								return 1;
							} else if (object1.optLong("time") > object2.optLong("time")) {
								return -1;
							}
							return 0;
						}

					});
					list.remove(remove_index);
					// 新しい配列にデータを保存
					for (int i = 0; i < list.size(); i++) {
						new_array.put(list.get(i));
					}
					// The array is written back in sorted order. The row's search_time is left as
					// it was, so removing a word does not change the tab's rank in the five-tab
					// trimming.
					json.put("words", new_array);

					// データを登録します
					ContentValues values = new ContentValues();
					values.put("search_word", json.toString());
					db.update(TAB_SEARCHWORD_TABLE, values, "tab_id=?", new String[] { tab_id });

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	

	/**
	 * Adds or bumps a word in the tab's JSON history and stamps the row with time, then keeps only
	 * the five tabs with the latest search_time. Words within one tab are not capped here.
	 */
	public static void addTabSearchWord(DatabaseOpenHelper dbHelper, String tab_id, String search_word, long time) {
		log.i("addTabSearchWord word=" + search_word + " tab_id=" + tab_id);
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// 一旦、search_word のレコードがないか確認
			Cursor cursor = db.rawQuery(String.format("select search_word from %s where tab_id='%s';", TAB_SEARCHWORD_TABLE,
					escapeSql(tab_id)), null);
			if (cursor != null && cursor.moveToFirst() == true) {
				// データ追加を行います
				try {
					JSONObject json = new JSONObject(cursor.getString(0));
					JSONArray json_array = json.optJSONArray("words");
					boolean new_str = true;
					// 検索済みの単語かどうか確認を行います
					for (int i = 0; i < json_array.length(); i++) {
						JSONObject sub_json = json_array.optJSONObject(i);
						// Match is an exact, case-sensitive text comparison; the first match gets
						// its count raised, e.g. 2 becomes 3, and its time replaced.
						if (search_word.equals(sub_json.optString("text"))) {
							// すでに存在する
							int count = sub_json.optInt("count", 0);
							count++;
							log.i("count=" + count);
							sub_json.put("count", count);
							sub_json.put("time", time);
							new_str = false;
							break;
						}
					}
					if (new_str) {
						// 新しい単語を配列の一番後ろに追加します
						JSONObject sub_json = new JSONObject();
						sub_json.put("text", search_word);
						sub_json.put("count", 1);
						sub_json.put("time", time);
						json_array.put(sub_json);
					}

					// データを登録します
					ContentValues values = new ContentValues();
					values.put("search_word", json.toString());
					// Updating search_time moves this tab to the front for the trimming step
					// below.
					values.put("search_time", time);
					db.update(TAB_SEARCHWORD_TABLE, values, "tab_id=?", new String[] { tab_id });

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// テーブルにデータがないので、新規登録します。
				JSONObject json = new JSONObject();
				try {
					JSONArray json_array = new JSONArray();
					JSONObject sub_json = new JSONObject();
					// putOpt skips a null value, so a null search_word would produce an entry
					// without a text field.
					sub_json.putOpt("text", search_word);
					sub_json.putOpt("count", 1);
					sub_json.putOpt("time", time);
					json_array.put(sub_json);
					json.putOpt("words", json_array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// データを登録します
				ContentValues values = new ContentValues();
				values.put("tab_id", tab_id);
				values.put("search_word", json.toString());
				values.put("search_time", time);
				db.insert(TAB_SEARCHWORD_TABLE, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
			// 検索ワードのテーブルが５件を超えている場合はバックアップを取る
			cursor = db.rawQuery(String.format("select tab_id,search_word,search_time from %s order by search_time desc;",
					TAB_SEARCHWORD_TABLE), null);
			// Same trimming as the map table, but per tab: with six tab rows, the tab whose last
			// search is oldest loses its whole history.
			if (cursor != null && cursor.moveToFirst() == true && cursor.getCount() > 5) {
				ArrayList<String> list_tab_id = new ArrayList<String>();
				ArrayList<String> list_search_word = new ArrayList<String>();
				ArrayList<Long> list_time = new ArrayList<Long>();
				do {
					list_tab_id.add(cursor.getString(0));
					list_search_word.add(cursor.getString(1));
					list_time.add(Long.valueOf(cursor.getString(2)));
				} while (cursor.moveToNext() == true);
				cursor.close();
				// 一旦全件を削除
				db.delete(TAB_SEARCHWORD_TABLE, null, null);
				// バックアップから５件を再設定
				ContentValues back_up = new ContentValues();
				for (int i = 0; i < 5; i++) {
					back_up.put("tab_id", list_tab_id.get(i));
					back_up.put("search_word", list_search_word.get(i));
					back_up.put("search_time", list_time.get(i));
					db.insert(TAB_SEARCHWORD_TABLE, null, back_up);
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
	}

	

}
