/*
 * Hosts a web page in a Crosswalk XWalkView and bridges it to the native app. onCreate only starts
 * asynchronous runtime initialization, and onXWalkInitCompleted then builds everything in
 * onCreateAfterInit: intent extras and xwmode bit flags, the view and its settings, cookies, the
 * UI and resource clients, the first load, and a title bar that can float over the page and slide
 * in or out on touch. Page scripts talk to native code through alert messages with fixed prefixes,
 * which onJavaScriptAlert consumes. Native code answers by loading "javascript:" URLs into the
 * view. Link clicks go through WebClient to ContentsActivity.openContents, which calls back here
 * for share completion and storage backup or restore.
 */
package com.renvimex.walkertouch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff.Mode;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkInitializer.XWalkInitListener;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkNavigationHistory.Direction;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkUpdater;
import org.xwalk.core.XWalkUpdater.XWalkUpdateListener;
import org.xwalk.core.XWalkView;

import com.renvimex.walkertouch.ActivitySwitcher.AnimationFinishedListener;
import com.renvimex.walkertouch.ContentsActivity.OpenContentsCallback;
import com.renvimex.walkertouch.MyApplication.CONTENTS_DATA;
import com.renvimex.walkertouch.ShareMenu.OnIntentSelectedListener;

//
// 画面構成
//
//  [main_layout]
//     [TopLayout]     ＜－ _contentsLayout
//        [Webview]       ＜－ _webview
//
@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
public class XWalkActivity extends ContentsBaseActivity implements XWalkInitListener, XWalkUpdateListener {

	// When true, ordinary alert and confirm calls are shown as native dialogs and the handlers
	// return true; when false, both handlers return false without showing anything.
	private boolean  ALERT_HOOK = true;

	// Bit flags read from the "xwmode" intent extra and combined with OR, e.g. 18 =
	// XMODE_HIDDEN_TITLE | XMODE_CLEAR_CACHE hides the title bar and clears the cache before the
	// first load.
	public static final int XMODE_ON = 1;				// とりあえず有効
    public static final int XMODE_HIDDEN_TITLE = 2; 	// タイトルを隠す
    public static final int XMODE_DISABLE_NAVI = 4; 	// 最初からナビゲーションボタンを無効にする
    public static final int XMODE_DISABLE_TITLE = 8;	// タイトルを出さない
    public static final int XMODE_CLEAR_CACHE = 16;		// キャッシュを空にする
    public static final int XMODE_ROTATE = 32;			// ローテーション可能。デフォルトは縦固定。

    // Posts the title-bar timers: the 3 s auto-hide and the delayed removal of the help banner;
    // share-status polling uses _handler instead.
    Handler handler = new Handler();

	// Derived from the configuration's screenWidthDp through C.dpScale; the touch listener takes
	// 10% and 90% of it as the horizontal bounds of the tap band that reveals the title bar.
	private int     _screen_width = 0;

	// Static, so one value applies to every instance; it must be set through setExtraUA before
	// onCreateSub runs to affect that view's user agent.
	private static String _extra_ua;

	// Alert messages starting with these prefixes are commands from page scripts;
	// onJavaScriptAlert consumes them instead of showing a dialog.
	private static final String _log_prefix = "_log_:";
	private static final String _share_prefix = "_share_:";
	private static final String _share_status_retry_prefix ="_share_status_retry_:";	// シェア状態確認のリトライ検出用

	private static final boolean ENABLE_SHARE = false;

	// Accepts plain or dotted identifiers such as "app.store.done" and rejects anything with
	// parentheses, spaces or quotes, so restoreStorage can only splice an identifier path into its
	// "javascript:" call.
	static final Pattern JS_CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

	// Taken from the "url" extra; also supplies the cookie host, the "contenturl" value sent to
	// page callbacks and the target of the open-in-browser menu item.
	String topUrl;

	XWalkView _webView = null;
	// Loaded when the URL that failed matches the last started non-data URL; a non-empty
	// "error_url" extra replaces it.
	String _url_on_error = "file:///android_asset/page_not_found.html";

	// [toolbar型mode]
	      private boolean _enableTitleBar = true;	// タイトルバー表示中
	      // Set by XMODE_DISABLE_TITLE; then no title buttons are made, the title layout is GONE
	      // and the touch toggle and auto-hide are skipped.
	      private boolean _hideTitleBar = false;	// タイトルバーをなくす
		  private boolean _enableOption = true;		// オプションメニューボタンを表示する
	      // Holds the title layout once it has been moved over the content; showTitleBar,
	      // hideTitleBar and the touch listener work on this view.
	      private View    _titleBar = null;

	      // Last finished page's title, kept before any Zawgyi-to-Unicode conversion; empty when
	      // the title merely repeats the URL.
	      private String      _original_title = "";
	// [/toolbar型mode]

	private View           _customView;
	private FrameLayout    _customViewContainer;
	private XWalkUIClient _webChromeClient;
	private View           _contentView;

	private boolean _firstView= true;
    private int _touch_x = 0;
    private int _touch_y = 0;
    // True from an ACTION_DOWN the touch listener claims until the following up or cancel; while
    // set, move events are consumed so the page does not scroll.
    private boolean _titleBarMode = false;
    // True while a show or hide slide animation runs; cleared in each animation's end listener.
    private boolean _titleBarAnim = false;
    // Snapshot of _titleBarAnim taken at touch down; if an animation was running then, the
    // matching up does not toggle the bar.
    private boolean _titleBarAnim2 = false;

    // When false, the back and forward menu items stay disabled and the hardware back key is
    // offered to the page's own onBackPressed function.
    protected boolean _enableNavigation = true;		// trueの場合はナビゲーションモード
    protected boolean _viewOnBrowser = false;

    // Font whose stylesheet URL is injected after every finished load, so the choice survives
    // navigation within the view.
    protected WebViewActivity.WebfontMenu _current_font = null;
    // Prepared by share_finish and run once on the next onResume, after the user returns from the
    // share target, then cleared.
    private Runnable _share_finish_task = null;
    // Runs once, just before the share-finish script loads, and is then cleared.
    private Runnable _share_finish_extra_task = null;

    // Overlay added by openConfigView; the back key removes it before any other back handling.
    private ConfigView _configView = null;

