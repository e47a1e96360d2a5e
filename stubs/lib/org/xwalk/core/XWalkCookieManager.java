// Stand-in for Crosswalk's XWalkCookieManager, on Android's CookieManager, whose cookies the WebView
// under each XWalkView uses.
package org.xwalk.core;

import android.webkit.CookieManager;

/**
 * Each call goes to Android's single CookieManager, so every instance shares its cookies.
 */
public class XWalkCookieManager {
	private final CookieManager _manager = CookieManager.getInstance();

	public void setAcceptCookie(boolean accept) {
		_manager.setAcceptCookie(accept);
	}

	@SuppressWarnings("deprecation")
	public void setAcceptFileSchemeCookies(boolean accept) {
		CookieManager.setAcceptFileSchemeCookies(accept);
	}

	@SuppressWarnings("deprecation")
	public void removeExpiredCookie() {
		_manager.removeExpiredCookie();
	}

	public void setCookie(String url, String value) {
		_manager.setCookie(url, value);
	}

	public String getCookie(String url) {
		return _manager.getCookie(url);
	}

	public void flushCookieStore() {
		_manager.flush();
	}
}
