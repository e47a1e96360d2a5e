// Stand-in for Crosswalk's XWalkResourceClient: the loading callbacks of an XWalkView. By default a
// page loads where it links, a bad certificate is refused and an auth request is cancelled.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

public class XWalkResourceClient {
	public XWalkResourceClient(XWalkView view) {
	}

	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

	public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
		callback.onReceiveValue(false);
	}

	public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
		handler.cancel();
	}
}