	protected XWalkResourceClient _client = null;
	private XWalkUpdater _updater;

	private Handler             _handler = new Handler();
	private boolean _share_status_check_done = false;
	private int _share_status_check_count = 0;
	// Starts at 500 ms and grows by _share_status_check_interval_extend before each repost, so the
	// gaps between checks are 700, 900, … up to 2500 ms.
	private int _share_status_check_interval = 500;
	private int _share_status_check_interval_extend = 200;
	// Each run loads the probe script, which alerts "yes" while __zk_share_status__ is undefined
	// and "no" once it exists. The count check runs after the increment is compared, so from count
	// 0 the task loads the probe 11 times and reposts 10 times; an alert "no" removes the pending
	// run earlier.
	private Runnable _share_status_task = new Runnable() {
		@Override
		public void run()
		{
			_webView.load(_share_status_check,null);

			_share_status_check_interval += _share_status_check_interval_extend;
			if(_share_status_check_count++ < 10){
				if(! isFinishing()){
					_handler.postDelayed(this, _share_status_check_interval);
				}
			}
		}
	};

	// Starts from ENABLE_SHARE and is replaced by the "share" extra; when true, each finished load
	// builds an automatic share URI and button.
	private boolean	_enable_share = ENABLE_SHARE;
	// Probe sent through an alert with the retry prefix; onJavaScriptAlert acts only on the "no"
	// answer.
	private static String _share_status_check = "javascript:" +
			"if(typeof(__zk_share_status__)==\"undefined\"){" +
			"alert(\"" + _share_status_retry_prefix + "yes\");" +
			"}else{" +
			"alert(\"" + _share_status_retry_prefix + "no\");" +
			"}";
	// "share:" URI for the current page, cleared at every load start. It is set from the page's
	// share definition or from the automatic share, and the share button reads it at click time.
	private Uri _share_uri = null;
	// When true, sharing is offered through a title-bar button and the option menu's share item is
	// always removed.
	private boolean _shareMode = true;

	// Set during the flip2 back animation so further back presses are ignored until it ends.
	private boolean _back_animation = false;	// バック時のアニメーション


	RelativeLayout _toolbarLayout;
	private int _toolbarHeight;

	// View ids assigned in code; ID_WEBVIEW goes to the XWalkView, and the LEFT and RIGHT ids are
	// looked up in _toolbarLayout to enable back and forward.
	protected static final int ID_TOOLBAR = 101;
	protected static final int ID_TOOLBAR_LEFT = 200;
	protected static final int ID_TOOLBAR_RIGHT = 201;
	protected static final int ID_TOOLBAR_RELOAD = 202;
	protected static final int ID_WEBVIEW = 100;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// No view is made here, since an XWalkView can't be used until initialization completes;
		// initAsync reports back through the XWalkInitListener methods below.
		super.onCreate(savedInstanceState);
		_screen_width = (int)C.dpScale(getResources().getConfiguration().screenWidthDp);
		log.i("onCreate: _screen_width=" + _screen_width);

