package com.renvimex.walkertouch;

import org.junit.Test;

/**
 * The app's start (README): the stub server comes up, MainTabActivity runs its startup sequence to the
 * home page, which is written to target/start.png and described on stdout. With -Dlink=zeekwatmm://…
 * or -Dlink="search words" the user closes the sign-in prompt and that link (or search) is then
 * delivered as a tap on it would be, and its screen is
 * written to target/start-link.png and described.
 */
public class Start extends AppTestBase {
	@Test
	public void start() {
		startApp();
		System.out.println("== home page: " + screenshot(main, "start") + "\n" + describe(main));
		String link = System.getProperty("link", "");
		if (!link.isEmpty()) {
			closeDialogs();
			deliver(linkIntent(link));
			System.out.println("== " + link + ": " + screenshot(shown, "start-link") + "\n" + describe(shown));
		}
	}
}
