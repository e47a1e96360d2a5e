// Stand-in for Crosswalk's XWalkUIClient: the page and dialog callbacks of an XWalkView. By default
// JavaScript dialogs are left to the WebView and a file chooser is answered with no file.
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {
	public enum LoadStatus {
		FINISHED,
		FAILED
	}

	public XWalkUIClient(XWalkView view) {
	}

	public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
		return false;
	}

	public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
		return false;
	}

	public void onPageLoadStarted(XWalkView view, String url) {
	}

	public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
	}

	public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		uploadFile.onReceiveValue(null);
	}
}
