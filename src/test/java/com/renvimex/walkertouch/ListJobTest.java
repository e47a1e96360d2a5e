package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;

/** The category list with its paging, and the custom list, each from the start as the user reaches them. */
public class ListJobTest extends ListDetailSteps {

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// categorySearch → CategorySearchTask → parseCategorySearchList → setCategorySearchLayout: a news detail's
	// related-news tag lists eleven news; the first page holds ten and a footer, scrolling to the footer loads
	// &page=2&num=10, whose short page ends the paging; a row opens its detail.
	@Test
	public void categoryListPagesToItsEndAndOpensARow() {
		startApp();
		closeDialogs();
		deliver(linkIntent("zeekwatmm://search?query=library"));
		press("Library opens late on Fridays");
		pressView(shownViews(main.getWindow().getDecorView(), TopPageActivity.MultiLineTextView.class).get(0));	// 関連
		press("関連ニュース");
		ListView list = list();
		assertNotNull(showing("Related news"));
		assertEquals(10, rows(list));
		assertEquals("the footer that loads the next page", 1, list.getFooterViewsCount());

		scrollToEnd(list);
		assertEquals(11, rows(list));
		assertEquals("a short page ends the paging", 0, list.getFooterViewsCount());
		assertNull("the detail's own news is left out", showing("Library opens late on Fridays"));

		press("Open day at the old mill");
		assertNotNull(showing("See how flour was made a hundred years ago."));
	}

	// DATA_LIST rows with NAME/SUB_NAME → parseCustomSearchList → setCustomSearchLayout: the City walk's "Old town"
	// filter lists its places with the list's head, sort bar and tags; a row opens its (custom) detail.
	@Test
	public void customListShowsItsPlacesAndOpensOne() {
		openLanternFestival();
		openCityWalkOldTown();
		assertNotNull(showing("Places on the City walk"));
		assertNotNull(showing("Along the route"));
		assertEquals(2, rows(list()));
		assertNotNull(showing("History of the city"));
		assertNotNull("the first line of a two-line sub name", showing("Members' tour"));
		assertNull("another part of town", showing("River park"));
		assertNotNull("the tags", showing("Family"));

		press("Old Town Museum");
		waitFor("the museum's page", () -> showing("The museum tells the story of the old town") != null);
	}
}
