// Stand-in for the Google Mobile Ads SDK's MobileAds: there is no ad service to start, so initialize only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		Log.i("MobileAds", "initialize " + applicationId + " (stand-in: no ads are served)");
	}
}
