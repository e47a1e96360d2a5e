// Stand-in for Google Analytics v4's GoogleAnalytics: hands out trackers that log their hits instead of
// sending them, as there is no analytics service here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics _instance;

	private boolean _dryRun = false;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (_instance == null)
			_instance = new GoogleAnalytics();
		return _instance;
	}

	public boolean getAppOptOut() {
		return false;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	// Hits are logged as they are sent, so there is no queue to dispatch.
	public void setLocalDispatchPeriod(int seconds) {
	}

	public void setDryRun(boolean dryRun) {
		_dryRun = dryRun;
	}

	boolean isDryRun() {
		return _dryRun;
	}
}
