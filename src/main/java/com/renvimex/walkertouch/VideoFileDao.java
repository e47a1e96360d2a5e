/*
 * Reads video entries from the external MediaStore for a time range and wraps each one as an
 * ImageFileDao.ImageFileData marked as video. getDailyVideoFileList turns a calendar day into a
 * millisecond range and delegates to getVideoFileList, which filters rows, optionally loads
 * thumbnails and applies a limit. isVideoExist checks a single ID. When media is not mounted, the
 * list methods return an empty list and the existence check returns false.
 */
package com.renvimex.walkertouch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 動画ファイルDAO
 */
public class VideoFileDao {

	/**
	 * Shared by every thumbnail request across calls, and set purgeable before each use.
	 */
	private static BitmapFactory.Options opt;
	
	static {
		opt = new BitmapFactory.Options();
	}
	
	/**
	 * ある範囲の動画のファイル一覧を取得する
	 * @param con コンテキスト
	 * @param thumbSize サムネイルサイズ
	 * @param start 開始エポックタイム
	 * @param end 終了エポックタイム
	 * @param withThumbnail サムネイルを含む場合はtrue。含まない場合はfalseで、サムネイル作成処理が発生しないため、高速
	 */
	public static ArrayList<ImageFileDao.ImageFileData> getVideoFileList(
			Context con, 
			int itemMode, 
			int thumbSize, 
			long start, 
			long end, 
			int limit, 
			boolean withThumbnail) {
		
		log.i("getVideoFileList start. start=" + start);
		
		final int COL_ID = 0;
		final int COL_MODIFIED = 1;
		final int COL_TAKEN = 2;
		final int COL_DATA = 3;
		
		String[] qFields = {
				MediaColumns._ID,
				MediaColumns.DATE_MODIFIED,
				MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaColumns.DATA
		};
		
		ArrayList<ImageFileDao.ImageFileData> fileList = new ArrayList<ImageFileDao.ImageFileData>();
		
		// 動画の利用が許可されていない場合は空のリストを返す
		if (!PreferenceManager.getVideoPermit())  return fileList;
		
		if (!C.isMediaMounted())  return fileList;

		// DATE_MODIFIED is multiplied by 1000 while DATE_TAKEN is compared directly, so start and
		// end are milliseconds. A row matches when either value lies in the half-open range
		// [start, end).
		String query = "(" + MediaColumns.DATE_MODIFIED + " * 1000 >= ? and " 
				+ MediaColumns.DATE_MODIFIED + " * 1000 < ?)" 
				+ " or "
				+ "(" + MediaStore.Video.VideoColumns.DATE_TAKEN + " >= ? and " 
				+ MediaStore.Video.VideoColumns.DATE_TAKEN + " < ?)";
		String[] qParams = new String[] {
				Long.toString(start), 
				Long.toString(end), 
				Long.toString(start), 
				Long.toString(end) 
		};
		// Sorts newest first by taken time; rows whose taken time is null or 0 are ranked by
		// modified seconds times 1000 instead.
		String sortOrder = "case ifnull(" + MediaStore.Video.VideoColumns.DATE_TAKEN + ", 0)"
						+ " when 0 then " + MediaColumns.DATE_MODIFIED + " * 1000"
						+ " else " + MediaStore.Video.VideoColumns.DATE_TAKEN
						+ " end desc";
		
		int r = 0;
		
		// カーソル
		Cursor c = null;
		
		// d1 is the reference day for itemMode 0: it starts at end and moves to the taken time of
		// each added item.
		Calendar d1 = Calendar.getInstance();
		d1.setTimeInMillis(end);
		Calendar d2 = Calendar.getInstance();
		
		// ファイル一覧取得
		ContentResolver resolver = con.getApplicationContext().getContentResolver();

		c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				qFields, 
				query, 
				qParams, 
				sortOrder);
		
		log.i("count:" + (c == null ? 0 : c.getCount()));
		
		if (c != null && c.moveToFirst()) {
			do {
				long modified = c.getLong(COL_MODIFIED);
				long taken = c.getLong(COL_TAKEN);
				// Uses the same fallback as the sort order, so taken is in milliseconds either
				// way.
				if (taken == 0) {
					taken = modified * 1000;
				}
				
				d2.setTimeInMillis(taken);

				// In itemMode 0 only month and day are compared, not year. Because rows arrive
				// newest first and d1 follows each added item, only the first kept row of each day
				// is added, and a row on the end day itself is skipped.
				if (itemMode == 0 && d2.get(Calendar.MONTH) == d1.get(Calendar.MONTH)
						&& d2.get(Calendar.DAY_OF_MONTH) == d1.get(Calendar.DAY_OF_MONTH)) {
					continue;
				}
				
				// データの取得
				long id = c.getLong(COL_ID);
				String data = c.getString(COL_DATA);
				
				// URI作成
				Uri uri = ContentUris.withAppendedId(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				
				Bitmap thumb = null;

				if (withThumbnail) {
					
					C.setPurgeable(opt, true);
					thumb = MediaStore.Video.Thumbnails.getThumbnail(
							resolver, 
							id, 
							thumbSize, 
							opt
							);
					
					// When thumbnails are requested, rows without one are dropped; such rows
					// neither count toward the limit nor move d1.
					if (thumb == null) {
						continue;
					}
				}
				
				ImageFileDao.ImageFileData d = new ImageFileDao.ImageFileData();
				d.origId = id;
				d.filePath = data;
				d.takenTime = taken;
				d.bitmap = thumb;
				d.uri = uri;
				d.videoFlag = true;
				
				fileList.add(d);

				// A limit of 0 or less means no cap.
				if (limit > 0 && ++r >= limit) break;
				
				d1.setTimeInMillis(taken);
			} while (c.moveToNext());
		}
		if (c != null) c.close();
		
		log.i("getVideoFileList end. end=" + end);
		
		return fileList;
	}
	
	/**
	 * 日毎の動画ファイル一覧を取得する
	 */
	public static ArrayList<ImageFileDao.ImageFileData> getDailyVideoFileList(
			Context con, 
			int itemMode, 
			int thumbSize, 
			int year, 
			int month, 
			int date, 
			int limit, 
			boolean withThumbnail
			) {
		
		Calendar start = Calendar.getInstance();
		// Calendar months are 0-based, so month is taken as 1-based. The range runs from local
		// midnight to the next midnight, and add rolls over the end of a month: date 31 of month 1
		// ends at day 1 of month 2.
		start.set(year, month - 1, date, 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);

		return getVideoFileList(con, itemMode, thumbSize, start.getTimeInMillis(), 
				end.getTimeInMillis(), limit, withThumbnail);
	}
	
	/**
	 * 指定したIDの動画ファイルが存在するかをチェックする
	 */
	public static boolean isVideoExist(Context con, long origId) {
		
		// メディアがマウントされていない場合はfalseを返す
		if (!C.isMediaMounted()) return false;
		
		String query = MediaStore.Video.VideoColumns._ID + "=?";
		String[] qParam = {
				Long.toString(origId)
		};
		
		ContentResolver resolver = con.getApplicationContext().getContentResolver();

		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				null, 
				query, 
				qParam, 
				null);

		// Any returned row means the ID exists, and a null cursor counts as absent.
		boolean exist = cursor != null && cursor.moveToFirst();
		
		if (cursor != null) cursor.close();

		return exist;
	}
}
