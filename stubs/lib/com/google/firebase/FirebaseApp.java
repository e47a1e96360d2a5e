// Stand-in for Firebase's FirebaseApp: there is no Firebase project to connect, so it only keeps the
// one app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp _instance;

	private FirebaseApp() {
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (_instance == null)
			_instance = new FirebaseApp();
		return _instance;
	}
}
