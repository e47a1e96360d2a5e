/*
 * Schedules and delivers local reminders for article event dates through AlarmManager broadcasts.
 * For one event date, setLocalNotification registers a "tomorrow" alarm on the previous day and a
 * "today" alarm on the day itself; each is a broadcast to this receiver whose action is the event
 * date and whose type is the alarm kind. onReceive then does one of two things: after boot, time,
 * date, timezone or package-replace broadcasts it re-registers every alarm, and otherwise it posts
 * a notification listing the titles of that date's articles. onReceive and setLocalNotification
 * both return at once while the user's notification preference is off.
 */
package com.renvimex.walkertouch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class LocalNotificationActivity extends BroadcastReceiver {
	
	// アラーム種別の定義
	static final int ALARM_TOMORROW	= 0;
	static final int ALARM_TODAY	= 1;
	static final int ALARM_DAYS		= 2;

	/**
	 * Constructor.
	 */
	public LocalNotificationActivity() {

	}

    /**
     * アラーム発行時に起動するメソッド.
     * @param context	コンテキスト
     * @param intent	アクティビティ登録のインテント
     */
    @Override
	public void onReceive(Context context, Intent intent) {
    	// ユーザー設定にて通知OFFの場合は何もしない
 		if (PreferenceManager.getNotifiFlag()==false) {
    		return;
    	}
    	// ブート時とタイムゾーン変更時のアラーム再登録
		String strAction = intent.getAction();
		
		// System broadcasts carry a standard action, while this class's own alarms carry an event
		// date as their action, so the action alone tells the two apart.
		if (TextUtils.isEmpty(strAction) == false && 
				(strAction.equals(Intent.ACTION_BOOT_COMPLETED)
						|| strAction.equals(Intent.ACTION_TIME_CHANGED)
						|| strAction.equals(Intent.ACTION_TIMEZONE_CHANGED)
						|| strAction.equals(Intent.ACTION_DATE_CHANGED)
						|| strAction.equals(Intent.ACTION_PACKAGE_REPLACED))) {
			// アラームを再登録
			resettingAlarm(context);
			
		}else {
			DatabaseOpenHelper db = DatabaseOpenHelper.getInstance(context);
			String strType = intent.getType();

	    	// Each alarm kind is also checked against its own preference at delivery time, so
	    	// turning one off silences alarms already queued.
	    	if (TextUtils.isEmpty(strType) == false) {
	    		if (strType.equals("tomorrow")) {
	    			if (PreferenceManager.getNotifiTomorrowFlag()==false) {
	    				return;
	    			}
	    		}else if (strType.equals("today")) {
	    			if (PreferenceManager.getNotifiTodayFlag()==false) {
	    				return;
	    			}
	    		}
			}
			// その日のイベントを通知し、タップでその日のカレンダーを開く
			StringBuilder text = new StringBuilder();
			// The action string is the event date set in setLocalNotification; the titles of all
			// matching articles are joined with newlines.
			for (DatabaseDao.ArticleData data : DatabaseDao.selectArticleData(db, strAction)) {
				text.append(text.length() > 0 ? "\n" : "").append(data.title);
			}
			if (text.length() > 0) {
				// The event date is passed as the page parameter of the deep link, so tapping the
				// notification opens that day.
				Intent day = new Intent(context, MainTabActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse("zeekwatmm://day?page=" + strAction));
				MyGcmListenerService.sendLocalNotification(context, PendingIntent.getActivity(context, 0, day, PendingIntent.FLAG_ONE_SHOT),
						".local_notification2", "Local notification", context.getString(R.string.gcm_notification_title), text.toString(), -1);
			}
		}
	}

	/**
     * LocalNotification を設定するメソッド
     * <p>
     *	ユーザー設定にしたがって
     * @param context		コンテキスト
     * @param id			ID
     * @param strEventDate	イベント日付
     */
	static void setLocalNotification(Context context, String id, String strEventDate){
		// ユーザー設定にて通知OFFの場合は何もしない
		if ( PreferenceManager.getNotifiFlag()==false) {
			return;
		}

		// ALARM設定済みの場合はALARM取り消し処理を行う
		if (TextUtils.isEmpty(id) == false) {
			// Alarms for the given date are cancelled and then every article's alarms are rebuilt;
			// resettingAlarm passes a null id, so this block does not recurse.
			cancelAlarm(context, id);

			// アラームを再登録
			resettingAlarm(context);
		}
		
		// Both times become yyyyMMddHHmm numbers, whose numeric order matches time order, so a
		// plain > comparison tells whether an alarm is still ahead.
		String strNowDate =DateUtl.calToStr(Calendar.getInstance(), "yyyyMMddHHmm");
		long nNowDate	= Long.parseLong(strNowDate);

		// strEventDate must start with yyyyMMdd, and a shorter or non-numeric value throws. The
		// month is reduced by one because Calendar months are zero-based.
		int nYear	= Integer.parseInt(strEventDate.substring(0, 4 ));
		int nMonth	= Integer.parseInt(strEventDate.substring(4, 6 ))-1;
		int nDate	= Integer.parseInt(strEventDate.substring(6, 8 ));
		
		// Preferences store times as HHMM integers; 1930, for example, splits into hour 19 and
		// minute 30 below.
		int nLatestAlarmTomorrow = PreferenceManager.getNotifiAlarmTomorrow();
		int nLatestAlarmToday = PreferenceManager.getNotifiAlarmToday();

		Calendar cal = Calendar.getInstance();

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		for (int ii = 0; ii < ALARM_DAYS; ii++) {
			boolean bAlarmFlg=false;
			if(ii==ALARM_TOMORROW){
				bAlarmFlg = PreferenceManager.getNotifiTomorrowFlag();
			} else if(ii==ALARM_TODAY){
				bAlarmFlg = PreferenceManager.getNotifiTodayFlag();
			}
			
			int hour = 0;
			int minute = 0;
			
			if(ii==ALARM_TOMORROW){
				hour = nLatestAlarmTomorrow / 100;
				minute= nLatestAlarmTomorrow % 100;
			} else if(ii==ALARM_TODAY){
				hour = nLatestAlarmToday / 100;
				minute= nLatestAlarmToday % 100;
			}
			
			String alarmtype = "";
			if(ii==ALARM_TOMORROW){
				alarmtype="tomorrow";
			} else if(ii==ALARM_TODAY){
				alarmtype="today";
			} 
			
			cal.set(nYear, nMonth, nDate, hour, minute, 0);  
	       
			String strAlarmDate;

			// Stepping back a day through Calendar rolls across month and year ends, so an event
			// on the first of a month gets its reminder on the last day of the month before.
			if(ii==ALARM_TOMORROW){
				// 前日に通知する
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}
			
			// アラーム設定日時
			strAlarmDate = DateUtl.calToStr(cal, "yyyyMMddHHmm");
			long nAlarmDate = Long.parseLong(strAlarmDate);
			
			// アラーム登録を行う
			PendingIntent sender;
			// PendingIntent matching compares action, type and component, so each date and kind
			// pair gets its own alarm under request code 0, and registering it again replaces the
			// earlier one.
			Intent intent = new Intent(context, LocalNotificationActivity.class);
			intent.setAction(strEventDate);
			intent.setType(alarmtype);
			sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			
			// An alarm that is disabled or already past is cancelled instead, which clears any
			// earlier registration for the same date and kind.
			if(bAlarmFlg == true && nAlarmDate>nNowDate){
			    // 設定された時刻にアラームを鳴らす
		    	if (Build.VERSION.SDK_INT >= 23) {
		    		am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		    	}else {
		    		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		    	}
			}else{
				try{
					am.cancel(sender);
				}
		        catch (Exception e){
		        }
			}

		}

	}

	static void resettingAlarm(Context context){
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance(context);
		// Re-registers both alarm kinds for every article this query returns, each with a null id
		// so no cancellation happens first.
		ArrayList<DatabaseDao.ArticleData> array =  DatabaseDao.selectArticleData(db, 4, 0);
		String strEventDate;
		if(array != null && array.size() > 0){
			for(DatabaseDao.ArticleData data : array){
				strEventDate=String.valueOf(data.eventDate);
				if(data.equals(strEventDate)==false){
					LocalNotificationActivity.setLocalNotification(context, null, strEventDate);
		        }
			}
		}
	}
	
	/**
	 * Cancels both alarm kinds for every article the same query returns.
	 */
	static void cancelAlarm(Context context){
		DatabaseOpenHelper db = DatabaseOpenHelper.getInstance(context);
		ArrayList<DatabaseDao.ArticleData> array =  DatabaseDao.selectArticleData(db, 4, 0);
		String strEventDate;
		if(array != null && array.size() > 0){
			for(DatabaseDao.ArticleData data : array){
				strEventDate=String.valueOf(data.eventDate);
				if(data.equals(strEventDate)==false){
					cancelAlarm(context, strEventDate);
				}
			}
		}
	}
	
    /**
     * Builds the same intents as setLocalNotification, with equal action, type, component and
     * request code, so cancel matches the registered broadcasts; alarmtypecount equals ALARM_DAYS.
     */
    static void cancelAlarm(Context context, String strEventDate){

    	try {
    	int alarmtypecount = 2;
    	
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		for (int ii = 0; ii < alarmtypecount; ii++) {
			PendingIntent sender;

			String alarmtype = "";
			if(ii==ALARM_TOMORROW){
				alarmtype="tomorrow";
			} else if(ii==ALARM_TODAY){
				alarmtype="today";
			} 
			Intent intent = new Intent(context, LocalNotificationActivity.class);
			intent.setAction(strEventDate);
			intent.setType(alarmtype);
			sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			am.cancel(sender);
		}
    	}
        catch (Exception e){
        }

	}
}
