// Stand-in for Firebase's FirebaseInstanceId: gives this app instance a push token, made at random once
// per process, through a task that has already succeeded.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId _instance;

	private final String _token = UUID.randomUUID().toString().replace("-", "");

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (_instance == null)
			_instance = new FirebaseInstanceId();
		return _instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult(_token));
	}
}
