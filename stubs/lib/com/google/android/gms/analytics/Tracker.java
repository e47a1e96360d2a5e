// Stand-in for Google Analytics v4's Tracker: keeps the fields set on it and logs each hit with them
// instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics _analytics;
	private final String _trackingId;
	private final Map<String, String> _fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		_analytics = analytics;
		_trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void set(String key, String value) {
		if (value == null)
			_fields.remove(key);
		else
			_fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(_fields);
		hit.putAll(params);
		Log.i("Tracker", _trackingId + (_analytics.isDryRun() ? " dry run " : " ") + hit);
	}
}
