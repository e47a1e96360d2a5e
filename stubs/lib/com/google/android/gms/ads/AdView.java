// Stand-in for the Google Mobile Ads SDK's AdView: a plain FrameLayout that shows no ad.
// There is no ad service here, so each loadAd tells the listener, on the main thread, that no ad was found.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	// The SDK's "no fill" error code: the request went through but no ad came back.
	private static final int ERROR_NO_FILL = 3;

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private AdSize _adSize;
	private String _adUnitId;
	private AdListener _listener;
	private boolean _destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + _adUnitId + (_adSize != null ? " " + _adSize.getWidth() + "x" + _adSize.getHeight() : "") + " (stand-in: no ad)");
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (!_destroyed && _listener != null)
					_listener.onAdFailedToLoad(ERROR_NO_FILL);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		_destroyed = true;
		_handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}
}
