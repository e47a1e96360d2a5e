// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request. No ad is served to any device,
// so a test device changes nothing.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
