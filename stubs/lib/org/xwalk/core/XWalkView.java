// Stand-in for Crosswalk's XWalkView, on Android's own WebView: a FrameLayout holding a WebView, with
// the WebView's page, error, SSL, auth, dialog and file-chooser events handed to the XWalkResourceClient
// and XWalkUIClient set on it.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
	// reload(int) modes
	private static final int RELOAD_IGNORE_CACHE = 1;

	private WebView _webView;
	private final XWalkSettings _settings;
	private final XWalkNavigationHistory _history;
	private final XWalkResourceClient _defaultResourceClient;
	private final XWalkUIClient _defaultUIClient;
	private XWalkResourceClient _resourceClient;
	private XWalkUIClient _uiClient;
	// set when the main frame of the page being loaded fails
	private boolean _loadFailed = false;

	public XWalkView(Context context) {
		super(context);
		_webView = new WebView(context);
		addView(_webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_settings = new XWalkSettings(_webView.getSettings());
		_history = new XWalkNavigationHistory(_webView);
		_defaultResourceClient = new XWalkResourceClient(this);
		_defaultUIClient = new XWalkUIClient(this);
		_resourceClient = _defaultResourceClient;
		_uiClient = _defaultUIClient;
		_webView.setWebViewClient(new ViewClient());
		_webView.setWebChromeClient(new ChromeClient());
	}

	private class ViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			_loadFailed = false;
			_uiClient.onPageLoadStarted(XWalkView.this, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			_uiClient.onPageLoadStopped(XWalkView.this, url,
				_loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (request.isForMainFrame())
				_loadFailed = true;
		}

		// WebViewClient's other form, with a WebResourceRequest, hands on to this one.
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return _resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			_resourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean proceed) {
					if (proceed != null && proceed)
						handler.proceed();
					else
						handler.cancel();
				}
			}, error);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			_resourceClient.onReceivedHttpAuthRequest(XWalkView.this, new XWalkHttpAuthHandler(handler), host, realm);
		}
	}

	private class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return _uiClient.onJsAlert(XWalkView.this, url, message, new XWalkJavascriptResult(result));
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return _uiClient.onJsConfirm(XWalkView.this, url, message, new XWalkJavascriptResult(result));
		}

		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			String[] types = params.getAcceptTypes();
			String acceptType = types != null ? String.join(",", types) : "";
			_uiClient.openFileChooser(XWalkView.this, new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					filePathCallback.onReceiveValue(uri != null ? new Uri[] { uri } : null);
				}
			}, acceptType, Boolean.toString(params.isCaptureEnabled()));
			return true;
		}
	}

	// The page is the WebView's, so a touch listener is set on it and sees every touch.
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		_webView.setOnTouchListener(listener);
	}

	public XWalkSettings getSettings() {
		return _settings;
	}

	public void setResourceClient(XWalkResourceClient client) {
		_resourceClient = client != null ? client : _defaultResourceClient;
	}

	public void setUIClient(XWalkUIClient client) {
		_uiClient = client != null ? client : _defaultUIClient;
	}

	// Loads url, or content with url as its base when content is given.
	public void load(String url, String content) {
		if (_webView == null)
			return;
		_settings.applyZoomControls();
		if (content == null || content.isEmpty())
			_webView.loadUrl(url);
		else
			_webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
	}

	public void loadUrl(String url) {
		load(url, null);
	}

	public void reload(int mode) {
		if (_webView == null)
			return;
		if (mode == RELOAD_IGNORE_CACHE)
			_webView.clearCache(false);
		_settings.applyZoomControls();
		_webView.reload();
	}

	public String getTitle() {
		return _webView != null ? _webView.getTitle() : null;
	}

	public void clearCache(boolean includeDiskFiles) {
		if (_webView != null)
			_webView.clearCache(includeDiskFiles);
	}

	public XWalkNavigationHistory getNavigationHistory() {
		return _history;
	}

	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		if (_webView != null)
			_webView.evaluateJavascript(script, callback);
	}

	public void pauseTimers() {
		if (_webView != null)
			_webView.pauseTimers();
	}

	public void resumeTimers() {
		if (_webView != null)
			_webView.resumeTimers();
	}

	public void onHide() {
		if (_webView != null)
			_webView.onPause();
	}

	public void onShow() {
		if (_webView != null)
			_webView.onResume();
	}

	public void onDestroy() {
		if (_webView != null) {
			removeView(_webView);
			_webView.destroy();
			_webView = null;
		}
	}
}
