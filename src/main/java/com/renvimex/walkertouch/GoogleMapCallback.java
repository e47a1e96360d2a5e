/*
 * Package-private set of operations callers can invoke on a map screen. These cover moving and
 * zooming to GeoPoints, focusing and scrolling routes and tour points, opening and closing
 * banners, showing spot details, and getting a Drawable from a URL, raw bytes or a resource id.
 */
package com.renvimex.walkertouch;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

interface GoogleMapCallback {
	void setLastSpot(int spotId);
	void setHelpSpotText();
	void populate();
	void focusRoute(int timeIndex);
	void scrollRoute(int value);
	void focusPoint(int index);
	void tourEnd();
	void enableButton();
	void closeBanner(Runnable task);
	void openBanner(int bannerId);
	void scrollTourMap(int distance, int index, int mode, GeoPoint defaultPoint);
	void scrollMap(int distance);
	void invalidateMap();
	void showDetail(int spotId, int viewType, int mapMode);
	void mapAnimateTo(GeoPoint point);
	void mapZoomAndMove(int level, GeoPoint point);
	void enterSearchMode(boolean shortDelayFlag);
	boolean checkPinTapInterval();
	boolean isMapVisible();
	Drawable getDrawable(String imageUrl);
	Drawable getDrawable(byte[] bytes);
	Drawable getDrawable(int resId);
}
