package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The home page's jobs: version check, back key, category tabs, cells, reload, bottom bar, notice, widgets. */
public class HomeJobTest extends AppTestBase {

	/** The categories in the older CATEGORY_LIST form: each middle category becomes a home cell. */
	static final String OLD_CATEGORIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><CATEGORY_LIST>"
			+ "<CATEGORY ID=\"11\" CATEGORY=\"news\"><NAME>City news</NAME><MIDDLE_CATEGORY_LIST>"
			+ "<MIDDLE_CATEGORY ID=\"0\" COLOR=\"#30a0a0\" TARGET=\"weather\" SIZE=\"WIDE\"><NAME>Weather</NAME></MIDDLE_CATEGORY>"
			+ "<MIDDLE_CATEGORY ID=\"1\" COLOR=\"#2a7ab0\" TARGET=\"list\"><NAME>City</NAME>"
			+ "<PICK_UP CONTENT_ID=\"1101\" TARGET=\"detail\"><TITLE>New riverside bus line</TITLE></PICK_UP></MIDDLE_CATEGORY>"
			+ "<MIDDLE_CATEGORY ID=\"2\" COLOR=\"#8a4ab0\" TARGET=\"list\"><NAME>Culture</NAME></MIDDLE_CATEGORY>"
			+ "</MIDDLE_CATEGORY_LIST></CATEGORY></CATEGORY_LIST></ROOT>";

	// A newer version on the server stops the start at the update dialog; Continue (same major) goes on.
	@Test
	public void newerVersionOnTheServerAsksToUpdate() {
		serveData("url_list.xml", data("url_list.xml").replace(">1.0.0<", ">1.1.0<"));
		launch();
		AlertDialog update = waitForDialog("新しいバージョンが公開されています。最新版に更新してからご利用ください。");
		assertEquals("終了", update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Google Play", update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse("the start waits", top().getDataLoadEndFlag());
		update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor("the home page", () -> top().getDataLoadEndFlag());
		assertNotNull(findText(main.getWindow().getDecorView(), "News"));
	}

	// Back closes the settings panel, then a list level, and at the top asks whether to quit.
	@Test
	public void backClosesPanelsAndLevelsThenQuits() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		assertEquals(View.VISIBLE, MainTabActivity.configView.getVisibility());
		key(KeyEvent.KEYCODE_BACK);
		idle(500);
		assertEquals(View.GONE, MainTabActivity.configView.getVisibility());
		assertEquals("the header's settings button is back", HeaderView.BUTTON_CONFIG, MainTabActivity.headerView.leftButtonState);

		deliver(linkIntent("zeekwatmm://search?query=market"));
		View screen = main.getWindow().getDecorView();
		assertNotNull(findText(screen, "Night market"));
		key(KeyEvent.KEYCODE_BACK);
		idle(1000);
		assertFalse("the list closed", describe(main).contains("Night market"));
		assertTrue("the home page", describe(main).contains("HomeContentsView"));

		key(KeyEvent.KEYCODE_BACK);
		AlertDialog quit = waitForDialog("WalkerTouchを終了しますか？");
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	// Tapping a tab's label shows its page, a swipe shows the next one (a web tab: WebJobTest).
	@Test
	public void categoryTabsByTapAndSwipe() {
		startApp();
		closeDialogs();
		assertEquals("Home", page());
		tap("News");
		idle(600);
		assertEquals("News", page());
		swipe(true);
		assertEquals("Events", page());
		swipe(false);
		assertEquals("News", page());
	}

	// Home cells of a blank content type take no taps; the older list's middle-category cells do, and open their list.
	@Test
	public void middleCategoryCellOpensItsList() {
		startApp();
		closeDialogs();
		for (View cell : cells()) {
			assertNull("a cell with no content type", tapTarget(cell));
		}
		serveData("categories.xml", OLD_CATEGORIES);
		drag(0, 700);
		settle();
		View city = null;
		for (View cell : cells()) {
			if (findText(cell, "City") != null) {
				city = cell;
			}
		}
		assertNotNull("the pick-up shown on its middle category", findText(city, "New riverside bus line"));
		tap(tapTarget(city));
		idle(600);
		View screen = main.getWindow().getDecorView();
		assertNotNull(findText(screen, "Street market returns"));
		assertNull("another middle category", findText(screen, "Library opens late on Fridays"));
	}

	// A pull reloads the home page from the server; so does coming back when the server's list is newer.
	@Test
	public void reloadByPullAndByNewerServerList() {
		startApp();
		closeDialogs();
		String categories = data("categories.xml");
		serveData("categories.xml", categories.replace(">News</NAME>", ">Latest</NAME>"));
		drag(0, 700);
		settle();
		assertNotNull(findText(main.getWindow().getDecorView(), "Latest"));

		serveData("categories.xml", categories.replace(">News</NAME>", ">Today</NAME>"))
				.setLastModified(System.currentTimeMillis() + 60000);
		controller.pause().resume();
		settle();
		waitFor("the reload", () -> findText(main.getWindow().getDecorView(), "Today") != null);
	}

	// The bottom bar's buttons open the Google Maps app's navigation, the Facebook page and the point
	// dialog (the emergency page: WebJobTest; the calendar: CalendarJobTest).
	@Test
	public void bottomBarButtonsOpenTheirTargets() {
		startApp();
		closeDialogs();
		tapBottomBar("マップ");
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity"),
				map.getComponent());
		assertEquals("google.navigation:///", map.getDataString());
		tapBottomBar("Facebook");
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/files/info.html?page=facebook"));
		tapBottomBar("ポイント");
		assertNotNull("sign in first", waitForDialog("Get 10 points for signing in."));
	}

