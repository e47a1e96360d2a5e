package com.renvimex.walkertouch;

import static org.junit.Assert.assertEquals;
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
		assertNotNull("url_list", MyApplication.getServerUrl("category_search"));
		assertTrue("special_list", new File(C.getLocalFileName("special_list.data")).isFile());
		assertTrue("category_list", new File(C.getLocalFileName("category/category_list.xml")).isFile());
		assertEquals("special_list's sign-in text", "Sign in to collect points.\nYour points stay with your account.",
				MyApplication.systemConfig.loginText1);
	}

	// A zeekwatmm://search link, tapped while the app runs, shows the server's results for its query.
	@Test
	public void searchLinkShowsTheResults() {
		startApp();
		closeDialogs();
		deliver(linkIntent("zeekwatmm://search?query=market"));
		View screen = main.getWindow().getDecorView();
		assertNotNull(findText(screen, "Street market returns"));
		assertNotNull(findText(screen, "Night market"));
		assertNull(findText(screen, "Library opens late on Fridays"));
	}
}
