// Stand-in for Crosswalk's XWalkInitializer: the runtime is Android's own WebView and is always there,
// so initialising starts at once and completes on the activity's next turn of the main thread.
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {
	public interface XWalkInitListener {
		void onXWalkInitStarted();

		void onXWalkInitCancelled();

		void onXWalkInitFailed();

		void onXWalkInitCompleted();
	}

	private final XWalkInitListener _listener;

	public XWalkInitializer(XWalkInitListener listener, Activity activity) {
		_listener = listener;
	}

	public boolean initAsync() {
		_listener.onXWalkInitStarted();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_listener.onXWalkInitCompleted();
			}
		});
		return true;
	}
}
