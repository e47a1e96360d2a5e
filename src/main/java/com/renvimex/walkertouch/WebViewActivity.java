/*
 * Hosts a WebView that shows the page named by the launching intent's "url" extra, with an
 * optional ad banner, one of three toolbar styles, a font chooser and a title bar that can hide
 * itself and come back on a tap near the top. onCreate reads the intent extras into flags,
 * configures the WebView through onCreateSub and setupWebView, builds the view tree, picks a font
 * with findDefaultWebfont, loads topUrl, and only then attaches the WebClient and the chrome
 * client. WebClient reports load events back through its _this reference. It tracks the main URL,
 * loads _url_on_error when the main document fails, refreshes the arrow buttons and marks the
 * content read while _succeeded stays true. The chrome client moves custom views from the page
 * into _customViewContainer, and _customView is the shared flag that onBackPressed, onStop and
 * onConfigurationChanged check. Back, forward, reload and font actions go through the _web_*
 * helpers, which reset _succeeded first.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends ContentsBaseActivity {

    /**
     * Font choices, in the order the font dialog lists them; each entry holds an id, the text
     * shown in the dialog and a stylesheet URL. The "default" entry has a null URL, and the
     * constructor also turns an empty URL into null.
     */
    static WebfontMenu _webfonts[] = {
            new WebfontMenu("zawgyi","Zawgyi","http://webfont.example/zawgyi.css"),
            new WebfontMenu("unicode","Unicode(Padauk)","http://webfont.example/unicode.css"),
            new WebfontMenu("default","Site's original",null),
    };

    /**
     * Rows that map a host regex, and optionally a path regex, to a font id. With no rows,
     * findDefaultWebfont skips its loop and returns the font named by _defaultFontId.
     */
    static WebfontDomainTable _webfontDomainTable[] = {
    };

    /**
     * Fallback font id for findDefaultWebfont. It must equal an id in _webfonts, or the lookup
     * returns null and _current_font starts as null.
     */
    static String _defaultFontId = "zawgyi";

    /**
     * The layout hidden while a custom view is on screen; onCreate sets it to _contentsLayout, so
     * the WebView, ad and bottom toolbar are hidden together.
     */
    private View _contentView;
    /**
     * Non-null only while the page shows a custom view; every custom-view path checks this field
     * to decide whether there is anything to hide.
     */
    private View _customView;
    private FrameLayout _customViewContainer;
    private WebChromeClient.CustomViewCallback _customViewCallback;
    private WebChromeClient _webChromeClient;
    /**
     * Set to 48dp in onCreate; makeToolBar uses it both as the bottom bar's height and as the
     * WebView's bottom margin, so the two stay in step.
     */
    private int _toolbarHeight;
    /**
     * These ids are assigned in code; WebClient.onPageFinished finds the arrow buttons inside
     * _toolbarLayout by ID_TOOLBAR_LEFT and ID_TOOLBAR_RIGHT.
     */
    protected static final int ID_WEBVIEW = 100;
    protected static final int ID_TOOLBAR = 101;
    protected static final int ID_TOOLBAR_LEFT = 200;
    protected static final int ID_TOOLBAR_RIGHT = 201;
    protected static final int ID_TOOLBAR_RELOAD = 202;
    /**
     * Set by makeToolBar and makeToolBar2 but not by makeToolBar3; while it is null,
     * onPageFinished skips updating the arrow buttons.
     */
    RelativeLayout _toolbarLayout;
    /**
     * Read from the "url" extra; onCreate loads it once, and the "open in browser" menu item opens
     * this first URL, not the page currently shown.
     */
    String topUrl;

    /**
     * Created when the activity is constructed, so posted runnables run on that thread; it drives
     * the help banner removal and the 3-second auto-hide.
     */
    Handler handler = new Handler();

    /**
     * Screen width in pixels, from screenWidthDp through C.dpScale; onConfigurationChanged
     * refreshes it so the tap zone follows rotation.
     */
    private int _screen_width = 0;
    WebView _webView = null;

    /**
     * Page loaded when the main document fails to load; a non-empty "error_url" extra replaces it.
     */
    String _url_on_error = "file:///android_asset/page_not_found.html";

    /**
     * False means the title bar floats over the page and is shown or hidden by taps instead of
     * staying fixed.
     */
    private boolean _enableTitleBar = true;
    private boolean _enableOption = true;
    private View _titleBar = null;
    private int _touch_x = 0;
    private int _touch_y = 0;
    /**
     * True from an ACTION_DOWN inside the toggle zone until ACTION_UP or ACTION_CANCEL; while it
     * is set, every move event is consumed so the page does not scroll.
     */
    private boolean _titleBarMode = false;
    /**
     * True while a show or hide animation runs; each animation clears it in onAnimationEnd.
     */
    private boolean _titleBarAnim = false;
    /**
     * Copy of _titleBarAnim taken at ACTION_DOWN, so a tap that began during an animation does not
     * toggle the bar again when it ends.
     */
    private boolean _titleBarAnim2 = false;

    /**
     * When false, the prev/next menu items are disabled and the back key asks to close the screen
     * instead of going back.
     */
    protected boolean _enableNavigation = true;
    protected boolean _viewOnBrowser = false;
    /**
     * Font chosen from _webfonts; onCreate sets it from the URL and the font dialog replaces it.
     */
    protected WebfontMenu _current_font = null;

    /**
     * The _web_* helpers cast this to WebClient, so any makeClient override must return a
     * WebClient or a subclass of it.
     */
    protected WebViewClient _client = null;

    private boolean _in_onConfigurationChanged = false;

    /**
     * Records whether _changeFullscreen has applied the fullscreen flags, so repeated requests in
     * the same direction do nothing.
     */
    private boolean _isFullscreen = false;

    /**
     * Makes the bar visible before animating so the slide can be seen; the Y offset moves from
     * -1.0, one full bar height above its place, to 0 over 200 ms.
     */
    private void showTitleBar() {
        _titleBarAnim = true;
        _titleBar.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {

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

    /**
     * Slides the bar from 0 to -1.0 of its own height and sets it GONE only in onAnimationEnd, so
     * the bar stays visible while it moves.
     */
    private void hideTitleBar() {
        _titleBarAnim = true;
        TranslateAnimation anim = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {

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

    public boolean isEnableTitlebar() {
        return _enableTitleBar;
    }

    /**
     * Linear search by id using equals; returns null when no entry matches, including when id is
     * null.
     */
    static WebfontMenu findWebfont(String id) {
        for (WebfontMenu wm : _webfonts) {
            if (wm.id.equals(id)) return wm;
        }
        // not found
        return null;
    }

    /**
     * Appends the query to the path so one regex can test both: a URL with path "/a" and query
     * "b=1" is matched as "/a?b=1". A row applies when its domain regex matches the whole host
     * (matches() anchors both ends) and its path regex is null or matches the whole path; the
     * first such row wins.
     */
    static WebfontMenu findDefaultWebfont(String url) {
        Uri u = Uri.parse(url);
        String domain = u.getHost();
        String path = u.getPath();
        String query = u.getQuery();
        if (TextUtils.isEmpty(query) == false) {
            path += "?" + query;
        }
        log.i("findDefaultWebfont: domain="+domain+" path="+path);
        for (WebfontDomainTable t : _webfontDomainTable) {
            // Rows without a domain pattern are skipped even if they carry a path pattern.
            if (t.domain != null) {
                Matcher m = t.domain.matcher(domain);
                if (m.matches()) {
                    log.i("match domain");
                    if (t.path == null) {
                        return findWebfont(t.id);
                    }
                    else {
                        Matcher p = t.path.matcher(path);
                        if (p.matches()) {
                            log.i("match path");
                            return findWebfont(t.id);
                        }
                    }
                }
            }
        }
        // not found -> default
        return findWebfont(_defaultFontId);
    }

    /**
     * Builds a single-choice dialog of display texts with the current font preselected by id;
     * index 0 is used when _current_font is null or not found.
     */
    private void switch_font() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(R.string.webview_font_title);

        int current_index = 0;
        CharSequence[] items = new CharSequence[_webfonts.length];
        for (int i = 0; i < _webfonts.length; i++) {
            items[i] = _webfonts[i].displayText;
            if (_current_font != null) {
                if (_current_font.id.equals(_webfonts[i].id)) {
                    current_index = i;
                }
            }
        }

        alertDlg.setSingleChoiceItems(
            items, current_index,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stores the choice, reloads the current page and closes the dialog; the
                    // cancel button below does nothing except close it.
                    _current_font = _webfonts[which];
                    _webView.reload();
                    dialog.dismiss();
                }
            }
        );
        alertDlg.setNegativeButton(
            R.string.webview_font_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }
        );
        alertDlg.create().show();
    }

    /**
     * Extra text appended to the user agent by setupWebView. It is static, so it is shared by
     * every instance and must be set before setupWebView runs to take effect.
     */
    private static String _extra_ua = null;

    /**
     * The argument is stored as given and appended to the user agent, whatever its name says.
     */
    public static void setExtraUA(String url) {
        _extra_ua = url;
    }

    /**
     * Factory for the page client; onCreate calls it after loadUrl, and subclasses may override it
     * as long as they return a WebClient.
     */
    WebViewClient makeClient() {
        return new WebClient(this);
    }

    /**
     * Static so other screens can give their own WebView the same settings; it reads _extra_ua
     * when called.
     */
    public static void setupWebView(WebView wv) {
        WebSettings ws = wv.getSettings();
        // zoom in/out
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        // Clears the private mBuiltInZoomControls field on the settings object by reflection,
        // after the public setter enabled zoom. If the field is missing, the exception is ignored
        // and setup goes on.
        try {
            Field f = ws.getClass().getDeclaredField("mBuiltInZoomControls");
            f.setAccessible(true);
            f.set(ws, false);
        }
        catch (Exception e) {}
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // Version guards: password saving and plugins are set only below SDK 18, and form data
        // saving only from SDK 26.
        if (Build.VERSION.SDK_INT < 18) {
            ws.setSavePassword(true);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            ws.setSaveFormData(true);
        }
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // Turns off script access between file URLs; a failure is only printed, so the remaining
        // settings are still applied.
        try {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 18) {
            ws.setPluginState(WebSettings.PluginState.ON);
        }
        // The result is the stock user agent, one space, then _extra_ua; nothing is appended when
        // _extra_ua is null or empty.
        if (TextUtils.isEmpty(_extra_ua) == false) {
            String ua = ws.getUserAgentString();
            ua += " " + _extra_ua;
            ws.setUserAgentString(ua);
        }
        log.i("UA=" + ws.getUserAgentString());
        // Looks up setMediaPlaybackRequiresUserGesture by name and calls it with false so media
        // may start without a tap; any failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Method m = ws.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
                m.invoke(ws, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook that onCreate calls after the WebView gets its id and before it is laid out; overrides
     * that skip setupWebView lose all the settings above.
     */
    protected void onCreateSub() {
        setupWebView(_webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _screen_width = (int)C.dpScale(getResources().getConfiguration().screenWidthDp);
        log.i("onCreate: _screen_width=" + _screen_width);

        Intent intent = getIntent();
        // Without an intent, the title bar is in overlay mode; with an intent, the "toolbar" extra
        // defaults to true.
        _enableTitleBar = false;
        _enableOption = true;
        if (intent != null) {
            topUrl = intent.getStringExtra("url");
            _enableTitleBar = intent.getBooleanExtra("toolbar", true);
            _enableOption = intent.getBooleanExtra("option", true);
            _enableNavigation = intent.getBooleanExtra("navi", true);
            _viewOnBrowser = intent.getBooleanExtra("browser", false);
            if (TextUtils.isEmpty(intent.getStringExtra("error_url")) == false) {
                _url_on_error = intent.getStringExtra("error_url");
            }
        }

        _toolbarHeight = (int)C.dpScale(48f);

        RelativeLayout title_layout = (RelativeLayout)findViewById(R.id.main_title_layout);

        _webView = new WebView(this);

        // Passes JavaScript alerts and confirms to the overridable methods below and manages
        // custom views for the page.
        _webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                log.i("onJsAlert");
                return onJavaScriptAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                log.i("onJsConfirm");
                return onJavaScriptConfirm(view, url, message, result);
            }

            @Override
            public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
                log.i("onShowCustomView");
                // A second custom view while one is already shown is refused at once through its
                // own callback, and the existing one is kept.
                if (_customView != null) {
                        callback.onCustomViewHidden();
                        return;
                }
                // Fullscreen starts only when already in landscape; onConfigurationChanged
                // switches it when the device rotates while the view is shown.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeFullscreen(true);
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                _customViewContainer.addView(view, lp);
                _customView = view;
                _customViewCallback = callback;
                // The container was inserted at index 0, behind its siblings, so it must be
                // brought to front as well as made visible.
                _contentView.setVisibility(View.GONE);
                _customViewContainer.setVisibility(View.VISIBLE);
                _customViewContainer.bringToFront();
                log.i("onShowCustomView end");
            }

            @Override
            public void onHideCustomView() {
                log.i("onHideCustomView");
                // Returning early makes repeated calls harmless; onStop and onBackPressed both
                // call this method.
                if (_customView == null)
                    return;

                changeFullscreen(false);

                _customView.setVisibility(View.GONE);
                _customViewContainer.removeView(_customView);
                _customView = null;
                _customViewContainer.setVisibility(View.GONE);
                // The callback saved in onShowCustomView is told only after the view has been
                // removed and the container hidden.
                _customViewCallback.onCustomViewHidden();
                _contentView.setVisibility(View.VISIBLE);

                log.i("onHideCustomView end");
            }

            // file select for Lollipop and later
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                log.i("onShowFileChooser: " + fileChooserParams);
                fileChooserLollipop(R.id.webview_filechooser_request, "image/*", true, filePathCallback );
                return true;
            }
            // file select for Android 4.1 or later
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                log.i("openFileChooser: Android 4.1");
                log.i("acceptType="+acceptType);
                log.i("capture="+capture);
                fileChooser(R.id.webview_filechooser_request, "image/*", true, uploadMsg);
            }
        };

        // The id must be set before onCreateSub and before the toolbars refer to the view.
        _webView.setId(ID_WEBVIEW);
        onCreateSub();

        // Black full-size container inserted at index 0 of main_layout, hidden until
        // onShowCustomView fills it.
        _customViewContainer = new FrameLayout(this);
        _customViewContainer.setBackgroundColor(Color.BLACK);
        _customViewContainer.setVisibility(View.GONE);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout)findViewById(R.id.main_layout)).addView(_customViewContainer, 0, lp);

        // The banner shows only when the intent's "ad" extra and AdConfig.ENABLE_ADMOB are both
        // true; then the WebView gets a 50dp bottom margin and the banner is aligned to the bottom
        // in that space.
        boolean enableAd = getIntent().getBooleanExtra("ad", false);
        if (AdConfig.ENABLE_ADMOB == false) {
            enableAd = false;
        }
        RelativeLayout.LayoutParams params;
        int ad_height = 0;
        View adv = null;
        if (enableAd) {
            ad_height = (int)C.dpScale(50);
            adv = AdConfig.makeAdView(this, AdConfig.getWebViewUnitId(), AdSize.BANNER, null);
            // The id lets onPause, onResume and onDestroy find the banner with findViewById.
            adv.setId(R.id.adview);
        }
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (enableAd) params.bottomMargin = ad_height;
        _contentsLayout.addView(_webView, params);
        _contentView = _contentsLayout;
        if (enableAd) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ad_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _contentsLayout.addView(adv, params);
        }

        // The font is chosen from topUrl before the first load starts.
        _current_font = findDefaultWebfont(topUrl);
        _webView.loadUrl(topUrl);

        _client = makeClient();
        _webView.setWebViewClient(_client);
        _webView.setWebChromeClient(_webChromeClient);

        // Picks the toolbar style: 0 adds a bottom bar, 1 adds arrow and reload buttons to the
        // title's right side, and 2 adds only an option-menu button; other values add none.
        switch (MyApplication.ENABLE_WEBVIEW_TOOLBAR) {
        case 0:
            makeToolBar();
            break;
        case 1:
            makeToolBar2();
            break;
        case 2:
            makeToolBar3();
            break;
        }

        // Overlay mode: the title layout is moved into the contents layout as a 48dp strip at the
        // top, so it covers the page instead of pushing it down.
        if (_enableTitleBar == false) {
            if (title_layout != null) {
                _titleBar = title_layout;
                C.removeFromParent(title_layout);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(48f));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                _contentsLayout.addView(title_layout, params);

                // One-time hint in a half-transparent red strip: it stays for 2 s, fades out over
                // 1 s, and fillAfter keeps it transparent. The end callback hides it and posts its
                // removal 100 ms later.
                if (MyApplication.ENABLE_TITLEBAR_LAYOUT) {
                final TextView helpView = new TextView(this);
                helpView.setText(R.string.webview_titlebar_tap);
                helpView.setTextColor(0xffffffff);
                helpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, C.dpScale(18f));
                helpView.setGravity(Gravity.CENTER);
                helpView.setBackgroundColor(Color.argb(0x80, 0xff, 0x00, 0x00));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.dpScale(48f));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                _contentsLayout.addView(helpView, params);
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(1000);
                anim.setStartOffset(2000);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        helpView.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _contentsLayout.removeView(helpView);
                            }
                        }, 100);
                    }
                });
                helpView.startAnimation(anim);
                }
                // Tap zone: with a 1080 px screen, left is 108 and right is 972. While the bar is
                // hidden, a press above 48dp with 108 <= x < 972 starts a toggle. While it is
                // shown, any press at or below 48dp does. Returning true keeps those touches from
                // the page; returning false hands every other touch to the WebView.
                _webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (_enableTitleBar == false && _titleBar != null) {
                            int mgn = (int)(_screen_width * 0.1f);
                            int left = mgn;
                            int right = (int)(_screen_width * 0.9f);
                            switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                _touch_x = (int) event.getX();
                                _touch_y = (int) event.getY();
                                if (_titleBar.getVisibility() == View.GONE) {
                                    if (_touch_y < C.dpScale(48f) && left <= _touch_x && _touch_x < right) {
                                        _titleBarAnim2 = _titleBarAnim;
                                        _titleBarMode = true;
                                        return true;
                                    }
                                } else {
                                    if (_touch_y >= C.dpScale(48f)) {
                                        _titleBarAnim2 = _titleBarAnim;
                                        _titleBarMode = true;
                                        return true;
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (_titleBarMode) return true;
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                if (_titleBarMode) {
                                    if (_titleBarAnim2 == false) {
                                        if (_titleBar.getVisibility() == View.GONE) {
                                            showTitleBar();
                                        } else {
                                            hideTitleBar();
                                        }
                                    }
                                    _titleBarMode = false;
                                    return true;
                                }
                                break;
                            }
                        }
                        return false;
                    }
                });
                // Removes the top margin so the contents start at the top edge, under the floating
                // title bar.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)_contentsLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                _contentsLayout.setLayoutParams(layoutParams);
            }
        }

        if (_enableTitleBar == false) {
            // Hides the title bar 3 s after creation unless it is already gone.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_titleBar.getVisibility() != View.GONE) {
                        hideTitleBar();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Returning false leaves the WebView to show its default dialog; subclasses override this to
     * show their own.
     */
    public boolean onJavaScriptAlert(WebView view, String url, String message, android.webkit.JsResult result) {
        log.i("WebViewActivity#onJavaScriptAlert");
        return false;
    }

    public boolean onJavaScriptConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
        log.i("WebViewActivity#onJavaScriptConfirm");
        return false;
    }

    /**
     * Requests with the WebView file chooser id go to the inherited onActivityResult_fileChooser
     * helper; all others go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case R.id.webview_filechooser_request: // for WebView filechooser request
            log.i("FILECHOOSER_RESULTCODE");
            onActivityResult_fileChooser(requestCode,resultCode,intent);
            break;
        default:
            super.onActivityResult(requestCode,resultCode,intent);
            break;
        }
    }

    /**
     * Adds three 80/3 dp buttons to the title's right area, placed from the right: reload at the
     * edge, next to its left, back to the left of next. Their starting enabled state comes from
     * the WebView history, and onPageFinished updates them later by id.
     */
    void makeToolBar2() {
        RelativeLayout toolbar = new RelativeLayout(this);
        _toolbarLayout = toolbar;
        {
            RelativeLayout.LayoutParams params;
            int size = (int)C.dpScale(80f/3f);

            TextView reloadButton = new TextView(this);
            reloadButton.setId(ID_TOOLBAR_RELOAD);
            reloadButton.setBackgroundResource(R.drawable.reload);
            reloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("reloadButton");
                    _web_reload();
                }
            });
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = (int)C.dpScale(16f/3f);
            toolbar.addView(reloadButton, params);

            TextView rightButton = new TextView(this);
            rightButton.setId(ID_TOOLBAR_RIGHT);
            rightButton.setBackgroundResource(R.drawable.arrow_right);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("nextButton");
                    _web_next();
                }
            });
            rightButton.setEnabled(_webView.canGoForward() ? true : false);
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.LEFT_OF, ID_TOOLBAR_RELOAD);
            params.rightMargin = (int)C.dpScale(32f/3f);
            toolbar.addView(rightButton, params);

            TextView leftButton = new TextView(this);
            leftButton.setId(ID_TOOLBAR_LEFT);
            leftButton.setBackgroundResource(R.drawable.arrow_left);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("backButton");
                    _web_back();
                }
            });
            leftButton.setEnabled(_webView.canGoBack() ? true : false);
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.LEFT_OF, ID_TOOLBAR_RIGHT);
            params.rightMargin = (int)C.dpScale(32f/3f);
            toolbar.addView(leftButton, params);
        }
        ((LinearLayout)findViewById(R.id.title_right_layout)).addView(toolbar,
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills a popup with the same items as the options menu and sends clicks to
     * onOptionsItemSelected, so both menus behave the same.
     */
    private void onOptionMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        Menu menu = popup.getMenu();

        makeOptionMenu(menu);

        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    /**
     * Adds only a 48dp option button when _enableOption is set; _toolbarLayout stays null with
     * this style.
     */
    void makeToolBar3() {
        int option_size = (int)C.dpScale(48f);

        if (_enableOption) {
            TextView optionButton = new TextView(this);
            optionButton.setId(R.id.main_title_option_button);
            optionButton.setBackgroundResource(R.drawable.option_menu);
            optionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionMenu(v);
                }
            });
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(option_size, option_size);
            params.gravity = Gravity.RIGHT|Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
            ((LinearLayout)findViewById(R.id.title_right_layout)).addView(optionButton, params);
        }
    }

    /**
     * Clears and rebuilds the menu each time it opens, so prev/next enabled states match the
     * WebView's current history.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onCreateOptionsMenu(menu);

        makeOptionMenu(menu);

        return true;
    }

    protected void makeOptionMenu(Menu menu) {
        makeOptionMenu(menu, R.menu.web_option);
    }

    /**
     * The menu resource must define webview_prev_button and webview_next_button, because their
     * items are used without a null check. The browser item is removed unless the "browser" extra
     * was true.
     */
    protected void makeOptionMenu(Menu menu, int resId) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(resId, menu);

        if (_webView.canGoBack() == false || _enableNavigation == false) {
            menu.findItem(R.id.webview_prev_button).setEnabled(false);
        }
        if (_webView.canGoForward() == false || _enableNavigation == false) {
            menu.findItem(R.id.webview_next_button).setEnabled(false);
        }

        if (_viewOnBrowser == false) {
            menu.removeItem(R.id.webview_on_browser);
        }
    }

    /**
     * Returns true for every item, including ids it does not handle. Each navigation case goes
     * through a _web_* helper, which resets _succeeded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.webview_reload_button:
            _web_reload();
            break;
        case R.id.webview_next_button:
            _web_next();
            break;
        case R.id.webview_prev_button:
            _web_back();
            break;
        case R.id.webview_on_browser: {
            try {
                // A missing browser app is caught and only printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(topUrl)));
            }
            catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        }
        case R.id.webview_font_switch:
            _web_switch_font();
            break;
        }
        return true;
    }

    /**
     * Bottom bar style. The WebView gets a bottom margin equal to the bar height so the page ends
     * above the bar. onCreate added it with RelativeLayout params, so the first branch is the one
     * taken there.
     */
    void makeToolBar() {
        {
            ViewGroup.LayoutParams lp = _webView.getLayoutParams();
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams)lp;
                lpParams.bottomMargin = _toolbarHeight;
                _webView.setLayoutParams(lpParams);
            }
            else {
                LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams)lp;
                lpParams.bottomMargin = _toolbarHeight;
                _webView.setLayoutParams(lpParams);
            }
        }

        {
            RelativeLayout.LayoutParams params;
            _toolbarLayout = new RelativeLayout(this);
            _toolbarLayout.setId(ID_TOOLBAR);
            _toolbarLayout.setBackgroundColor(Color.argb(0xff, 0x00, 0xb0, 0xa9));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _toolbarHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            _contentsLayout.addView(_toolbarLayout, params);

            View line = new View(this);
            line.setBackgroundColor(Color.argb(0xff, 0x00, 0x9f, 0x96));
            // A thin darker strip along the bar's top edge, sized with C.fhdScale like the button
            // offsets below.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)C.fhdScale(6.75f/2f));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            _toolbarLayout.addView(line, params);

            int size = (int)C.dpScale(80f/3f);

            TextView leftButton = new TextView(this);
            leftButton.setId(ID_TOOLBAR_LEFT);
            leftButton.setBackgroundResource(R.drawable.arrow_left);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("backButton");
                    _web_back();
                }
            });
            // Starting enabled states come from the current history; onPageFinished refreshes them
            // after each load.
            leftButton.setEnabled(_webView.canGoBack() ? true : false);
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = (int)C.fhdScale(176);
            _toolbarLayout.addView(leftButton, params);

            TextView rightButton = new TextView(this);
            rightButton.setId(ID_TOOLBAR_RIGHT);
            rightButton.setBackgroundResource(R.drawable.arrow_right);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("nextButton");
                    _web_next();
                }
            });
            rightButton.setEnabled(_webView.canGoForward() ? true : false);
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = (int)C.fhdScale(386);
            _toolbarLayout.addView(rightButton, params);

            TextView reloadButton = new TextView(this);
            reloadButton.setId(ID_TOOLBAR_RELOAD);
            reloadButton.setBackgroundResource(R.drawable.reload);
            reloadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.i("reloadButton");
                    _web_reload();
                }
            });
            params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = (int)C.fhdScale(150);
            _toolbarLayout.addView(reloadButton, params);
        }
    }

    /**
     * Font entry; an empty URL is turned into null so callers need only a null check.
     */
    static class WebfontMenu {
        String id;
        String displayText;
        String url;

        WebfontMenu(String id,String text,String url) {
            this.id = id;
            this.displayText = text;
            this.url = url;
            if (TextUtils.isEmpty(this.url)) {
                this.url = null;
            }
        }
    }

    /**
     * Patterns are compiled only for non-empty strings. A null domain makes findDefaultWebfont
     * skip the row, and a null path means any path on the domain matches.
     */
    static class WebfontDomainTable {
        Pattern domain;
        Pattern path;

        String id;

        WebfontDomainTable(String domain,String path,String id) {
            log.i("WebfontDomainTable: domain="+domain+" path="+path+" id="+id);
            if (TextUtils.isEmpty(domain) == false) this.domain = Pattern.compile(domain);
            if (TextUtils.isEmpty(path) == false) this.path = Pattern.compile(path);
            this.id = id;
        }
    }

    /**
     * _startUrl is the last non-data URL that started loading. _succeeded turns false after a
     * main-document error and stays false until a _web_* helper resets it; it decides whether
     * onPageFinished marks the content read.
     */
    public static class WebClient extends WebViewClient {

        protected String _startUrl = null;
        public boolean _succeeded = true;

        protected WebViewActivity _this;

        public WebClient(WebViewActivity parent) {
            super();
            this._this = parent;
        }

        /**
         * Continues only for hosts that HttpConnection.isSelfSignedHost accepts; the load is
         * cancelled for every other certificate error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            log.i("WebViewActivity onReceivedSslError: " + error.getUrl());
            Uri url = Uri.parse(error.getUrl());
            String hostname = url.getHost();
            if (HttpConnection.isSelfSignedHost(hostname)) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            log.i("onReceivedHttpAuthRequest");
            String[] credentials = HttpConnection.getCredentialsStringFromHost(Uri
                .parse("http://"+host).getHost());
            if (credentials != null) {
                String username = credentials[0];
                String password = credentials[1];
                handler.proceed(username, password);
            } else {
                log.i("Could not find username/password "
                        + "for domain: " + host + "with realm = " + realm);
                handler.cancel();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            log.i("WebViewActivity onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
            // Only URLs that do not start with "data:" are tracked, so inline data loads do not
            // replace the page whose failure counts as the main-document error.
            if (url.indexOf("data:") != 0) {
                _startUrl = new String(url);
            }
            // Shows the base class's loading indicator; onPageFinished closes it.
            _this.showReadingAlert();
        }

        /**
         * Newer callback that also reports subresource failures; both overloads use
         * onReceivedError_common, which checks the URL against _startUrl.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            log.i("WebViewActivity onReceivedError NEW:");
            onReceivedError_common(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            log.i("WebViewActivity onReceivedError:");
            onReceivedError_common(view, errorCode, description, failingUrl);
        }

        /**
         * Acts only when the failing URL equals the tracked start URL. A broken image on a page
         * that loads leaves _succeeded true, while a failed main document loads _url_on_error
         * instead.
         */
        private void onReceivedError_common(WebView view, int errorCode, String description, String failingUrl) {
            log.i("errorCode="+errorCode);
            log.i("description="+description);
            log.i("failingUrl="+failingUrl);

            if (_startUrl.equals(failingUrl)) {
                // Loading the error page fires onPageStarted again, so _startUrl then points at
                // the error page.
                view.loadUrl(_this._url_on_error);
                _succeeded = false;
            }
        }

        /**
         * Closes the loading indicator and, when a toolbar with arrows exists, sets them from the
         * current history. A finished error page leaves _succeeded false, so it is not marked
         * read.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            log.i("WebViewActivity onPageFinished " + url);
            super.onPageFinished(view, url);

           _this.closeReadingAlert();

            if (_this._toolbarLayout != null) {
                View left = _this._toolbarLayout.findViewById(ID_TOOLBAR_LEFT);
                View right = _this._toolbarLayout.findViewById(ID_TOOLBAR_RIGHT);
                left.setEnabled(view.canGoBack() ? true : false);
                right.setEnabled(view.canGoForward() ? true : false);
            }

            log.i("_succeeded="+_succeeded);
            if (_succeeded) {
                // The read flag needs a "contents_data" extra with a non-null readId; otherwise
                // nothing is recorded.
                MyApplication.CONTENTS_DATA cdata = (MyApplication.CONTENTS_DATA)_this.getIntent().getSerializableExtra("contents_data");
                if (cdata != null && cdata.readId != null ) {
                    MyApplication.setContentsReadFlag(cdata.readId);
                }
            }
        }

        /**
         * Both overloads attach the chrome client again and then return the superclass result, so
         * the WebView itself keeps handling the navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            log.i("WebViewActivity: shouldOverrideUrlLoading NEW " + request.getUrl().toString());
            pre_shouldOverrideUrlLoading(view, request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            log.i("WebViewActivity: shouldOverrideUrlLoading " + url);
            pre_shouldOverrideUrlLoading(view, url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void pre_shouldOverrideUrlLoading(WebView view, String url) {
            if (_this._webChromeClient != null) view.setWebChromeClient(_this._webChromeClient);
        }
    }

    /**
     * Pauses the WebView before the activity finishes, as onPause does.
     */
    @Override
    public void finish() {
        log.i("finish");
        if (_webView != null) _webView.onPause();
        super.finish();
    }

    /**
     * Pauses the WebView and the banner, if one was added under R.id.adview, before the superclass
     * pause.
     */
    @Override
    protected void onPause() {
        if (_webView != null) _webView.onPause();

        AdView adv = (AdView)findViewById(R.id.adview);
        if (adv != null) {
            log.i("adview pause()");
            adv.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (_webView != null) _webView.onResume();

        AdView adv = (AdView)findViewById(R.id.adview);
        if (adv != null) {
            log.i("adview resume()");
            adv.resume();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides a fullscreen view as Back does, so the page and its layout show again on return.
        if (_customView != null) {
            _webChromeClient.onHideCustomView();
        }
    }

    /**
     * Back closes a custom view first and otherwise finishes. onKeyDown takes the back key itself
     * whenever the WebView has back history, so this runs only when it has none.
     */
    @Override
    public void onBackPressed() {
        if (_customView != null) {
            _webChromeClient.onHideCustomView();
        }
        else {
            finish();
        }
    }

    /**
     * Each helper sets _succeeded back to true before navigating, so the next page can be marked
     * read; the cast needs _client to be a WebClient.
     */
    private void _web_back() {
        ((WebClient)_client)._succeeded = true;
        if (_webView.canGoBack()) {
            _webView.goBack();
        }
    }

    private void _web_next() {
        ((WebClient)_client)._succeeded = true;
        if (_webView.canGoForward()) {
            _webView.goForward();
        }
    }

    private void _web_reload() {
        ((WebClient)_client)._succeeded = true;
        _webView.reload();
    }

    private void _web_switch_font() {
        ((WebClient)_client)._succeeded = true;
        switch_font();
    }

    /**
     * With back history, the back key either goes back or, when navigation is off, asks whether to
     * close; "yes" finishes and "no" or cancel does nothing. Without back history, the key goes to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack()) {
            if (_enableNavigation) {
                _web_back();
            }
            else {
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(R.string.webview_close_title);
                d.setMessage(R.string.webview_close_text);
                d.setPositiveButton(
                    R.string.webview_close_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            finish();
                        }
                    }
                );
                d.setNegativeButton(
                    R.string.webview_close_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                );
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                d.create().show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The WebView is set to null after destroy so the null checks in finish, onPause and onResume
     * skip it; the banner is destroyed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }

        AdView adv = (AdView)findViewById(R.id.adview);
        if (adv != null) {
            log.i("adview destroy()");
            adv.destroy();
        }
    }

    /**
     * Recomputes the tap-zone width. With no custom view, fullscreen is always left; with one,
     * fullscreen follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log.i("onConfigurationChanged " + _in_onConfigurationChanged);
        log.i("_customView=" + _customView);

        super.onConfigurationChanged(newConfig);
        _screen_width = (int)C.dpScale(newConfig.screenWidthDp);
        log.i("_screen_width=" + _screen_width);

        log.i("orientation=" + newConfig.orientation + " " +
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "ORIENTATION_LANDSCAPE" : "ORIENTATION_PORTRAIT") );

        if (_customView == null) {
            log.i("check1");
            changeFullscreen(false);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                log.i("check2");
                changeFullscreen(true);
            } else {
                log.i("check3");
                changeFullscreen(false);
            }
        }
    }

    /**
     * Waits 200 ms on a new Handler for the current thread before applying the change; calls run
     * in the order they were posted.
     */
    private void changeFullscreen(final boolean fullscreen) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _changeFullscreen(fullscreen);
            }
        }, 200);
    }

    /**
     * Acts only on a real transition: entering adds FLAG_FULLSCREEN and system UI flags chosen by
     * SDK level, and leaving clears the flag and resets visibility to 0. Other requests do
     * nothing.
     */
    private void _changeFullscreen(final boolean fullscreen) {
        View decorView = getWindow().getDecorView();
        if (_isFullscreen == false && fullscreen) {
            log.i("changeFullscreen: go");
            getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= 16) {
                flag |= View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= 19) {
                flag |= 0x00001000;
            }
            decorView.setSystemUiVisibility(flag);
            _isFullscreen = true;
        }
        else if (_isFullscreen && fullscreen == false) {
            log.i("changeFullscreen: back");
            getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(0);
            _isFullscreen = false;
        }
    }
}
