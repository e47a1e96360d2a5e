// Stand-in for Google Analytics v4's HitBuilders: build a hit's parameters as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder keeps hit parameters under their "&" keys in a map, and build returns a fresh copy.
 */
public class HitBuilders {
	private HitBuilders() {
	}

	public static class EventBuilder {
		private final Map<String, String> _map = new HashMap<String, String>();

		public EventBuilder() {
			_map.put("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			_map.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			_map.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			_map.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			_map.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(_map);
		}
	}

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("&t", "screenview");
			return map;
		}
	}
}
