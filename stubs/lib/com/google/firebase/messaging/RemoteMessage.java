// Stand-in for Firebase's RemoteMessage: a push message with its sender and data. A test or the push
// stand-in delivers one by calling the service's onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String _from;
	private final Map<String, String> _data;

	public RemoteMessage(String from, Map<String, String> data) {
		_from = from;
		_data = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	public String getFrom() {
		return _from;
	}

	public Map<String, String> getData() {
		return _data;
	}
}
