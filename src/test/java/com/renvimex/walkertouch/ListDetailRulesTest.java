package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules that lists and details rest on: locked (paid) content stays locked; sharing needs the Twitter app. */
public class ListDetailRulesTest extends ListDetailSteps {

	/** The shown dialog says the content is for the paid version; the user cancels it. */
	private void assertPaidDialogAndCancel() {
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), "このコンテンツは有料版でお楽しみ頂けます。"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// キャンセル
		idle(300);
	}

	// LOCK_F="1" on a custom list's row and tag and on a custom detail's tag opens the "paid version" dialog
	// (showMarketDetailDialog) instead of the content; nothing is unlocked.
	@Test
	public void lockedRowsAndTagsOpenThePaidDialog() {
		openLanternFestival();
		openCityWalkOldTown();
		press("Clock tower");
		assertPaidDialogAndCancel();
		assertNotNull("still the list", showing("Places on the City walk"));
		press("Members");
		assertPaidDialogAndCancel();
		assertNotNull("still the list", showing("Places on the City walk"));

		press("Old Town Museum");
		waitFor("the museum's page", () -> showing("The museum tells the story") != null);
		pressView(shownViews(main.getWindow().getDecorView(), TopPageActivity.MultiLineTextView.class).get(0));	// 関連
		press("Members");
		assertPaidDialogAndCancel();
		assertNotNull("still the museum", showing("The museum tells the story"));
	}

	// Without the Twitter app (the phone shares by mail only), the share button offers Twitter's store page.
	@Test
	public void shareWithoutTwitterOffersItsStorePage() {
		openLanternFestival();
		installSharingApp(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		pressView(withBackground(R.drawable.command_bar));
		pressView(withBackground(R.drawable.icon_share_selector));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), app.getString(R.string.share_app_message)));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// the store
		idle(300);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.twitter.android", store.getDataString());
	}
}
