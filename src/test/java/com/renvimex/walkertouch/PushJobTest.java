package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class PushJobTest extends AppTestBase {
	@After
	public void quiet() {
		MyApplication.m_is_loggable = false;
	}

	// The start registers for push: the token goes to the push endpoint, is kept, and is sent to the content server.
	@Test
	public void pushRegistrationSendsTheTokenToTheServer() {
		startApp();
		closeDialogs();
		MyApplication.m_is_loggable = true;	// the app's own log shows its requests
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE);
		waitFor("the token sent", () -> prefs.getBoolean(app.getString(R.string.sentTokenToServer), false));
		waitFor("the token handed on", () -> ReflectionHelpers.getField(top(), "registrationId") != null);
		settle();
		assertNotNull("the endpoint kept", prefs.getString(app.getString(R.string.registration_arn), null));
		String request = "ctl=notification&regist_id=" + ReflectionHelpers.getField(top(), "registrationId");
		assertTrue(request, ShadowLog.getLogsForTag("zeekwat").stream().anyMatch(l -> l.msg.startsWith("HttpConnection: urlConnection") && l.msg.contains(request)));
	}

	// A push message is shown as a notification; tapping it opens the message's link in the running app
	// (switched off in the settings: SettingsJobTest).
	@Test
	public void pushMessageNotifiesAndItsTapOpensTheLink() {
		startApp();
		closeDialogs();
		MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
		Map<String, String> data = new HashMap<>();
		data.put("message", "Tonight: night market by the station");
		data.put("uri", "zeekwatmm://search?query=night");
		service.onMessageReceived(new RemoteMessage("/topics/global", data));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Tonight: night market by the station", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		try {
			shown.get(0).contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), tap.getComponent().getClassName());
		deliver(tap);
		assertTrue(onScreen("Night market"));
	}

	// The old push extras: a topic message opens a message dialog, an event's ids open its detail on the home tab.
	@Test
	public void legacyPushExtrasShowTheMessageOrTheDetail() {
		startApp();
		closeDialogs();
		deliver(new Intent().putExtra("com.parse.Data", "{\"push_hash\":\"h1\",\"alert\":\"Road closed on Sunday\"}"));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(findText(dialog.getWindow().getDecorView(), "Road closed on Sunday"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Data without a push hash is no push: nothing is shown.
		deliver(new Intent().putExtra("com.parse.Data", "{\"alert\":\"Not a push\"}"));
		assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());

		deliver(new Intent().putExtra("notification", "***")
				.putExtra("message", NotificationData.getMessage("Night market", "12", "1202")));
		assertNotNull(findText(main.getWindow().getDecorView(), "Street food and crafts by the station."));
	}
}
