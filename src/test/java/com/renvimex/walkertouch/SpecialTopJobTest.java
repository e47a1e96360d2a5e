package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The special top page (job 18) and its filters (job 19), opened from a list row as a user would. */
public class SpecialTopJobTest extends AppTestBase {

	/** Searches for the special page and taps its row in the results. */
	private void openCityWalk() {
		startApp();
		closeDialogs();
		deliver(linkIntent("city walk"));
		tap("City walk");
	}

	private boolean onScreen(String text) {
		return findText(main.getWindow().getDecorView(), text) != null;
	}

	/** The tag ribbon labelled label (drawn in pieces: a larger first letter, the rest, a second line). */
	private View ribbon(String label) {
		for (TopPageActivity.MiddleCategoryTextView v : views(top().getWindow().getDecorView(), TopPageActivity.MiddleCategoryTextView.class)) {
			TopPageActivity.CategoryTextData t = v.textData;
			if (v.isShown() && label.equals(t.topText + t.firstText + (t.secontText != null ? t.secontText : ""))) {
				return ((ViewGroup)v.getParent()).getChildAt(1);	// the ribbon's touch area
			}
		}
		throw new AssertionError("no ribbon " + label);
	}

	// A list row of the special opens its page: the server's texts, search box, filters and tags; its search
	// box and a tag then list the special's items that match.
	@Test
	public void specialTopOpensFromAListRowAndSearchesItsItems() {
		openCityWalk();
		assertTrue(onScreen("City walk"));
		assertTrue(onScreen("Museums, parks and the river in one walk."));
		assertTrue(onScreen("Places in the old town"));
		assertTrue(onScreen("Walker Touch city guide"));
		View page = (View)views(main.getWindow().getDecorView(), TopPageActivity.CategoryDetailScrollView.class).get(0).getParent();
		assertTrue("the background image", page.getBackground() instanceof BitmapDrawable);
		EditText box = (EditText)top().findViewById(R.id.search_box_input);
		assertEquals("Search the City walk", box.getHint().toString());

		box.setText("museum");
		top().findViewById(R.id.search_box_button).performClick();
		settle();
		idle(1000);
		assertTrue(onScreen("Old Town Museum"));
		assertTrue("only the special's items", !onScreen("Jazz on the museum steps") && !onScreen("Clock tower"));

		tap("戻る");
		ribbon("Free").performClick();
		settle();
		idle(1000);
		assertTrue(onScreen("River park"));
		assertTrue(!onScreen("Old Town Museum") && !onScreen("Botanical garden"));
	}

	// A filter with a REQUEST lists the special's items with that parameter; a picture filter shows its picture;
	// a special_top filter opens that special page.
	@Test
	public void filtersOpenTheirListPictureAndSpecialPage() {
		openCityWalk();
		tap("Places in the old town");
		assertTrue(onScreen("Old Town Museum"));
		assertTrue(onScreen("Clock tower"));
		assertTrue("another area", !onScreen("River park"));

		tap("戻る");
		tap("The walk on one page");
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView picture = views(dialog.getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(picture.getUrl(), picture.getUrl().endsWith("/img/route_map_640x640.png"));
		shadowOf(picture).getWebViewClient().onPageFinished(picture, picture.getUrl());
		assertTrue("shown once loaded", picture.isShown());
		closeDialogs();

		tap("Look anything up on the web");
		assertEquals("Search the web", ((EditText)top().findViewById(R.id.search_box_input)).getHint().toString());
		assertTrue(!onScreen("Places in the old town"));
	}

	// The page's item is got once: the effect plays, the item is kept in My Room (SQLite) and the caption
	// says it is had.
	@Test
	public void getOnTheSpecialPageKeepsItsItem() {
		openCityWalk();
		tap("Get the City walk stamp");
		Activity effect = openStarted();
		View screen = effect.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 1000 && !effect.isFinishing(); frame++) {
			screen.draw(canvas);	// the effect moves a step each frame it draws
		}
		returnResult("special", effect);
		assertEquals("\u300eCity walk stamp\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", ShadowToast.getTextOfLatestToast());
		assertTrue(onScreen("You have the City walk stamp"));
		assertNotNull(DatabaseDao.selectArticleData(DatabaseOpenHelper.getInstance(app), 0, "citywalk-stamp"));
	}

	// Locked filters and tags ask for the paid version instead of opening their lists.
	@Test
	public void lockedFiltersAndTagsAskForThePaidVersion() {
		openCityWalk();
		for (Runnable lockedTap : new Runnable[] { () -> tap("Guided tours for members"), () -> ribbon("Members").performClick() }) {
			lockedTap.run();
			settle();
			AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertNotNull(findText(dialog.getWindow().getDecorView(), "このコンテンツは有料版でお楽しみ頂けます。"));
			closeDialogs();
			assertTrue("the special page stays", onScreen("Places in the old town"));
			assertTrue(!onScreen("Clock tower"));
		}
	}
}
