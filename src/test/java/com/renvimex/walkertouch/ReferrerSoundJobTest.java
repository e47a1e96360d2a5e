package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ReferrerSoundJobTest extends AppTestBase {
	private static List<String> referrerHits() {
		return ShadowLog.getLogsForTag("Tracker").stream().map(l -> l.msg)
				.filter(m -> m.contains("&ea=InstallReferrer")).collect(Collectors.toList());
	}

	// The store's install referrer goes to analytics as an event; one that comes before analytics starts is kept until the launcher starts it.
	@Test
	public void installReferrerIsSentToAnalytics() {
		ReflectionHelpers.setStaticField(GA.class, "_tracker", null);	// a new process: analytics not started yet
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=flyer"));
		idle(100);
		assertEquals(0, referrerHits().size());
		startApp();
		assertEquals(1, referrerHits().size());
		assertTrue(referrerHits().get(0), referrerHits().get(0).contains("&el=utm_source=flyer"));

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=poster"));
		idle(100);
		assertEquals(2, referrerHits().size());
		assertTrue(referrerHits().get(1), referrerHits().get(1).contains("&el=utm_source=poster"));
	}

	// The back key plays the UI's cancel sound, unless sounds are switched off in the settings.
	@Test
	public void backKeyPlaysTheCancelSound() {
		startApp();
		closeDialogs();
		SoundPool pool = ReflectionHelpers.getStaticField(C.class, "_uiSoundPool");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.cancel4));
		closeDialogs();

		shadowOf(pool).clearPlayed();
		PreferenceManager.setUISoundFlag(false);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.cancel4));
	}
}