	// The server's notice pops up at the start; its Open button opens the special it names, and once
	// closed the notice is read, so a reload shows it no more.
	@Test
	public void serverNoticeShowsOnceAndIsMarkedRead() {
		String text = "The City walk special is open: museums, parks and the river in one walk.";
		serveData("system.xml", data("system.xml").replace("<HOLIDAYS>", "<NOTICE ID=\"notice-citywalk-1\" TITLE=\"City walk\"><TEXT>"
				+ text + "</TEXT><IMAGE URL=\"${host}/img/notice_600x300.png\"/><BUTTON_YES NAME=\"Open\"/><BUTTON_NO NAME=\"Later\"/>"
				+ "<SPECIAL ID=\"sp1\" NAME=\"City walk\" CATEGORY_ID=\"13\" TARGET=\"special_top\"/><NEW>home</NEW></NOTICE><HOLIDAYS>"));
		startApp();
		AlertDialog notice = waitForDialog(text);
		assertEquals("Open", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("notice-citywalk-1", PreferenceManager.getNoticeIds());
		closeDialogs();
		assertTrue("the special's page", describe(main).contains("\"Museums, parks and the river in one walk.\""));
		key(KeyEvent.KEYCODE_BACK);
		idle(1000);
		drag(0, 700);
		settle();
		assertNull("shown again", dialogWith(text));
	}

	// The weather cell (older list) shows today's weather; a tap opens the weekly forecast.
	@Test
	public void weatherCellOpensWeeklyWeather() {
		serveData("categories.xml", OLD_CATEGORIES);
		startApp();
		closeDialogs();
		View weather = top().getCurrentContentsPage().findViewById(R.id.top_weather_layout);
		assertNotNull("today's highest", findText(weather, "最高 33C"));
		tap(findText(weather, "Old town"));
		String screen = describe(main);
		assertTrue("tomorrow and the day after", screen.contains("\"Few clouds\"") && screen.contains("\"Light rain\""));
	}

	// ---------------------------------------------------------------- the user's hands

	/** The name of the category whose page is on screen. */
	private String page() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(top().getCurrentContentsPage(), "_categoryData"), "name");
	}

	/** The home page's cells. */
	private java.util.List<View> cells() {
		java.util.List<View> list = new java.util.ArrayList<>();
		ViewGroup grid = (ViewGroup)ReflectionHelpers.getField(top().getCurrentContentsPage(), "_cellLayout");
		for (int i = 0; i < grid.getChildCount(); i++) {
			list.add(grid.getChildAt(i));
		}
		return list;
	}

	/** The part of a cell that takes its taps, or null. */
	private static View tapTarget(View cell) {
		ViewGroup g = (ViewGroup)cell;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i).hasOnClickListeners()) {
				return g.getChildAt(i);
			}
		}
		return null;
	}

	/** The user drags a finger over the shown home page by dx, dy. */
	private void drag(float dx, float dy) {
		View page = top().getCurrentContentsPage().getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float x = page.getWidth() / 2f, y = page.getHeight() / 3f;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle(500);
	}

	private void swipe(boolean toNext) {
		drag((toNext ? -0.6f : 0.6f) * top().getCurrentContentsPage().getWidth(), 0);
		idle(500);
	}
}
