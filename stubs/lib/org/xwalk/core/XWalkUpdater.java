// Stand-in for Crosswalk's XWalkUpdater: the runtime is Android's own WebView, so there is no runtime
// package to fetch; an update asked for is reported cancelled.
package org.xwalk.core;

import android.app.Activity;

public class XWalkUpdater {
	public interface XWalkUpdateListener {
		void onXWalkUpdateCancelled();
	}

	private final XWalkUpdateListener _listener;

	public XWalkUpdater(XWalkUpdateListener listener, Activity activity) {
		_listener = listener;
	}

	public boolean updateXWalkRuntime() {
		_listener.onXWalkUpdateCancelled();
		return false;
	}
}
