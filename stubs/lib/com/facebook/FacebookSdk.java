// Stand-in for the Facebook SDK's FacebookSdk: there is no Facebook service here, so starting it only
// logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
