package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The calendar tab: month, day and event calendars, schedules in the device calendar, links into it. */
public class CalendarJobTest extends ListDetailSteps {

	/**
	 * The device's calendar provider (content://com.android.calendar), which Robolectric lacks: calendars, events and
	 * their instances (one per event, its _id the event's plus 1000) in an in-memory SQLite database.
	 */
	public static class CalendarProvider extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table calendars (_id integer primary key, name text, ownerAccount text, sync_events integer,"
					+ " account_name text, account_type text, calendar_displayName text, calendar_access_level integer,"
					+ " calendar_color integer, visible integer)");
			db.execSQL("create table events (_id integer primary key, calendar_id integer, title text, eventLocation text,"
					+ " description text, rrule text, dtstart integer, dtend integer, allDay integer default 0, hasAlarm integer default 0,"
					+ " guestsCanModify integer default 0, organizer text, eventTimezone text, hasAttendeeData integer)");
			db.execSQL("create view Instances as select e._id + 1000 as _id, e._id as event_id, e.*, e.dtstart as begin, e.dtend as end,"
					+ " c.calendar_access_level, c.visible from events e join calendars c on c._id = e.calendar_id");
			db.execSQL("insert into calendars values (1, 'me', 'me@example', 1, 'me@example', 'com.google', 'My calendar', 700, 0, 1)");
			return true;
		}

		private static String table(Uri uri) {
			return uri.getPathSegments().get(0);
		}

		private static String where(Uri uri, String selection) {
			List<String> path = uri.getPathSegments();
			String id = path.size() == 2 && !path.get(0).equals("instances") ? "_id = " + path.get(1)
					: path.size() == 4 ? "begin < " + path.get(3) + " and end > " + path.get(2) : null;
			return id == null ? selection : selection == null ? id : "(" + selection + ") and " + id;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String table = table(uri).equals("instances") ? "Instances" : table(uri);
			return db.query(table, projection, where(uri, selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update(table(uri), values, where(uri, selection), args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), where(uri, selection), args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The device's media store (content://media), which Robolectric lacks: its images and videos in SQLite, each a 64x48 PNG. */
	public static class MediaProvider extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File png = new File(getContext().getCacheDir(), "media.png");
			try (OutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
			return ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String table : new String[] { "images", "video" }) {
				db.execSQL("create table " + table + " (_id integer primary key, mime_type text, date_modified integer, datetaken integer,"
						+ " _data text, orientation integer default 0)");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private CalendarProvider provider;

	@Before
	public void setUpProvider() {
		provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarDao.getCalendarAuthority());
	}

	/** Puts an event in the device calendar, as another calendar app would; returns its event id. */
	private long putEvent(String title, Calendar begin, int hours, String location) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("eventLocation", location);
		v.put("dtstart", begin.getTimeInMillis());
		v.put("dtend", begin.getTimeInMillis() + hours * 3600000L);
		return ContentUris.parseId(provider.insert(CalendarDao.getEventsUri(), v));
	}

	private static Calendar today(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A finger tap at (x, y) of the view. */
	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** From the start, the user opens the calendar tab with the bottom bar's calendar button. */
	private void openCalendarTab() {
		startApp();
		closeDialogs();
		tapBottomBar(C.getStr(R.string.bottom_tab_calendar));
	}

	/** Where the month calendar on screen shows the day of its month, in the calendar view's coordinates. */
	private float[] cellOf(int day) {
		View cell = cell(day);
		int[] at = new int[2], base = new int[2];
		cell.getLocationInWindow(at);
		calendar().calendarView.getLocationInWindow(base);
		return new float[] { at[0] - base[0] + cell.getWidth() / 2f, at[1] - base[1] + cell.getHeight() / 2f };
	}

	/** The texts the calendar on screen draws, with where (the day calendar draws on its own surface). */
	private Map<String, PointF> drawnTexts() {
		Map<String, PointF> texts = new LinkedHashMap<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(BaseCalendar.width, BaseCalendar.height, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.putIfAbsent(text, new PointF(x + 1, y - 1));
				super.drawText(text, x, y, paint);
			}
		};
		calendar().calendarView.getCurrentCalendar().drawOnCanvas(canvas);
		return texts;
	}

	/** A day later in this month than today, if there is one (the month calendar opens a day calendar only for today and later). */
	private static Calendar aDay(int hour) {
		Calendar c = today(hour);
		if (c.get(Calendar.DAY_OF_MONTH) < c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			c.add(Calendar.DATE, 1);
		}
		return c;
	}

	/** The page of the month calendar on screen: its header's views, then the weekdays and the cells. */
	private ViewGroup page() {
		return (ViewGroup)((ViewFlipper)calendar().calendarView.getCurrentCalendar()).getCurrentView();
	}

	/** The month calendar's cell for the day of its month. */
	private ViewGroup cell(int day) {
		Calendar first = (Calendar)calendar().calendarView.getCalendar().clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return (ViewGroup)((ViewGroup)page().findViewById(1000)).getChildAt(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1);
	}

	private boolean hasScheduleMark(int day) {
		for (View v : views(cell(day), View.class)) {
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.a_cal_mark) {
				return true;
			}
		}
		return false;
	}

	/** From the start, on the calendar tab's month the user taps the day, then the date shown below the month: the day's calendar opens. */
	private void openDay(Calendar day) {
		openCalendarTab();
		float[] xy = cellOf(day.get(Calendar.DAY_OF_MONTH));
		tap(calendar().calendarView, xy[0], xy[1]);
		findText(main.getWindow().getDecorView(), C.formatDate(day, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY)).performClick();
		settle();
	}

	/** On the day calendar on screen the user taps the schedule titled title: its detail opens. */
	private Activity openDetail(String title) {
		PointF at = drawnTexts().get(title);
		tap(calendar().calendarView, at.x, at.y);
		return openStarted();
	}

	/** The schedule form on screen, or null. */
	private EditEventView form() {
		List<EditEventView> forms = views(calendar().getWindow().getDecorView(), EditEventView.class);
		return forms.isEmpty() ? null : forms.get(0);
	}

	/** Title and location of each event in the device calendar. */
	private List<String> events() {
		List<String> list = new ArrayList<>();
		try (Cursor c = provider.query(CalendarDao.getEventsUri(), new String[] { "title", "eventLocation" }, null, null, "_id")) {
			while (c.moveToNext()) {
				list.add(c.getString(0) + " @ " + c.getString(1));
			}
		}
		return list;
	}

	// The calendar button opens the calendar tab on this month, each day with a schedule in the device calendar marked.
	@Test
	public void calendarButtonOpensThisMonth() {
		Calendar day = aDay(10);
		putEvent("Dentist", day, 1, "Clinic");
		openCalendarTab();
		assertEquals(MonthCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		assertTrue(findText(main.getWindow().getDecorView(), C.formatDate(day, 524340)).isShown());
		assertTrue("schedule mark", hasScheduleMark(day.get(Calendar.DAY_OF_MONTH)));
		assertFalse("no schedule", hasScheduleMark(day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1));
	}

	// A tapped day shows its date below the month; tapping that opens the day's calendar with its schedules; back returns.
	@Test
	public void tappedDayOpensItsDayCalendarWithItsSchedules() {
		Calendar day = aDay(10);
		putEvent("Dentist", day, 1, "Clinic");
		openDay(day);
		assertEquals(DayCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		Set<String> drawn = drawnTexts().keySet();
		assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(C.formatDate(day, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL),
				"Dentist", "時間：10:00 - 11:00", "場所：Clinic")));
		tap(C.getStr(R.string.titlebar_back));	// the header's back button: the day's month
		assertEquals(MonthCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		assertTrue(findText(main.getWindow().getDecorView(), C.formatDate(day, 524340)).isShown());
	}

	// The month calendar's create button opens the schedule form; saved, the schedule is in the device calendar and marked.
	@Test
	public void createButtonAddsASchedule() {
		openCalendarTab();
		page().getChildAt(2).performClick();	// the header's create button
		EditEventView form = form();
		((EditText)form.findViewById(R.id.title)).setText("Picnic");
		((EditText)form.findViewById(R.id.location)).setText("Park");
		form.findViewById(R.id.save).performClick();
		settle();
		assertEquals(Arrays.asList("Picnic @ Park"), events());
		assertEquals("予定を登録しました", ShadowToast.getTextOfLatestToast());
		assertNull(form());
		// the form starts at the next half hour from now
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 30);
		assertTrue(hasScheduleMark(start.get(Calendar.DAY_OF_MONTH)));
	}

	// The detail's edit button reopens the schedule in the form; saved, the device calendar and the day's calendar have
	// the change, and the schedule keeps its spot and its seal.
	@Test
	public void scheduleIsEditedFromItsDetail() {
		Calendar day = aDay(10);
		String eventId = Long.toString(putEvent("Dentist", day, 1, "Clinic"));
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		DatabaseDao.ArticleData spot = new DatabaseDao.ArticleData();
		spot.articleId = eventId;
		spot.type = DatabaseDao.ArticleData.TYPE_SCHEDULE;
		spot.categoryId = "13";
		spot.contentId = "1301";
		spot.title = "Old Town Museum";
		spot.text = "";
		spot.imageUrl = "https://api.service.example/img/museum.png";
		DatabaseDao.insertArticleData(helper, spot);
		SealView.SealData seal = new SealView.SealData();
		seal.type = SealView.SealData.TYPE_SCHEDULE;
		seal.eventId = eventId;
		seal.sealId = "star";
		seal.imageUrl = "https://api.service.example/img/seal_star_96x96.png";
		SealView.insertSealData(helper, seal);
		openDay(day);
		Activity detail = openDetail("Dentist");
		detail.findViewById(R.id.edit).performClick();
		returnResult("calendar", detail);
		EditEventView form = form();
		EditText title = form.findViewById(R.id.title);
		assertEquals("Dentist", title.getText().toString());
		title.setText("Dentist, second visit");
		form.findViewById(R.id.save).performClick();
		settle();
		assertEquals(Arrays.asList("Dentist, second visit @ Clinic"), events());
		assertEquals("予定を更新しました", ShadowToast.getTextOfLatestToast());
		Set<String> drawn = drawnTexts().keySet();
		assertTrue(drawn.toString(), drawn.contains("Dentist, second visit") && !drawn.contains("Dentist"));
		assertEquals("Old Town Museum", DatabaseDao.selectScheduleSpotData(helper, eventId).get(0).title);
		assertEquals("star", SealView.selectScheduleSealData(helper, eventId).sealId);
	}

	// The detail's delete button, confirmed, removes the schedule from the device calendar and the day's calendar.
	@Test
	public void scheduleIsDeletedFromItsDetail() {
		Calendar day = aDay(10);
		putEvent("Dentist", day, 1, "Clinic");
		putEvent("Lunch", aDay(13), 1, "Cafe");
		openDay(day);
		Activity detail = openDetail("Dentist");
		detail.findViewById(R.id.delete).performClick();
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		returnResult("calendar", detail);
		assertEquals(Arrays.asList("Lunch @ Cafe"), events());
		Set<String> drawn = drawnTexts().keySet();
		assertTrue(drawn.toString(), drawn.contains("Lunch") && !drawn.contains("Dentist"));
	}

	// zeekwatmm://calendar?page=yyyyMM opens the calendar tab on that month; zeekwatmm://day?page=yyyyMMdd on that day's calendar.
	@Test
	public void calendarAndDayLinksOpenTheirMonthAndDay() {
		Calendar day = today(18);
		day.add(Calendar.DATE, 40);
		putEvent("Concert", day, 2, "Hall");
		startApp();
		closeDialogs();
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, 3);
		deliver(linkIntent("zeekwatmm://calendar?page=" + DateUtl.calToStr(month, "yyyyMM")));
		assertEquals(MonthCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		assertTrue(findText(main.getWindow().getDecorView(), C.formatDate(month, 524340)).isShown());

		deliver(linkIntent("zeekwatmm://day?page=" + DateUtl.calToStr(day, "yyyyMMdd")));
		assertEquals(DayCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		Set<String> drawn = drawnTexts().keySet();
		assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(C.formatDate(day, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL), "Concert")));
	}

	// A photo taken on a day is that day's digest on its day calendar; tapped, it opens in the device's viewer.
	@Test
	public void dayPhotoOpensInTheViewer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues photo = new ContentValues();
		photo.put("mime_type", "image/jpeg");
		photo.put("datetaken", today(10).getTimeInMillis());
		photo.put("_data", "/sdcard/DCIM/photo.jpg");
		Uri uri = Robolectric.setupContentProvider(MediaProvider.class, "media").insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		startApp();
		closeDialogs();
		deliver(linkIntent("zeekwatmm://day?page=" + DateUtl.calToStr(today(10), "yyyyMMdd")));
		assertFalse(drawnTexts().containsKey(C.getStr(R.string.daycalendar_text1)));
		// the digest: the band under the date
		tap(calendar().calendarView, BaseCalendar.width / 2f, BaseCalendar.width / 10f + BaseCalendar.width * 3 / 8f);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getData());
	}

	// The day calendar's today button turns back to today's page, which holds the whole day: a photo taken just after
	// midnight is its digest.
	@Test
	public void todayButtonTurnsBackToTheWholeOfToday() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues photo = new ContentValues();
		photo.put("mime_type", "image/jpeg");
		photo.put("datetaken", today(0).getTimeInMillis() + 1000);
		photo.put("_data", "/sdcard/DCIM/photo.jpg");
		Robolectric.setupContentProvider(MediaProvider.class, "media").insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		startApp();
		closeDialogs();
		Calendar later = today(0);
		later.add(Calendar.DATE, 3);
		deliver(linkIntent("zeekwatmm://day?page=" + DateUtl.calToStr(later, "yyyyMMdd")));
		drawnTexts();
		tap(calendar().calendarView, C.dpScale(8 + 41), BaseCalendar.width / 20f);	// the header's today button
		DayCalendar day = (DayCalendar)calendar().calendarView.getCurrentCalendar();
		for (int frame = 0; frame < 100; frame++) {
			day.update();	// the render thread's frames turn the page
		}
		Set<String> drawn = drawnTexts().keySet();
		assertTrue(drawn.toString(), drawn.contains(C.formatDate(today(0), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)));
		assertFalse(drawn.contains(C.getStr(R.string.daycalendar_text1)));
	}

	// A detail's calendar, once got, opens from its row as the event calendar the server sends: its filters, each event
	// on its day, the day's events listed under the month; an event opens its detail under a sub topic of the top page
	// (showTopCategoryDetail(…, 2)), whose back button returns to the calendar tab (backToOtherTab, deleteSubTopic).
	@Test
	public void gotCalendarOpensTheEventCalendar() {
		openLanternFestival();
		press("Get the event calendar");
		playEffect(startedActivity());
		press("City events");
		waitFor("the event calendar", () -> calendar().getWindow().getDecorView().isShown());
		assertEquals(EventMonthCalendar.class, calendar().calendarView.getCurrentCalendar().getClass());
		assertTrue(onScreen("Area選択") && onScreen("Price選択"));
		// items.xml: the River concert is today; no event of the calendar is on the days next to it
		Calendar today = today(0);
		assertEquals(1, views(cell(today.get(Calendar.DAY_OF_MONTH)), AsyncImageView.class).size());
		int other = aDay(0).get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH) ? today.get(Calendar.DAY_OF_MONTH) + 1 : today.get(Calendar.DAY_OF_MONTH) - 1;
		assertTrue(views(cell(other), AsyncImageView.class).isEmpty());

		float[] xy = cellOf(today.get(Calendar.DAY_OF_MONTH));
		tap(calendar().calendarView, xy[0], xy[1]);
		idle(1000);
		tap("River concert");
		assertTrue(top().getWindow().getDecorView().isShown());
		assertTrue(onScreen("An open-air concert on the river bank."));
		press("戻る");
		assertTrue(calendar().getWindow().getDecorView().isShown());
		assertFalse("the sub topic closed", (boolean)ReflectionHelpers.getField(top(), "subTopicFlag"));
	}

	// A schedule tapped on the day calendar opens its detail, with its seal (kept by the seal screen, which the first
	// commit lacks) downloaded to the seal cache.
	@Test
	public void scheduleOpensItsDetailWithItsSeal() {
		Calendar day = aDay(10);
		SealView.SealData seal = new SealView.SealData();
		seal.type = SealView.SealData.TYPE_SCHEDULE;
		seal.eventId = Long.toString(putEvent("Dentist", day, 1, "Clinic"));
		seal.sealId = "star";
		seal.imageUrl = "https://api.service.example/img/seal_star_96x96.png";
		SealView.insertSealData(DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication()), seal);
		openDay(day);
		Activity detail = openDetail("Dentist");
		assertEquals(ScheduleDetailActivity.class, detail.getClass());
		View screen = detail.getWindow().getDecorView();
		for (String text : new String[] { "Dentist", "My calendar", "Clinic", C.formatDate(day, 32787) }) {
			assertNotNull(text, findText(screen, text));
		}
		ImageView image = detail.findViewById(R.id.seal);
		waitFor("the seal", () -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());
		assertTrue(new File(C.getCacheDirName() + "/seal/" + C.getStringDigest(seal.imageUrl)).isFile());
	}
}
