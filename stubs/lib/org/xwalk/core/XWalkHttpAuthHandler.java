// Stand-in for Crosswalk's XWalkHttpAuthHandler: answers the WebView's HTTP auth request.
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

public class XWalkHttpAuthHandler {
	private final HttpAuthHandler _handler;

	XWalkHttpAuthHandler(HttpAuthHandler handler) {
		_handler = handler;
	}

	public void proceed(String username, String password) {
		_handler.proceed(username, password);
	}

	public void cancel() {
		_handler.cancel();
	}
}
