// Stand-in for Crosswalk's XWalkJavascriptResult: answers a JavaScript dialog of the WebView.
package org.xwalk.core;

import android.webkit.JsResult;

public class XWalkJavascriptResult {
	private final JsResult _result;

	XWalkJavascriptResult(JsResult result) {
		_result = result;
	}

	public void confirm() {
		_result.confirm();
	}

	public void cancel() {
		_result.cancel();
	}
}
