/*
 * Runs the app's main screen as an ActivityGroup. It embeds the windows of TopPageActivity (home)
 * and TopCalendarActivity in a ContentsLayout and switches between them with animations. onCreate
 * registers a MainThreadSequencer chain of start-up steps: embed calendar, embed home, fade in the
 * logo, ask for permissions, fetch the server URL list, log in, download content, show the home
 * page and replay a saved URL-scheme intent. Header buttons, key events, push notifications,
 * search actions and URL schemes are routed to whichever embedded activity is current. Static
 * fields such as tabActivity, headerView and configView are shared with other classes and are
 * cleared in onDestroy. updateTopPage restarts the chain at the URL-list step.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends ActivityGroup {

	/**
	 * Keys under which the LocalActivityManager holds each embedded activity, indexed by the
	 * INDEX_* constants. Every start or lookup pairs ACTIVITY_IDS[i] with CLASSES[i], so the two
	 * arrays must stay parallel.
	 */
	private static final String [] ACTIVITY_IDS = {
		"special",	// TopPageActivity.class
		"map",		// DummyActivity.class
		"calendar",	// TopCalendarActivity.class
		"market",	// DummyActivity.class
	};
	/**
	 * Activity class started for each index. The map and market slots both start DummyActivity.
	 */
	private static final Class<?> [] CLASSES = {
		TopPageActivity.class,
		DummyActivity.class,
		TopCalendarActivity.class,
		DummyActivity.class,
	};

	private static final int COLOR_NORMAL = Color.rgb(100, 100, 100);

	/**
	 * The INDEX_* values are positions in ACTIVITY_IDS and CLASSES. createTab also sets them as
	 * each tab view's id, so showContents(View) reads the index back with tab.getId().
	 */
	public static final int INDEX_SPECIAL = 0;
	public static final int INDEX_MAP = 1;
	public static final int INDEX_CALENDAR = 2;
	public static final int INDEX_MARKET = 3;
	private static final int VERSION_CHECK_LOWER = 14;

	// 起動シーケンスのステップ
	private static final int SEQ_STEP_SETUP1 = 0;
	/**
	 * With SEQ_STEP_SETUP1 above, these are the ids under which onCreate registers each start-up
	 * step. updateTopPage restarts the chain at SEQ_STEP_URLLIST, while isEnableTopUpdate and
	 * openCalendarSub check whether SEQ_STEP_DISPLAY is done.
	 */
	private static final int SEQ_STEP_SETUP2 = 1;
	private static final int SEQ_STEP_SPLASH = 2;
	private static final int SEQ_STEP_PM_CAL = 3;
	private static final int SEQ_STEP_PM_STR = 4;
	private static final int SEQ_STEP_PM_DBG = 5;
	private static final int SEQ_STEP_URLLIST = 6;
	private static final int SEQ_STEP_LOGIN = 7;
	private static final int SEQ_STEP_DOWNLOAD = 8;
	private static final int SEQ_STEP_DISPLAY = 9;
	private static final int SEQ_STEP_SCHEME = 10;

	/**
	 * Set to this in onCreate and to null in onDestroy. showContents(View) returns at once for the
	 * home tab while it is null.
	 */
	public static MainTabActivity tabActivity = null;
	/**
	 * Cleared in onDestroy. createTab removes the view held here before inserting a new tab at
	 * that slot.
	 */
	public static View mapTab = null;
	public static View calendarTab = null;
	public static View marketTab = null;

	/**
	 * Created while the activity is being constructed, so it posts to that thread's looper. It
	 * carries the 5-second splash fallback, the loading-image flip and the deferred tab-switch
	 * runnables.
	 */
	private Handler handler = new Handler();
	private LayoutInflater inflater;
	public static HeaderView headerView;
	public static ConfigView configView;
	private int width;
	private int height;
	/**
	 * Computed once in onCreate. tabHeight is 0, so contentsHeight equals the usable height minus
	 * the header height.
	 */
	public static int headerHeight;
	public static int contentsHeight;
	public static int tabHeight;
	private View topTab = null;
	private View selectTab;
	/**
	 * INDEX_* of the embedded activity on display. sequence_setup2 sets it to INDEX_SPECIAL, and
	 * showContents updates it before the posted content swap runs, so the swap compares it against
	 * the saved old index.
	 */
	private int currentIndex;
	private LinearLayout tabView;
	public FrameLayout titleView;
	private View titleLogo;
	private ProgressBar progressBar;
	private View dummyView;
	private ContentsLayout contentsView;
	/**
	 * Set by hideContentsView. The back key, header left button, notification handling and
	 * URL-scheme handling all call endTheater first while it is true.
	 */
	public boolean theaterMode = false;
	/**
	 * True while an animated tab switch is running. showContents(View) ignores every request until
	 * the animation-end runnable clears it.
	 */
	private boolean pageFlipFlag = false;
	/**
	 * Set when checkVersion shows the update dialog. It skips any further version check and stops
	 * the 5-second splash fallback. onCreate and updateTopPage reset it.
	 */
	private boolean updateDialogDispFlag = false;

	/**
	 * Holder type for entries of theaterDataList, which onDestroy empties.
	 */
	public static class TheaterData {
		String id;
		String back_image_filename;
		String tweetText;
		String facebookText;
	}
	public ArrayList<TheaterData> theaterDataList = new ArrayList<TheaterData>();

	private AlertDialog progressDialog = null;
	/**
	 * True from download_data_and_kick until the Downloader callback reports stop, cancel or
	 * finish. While it is true, no second content download can start.
	 */
	private boolean download_flag = false;
	/**
	 * Navigation guard set by the showTop* methods. While it is true, those methods return at
	 * once. It is cleared when an animated switch back to the home tab finishes.
	 */
	public static boolean topCategoryDispFlag = false;
	/**
	 * Keyguard state sampled in onCreate, onPause and onWindowFocusChanged. It decides whether
	 * theater playback resumes in onResume or waits until the window regains focus.
	 */
	private boolean _bScreenLocked = false;
	private KeyguardManager _KeyguardManager;
	/**
	 * Notification message parsed by remoteAction. When parsing happens from onCreate it stays
	 * stored for go_showTopCategoryDetailFromMyroom. It is set to null once a category
	 * notification has been handled.
	 */
	private String notifiMessage = null;
	/**
	 * Clone of a launch VIEW intent, replayed by sequence_scheme once the display step has run.
	 */
	private Intent _saved_intent = null;
	private HttpConnection fileLoader = null;
	private MainThreadSequencer _sequencer = null;
	public static Runnable urlSchemeTask = null;
	/**
	 * True while the server URL-list request is pending. The splash fallback and cancelDownload
	 * read it, and it is cleared once the list is parsed or the request fails.
	 */
	public static boolean download_url_flag = false;
	/**
	 * True only when the URL list was freshly fetched (status 0). False when the file already on
	 * disk was used (status -100).
	 */
	private boolean enable_update = false;
	/**
	 * Stops requestUpdatePoint from sending a second point request before the first one answers.
	 * Both callbacks reset it.
	 */
	private boolean _inRequestUpdatePoint = false;
	/**
	 * True only when the last URL list came from the network and the display step has completed.
	 */
	public boolean isEnableTopUpdate() {
		return enable_update && _sequencer.isDone(SEQ_STEP_DISPLAY);
	}

	/**
	 * The literal is a default that the static initializer replaces with the string resource.
	 * createTab uses it as the home tab label.
	 */
	private static String _home_tab_label = "ホーム";
	static
	{
		_home_tab_label = C.getStr(R.string.tab_label_home);
	}

	/**
	 * Every activity returned by getCurrentActivity is cast to this interface. Each embedded
	 * activity class must implement it, or header clicks and tab switches throw
	 * ClassCastException.
	 */
	public static interface TabCallback {
		public void onLeftButtonClick(HeaderView v);
		public void onRightButtonClick(HeaderView v);
		public void onSearchButtonClick(HeaderView v);
		public void onTabSelect(HeaderView v);
	}
	/**
	 * No header button acts until the tutorial-end preference is set. Buttons the main tab does
	 * not handle itself are forwarded to the current embedded activity through TabCallback.
	 */
	private HeaderView.Callback headerCallback = new HeaderView.Callback() {
		@Override
		public void onLeftButtonClick() {
			if (!PreferenceManager.getTutorialEndFlag()) {
				return;
			}
			// Left state 1 opens the config view on page 0, but only after MyApplication also
			// reports the tutorial ended. The top page's input method is hidden first.
			if (headerView.leftButtonState == 1) {
				if (!MyApplication.isEndedTutorial()) {
					return;
				}
				MainTabActivity.this.getTopPageActivity().hide_ime();
				GA.obj().category("UI").action("Select").label("Set").send();
				configView.show(0);
			} else if (configView.getVisibility() == View.VISIBLE) {
				if (!configView.openingFlag) {
					configView.onLeftButtonClick();
					sendHomeTab();
				}
			} else {
				// In theater mode the left button only leaves theater and is not forwarded.
				if (theaterMode == true) {
					endTheater();
					return;
				}
				TabCallback activity = (TabCallback) getCurrentActivity();
				activity.onLeftButtonClick(headerView);
			}
		}
		@Override
		public void onRightButtonClick() {
			if (!PreferenceManager.getTutorialEndFlag()) {
				return;
			}
			// Right state 4 only changes header state: search hidden, left state 1 and right state
			// 8. Nothing is forwarded to the embedded activity.
			if (headerView.isRightButtonVisible() && headerView.rightButtonState == 4) {
				if (!MyApplication.isEndedTutorial()) {
					return;
				}
				MainTabActivity.this.getTopPageActivity().hide_ime();
				GA.obj().category("UI").action("Select").label("Myroom").send();
				headerView.updateSearchButton(false);
				headerView.updateLeftButton(1);
				headerView.updateRightButton(8);
			} else {
				TabCallback activity = (TabCallback) getCurrentActivity();
				activity.onRightButtonClick(headerView);
			}
		}
		@Override
		public void onSearchButtonClick() {
			if (!PreferenceManager.getTutorialEndFlag()) {
				return;
			}
			TabCallback activity = (TabCallback) getCurrentActivity();
			activity.onSearchButtonClick(headerView);
		}
	};

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// When C.isHoneycomb() is true, the root stays invisible until onWindowFocusChanged has
		// compared its measured height with the stored screen height.
		setContentView(R.layout.main_tab);

		if (C.isHoneycomb()) {
			FrameLayout id = (FrameLayout)findViewById(R.id.main_tab_id);
			id.setVisibility(View.INVISIBLE);
		}

		//
		// Google AdMob を初期化
		//
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//
		// Facebook 対応
		//
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		//
		// キーガード処理
		//
		_KeyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// Initial keyguard sample. onResume uses it to decide whether theater can resume
		// immediately.
		_bScreenLocked = _KeyguardManager.inKeyguardRestrictedInputMode();

		// Stores WeatherManager.defaultArea when no weather area has been saved yet.
		if (PreferenceManager.getWeatherArea() == null) {
			PreferenceManager.setWeatherArea(WeatherManager.defaultArea);
		}

		MyApplication.bypassGoogleService = false;
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		log.i("isGooglePlayServicesAvailable: status=" + statusCode);

		// Any Play Services status other than SUCCESS, SERVICE_MISSING or SERVICE_INVALID shows
		// the library's error dialog (request code 10). Dismissing it finishes the activity, and
		// onCreate returns before any view is set up. Missing or invalid services set
		// bypassGoogleService so the app runs on without GCM and without the explicit map intent
		// in openMap.
		if(statusCode != ConnectionResult.SERVICE_INVALID && statusCode != ConnectionResult.SERVICE_MISSING && statusCode != ConnectionResult.SUCCESS){
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, 10);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface dialog) {
			    	finish();
			    }
			});
			dialog.show();
			return;
		} else {
			if (statusCode == ConnectionResult.SERVICE_INVALID || statusCode == ConnectionResult.SERVICE_MISSING) {
				MyApplication.bypassGoogleService = true;
			}
		}

		// GCM registration starts only when Play Services were not bypassed.
		if (MyApplication.bypassGoogleService == false) {
			log.i("BuildConfig.GCM_ENABLE=true");
			//register GCM
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}


		C.app.initGA();

		GA.obj().screen("App").send();
		GA.obj().category("Life").action("Start").label("*start*").send();

		// searchAction may rewrite the launch intent into a VIEW intent with a search URI. It must
		// run before the action check below, so a search launch is saved and replayed like a URL
		// scheme.
		searchAction(getIntent(), true);
		Intent intent = getIntent();
		String action = intent.getAction();
		log.i("*** action *** " + action);
		if (Intent.ACTION_VIEW.equals(action)) {
			log.i("*** SCHEME *** " + intent);
			// A clone is kept for sequence_scheme, which replays it only after the display step.
			_saved_intent = (Intent)intent.clone();
		}

		// テーマファイルの選択
		Calendar dt = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1.
		int month = dt.get(java.util.Calendar.MONTH) + 1;
		int day = dt.get(java.util.Calendar.DAY_OF_MONTH);
		// Theme by date: March–April 0, May and June 1–14 1, June 15 to August 2,
		// September–November 3, otherwise 4. For example, June 20 gives month 6 and day 20 > 14,
		// so themeId 2; January gives 4.
		if (3 <= month && month <= 4) {
			MyApplication.themeId = 0;
		} else if (month == 5) {
			MyApplication.themeId = 1;
		} else if (month == 6) {
			if (day <= 14) {
				MyApplication.themeId = 1;
			} else {
				MyApplication.themeId = 2;
			}
		} else if (7 <= month && month <= 8) {
			MyApplication.themeId = 2;
		} else if (9 <= month && month <= 11) {
			MyApplication.themeId = 3;
		} else {
			MyApplication.themeId = 4;
		}

		// 起動元画面の設定
        MyApplication.fromHomeFlag = false;
        MyApplication.fromMapFlag = false;
        MyApplication.fromCalendarFlag = false;
        MyApplication.myAreaChangeFlag = false;

		C.mkdirs(C.getCacheDirName() + "/seal");

        // Published before any step runs, because the sequencer steps and other classes reach this
        // activity through the static field.
        tabActivity = this;
        inflater = this.getLayoutInflater();
        width = C.DEVICE_WIDTH;
        // The usable height is the device height minus C.PICT_HEIGHT. onWindowFocusChanged can
        // later rewrite both values from the measured root height.
        height = C.DEVICE_HEIGHT - C.PICT_HEIGHT;
        headerHeight = C.bitmapScale(66 * C.tabletScale());
        tabHeight = 0;
        // With tabHeight 0, the tab bar and the dummy spacer below the content get zero height.
        contentsHeight = height - headerHeight - tabHeight;

        headerView = (HeaderView)findViewById(R.id.header);
        headerView.onCreate(headerHeight);
        headerView.setTitleLogoMode();

        tabView = (LinearLayout)this.findViewById(R.id.tabView);
        tabView.getLayoutParams().height = tabHeight;
        tabView.setBackgroundColor(Color.WHITE);

        contentsView = (ContentsLayout)this.findViewById(R.id.contentsView);
        dummyView = findViewById(R.id.dummyView);
        dummyView.getLayoutParams().height = tabHeight;
        titleView = (FrameLayout)findViewById(R.id.titleView);
        titleLogo = findViewById(R.id.titleLogo);

        // ロゴにはダークモードの強制適用をしない
        if (Build.VERSION.SDK_INT >= 29) {
            // setForceDarkAllowed exists from API 29, hence the version check.
            titleLogo.setForceDarkAllowed(false);
        }

        // Logo height keeps a 480:188 ratio to the screen width. A 1080-pixel width gives
        // 1080*188/480 = 423.
        titleLogo.getLayoutParams().height = width * 188 / 480;
        titleLogo.setVisibility(View.GONE);
        progressBar = (ProgressBar)this.findViewById(R.id.waitBar);
        progressBar.setVisibility(View.GONE);
        configView = (ConfigView)findViewById(R.id.configView);
        configView.onCreate(inflater);
        // The config view covers everything below the header: height minus header, with the header
        // height as top margin.
        configView.getLayoutParams().height = height - headerHeight;
        ((FrameLayout.LayoutParams)configView.getLayoutParams()).topMargin = headerHeight;

        View tabLayout = (View)this.findViewById(R.id.tabLayout);
        tabLayout.getLayoutParams().height = height;
        tabLayout.setVisibility(View.GONE);

        // The spacer is hidden while the soft keyboard is up and shown again afterwards. The
        // calendar is told the keyboard closed only when it is the current tab.
        contentsView.setKeyboardListener(new ContentsLayout.KeyboardListener() {
			@Override
			public void onKeyboardShown() {
				dummyView.setVisibility(View.GONE);
			}
			@Override
			public void onKeyboardHidden() {
				dummyView.setVisibility(View.VISIBLE);
				if (currentIndex == INDEX_CALENDAR) {
					TopCalendarActivity activity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
					if (activity != null) {
						activity.onKeyboardHidden();
					}
				}
			}
        });

		Bitmap bitmap = C.loadBitmap(this, R.drawable.splash_back);
		// Crops the splash bitmap to the screen's aspect ratio when it is taller. Example: a
		// 1080x2400 bitmap on a 1080x1800 area gives new_height 1800*1080/1080 = 1800, so rows 300
		// to 2099 (a centred band) are kept. Bitmaps that are not taller are used whole.
		if (bitmap.getHeight() > height * bitmap.getWidth() / width) {
        	int new_height = height * bitmap.getWidth() / width;
			bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - new_height) / 2, bitmap.getWidth(), new_height);
		}
        titleView.setBackground(new BitmapDrawable(getResources(), bitmap));
        
        C.setHardwareMonitorView(headerView);
        headerView.setCallback(headerCallback);

		log.i("*** getTutorialEndFlag() = " + PreferenceManager.getTutorialEndFlag());
		// NEW badges for map, calendar and market are switched on only while the tutorial has not
		// ended.
		if (!PreferenceManager.getTutorialEndFlag()) {
			// 初回起動時のNEWマークを表示 (仕様はマップ　カレンダー　マーケットの３つ)
			log.i("*** set NEW flag ***");
        	PreferenceManager.setMapNewFlag(true);
        	PreferenceManager.setCalendarNewFlag(true);
        	PreferenceManager.setMarketNewFlag(true);
        }
        PreferenceManager.setMarketGetFlag(true);

		log.i("*** createTab() ***");
        // Builds only the home tab, which becomes selectTab.
        createTab();

        updateDialogDispFlag = false;

		// Steps are registered by id. Steps that finish synchronously return true. Steps that
		// start asynchronous work return false and call sequencer.next() from their callbacks. The
		// version-update dialog's continue button also calls next().
		_sequencer = new MainThreadSequencer();
		_sequencer.addSequence(SEQ_STEP_SETUP1, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_setup1(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_SETUP2, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_setup2(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_SPLASH, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_splash(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_PM_CAL, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, final MainThreadSequencer sequencer) {
				// Both the grant and the denial callback advance the chain, so a refused
				// permission never stalls start-up.
				PermissionUtils.requestPermission_Calendar(MainTabActivity.this, new PermissionUtils.PermissionRequestCallback() {
					@Override
					public void onGranted() {
						sequencer.next();
					}
					@Override
					public void onDenied() {
						sequencer.next();
					}
				});
				return false;
			}
		});
		_sequencer.addSequence(SEQ_STEP_PM_STR, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, final MainThreadSequencer sequencer) {
				PermissionUtils.requestPermission_ExternalStorage(MainTabActivity.this, new PermissionUtils.PermissionRequestCallback() {
					@Override
					public void onGranted() {
						sequencer.next();
					}
					@Override
					public void onDenied() {
						sequencer.next();
					}
				});
				return false;
			}
		});
		_sequencer.addSequence(SEQ_STEP_URLLIST, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_urllist(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_LOGIN, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_login(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_DOWNLOAD, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_download(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_DISPLAY, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_display(step, sequencer);
			}
		});
		_sequencer.addSequence(SEQ_STEP_SCHEME, new MainThreadSequencer.Callback() {
			@Override
			public boolean run(int step, MainThreadSequencer sequencer) {
				return sequence_scheme(step, sequencer);
			}
		});
		_sequencer.start();

        // Called with init true, remoteAction parses a notification but returns before navigating.
        // The message stays in notifiMessage for later handling.
        if (getIntent().getExtras() != null) {
        	remoteAction(getIntent(), true);
        }
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		final Activity activity = this;
		// PermissionUtils gets the result first. The framework's default runs only when that
		// method returns false.
		if (PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)) {
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//============================================================
	//
	//============================================================
	private boolean sequence_setup1(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_setup1");
		// Starts the calendar activity before the home page and sizes it to width x
		// contentsHeight. Its window is briefly placed in contentsView, then sequence_setup2
		// replaces it, so the calendar exists in the manager without being shown.
		Intent intent = new Intent(this, CLASSES[INDEX_CALENDAR]);
		Window w = getLocalActivityManager().startActivity(ACTIVITY_IDS[INDEX_CALENDAR], intent);
		((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).setSize(width, contentsHeight);
		contentsView.removeAllViews();
		View decorView = w.getDecorView();
		contentsView.addView(decorView);
		return true;
	}

	private boolean sequence_setup2(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_setup2");
		// Also called directly by showContents(View) with step 0 and a null sequencer when the
		// home activity is missing; neither argument is read here.
		TopPageActivity.setScreen("Home");
		Intent intent = new Intent(this, CLASSES[INDEX_SPECIAL]);
		Window w = getLocalActivityManager().startActivity(ACTIVITY_IDS[INDEX_SPECIAL], intent);
		contentsView.removeAllViews();
		contentsView.addView(w.getDecorView());
		currentIndex = INDEX_SPECIAL;
		return true;
	}

	private boolean sequence_splash(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_splash");
		// Fades the logo in over 500 ms. The step returns true right away and does not wait for
		// the fade to end.
		titleLogo.setVisibility(View.VISIBLE);
		Animation appear = new AlphaAnimation(0.0f, 1.0f);
		appear.setDuration(500);
		titleLogo.startAnimation(appear);
		appear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		return true;
	}

	private boolean sequence_urllist(int step, final MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_urllist");

		progressBar.setVisibility(View.VISIBLE);
		// The scrambled list is written to this path plus ".tmp" and then renamed onto the path. A
		// failed write therefore leaves the previously saved file for decode() to read.
		String file_name = C.getLocalFileName("url_list.data");
		C.mkdirsParent(file_name);
		// The request is the top server CGI with ctl=url_list, then MyApplication's extra
		// parameters, then the device-id parameter.
		String request_string = MyApplication.getTopServerCgi() + "?ctl=url_list";
		request_string += MyApplication.additionalServerRequest();
		request_string += MyApplication.getDeviceIdRequestParam();
		log.i("------------");
		log.i("------------");
		log.i("------------");
		log.i("サーバー一覧の取得 request=" + request_string);
		log.i("------------");
		log.i("------------");
		log.i("------------");

		fileLoader = HttpConnection.downloadMemoryAsync(request_string, new HttpConnection.DownloadFileAsyncListener() {
			@Override
			public void onPrepare(HttpConnection con) {
			}
			@Override
			public void onFinish(HttpConnection con, int status) {
				switch (status) {
				// Status -100 never reads con.getData(). It parses the file already on disk and
				// advances even when that file cannot be parsed.
				case -100:
					enable_update = false;
					if (decode()) {
						// When checkVersion shows its dialog it returns false, and this listener
						// returns without advancing. Only the dialog's continue button moves the
						// chain on. After the dialog has been shown once, the check is skipped.
						if (!updateDialogDispFlag && !checkVersion()) {
							return;
						}
						download_url_flag = false;
						// The registration id is sent here only while the splash title is still
						// showing.
						if (titleView.getVisibility() == View.VISIBLE) {
							sendRegistId();
						}
						sequencer.next();
					} else {
						sequencer.next();
					}
		    		break;
		    	case 0:
		    		enable_update = true;
					boolean detect_error = true;
	    			// データを取得する
	    			byte [] buffer = con.getData();
	    			// Only a buffer passing XmlParser.CheckXmlBuffer is passed to C.scrambleBuffer
	    			// and saved. An invalid body keeps detect_error true, so the older file is
	    			// parsed and a warning toast is shown.
	    			if (XmlParser.CheckXmlBuffer(buffer)) {
		    			C.scrambleBuffer(buffer);

		    			// ファイルに書き込む
						try {
							FileOutputStream fos = new FileOutputStream(file_name + ".tmp");
							try {
								fos.write(buffer, 0, buffer.length);
							} finally {
								fos.close();
							}
							if (new File(file_name + ".tmp").renameTo(new File(file_name))) {
								detect_error = false;
							}
						} catch (IOException ex) {
							// 読み込みは終わっているので、ここは単に無視して動作させる
						}
	    			}

					// パースする
					if (decode()) {
						if (!updateDialogDispFlag && !checkVersion()) {
							return;
						}
						download_url_flag = false;
						if (titleView.getVisibility() == View.VISIBLE) {
							sendRegistId();
						}
						// This toast means the list in use is the earlier saved one, because the
						// new data was invalid or could not be saved.
						if (detect_error) {
							warning();
						}
						sequencer.next();
					} else {
						error();
					}
					break;
				// Statuses 1, 2 and -99 all end in error(), which shows the network error dialog.
				case 1:
					error();
					break;
				case -99:
				case 2:
		    		log.i("status=" + status);
					error();
		    		break;
		    	}
			}

			// Reads the whole file, passes it through C.descrambleBuffer, checks it is XML and
			// loads it with MyApplication.parseServerList. Any IOException or failed check yields
			// false. The do/while(false) lets a failed check break out before parsing.
			private boolean decode() {
				boolean flag = false;
				do {
					try {
						FileInputStream file_data = new FileInputStream(file_name);
						byte [] buffer;
						try {
							buffer = new byte[file_data.available()];
							file_data.read(buffer, 0, file_data.available());
						} finally {
							file_data.close();
						}
						C.descrambleBuffer(buffer);
						if (!XmlParser.CheckXmlBuffer(buffer)) {
							break;
						}
						if (MyApplication.parseServerList(new ByteArrayInputStream(buffer))) {
							flag = true;
						}
					} catch (IOException ex) {
						// 読み込みは終わっているので、ここは単に無視して動作させる
					}
				} while (false);
				return flag;
			}

			private void warning() {
				Toast.makeText(MainTabActivity.this, R.string.network_error_warning, Toast.LENGTH_LONG).show();
			}

			// Even on failure, decode() still tries the saved file so server URLs are loaded
			// before the registration id is sent. The dialog then ends the activity.
			private void error() {
				decode();
				download_url_flag = false;
				sendRegistId();
				networkerror_and_finish();
			}
		}, null);
		// Set after the request is issued. The listener clears it once the list is parsed or the
		// request fails.
		download_url_flag = true;

		// After the tutorial, if the URL list or content download is still running 5 seconds later
		// and the splash is visible, the splash is dropped and the home page initialised anyway.
		// This is skipped once the update dialog is up.
		if (PreferenceManager.getTutorialEndFlag()) {
			// 5秒経ってもダウンロードが終わらない場合は画面を解放する
	    	handler.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {
	    			if (updateDialogDispFlag) {
	    				return;
	    			}
	    			if ((download_url_flag || download_flag) && titleView.getVisibility() == View.VISIBLE) {
	    				progressBar.setVisibility(View.GONE);
	    				titleView.setVisibility(View.GONE);
	    				titleView.setBackground(null);
		    			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		    			if (activity != null) {
		    				activity.initView();
		    			}
	    			}
	    		}
	    	}, 5000);
		}

		// Reuses loading views left in contentsView by an earlier run, found by id; otherwise
		// creates a bottom-left label and a bottom-centred image. A LoadingData is stored as the
		// image's tag, which is how removeAnimation later stops it.
		ImageView imageView = null;
		TextView labelView = null;
		if (contentsView != null) {
			imageView = (ImageView)contentsView.findViewById(R.id.top_loading_image);
			labelView = (TextView)contentsView.findViewById(R.id.top_loading_label);
		}
		LoadingData data = null;
		if (imageView != null) {
			imageView.setVisibility(View.VISIBLE);
			labelView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.top_read_00);
			data = (LoadingData)imageView.getTag();
		} else {
			// These locals shadow the width and height fields and size only the loading image.
			int width = (int)C.fhdScale(160);
			int height = (int)C.fhdScale(180);
			TextView textView = new TextView(this);
			textView.setId(R.id.top_loading_label);
			textView.setText(R.string.now_loading);
			textView.setTextColor(Color.BLACK);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			lp.leftMargin = (int)C.fhdScale(32);
			lp.bottomMargin = C.bitmapScale(70 * C.tabletScale());
			contentsView.addView(textView, lp);
		    imageView = new ImageView(this);
		    imageView.setId(R.id.top_loading_image);
		    imageView.setImageResource(R.drawable.top_read_00);
		    lp = new FrameLayout.LayoutParams(width, height);
		    lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		    lp.bottomMargin = C.bitmapScale(70 * C.tabletScale());
		    contentsView.addView(imageView, lp);
			data = new LoadingData();
			imageView.setTag(data);
			data._imageView = new WeakReference<ImageView>(imageView);
		}
		// The image starts on top_read_00 with anim 1, so the first tick 500 ms later shows
		// top_read_01 and sets anim to 0; the next tick shows top_read_00 again.
		data.anim = 1;
		data.start(handler);

		return false;
	}

	private boolean sequence_login(int step, final MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_login");
		log.i("Account.autoLogin");
		// Facebook state is reset before auto-login. On success a toast shows and Facebook data is
		// read. On failure a toast shows the server message, if any. Every branch ends in
		// sequencer.next(), so a failed login never stops start-up.
		Account.resetFacebook();
		Account.autoLogin(new Account.ApiListener() {
			@Override
			public void onFinish(String message) {
				Toast.makeText(MainTabActivity.this, R.string.login_message_success, Toast.LENGTH_SHORT).show();
				Account.readFacebook(new Account.ApiListener() {
					@Override
					public void onFinish(String result) {
						log.i("readFacebook: onFinish");
						sequencer.next();
					}
					@Override
					public void onFailed(String result) {
						log.i("readFacebook: onFailed");
						sequencer.next();
					}
				});
			}
			@Override
			public void onFailed(String message) {
				if (message != null) {
					Toast.makeText(MainTabActivity.this, getString(R.string.login_message_error) + message, Toast.LENGTH_SHORT).show();
				}
				sequencer.next();
			}
		});
		return false;
	}

	private boolean sequence_download(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_download");
		// Runs only when a "contents" server URL is known, and waits for
		// downloader_callback.onFinish to advance. Without that URL the step completes at once.
		if (MyApplication.getServerUrl("contents") != null) {
			download_data_and_kick();
			return false;
		}
		return true;
	}

	private boolean sequence_display(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_display");
		// Hides the splash if still shown, dismisses any progress dialog and tells the home page
		// loading is finished.
		if (titleView.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			titleView.setBackground(null);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.onFinish();
		}
		// The first-login prompt appears only to logged-out users, and setFirstLoginDialog records
		// that it was shown. Otherwise the header point count is refreshed.
		if (!Account.isLogin() && Account.isFirstLoginDialog()) {
			login_dialog();
			Account.setFirstLoginDialog();
		} else {
			requestUpdatePoint();
		}
		return true;
	}

	private boolean sequence_scheme(int step, MainThreadSequencer sequencer)
	{
		log.i("MainThreadSequencer: sequence_scheme " + _saved_intent);
		// Replays the saved launch intent with startup false so it runs immediately. It is then
		// cleared so a chain restart from updateTopPage does not replay it.
		if (_saved_intent != null) {
			onUrlScheme(_saved_intent, false);
			_saved_intent = null;
		}
		return true;
	}

	/**
	 * Logged in: fetch the point balance unless a request is already pending. Logged out: show 0.
	 */
	public void requestUpdatePoint() {
		if (Account.isLogin()) {
			if (!_inRequestUpdatePoint) {
				_inRequestUpdatePoint = true;
				Account.getPoint(new Account.GetPointCallback() {
					@Override
					public void onFinish(int point) {
						_inRequestUpdatePoint = false;
						if (headerView != null) {
							headerView.updatePoint(point);
						}
					}
					@Override
					public void onFailed() {
						_inRequestUpdatePoint = false;
					}
				});
			}
		} else {
			if (headerView != null) {
				headerView.updatePoint(0);
			}
		}
	}

	/**
	 * Opens the login flow in point mode from the main tab, so a logged-in user goes straight to
	 * serial entry.
	 */
	public void point_dialog() {
		login_dialog(null, null, true);
	}
	private void login_dialog() {
		login_dialog(null, null, false);
	}
	/**
	 * With activity_in null, dialogs use this activity and the main config view. Otherwise they
	 * use the given ContentsActivity or XWalkActivity, whose web view reloads return_url when the
	 * flow completes. An optional pre-dialog runs before login_task.
	 */
	public void login_dialog(Activity activity_in, final String return_url, final boolean point_mode) {
		final Activity contentsActivity = activity_in;
		// ログイン・ポイントの情報を表示するコンテキストを決定する
		final Context context = (contentsActivity != null) ? contentsActivity : MainTabActivity.this;

		final Runnable login_task = new Runnable() {
			@Override
			public void run() {
				// Login state is captured when the task starts, so return_task can tell a fresh
				// login from an existing one.
				final boolean prev_login = Account.isLogin();

				// ログイン処理完了あるいはポイントモード時のコンプリート処理
				final Runnable return_task = new Runnable() {
					@Override
					public void run() {
						// 各アクティビティについて、ログイン情報を更新する
						if (contentsActivity == null) {
							if (!prev_login && Account.isLogin()) {
								// トップページの場合はすべてを更新する
								TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
								if (activity != null) {
									activity.update_toppage(true);
								}
								return;
							}

							// ポイントを更新する
							requestUpdatePoint();
						} else {
							if (contentsActivity instanceof ContentsActivity) {
								// ContentsActivity の場合は return_url を読み直す
								ContentsActivity activity = (ContentsActivity)contentsActivity;
								activity._webView.loadUrl(return_url);
							} else if (contentsActivity instanceof XWalkActivity) {
								// XWalkActivity の場合は return_url を読み直す
								XWalkActivity activity = (XWalkActivity)contentsActivity;
								activity._webView.loadUrl(return_url);
							}
						}
					}
				};

				// すでにログイン済みで、ポイントは入力モードなので、登録パネルを表示
				if (Account.isLogin() && point_mode) {
					serial_dialog(context, return_task);
					return;
				}

				// After the config panel closes, a logged-in user's home page is updated and any
				// config view inside a contents activity is closed. A server login message, if
				// present, is shown with both OK and cancel running return_task. Otherwise, point
				// mode goes to serial entry, a plain login runs return_task, and a
				// still-logged-out user gets nothing further.
				ConfigView.Callback callback = new ConfigView.Callback() {
					@Override
					public void onUserRequest() {
					}

					@Override
					public void onClose() {
						// ログイン済みなら更新
						if (Account.isLogin()) {
							updateTopPage(false);
						}

						// ContentsActivity または XWalkActivity の場合は configView を閉じる
						if (contentsActivity != null) {
							if (contentsActivity instanceof ContentsActivity) {
								ContentsActivity	activity = (ContentsActivity)contentsActivity;
								activity.removeConfigView();
							} else if (contentsActivity instanceof XWalkActivity) {
								XWalkActivity	activity = (XWalkActivity)contentsActivity;
								activity.removeConfigView();
							}
						}

						// サーバーからのメッセージ表示
						String loginMessage = Account.getLoginMessage();
						log.i("loginMessage=" + loginMessage);
						if (!TextUtils.isEmpty(loginMessage)){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.login_message_title);
				            builder.setMessage(loginMessage);
				            builder.setCancelable(false);
							builder.setPositiveButton(R.string.login_message_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									return_task.run();
								}
							});
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									return_task.run();
								}
							});
							AlertDialog dialog_box = builder.create();
							try {
								// BadTokenException is swallowed when the context's window is no
								// longer valid for a dialog.
								dialog_box.show();
							} catch (WindowManager.BadTokenException ex) {
							}
						} else {
							if(Account.isLogin() && point_mode){
								serial_dialog(context, return_task);
							} else if (Account.isLogin()) {
								return_task.run();
							}
						}
					}
				};

				// A logged-out user in point mode inside a contents activity gets that activity's
				// own config view on page 9. Every other case uses the main config view on page 8.
				if ((contentsActivity != null) && !Account.isLogin() && point_mode) {
					// コンテンツ画面の場合は、その画面内のConfigViewを表示する
					ConfigView configView = null;
					MainTabActivity.this.getLayoutInflater();
					if (contentsActivity instanceof ContentsActivity) {
						ContentsActivity activity = (ContentsActivity)contentsActivity;
						configView = activity.openConfigView(9);
					} else if (contentsActivity instanceof XWalkActivity) {
						XWalkActivity activity = (XWalkActivity)contentsActivity;
						configView = activity.openConfigView(9);
					}
					if (configView != null) {
						configView.setCallback(callback);
					}
				} else {
					// トップページまたはログイン済みの場合は、MainTab内のConfigViewを表示する
					showLoginConfig2(callback);
				}
			}
		};


		// ログイン処理の前に事前ダイアログ表示
		if (
			!Account.isLogin() &&
			(Account.isFirstLoginDialog() || Account.isLoginDialog()) &&
			!TextUtils.isEmpty(MyApplication.systemConfig.loginText1) &&
			(MyApplication.systemConfig.loginPoint > 0)
		) {
			// The pre-dialog appears only when the user is logged out, a first or repeat login
			// prompt is due, loginText1 is non-empty and loginPoint is above 0. Its positive
			// button runs login_task; its negative button does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.login_regist_title);

			LinearLayout l_layout = new LinearLayout(context);
			l_layout.setOrientation(LinearLayout.VERTICAL);
			l_layout.setPadding(8, 8, 8, 8);

			TextView msg1View = new TextView(context);
			msg1View.setText(MyApplication.systemConfig.loginText1);
			msg1View.setTextSize(18);
			FONT.setTextFontMode(msg1View, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int)C.dpScale(16);
			lp.rightMargin = (int)C.dpScale(16);
			l_layout.addView(msg1View, lp);

			if (MyApplication.systemConfig.loginPoint != 0) {
				LinearLayout p_layout = new LinearLayout(context);
				p_layout.setOrientation(LinearLayout.HORIZONTAL);

				// ポイントアイコンの表示
				int width = (int)C.dpScale(32);
				int height = (int)C.dpScale(32);
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.point_icon);
				lp = new LinearLayout.LayoutParams(width, height);
				lp.gravity = Gravity.CENTER_VERTICAL;
				p_layout.addView(imageView, lp);

				// ポイントの値
				TextView pointView = new TextView(context);
				pointView.setText(MyApplication.getPointString(MyApplication.systemConfig.loginPoint));
				pointView.setTextSize(24);
				FONT.setTextFontMode(pointView, 0);
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (int)C.dpScale(8);
				lp.gravity = Gravity.CENTER_VERTICAL;
				p_layout.addView(pointView, lp);

				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				l_layout.addView(p_layout, lp);
			}

			if (!TextUtils.isEmpty(MyApplication.systemConfig.loginText2)) {
				TextView msg2View = new TextView(context);
				msg2View.setText(MyApplication.systemConfig.loginText2);
				msg2View.setTextSize(18);
				FONT.setTextFontMode(msg2View, 0);
				lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = (int)C.dpScale(16);
				lp.rightMargin = (int)C.dpScale(16);
				l_layout.addView(msg2View, lp);
			}

			builder.setView(l_layout);

			// ログインするボタン
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.login_login_button, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					login_task.run();
				}
			});
			builder.setNegativeButton(R.string.login_cancel_button, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog_box = builder.create();
			try {
				dialog_box.show();
			} catch (WindowManager.BadTokenException ex) {
			}
		} else {
			// そのままログインする
			login_task.run();
		}
	}

	//ポイント登録画面
	private void serial_dialog(Context context, final Runnable return_task) {
		final Context context_final = context;
		// serialInputDialog calls onFinish after a successful entry. A system point present shows
		// the awarded amount; every other kind shows a generic success text. Both close paths run
		// return_task. onFailed does nothing, so return_task never runs on failure.
		Account.serialInputDialog(context_final, new Account.SerialInputCallback(){
			@Override
			public void onFinish(String serial_kind, String serial_destination, int serial_point, int current_point) {
				AlertDialog.Builder builder = null;
				AlertDialog dialog_box = null;
				// システムプレゼントの場合
				if (serial_kind.equals("point") && serial_destination.equals("system")) {
					builder = new AlertDialog.Builder(context_final);
					builder.setTitle(R.string.serial_input_point_title);
					String point_text = context_final.getString(R.string.serial_input_point_text);
					// Locale.US keeps the number formatting independent of the device locale.
					builder.setMessage(String.format(Locale.US, point_text, serial_point));
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.login_message_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return_task.run();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							return_task.run();
						}
					});
					dialog_box = builder.create();
				} else {
					builder = new AlertDialog.Builder(context_final);
					builder.setTitle(R.string.serial_input_success_title);
					String success_text = context_final.getString(R.string.serial_input_success_text);
					builder.setMessage(success_text);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.login_message_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return_task.run();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							return_task.run();
						}
					});
					dialog_box = builder.create();
				}
				try {
					dialog_box.show();
				} catch (WindowManager.BadTokenException ex) {
				}
			}

			@Override
			public void onFailed(String message) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		log.i("MainTabActivity#onNewIntent " + intent);

		// searchAction runs first, because it may turn a search action into a VIEW intent with
		// data, which then takes the URL-scheme branch. Data with any other action is ignored.
		// Extras without data go to remoteAction.
		searchAction(intent, false);

		if (intent.getData() != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				log.i("onUrlScheme " + intent);
				onUrlScheme(intent, false);
			}
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				log.i("remoteAction " + bundle);
				remoteAction(intent, false);
			}
		}
	}
	/**
	 * A push payload under "com.parse.Data" is turned into "notification" and "message" extras on
	 * the same bundle. The message is then parsed into NotificationData. With init true the method
	 * stops after parsing; otherwise it navigates.
	 */
	private void remoteAction(Intent intent, boolean init) {

		Bundle bundle = intent.getExtras();
		log.i("remoteAction: bundle=" + bundle);

		if (init) {
			log.i("remoteAction from MainTabActivity#onCreate");
		} else {
			log.i("remoteAction from MainTabActivity#onNewIntent");
		}
		String json_string = bundle.getString("com.parse.Data");
		log.i("json_string=" + json_string);
		if (json_string != null) {
			// Bundle.getInt returns 0 for a missing key. Only a non-zero id cancels that
			// notification.
			int push_test_number = bundle.getInt("push_test_number");
			log.i("push_test_number=" + push_test_number);
			if (push_test_number != 0) {
				((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(push_test_number);
			}

			// Only payloads whose JSON text contains "push_hash" are treated as push
			// notifications. A copy is kept in MyApplication.
			if (json_string.indexOf("push_hash") != -1) {
				//プッシュ通知なのでサーバーに送られた情報をparseするために保存
				MyApplication.parsePushJsonString = new String(json_string);

				//
				// プッシュ通知対応
				//
				try {
					JSONObject jsonObject = new JSONObject(json_string);
					// The "text" field is preferred, with "alert" as fallback.
					String text = null;
					if (jsonObject.has("text")) {
						text = jsonObject.getString("text");
					}
					if ((text == null) && jsonObject.has("alert")) {
						text = jsonObject.getString("alert");
					}
					String name = null;
					if (jsonObject.has("name")) {
						name = jsonObject.getString("name");
					}
					String category_id = null;
					if (jsonObject.has("category_id")) {
						category_id = jsonObject.getString("category_id");
					}
					String content_id = null;
					if (jsonObject.has("content_id")) {
						content_id = jsonObject.getString("content_id");
					}
					log.i("text=" + text);
					log.i("name=" + name);
					log.i("category_id=" + category_id);
					log.i("content_id=" + content_id);

					// トピックス
					if (!TextUtils.isEmpty(text) && TextUtils.isEmpty(category_id) && TextUtils.isEmpty(content_id)) {
						String message = NotificationData.getMessage(text, "", "", "");
						bundle.putString("notification", "***");
						bundle.putString("message", message);
					} else {
						if (TextUtils.isEmpty(text)) {
							text = name + "\n" + "の予定が入っています";
						}
						String message = NotificationData.getMessage(text, name, category_id, content_id);
						bundle.putString("notification", "***");
						bundle.putString("message", message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Without a "notification" extra, from the push conversion above or from the sender,
		// nothing more happens.
		String notification_string = bundle.getString("notification");
		log.i("notification=" + notification_string);
		if (notification_string == null) {
			return;
		}
		notifiMessage = bundle.getString("message");
		log.ii("notification: message=" + notifiMessage);
		NotificationData notification = new NotificationData(notifiMessage);
		// Only the first message item is acted on.
		NotificationData.MessageItem item = notification.getMessageItem(0);
		log.i("item.text=" + item.text);
		log.i("item.name=" + item.name);
		log.i("item.category_id=" + item.category_id);
		log.i("item.content_id=" + item.content_id);

		if (init) {
			return;
		}

		if (theaterMode == true) {
			endTheater();
		}
		if (configView.getVisibility() == View.VISIBLE) {
			configView.hide();
		}
		// An item without a category id is shown as a plain alert. One with a category opens its
		// detail on the home page, unless the home page reports the same event already shown, and
		// switches to the home tab if needed.
		if (TextUtils.isEmpty(item.category_id)) {
			dispMessageNotification(this, item);
		} else {
			if (!isSameEvent(item.name, item.category_id)) {
				showTopCategoryDetailFromMyroom(item.name, item.category_id, item.content_id);
			}
			if (currentIndex != INDEX_SPECIAL) {
				topCategoryDispFlag = true;
				showContents(INDEX_SPECIAL);
			}
		}
		notifiMessage = null;
	}

	public TopPageActivity getTopPageActivity() {
		return (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
	}

	/*
	 * 全文検索
	 */
    private boolean searchAction(Intent intent, boolean init) {

		if (!"com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
			return false;
		}

        Bundle extra = intent.getExtras();
        log.i("extra=" + extra);

        if (extra == null) {
        	return false;
        }

        String query = extra.getString("query");
        log.i("query=" + query);

        // Returns false and leaves the intent untouched when C.empty(query) is true.
        if (C.empty(query)){
        	return false;
        }

        extra.remove("query");

        // キーワード検索の URL スキームに変換する
        intent.setAction(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("zeekwatmm://search" + "?query=" + URLEncoder.encode(query, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
	}

    /**
     * Builds the task that shows the link on the home page. With startup false it runs at once and
     * the static field is cleared. With startup true it is only stored in urlSchemeTask.
     */
    private void onUrlScheme(final Intent intent, boolean startup) {
    	log.i("onUrlScheme: " + startup);
    	// Points come only from the app's own pages, which hand their links straight to
    	// TopPageActivity.showUrlScheme: an addpoint link from another app adds none.
    	Uri link = intent.getData();
    	if (link != null && "zeekwatmm".equals(link.getScheme()) && "addpoint".equals(link.getHost())) {
    		return;
    	}
    	urlSchemeTask = new Runnable() {
			@Override
			public void run() {
				log.i("onUrlScheme: urlSchemeTask.run()");
				// When the home page declines the link, nothing else changes. Otherwise theater
				// mode and the config view are closed and the header returns to left 0, right 4.
				// The switch to the home tab runs even when the home activity does not exist.
				TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
				if (activity != null) {
					boolean shown = activity.showUrlScheme(intent);
					log.i("onUrlScheme: specialActivity.showUrlScheme=" + shown);
					if (shown == false) {
						return;
					}
					if (theaterMode == true) {
						endTheater();
					}
					if (configView.getVisibility() == View.VISIBLE) {
						configView.hide();
					}
					headerView.updateLeftButton(0);
					headerView.updateRightButton(4);
				}
				if (currentIndex != INDEX_SPECIAL) {
					topCategoryDispFlag = true;
					showContents(INDEX_SPECIAL);
				}
			}
    	};

    	if (urlSchemeTask != null && !startup) {
		    urlSchemeTask.run();
		    urlSchemeTask = null;
		}
    }

	/**
	 * Returns false only when it shows the update dialog, which stops the URL-list step. It
	 * returns true when the package info is missing or either version has fewer than three
	 * dot-separated parts.
	 */
	private boolean checkVersion() {
		log.i("checkVersion");
		PackageInfo packageInfo = null;
		try {
			packageInfo = MainTabActivity.this.getPackageManager().getPackageInfo(MainTabActivity.this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	return true;
        }
		String package_version_name = packageInfo.versionName;
		log.i("versionName=" + package_version_name);
		log.i("server version=" + MyApplication._serverVersionName);

		String[] package_version_str = package_version_name.split("\\.");
		String[] server_version_str = MyApplication._serverVersionName.split("\\.");
		boolean disp_warning = false;
		boolean update_flag = false;
		if ((package_version_str.length < 3) || (server_version_str.length < 3)) {
		} else {
			int package_version[] = new int[3];
			int server_version[] = new int[3];
			package_version[0] = Integer.valueOf(package_version_str[0]);
			package_version[1] = Integer.valueOf(package_version_str[1]);
			package_version[2] = Integer.valueOf(package_version_str[2]);
			server_version[0] = Integer.valueOf(server_version_str[0]);
			server_version[1] = Integer.valueOf(server_version_str[1]);
			server_version[2] = Integer.valueOf(server_version_str[2]);
			// Each version is packed as major*100000000 + minor*100000 + patch. For example, app
			// 1.2.3 gives 100200003 and server 1.3.0 gives 100300000, so an update is flagged.
			long app_version_value = package_version[0] * 100000000 + package_version[1] * 100000 + package_version[2];
			long server_version_value = server_version[0] * 100000000 + server_version[1] * 100000 + server_version[2];
   		    log.i("app_version_value=" + app_version_value);
   		    log.i("server_version_value=" + server_version_value);
			if (app_version_value < server_version_value) {
				update_flag = true;
			}
   		    // With the same major number (1.2.3 vs 1.3.0), a continue button is added. A major gap
   		    // offers only quit and store.
   		    if ((package_version[0] == server_version[0]) && (app_version_value < server_version_value)) {
				disp_warning = true;
   		    }
		}
		do {
			if (update_flag == false) {
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.version_check_title);
        	builder.setMessage(R.string.version_check_text);
            builder.setCancelable(false);
    		int num = R.string.version_check_quit;
            // Quit cancels both loaders and calls the base back handling directly, skipping this
            // class's exit confirmation.
            builder.setNegativeButton(num, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (fileLoader != null) {
						fileLoader.cancel();
					}
					if (downloader != null) {
						downloader.cancel();
					}
					MainTabActivity.super.onBackPressed();
				}
			});
            if (disp_warning) {
                builder.setNeutralButton(R.string.version_check_continue, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					_sequencer.next();
    				}
    			});
            }

            // Google Play起動
	        String string = MyApplication.getServerUrl2("install_page_title");
			// The store button's listener is attached after show() through getButton. Its click
			// runs only this handler, which opens the server's "install_page" URL (or the market
			// details URI for this package) and finishes the activity.
			builder.setPositiveButton(!TextUtils.isEmpty(string) ? string : "Google Play", null);

            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
		            String string = MyApplication.getServerUrl2("install_page");
		            if (TextUtils.isEmpty(string)) {
		            	string = "market://details?id=" + MainTabActivity.this.getPackageName();
					}
                    final Intent intent_market = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
                    MainTabActivity.this.startActivity(intent_market);
                    MainTabActivity.this.finish();
                }
            });
			// Set before returning false, so later URL-list passes skip the check and the splash
			// fallback stays idle.
			updateDialogDispFlag = true;
            return false;
		} while (false);
		return true;
	}

	private void sendRegistId() {
		// Forwards to the home activity only if it has been started.
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.sendRegistId();
		}
	}

	public void download_data_and_kick() {
		log.i("------------");
		log.i("------------");
		log.i("------------");
		log.i("download_data_and_kick");
		log.i("------------");
		log.i("------------");
		log.i("------------");
		// Returns without starting anything while a download runs or the home page's top animation
		// is playing. The sequencer is not advanced in that case, so the download step stays open.
		if (download_flag == true) {
			return;
		}

		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if ((activity != null) && (activity.topAnimationFlag == true)) {
			// トップのアニメーション中はダウンロードを避ける
			return;
		}

		download_flag = true;
		// Drops the URL-list loader, so later cancel paths act only on the content downloader.
		fileLoader = null;
		ImageCache.clearCache();
		downloader = new Downloader();
		if (activity != null) {
			// The home page receives the new Downloader before it starts.
			activity.onPreDownload(downloader);
		}
		if (progressDialog == null) {
			// Retries are enabled only when no progress dialog is showing.
			downloader.setRetryEnable(true);
		}
		downloader.start(downloader_callback);
		if (headerView != null) {
			headerView.setLeftButtonEnabled(true);
		}
	}
	private Downloader downloader = null;
	/**
	 * Shared by every download run. retry_disp is reset in onStart, so the retry toast shows at
	 * most once per run and only for waits of 5000 ms or more.
	 */
	private Downloader.Callback downloader_callback = new Downloader.Callback() {
		private boolean retry_disp = false;
		@Override
		public void onRetry(int reason, long wait) {
			if ((wait >= (5 * 1000)) && (retry_disp == false)) {
				retry_disp = true;
				Toast.makeText(MainTabActivity.this, R.string.network_error_retry, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onStart(Downloader downloader) {
			retry_disp = false;
		}
		@Override
		public void onStop() {
			// Clears the activity's downloader field and flag, so download_data_and_kick can start
			// a new run.
			downloader = null;
			download_flag = false;
		}
		@Override
		public boolean onEntryCheck(Downloader.Entry entry) {
			return true;
		}
		@Override
		public void onStartEntry(Downloader.Entry entry) {
			log.i("onStartEntry: url=" + entry.url + " local=" + entry.local);
			C.mkdirsParent(entry.local);
		}
		@Override
		public void onProgress(Downloader.Entry entry, int progress) {
		}
		@Override
		public void onFinishEntry(Downloader.Entry entry) {
			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			if (activity != null) {
				activity.onFinishEntry(downloader, entry);
			}
		}
		@Override
		public boolean onFailed(Downloader.Entry entry) {
			log.i("onFailed " + entry.local);
			if (C.existsFile(entry.local) == true) {
				onFinishEntry(entry);
			}
			return false;
		}
		@Override
		public void onCancel(Downloader.Entry entry) {
			// The abort toast and dialog dismissal happen only with a progress dialog. The
			// sequencer is not advanced, so the display step does not run after a cancel.
			log.i("onCancel");
			if (progressDialog != null) {
				Toast.makeText(MainTabActivity.this, R.string.network_error_abort, Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			download_flag = false;
			removeAnimation();
		}
		@Override
		public void onFinish() {
			// The loading indicator is removed and the chain moves on to the display step.
			download_flag = false;
			removeAnimation();
			_sequencer.next();
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		try {
			// Any exception while restoring embedded state is ignored, so the activity still
			// starts.
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception ex) {
			// 何もしない
		}
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		log.i("MainTabActivity#onPause");

		super.onPause();

		// Theater is paused. The keyguard is sampled again unless finishing. A visible config view
		// that is not closing gets onPause.
		if (theaterMode == true) {
			pauseTheater();
		}

		if ((_KeyguardManager != null) && (!isFinishing())) {
			_bScreenLocked = _KeyguardManager.inKeyguardRestrictedInputMode();
		}

		if ((configView != null) && (configView.getVisibility() == View.VISIBLE) && (configView.closingFlag == false)) {
			configView.onPause();
		}
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		log.i("MainTabActivity#onResume");

		super.onResume();

		// Theater resumes here only when the screen was not locked. Otherwise onWindowFocusChanged
		// resumes it once focus returns.
		if (_bScreenLocked == false) {
			if (theaterMode == true) {
				resumeTheater();
			}
		}

		if (contentsView != null) {
			contentsView.requestFocus();
			contentsView.setFocusableInTouchMode(true);
		}

		if ((configView != null) && (configView.getVisibility() == View.VISIBLE) && (configView.closingFlag == false)) {
			configView.onResume();
		}
		// Points are refreshed on every resume.
		requestUpdatePoint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// If the screen was locked at the last sample and focus is back, theater resumes here. The
		// lock state is then sampled again.
		if (_bScreenLocked == true) {
			if (hasFocus == true) {
				if (theaterMode == true) {
					resumeTheater();
				}
			}
		}

		if (_KeyguardManager != null) {
			_bScreenLocked = _KeyguardManager.inKeyguardRestrictedInputMode();
		}

		log.i("onWindowFocusChanged " + hasFocus);
        // If the measured root height differs from C.DEVICE_HEIGHT - C.PICT_HEIGHT while the
        // footer spacer is visible, PICT_HEIGHT becomes 0 and DEVICE_HEIGHT the measured height.
        // The root hidden in onCreate is then shown.
        if (hasFocus && C.isHoneycomb()) {
        	FrameLayout viewById = (FrameLayout)findViewById(R.id.main_tab_id);
            log.i("PICT_HEIGHT=" + C.PICT_HEIGHT);
            log.i("DEVICE_HEIGHT=" + C.DEVICE_HEIGHT);
            log.i("view height=" + viewById.getHeight());

            // 実際の表示領域の高さと異なる場合は画面サイズを補正する
            if ((dummyView != null) && (dummyView.getVisibility() == View.VISIBLE)) {
            	if (C.DEVICE_HEIGHT - C.PICT_HEIGHT != viewById.getHeight()) {
            		C.PICT_HEIGHT = 0;
                	C.DEVICE_HEIGHT = viewById.getHeight();
            	}
            }

            viewById.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		log.i("MainTabActivity#onDestroy");

		super.onDestroy();

		// Static references are nulled so other classes reading tabActivity, headerView,
		// configView or the tab views see null after destruction.
		theaterDataList.clear();

	    ImageCache.clearCache();

		GA.obj().screen("App").send();
		GA.obj().category("Life").action("End").label("*end*").send();

		if (contentsView != null) {
			contentsView.removeAllViews();
			contentsView = null;
		}
		tabActivity = null;
		C.setHardwareMonitorView(null);
		headerView = null;
		configView = null;
		if (tabView != null) {
			tabView.removeAllViews();
			tabView = null;
		}
		topTab = null;
		mapTab = null;
		calendarTab = null;
		marketTab = null;
		selectTab = null;
	}

	@Override
	protected void finalize() throws Throwable {
		log.i("MainTabActivity#finalize");
		super.finalize();
	}

	/**
	 * タブを作成する
	 */
	private void createTab() {
		LinearLayout.LayoutParams lp;
		// Weight 1 with zero width splits the bar evenly; the height is tabHeight, which is 0.
		lp = new LinearLayout.LayoutParams(0, tabHeight);
		lp.weight = 1;
		topTab = createTab(INDEX_SPECIAL, _home_tab_label, lp, false);

		selectTab = topTab;
	}
	public void addTab(int insert_index) {
	}
	public void addTabBefore(int insert_index) {
	}
	/**
	 * With spacer true, a blank view is inserted at slot 1 or 2, or appended. Otherwise tab_item
	 * is inflated: index 1 goes to position 1 in place of mapTab; others are appended after
	 * removing calendarTab or marketTab. The index becomes the view id, which showContents reads
	 * back.
	 */
	private View createTab(int index, String labelStr, LinearLayout.LayoutParams lp, boolean spacer) {
		View spacerView = null;

		if (spacer) {
			spacerView = new View(this);
			spacerView.setLayoutParams(lp);
			if (index == 1) tabView.addView(spacerView, 1);
			else if (index == 2) tabView.addView(spacerView, 2);
			else tabView.addView(spacerView);
			return spacerView;
		}

		View tabView = inflater.inflate(R.layout.tab_item, null);
		tabView.setLayoutParams(lp);
		if (index == 1) {
			if (mapTab != null) {
				this.tabView.removeView(mapTab);
			}
			this.tabView.addView(tabView, 1);
		} else if (index == 2) {
			if (calendarTab != null) {
				this.tabView.removeView(calendarTab);
			}
			this.tabView.addView(tabView);
		} else {
			if (marketTab != null) {
				this.tabView.removeView(marketTab);
			}
			this.tabView.addView(tabView);
		}
		tabView.setId(index);

		ImageView imageView = (ImageView) tabView.findViewById(R.id.tabIcon);

		// カーソル
		View cursor = (View) tabView.findViewById(R.id.cursor);
		// The selection cursor is a quarter of the screen width.
		cursor.getLayoutParams().width = width / 4;

		// NEWマーク
		if (
			((index == INDEX_SPECIAL) && PreferenceManager.getHomeNewFlag()) ||
			((index == INDEX_MAP) && PreferenceManager.getMapNewFlag()) ||
			((index == INDEX_CALENDAR) && PreferenceManager.getCalendarNewFlag()) ||
			((index == INDEX_MARKET) && PreferenceManager.getMarketNewFlag())
		) {
			log.i("*** disp NEW ***");
			ImageView newIcon = (ImageView)tabView.findViewById(R.id.newIcon);
			newIcon.setVisibility(View.VISIBLE);
			// The NEW badge scales with width: at 480 it is 68x45, at 1080 it is 153x101 after
			// integer division.
			newIcon.getLayoutParams().width = width * 68 / 480;
			newIcon.getLayoutParams().height = width * 45 / 480;
			newIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.new_scale));
		}

		// The home tab starts with the selected tint and a visible cursor; the others start
		// unselected.
		if (index == INDEX_SPECIAL) {
			imageView.setImageResource(getResID(index, true));
			imageView.setColorFilter(getSelectFontColor(), PorterDuff.Mode.MULTIPLY);
			cursor.setVisibility(View.VISIBLE);
		} else {
			imageView.setImageResource(getResID(index, false));
			imageView.setColorFilter(getUnselectFontColor(), PorterDuff.Mode.MULTIPLY);
			cursor.setVisibility(View.GONE);
		}
		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing before the tutorial ends or while the home page is scrolling.
				// The from-flags are reset before the scroll check.
				if (!MyApplication.isEndedTutorial()) {
					return;
				}
				MyApplication.fromHomeFlag = false;
				MyApplication.fromMapFlag = false;
				MyApplication.fromCalendarFlag = false;
				if (TopPageActivity.scrollFlag) {
					return;
				}
				showContents(v);
			}
		});
		return tabView;
	}

	/*
	 * NEWマーク表示
	 */
	public void showNewImage(int tabIndex) {
		// Applies the same badge size and animation as createTab to an existing tab view.
		ImageView newIcon = null;
		switch (tabIndex) {
		case INDEX_SPECIAL:
			newIcon = (ImageView)topTab.findViewById(R.id.newIcon);
			break;
		case INDEX_MAP:
			newIcon = (ImageView)mapTab.findViewById(R.id.newIcon);
			break;
		case INDEX_CALENDAR:
			newIcon = (ImageView)calendarTab.findViewById(R.id.newIcon);
			break;
		case INDEX_MARKET:
			newIcon = (ImageView)marketTab.findViewById(R.id.newIcon);
			break;
		}
		if (newIcon != null) {
			newIcon.setVisibility(View.VISIBLE);
			newIcon.getLayoutParams().width = width * 68 / 480;
			newIcon.getLayoutParams().height = width * 45 / 480;
			newIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.new_scale));
		}
	}

	public void onCloseConfig() {
		// The home page is reloaded only when the area changed while home is the current tab.
		if (MyApplication.myAreaChangeFlag && (currentIndex == INDEX_SPECIAL)) {
			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			if (activity != null) {
				updateTopPage();
			}
		}
	}

	/*
	 * トップメニューを閉じたときのトップのアップデート
	 */
	public void onCloseTopMenu() {
		if (MyApplication.myAreaChangeFlag && (currentIndex == INDEX_SPECIAL)) {
			updateTopPage();
		}
	}

	/*
	 * トップのアップデート
	 */
	public void updateTopPage() {
		updateTopPage(false);
	}
	/**
	 * after_login false also resets _force_startup_page to -1. The view is marked uninitialised
	 * and the version check re-armed. The chain restarts at the URL-list step, so login, download,
	 * display and scheme run again.
	 */
	public void updateTopPage(boolean after_login) {
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		MyApplication.myAreaChangeFlag = false;
		if (activity != null) {
			if (after_login == false) {
				activity._force_startup_page = -1;
			}
			activity.viewInitedFlag = false;
		}
		updateDialogDispFlag = false;
		_sequencer.start(SEQ_STEP_URLLIST);
	}

	/*
	 * キャンセル
	 */
	private void cancelDownload() {
		// Cancels whichever stage is active: the URL-list loader if it is still downloading,
		// otherwise the content downloader. The home page is told either way, and both flags are
		// cleared even when nothing was running.
		if (download_url_flag && (fileLoader != null) && fileLoader.isDownloading()) {
			fileLoader.cancel();
			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			if (activity != null) {
				activity.onCancelDownload();
			}
		} else if (download_flag && (downloader != null)) {
			downloader.cancel();
			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			if (activity != null) {
				activity.onCancelDownload();
			}
		}
		download_url_flag = false;
		download_flag = false;
	}

	public void setAdjustPan() {
		// Home and map use pan mode and the calendar uses resize mode, matching the keyboard
		// handling of each tab.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	public void setAdjustResize() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * 指定されたタブを選択した画面を表示する
	 * @param tab	選択されたタブ
	 */
	private void showContents(final View tab) {
		// Picking a tab updates currentIndex at once. Re-picking the same tab refreshes or resets
		// it. Picking another tab retints both tabs and posts the content swap. Market and unknown
		// ids return without any change.
		if (pageFlipFlag == true) {
			return;
		}

		final int tabIndex = tab.getId();
		final int oldIndex = currentIndex;
		ImageView tabIcon = (ImageView) tab.findViewById(R.id.tabIcon);
		View cursor = (View) tab.findViewById(R.id.cursor);
		ImageView newIcon = (ImageView) tab.findViewById(R.id.newIcon);
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		switch (tabIndex) {
		case INDEX_SPECIAL:
			if (tabActivity == null) {
				return;
			}
			TopPageActivity topPageActivity = tabActivity.getTopPageActivity();
			if (topPageActivity == null) {
				// The home activity is recreated through sequence_setup2 when missing, so the code
				// below always has one.
				sequence_setup2(0, null);
				topPageActivity = tabActivity.getTopPageActivity();
			}
			topPageActivity.change_title(2);
			if (currentIndex != INDEX_SPECIAL) {
				GA.obj().category("GlobalMenu").action("Select").label("Home").send();
				TopPageActivity.restoreScreen();
				currentIndex = INDEX_SPECIAL;
				setAdjustPan();
				imm.hideSoftInputFromWindow(contentsView.getWindowToken(), 0);

			}
			// The home badge is cleared on every tap; map and calendar badges only when the tab
			// actually changes.
			newIcon.clearAnimation();
			newIcon.setVisibility(View.GONE);
			PreferenceManager.setHomeNewFlag(false);
			break;
		case INDEX_MAP:
			headerView.setTitleLogoMode();
			if (currentIndex != INDEX_MAP) {
				GA.obj().category("GlobalMenu").action("Select").label("Map").send();
				currentIndex = INDEX_MAP;
				setAdjustPan();
				imm.hideSoftInputFromWindow(contentsView.getWindowToken(), 0);
				newIcon.clearAnimation();
				newIcon.setVisibility(View.GONE);
				PreferenceManager.setMapNewFlag(false);
			}
			break;
		case INDEX_CALENDAR:
			headerView.setTitleLogoMode();
			if (currentIndex != INDEX_CALENDAR) {
				GA.obj().category("GlobalMenu").action("Select").label("Calendar").send();
				TopCalendarActivity.restoreScreen();
				currentIndex = INDEX_CALENDAR;
				setAdjustResize();
				imm.hideSoftInputFromWindow(contentsView.getWindowToken(), 0);
				newIcon.clearAnimation();
				newIcon.setVisibility(View.GONE);
				PreferenceManager.setCalendarNewFlag(false);
			}
			break;
		default:
			return;
		}

		if (oldIndex == currentIndex) {

			if (currentIndex == INDEX_SPECIAL) {
				TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
				if (activity != null) {
					// Tapping home again reloads the page when it is at its top and the tutorial
					// has ended; otherwise it scrolls back to the top.
					if (PreferenceManager.getTutorialEndFlag() && activity.isTop() == true) {
						GA.obj().category("GlobalMenu").action("Select").label("Update").send();
						updateTopPage();
					} else {
						activity.backToTop();
					}
				}
			} else if (currentIndex == INDEX_CALENDAR) {
				TopCalendarActivity calendarActivity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
				if (calendarActivity != null) {
					calendarActivity.resetCalendar();
				}
			}
		} else {

			// タブを表示状態へ
			final ImageView old_tabIcon = (ImageView) selectTab.findViewById(R.id.tabIcon);
			final View old_cursor = (View) selectTab.findViewById(R.id.cursor);
			old_tabIcon.setImageResource(getResID(selectTab.getId(), false));
			old_tabIcon.setColorFilter(getUnselectFontColor(), PorterDuff.Mode.MULTIPLY);
			old_cursor.setVisibility(View.GONE);
			selectTab = tab;
			tabIcon.setImageResource(getResID(tabIndex, true));
			tabIcon.setColorFilter(getSelectFontColor(), PorterDuff.Mode.MULTIPLY);
			cursor.setVisibility(View.VISIBLE);

			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			// currentIndex already holds the new index here, so this runs when switching to the
			// map.
			if ((currentIndex == INDEX_MAP) && (activity != null)) {
				activity.setCustomPageMapStore();
			}

			// コンテントを切り替える
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (oldIndex != currentIndex) {
						pageFlipFlag = true;
						Intent intent = new Intent(MainTabActivity.this, CLASSES[currentIndex]);
						Window w = getLocalActivityManager().startActivity(ACTIVITY_IDS[currentIndex], intent);
						View decorView = w.getDecorView();
						final View old_ContentView = contentsView.getChildAt(0);
						// Moving to a higher index puts the new window under the old one, and the
						// old window fades out. Moving lower adds the new window on top, animates
						// it in and removes the old one 10 ms later. The calendar's capture view
						// is on during the animation. Leaving home cancels downloads; leaving the
						// calendar purges its images.
						if (oldIndex < currentIndex) {
							if (oldIndex == INDEX_CALENDAR) {
								((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).enableCaptureView();
							}
							contentsView.addView(decorView, 0);
							Animation disappear = AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.page_disappear);
							disappear.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (oldIndex == INDEX_SPECIAL) {
												cancelDownload();
											}
											if (oldIndex == INDEX_CALENDAR) {
												((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).purgeImages();
											}
											contentsView.removeView(old_ContentView);
											pageFlipFlag = false;

											TabCallback activity = (TabCallback) getCurrentActivity();
											activity.onTabSelect(headerView);

											if (currentIndex == INDEX_CALENDAR) {
												((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).disableCaptureView();
											}
											if (MyApplication.myAreaChangeFlag && (currentIndex == INDEX_SPECIAL)) {
												updateTopPage();
											}
										}
									});
								}
							});
							old_ContentView.startAnimation(disappear);
						} else if (oldIndex > currentIndex) {
							if (currentIndex == INDEX_CALENDAR) {
								((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).enableCaptureView();
							}
							contentsView.addView(decorView);
							Animation appear = AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.page_appear);
							appear.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (oldIndex == INDEX_SPECIAL) {
												cancelDownload();
											}
											if (oldIndex == INDEX_CALENDAR) {
												((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).purgeImages();
											}
											contentsView.removeView(old_ContentView);
											pageFlipFlag = false;
											// INDEX_SPECIAL is 0, so every animated switch to home
											// takes this branch. That is where topCategoryDispFlag
											// is cleared.
											topCategoryDispFlag = false;
											
											TabCallback activity = (TabCallback) getCurrentActivity();
											activity.onTabSelect(headerView);

											if (currentIndex == INDEX_CALENDAR) {
												((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).disableCaptureView();
											}
											if (MyApplication.myAreaChangeFlag && (currentIndex == INDEX_SPECIAL)) {
												updateTopPage();
											}
										}
									}, 10);
								}
							});
							decorView.startAnimation(appear);
						}
					}
				}
			});
		}
	}

	/**
	 * Left-button state saved by hideContentsView before it sets state 0.
	 */
	private int lastHeaderButtonType;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void startTheater(String id) {
	}
	public void endTheater() {
	}
	public void pauseTheater() {
	}
	public void resumeTheater() {
	}
	public void showMapSpecialSpot(String theater_id, String theater) {
	}
	public void showMapSpot(SpotData.SpotParseData spotParseData) {
	}
	public void showMapTour(String theater_id, String theater) {
	}
	public void showMapWordSearch(String search_word) {
	}

	/**
	 * Home, map and market delegate to their tab views. The calendar switches without animation
	 * and returns at once if already current.
	 */
	public void showContents(int activityIndex)
	{
		switch (activityIndex) {
		case INDEX_SPECIAL:
			showContents(topTab);
			break;
		case INDEX_MAP:
			showContents(mapTab);
			break;
		case INDEX_CALENDAR:
			headerView.setTitleLogoMode();
			final int oldIndex = currentIndex;
			if (oldIndex == activityIndex) {
				return;
			}
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (currentIndex != INDEX_CALENDAR) {
				GA.obj().category("GlobalMenu").action("Select").label("Calendar").send();
				TopCalendarActivity.restoreScreen();
				currentIndex = INDEX_CALENDAR;
				setAdjustResize();
				imm.hideSoftInputFromWindow(contentsView.getWindowToken(), 0);
				PreferenceManager.setCalendarNewFlag(false);
			}
			TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			{
				Intent intent = new Intent(this, CLASSES[currentIndex]);
				Window w = getLocalActivityManager().startActivity(ACTIVITY_IDS[currentIndex], intent);
				View decorView = w.getDecorView();
				// The window removed is always the home page's, whatever oldIndex was. The
				// calendar window goes in at position 0.
				w = activity.getWindow();
				View old_ContentView = w.getDecorView();

				if (oldIndex == INDEX_SPECIAL) {
					cancelDownload();
				}
				if (oldIndex == INDEX_CALENDAR) {
					((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).purgeImages();
				}
				contentsView.removeView(old_ContentView);
				contentsView.addView(decorView, 0);

				pageFlipFlag = false;

				TabCallback activity2 = (TabCallback) getCurrentActivity();
				activity2.onTabSelect(headerView);

				if (currentIndex == INDEX_CALENDAR) {
					((TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR])).disableCaptureView();
				}

				if (MyApplication.myAreaChangeFlag && (currentIndex == INDEX_SPECIAL)) {
					updateTopPage();
				}
			}
			break;
		case INDEX_MARKET:
			showContents(marketTab);
			break;
		}
	}
	public void hideContentsView() {
		// Enters theater: contents fade over 400 ms, then the tab bar slides down and both become
		// invisible. The header's left state is saved and the right button hidden.
		theaterMode = true;
		Animation disappear_anim = AnimationUtils.loadAnimation(this, R.anim.alpha_disappear);
		disappear_anim.setDuration(400);
		disappear_anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation disappear_down_anim = AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.translate_down_out);
				disappear_down_anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tabView.setVisibility(View.INVISIBLE);
					}
				});
				tabView.startAnimation(disappear_down_anim);
				contentsView.setVisibility(View.INVISIBLE);
			}
		});
		contentsView.startAnimation(disappear_anim);
		lastHeaderButtonType = headerView.leftButtonState;
		headerView.updateLeftButton(0);
		headerView.updateRightButton(false);
	}
	public void hideHeader() {
		// Slides the header up and leaves it invisible when the animation ends.
		Animation disappear = AnimationUtils.loadAnimation(this, R.anim.translate_up_out);
		disappear.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				headerView.setVisibility(View.INVISIBLE);
			}
		});
		headerView.startAnimation(disappear);
	}
	public void hideFooter() {
		dummyView.setVisibility(View.GONE);
	}
	/**
	 * トップページから詳細画面へ飛ぶ
	 */
	public void showTopCategoryDetail(String title, String id, String theaterId, int position) {
		// Ignored while another such navigation is pending or the home page's progress dialog is
		// showing. The flag is set, the detail opens on the home page and the tab switches to
		// home.
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		topCategoryDispFlag = true;
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			activity.showDetailFromOtherTab(title, id, theaterId, position);
		}
		showContents(INDEX_SPECIAL);
	}
	public void showTopSpecialTop(String title, String id, int position) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		topCategoryDispFlag = true;
		TopPageActivity activity = (TopPageActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			activity.showSpecialTopFromOtherTab(title, id, position);
		}
		showContents(INDEX_SPECIAL);
	}

	/**
	 * Myroomからトップページへ飛ぶ
	 */
	public void showTopCategoryDetailFromMyroom(String title, String id, String theaterId) {
		// The Myroom variants set the guard only when a tab switch is needed. The home page is
		// told, through the boolean, whether it is already on screen.
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			if (currentIndex != INDEX_SPECIAL) {
				activity.showDetailFromMyroom(title, id, theaterId, false);
			} else {
				activity.showDetailFromMyroom(title, id, theaterId, true);
			}
		}
		if (currentIndex != INDEX_SPECIAL) {
			topCategoryDispFlag = true;
			showContents(INDEX_SPECIAL);
		}
	}
	public void showTopSpecialTopFromMyroom(String title, String id) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			if (currentIndex != INDEX_SPECIAL) {
				activity.showSpecialTopFromMyroom(title, id, false);
			} else {
				activity.showSpecialTopFromMyroom(title, id, true);
			}
		}
		if (currentIndex != INDEX_SPECIAL) {
			topCategoryDispFlag = true;
			showContents(INDEX_SPECIAL);
		}
	}
	public void showPuchaseSpecialTopFromMyroom(String title, String id) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			if (currentIndex != INDEX_SPECIAL) {
				activity.showPurchaseSpecialTopFromMyroom(title, id, false);
			} else {
				activity.showPurchaseSpecialTopFromMyroom(title, id, true);
			}
		}
		if (currentIndex != INDEX_SPECIAL) {
			topCategoryDispFlag = true;
			showContents(INDEX_SPECIAL);
		}
	}
	/**
	 * Same guard-and-switch pattern as showTopSpecialTop, opening through the home page's market
	 * entry.
	 */
	public void showSpecialTopFromMarket(String title, String id) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		topCategoryDispFlag = true;
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			activity.showSpecialTopFromMarket(title, id);
		}
		showContents(INDEX_SPECIAL);
	}
	/**
	 * Both list overloads follow the showTopCategoryDetail pattern; this one also passes a theater
	 * id.
	 */
	public void showTopCategoryList(String title, String id, String theaterId, int position) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		topCategoryDispFlag = true;
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			activity.showListFromOtherTab(title, id, theaterId, position);
		}
		showContents(INDEX_SPECIAL);
	}
	public void showTopCategoryList(String title, String id, int position) {
		if (topCategoryDispFlag
				|| (TopPageActivity.progressDialog != null && TopPageActivity.progressDialog.isShowing())) {
			return;
		}
		topCategoryDispFlag = true;
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			activity.finishSearchZone();
			activity.showListFromOtherTab(title, id, position);
		}
		showContents(INDEX_SPECIAL);
	}
	public void showMarketItemDetail(String title, boolean first_flag, boolean natvie_flag) {
	}
	public void showMarketTop() {
	}
	public void updateMarketLeftButton() {
	}
	public void updateMarketOnLogin() {
	}
	/**
	 * The calendar is told whether it is already on screen; otherwise the calendar tab is shown
	 * afterwards.
	 */
	public void showEventCalendar(String title, String id) {
		TopCalendarActivity calendarActivity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			if (currentIndex != INDEX_CALENDAR) {
				calendarActivity.showEventCalendar(title, id, false);
			} else {
				calendarActivity.showEventCalendar(title, id, true);
			}
		}
		if (currentIndex != INDEX_CALENDAR) {
			showContents(INDEX_CALENDAR);
		}
	}
	public void showCalendarNewIcon() {
		TopCalendarActivity calendarActivity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.showNewIcon();
		}
	}
	public void showSealFirst() {
		TopCalendarActivity calendarActivity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.showSealFirst();
		}
		showContents(INDEX_CALENDAR);
	}
	/**
	 * The date is handed over through static fields on TopCalendarActivity, set only when the
	 * calendar activity exists, and then the calendar tab is shown.
	 */
	public void showMonthCalendar(Calendar cal) {
		TopCalendarActivity calendarActivity = (TopCalendarActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			TopCalendarActivity.showMonthCalendarFromHomeFlag = true;
			TopCalendarActivity.fromHomeCalendar = cal;
		}
		showContents(INDEX_CALENDAR);
	}
	public void showDayCalendar(Calendar cal) {
		TopCalendarActivity activity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		// When the calendar is current, the day opens directly. Otherwise the date goes through
		// the static fields and the tab switches.
		if (currentIndex == INDEX_CALENDAR) {
			activity.setSelectCalendar(cal);
			activity.openDailyCalendar();
		} else {
			if (activity != null) {
				TopCalendarActivity.showDayCalendarFromHomeFlag = true;
				TopCalendarActivity.fromHomeCalendar = cal;
			}
			showContents(INDEX_CALENDAR);
		}
	}
	public void updateCalendarEvent(String name, String category_id, String content_id, String type) {
		TopCalendarActivity calendarActivity = (TopCalendarActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.updateEvent(name, category_id, content_id, type);
		}
	}
	public boolean isSameEvent(String name, String category_id) {
		TopPageActivity activity = (TopPageActivity) getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
		if (activity != null) {
			return activity.isSameEvent(name, category_id);
		}
		return false;
	}
	public void openCalendar() {
		// Storage permission is requested, and both outcomes go on to openCalendarSub.
		PermissionUtils.requestPermission_ExternalStorage(MainTabActivity.this, new PermissionUtils.PermissionRequestCallback() {
			@Override
			public void onGranted() {
				openCalendarSub();
			}
			@Override
			public void onDenied() {
				openCalendarSub();
			}
		});
	}
	private void openCalendarSub() {
		// Does nothing until the display step has completed; otherwise it marks the switch as
		// coming from home.
		if (!_sequencer.isDone(SEQ_STEP_DISPLAY)) {
			return;
		}
		MyApplication.fromHomeFlag = true;
        MyApplication.fromMapFlag = false;
        MyApplication.fromCalendarFlag = false;
		showContents(INDEX_CALENDAR);
	}
	public void openEmergency() {
		// Opens ContentsActivity with the configured emergency URL, or the bundled asset page when
		// none is set. The asset is always the error fallback.
		final Intent intent = new Intent(this, ContentsActivity.class);
		String string;
		if (!TextUtils.isEmpty(MyApplication.systemConfig.emergencyUrl)) {
			string = MyApplication.systemConfig.emergencyUrl;
		} else {
			string = "file:///android_asset/emergency.html";
		}
		intent.putExtra("url", string);
		intent.putExtra("error_url", "file:///android_asset/emergency.html");
		startActivity(intent);
	}
	public void openGallery() {
		TopPageActivity activity = getTopPageActivity();
		if (activity == null)
			return;
		Intent intent;
		// Tries two named gallery components, then a VIEW on the external images content URI, then
		// one more named component. An exception from the last attempt propagates.
		try {
			intent = new Intent();
			intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
			activity.startActivity(intent);
		} catch (Exception ex) {
			try {
				intent = new Intent();
				intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
				activity.startActivity(intent);
			} catch (ActivityNotFoundException ex2) {
				try {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(android.net.Uri.parse("content://media/external/images/media"));
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex3) {
					intent = new Intent();
					intent.setClassName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity");
					activity.startActivity(intent);
				}
			}
		}
	}
	public void openWeather() {
		TopPageActivity activity = getTopPageActivity();
		if (activity != null) {
			activity.openWeather();
		}
	}
	public void openMap() {
		// An explicit component intent is used only when Play Services are not bypassed and
		// package, activity and scheme are all configured. Any failure falls back to the
		// configured map URL, or nothing happens when that is empty.
		if (MyApplication.bypassGoogleService == false && !TextUtils.isEmpty(MyApplication.systemConfig.GoogleMap_package) && !TextUtils.isEmpty(MyApplication.systemConfig.GoogleMap_activity) && !TextUtils.isEmpty(MyApplication.systemConfig.GoogleMap_scheme)) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName(MyApplication.systemConfig.GoogleMap_package, MyApplication.systemConfig.GoogleMap_activity);
				intent.setData(Uri.parse(MyApplication.systemConfig.GoogleMap_scheme));
				startActivity(intent);
				return;
			} catch (Exception ex) {
			}
		}
		if (!TextUtils.isEmpty(MyApplication.systemConfig.GoogleMap_url)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.systemConfig.GoogleMap_url)));
		}
	}
	public void openFacebook() {
		MyApplication.openApp(this, MyApplication.systemConfig.Facebook_package, null, MyApplication.systemConfig.Facebook_url);
	}
	public void showTwitterConfig() {
		// The config page numbers used here: 1, 2, 3, 4 and 6 below, 5 and 8 for login, 0 from the
		// header and 9 inside contents activities.
		if (configView != null) {
			configView.show(1);
		}
	}
	public void showFacebookConfig() {
		if (configView != null) {
			configView.show(2);
		}
	}
	public void showCalendarConfig() {
		if (configView != null) {
			configView.show(3);
		}
	}
	public void showFirstAreaConfig() {
		if (configView != null) {
			configView.show(4);
		}
	}
	public void showLoginConfig(ConfigView.Callback callback)
	{
		if (configView != null) {
			// The callback is attached after the page opens.
			configView.show(5);
			configView.setCallback(callback);
		}
	}
	public void showLoginConfig2(ConfigView.Callback callback)
	{
		if (configView != null) {
			configView.show(8);
			configView.setCallback(callback);
		}
	}
	public void showFirstNotifiConfig() {
		if (configView != null) {
			configView.show(6);
		}
	}
	public void updateCalendarLeftButton() {
		TopCalendarActivity calendarActivity = (TopCalendarActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.updateLeftButton();
		}
	}
	public void reloadCalendar() {
		TopCalendarActivity calendarActivity = (TopCalendarActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.reload();
		}
	}
	public void resetCalendar() {
		TopCalendarActivity calendarActivity = (TopCalendarActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_CALENDAR]);
		if (calendarActivity != null) {
			calendarActivity.resetCalendar();
		}
	}
	public void showProgressDialog() {
	}

	void networkerror_and_finish() {
		// The quit button finishes the activity. Nothing is shown while it is already finishing.
		if (this.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.network_error_title);
		builder.setMessage(R.string.network_error_text);
		builder.setPositiveButton(R.string.network_error_quit, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainTabActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	private void removeAnimation() {
		// Removes the loading label and image found by id and stops the image's LoadingData
		// callbacks.
		if (contentsView == null) {
			return;
		}
		View imageView = contentsView.findViewById(R.id.top_loading_image);
		if (imageView != null) {
			contentsView.removeView(imageView);
			LoadingData data = (LoadingData)imageView.getTag();
			if (data != null) {
				data.stop(handler);
			}
		}
		View textView = contentsView.findViewById(R.id.top_loading_label);
		if (textView != null) {
			contentsView.removeView(textView);
		}
	}
	/**
	 * Flips the loading image between two frames every 500 ms through the activity's handler. The
	 * image is held weakly, and a run that finds it gone or not visible does not reschedule.
	 */
	private class LoadingData implements Runnable {
		WeakReference<ImageView> _imageView;
		int anim;
		boolean run;
		public void start(Handler handler) {
			run = true;
			// Pending callbacks are removed before posting, so restarting a reused indicator never
			// leaves two loops running.
			handler.removeCallbacks(this);
			handler.postDelayed(this, 500);
		}
		public void stop(Handler handler) {
			run = false;
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			if (_imageView.get() == null) {
				return;
			}
			if (_imageView.get().getVisibility() != View.VISIBLE) {
				return;
			}
			if (anim == 0) {
				_imageView.get().setImageResource(R.drawable.top_read_00);
				anim = 1;
			} else {
				_imageView.get().setImageResource(R.drawable.top_read_01);
				anim = 0;
			}
			handler.postDelayed(this, 500);
		}
	}

	private void dispMessageNotification(Context context, NotificationData.MessageItem item) {
		// A plain alert with the item text; OK and cancel both just close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("WalkerTouch");
		builder.setMessage(item.text);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		Dialog dialog_box = builder.create();
		dialog_box.show();
	}

	public boolean go_showTopCategoryDetailFromMyroom() {
		// Acts on a stored notification and returns true when one exists. notifiMessage is cleared
		// only on the category path.
		if (!TextUtils.isEmpty(notifiMessage)) {
			NotificationData notification = new NotificationData(notifiMessage);
			NotificationData.MessageItem item = notification.getMessageItem(0);
			log.i("go_showTopCategoryDetailFromMyroom()");
			log.i("item.text=" + item.text);
			log.i("item.name=" + item.name);
			log.i("item.category_id=" + item.category_id);
			log.i("item.content_id=" + item.content_id);
			if (TextUtils.isEmpty(item.category_id)) {
				dispMessageNotification(this, item);
			} else {
				showTopCategoryDetailFromMyroom(item.name, item.category_id, item.content_id);
				notifiMessage = null;
			}
			return true;
		}
		return false;
	}

	/*
	 * 終了確認ダイアログ
	 */
	@Override
	public void onBackPressed() {
		log.i("onBackPressed");
		// Theater mode only ends theater. Otherwise the exit dialog's confirm action cancels both
		// loaders and runs the base back handling, which finishes the activity.
		if (theaterMode == true) {
			endTheater();
		} else {
			MyApplication.exitDialog(this, new Runnable() {
				@Override
				public void run() {
					if (fileLoader != null) {
						fileLoader.cancel();
					}
					if (downloader != null) {
						downloader.cancel();
					}
					MainTabActivity.super.onBackPressed();
				}
			}, null);
		}
	}

	public static int getLogoColor() {
		return Color.rgb(0xf0, 0x6e, 0x72);
	}

	public static int getUnselectFontColor() {
		return Color.rgb(0x97, 0xa0, 0xb8);
	}

	/**
	 * The selected tab tint equals the logo colour.
	 */
	public static int getSelectFontColor() {
		return getLogoColor();
	}

	void sendHomeTab() {
		// currentIndex 0 is INDEX_SPECIAL.
		if (currentIndex == 0) {
			TopPageActivity activity = (TopPageActivity)getLocalActivityManager().getActivity(ACTIVITY_IDS[INDEX_SPECIAL]);
			activity.sendCurrentTab(null);
		}
	}

	/*
	 * 戻るキーでの対応
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			log.i("ZTOUCH: MainTabActivity#onKeyDown BACK");
			C.uiSoundCancel();
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with a visible config view that is not closing closes it, reports the home tab,
			// reloads the home page if the config asked for it, and consumes the key.
			if ((configView != null) && (configView.getVisibility() == View.VISIBLE) && (configView.closingFlag == false)) {
				configView.onLeftButtonClick();
				sendHomeTab();
				log.i("*** CONFIG CLOSE 2 ***");
				if (configView.getReloadFlag()) {
					configView.setReloadFlag(false);
					updateTopPage(false);
				}
				return true;
			}

			// Outside theater mode, back goes to the current embedded activity, and its result is
			// returned.
			if ((configView != null) && (configView.closingFlag == false)) {
				if (theaterMode == true) {
					return super.onKeyDown(keyCode, event);
				}
				Activity activity = getLocalActivityManager().getCurrentActivity();
				if (activity != null) {
					log.i("activity.onKeyDown");
					return activity.onKeyDown(keyCode, event);
				}
			}
		} else {
			isMapVisible();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (isMapVisible()) {
			getLocalActivityManager().getCurrentActivity();
		}

		return super.onKeyUp(keyCode, event);
	}

	public boolean isMapVisible() {
		return currentIndex == INDEX_MAP;
	}

	//メニューアイテムアイコン
	private int getResID(int index, boolean sele) {
		// The drawable ignores sele; selection is shown by the colour filter and cursor. Unknown
		// indexes fall back to the launcher icon.
		if (index == INDEX_SPECIAL) {
			return R.drawable.a_top_ic_home_white;
		} else if (index == INDEX_MAP) {
			return R.drawable.a_top_ic_map_white;
		} else if (index == INDEX_CALENDAR) {
			return R.drawable.a_top_ic_cal_white;
		} else if (index == INDEX_MARKET) {
			return R.drawable.a_top_ic_shop_white;
		} else {
			return R.drawable.ic_launcher;
		}
	}
}
