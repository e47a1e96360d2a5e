package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rules that lists and details rest on: locked (paid) content stays locked; sharing needs the Twitter app. */
public class ListDetailRulesTest extends ListDetailSteps {

	// LOCK_F="1" on a special top's filter and tag, a custom list's row and tag and a custom detail's tag opens the
	// "paid version" dialog (showMarketDetailDialog) instead of the content; nothing is unlocked.
	@Test
	public void lockedFiltersRowsAndTagsOpenThePaidDialog() {
		openLanternFestival();
		pressView(top().findViewById(R.id.clickView));	// the banner: the City walk
		press("Guided tours for members");
		assertPaidDialogAndCancel();
		press("Members");
		assertPaidDialogAndCancel();
		assertNotNull("still the special page", showing("Places in the old town"));
		assertNull(showing("Clock tower"));

		press("Old town");
		press("Clock tower");
		assertPaidDialogAndCancel();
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
		pressShare();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), app.getString(R.string.share_app_message)));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// the store
		idle(300);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.twitter.android", store.getDataString());
	}
}
