package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** The rules and error paths under the home page: the version gate, a missing server list, a failed request. */
public class HomeRulesTest extends AppTestBase {

	// A newer major version leaves no Continue: only Quit and the store, which opens the app's store page and ends the app.
	@Test
	public void newerMajorVersionOffersOnlyTheStore() {
		serveData("url_list.xml", data("url_list.xml").replace(">1.0.0<", ">2.0.0<"));
		launch();
		AlertDialog update = waitForDialog("新しいバージョンが公開されています。最新版に更新してからご利用ください。");
		assertFalse("no Continue", update.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renvimex.walkertouch", store.getDataString());
		assertTrue(main.isFinishing());
	}

	// With no server list to be had (404) and none kept, the start ends at the network error dialog; Quit ends the app.
	@Test
	public void missingServerListEndsTheStart() {
		serveData("url_list.xml", null);
		launch();
		AlertDialog error = waitForDialog("サーバーに接続できませんでした。通信環境の良い場所で再度お試しください。");
		assertFalse("no home page", top().getDataLoadEndFlag());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}

	// A failed list request leaves a retry button and the "Network error." dialog; once the server answers, retry shows the list.
	@Test
	public void failedRequestOffersRetry() {
		startApp();
		closeDialogs();
		serveData("items.xml", null);
		deliver(linkIntent("zeekwatmm://search?query=market"));
		waitForDialog("Network error.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View screen = main.getWindow().getDecorView();
		assertNull(findText(screen, "Night market"));
		serveOwnData();
		tap("再読み込み");
		assertNotNull(findText(screen, "Night market"));
		assertNull("the retry button went", findText(screen, "再読み込み"));
	}
}