        XWalkInitializer initializer = new XWalkInitializer(this, this);
        initializer.initAsync();
	}

	public static void setExtraUA(String ua)
	{
		_extra_ua = ua;
	}

	/**
	 * XWalk の初期化後に呼ばれる。これを通過していないと、XWalkView の使用ができない。
	 */
    @Override
    public void onXWalkInitCompleted() {
        log.i("### onXWalkInitCompleted ###");
		// The activity may have been finished while the runtime was initializing; building views
		// then would serve no purpose.
		if (isFinishing()) return;
		onCreateAfterInit();
	}

	/**
	 * Runtime のバージョンアップがキャンセルされたときに呼ばれる。
	 */
	@Override
	public void onXWalkUpdateCancelled() {
		// Without the runtime the view cannot be built, so cancelling the update closes the
		// activity.
		if (isFinishing()) return;
		finish();
	}

	/**
	 * Runtime のバージョンアップが必要なときに呼ばれる。
	 * 既にupdaterがある場合はそれを使い回す。
	 */
    @Override
	public void onXWalkInitFailed() {
        log.i("### onXWalkInitFailed ###");
		if (_updater == null) {
			_updater = new XWalkUpdater(this, this);
		}
		_updater.updateXWalkRuntime();
	}

	/**
	 * Runtime の初期化がキャンセルされたときに呼ばれる。
	 */
    @Override
	public void onXWalkInitCancelled() {
        log.i("### onXWalkInitCancelled ###");
	}

	@Override
	public void onXWalkInitStarted() {
		log.i("### onXWalkInitStarted ###");
	}

	private void onCreateAfterInit() {
		// [toolbar型]
		boolean clear_cache = false;

		Intent intentData = getIntent();
		// Stays false only when there is no intent; with an intent, the "toolbar" extra defaults
		// to true.
		_enableTitleBar = false;
		_enableOption = true;
		if(intentData != null){
			topUrl = intentData.getStringExtra("url");
			_enableTitleBar = intentData.getBooleanExtra("toolbar", true);
			_enableOption = intentData.getBooleanExtra("option",true);
			_enableNavigation = intentData.getBooleanExtra("navi",true);
			_viewOnBrowser = intentData.getBooleanExtra("browser",false);
			if(! TextUtils.isEmpty(intentData.getStringExtra("error_url"))){
				_url_on_error = intentData.getStringExtra("error_url");
			}
			_enable_share = getIntent().getBooleanExtra("share", false);

			// Example: 12 = XMODE_DISABLE_NAVI | XMODE_DISABLE_TITLE turns navigation off and both
			// disables and hides the title bar.
			int xwmode = intentData.getIntExtra("xwmode", 0);
			log.i("xwmode=" + xwmode);
			if((xwmode & XMODE_HIDDEN_TITLE) != 0){
				_enableTitleBar = false;
			}
			if((xwmode & XMODE_DISABLE_NAVI) != 0){
				_enableNavigation = false;
			}
			if((xwmode & XMODE_DISABLE_TITLE) != 0){
				_enableTitleBar = false;
				_hideTitleBar = true;
			}
			if((xwmode & XMODE_CLEAR_CACHE) != 0){
				clear_cache = true;
			}
		}
		_toolbarHeight = (int)C.dpScale(48);

		View titleLayout = findViewById(R.id.main_title_layout);
		titleLayout = (RelativeLayout)titleLayout;

		// [/toolbar型]

		_webView = new XWalkView(this);
		// Done before _setCookie and the first load, so the first page is fetched without cached
		// content.
		if(clear_cache){
			_webView.clearCache(true);
		}

		// Cookies are written before topUrl is loaded so the first request already carries them.
		_setCookie();

		// Routes alert and confirm calls to the activity, drives the loading indicator, and on
		// each finished load updates the navigation buttons and the title, probes for a share
		// definition, and injects the web font.
		_webChromeClient = new XWalkUIClient(_webView) {
			protected String _startUrl = null;
			@Override
			public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
				log.i("onJsAlert");
				return onJavaScriptAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
				log.i("onJsConfirm");
				return onJavaScriptConfirm(view, url, message, result);
			}

			@Override
			public void onPageLoadStarted(XWalkView view, String url) {
				log.i("XWalkUIClient#onPageLoadStarted " + url);
				super.onPageLoadStarted(view, url);
 				// data: URLs are not remembered, so _startUrl keeps the last real URL for the
 				// FAILED comparison below.
 				if(url.indexOf("data:") != 0){
					_startUrl = new String(url);
				}
				showReadingAlert();
				_share_uri = null;
			}
			@Override
			public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
				log.i("XWalkUIClient#onPageLoadStopped " + url + " status="+ status);
				super.onPageLoadStopped(view, url, status);

				String _document_title = view.getTitle();
				log.i("TITLE=" + _document_title);

				closeReadingAlert();
				switch(status){
					case FINISHED:
						// 戻る・進む の有効無効チェック
						if(_toolbarLayout != null){
							View v0 = (View)_toolbarLayout.findViewById(ID_TOOLBAR_LEFT);
							View v1 = (View)_toolbarLayout.findViewById(ID_TOOLBAR_RIGHT);
							v0.setEnabled(canGoBack());
							v1.setEnabled(canGoForward());
						}

						if(_document_title != null && url != null && (
								_document_title.equals(url) ||
								(url.indexOf("http://") == 0 && url.substring(7).equals(_document_title)) ||
								(url.indexOf("https://") == 0 && url.substring(8).equals(_document_title))
								)){
							_document_title = "";
						}

						// 元の画面タイトルを保存
						if(_document_title != null){
							_original_title = new String(_document_title);
						}else{
							_original_title = "";
						}

						// Only the displayed title is converted; _original_title keeps the page's
						// own text.
						if(FONT.isUnicodeFont() && MMFontConverter.isZawgyi(_original_title))
						{
							_document_title = MMFontConverter.zawgyiToUni(_original_title).toString();
						}
						if(MyApplication.ENABLE_TITLEBAR_LAYOUT == false || isEnableTitlebar()){
							// タイトルバーレイアウト無効時かタイトルバー有効時だけタイトルを変更する
							setTitle(_document_title, null);
						}

						_firstView = false;

						{
							// 共有施策
							StringBuilder js = new StringBuilder();
							js.append("javascript:");
							js.append("var _share_node=document.getElementById(\"__zk_share_definition__\");");
							js.append("if(_share_node!=null){");
							js.append(" var _share_url=_share_node.getAttribute(\"href\");");
							js.append(" if(_share_url!=null) alert(\"" + _share_prefix + "\"+_share_url);");
							js.append("}");
							view.load(js.toString(), null);
						}

						if(_enable_share){
							// 自動シェアをぶらさげる
							Uri.Builder uri_builder = Uri.parse("share://").buildUpon();
							uri_builder.appendQueryParameter("url", url);
							uri_builder.appendQueryParameter("txt", MyApplication.systemConfig.sharePrefixText + _document_title + MyApplication.systemConfig.sharePostfixText);
							uri_builder.appendQueryParameter("tag", MyApplication.systemConfig.shareTagText);
							_share_uri = uri_builder.build();
							addShareMenu();
						}

						// Appends a stylesheet link to the head of the loaded page; switch_font
						// reloads the page so this runs again with the new choice.
						if(_current_font != null && _current_font.url != null){
							log.i("WebFont: " + _current_font.url);
							String cssLoader = " l.href='" + _current_font.url + "';";
							String url_start = "javascript:";
							StringBuilder js = new StringBuilder();
							js.append(url_start);
							js.append("var head=document.getElementsByTagName('head')[0];");
							js.append("if(head){ var l=document.createElement('link'); l.rel='stylesheet';");
							js.append(cssLoader);
							js.append(" head.insertBefore(l, null);");
							js.append("}");
							view.load(js.toString(), null);
						}

						break;
					case FAILED:
						// The error page replaces the content only when the failed URL equals the
						// last started non-data URL.
						if(_startUrl.equals(url))
						{
							// 起動URLでエラーだったとき
							view.load(_url_on_error, null);
						}
						break;
				}
			}

			@Override
			public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
				fileChooser(R.id.webview_filechooser_request, "image/*", true, uploadMsg);
			}
		};
		_webView.setId(ID_WEBVIEW);

		// Applies the view settings; subclasses can override it to change them.
		onCreateSub();

		// Black, hidden container inserted at index 0 of main_layout, so it sits behind the
		// layout's other children.
		_customViewContainer = new FrameLayout(this);
		_customViewContainer.setBackgroundColor(0xff000000);
		_customViewContainer.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				 RelativeLayout.LayoutParams.MATCH_PARENT);
		((RelativeLayout)findViewById(R.id.main_layout)).addView(_customViewContainer,0,params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				                                                              RelativeLayout.LayoutParams.MATCH_PARENT);
		_contentsLayout.addView(_webView, params1);
		_contentView = _contentsLayout;

		// Chosen from topUrl before the load starts, so the first finished load already injects
		// the font.
		_current_font = WebViewActivity.findDefaultWebfont(topUrl);
		_webView.load(topUrl, null);
		_client = makeClient();
		_webView.setResourceClient(_client);
		_webView.setUIClient(_webChromeClient);

		if(_hideTitleBar == false){
			makeToolBar3();

			// A "slide" transition gets a back button; any other transition gets a close button.
			String transition = (getIntent().getStringExtra("transition"));
			if("slide".equals(transition)){
				enableBackButton(null);
			}else{
				enableCloseButton(null);
			}

			enableCloseButton(null);
		}

		// Without an enabled title bar, the title layout is moved into the content layout and
		// pinned to its top at 48 dp, so it floats over the page rather than pushing it down; the
		// content's top margin is reset to 0 below.
		if(!_enableTitleBar && titleLayout != null){
			_titleBar = titleLayout;

			if(_hideTitleBar){
				titleLayout.setVisibility(View.GONE);
			}

			C.removeFromParent(titleLayout);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                (int)C.dpScale(48));
			params2.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			_contentsLayout.addView(titleLayout,params2);

			if(_hideTitleBar == false){
				if(MyApplication.ENABLE_TITLEBAR_LAYOUT){
					// 起動時のヘルプ機能
					final TextView help = new TextView(this);
					help.setText(R.string.webview_titlebar_tap);
					help.setTextColor(0xffffffff);
					help.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.dpScale(18));
					help.setGravity(Gravity.CENTER);
					help.setBackgroundColor(0x80ff0000);

					RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			                (int)C.dpScale(48));
					params3.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
					_contentsLayout.addView(help,params3);

					AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
					fade.setDuration(1000);
					fade.setStartOffset(2000);
					fade.setFillAfter(true);
					fade.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							help.setVisibility(View.GONE);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									_contentsLayout.removeView(help);
								}
							}, 100);
						}
					});
					help.startAnimation(fade);
				}

				// While the bar is hidden, a tap inside the top 48 dp and between 10% and 90% of
				// the width shows it; while it is shown, a tap below 48 dp hides it. Example: with
				// _screen_width 1080, x1 = 108 and x2 = 972, so x from 108 to 971 counts. Claimed
				// touches return true and never reach the page.
				_webView.setOnTouchListener(new OnTouchListener(){
				    @Override
				    public boolean onTouch(View v, final MotionEvent event){
				    	if(_enableTitleBar){
				    		return false;
				    	}
				    	if(_titleBar == null){
				    		return false;
				    	}
		    			int x1 = (int)(_screen_width * 0.1f);
		    			int x2 = (int)(_screen_width * 0.9f);

		    			boolean handle = false;
				        switch(event.getAction()){
				        case MotionEvent.ACTION_DOWN:
				        	_touch_x = (int) event.getX();
				            _touch_y = (int) event.getY();
				            // Touches outside these zones fall through with handle false, so the
				            // page receives them as normal.
				            if(_titleBar.getVisibility() == View.GONE ){
				            	if(_touch_y < C.dpScale(48) && x1 <= _touch_x && _touch_x < x2){
				            		handle = true;
				            		// 非表示状態のとき
				                	_titleBarMode = true;
				                	_titleBarAnim2 = _titleBarAnim;
				                	return handle;
				            	}
				            }else{
				            	if(_touch_y >= C.dpScale(48)){
				            		handle = true;
				            		// 表示状態のとき
				                	_titleBarMode = true;
				                	_titleBarAnim2 = _titleBarAnim;
				                	return handle;
				            	}
				            }
				            break;

				        case MotionEvent.ACTION_UP:
				        case MotionEvent.ACTION_CANCEL:
				            if(_titleBarMode){
				            	// The bar toggles on release, not on press, and only if no
				            	// animation was running at the matching press.
				            	if(_titleBarAnim2 == false){
					            	if(_titleBar.getVisibility() == View.GONE){
										showTitleBar();
					            	}else{
					            		hideTitleBar();
					            	}
				            	}
				            	handle = true;
				            	_titleBarMode = false;
				            	return handle;
				            }
				            break;

				        case MotionEvent.ACTION_MOVE:
				            if(_titleBarMode){
				            	return true;
				            }
				            break;
				        }
				        return handle;
				    }
				});

			}

			// The title layout now overlays the content, so the content layout no longer needs a
			// top margin to leave room for it.
			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)_contentsLayout.getLayoutParams();
			params4.topMargin = 0;
			_contentsLayout.setLayoutParams(params4);
		}
		// A floating title bar starts visible and slides away after 3 s.
		if(!_enableTitleBar && _hideTitleBar == false){
			// 表示状態から一定時間後に非表示にする
			handler.postDelayed(new Runnable(){
				public void run() {
					hideTitleBar();
				}
			}, 3000);
		}
	}

    private void _setCookie()
    {
		Uri cookie_url = Uri.parse(topUrl);
		String cookie_domain = cookie_url.getHost();
		XWalkCookieManager cookie_maneger = new XWalkCookieManager();
		cookie_maneger.setAcceptCookie(true);
		cookie_maneger.setAcceptFileSchemeCookies(true);
		cookie_maneger.removeExpiredCookie();
		for (String enable_domain:ContentsActivity.cookie_enable_domain)
		{
			if(cookie_domain.indexOf(enable_domain) == -1)
			{
				continue;
			}
			String host = cookie_url.getScheme()+"://"+enable_domain;
			for (Cookie cookie:ContentsActivity.makeApiCookie(host, "/"))
			{
				String path = cookie.getDomain() + cookie.getPath();
				String value = cookie.getName()+"="+cookie.getValue();
				log.i("path="+path+" value="+value);
				cookie_maneger.setCookie(path, value);
			}
			log.i("get cookie(3)=" + cookie_maneger.getCookie(topUrl));
			break;
		}
		cookie_maneger.flushCookieStore();

    }

	// Factory for the resource client; subclasses can return their own WebClient subtype.
	XWalkResourceClient makeClient()
	{
		return new WebClient(this, _webView);
	}

	protected void onCreateSub()
	{
		XWalkSettings settings = _webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		  // The reflection writes the private field back to false after zoom support was enabled;
		  // any failure, such as a missing field, is ignored and leaves the earlier settings.
		  try{
		      // 標準のズームコントロールを無効化する
		  Field mBuiltinZoomControls =
		      settings.getClass().getDeclaredField("mBuiltInZoomControls");
		  mBuiltinZoomControls.setAccessible(true);
		  mBuiltinZoomControls.set(settings, false);
		  } catch(Exception e) {
		  }

		settings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Failures here are printed and ignored, leaving the view's defaults.
		try{
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setAllowUniversalAccessFromFileURLs(true);
        }catch(Exception e){
        	e.printStackTrace();
        }

		// video チェック
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			try {
				settings.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class).invoke(settings, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The extra text is appended after a space, keeping the default user agent at the front.
		if(TextUtils.isEmpty(_extra_ua) == false){
			StringBuilder buf = new StringBuilder();
			buf.append(settings.getUserAgentString());
			buf.append(" ");
			buf.append(_extra_ua);
			settings.setUserAgentString(buf.toString());
		}
		log.i("UA=" + settings.getUserAgentString());
	}

    // Prefix checks run in order: log, share-status retry, then share. Each prefix must begin the
    // message, and consumed messages call result.cancel and return true, so no dialog appears.
    public boolean onJavaScriptAlert(XWalkView view, String url, String message,
            XWalkJavascriptResult result) {
        log.i("XWalkActivity#onJavaScriptAlert");
		if(message.indexOf(_log_prefix) == 0){
			log.i("jscript log: " + message.substring(_log_prefix.length()));
			result.cancel();
			return true;
		}
		if(message.indexOf(_share_status_retry_prefix) == 0){
			log.i("message=" + message);
			// Only "no", meaning the page's status function exists, stops the polling;
			// _share_status_check_done makes sure sendShareStatus runs at most once per check.
			if(message.substring(_share_status_retry_prefix.length()).equals("no")){
				_handler.removeCallbacks(_share_status_task);
				if(_share_status_check_done == false){
					sendShareStatus();
					_share_status_check_done = true;
				}
			}
			result.cancel();
			return true;
		}
		if(message.indexOf(_share_prefix) == 0){
			String share_url = message.substring(_share_prefix.length());
			log.i("share_url=" + share_url);
			// Any href beginning "share:" becomes the share URI; anything else, including an empty
			// href, clears the URI and, in share mode, removes the button.
			if(share_url.indexOf("share:") == 0){
				_share_uri = Uri.parse(share_url);
				if(_shareMode){
					addShareMenu();
				}
			}else{
				_share_uri = null;
				if(_shareMode){
					removeShareMenu();
				}
			}
			result.cancel();
			return true;
		}
		if(ALERT_HOOK){
			AlertDialog.Builder builder = new Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.browser_caution_button, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					result.confirm();
				}});
			// The dialog can't be dismissed without its button, so result.confirm is reached only
			// through the button.
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return true;
		}
		return false;
	}

    // OK confirms the result and Cancel cancels it; the dialog cannot be dismissed otherwise, so
    // exactly one of the two is reached.
    public boolean onJavaScriptConfirm(XWalkView view, String url, String message,
            XWalkJavascriptResult result) {
        log.i("XWalkActivity#onJavaScriptConfirm");
		if(ALERT_HOOK){
			AlertDialog.Builder builder = new Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}});
			builder.setCancelable(false);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// File-chooser results use the same request id that openFileChooser passed to fileChooser;
		// other results go to the base class.
		if(requestCode == R.id.webview_filechooser_request)
		{
            onActivityResult_fileChooser(requestCode, resultCode, data);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// [_share_status]
	private void checkShareStatus()
	{
		// Resets all polling state and posts the first probe with no delay; the probe then
		// reschedules itself.
		_share_status_check_done = false;	// sendShareStatus済みマーカー
		_share_status_check_count = 0;
		_share_status_check_interval = 500;

		// 結果が空欄の場合があるのでretry
		_handler.postDelayed(_share_status_task, 0);
	}

	// Sends os, contenturl, the content's read id and didshare ("1" when the stored share flag is
	// set for that id, otherwise "0") to the page's __zk_share_status__ function as a single
	// "javascript:" URL.
	private void sendShareStatus()
	{
		StringBuilder js = new StringBuilder();
		js.append("javascript:");
		js.append("var _zk_share_map=new Array();");
		js.append("_zk_share_map.os=\"android\";");
		js.append("_zk_share_map.contenturl=\"" + topUrl + "\";");

		boolean didshare = false;
		Intent intent = getIntent();
		if(intent != null){
			CONTENTS_DATA contentsData = (CONTENTS_DATA)(intent.getSerializableExtra("contents_data"));
			if(contentsData != null){
				if(TextUtils.isEmpty(contentsData.readId) == false){
					js.append("_zk_share_map.id=\"" + contentsData.readId + "\";");
					didshare = MyApplication.getContentsShareFlag(contentsData.readId);
				}
			}
		}
		if(didshare){
			js.append("_zk_share_map.didshare=\"1\";");
		}else{
			js.append("_zk_share_map.didshare=\"0\";");
		}
		js.append("__zk_share_status__(_zk_share_map);");
		log.i("call __zk_share_status__");

		_webView.load(js.toString(), null);
	}

	// [/_share_status]

	private void removeShareMenu()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.main_title_layout);
		if(rl == null){
			return;
		}
		View v = rl.findViewById(R.id.main_title_share_button);
		if(v == null){
			return;
		}
		C.removeFromParent(v);
		int button_size_px = (int)C.dpScale(48);
		{
			// 真ん中を広げる
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.title_center_layout);
			if(layout != null){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				params.rightMargin = button_size_px * 1;
				layout.setLayoutParams(params);
			}
		}
	}

	private void addShareMenu()
	{
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.main_title_layout);
		if(rl == null){
			return;
		}
		// Returns early when the button already exists, so repeated finished loads and share
		// alerts never add a second one.
		View v = rl.findViewById(R.id.main_title_share_button);
		if(v != null){
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setId(R.id.main_title_share_button);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		int icon_size_px = (int)C.dpScale(20);

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.share_button);
		// The icon is tinted when ENABLE_SHARE_BALOON is nonzero; it is 20 dp square.
		if(MyApplication.ENABLE_SHARE_BALOON != 0){
			image.setColorFilter(0xffffff00, Mode.SRC_ATOP);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log.i("Select");
				// Reads _share_uri at click time, so the button always shares the latest page's
				// URI and does nothing after a load start has cleared it.
				if(_share_uri == null){
					return;
				}
				String url = _share_uri.getQueryParameter("url");
				GA.obj().category("ToolbarShare").action("Select").label(url).send();

				ShareMenu share = ShareMenu.makeShare(_share_uri, null);
				share.setOnIntentSelectedListener(new OnIntentSelectedListener() {
					@Override
					public void onSelected(String name) {
						String action = ShareMenu.packageToLabel(name);
						GA.obj().category("ToolbarShare").action(action).label(url).send();

						// Only prepares the share-finish script; it runs on the next onResume,
						// after the share target returns.
						share_finish("toolbar", _share_uri.toString());
					}
				});
				share.show(XWalkActivity.this);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(icon_size_px, icon_size_px);
		layout.addView(image, params);

		LinearLayout tb = (LinearLayout)rl.findViewById(R.id.title_right_layout);
		if(MyApplication.ENABLE_TITLEBAR_LAYOUT && isEnableTitlebar() == false){
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(icon_size_px, icon_size_px);
			params2.gravity = Gravity.CENTER_VERTICAL;
			// Inserted at index 0 of the right-hand layout, ahead of the option button added by
			// makeToolBar3.
			tb.addView(layout, 0, params2);
		}else{
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(icon_size_px, icon_size_px);
			params2.gravity = Gravity.CENTER_VERTICAL;
			tb.addView(layout, 0, params2);
		}

		{
			// 真ん中を隠す
			RelativeLayout center_layout = (RelativeLayout)findViewById(R.id.title_center_layout);
			// With the floating title bar, the center block is hidden to make room for the share
			// icon.
			if(center_layout != null && MyApplication.ENABLE_TITLEBAR_LAYOUT && isEnableTitlebar() == false){
				center_layout.setVisibility(View.GONE);
			}
		}
	}

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showTitleBar()
    {
    	// The bar is made visible first, then slides from one full height above its position down
    	// to it over 200 ms.
    	_titleBarAnim = true;
    	_titleBar.setVisibility(View.VISIBLE);
    	{
        	// アニメーション追加
    		TranslateAnimation anim = new TranslateAnimation(
    				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
    				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
    				);
        	anim.setDuration(200);
        	anim.setAnimationListener(new AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				_titleBarAnim = false;
    			}
    		});
        	_titleBar.startAnimation(anim);
    	}
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void hideTitleBar()
    {
    	// The bar stays VISIBLE while sliding up by its own height over 200 ms and becomes GONE
    	// only when the animation ends.
    	_titleBarAnim = true;
    	{
    		// アニメーション追加
    		TranslateAnimation anim = new TranslateAnimation(
    				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
    				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
    				);
        	anim.setDuration(200);
        	anim.setAnimationListener(new AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				_titleBar.setVisibility(View.GONE);
    				_titleBarAnim = false;
    			}
    		});
        	_titleBar.startAnimation(anim);
    	}
    }

	/**
     * @return isEnableTitlebar
     */
    public boolean isEnableTitlebar() {
        return _enableTitleBar;
    }

    public ConfigView openConfigView(int my_id)
    {
    	// Adds a full-size overlay to the content layout and keeps it in _configView so
    	// removeConfigView or the back key can take it off.
    	ConfigView view = new ConfigView(this, null);
    	view.onCreate(this.getLayoutInflater());
    	{
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        	params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    		_contentsLayout.addView(view, params);
    	}
    	view.show(my_id);
    	_configView = view;
    	return view;
    }

    public void removeConfigView()
    {
    	if(_configView != null){
        	_contentsLayout.removeView(_configView);
        	_configView = null;
    	}
    }

    private void switch_font()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.webview_font_title);

    	// Preselects the entry whose id matches the current font; index 0 is selected when there
    	// is no match or no font.
    	CharSequence[] items = new CharSequence[WebViewActivity._webfonts.length];
    	int current = 0;
    	for(int i = 0; i < WebViewActivity._webfonts.length; i ++)
    	{
    		items[i] = WebViewActivity._webfonts[i].displayText;
			if(_current_font != null && _current_font.id.equals(WebViewActivity._webfonts[i].id))
	    	{
				current = i;
	    	}
    	}

    	builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
				// The reload reruns the finished-load handler, which injects the newly chosen
				// stylesheet.
				_current_font = WebViewActivity._webfonts[which];
				_webView.reload(0);	// XWalkの場合は再読み込みでよい。
				dialog.dismiss();
    		}
    	});

    	builder.setNegativeButton(R.string.webview_font_cancel, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});

    	builder.create().show();
    }

	// Needs an "id" parameter; "cb" defaults to __zk_restore_storage__ and must pass
	// JS_CALLBACK_NAME, otherwise it returns false without calling the page. Stored data is
	// escaped for a double-quoted JavaScript string, backslashes first so later escapes are not
	// doubled. Example: a"b followed by a newline becomes cb("a\"b\n"). When the table update
	// fails or no data exists, cb(null) is called and false is returned.
	private boolean restoreStorage(Uri url) {
		String id = url.getQueryParameter("id");
		String cb = url.getQueryParameter("cb");
		if (TextUtils.isEmpty(id)) return false;

		if (TextUtils.isEmpty(cb)) {
			cb = "__zk_restore_storage__";
		}
		if (!JS_CALLBACK_NAME.matcher(cb).matches()) return false;

		boolean ret = false;
		if (MyApplication.updateContentsStorageTable()) {
			String data = MyApplication.getContentsStorage(id);
			if (data != null) {
				StringBuffer sb = new StringBuffer(data);
				C.replaceStringBuffer(sb, "\\", "\\\\");
				C.replaceStringBuffer(sb, "\"", "\\\"");
				C.replaceStringBuffer(sb, "'", "\\'");
				C.replaceStringBuffer(sb, "\r", "\\r");
				C.replaceStringBuffer(sb, "\n", "\\n");
				_webView.load("javascript:" + cb + "(\"" + sb.toString() + "\");", null);
				ret = true;
			}
		}

		if(ret == false) {
			_webView.load("javascript:" + cb + "(null);", null);
		}

		return ret;
	}

	// Both "id" and "d" must be non-empty; returns whether the value was stored under that id, or
	// false when the storage table can't be updated.
	private boolean backupStorage(Uri url) {
		String id = url.getQueryParameter("id");
		String d = url.getQueryParameter("d");
		if (TextUtils.isEmpty(id)) return false;
		if (TextUtils.isEmpty(d)) return false;

		boolean ret = false;
		if (MyApplication.updateContentsStorageTable()) {
			ret = MyApplication.setContentsStorage(id, d);
		}
		return ret;

	}

	// Builds a call to the page's __zk_share_finish_callback__ with mode, os, shareurl, contenturl
	// and the read id, and records the share flag for that id. The script is not loaded now but
	// stored in _share_finish_task for the next onResume; a second call before then replaces the
	// first.
	private void share_finish(String share_type, String share_url)
	{
		StringBuilder js = new StringBuilder();
		js.append("javascript:");
		js.append("var _zk_share_map=new Array();");
		js.append("_zk_share_map.mode=\"" + share_type + "\";");
		js.append("_zk_share_map.os=\"android\";");

		js.append("_zk_share_map.shareurl=\"" + share_url + "\";");
		js.append("_zk_share_map.contenturl=\"" + topUrl + "\";");

		Intent intent = getIntent();
		if(intent != null){
			CONTENTS_DATA contentsData = (CONTENTS_DATA)(intent.getSerializableExtra("contents_data"));
			if(contentsData != null){
				if(TextUtils.isEmpty(contentsData.readId) == false){
					js.append("_zk_share_map.id=\"" + contentsData.readId + "\";");
					log.i(String.format("share flag '%s'",contentsData.readId));
					if(contentsData.type.equals("game")){
						// ミニゲームは何回でも
					}else{
						MyApplication.setContentsShareFlag(contentsData.readId);
					}
				}
			}
		}

		js.append("__zk_share_finish_callback__(_zk_share_map);");
		final String script_command = js.toString();

		_share_finish_task = new Runnable() {
			@Override
			public void run()
			{
				if(_share_finish_extra_task != null){
					_share_finish_extra_task.run();
					_share_finish_extra_task = null;
				}
				_webView.load(script_command, null);
			}
		};
	}

	@Override
	public void onBackPressed()
	{
		log.i("onBackPressed()");

		// An open config overlay takes priority: the first back press closes it and does nothing
		// else.
		if(_configView != null){
    		_contentsLayout.removeView(_configView);
    		_configView = null;
    		return;
		}

		String transition = getIntent().getStringExtra("transition");
		// For "flip2", the reverse animation runs first and the real back action follows in its
		// finish listener with no window transition; _back_animation drops presses that arrive
		// while it runs.
		if("flip2".equals(transition)){
			if(_back_animation){
				return;
			}
			_back_animation = true;
            View v = findViewById(R.id.main_top_layout);
            ActivitySwitcher.animationOutReverse(v, getWindowManager(), new AnimationFinishedListener() {
				@Override
				public void onAnimationFinished() {
					_back_animation = false;
			        XWalkActivity.super.onBackPressed();
					overridePendingTransition(0, 0);
				}
            });
			return;
		}else{
	        // Other transitions finish at once, each with its own exit animation; unknown or
	        // missing values slide out toward the bottom.
	        super.onBackPressed();
			if("slide".equals(transition)){
		        this.overridePendingTransition(R.anim.translate_left_in2, R.anim.translate_right_out);
			}else if("fade".equals(transition)){
				// なにもない
			}else if("flip".equals(transition)){
		        this.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
			}else{
		        this.overridePendingTransition(0, R.anim.translate_bottom_out);
			}
			return;
		}
	}

	// タイトルバー右側にオプションメニューボタンを追加する
	void makeToolBar3()
	{
		// Adds a 48 dp option button to title_right_layout when the "option" extra allows it; the
		// button opens the same menu as the options menu, as a popup.
		int button_size_px = (int)C.dpScale(48);

		if(_enableOption){
			TextView view = new TextView(this);
			view.setId(R.id.main_title_option_button);
			view.setBackgroundResource(R.drawable.option_menu);
		    view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionMenu(v);
				}});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(button_size_px, button_size_px);
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

			LinearLayout tb = (LinearLayout)findViewById(R.id.title_right_layout);
			tb.addView(view,params);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared and rebuilt on each prepare so the enabled states follow the current history and
		// share URI.
		menu.clear();
		super.onCreateOptionsMenu(menu);
		makeOptionMenu(menu);
	    return true;
	}

	protected void makeOptionMenu(Menu menu)
	{
		makeOptionMenu(menu, R.menu.web_option);
	}

	protected void makeOptionMenu(Menu menu, int menuid)
	{
		getMenuInflater().inflate(menuid,menu);
		// Back and forward are disabled when history doesn't allow them or navigation is switched
		// off.
		if(canGoBack() == false || _enableNavigation == false){
			MenuItem item = menu.findItem(R.id.webview_prev_button);
			item.setEnabled(false);
		}
		if(canGoForward() == false || _enableNavigation == false){
			MenuItem item = menu.findItem(R.id.webview_next_button);
			item.setEnabled(false);
		}
		if(_viewOnBrowser == false){
			menu.removeItem(R.id.webview_on_browser);
		}
		// In share mode the title-bar button replaces the menu item; otherwise the item appears
		// only while a share URI exists.
		if(_shareMode){
			menu.removeItem(R.id.webview_share_button);
		}else{
			if(_share_uri == null){
				menu.removeItem(R.id.webview_share_button);
			}
		}
	}

	private void onOptionMenu(View v)
	{
		final PopupMenu popup = new PopupMenu(this, v);
		// The popup reuses makeOptionMenu and forwards clicks to onOptionsItemSelected, so both
		// menus behave the same.
		makeOptionMenu(popup.getMenu());

		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return XWalkActivity.this.onOptionsItemSelected(item);
			}});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, including ids it does not handle.
		switch (item.getItemId())
		{
		case R.id.webview_font_switch:
			_web_switch_font();
			break;
		case R.id.webview_next_button:
			_web_next();
			break;
		case R.id.webview_on_browser:
			try{
				// Opens topUrl, not the page currently shown; a missing browser activity is
				// printed and ignored.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(topUrl));
				startActivity(intent);
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
			break;
		case R.id.webview_prev_button:
			_web_back();
			break;
		case R.id.webview_reload_button:
			_web_reload();
			break;
		}

		return true;
	}

	@Override
	public void finish()
	{
		log.i("finish");
		super.finish();
	}
	@Override
	protected void onPause()
	{
		// Timers and rendering pause with the activity and resume in onResume; the null check
		// covers lifecycle calls made before runtime initialization created the view.
		if (_webView != null) {
			_webView.pauseTimers();
			_webView.onHide();
		}
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		if (_webView != null) {
			_webView.resumeTimers();
			_webView.onShow();
		}
		super.onResume();
		// Runs after the view has resumed, so the pending share-finish script loads into an active
		// page.
		if(_share_finish_task != null){
			log.i("_share_finish_task");
			_share_finish_task.run();
			_share_finish_task = null;
		}
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// フルスクリーン解除
		if(_customView != null)
		{
			_customView = null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_webView != null)
			_webView.onDestroy();
	}

	private void _web_back()
	{
		if(canGoBack()){
			goBack();
		}
	}

	private void _web_next()
	{
		if(canGoForward())
		{
			goForward();

		}
	}

	private void _web_reload()
	{
		_webView.reload(1);
	}

	private void _web_switch_font()
	{
		switch_font();
	}

	// ----- ナビゲーション
	protected void goBack()
	{
		if (_webView != null) {
			XWalkNavigationHistory history = _webView.getNavigationHistory();
			history.navigate(Direction.BACKWARD, 1);
		}
	}

	protected void goForward()
	{
		if (_webView != null) {
			XWalkNavigationHistory history = _webView.getNavigationHistory();
			history.navigate(Direction.FORWARD, 1);
		}
	}

	protected boolean canGoBack()
	{
		if (_webView == null) {
			return false;
		}
		XWalkNavigationHistory history = _webView.getNavigationHistory();
		return history.canGoBack();
	}

	protected boolean canGoForward()
	{
		if (_webView == null) {
			return false;
		}
		XWalkNavigationHistory history = _webView.getNavigationHistory();
		return history.canGoForward();
	}

	// Static client that keeps a reference to the activity so it can call the activity's private
	// share and storage helpers.
	public static class WebClient extends XWalkResourceClient
	{
		protected XWalkActivity _this = null;
		public WebClient(XWalkActivity activity, XWalkView view)
		{
			super(view);
			_this = activity;
		}

		@Override
	    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
			log.i("onReceivedSslError: " + error.getUrl());
			Uri uri = Uri.parse(error.getUrl());
			// The load proceeds past an SSL error only for hosts that
			// HttpConnection.isSelfSignedHost accepts; every other error is refused.
			if(HttpConnection.isSelfSignedHost(uri.getHost())){
				callback.onReceiveValue(true);
			}else{
				callback.onReceiveValue(false);
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler,
				String host, String realm) {
			log.i("onReceivedHttpAuthRequest");
			// The host is wrapped in an http URL only so Uri can parse out the host name; without
			// stored credentials the request is cancelled.
			Uri uri = Uri.parse("http://" + host);
			String[] credential = HttpConnection.getCredentialsStringFromHost(uri.getHost());
			if (credential != null){
				handler.proceed(credential[0], credential[1]);
			} else {
				log.i("Could not find username/password for domain: " + host + "with realm = " + realm);
				handler.cancel();
			}
		}

		@Override
        public boolean shouldOverrideUrlLoading(XWalkView webView, String url) {
			log.i("shouldOverrideUrlLoading " + url);
			// The UI client is set again before each navigation decision.
			pre_shouldOverrideUrlLoading(webView, url);

			final XWalkView wv = webView;
			OpenContentsCallback cb = new OpenContentsCallback() {
				@Override
				public void load(String url) {
					wv.load(url, null);
				}
				@Override
				public void share_finish(String share_type,	String share_url) {
					WebClient.this._this.share_finish(share_type, share_url);
				}
				@Override
				public void restoreStorage(Uri url) {
					WebClient.this._this.restoreStorage(url);
				}
				@Override
				public void backupStorage(Uri url) {
					WebClient.this._this.backupStorage(url);
				}
			};
			// ContentsActivity.openContents may handle the URL itself, using the callback to load
			// URLs, finish shares and back up or restore storage in this activity; when it does,
			// the view does not load the URL.
			if(ContentsActivity.openContents(_this, Uri.parse(url), cb)){
				return true;
			}
			return super.shouldOverrideUrlLoading(webView, url);
		}

		public void pre_shouldOverrideUrlLoading(XWalkView view, String url)
		{
			if(_this._webChromeClient != null){
				view.setUIClient(_this._webChromeClient);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		log.i("dispatchKeyEvent() " + event.getAction());
		// With navigation off and history available, the back key is consumed on both down and up.
		// On down, the page is asked for typeof(onBackPressed); evaluateJavascript returns a JSON
		// string, hence the quoted comparisons. A function is called, "undefined" leads to goBack,
		// and any other type does nothing.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && canGoBack() && !_enableNavigation) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				_webView.evaluateJavascript("typeof(onBackPressed)",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								log.i("onReceiveValue: " + value);
								if (value != null) {
									if (value.equals("\"function\"")) {
										log.i("js:onBackPressed()");
										_webView.evaluateJavascript("onBackPressed()", null);
									} else if (value.equals("\"undefined\"")) {
										log.i("goBack()");
										goBack();
									}
								}
							}

						}
				);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	private boolean _keyup_block = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		log.i("onKeyDown()");

		return super.onKeyDown(keyCode, event);
	}

	private boolean 	_in_onConfigurationChanged = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		log.i("onConfigurationChanged " + _in_onConfigurationChanged);
		// Guards against re-entry, since setRequestedOrientation below can itself lead to a
		// configuration change.
		if(_in_onConfigurationChanged){
			return;	// 再入を防ぐ
		}
		_in_onConfigurationChanged = true;

		// カスタムビュー表示中は回転を許可し、それ以外は縦固定
		if(_customView == null){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

		super.onConfigurationChanged(newConfig);

		_in_onConfigurationChanged = false;
	}

	// Recomputes _screen_width from the new configuration before passing the change on, so the
	// title-bar tap band follows the new width.
	protected void original_onConfigurationChanged(Configuration newConfig)
	{
		_screen_width = (int)C.dpScale(newConfig.screenWidthDp);
		log.i("_screen_width=" + _screen_width);

		{
			super.onConfigurationChanged(newConfig);
		}
	}

}
