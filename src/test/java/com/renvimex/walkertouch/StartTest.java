/*
 * Checks the app's first start: the four tab labels, no category meant for another platform, the
 * home view on screen, two list files saved locally, and the sign-in prompt's text.
 */
package com.renvimex.walkertouch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTestBase {
	// The startup sequence fetches url_list, special_list and category_list and builds the home page from them.
	@Test
	public void startShowsTheHomePageBuiltFromTheServer() {
		startApp();
		View screen = main.getWindow().getDecorView();
		for (String tab : new String[] { "Home", "News", "Events", "Guide" }) {
			assertNotNull(tab, findText(screen, tab));
		}
		assertNull("a category for another platform", findText(screen, "Not for this app"));
		View home = top().findViewById(R.id.home_content_view);
		assertTrue("the home page on screen", home instanceof HomeContentsView && home.isShown());
		// These files show that startup stored the server's lists locally, not only that it
		// displayed them.
		assertTrue("special_list", new File(C.getLocalFileName("special_list.data")).isFile());
		assertTrue("category_list", new File(C.getLocalFileName("category/category_list.xml")).isFile());
		// closeDialogs() is not called in this test, so shownDialog() is still the first start's
		// sign-in prompt.
		assertNotNull("special_list's sign-in text in the first start's prompt",
				findText(shownDialog().getWindow().getDecorView(), "Sign in to collect points.\nYour points stay with your account."));
	}
}
