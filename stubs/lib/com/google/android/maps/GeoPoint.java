// Stand-in for the Google Maps add-on's GeoPoint: a latitude and longitude in microdegrees. The app only
// makes points for its map screens, which nothing reaches (see the README), so nothing reads one back
// and the values are not kept.
package com.google.android.maps;

public class GeoPoint {
	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
