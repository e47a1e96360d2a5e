package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Event reminders: alarms the day before and on the day of each event kept as an article of type 4 (which the first
 * commit's code reads everywhere but never writes: the test keeps one), and the notification an alarm posts.
 */
public class LocalNotificationTest extends AppTestBase {

	private static Calendar day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void keepEvent(String title, Calendar date) {
		DatabaseDao.ArticleData data = new DatabaseDao.ArticleData();
		data.articleId = "";
		data.type = DatabaseDao.ArticleData.TYPE_EVENT;
		data.categoryId = "12";
		data.contentId = "1201";
		data.title = title;
		data.text = " ";
		data.imageUrl = "https://api.service.example/img/event_lantern.png";
		data.eventDate = Integer.parseInt(DateUtl.calToStr(date, "yyyyMMdd"));
		data.registTime = System.currentTimeMillis();
		DatabaseDao.insertArticleData(DatabaseOpenHelper.getInstance(app), data);
	}

	/** The phone restarts: the boot broadcast reaches the app's receiver. */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The alarms' times, in seconds. */
	private static List<Long> times(List<ScheduledAlarm> alarms) {
		List<Long> list = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms) {
			list.add(alarm.getTriggerAtMs() / 1000);
		}
		Collections.sort(list);
		return list;
	}

	// At boot the receiver sets the alarms of the days with kept events: the day before at 20:00 and on the day at
	// 8:00. The alarm posts a notification of the day's events; tapped, it opens that day's calendar.
	@Test
	public void bootSetsAlarmsThatPostTheEventsAndOpenTheirDay() {
		startApp();
		closeDialogs();
		keepEvent("Lantern festival", day(3, 0));
		keepEvent("Night market", day(3, 0));
		boot();
		assertEquals(List.of(day(2, 20).getTimeInMillis() / 1000, day(3, 8).getTimeInMillis() / 1000), times(alarms()));
		shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(1));
		settle();
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals(C.getStr(R.string.gcm_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Set.of("Lantern festival", "Night market"), Set.of(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().split("\n")));
		deliver(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(DayCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		assertEquals(DateUtl.calToStr(day(3, 0), "yyyyMMdd"), DateUtl.calToStr(calendar().calendarView.getCalendar(), "yyyyMMdd"));
	}

	// Alarms follow the notification settings and skip times past; an alarm for a day with no events left posts nothing.
	@Test
	public void alarmsFollowTheSettings() {
		startApp();
		keepEvent("Yesterday's fair", day(-1, 0));
		boot();
		assertTrue(alarms().isEmpty());
		keepEvent("Lantern festival", day(3, 0));
		PreferenceManager.setNotifiTomorrowFlag(false);
		boot();
		assertEquals(List.of(day(3, 8).getTimeInMillis() / 1000), times(alarms()));
		PreferenceManager.setNotifiFlag(false);
		shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		settle();
		PreferenceManager.setNotifiFlag(true);
		app.sendBroadcast(new Intent(app, LocalNotificationActivity.class).setAction(DateUtl.calToStr(day(4, 0), "yyyyMMdd")).setType("today"));
		settle();
		assertTrue(notifications().isEmpty());
	}
}
