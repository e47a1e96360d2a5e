/*
 * Hosts one browser engine inside a FrameLayout, either a Crosswalk XWalkView or a platform
 * WebView, and routes page loads, errors and link taps through handlers shared by both. The
 * constructor picks the engine, configures its settings and attaches clients, and loadUrl records
 * topUrl so that reload can replay it. Each page start shows a blinking loading image, and each
 * successful finish removes it and injects the chosen web font stylesheet. Tapped links with a
 * scheme go to the outer shouldOverrideUrlLoading, which opens them elsewhere instead of
 * navigating in place. Touches go first to an optional gesture detector, then to a pull-to-reload
 * helper whose drag moves the browser view down.
 */
package com.renvimex.walkertouch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class TopWebView extends FrameLayout {
	private WebView _webview;
	private XWalkView _xwebview;
	private GestureDetector _gesture=null;
	/**
	 * Page loaded in place of a page when the URL that started the load is the one that fails.
	 */
	private String _url_on_error="file:///android_asset/page_not_found.html";
	protected WebViewActivity.WebfontMenu _current_font = null;
	/**
	 * Static and read only in the constructor, so setExtraUA affects only instances constructed
	 * after it is called.
	 */
	private static String _extra_ua;
	private String topUrl;
	private ReloadBaseView _reloadBase;
	/**
	 * When non-zero, this value is appended as the _zkxw_ query parameter to http and https links
	 * opened from this view.
	 */
	private int _forceLinkXWalk=0;

	public static void setExtraUA(String ua) {
		_extra_ua=ua;
	}

	/**
	 * The back key goes to the tab activity instead of stepping back through WebView history;
	 * every other key keeps the default handling.
	 */
	private static class WebView2 extends WebView {
		public WebView2(Context context) {
			super(context);
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_BACK) {
				return super.onKeyDown(keyCode, event);
			}
			MainTabActivity.tabActivity.onBackPressed();
			return true;
		}
	}

	public TopWebView(Context context) { // コンストラクタ
		this(context, false, 0);
	}
	/**
	 * forceXWalk picks the engine, so exactly one of _xwebview and _webview is set, and each
	 * method tests _xwebview first to decide which one to drive.
	 */
	public TopWebView(Context context, boolean forceXWalk, int forceLinkXWalk) {
		super(context);
		_forceLinkXWalk=forceLinkXWalk;

		if (forceXWalk) {
			_xwebview=new XWalkView(getContext());
			XWalkSettings settings=_xwebview.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			// Reflection clears the private field right after zoom is enabled; if the field lookup
			// or write throws, the exception is ignored and zoom stays as the two calls above left
			// it.
			try {
				Field mBuiltInZoomControls=settings.getClass().getDeclaredField("mBuiltInZoomControls");
				mBuiltInZoomControls.setAccessible(true);
				mBuiltInZoomControls.set(settings,Boolean.valueOf(false));
			} catch (Exception e) {}

			settings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(true);
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			// A failure here is only printed, so the rest of the setup still runs.
			try {
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					// Looked up by reflection, so a settings class without this method throws and
					// only logs, leaving playback rules unchanged.
					Method method=settings.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
					method.invoke(settings, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The suffix joins the default agent with one space: a default agent "A" with extra
			// "B" becomes "A B"; a null or empty suffix leaves the agent unchanged.
			if (!TextUtils.isEmpty(_extra_ua)) {
				settings.setUserAgentString(settings.getUserAgentString()+" "+_extra_ua);
			}
			log.i("UA="+settings.getUserAgentString());

			_xwebview.setResourceClient(new XWebClient(this, _xwebview));
			_xwebview.setUIClient(new XWebUIClient(this, _xwebview));

		}  else {
			_webview=new WebView2(getContext());
			WebSettings settings=_webview.getSettings();
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			// Password saving and plugins are set only below API 18, and form data saving only
			// from API 26 on.
			if (Build.VERSION.SDK_INT<18) {
				settings.setSavePassword(true);
			}
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				settings.setSaveFormData(true);
			}
			settings.setDomStorageEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			try {
				settings.setAllowFileAccessFromFileURLs(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (Build.VERSION.SDK_INT<18) {
				settings.setPluginState(WebSettings.PluginState.ON);
			}
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					Method method=settings.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
					method.invoke(settings, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(_extra_ua)) {
				settings.setUserAgentString(settings.getUserAgentString()+" "+_extra_ua);
			}
			log.i("UA="+settings.getUserAgentString());

			_webview.setWebViewClient(new WebClient(this));
		}

		// viewScroll pins child 0, the browser view, to the top and uses the drag distance as its
		// top margin; a dy of 120.7 truncates to a 120 pixel margin.
		_reloadBase=new ReloadBaseView(this) {
			protected void initScroll() {
			}
			protected void viewScroll(float dx, float dy) {
				View v=TopWebView.this.getChildAt(0);
				if (v!=null) {
					FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) v.getLayoutParams();
					if (lp!=null) {
						log.i("TopWebView: viewScroll "+dy);
						lp.gravity=Gravity.TOP;
						lp.topMargin=(int)dy;
						v.setLayoutParams(lp);
					}
				}
			}
		};
		_reloadBase.setOnReloadListener(new ReloadBaseView.OnReloadListener() {
			public void onReload() {
				log.i("TopWebView: onReload");
			}
		});

		// The browser is added before anything else, so it stays at index 0 for viewScroll and the
		// loading image, added later, draws above it.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if (_xwebview!=null) {
			this.addView(_xwebview,lp);
		} else {
			this.addView(_webview,lp);
		}
	}
	/**
	 * topUrl, cookies and the default web font are all set from the URL before the load starts, so
	 * setWebfont on finish uses the font chosen for this URL.
	 */
	public void loadUrl(String url) {
		topUrl=url;
		ContentsActivity.setupCookie(topUrl);
		_current_font = WebViewActivity.findDefaultWebfont(topUrl);
		if (_xwebview!=null) {
			_xwebview.loadUrl(url);
		} else {
			_webview.loadUrl(url);
		}
	}
	/**
	 * Loads topUrl again instead of using the engine's own reload, so a page reached by navigating
	 * inside the view is replaced by the last URL given to loadUrl.
	 */
	public void reload() {
		if (_xwebview!=null) {
			_xwebview.loadUrl(topUrl);
		} else {
			_webview.loadUrl(topUrl);
		}
	}

	/**
	 * Swaps the image between two frames every 500 ms by reposting itself, until the image has
	 * been collected or is no longer visible, or stop removes the pending post.
	 */
	private class LoadingData implements Runnable {
		WeakReference<ImageView> _imageView;
		boolean run;
		int anim;
		Handler _handler;

		@Override
		public void run() {
			// The weak reference lets the image be collected; once it is gone or hidden, the chain
			// of reposts ends.
			if(_imageView.get()==null) return;
			if (_imageView.get().getVisibility()!=View.VISIBLE) return;
			if(anim==0) {
				_imageView.get().setImageResource(R.drawable.top_read_00);
				anim=1;
			} else {
				_imageView.get().setImageResource(R.drawable.top_read_01);
				anim=0;
			}
			_handler.postDelayed(this, 500);
		}

		public void start(Handler handler){
			run=true;
			_handler=handler;
			// Removing before posting keeps at most one pending callback even if start is called
			// twice.
			_handler.removeCallbacks(this);
			_handler.postDelayed(this, 500);
		}

		public void stop(){
			run=false;
			_handler.removeCallbacks(this);
		}
	}

	private ImageView readingIndicator=null;
	private void showReadingAlert() {
		// closeReadingAlert leaves the field null, so a fresh indicator and animation are created
		// on every page start.
		closeReadingAlert();

		if (readingIndicator==null) {
			readingIndicator=new ImageView(C.app);
			readingIndicator.setId(R.id.top_loading_image);
			readingIndicator.setImageResource(R.drawable.top_read_00);

			int x=(int)C.fhdScale(160);
			int y=(int)C.fhdScale(180);
			LayoutParams lp= new LayoutParams(x, y);
			lp.gravity=Gravity.CENTER;
			addView(readingIndicator,lp);

			LoadingData data=new LoadingData();
			readingIndicator.setTag(data);
			data._imageView=new WeakReference<>(readingIndicator);
			// Frame 00 is already shown, so starting at 1 makes the first tick switch to frame 01.
			data.anim=1;
			// The Handler uses the looper of the calling thread, so the frames change on that
			// thread.
			data.start(new Handler());
		}
	}

	/**
	 * Does nothing when no indicator is shown; otherwise it removes the view and stops the
	 * animation stored in its tag.
	 */
	private void closeReadingAlert() {
		if (readingIndicator!=null) {
			removeView(readingIndicator);
			LoadingData data=(LoadingData)readingIndicator.getTag();
			if (data!=null) {
				data.stop();
			}
			readingIndicator=null;
		}
	}


	/**
	 * Holds the outer view weakly so the engine's client does not keep it alive; _this.get() is
	 * used without a null check.
	 */
	private static class XWebUIClient extends XWalkUIClient {
		private WeakReference<TopWebView> _this=null;

		XWebUIClient(TopWebView ths,XWalkView view) {
			super(view);
			_this=new WeakReference<>(ths);
		}

		private boolean _succeeded=true;
		private String _startUrl=null;

		@Override
		public void onPageLoadStarted(XWalkView view, String url) {
			log.i("XWalkUIClient#onPageLoadStarted "+url);
			super.onPageLoadStarted(view, url);
			// A data: URL does not replace _startUrl, so it keeps the last real page URL for the
			// failure check below.
			if (url.indexOf("data:")!=0) {
				_startUrl=new String(url);
			}

			_this.get().showReadingAlert();
		}

		@Override
		public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
			log.i("XWalkUIClient#onPageLoadStopped "+url+" status="+status);
			super.onPageLoadStopped(view, url, status);
			log.i("TITLE="+view.getTitle());
			_this.get().closeReadingAlert();
			// FINISHED injects the font; FAILED loads the error page only when the failed URL
			// equals _startUrl; any other status only closes the loading image.
			switch (status) {
				case FINISHED:
					_this.get().setWebfont();
					break;
				case FAILED:
					if (_startUrl.equals(url)) {
						view.loadUrl(_this.get()._url_on_error);
						_succeeded=false;
					}
					break;
			}
		}
	}

	/**
	 * Builds a javascript: URL that appends a stylesheet link at the end of head; pages without a
	 * head get nothing, and the font URL is placed inside single quotes as it stands.
	 */
	private void setWebfont() {
		if (_current_font!=null && _current_font.url!=null) {
			log.i("WebFont: " + _current_font.url);
			StringBuilder builder = new StringBuilder();
			builder.append("javascript:");
			builder.append("var head=document.getElementsByTagName('head')[0];");
			builder.append("if(head){");
			builder.append(" var l=document.createElement('link');");
			builder.append(" l.rel='stylesheet';");
			builder.append(" l.href='" + _current_font.url + "';");
			builder.append(" head.insertBefore(l, null);");
			builder.append("}");
			if (_xwebview!=null) {
				_xwebview.loadUrl(builder.toString());
			} else {
				_webview.loadUrl(builder.toString());
			}
		}
	}

	/**
	 * Resource client for the Crosswalk engine, covering certificate errors, HTTP authentication
	 * and link routing.
	 */
	private static class XWebClient extends XWalkResourceClient {
		protected WeakReference<TopWebView> _this=null;
		public boolean _succeeded=true;
		protected String _startUrl=null;
		public XWebClient(TopWebView xthis, XWalkView view) {
			super(view);
			_this=new WeakReference<>(xthis);
		}
		@Override
		public void onReceivedSslError(XWalkView view,
									   ValueCallback<Boolean> callback, SslError error) {

			log.i("onReceivedSslError: " + error.getUrl());
			// Proceeds only for hosts that HttpConnection.isSelfSignedHost accepts; for every
			// other host the callback receives false and the load is refused.
			if (HttpConnection.isSelfSignedHost(Uri.parse(error.getUrl()).getHost())) {
				callback.onReceiveValue(true);
			} else {
				callback.onReceiveValue(false);
			}
		}
		@Override
		public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
			log.i("onReceivedHttpAuthRequest");
			String[] userPass = HttpConnection.getCredentialsStringFromHost(Uri.parse("http://" + host).getHost());
			if (userPass != null) {
				handler.proceed(userPass[0], userPass[1]);
			} else {
				log.i("Could not find username/password for domain: " + host + "with realm = " + realm);
				handler.cancel();
			}
		}
		/**
		 * Empty hook called before routing each link.
		 */
		public void pre_shouldOverrideUrlLoading(XWalkView view, String url) {
		}
		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			log.i("shouldOverrideUrlLoading "+url);
			pre_shouldOverrideUrlLoading(view, url);
			// The outer method returns true for every URL that has a scheme, so the superclass is
			// reached only for URLs without one.
			if (_this.get().shouldOverrideUrlLoading(url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Platform WebView client, covering the same certificate, authentication and routing rules
	 * plus page start, finish and error handling.
	 */
	private static class WebClient extends WebViewClient {
		protected WeakReference<TopWebView> _this=null;
		public boolean _succeeded=true;
		protected String _startUrl=null;
		public WebClient(TopWebView xthis) {
			_this=new WeakReference<>(xthis);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {

			log.i("onReceivedSslError: " + error.getUrl());
			if (HttpConnection.isSelfSignedHost(Uri.parse(error.getUrl()).getHost())) {
				handler.proceed();
			} else {
				handler.cancel();
			}
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			log.i("onReceivedHttpAuthRequest");
			String[] userPass = HttpConnection.getCredentialsStringFromHost(Uri.parse("http://" + host).getHost());
			if (userPass != null) {
				handler.proceed(userPass[0], userPass[1]);
			} else {
				log.i("Could not find username/password for domain: " + host + "with realm = " + realm);
				handler.cancel();
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			log.i("onPageStarted "+url);
			super.onPageStarted(view, url, favicon);
			if (url.indexOf("data:")!=0) {
				_startUrl=new String(url);
			}

			_this.get().showReadingAlert();
		}

		public void pre_shouldOverrideUrlLoading(WebView viewer, String url) {
		}

		/**
		 * Returning true tells the WebView not to handle any key event itself, leaving every key
		 * to the host view.
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent event)
		{
			log.i("shouldOverrideKeyEvent "+event);
			return true;
		}

		/**
		 * On API 23 and later, this overload unpacks the request and error and passes them to the
		 * older overload so both share one error path.
		 */
		@TargetApi(23) @SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
			log.i("onReceivedError NEW:");
			// Redirect to the deprecated overload
			onReceivedError(view,
					error.getErrorCode(),
					error.getDescription().toString(),
					req.getUrl().toString());
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			log.i("onReceivedError:");
			// Handle the error
			log.i("errorCode="+errorCode);
			log.i("description="+description);
			log.i("failingUrl="+failingUrl);
			// Only a failure of the URL that started the load switches to the error page; a
			// failing resource of another URL leaves the page as it is.
			if (_startUrl.equals(failingUrl)) {
				view.loadUrl(_this.get()._url_on_error);
				_succeeded=false;
			}
		}
		/**
		 * Runs for the error page too, so every finish closes the loading image and injects the
		 * font.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			log.i("onPageFinished "+url);
			super.onPageFinished(view, url);
			_this.get().closeReadingAlert();
			_this.get().setWebfont();
		}
		/**
		 * From API 24, the request form takes the URL string and routes it the same way as the
		 * older overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			log.i("shouldOverrideUrlLoading NEW "+request.getUrl().toString());
			String url=request.getUrl().toString();
			pre_shouldOverrideUrlLoading(view, url);
			if (_this.get().shouldOverrideUrlLoading(url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			log.i("shouldOverrideUrlLoading "+url);
			pre_shouldOverrideUrlLoading(view, url);
			{
			if (_this.get().shouldOverrideUrlLoading(url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		}
	}

	/**
	 * Returns true for every URL with a scheme: mail, phone and messaging schemes open by
	 * ACTION_VIEW, other non-http schemes go to showUrlScheme, and http or https opens as new
	 * content. A link with lob=1, vib=0 and x=2 becomes type web, not shown in a browser, with
	 * only x=2 left.
	 */
	private boolean shouldOverrideUrlLoading(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		log.i("scheme="+scheme);
		// A URL without a scheme returns false, so the engine loads it itself.
		if (scheme==null) return false;
		if (url!=null && (scheme.equals("mailto") || scheme.equals("tel")
				|| scheme.equals("sms") || scheme.equals("smsto")
				|| scheme.equals("mms") || scheme.equals("mmsto"))) {

			// メーラー、電話、メッセージングアプリを起動。
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MainTabActivity.tabActivity.startActivity(intent);
			return true;
		} else if (!scheme.equals("http") && !scheme.equals("https")) {
			// URLスキーマを起動。
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MainTabActivity.tabActivity.getTopPageActivity().showUrlScheme(intent);
			return true;
		}
		MyApplication.CONTENTS_DATA data=new MyApplication.CONTENTS_DATA();
		if ("1".equals(uri.getQueryParameter("lob"))) {
			data.type="web";
		} else {
			data.type="webcontents";
		}
		if ("1".equals(uri.getQueryParameter("vib"))) {
			data.view_in_browser=true;
		} else {
			data.view_in_browser=false;
		}
		ArrayList<String> delparam=new ArrayList<String>();
		delparam.add("lob");
		delparam.add("vib");
		uri=NET.removeQueryParameters(uri, delparam);
		// Added only when _zkxw_ is absent or empty, so a link that already carries a value keeps
		// it.
		if (_forceLinkXWalk!=0 && TextUtils.isEmpty(uri.getQueryParameter("_zkxw_"))) {
			Uri.Builder builder=uri.buildUpon();
			builder.appendQueryParameter("_zkxw_",String.valueOf(_forceLinkXWalk));
			uri=builder.build();
		}
		data.url=uri.toString();
		MyApplication.dispContents(MainTabActivity.tabActivity, data);
		return true;
	}
	public void setSwipeGesture(GestureDetector gesture) {
		_gesture=gesture;
	}
	/**
	 * The detector sees touches before the children; when it consumes one, the browser never
	 * receives it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (_gesture!=null) {
			if (_gesture.onTouchEvent(event)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_gesture!=null) {
			if (_gesture.onTouchEvent(event)) {
				return true;
			}
		}
		// The pull-to-reload helper gets the event only after the gesture detector declines it,
		// and the default handling runs only if both decline.
		if (_reloadBase.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stops the pull helper and the loading animation, detaches the clients and destroys the
	 * engine, then sets both engine fields to null.
	 */
	@Override
	public void onDetachedFromWindow () {
		_reloadBase.detach();
		closeReadingAlert();
		if (_webview!=null) {
			_webview.setWebChromeClient(null);
			_webview.setWebViewClient(null);
			_webview.destroy();
			_webview=null;
		}
		if (_xwebview!=null) {
			_xwebview.setUIClient(null);
			_xwebview.onDestroy();
			_xwebview=null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The pull helper draws after the frame layout's own drawing, so its output appears above that
	 * drawing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		_reloadBase.onDraw(canvas);
	}
}
