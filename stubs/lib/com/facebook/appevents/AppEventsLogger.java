// Stand-in for the Facebook SDK's AppEventsLogger: logs the app's activation instead of reporting it.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
	}
}
