package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

/** The settings panel in its modes (mode 5, the login page: AccountJobTest; back: HomeJobTest), and the permission prompts. */
public class SettingsJobTest extends AppTestBase {

	// Mode 0: the header's settings button opens the settings panel under the header.
	@Test
	public void headerButtonOpensTheSettings() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		ConfigView panel = MainTabActivity.configView;
		assertTrue(panel.isShown());
		for (String row : new String[] { "アカウント", "誕生日", "天気エリア", "通知", "カレンダー", "効果音" }) {
			assertNotNull(row, findText(panel, row));
		}
		assertNotNull("the area's name", findText(panel, "Old town"));
		assertNotNull(findText(MainTabActivity.headerView, "閉じる"));
	}

	// Mode 4: the user picks another weather area; it is stored and the top page reloads with its weather.
	@Test
	public void weatherAreaChangeReloadsTheTopPage() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		tap(findText(MainTabActivity.configView, "天気エリア"));
		waitFor("the areas", () -> findText(MainTabActivity.configView, "Riverside") != null);
		tap(findText(MainTabActivity.configView, "Riverside"));
		tap(findText(MainTabActivity.configView, "Hillside"));
		assertEquals("1302439", PreferenceManager.getWeatherArea());
		assertNotNull("back on the settings page", findText(MainTabActivity.configView, "Hillside"));
		tapSettingsButton();
		waitFor("the reloaded top page", () -> top().getDataLoadEndFlag() && "Hillside".equals(TopPageActivity.weatherData.item.areaName));
	}

	// The user sets the birthday (yyyyMMdd) that fortune cells send; the top page reloads when the panel closes.
	// (Mode 7, asked by a tapped fortune cell, can't be reached here: home cells have no content type, see the README.)
	@Test
	public void birthdayIsStoredAndTheTopPageReloads() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		tap(findText(MainTabActivity.configView, "誕生日"));
		DatePickerDialog picker = (DatePickerDialog)shownDialog();
		picker.updateDate(1990, 4, 15);
		tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("19900515", PreferenceManager.getBirthdayDate());
		assertNotNull(findText(MainTabActivity.configView, "1990/05/15"));
		View home = top().findViewById(R.id.home_content_view);
		tapSettingsButton();
		waitFor("the reloaded top page", () -> top().getDataLoadEndFlag() && top().findViewById(R.id.home_content_view) != home);
	}

	// Mode 6: the user turns notifications off; the flag is stored and a push message then posts nothing.
	@Test
	public void notificationSwitchStopsPushNotifications() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		tap(findText(MainTabActivity.configView, "通知"));
		Switch on = (Switch)findText(MainTabActivity.configView, "通知を受け取る");
		assertTrue(on.isChecked());
		on.performClick();
		assertFalse(PreferenceManager.getNotifiFlag());
		Robolectric.setupService(MyGcmListenerService.class).onMessageReceived(new RemoteMessage("/topics/news", Map.of("message", "Street market returns")));
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// Modes 3, 1 and 2: the calendar page stores its switches; the header's back button returns to the
	// settings; the Twitter and Facebook pages show the link state (nothing in the app links them, see the README).
	@Test
	public void subPagesStoreTheirSettings() {
		startApp();
		closeDialogs();
		tapSettingsButton();
		tap(findText(MainTabActivity.configView, "カレンダー"));
		tap(findText(MainTabActivity.configView, "スケジュールを表示"));
		assertFalse(PreferenceManager.getScheduleDisp());
		tap(findText(MainTabActivity.headerView, "戻る"));
		tap(findText(MainTabActivity.configView, "Twitter連携"));
		assertNotNull(findText(MainTabActivity.configView, "未連携"));
		tap(findText(MainTabActivity.headerView, "戻る"));
		tap(findText(MainTabActivity.configView, "Facebook連携"));
		assertNotNull("sign-in offered", findText(MainTabActivity.configView, "ログイン"));
		tapSettingsButton();
		tapSettingsButton();
		assertFalse(MainTabActivity.configView.isShown());
		assertEquals(HeaderView.BUTTON_CONFIG, MainTabActivity.headerView.leftButtonState);
	}

	// The user denies the calendar and storage prompts at startup: each refusal is explained and
	// offers the app's settings, and the start goes on to the home page.
	@Test
	public void deniedPermissionsAtStartupStillReachTheHomePage() {
		allowAtPrompts = false;
		launch();
		int[] refusals = { 0 };
		waitFor("the home page", () -> {
			Dialog d = shownDialog();
			if (d != null && findText(d.getWindow().getDecorView(), "権限がありません") != null) {
				((AlertDialog)d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				refusals[0]++;
			}
			return top() != null && top().getDataLoadEndFlag() && main.findViewById(R.id.titleView).getVisibility() == View.GONE;
		});
		assertEquals("calendar and storage", 2, refusals[0]);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Before the calendar opens, storage is asked for again; refused, the calendar opens all the same.
		tapBottomBar("カレンダー");
		tap(((AlertDialog)shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.getCurrentActivity() instanceof TopCalendarActivity);
	}
}
