/*
 * Builds the production API URL with MyApplication.apiMode zero-padded to two digits, so 3 becomes
 * 03.
 */
package com.renvimex.walkertouch;

import java.util.Locale;

public class Flavor {
	public static final int MODE = 0;

	public static String getProductionServer() {
		return String.format(Locale.US,
					"https://api.service.example/app/api/production/%02d/test.php", MyApplication.apiMode);
	}
}
