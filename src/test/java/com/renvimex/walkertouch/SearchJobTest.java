package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Searching: the search input screen, the word search zone, the search assistant's intent. */
public class SearchJobTest extends ListDetailSteps {

	private boolean listShown() {
		return !shownViews(main.getWindow().getDecorView(), AbsListView.class).isEmpty();
	}

	/** The search box cell's tap: SearchInputActivity for the special sp1, for a result (code 8). */
	private Activity openSearchInput() {
		Intent intent = new Intent(top(), SearchInputActivity.class).putExtra("tab_id", "home")
				.putExtra("specialEventId", "sp1").putExtra("hint", "Search the City walk")
				.putStringArrayListExtra("trend_words", new ArrayList<>(List.of("museum", "park")));
		top().startActivityForResult(intent, 8);
		return openStarted();
	}

	private static EditText field(Activity activity) {
		return views(activity.getWindow().getDecorView(), EditText.class).get(0);
	}

	// A search box cell opens SearchInputActivity (the cell itself can't show here: its type comes through a
	// blank path). It offers the trend words; the typed word comes back to the top page, which lists the
	// special's items holding it, and is kept in SQLite as a recent word for the next search.
	@Test
	public void searchInputListsTheWordAndRemembersIt() {
		startApp();
		closeDialogs();
		Activity input = openSearchInput();
		assertNotNull("a trend word", findText(input.getWindow().getDecorView(), "museum"));
		field(input).setText("garden");
		field(input).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(input.isFinishing());
		returnResult("special", input);
		assertTrue(onScreen("Botanical garden"));
		assertFalse(onScreen("River park"));

		input = openSearchInput();
		assertNotNull("the recent word", findText(input.getWindow().getDecorView(), "garden"));
	}

	// The word filter of a special page opens the search zone; the word typed there lists the special's items.
	@Test
	public void wordFilterSearchZoneListsTheMatches() {
		openCityWalk();
		tap("Search by name");
		assertTrue("the search zone", top().findViewById(R.id.searchFrame).isShown());
		((EditText)top().findViewById(R.id.searchWord)).setText("park");
		top().findViewById(R.id.searchButton).performClick();
		settle();
		idle(1000);
		assertTrue(onScreen("River park"));
		assertFalse("not on the special", onScreen("New riverside bus line"));
	}

	// A special_top filter opens the special "google", which sends the words of its search box to a web search
	// instead of the server.
	@Test
	public void searchBoxOfTheGoogleSpecialSearchesTheWeb() {
		openCityWalk();
		tap("Look anything up on the web");
		EditText box = top().findViewById(R.id.search_box_input);
		assertEquals("Search the web", box.getHint().toString());
		assertFalse("the City walk's page is gone", onScreen("Places in the old town"));
		box.setText("river park");
		top().findViewById(R.id.search_box_button).performClick();
		settle();
		Intent web = shadowOf(app).getNextStartedActivity();
		Uri url = Uri.parse(web.getStringExtra("url"));
		assertEquals(ContentsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("www.google.com.mm", url.getHost());
		assertEquals("river park", url.getQueryParameter("q"));
	}

	// The search assistant's intent (SEARCH_ACTION with a query) lists the server's results for the words, with
	// no sort label.
	@Test
	public void searchAssistantIntentListsTheResults() {
		startApp();
		closeDialogs();
		deliver(linkIntent("river park"));
		assertTrue(onScreen("River park"));
		assertTrue(onScreen("Route 7 now links the central station with the river park."));
		assertFalse(onScreen("Night market"));
	}

	// An empty search does nothing: the assistant's empty query, a search link without one, the special's
	// search box, the search zone and the search input screen left empty.
	@Test
	public void emptySearchFieldsDoNothing() {
		startApp();
		closeDialogs();
		deliver(linkIntent(""));
		deliver(linkIntent("zeekwatmm://search?query="));
		assertTrue("still the home page", top().findViewById(R.id.home_content_view).isShown());
		assertFalse(listShown());

		Activity input = openSearchInput();
		field(input).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(input.isFinishing());
		input.onBackPressed();
		returnResult("special", input);

		deliver(linkIntent("city walk"));
		tap("City walk");
		top().findViewById(R.id.search_box_button).performClick();
		settle();
		assertTrue("still the special page", onScreen("Places in the old town"));
		tap("Search by name");
		top().findViewById(R.id.searchButton).performClick();
		settle();
		assertTrue("the search zone stays", top().findViewById(R.id.searchFrame).isShown());
		assertFalse(listShown());
	}
}
