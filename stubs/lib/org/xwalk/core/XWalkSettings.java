// Stand-in for Crosswalk's XWalkSettings: passes each setting on to the settings of the WebView under
// the XWalkView.
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
	public enum LayoutAlgorithm {
		NARROW_COLUMNS
	}

	private final WebSettings _settings;
	// Whether the on-screen zoom buttons show. setBuiltInZoomControls also turns the WebView's pinch
	// zoom on or off at once; the buttons follow this field at each load, so they can be hidden
	// afterwards while pinch zoom stays.
	private boolean mBuiltInZoomControls = false;

	XWalkSettings(WebSettings settings) {
		_settings = settings;
	}

	void applyZoomControls() {
		_settings.setDisplayZoomControls(mBuiltInZoomControls);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		mBuiltInZoomControls = enabled;
		_settings.setBuiltInZoomControls(enabled);
	}

	public void setSupportZoom(boolean support) {
		_settings.setSupportZoom(support);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
		_settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
	}

	public void setUseWideViewPort(boolean use) {
		_settings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		_settings.setLoadWithOverviewMode(overview);
	}

	@SuppressWarnings("deprecation")
	public void setSaveFormData(boolean save) {
		_settings.setSaveFormData(save);
	}

	public void setDomStorageEnabled(boolean enabled) {
		_settings.setDomStorageEnabled(enabled);
	}

	public void setAllowFileAccess(boolean allow) {
		_settings.setAllowFileAccess(allow);
	}

	public void setJavaScriptEnabled(boolean enabled) {
		_settings.setJavaScriptEnabled(enabled);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
		_settings.setJavaScriptCanOpenWindowsAutomatically(enabled);
	}

	@SuppressWarnings("deprecation")
	public void setAllowFileAccessFromFileURLs(boolean allow) {
		_settings.setAllowFileAccessFromFileURLs(allow);
	}

	@SuppressWarnings("deprecation")
	public void setAllowUniversalAccessFromFileURLs(boolean allow) {
		_settings.setAllowUniversalAccessFromFileURLs(allow);
	}

	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		_settings.setMediaPlaybackRequiresUserGesture(require);
	}

	public String getUserAgentString() {
		return _settings.getUserAgentString();
	}

	public void setUserAgentString(String ua) {
		_settings.setUserAgentString(ua);
	}
}
