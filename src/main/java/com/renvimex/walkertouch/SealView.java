/*
 * SealView is a LinearLayout that also holds static helpers for stored seals and their images.
 * Each database helper locks on the DatabaseOpenHelper it is given, opens the database, runs one
 * query, insert, update or delete on the seal_list table, and closes the database in a finally
 * block. Rows become SealData objects through getSealData, and SealData objects become rows
 * through getContentValues. loadImage downloads an image into a "seal" cache folder named by a
 * digest of the URL, shows it in an ImageView, and keeps the decoded bitmap in the process-wide
 * ImageCache.
 */
package com.renvimex.walkertouch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

public class SealView extends LinearLayout {
	/**
	 * Every static query, insert, update and delete below uses this one table.
	 */
	static public final String TABLE_SEAL_LIST  = "seal_list";
	
	/**
	 * One seal_list row. The type decides which columns identify it: schedule rows are found by
	 * eventId, article rows by categoryId plus contentId, and log rows by sealId. Get rows are
	 * only listed as a whole.
	 */
	static public class SealData {
		static final String COLUMN_ID = "_id";
		static final String COLUMN_TYPE = "type";
		static final String COLUMN_EVENT_ID = "event_id";
		static final String COLUMN_CATEGORY_ID = "category_id";
		static final String COLUMN_CONTENT_ID = "content_id";
		static final String COLUMN_SEAL_ID = "seal_id";
		static final String COLUMN_NAME = "name";
		static final String COLUMN_IMAGE_URL = "image_url";
		static final String COLUMN_ARROW_TYPE = "arrow_type";
		static final String COLUMN_NEW_FLAG = "new_flag";
		static final String COLUMN_REGIST_TIME = "regist_time";
		
		/**
		 * These values are stored in COLUMN_TYPE, and the queries pass them as string arguments
		 * through Integer.toString.
		 */
		static final int TYPE_GET = 0;
		static final int TYPE_SCHEDULE = 1;
		static final int TYPE_LOG = 2;
		static final int TYPE_ARTICLE = 3;
		
		
		/**
		 * getSealData fills _id from the row, but getContentValues never writes it. An insert lets
		 * the database assign it, and an update keeps the row's existing id.
		 */
		long _id;
		int type;
		String eventId;
		String categoryId;
		String contentId;
		String sealId;
		String name;
		String imageUrl;
		String arrowType;
		int newFlag;
		long registTime;
		/**
		 * deleteFlag has no column. It is neither read nor written by the mapping methods, so
		 * every SealData loaded here has it false.
		 */
		boolean deleteFlag = false;
	}
	
	static public interface Callback {
		public void onSelect(SealData data);
	}
	
	static public class SealListData {
		String getFlag;
		String imageUrl;
		ArrayList<SealData> sealList = new ArrayList<SealData>();
	}
	
	
	
	/**
	 * A static map keyed by URL and shared by the whole process. Nothing is removed except through
	 * clearCache, so bitmaps stay referenced until then.
	 */
	static public class ImageCache {
		private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
		
		/**
		 * Returns null when the URL is absent. A URL stored with a null bitmap also returns null.
		 */
		public static Bitmap getImage(String url) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
			
			return null;
		}
		
		public static void setImage(String url, Bitmap image) {
			cache.put(url, image);
		}
		
