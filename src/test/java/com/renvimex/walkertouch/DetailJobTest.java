package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A category detail and a custom detail with what their rows open, getting an item, video, share, banners (the sub-topic back path: CalendarJobTest). */
public class DetailJobTest extends ListDetailSteps {

	// showCategoryDetail → CategoryDetailTask → parseCategoryDetailData → setDetailLayout: the page with its texts,
	// ADD_INFO rows and weather, whose row opens that area's weekly weather.
	@Test
	public void categoryDetailShowsItsRowsAndWeather() {
		openLanternFestival();
		assertNotNull(showing("Lantern festival"));
		assertNotNull(showing("Hundreds of paper lanterns hang across the streets"));
		for (String row : new String[] { "Programme", "Photos", "Parade route", "Last year's parade", "City events" }) {
			assertNotNull(row, showing(row));
		}
		press("Weather in the old town");
		assertTrue(top().findViewById(2012) instanceof WeatherWeeklyView);
		assertNotNull(showing("マイエリアに登録"));
	}

	// createDialog (detail info, gallery) and showImageDialog, from the detail's ADD_INFO rows.
	@Test
	public void detailRowsOpenTextGalleryAndImageDialogs() {
		openLanternFestival();
		press("Programme");
		assertTrue(dialogPage().contains("Lantern parade"));
		closeDialog();
		press("Photos");
		assertTrue(dialogPage().contains("/img/lantern_photo2_480x320.png"));
		assertTrue(dialogPage().contains("The parade"));
		closeDialog();
		press("Parade route");
		assertTrue(dialogPage().endsWith("/img/parade_route_640x640.png"));
	}

	// TITLE → parseCustomDetailData → setCustomDetailLayout; its spot section's rows open PointDetailActivity's
	// dialogs, and its contents_button opens the web content, the page loading again on return.
	@Test
	public void customDetailShowsItsSectionsSpotInfoAndContent() {
		openLanternFestival();
		openCityWalkOldTown();
		press("Old Town Museum");
		waitFor("the museum's page", () -> showing("The museum tells the story") != null);
		assertNotNull(showing("History of the city"));
		assertNotNull(showing("Opening hours"));
		assertNotNull("a remark with no image", showing("Free on Sundays"));

		press("アクセス");
		assertTrue(dialogPage().contains("Museum Street 1"));
		closeDialog();

		View page = showing("The museum tells the story");
		press("Open the guide");
		Activity content = startedActivity();
		assertTrue(content instanceof ContentsActivity);
		assertTrue(content.getIntent().getStringExtra("url").contains("/files/guide.html"));
		controller.pause().stop();
		content.finish();
		controller.restart().start().resume();
		waitFor("the page loaded again", () -> showing("The museum tells the story") != null && showing("The museum tells the story") != page);
	}

	// categoryDetailGetItem: the get caption stores the calendar in article_list, plays GetEffectActivity (mode 7),
	// then tells the user; the got item's row now opens its event calendar (CalendarJobTest).
	@Test
	public void getPutsTheItemInMyRoomWithTheEffect() {
		openLanternFestival();
		screenshot(main, "detail-get");
		press("Get the event calendar");
		Activity effect = startedActivity();
		assertEquals(GetEffectActivity.MODE_GET_ITEM_MYROOM, effect.getIntent().getIntExtra("mode", 0));
		assertNotNull("stored", DatabaseDao.selectArticleData(DatabaseOpenHelper.getInstance(app), 2, "cal1"));
		playEffect(effect);
		assertEquals("『City events』\nをゲットしました。", ShadowToast.getTextOfLatestToast());
		assertNotNull(showing("Open the event calendar"));
	}

	// Leaving the page empties ImageCache; coming back, the get plays its effect with the image the bubble holds.
	@Test
	public void getAfterComingBackToThePagePlaysTheEffect() {
		GetEffectActivity.bitmap = null; // as in a new process: no earlier test's get left its image
		openLanternFestival();
		pressView(top().findViewById(R.id.clickView));
		tap("戻る");
		press("Get the event calendar");
		Activity effect = startedActivity();
		playEffect(effect);
		assertNotNull("stored", DatabaseDao.selectArticleData(DatabaseOpenHelper.getInstance(app), 2, "cal1"));
		assertEquals("『City events』\nをゲットしました。", ShadowToast.getTextOfLatestToast());
	}

	// A video row starts VideoActivity with the row's URL; it plays once the stream is prepared.
	@Test
	public void videoRowPlaysTheVideo() {
		openLanternFestival();
		press("Last year's parade");
		Activity player = startedActivity();
		VideoView video = shownViews(player.getWindow().getDecorView(), VideoView.class).get(0);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/lantern_parade.mp4"));
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
	}

	// share_select → showTweetDialog: the detail's share button hands the article to the user's Twitter app.
	@Test
	public void shareHandsTheArticleToTwitter() {
		openLanternFestival();
		ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
		installSharingApp(composer);
		pressShare();
		Intent tweet = shadowOf(app).getNextStartedActivity();
		assertEquals(composer, tweet.getComponent());
		assertEquals("\n「Lantern festival」 #WT_12_1201\n", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Without the Twitter app, the share button offers the store's page for it.
	@Test
	public void shareWithoutTwitterOffersTheStore() {
		openLanternFestival();
		pressShare();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertNotNull(findText(dialog.getWindow().getDecorView(), "シェアするにはアプリが必要です。ストアを開きますか？"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();	// ストアへ
		idle(100);
		assertEquals(Uri.parse("market://details?id=com.twitter.android"), shadowOf(app).getNextStartedActivity().getData());
	}

	// Banners open what their TARGET names: the detail's banner a special top, the list's banner a detail.
	@Test
	public void bannersOpenTheirTargets() {
		openLanternFestival();
		pressView(top().findViewById(R.id.clickView));
		assertNotNull("the special top", showing("Museums, parks and the river in one walk."));
		press("Old town");
		pressView(shownViews(main.getWindow().getDecorView(), AsyncImageView.class).get(0));
		assertNotNull("the detail", showing("Hundreds of paper lanterns hang across the streets"));
	}
}
