// Stand-in for Google Play services' ConnectionResult: the status codes of the availability check.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_INVALID = 9;

	private ConnectionResult() {
	}
}
