// Stand-in for Crosswalk's XWalkNavigationHistory: moves through the WebView's back/forward history.
package org.xwalk.core;

import android.webkit.WebView;

/**
 * Backward steps become a negative offset for goBackOrForward.
 */
public class XWalkNavigationHistory {
	public enum Direction {
		BACKWARD,
		FORWARD
	}

	private final WebView _webView;

	XWalkNavigationHistory(WebView webView) {
		_webView = webView;
	}

	public void navigate(Direction direction, int steps) {
		_webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
	}

	public boolean canGoBack() {
		return _webView.canGoBack();
	}

	public boolean canGoForward() {
		return _webView.canGoForward();
	}
}