		public static void clearCache() {
			cache.clear();
		}
	}
	
	private class SealAdapter extends ArrayAdapter<SealData> {
		private LayoutInflater inflater;
		private int layoutId;
		
		public SealAdapter(Context context, int listLayoutId, LayoutInflater inflater) {
			super(context, 0);
			this.inflater = inflater;
			this.layoutId = listLayoutId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
	
	
	private GridView gridView;
	private LinearLayout tabContainer;
	private ProgressBar progressBar;
	
	private DatabaseOpenHelper helper = null;
	private Callback callback;
	
	private View selectTab = null;
	private ArrayList<SealListData> sealListList = null;
	private int selectIndex = 0;
	private SealData currentSealData;
	
	private SealAdapter adapter = null;
	private boolean topCalendarFlag = true;
	
	
	
	/**
	 * The view stays INVISIBLE until onFinish runs. The ImageCache is not consulted before the
	 * download starts. The target path is the cache directory plus "/seal/" plus the digest of the
	 * URL, the same folder removeAllCache deletes.
	 */
	static public void loadImage(final Context context, final ImageView image, final String url) {
		image.setVisibility(View.INVISIBLE);
		HttpConnection.downloadCacheAsync(url, C.getCacheDirName() + "/seal/" + C.getStringDigest(url), new HttpConnection.DownloadFileAsyncListener() {
			@Override
			public void onPrepare(HttpConnection c) {
				// Memory mode is set before the download so that c.getData() holds the bytes in
				// onFinish. purgeMemoryData releases them after decoding.
				c.setMemoryMode(true);
			}
			
			@Override
			public void onFinish(HttpConnection c, int status) {
				// -100, -99 and 2 are failures, 0 is success; other statuses are ignored
				if (status == -100 || status == -99 || status == 2) {
					Bitmap loadImage = C.loadBitmap(context, R.drawable.network_error);
					// On a failure status the error bitmap is cached under this URL, so a later
					// ImageCache.getImage(url) returns the error image rather than null.
					ImageCache.setImage(url, loadImage);
					image.setImageBitmap(loadImage);
					image.setVisibility(View.VISIBLE);
				} else if (status == 0) {
					Bitmap loadImage = C.loadBitmapMemory(c.getData());
					// A file that cannot be decoded is deleted and the error image is shown; a
					// later load of the same URL downloads it again.
					if (loadImage == null) {
						C.removeFile(c.getFilename());
						image.setImageBitmap(C.loadBitmap(context, R.drawable.network_error));
						image.setVisibility(View.VISIBLE);
					} else {
						ImageCache.setImage(url, loadImage);
						image.setImageBitmap(loadImage);
						image.setVisibility(View.VISIBLE);
					}
					// The memory data is purged after decoding in both the success and the
					// undecodable case.
					c.purgeMemoryData();
				}
			}
		}, null);
	}
	
	/**
	 * Only files under the seal cache folder are affected. Bitmaps already in ImageCache stay
	 * until clearCache is called.
	 */
	public static void removeAllCache() {
		C.removeRecursive(C.getCacheDirName() + "/seal", false);
	}
	
	/**
	 * Nothing checks for an existing matching row, so calling this twice with the same data stores
	 * two rows. Locking on the helper serialises this call with the other helpers given the same
	 * helper object.
	 */
	public static void insertSealData(DatabaseOpenHelper helper, SealData data) {
		synchronized(helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.insert(TABLE_SEAL_LIST, null, getContentValues(data));
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * Works as an upsert keyed on type TYPE_LOG plus sealId. The first matching row is overwritten
	 * in place; if none matches, a new row is inserted. The type written comes from data.type, so
	 * the row is only found again here when that type is TYPE_LOG.
	 */
	public static void updateSealLog(DatabaseOpenHelper helper, SealData data) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c = null;
			try {
				c = db.query(TABLE_SEAL_LIST, new String [] {SealData.COLUMN_ID},
					SealData.COLUMN_TYPE + "=? and " + SealData.COLUMN_SEAL_ID + "=?", 
					new String [] {Integer.toString(SealData.TYPE_LOG), data.sealId}, null, null, null);
				if (c.moveToFirst()) {
					// The id is read as an int and widened to long for the where argument.
					int id = c.getInt(c.getColumnIndex(SealData.COLUMN_ID));
					db.update(TABLE_SEAL_LIST, getContentValues(data), 
						SealData.COLUMN_ID + "=?", new String [] {Long.toString(id)});
				} else {
					db.insert(TABLE_SEAL_LIST, null, getContentValues(data));
				}
			} finally {
				if (c != null) c.close();
				db.close();
			}
		}
	}
	
	/**
	 * Sets new_flag to 0 on every TYPE_GET row in a single update. Rows of the other types keep
	 * their flag.
	 */
	public static void updateNewFlag(DatabaseOpenHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				ContentValues value = new ContentValues();
				value.put(SealData.COLUMN_NEW_FLAG, 0);
				db.update(TABLE_SEAL_LIST, value, SealData.COLUMN_TYPE + "=?", 
						new String [] {Integer.toString(SealData.TYPE_GET)});
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * Returns the first row with type TYPE_SCHEDULE and this eventId, or null when none exists.
	 */
	public static SealData selectScheduleSealData(DatabaseOpenHelper helper, String eventId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			SealData data = null;
			Cursor c = null;
			try {
				c = db.query(TABLE_SEAL_LIST, null,
						SealData.COLUMN_TYPE + "=? and " + SealData.COLUMN_EVENT_ID + "=?",
						new String [] {Integer.toString(SealData.TYPE_SCHEDULE), eventId}, null, null, null);
				if (c.moveToFirst()) {
					data = getSealData(c);
				}
			} finally {
				if (c != null) c.close();
				db.close();
			}
			return data;
		}
	}
	
	/**
	 * The row must match type TYPE_ARTICLE, categoryId and contentId. Returns the first match or
	 * null.
	 */
	public static SealData selectArticleSealData(DatabaseOpenHelper helper, String categoryId, String contentId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			SealData data = null;
			Cursor c = null;
			try {
				c = db.query(TABLE_SEAL_LIST, null,
						SealData.COLUMN_TYPE + "=? and " + SealData.COLUMN_CATEGORY_ID + "=? and " + SealData.COLUMN_CONTENT_ID + "=?",
						new String [] {Integer.toString(SealData.TYPE_ARTICLE), categoryId, contentId}, null, null, null);
				if (c.moveToFirst()) {
					data = getSealData(c);
				}
			} finally {
				if (c != null) c.close();
				db.close();
			}
			return data;
		}
	}
	
	/**
	 * Returns at most 39 log rows, newest regist_time first. When no row matches, the result is
	 * null rather than an empty list, so callers must check for null.
	 */
	public static ArrayList<SealData> selectScheduleSealLogData(DatabaseOpenHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			ArrayList<SealData> list = null;
			try {
				c = db.query(TABLE_SEAL_LIST, null, 
						SealData.COLUMN_TYPE + "=?", new String[] { Integer.toString(SealData.TYPE_LOG) }, null, null, SealData.COLUMN_REGIST_TIME + " desc", "39");
				if (c.moveToFirst()) {
					list = new ArrayList<SealData>();
					do {
						list.add(getSealData(c));
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
				db.close();
			}
			return list;
		}
	}
	
	/**
	 * Returns every TYPE_GET row, newest regist_time first, and no limit applies. When there are
	 * none, the result is null.
	 */
	public static ArrayList<SealData> selectGetSealData(DatabaseOpenHelper helper) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = null;
			ArrayList<SealData> list = null;
			try {
				c = db.query(TABLE_SEAL_LIST, null,  
						SealData.COLUMN_TYPE +  "=?", new String [] {Integer.toString(SealData.TYPE_GET)}, null, null, SealData.COLUMN_REGIST_TIME + " desc");
				if (c.moveToFirst()) {
					list = new ArrayList<SealData>();
					do {
						list.add(getSealData(c));
					} while (c.moveToNext());
				}
			} finally {
				if (c != null) c.close();
				db.close();
			}
			return list;
		}
	}
	
	/**
	 * Deletes every schedule row for this eventId, whatever the count, including none.
	 */
	public static void deleteScheduleSealData(DatabaseOpenHelper helper, String eventId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				db.delete(TABLE_SEAL_LIST, SealData.COLUMN_TYPE + "=? and " + SealData.COLUMN_EVENT_ID + "=?", 
					new String [] {Integer.toString(SealData.TYPE_SCHEDULE), eventId});
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * Deletes every article row matching both ids. cId is matched against the category_id column.
	 */
	public static void deleteArticleSealData(DatabaseOpenHelper helper, String cId, String contentId) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				db.delete(TABLE_SEAL_LIST, SealData.COLUMN_TYPE + "=? and " + SealData.COLUMN_CATEGORY_ID + "=? and " + SealData.COLUMN_CONTENT_ID + "=?",
					new String [] {Integer.toString(SealData.TYPE_ARTICLE), cId, contentId});
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * Reads the cursor's current row by column name. It needs a query that selects all columns, as
	 * the select methods do by passing a null projection. A missing column would make
	 * getColumnIndex return -1.
	 */
	private static SealData getSealData(Cursor c) {
		SealData data = new SealData();
		data._id = c.getLong(c.getColumnIndex(SealData.COLUMN_ID));
		data.type = c.getInt(c.getColumnIndex(SealData.COLUMN_TYPE));
		data.eventId = c.getString(c.getColumnIndex(SealData.COLUMN_EVENT_ID));
		data.categoryId = c.getString(c.getColumnIndex(SealData.COLUMN_CATEGORY_ID));
		data.contentId = c.getString(c.getColumnIndex(SealData.COLUMN_CONTENT_ID));
		data.sealId = c.getString(c.getColumnIndex(SealData.COLUMN_SEAL_ID));
		data.name = c.getString(c.getColumnIndex(SealData.COLUMN_NAME));
		data.imageUrl = c.getString(c.getColumnIndex(SealData.COLUMN_IMAGE_URL));
		data.arrowType = c.getString(c.getColumnIndex(SealData.COLUMN_ARROW_TYPE));
		data.newFlag = c.getInt(c.getColumnIndex(SealData.COLUMN_NEW_FLAG));
		data.registTime = c.getLong(c.getColumnIndex(SealData.COLUMN_REGIST_TIME));
		
		return data;
	}
	
	/**
	 * Covers every column except _id, so the same values work both for insert and for updating a
	 * row found by id.
	 */
	private static ContentValues getContentValues(SealData data) {
		ContentValues value = new ContentValues();
		value.put(SealData.COLUMN_TYPE, data.type);
		value.put(SealData.COLUMN_EVENT_ID, data.eventId);
		value.put(SealData.COLUMN_CATEGORY_ID, data.categoryId);
		value.put(SealData.COLUMN_CONTENT_ID, data.contentId);
		value.put(SealData.COLUMN_SEAL_ID, data.sealId);
		value.put(SealData.COLUMN_NAME, data.name);
		value.put(SealData.COLUMN_IMAGE_URL, data.imageUrl);
		value.put(SealData.COLUMN_ARROW_TYPE, data.arrowType);
		value.put(SealData.COLUMN_NEW_FLAG, data.newFlag);
		value.put(SealData.COLUMN_REGIST_TIME, data.registTime);
		
		return value;
	}
	
	
	
    public SealView(Context context) {
    	super(context);
    }
    
    public SealView(Context context, AttributeSet attrs) {
    	super(context, attrs);
	}
    
    public void onCreate(LayoutInflater inflater, Callback callback, SealData data) {
    }
    
    static private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { 
        throw (T)t; 
    }
    
}
