package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The special top page and its filters, opened from a list row as a user would (locked ones: ListDetailRulesTest). */
public class SpecialTopJobTest extends ListDetailSteps {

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
		press("Free");
		assertTrue(onScreen("River park"));
		assertTrue(!onScreen("Old Town Museum") && !onScreen("Botanical garden"));
	}

	// A filter with a REQUEST lists the special's items with that parameter; a picture filter shows its picture
	// (a special_top filter: SearchJobTest's Google special).
	@Test
	public void filtersOpenTheirListAndPicture() {
		openCityWalk();
		tap("Places in the old town");
		assertTrue(onScreen("Old Town Museum"));
		assertTrue(onScreen("Clock tower"));
		assertTrue("another area", !onScreen("River park"));

		tap("戻る");
		tap("The walk on one page");
		assertTrue(dialogPage().endsWith("/img/route_map_640x640.png"));
	}

	// The page's item is got once: the effect plays, the item is kept in My Room (SQLite) and the caption
	// says it is had.
	@Test
	public void getOnTheSpecialPageKeepsItsItem() {
		openCityWalk();
		screenshot(main, "special-get");
		tap("Get the City walk stamp");
		playEffect(openStarted());
		assertEquals("\u300eCity walk stamp\u300f\n\u3092\u30b2\u30c3\u30c8\u3057\u307e\u3057\u305f\u3002", ShadowToast.getTextOfLatestToast());
		assertTrue(onScreen("You have the City walk stamp"));
		assertNotNull(DatabaseDao.selectArticleData(DatabaseOpenHelper.getInstance(app), 0, "citywalk-stamp"));
	}
}
