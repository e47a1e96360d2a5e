/*
 * Reads the Android calendar content provider's calendars and event instances, maps each cursor
 * row into CalendarData or ScheduleData, and passes event and calendar inserts, updates and
 * deletes to the same provider. Every query chooses its projection and filter column names by SDK
 * level 14 (visible vs selected, calendar_access_level vs access_level, account_name vs
 * _sync_account). The private cursor readers branch on the same check, so a projection and its
 * reader must change together. Instance queries use getInstancesUri with a begin and end in
 * milliseconds appended as path segments. The event lookups return null or an empty list when
 * PreferenceManager.getScheduleDisp() is false.
 */
package com.renvimex.walkertouch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class CalendarDao {

	public static final String EVENT_BEGIN_TIME = "beginTime";
	public static final String EVENT_END_TIME = "endTime";

	/**
	 * One row of the calendars table, filled only by the private getCalendarData(Cursor); selected
	 * holds the "visible" column on SDK 14+ and the "selected" column below it.
	 */
	public static class CalendarData {
		public int id;
		public int accessLevel;
		public int syncEvents;
		public int color;
		public int selected;
		public String name;
		public String displayName;
		public String ownerAccount;
		public String syncAccount;
		public String syncAccountType;
	}

	// カレンダーデータの取得
	public static ArrayList<CalendarData> getCalendarData(Context context) {
		// Keeps calendars that sync, are shown, and have an access level of at least 500; the
		// column names follow the same SDK 14 split as the projections.
		String selection = (Build.VERSION.SDK_INT >= 14) ?
			"calendar_access_level >= ? and sync_events = 1 and visible = 1" :
			"access_level >= ? and sync_events = 1 and selected = 1";
		String[] selectionArgs = new String[] { "500" };
		// Passing a non-null selection means the "all syncing calendars" fallback below does not
		// apply.
		return CalendarDao.getCalendarData(context, selection, selectionArgs);
	}

	// カレンダーデータの取得
	public static ArrayList<CalendarData> getCalendarData(Context context, String selection, String[] selectionArgs) {

		// The result is never null: with no cursor or no rows, this empty list is returned.
		ArrayList<CalendarData> calendarDataArray = new ArrayList<CalendarData>();

		// The reader looks columns up by name, so order here does not matter, but every name it
		// asks for must appear, or getColumnIndex returns -1.
		final String columnsFroyo[] = new String[] { "_id", // 0
			"name",		 	// 1
			"ownerAccount", 	// 2
			"sync_events",   	// 3
			"account_name",  	// 4
			"account_type",	// 5
			"calendar_displayName",
			"calendar_access_level",
			"calendar_color",
			"visible",
		};

		// API Level 13以下
		final String columnsEclair[] = new String[] { "_id", 		// 0
			"name",		 	// 1
			"ownerAccount", 	// 2
			"sync_events",   	// 3
			"_sync_account",        // 4
			"_sync_account_type",	// 5
			"displayName",
			"access_level",
			"color",
			"selected",
		};

		final Cursor cursor;
		// With no selection, every syncing calendar comes back whatever its visibility or access
		// level, and selectionArgs is ignored.
		if (selection == null) {
			// 条件未指定時は同期対象のカレンダーをすべて取得
			cursor = context.getContentResolver().query(getCalendarsUri(), (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, "sync_events = 1", null, null);
		} else {
			cursor = context.getContentResolver().query(getCalendarsUri(), (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, selectionArgs, null);
		}

		// The provider may return a null cursor; the cursor is closed once all rows are read.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do
				{
					calendarDataArray.add(getCalendarData(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return calendarDataArray;
	}

	// カレンダーデータの取得
	public static CalendarData getCalendarData(Context context, int calendarId) {
		// Stays null when no calendar has the given id.
		CalendarData calendarData = null;

		final String columnsFroyo[] = new String[] { "_id", // 0
			"name",		 	// 1
			"ownerAccount", 	// 2
			"sync_events",   	// 3
			"account_name",  	// 4
			"account_type",	// 5
			"calendar_displayName",
			"calendar_access_level",
			"calendar_color",
			"visible",
		};

		// API Level 13以下
		final String columnsEclair[] = new String[] { "_id", 		// 0
			"name",		 	// 1
			"ownerAccount", 	// 2
			"sync_events",   	// 3
			"_sync_account",        // 4
			"_sync_account_type",	// 5
			"displayName",
			"access_level",
			"color",
			"selected",
		};

		final String where = "_id = ?";
		// The id is bound as a "?" argument, not inlined into the where clause.
		final String[] whereArgs = new String[] { Integer.toString(calendarId) };
		final Cursor cursor = context.getContentResolver().query(getCalendarsUri(), (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, where, whereArgs, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read.
				calendarData = getCalendarData(cursor);
			}
			cursor.close();
		}
		return calendarData;
	}

	/**
	 * Reads the row by column name and picks the SDK 14+ or older column names with the same check
	 * the callers used to build the projection.
	 */
	private static CalendarData getCalendarData(Cursor cursor) {
		CalendarData calendarData = new CalendarData();
		calendarData.id = cursor.getInt(cursor.getColumnIndex("_id"));
		calendarData.name = cursor.getString(cursor.getColumnIndex("name"));
		calendarData.ownerAccount = cursor.getString(cursor.getColumnIndex("ownerAccount"));
		calendarData.syncEvents = cursor.getInt(cursor.getColumnIndex("sync_events"));
		if (Build.VERSION.SDK_INT >= 14) {
			calendarData.syncAccount = cursor.getString(cursor.getColumnIndex("account_name"));
			calendarData.syncAccountType = cursor.getString(cursor.getColumnIndex("account_type"));
			calendarData.displayName = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
			calendarData.accessLevel = cursor.getInt(cursor.getColumnIndex("calendar_access_level"));
			calendarData.color = cursor.getInt(cursor.getColumnIndex("calendar_color"));
			calendarData.selected = cursor.getInt(cursor.getColumnIndex("visible"));
		} else {
			calendarData.syncAccount = cursor.getString(cursor.getColumnIndex("_sync_account"));
			calendarData.syncAccountType = cursor.getString(cursor.getColumnIndex("_sync_account_type"));
			calendarData.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
			calendarData.accessLevel = cursor.getInt(cursor.getColumnIndex("access_level"));
			calendarData.color = cursor.getInt(cursor.getColumnIndex("color"));
			calendarData.selected = cursor.getInt(cursor.getColumnIndex("selected"));
		}
		// Writes every field of each calendar read to the log.
		log.i("id:" + calendarData.id + ",name:" + calendarData.name + ",ownerAccount:" + calendarData.ownerAccount + ",syncEvents:" + calendarData.syncEvents + ",syncAccount:" + calendarData.syncAccount + ",syncAccountType:" + calendarData.syncAccountType + ",displayName:" + calendarData.displayName + ",accessLevel:" + calendarData.accessLevel + ",color:" + calendarData.color + ",selected:" + calendarData.selected);
		return calendarData;
	}

	/**
	 * One event instance: begin and end are the instance times as Calendars in the default zone,
	 * and dtstart and dtend are the raw event values. begin2 and end2 are a clamped comparison
	 * window set only by getEventData3, where 0 means not yet set. scheduleCount is set only on
	 * the item getEventData3 returns. Fields such as syncId and duration are not filled by this
	 * class's readers.
	 */
	public static class ScheduleData implements Comparable<ScheduleData> {

		public int instanceId;
		public int eventId;
		public int calendarId;
		public int accessLevel;
		public long dtstart;
		public long dtend;
		public long begin2;
		public long end2;
		public Calendar begin;
		public Calendar end;
		public boolean allDay;
		public String title;
		public String eventLocation;
		public String description;
		public String rRule;
		public boolean hasAlarm;
		public boolean guestsCanModify;
		public String organizer;
		public int scheduleCount;
		public boolean isFacebook;
		public String facebookId;
		public String syncId;
		public String ownerAccount;
		public String eventTimezone;
		public String duration;
		public boolean hasAttendeeData;
		public SealView.SealData sealData = null;

		/**
		 * Puts all-day items first, then orders by begin; for example, an all-day item at 10:00
		 * sorts before a timed one at 08:00. End and title are ignored, so ties return 0.
		 */
		@Override
		public int compareTo(ScheduleData another) {
			// 終日イベントを優先
			if (allDay && !another.allDay) {
				return -1;
			}
			if (!allDay && another.allDay) {
				return 1;
			}
			// begin must be non-null, which getScheduleData(Cursor, ...) guarantees.
			if (begin.before(another.begin)) {
				return -1;
			}
			if (begin.after(another.begin)) {
				return 1;
			}
			return 0;
		}

		public void dump() {
		}
	}

	// 直近のイベントデータの取得
	public static ScheduleData getEventData(Context context) {

		// Returns null when schedule display is turned off.
		if (!PreferenceManager.getScheduleDisp()) return null;

		ScheduleData scheduleData = null;

		// Builds a window from local midnight today to one month later; for example, 14:30 on 15
		// March gives 15 March 00:00 to 15 April 00:00.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar endtime = (Calendar)calendar.clone();
		endtime.add(Calendar.MONTH, 1);

		final String columnsFroyo[] = new String[] { "_id", 	// 0
			"event_id", 		// 1
			"calendar_id",	// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"calendar_access_level",	// 15
		};

		final String columnsEclair[] = new String[] { "_id", 		// 0
			"event_id", 		// 1
			"calendar_id",		// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"access_level",	// 15
		};

		// Matches instances that begin inside the window, timed instances that end strictly inside
		// it, or instances that cover the whole window, from shown calendars with an access level
		// of at least 500. The times are inlined as numbers, so no selectionArgs are needed.
		final String selection = "((begin >= " + Long.toString(calendar.getTimeInMillis()) + " and begin < " + Long.toString(endtime.getTimeInMillis()) + ") or (allDay = 0 and end > " + Long.toString(calendar.getTimeInMillis()) + " and end < " + Long.toString(endtime.getTimeInMillis()) + ") or (begin <= " + Long.toString(calendar.getTimeInMillis()) + " and end >= " + Long.toString(endtime.getTimeInMillis()) + "))" + ((Build.VERSION.SDK_INT >= 14) ? " and calendar_access_level >= 500 and visible = 1" : " and access_level >= 500 and selected = 1");

		// Instance Table から直接,取得(EventとJoinする必要なし.)
		final Uri uri;
		{
			// Appending 0 and Long.MAX_VALUE as the when-range expands instances over all time, so
			// the selection alone does the windowing.
			Uri.Builder builder = getInstancesUri().buildUpon();
			ContentUris.appendId(builder, 0);
			ContentUris.appendId(builder, Long.MAX_VALUE);
			uri = builder.build();
		}

		// Earliest begin comes first; for an equal begin, the later end comes first, then title.
		final String sortOrder = "begin asc, end desc, title asc";

		final Cursor cursor = context.getContentResolver().query(uri, (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, null, sortOrder);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				// Only the first row is used, so an instance that began before today and still
				// spans the window can outrank one starting later today.
				scheduleData = getScheduleData(cursor, null);
			}
			cursor.close();
		}

		return scheduleData;
	}

	// 0:00〜1ヶ月以内のイベントデータのうち次の予定の取得(終日,予定も予測)
	public static ScheduleData getEventData3(Context context) {

		// Returns null when schedule display is turned off.
		if (!PreferenceManager.getScheduleDisp()) return null;

		ScheduleData scheduleData = null;

		// Instance Table から直接,取得(EventとJoinする必要なし.)
		final Uri uri;
		{
			Uri.Builder builder = getInstancesUri().buildUpon();
			ContentUris.appendId(builder, 0);
			ContentUris.appendId(builder, Long.MAX_VALUE);
			uri = builder.build();
		}

		final String columnsFroyo[] = new String[] { "_id", 	// 0
			"event_id", 		// 1
			"calendar_id",	// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"calendar_access_level",	// 15
		};

		final String columnsEclair[] = new String[] { "_id", 		// 0
			"event_id", 		// 1
			"calendar_id",		// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"access_level",	// 15
		};

		// now is read once and then used for both windows and for the "current time" in the final
		// pick.
		Calendar now = Calendar.getInstance();
		ArrayList<ScheduleData> temp = new ArrayList<ScheduleData>();

		// 終日の為,TimeZoneを"+0000"に設定
		Calendar startCal = (Calendar)now.clone();
		// startCal is put in UTC before midnight is set, so it becomes UTC midnight of the current
		// UTC date. Example: 07:00 local on the 10th at UTC+9 is 22:00 UTC on the 9th, so startCal
		// becomes the 9th 00:00 UTC.
		startCal.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		// 終了日に1ヶ月を加算
		Calendar endCal = (Calendar)startCal.clone();
		// The all-day window runs one month from that UTC midnight.
		endCal.add(Calendar.MONTH, 1);

		String startTime = Long.toString(startCal.getTimeInMillis());
		String endTime = Long.toString(endCal.getTimeInMillis());
		// An all-day instance matches if it ends strictly inside the window, begins inside it, or
		// spans it.
		String timeQuery = String.format("(allDay = 1 and ((%s < end and end < %s) or (%s <= begin and begin < %s) or (begin < %s and %s < end)))",
				startTime, endTime, startTime, endTime, startTime, endTime);
		String selection = timeQuery + ((Build.VERSION.SDK_INT >= 14) ? " and calendar_access_level >= 500 and visible = 1" : " and access_level >= 500 and selected = 1");

		// Unlike getEventData(Context), equal begins are ordered by the earlier end first.
		String sortOrder = "begin asc, end asc, title asc";

		Cursor cursor = context.getContentResolver().query(uri, (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, null, sortOrder);

		// 終日イベント
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do
				{
					scheduleData = getScheduleData(cursor, null);
					// 終日イベントの時間を設定(Date型等で比較できるように.)
					scheduleData.begin2 = scheduleData.begin.getTimeInMillis();
					// end is exclusive, so 1 ms is subtracted. Example: an all-day event on the
					// 10th gives begin2 = 10th 00:00 UTC and end2 = 10th 23:59:59.999 UTC.
					scheduleData.end2 = scheduleData.end.getTimeInMillis() - 1;

					// Clamps begin2 and end2 into the UTC query window.
					if (scheduleData.begin2 < startCal.getTimeInMillis()) {
						scheduleData.begin2 = startCal.getTimeInMillis();
					}
					if (scheduleData.end2 >= endCal.getTimeInMillis()) {
						scheduleData.end2 = endCal.getTimeInMillis() - 1;
					}
					// 終日イベントは(現在の)TimeZoneに合わせる
					scheduleData.begin2 -= scheduleData.begin.get(Calendar.ZONE_OFFSET);
					// Subtracting ZONE_OFFSET (the default zone's raw offset, without DST) shifts
					// the UTC-midnight values to local midnight. At UTC+9 (32400000 ms), 10th
					// 00:00 UTC becomes 10th 00:00 local. This runs after the clamping.
					scheduleData.end2 -= scheduleData.end.get(Calendar.ZONE_OFFSET);
					// begin2 is now non-zero, so the later fill-in loop skips this item.
					temp.add(scheduleData);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// endCal is reused as local midnight today, and startCal2 is one month later; these bound
		// the timed query, the fill-in loop and today's count.
		endCal = (Calendar)now.clone();
		endCal.set(Calendar.HOUR_OF_DAY, 0);
		endCal.set(Calendar.MINUTE, 0);
		endCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.MILLISECOND, 0);

		Calendar startCal2 = (Calendar)endCal.clone();
		startCal2.add(Calendar.MONTH, 1);

		startTime = Long.toString(endCal.getTimeInMillis());
		endTime = Long.toString(startCal2.getTimeInMillis());
		// A timed instance matches if its end lies in [start, end), it begins in the window, or it
		// spans the window.
		timeQuery = String.format("(allDay = 0 and ((%s <= end and end < %s) or (%s <= begin and begin < %s) or (begin < %s and %s < end)))",
				startTime, endTime, startTime, endTime, startTime, endTime);
		selection = timeQuery + ((Build.VERSION.SDK_INT >= 14) ? " and calendar_access_level >= 500 and visible = 1" : " and access_level >= 500 and selected = 1");

		// 一般イベント
		cursor = context.getContentResolver().query(uri, (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, null, sortOrder);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do
				{
					// Timed rows keep begin2 = 0 here; the loop below fills it in.
					scheduleData = getScheduleData(cursor, null);
					temp.add(scheduleData);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// Facebookイベント
		temp.addAll(Account.getFacebookEvent());

		// 比較用の時間が未設定のイベントは,本日0:00〜1ヶ月の範囲に収めて設定
		for (ScheduleData scheduleData2 : temp)
		{
			// Items whose begin2 is still 0 get begin to end minus 1 ms, clamped to today's local
			// window. An event from 22:00 yesterday to 02:00 today gets begin2 = today 00:00 and
			// end2 = 01:59:59.999.
			if(scheduleData2.begin2 == 0){
				scheduleData2.begin2 = scheduleData2.begin.getTimeInMillis();
				scheduleData2.end2 = scheduleData2.end.getTimeInMillis() - 1;

				if (scheduleData2.begin2 < endCal.getTimeInMillis()) {
					scheduleData2.begin2 = endCal.getTimeInMillis();
				}
				if (scheduleData2.end2 >= startCal2.getTimeInMillis()) {
					scheduleData2.end2 = startCal2.getTimeInMillis() -1;
				}
			}
		}

		// If nothing was collected, scheduleData is still null from the loops and null is
		// returned.
		if (temp.size() > 0) {
			long curTime = now.getTimeInMillis();
			// 本日のイベント数をカウントし最もタイミングの早いものを返す
			int scheduleCount = 0;
			long mostMinTime = 0;
			scheduleData = null;
			long startTimeV = endCal.getTimeInMillis();
			// Today's count uses local midnight to the last millisecond before midnight plus
			// 86400000 ms.
			long endTimeV = startTimeV + 86400000 - 1;	// 23h 59m 59.999s
			for (ScheduleData sd : temp) {
				// An item counts for today if its clamped begin2 or end2 falls inside today.
				if ((startTimeV <= sd.begin2 && sd.begin2 <= endTimeV) ||
						(startTimeV <= sd.end2 && sd.end2 <= endTimeV)) {
					scheduleCount++;
				}
				// Each item's key is begin2 if it has not started yet, else end2 if it is still
				// running. The smallest key wins, and a tie keeps the earlier item. Example at
				// 12:00: A runs 11:00–13:00 (key 12:59:59.999) and B starts at 12:30 (key 12:30),
				// so B wins.
				if (scheduleData == null) {
					if(curTime <= sd.begin2) {
						mostMinTime = sd.begin2;
						scheduleData = sd;
					}
					else if(curTime <= sd.end2) {
						mostMinTime = sd.end2;
						scheduleData = sd;
					}
				}
				else if((curTime <= sd.begin2) && sd.begin2 < mostMinTime) {
					mostMinTime = sd.begin2;
					scheduleData = sd;
				}
				else if(curTime <= sd.end2 && sd.end2 < mostMinTime) {
					mostMinTime = sd.end2;
					scheduleData = sd;
				}
			}
			// The count goes only on the chosen item; if every item has already ended, null is
			// returned.
			if (scheduleData != null) {
				scheduleData.scheduleCount = scheduleCount;
			}
		}
		return scheduleData;
	}

	// イベントデータの取得
	public static ArrayList<ScheduleData> getEventData(Context context, Calendar start, Calendar end, boolean excludeAllDay, DatabaseOpenHelper dbHelper) {

		ArrayList<ScheduleData> scheduleDataArray = new ArrayList<ScheduleData>();

		// When display is off, the list is empty rather than null.
		if (!PreferenceManager.getScheduleDisp()) return scheduleDataArray;

		final String columnsFroyo[] = new String[] { "_id", 	// 0
			"event_id", 		// 1
			"calendar_id",	// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"calendar_access_level",	// 15
		};

		final String columnsEclair[] = new String[] { "_id", 		// 0
			"event_id", 		// 1
			"calendar_id",		// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"access_level",	// 15
		};

		// The same three-case overlap test uses the caller's start and end. "allDay = 0" is added
		// only to the "ends inside" case, so all-day rows can still match by beginning inside or
		// spanning. This query has no access-level filter.
		final String selection = "((begin >= " + Long.toString(start.getTimeInMillis()) + " and begin < " + Long.toString(end.getTimeInMillis()) + ") or ("
			+ ((excludeAllDay) ? "allDay = 0 and " : "") + "end > " + Long.toString(start.getTimeInMillis()) + " and end < " + Long.toString(end.getTimeInMillis()) + ") or ("
			+ "begin <= " + Long.toString(start.getTimeInMillis()) + " and end >= " + Long.toString(end.getTimeInMillis()) + "))" + ((Build.VERSION.SDK_INT >= 14) ? " and visible = 1" : " and selected = 1");
		// 前後364日の範囲でインスタンスを展開
		final Uri uri;
		{
			Uri.Builder builder = getInstancesUri().buildUpon();
			// Instances are expanded from 364 days before start to 364 days after end so long
			// recurring runs appear; the selection then narrows them.
			ContentUris.appendId(builder, (long)(start.getTimeInMillis() - 86400000L * 364));
			ContentUris.appendId(builder, (long)(end.getTimeInMillis() + 86400000L * 364));
			uri = builder.build();
		}

		// ソート順序：終日,開始時間,終了時間,イベント名
		final String sortOrder = "allDay desc, begin asc, end desc, title asc";

		// イベントデータを取得
		final Cursor cursor = context.getContentResolver().query(uri, (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, null, sortOrder);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do
				{
					// Passing dbHelper makes each item also load its sealData.
					scheduleDataArray.add(getScheduleData(cursor, dbHelper));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// Re-sorts all-day first, then by begin. Collections.sort is stable, so ties keep the
		// query order (end desc, title asc).
		Collections.sort(scheduleDataArray);
		return scheduleDataArray;
	}

	// 一日のイベントデータの取得
	public static ArrayList<ScheduleData> getDailyEventData(Context context, Calendar calendar, DatabaseOpenHelper dbHelper) {

		// Covers local midnight of the given day to the next midnight; DATE roll-over handles
		// month ends, for example 31 January to 1 February.
		Calendar start = (Calendar)calendar.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		Calendar end = (Calendar)start.clone();
		end.add(Calendar.DATE, 1);

		// excludeAllDay is true, so all-day rows that only end inside the day are dropped.
		return getEventData(context, start, end, true, dbHelper);
	}

	/**
	 * Looks up by instance _id when instance is true, otherwise by event_id; for an event id, no
	 * sort order is given, so the first row the provider returns is used. Returns null if nothing
	 * matches.
	 */
	public static ScheduleData getScheduleData(Context context, int id, boolean instance, DatabaseOpenHelper dbHelper) {
		ScheduleData scheduleData = null;

		final String columnsFroyo[] = new String[] { "_id", 	// 0
			"event_id", 		// 1
			"calendar_id",	// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"calendar_access_level",	// 15
		};

		final String columnsEclair[] = new String[] { "_id", 		// 0
			"event_id", 		// 1
			"calendar_id",		// 2
			"title", 		// 3
			"eventLocation", 	// 4
			"description",	// 5
			"rrule",			// 6
			"begin",			// 7
			"end",			// 8
			"dtstart",		// 9
			"dtend",			// 10
			"allDay",		// 11
			"hasAlarm",		// 12
			"guestsCanModify", // 13
			"organizer",		// 14
			"access_level",	// 15
		};

		String selection = "";
		if (instance) {
			// id is an int, so only digits are concatenated into the selection.
			selection = "Instances._id = " + id;
		} else {
			selection = "Instances.event_id = " + id;
		}

		final Uri uri;
		{
			// A 0 to Long.MAX_VALUE range lets an instance at any time match.
			Uri.Builder builder = getInstancesUri().buildUpon();
			ContentUris.appendId(builder, 0);
			ContentUris.appendId(builder, Long.MAX_VALUE);
			uri = builder.build();
		}

		Cursor cursor = context.getContentResolver().query(uri, (Build.VERSION.SDK_INT >= 14) ? columnsFroyo : columnsEclair, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				scheduleData = getScheduleData(cursor, dbHelper);
			}
			cursor.close();
		}
		return scheduleData;
	}

	// スケジュールデータの読み込み
	private static ScheduleData getScheduleData(Cursor cursor, DatabaseOpenHelper dbHelper) {
		ScheduleData scheduleData = new ScheduleData();
		// Converts one instance row into ScheduleData, reading columns by name.
		scheduleData.instanceId = cursor.getInt(cursor.getColumnIndex("_id"));
		scheduleData.eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
		scheduleData.calendarId = cursor.getInt(cursor.getColumnIndex("calendar_id"));
		scheduleData.title = cursor.getString(cursor.getColumnIndex("title"));
		scheduleData.eventLocation = cursor.getString(cursor.getColumnIndex("eventLocation"));
		scheduleData.description = cursor.getString(cursor.getColumnIndex("description"));
		scheduleData.rRule = cursor.getString(cursor.getColumnIndex("rrule"));
		scheduleData.organizer = cursor.getString(cursor.getColumnIndex("organizer"));
		if (Build.VERSION.SDK_INT >= 14) {
			// The access level column name follows the same SDK 14 split as the projections.
			scheduleData.accessLevel = cursor.getInt(cursor.getColumnIndex("calendar_access_level"));
		} else {
			scheduleData.accessLevel = cursor.getInt(cursor.getColumnIndex("access_level"));
		}
		// begin and end become Calendars in the default time zone holding the instance times in
		// milliseconds.
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("begin")));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("end")));
		scheduleData.begin = begin;
		scheduleData.end = end;
		scheduleData.dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
		scheduleData.dtend = cursor.getLong(cursor.getColumnIndex("dtend"));
		int allDay = cursor.getInt(cursor.getColumnIndex("allDay"));
		int hasAlarm = cursor.getInt(cursor.getColumnIndex("hasAlarm"));
		int guestsCanModify = cursor.getInt(cursor.getColumnIndex("guestsCanModify"));
		// allDay is true only for exactly 1, while hasAlarm and guestsCanModify are true for any
		// non-zero value.
		if (allDay == 1) {
			scheduleData.allDay = true;
		} else {
			scheduleData.allDay = false;
		}
		if (hasAlarm == 0) {
			scheduleData.hasAlarm = false;
		} else {
			scheduleData.hasAlarm = true;
		}
		if (guestsCanModify == 0) {
			scheduleData.guestsCanModify = false;
		} else {
			scheduleData.guestsCanModify = true;
		}
		// sealData is loaded only when a helper is given, keyed by the event id as a string.
		// getEventData(Context) and getEventData3 pass null, so their items keep sealData null.
		if (dbHelper != null) {
			scheduleData.sealData = SealView.selectScheduleSealData(dbHelper, Integer.toString(scheduleData.eventId));
		}
		return scheduleData;
	}

	// イベントの追加
	public static Uri insertEvent(Context context, ContentValues values) {
		// Returns the URI the provider gives the new event row.
		return context.getContentResolver().insert(getEventsUri(), values);
	}

	// イベントの更新
	public static void updateEvent(Context context, Uri uri, ContentValues values) {
		// No selection is passed, so every row addressed by uri is updated, for example a single
		// event from getEventUri; the updated-row count is logged.
		int updateNum = context.getContentResolver().update(uri, values, null, null);
		log.i("updateNum:" + updateNum);
	}

	// イベントの削除
	public static void deleteEvent(Context context, Uri uri) {
		// Deletes whatever rows uri addresses, with no further filter.
		context.getContentResolver().delete(uri, null, null);
	}

	// Calendarデータの更新
	public static void updateCalendar(Context context, Uri uri, ContentValues values) {
		// uri is typically from getCalendarUri; every row it addresses gets values.
		context.getContentResolver().update(uri, values, null, null);
	}

	// イベントURIの取得
	public static Uri getEventUri(long eventId) {
		return ContentUris.withAppendedId(getEventsUri(), eventId);
	}

	// カレンダーURIの取得
	public static Uri getCalendarUri(long calendarId) {
		return ContentUris.withAppendedId(getCalendarsUri(), calendarId);
	}

	public static void startCalendarMetafeedSync() {
		Bundle extras = new Bundle();
		// Requests a sync of the calendars authority with the "force" and "metafeedonly" extras
		// set.
		extras.putBoolean("force", true);
		extras.putBoolean("metafeedonly", true);
		ContentResolver.requestSync(null, getCalendarsUri().getAuthority(), extras);
	}

	public static String getCalendarAuthority() {
		// The authority is "calendar" below SDK 8 and "com.android.calendar" from SDK 8 on.
		return (Build.VERSION.SDK_INT < 8) ? "calendar" : "com.android.calendar";
	}

	public static Uri getCalendarsUri() {
		return (Build.VERSION.SDK_INT < 8) ?
			Uri.parse("content://" + getCalendarAuthority() + "/calendars") :
			Uri.parse("content://" + getCalendarAuthority() + "/calendars");
	}

	public static Uri getEventsUri() {
		return (Build.VERSION.SDK_INT < 8) ?
			Uri.parse("content://" + getCalendarAuthority() + "/events") :
			Uri.parse("content://" + getCalendarAuthority() + "/events");
	}

	public static Uri getInstancesUri() {
		// Callers must append a begin and an end in milliseconds as two path segments, as they do
		// with ContentUris.appendId.
		return (Build.VERSION.SDK_INT < 8) ?
			Uri.parse("content://" + getCalendarAuthority() + "/instances/when") :
			Uri.parse("content://" + getCalendarAuthority() + "/instances/when");
	}
}
