/*
 * Static helpers that the rest of the app calls without an instance. initApplication stores the
 * MyApplication object and fills the shared statics for display metrics, device size, scale
 * factors, status-bar height, version and locale, and it also builds the SoundPool. Most other
 * methods read those statics, so initApplication must run before any scaling, directory, resource,
 * sound or dialog helper is used. The remaining groups wrap file and asset I/O, bitmap decoding
 * with sampling, state-list drawables, resource-string expansion, date parsing and formatting with
 * shared SimpleDateFormat instances, animation easing curves, and calls that differ between SDK
 * levels.
 */
package com.renvimex.walkertouch;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class C {
	/**
	 * Ratio of the real device width to the 480-pixel reference width. It stays 1.0 until
	 * setupScreen runs; for example, a device 1080 pixels wide gives 2.25.
	 */
	static float BITMAP_SCALE = 1.0f;
	
	/**
	 * These values match View's LAYER_TYPE_* constants, because enableHardwareView passes them
	 * straight to setLayerType.
	 */
	public static final int	LAYER_TYPE_NONE			= 0;
	public static final int	LAYER_TYPE_SOFTWARE		= 1;
	public static final int	LAYER_TYPE_HARDWARE		= 2;
	
	/**
	 * Same values as ViewGroup.LayoutParams WRAP_CONTENT (-2) and MATCH_PARENT (-1).
	 */
	public static final int WC = -2;
	public static final int FP = -1;
	
	/**
	 * Curve selectors for AnimationCurve; any other value leaves the clamped ratio linear.
	 */
	public static final int CURVE_EASEIN			= 0;
	public static final int CURVE_EASEOUT			= 1;
	public static final int CURVE_EASEINOUT			= 2;
	public static final int CURVE_LINEAR			= 3;
	public static final int CURVE_OVER				= 4;
	
	public static final int SCREEN_FULLHD		= 0;
	public static final int SCREEN_HD			= 1;
	public static final int SCREEN_FWVGA		= 2;
	/**
	 * Starts at SCREEN_FULLHD; getResolutionName maps it to a name.
	 */
	public static int SCREEN_SIZE = 0;
	/**
	 * Fixed reference size that the fwvga and bitmap scale factors divide by; DEVICE_WIDTH and
	 * DEVICE_HEIGHT are overwritten with the real display size by setupScreen.
	 */
	public static final int SCREEN_WIDTH = 480;
	public static final int SCREEN_HEIGHT = 854;
	public static int DEVICE_WIDTH = 480;
	public static int DEVICE_HEIGHT = 854;
	public static int PICT_HEIGHT = 42;             // ステータスバー高さ
	public static int TITLE_HEIGHT = 42;

	/**
	 * Fallback values, kept when the package lookup in initApplication fails.
	 */
	private static String _app_version_name			= "1.0";
	private static int _app_version_code			= 1;
	private static Locale _locale;
	private static AssetManager _assetManager;
	private static final String _asset_prefix = "file:///android_asset/";
	
	private static final String _parseStrPrefix = "{@string/";
	private static final String _parseStrPostfix = "}";
	private static final int _parseStrPrefixLength = _parseStrPrefix.length();
	private static final int _parseStrPostfixLength = _parseStrPostfix.length();

	/**
	 * Becomes 1.5 in setupScreen for wide screens, otherwise stays 1.0.
	 */
	private static float _tabletScale = 1.0f;
	
	public static MyApplication app;
	/**
	 * Filled by setupScreen; getDensity, getDPI and getDensityName dereference it, so they need
	 * initApplication first.
	 */
	private static DisplayMetrics display_metrics;
	private static ApplicationInfo _app_info;
	private static boolean _on_emulator;
	
	/**
	 * Set only through setHardwareMonitorView; isHardwareEnable reports false while it is null.
	 */
	private static View hardwareMonitorView;

	// 外部ストレージファイル格納ディレクトリ名
	private static String external_application_path = "/ZeeKwatPortalApp";
	
	public static ApplicationInfo appInfo() {
		return _app_info;
	}
	
	public static String getAppVersionName() {
		return _app_version_name;
	}
	
	public static int getAppVersionCode() {
		return _app_version_code;
	}
	
	public static boolean onEmulator() {
		return _on_emulator;
	}
	
	public static Locale getLocale() {
		return _locale;
	}

	/**
	 * Treats null and a zero-length string alike; whitespace-only strings count as non-empty.
	 */
	public static boolean empty(String str) {
		return (str == null || str.length() == 0);
	}

	public static void initApplication(MyApplication _app) {

		// app must be assigned first, because setupScreen and initSound both call through it.
		app = _app;
		_app_info = app.getApplicationInfo();
		_locale = Locale.getDefault();
		setupScreen();
		initSound();

		PackageManager packageManager = app.getPackageManager();
		// GET_ACTIVITIES is not needed for the version fields but is harmless; a missing package
		// restores the 1.0 / 1 defaults.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
			_app_version_name = packageInfo.versionName;
			_app_version_code = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			_app_version_name = "1.0";
			_app_version_code = 1;
		}

		// デバッグ用設定
		isDevelopKey();
		
		// Everything below is diagnostic output; _on_emulator is only ever set inside this branch,
		// so it stays false when logging is off.
		if (MyApplication.isLoggable()) {
            // デバイス情報表示
			log.i("-------------------------------------");
			log.i("BRAND=" + Build.BRAND);
			log.i("MODEL=" + Build.MODEL);
			log.i("PRODUCT=" + Build.PRODUCT);

			// Marks an emulator only when all three substrings match.
			if (Build.BRAND.indexOf("generic") != -1
					&& Build.PRODUCT.indexOf("google") != -1
					&& Build.PRODUCT.indexOf("sdk") != -1) {
				_on_emulator = true;
			}

			log.i("app.className=" + _app_info.className);
			log.i("app.dataDir=" + _app_info.dataDir);
			log.i("app.manageSpaceActivityName=" + _app_info.manageSpaceActivityName);
			log.i("app.permission=" + _app_info.permission);
			log.i("app.processName=" + _app_info.processName);
			log.i("app.publicSourceDir=" + _app_info.publicSourceDir);
			log.i("app.sourceDir=" + _app_info.sourceDir);
			log.i("app.taskAffinity=" + _app_info.taskAffinity);

			log.i("getLocalDirName(): " + getLocalDirName());
			log.i("getLocalDatabaseDirName(): " + getLocalDatabaseDirName());

			log.i("isMediaMounted(): " + isMediaMounted());
			// The external directories are queried only when media is mounted, since they can be
			// unavailable otherwise.
			if (isMediaMounted()) {
				log.i("getExternalFilesDir(): " + app.getExternalFilesDir(null).getAbsolutePath());
				log.i("getExternalCacheDir(): " + app.getExternalCacheDir().getAbsolutePath());
			}
			log.i("getFilesDir(): " + app.getFilesDir().getAbsolutePath());
			log.i("getCacheDir(): " + app.getCacheDir().getAbsolutePath());

			log.i("Environment:");
			log.i("getDataDirectory(): " + Environment.getDataDirectory());
			log.i("getDownloadCacheDirectory(): " + Environment.getDownloadCacheDirectory());
			log.i("getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());
			log.i("getExternalStorageState(): " + Environment.getExternalStorageState());

			log.i("isExternalStorageEmulated(): " + Environment.isExternalStorageEmulated());

			log.i("isExternalStorageRemovable(): " + Environment.isExternalStorageRemovable());

			log.i("getExternalStoragePublicDirectory(DIRECTORY_ALARMS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
			log.i("getExternalStoragePublicDirectory(DIRECTORY_DCIM): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			if (Build.VERSION.SDK_INT >= 19) {
				log.i("getExternalStoragePublicDirectory(DIRECTORY_DOCUMENTS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
			}
			log.i("getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
			log.i("getExternalStoragePublicDirectory(DIRECTORY_MOVIES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
			log.i("getExternalStoragePublicDirectory(DIRECTORY_MUSIC): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));

			log.i("getExternalStoragePublicDirectory(DIRECTORY_NOTIFICATIONS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));

			log.i("getExternalStoragePublicDirectory(DIRECTORY_PICTURES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

			log.i("getExternalStoragePublicDirectory(DIRECTORY_PODCASTS): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
			log.i("getExternalStoragePublicDirectory(DIRECTORY_RINGTONES): " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));

			log.i("Locale: getCountry()=" + _locale.getCountry());
			log.i("Locale: getDisplayCountry()=" + _locale.getDisplayCountry());
			log.i("Locale: getDisplayLanguage()=" + _locale.getDisplayLanguage());
			log.i("Locale: getDisplayName()=" + _locale.getDisplayName());
			log.i("Locale: getDisplayVariant()=" + _locale.getDisplayVariant());
			log.i("Locale: getISO3Country()=" + _locale.getISO3Country());
			// Some locales throw MissingResourceException from getISO3Language; the catch keeps
			// one log line from aborting the rest.
			try {
			log.i("Locale: getISO3Language()=" + _locale.getISO3Language());
			} catch (Exception ignored) {
			// 一部言語設定ではMissingResourceExceptionが返る
			}
			log.i("Locale: getLanguage()=" + _locale.getLanguage());
			log.i("Locale: getVariant()=" + _locale.getVariant());
			log.i("Locale: toString()=" + _locale.toString());
			log.i("-------------------------------------");
		}
	}

    // ---------------------------------------------------------------------------
    //  ダークモード判定

    public static boolean isDarkmode() {
        // Night-mode configuration is checked only from SDK 29; older devices always report light
        // mode.
        if (Build.VERSION.SDK_INT < 29) return false;
        int nightModeFlags = app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---------------------------------------------------------------------------
    //  UIスレッド判定
    
    public static boolean isUIThread() {
    	// True only when called on the thread that owns the main Looper.
    	return Thread.currentThread().equals(app.getMainLooper().getThread());
    }

	// ---------------------------------------------------------------------------
	//  場当たり的保護付きスリープ
	
	public static void SafeSleep(long msec) {
		// Zero or negative durations return at once; an interrupt ends the sleep early and is
		// swallowed.
		if (msec > 0) {
			try {
				Thread.sleep(msec);
			}
			catch (InterruptedException e) {
				;
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	//  スクリーンタイプ判定
	
	public static void setupScreen() {
		// getSize on the default display gives the usable window size, which is used for
		// DEVICE_WIDTH and DEVICE_HEIGHT instead of the raw metrics.
		DisplayMetrics metrics = new DisplayMetrics();
		Display disp = ((WindowManager)(app.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		disp.getMetrics(metrics);
		
		Point size = new Point();
		disp.getSize(size);

		if (MyApplication.isLoggable()) {
			log.i("density=" + metrics.density);
			log.i("densityDpi=" + metrics.densityDpi);
			log.i("scaledDensity=" + metrics.scaledDensity);
			log.i("widthPixels=" + metrics.widthPixels);
			log.i("heightPixels=" + metrics.heightPixels);
			log.i("getWidth()=" + size.x);
			log.i("getHeight()=" + size.y);
			log.i("xDpi=" + metrics.xdpi);
			log.i("yDpi=" + metrics.ydpi);
		}

		DEVICE_WIDTH = size.x;
		DEVICE_HEIGHT = size.y;
		BITMAP_SCALE = (float)DEVICE_WIDTH / SCREEN_WIDTH;
		// display_metrics is assigned before isHoneycombTablet runs below, because that call reads
		// getDPI.
		display_metrics = metrics;

		// TABLET default scale
		if ((float)DEVICE_WIDTH / (float)metrics.densityDpi >= 3.0f) {
			// Width in pixels divided by dpi approximates the width in inches; for example, 1200
			// px at 320 dpi gives 3.75, at least 3, so it counts as a tablet.
			_tabletScale = 1.5f;
		}

        // PICT_HEIGHTをステータスバー高さとする
        PICT_HEIGHT = (int) (25 * (double) metrics.densityDpi / 160 + 0.5);
        // The initial PICT_HEIGHT is a 25 dp estimate rounded to the nearest pixel (at 480 dpi:
        // 25*3+0.5 = 75.5, giving 75). TITLE_HEIGHT keeps that estimate, while PICT_HEIGHT is
        // replaced by the framework status_bar_height dimension when the identifier resolves to a
        // positive id.
        TITLE_HEIGHT = PICT_HEIGHT;
        int statusBarHeightId=app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarHeightId>0) {
        	PICT_HEIGHT = app.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        log.i("PICT_HEIGHT=" + PICT_HEIGHT);
        // A nonzero isHoneycombTablet result means no separate status bar is reserved, so the
        // height becomes 0.
        if (isHoneycombTablet(app) > 0) {
        	PICT_HEIGHT = 0;
        }
	}
	
	// ---------------------------------------------------------------------------
	//  JSONObject
	
	public static JSONObject parseJSON(final String json) {
		// Returns null both for null or empty input and for text that fails to parse, so callers
		// cannot tell these cases apart.
		JSONObject object = null;
		
		if (!TextUtils.isEmpty(json)) {
			try {
				object = new JSONObject(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return object;
    }

    // ---------------------------------------------------------------------------

    public static boolean eq(final String target, final String src)
    {
        // A null target is never equal, not even to a null src.
        if (target == null) return false;
        return target.equals(src);
    }

	// ---------------------------------------------------------------------------
	//  SDK バージョン
    public static boolean isLollipop(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRuntimePermission(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

	public static boolean isHolo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycomb() {
		log.i("isHoneycomb: Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static int isHoneycombTablet(Context context) {
		// Only logs the screen-layout size bucket; the decision below ignores it.
		log.i("isHoneycombTablet: screenLayout=" + (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
		
		if (isHoneycomb()) {
			// Returns 1 for SDK 11 through 13 at any density, and for SDK 14 or later only when
			// the density is at or below 160 dpi; below SDK 11 it returns 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getDPI() > 160) {
				return 0;
			}
			
			return 1;
		}
		
		return 0;
	}

	// ---------------------------------------------------------------------------
	//  LAYER_TYPE_HARDWARE 対応
	
	public static boolean isHardwareEnable() {
		// Needs setHardwareMonitorView with an attached view; without one, the answer is always
		// false.
		if (null == hardwareMonitorView) {
			return false;
		}
		
		boolean flag = isHardwareAccelerated(hardwareMonitorView);
		log.i("isHardwareEnable " + flag);
		return flag;
	}
	
	public static void setHardwareMonitorView(View v) {
		hardwareMonitorView = v;
	}

	public static void enableHardwareView(int layerType, View view, Paint paint) {
		try {
			// The method is looked up by reflection so the code loads on SDK levels without
			// setLayerType; every reflection failure is logged and the view's layer type stays
			// unchanged.
			Method setLayerTypeMethod = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
			log.i("enableHardwareView " + layerType + " " + view.getClass().getName());
			setLayerTypeMethod.invoke(view, layerType, paint);
		}
		catch (SecurityException e) {
			log.i("enableHardwareView unsupported " + view.getClass().getName());
		}
		catch (NoSuchMethodException e) {
			log.i("enableHardwareView unsupported " + view.getClass().getName());
		}
		catch (IllegalArgumentException e) {
			log.i("enableHardwareView unsupported " + view.getClass().getName());
		}
		catch (IllegalAccessException e) {
			log.i("enableHardwareView unsupported " + view.getClass().getName());
		}
		catch (InvocationTargetException e) {
			log.i("enableHardwareView unsupported " + view.getClass().getName());
		}
	}

	public static boolean isHardwareAccelerated(View view) {
		boolean hardware = false;
		
		try {
			// Any reflection failure, including the method being absent, results in false.
			Method hardwareMethod = View.class.getMethod("isHardwareAccelerated");
			hardware = ((Boolean)hardwareMethod.invoke(view)).booleanValue();
		}
		catch (SecurityException e) {
			hardware = false;
		}
		catch (NoSuchMethodException e) {
			hardware = false;
		}
		catch (IllegalArgumentException e) {
			hardware = false;
		}
		catch (IllegalAccessException e) {
			hardware = false;
		}
		catch (InvocationTargetException e) {
			hardware = false;
		}
		
		return hardware;
	}

	public static boolean isHardwareAccelerated(Canvas canvas) {
		boolean hardware = false;
		
		try {
			// Same reflective pattern as the View overload, applied to the Canvas being drawn on.
			Method hardwareMethod = Canvas.class.getMethod("isHardwareAccelerated");
			hardware = (((Boolean)hardwareMethod.invoke(canvas)).booleanValue());
		}
		catch (SecurityException e) {
			hardware = false;
		}
		catch (NoSuchMethodException e) {
			hardware = false;
		}
		catch (IllegalArgumentException e) {
			hardware = false;
		}
		catch (IllegalAccessException e) {
			hardware = false;
		}
		catch (InvocationTargetException e) {
			hardware = false;
		}
		
		return hardware;
	}

	public static void webViewFix(View v) {
		// Forces a software layer, with a null paint, on the given view.
		enableHardwareView(LAYER_TYPE_SOFTWARE, v, null);
	}

	// ---------------------------------------------------------------------------
	//  スケーリング

	public static float dpScale(float value) {
		// Multiplies by scaledDensity, which includes the user's font scale; for example, 10 at
		// scaledDensity 3.0 gives 30 pixels. The dp and sp pairs therefore compute identical
		// values.
		return (float)(value * (double) getDensity());
	}
	
	public static float pixelsDP(float value) {
		return (float)(value / (double) getDensity());
	}

	public static float spScale(float value) {
		return (float)(value * (double) getDensity());
	}

	public static float pixelsSP(float value) {
		return (float)(value / (double) getDensity());
	}
	
	public static float getDensity() {
		return display_metrics.scaledDensity;
	}
	
	public static float getDefaultFontSize() {
		// getFontSize returns its argument unchanged, so this is 14.
		return getFontSize(14.0f);
	}
	
	public static float getBitmapScale() {
		// Density relative to 1.5; for example, 3.0 gives 2.0, and bitmapScale(48) then truncates
		// 96.0 to 96.
		return getDensity() / 1.5f;
	}
	
	public static int bitmapScale(float value) {
		return (int)(value * getBitmapScale());
	}

	public static int getDPI() {
		return display_metrics.densityDpi;
	}
    public static float getFontSize(float size){
        return size;
    }

	// ---------------------------------------------------------------------------
	//  画像拡大縮小用補正

	public static float fhdScale(float value) {
		// Scales a size given for a 1080-wide layout; for example, 32 on a 720-wide device gives
		// 21.33. iosScale and fwvgaScale do the same against 640 and 480.
		return value * DEVICE_WIDTH / 1080.0f;
	}

	public static float iosScale(float value) {
		return value * DEVICE_WIDTH / 640.0f;
	}
	
	public static float fwvgaScale(float value) {
		return value * DEVICE_WIDTH / (float) SCREEN_WIDTH;
	}
	
	public static float tabletScale() {
		return(_tabletScale);
	}
	
	public static float tabletScale(float value) {
		return (float)((double) value * (double) _tabletScale);
	}
	
	// ---------------------------------------------------------------------------
	//  DP計算用補正

	public static float getDPScale() {
		// Divides the width ratio by the bitmap scale; for example, 1080 wide at scaledDensity 3.0
		// gives 1080 / 2.0 / 480 = 1.125.
		return(DEVICE_WIDTH / getBitmapScale() / (float) SCREEN_WIDTH);
	}
	
	// ---------------------------------------------------------------------------
	//  スクリーン情報
	
	public static String getDensityName() {
		// Thresholds are checked from the highest down, so the first bucket reached wins; for
		// example, 2.625 fails 4.0 and 3.0 but passes 2.0, giving "xhdpi". Anything below 1.0 is
		// "ldpi".
		if (display_metrics.scaledDensity >= 4.0f) {
			return "xxxhdpi";
		}
		else
		if (display_metrics.scaledDensity >= 3.0f) {
			return "xxhdpi";
		}
		else
		if (display_metrics.scaledDensity >= 2.0f) {
			return "xhdpi";
		}
		else
		if (display_metrics.scaledDensity >= 1.5f) {
			return "hdpi";
		}
		else
		if (display_metrics.scaledDensity >= 1.3f) {
			return "tvdpi";
		}
		else
		if (display_metrics.scaledDensity >= 1.0f) {
			return "mdpi";
		}

		return "ldpi";
	}
	
	public static String getResolutionName() {
		// Any SCREEN_SIZE other than FULLHD or HD reports "fwvga".
		return SCREEN_SIZE == SCREEN_FULLHD? "fullhd":
			SCREEN_SIZE == SCREEN_HD? "hd": "fwvga";
	}

	// ---------------------------------------------------------------------------
	//  URL結合
	
	public static String appendUrl(String baseUrl, String targetUrl) {
		// The prefix test is case-sensitive; a target not starting with lowercase "http:" or
		// "https:" is joined as is, with no slash inserted, so baseUrl must end with its own
		// separator.
		return(targetUrl.startsWith("http:") || targetUrl.startsWith("https:")? new String(targetUrl): baseUrl + targetUrl);
	}

	// ---------------------------------------------------------------------------
	//  ローカルディレクトリアクセス
	
	public static String getLocalDirName() {
		// Built from the application data directory, so it needs initApplication to have set
		// _app_info.
		return(_app_info.dataDir + "/files");
	}

	public static String getLocalFileName(String fileName) {
		return(getLocalDirName() + "/" + fileName);
	}

	public static String getLocalDatabaseDirName() {
		return(_app_info.dataDir + "/databases");
	}

	// ---------------------------------------------------------------------------
	//  データファイルディレクトリアクセス
	
	public static boolean isMediaMounted() {
		// Case-insensitive comparison of the storage state with MEDIA_MOUNTED; data and cache
		// paths switch between external and internal storage on this result.
		return(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED));
	}
	
	public static String getDataDirName() {
		return(isMediaMounted()? app.getExternalFilesDir(null).getAbsolutePath(): app.getFilesDir().getAbsolutePath());
	}
	
	public static String getDataFileName(String fileName) {
		String path = getDataDirName();
		// A null fileName returns the directory itself.
		return(fileName != null? path + "/" + fileName: path);
	}
	
	// ---------------------------------------------------------------------------
	//  キャッシュディレクトリアクセス
	
	public static String getCacheDirName() {
		// External cache when media is mounted, otherwise the internal cache directory.
		return(isMediaMounted()? app.getExternalCacheDir().getAbsolutePath(): app.getCacheDir().getAbsolutePath());
	}
	
	// ---------------------------------------------------------------------------
	//  画像保存
	
	public static String getImageSaveDirName() {
		// Public Pictures directory plus a subfolder named from the app_name string resource.
		return(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + app.getString(R.string.app_name));
	}

	public static String getImageSaveFileName(String fileName) {
		String path = getImageSaveDirName();
		return(fileName != null? path + "/" + fileName: path);
	}

	// ---------------------------------------------------------------------------
	//  セーブデータバックアップディレクトリアクセス
	
	public static String getBackupDirName() {
		// The backup folder sits under the external storage root when mounted, otherwise it falls
		// back to the internal files directory.
		return(isMediaMounted()? Environment.getExternalStorageDirectory().getPath() + external_application_path: getLocalDirName());
	}

	public static String getBackupFileName(String fileName) {
		String path = getBackupDirName();
		return(fileName != null? path + "/" + fileName: path);
	}

	// ---------------------------------------------------------------------------
	//  キャッシュ用ディレクトリアクセス
	
	public static String getImageCacheDirName() {
		// Ends with a slash, so getCacheName can append a file name directly.
		return(getCacheDirName() + "/image/");
	}
	
	public static String getCacheName(String url) {
		// Gives each URL a fixed file name of 32 lowercase hex characters from its MD5 digest, so
		// the same URL always maps to the same cache file.
		return (getImageCacheDirName() + getStringDigest(url));
	}
	
	/*
	 * ゲームキャッシュ
	 */
	public static String getGameCacheDirName()
	{
		return getCacheDirName() + "/game_image";
	}
	
	/**
	 * getMapDirName
	 * 
	 * MAPデータ格納ディレクトリを取得する。
	 * 
	 * @return MAPデータ格納ディレクトリ
	 */
	public static String getMapDirName()
	{
		return getDataDirName() + "/map";
	}

	/**
	 * getMapCacheDirName
	 * 
	 * MAP画像キャッシュ格納ディレクトリ を取得する。
	 * 
	 * @return MAP画像キャッシュ格納ディレクトリ
	 */
	public static String getMapCacheDirName()
	{
		return getCacheDirName()+ "/map/image";
	}

	/*
	 * ゲームデータベース
	 */
	public static String getGameDatabaseDirName()
	{
		// The "/.." steps up from the data directory, so the result follows whichever storage
		// branch getDataDirName chose.
		return getDataDirName() + "/../databases";
	}

	// ---------------------------------------------------------------------------
	//  キャッシュファイル管理

	public static void cleanupImageCache() {
		// Passing false empties the image cache folder but keeps the folder itself.
		removeRecursive(getImageCacheDirName(), false);
	}

	// ---------------------------------------------------------------------------
	//  ディレクトリ再帰削除
	
	public static boolean removeRecursive(String pathName, boolean flag) {
		// flag decides whether the top directory is deleted after its contents; subdirectories are
		// always removed.
		return(removeRecursive_sub(pathName, flag));
	}
	
	private static boolean removeRecursive_sub(String pathName, boolean flag) {
		boolean rtn = true;
		
		File path = new File(pathName);
		// list() returns null when the path is missing, is not a directory or cannot be read,
		// which ends the call with false.
		String[] list = path.list();
		
		if (list == null) {
			return(false);
		}
		
		for (int i = 0; i < list.length; i++) {
			File file = new File(pathName + "/" + list[i]);
			
			if (file.isDirectory()) {
				// Failures are recorded but the loop continues, so as much as possible is deleted
				// and the result is false if anything remained.
				if (removeRecursive_sub(pathName + "/" + list[i], true) == false) {
					rtn = false;
				}
			}
			else if (file.delete() == false) {
				rtn = false;
			}
		}

		if (flag == true) {
			// Deleting the directory fails if any entry in it could not be removed.
			if (path.delete() == false) {
				return(false);
			}
		}
		
		return(rtn);
	}
	
	// ---------------------------------------------------------------------------
	//  ファイル操作

	public static boolean renameFile(String oldFile, String newFile) {
		File _old = new File(oldFile);
		File _new = new File(newFile);
		
		// Returns renameTo's own success flag without retrying or copying.
		return(_old.renameTo(_new));
	}

	public static boolean mkdirs(String path) {
		// False also when the directory already existed, since mkdirs creates nothing then.
		return(new File(path).mkdirs());
	}

	public static boolean mkdirsParent(String path) {
		File file = new File(path);
		return(mkdirs(file.getParent()));
	}

	public static String getParentPath(String path) {
		File file = new File(path);
		return(file.getParent());
	}
	
	public static String getBaseName(String fullpath) {
		File file = new File(fullpath);
		return(file.getName());
	}

	public static void removeFile(String file) {
		File _file = new File(file);

		// Directories are left untouched; only plain files are deleted, and the delete result is
		// ignored.
		if (_file.isDirectory()) {
		}
		else {
			_file.delete();
		}
	}

	public static boolean copyFile(String src, String dst) {
		File _src = new File(src);
		File _dst = new File(dst);
		// Creates the destination's parent folders first so the FileOutputStream can open.
		_dst.getParentFile().mkdirs();

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
		    inStream = new FileInputStream(_src);
		    outStream = new FileOutputStream(_dst);
		    FileChannel inChannel = inStream.getChannel();
		    FileChannel outChannel = outStream.getChannel();
		    // Copies the whole source in one transfer from offset 0; true is returned only after
		    // both streams close without an IOException.
		    inChannel.transferTo(0, inChannel.size(), outChannel);

		    if (inChannel != null) {
		    	inChannel.close();
		    }

		    if (outChannel != null) {
		    	outChannel.close();
		    }
		    
		    inStream.close();
		    outStream.close();
		    return(true);
		} 
		catch (FileNotFoundException e) {
		    e.printStackTrace();
		} 
		catch (IOException e) {
		    e.printStackTrace();
		}
		finally {
			if (inStream != null) {
				try {
					inStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (outStream != null) {
				try {
					outStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return(false);
	}

	public static boolean existsFile(String file) {
		File _file = new File(file);
		return(_file.exists());
	}
	
	public static String loadTextFile(String fullpath) {
		InputStream inStream = null;
		BufferedReader reader = null;
		StringBuffer buf = null;
		String line;
		
		try {
			File file = new File(fullpath);
		    inStream = new FileInputStream(file);
		    reader = new BufferedReader(new InputStreamReader(inStream));
		    buf = new StringBuffer();

		    // readLine strips line terminators and lines are appended with no separator, so a file
		    // holding "a", newline, "b" returns "ab"; the platform default charset is used and
		    // null means any read failure.
		    while ((line = reader.readLine()) != null) {
		      buf.append(line);
		    }
			
		    reader.close();
		    inStream.close();
			return(buf.toString());
		} 
		catch (FileNotFoundException e) {
		    e.printStackTrace();
		} 
		catch (IOException e) {
		    e.printStackTrace();
		}
		finally {
			if (inStream != null) {
				try {
					inStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return(null);
	}
	
	public static boolean streamCopy(InputStream inStream, OutputStream outStream) {
	    try {
	        byte[] b = new byte[1024];
	        while (true) {
	            // Stops at a read of 0 or at end of stream (-1); the caller keeps ownership of
	            // both streams, which are not closed here.
	            int len = inStream.read(b);
	            if (len <= 0){
	                break;
	            }
	            outStream.write(b, 0, len);
	        }
	        return(true);
	    } 
	    catch (IOException e) {
	    	e.printStackTrace();
	    }
	    finally {
	    	;
	    }
	    
	    return(false);
	}

	public static Calendar getFileTime(String path) {
		File file = new File(path);
		
		// Returns null for a missing file; otherwise the modification time in a default-zone
		// Calendar.
		if (file.exists() == false) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(file.lastModified());
		
		return calendar;
	}
	
	public static void setFileTime(String path, Calendar calendar) {
		// Null calendars and missing files are ignored silently.
		if (calendar == null) {
			return;
		}
		
		File file = new File(path);
		
		if (file.exists() == false) {
			return;
		}

		file.setLastModified(calendar.getTimeInMillis());
	}
	
	// ---------------------------------------------------------------------------
	//  str置換
	
	public static void replaceStringBuffer(StringBuffer str, String oldStr, String newStr) {
		int ofs = 0;
		
		// Scanning resumes after the inserted text, so a newStr that contains oldStr is not
		// matched again; for example, replacing "a" with "aa" in "a" gives "aa" and stops.
		while ((ofs = str.indexOf(oldStr, ofs)) > -1) {
			str.replace(ofs, ofs + oldStr.length(), newStr);
			ofs += newStr.length();
		}
	}

	// ---------------------------------------------------------------------------
	//  str整形

	public static String trimSpace(String seq) {
		// Counts as blank every char at or below 0x20 (controls and ASCII space) and the
		// ideographic space 0x3000. An all-blank or empty input returns "", and the original
		// instance is returned when nothing is trimmed.
		char[] buf = seq.toCharArray();
		int beg = 0;
		int end = buf.length;

		while(beg < end) {
			if ((char)0x20 < buf[beg] && buf[beg] != 0x3000) {		// ASCIISPACE OR ZEN_SPACE
				break;
			}
			++beg;
		}

		while(beg < end) {
			if ((char)0x20 < buf[end - 1] && buf[end - 1] != 0x3000) {
				break;
			}
			--end;
		}

		if (beg > 0 || end < buf.length) {
			return seq.substring(beg, end);
		}
		return seq;
	}

	public static String reduceSpace(String seq) {
		// Trims first, then turns each ideographic space into an ASCII space so that mixed runs
		// collapse together; for example, "a", ideographic space, space, "b" becomes "a  b" and
		// then "a b".
		seq = trimSpace(seq);
		
		char[] buf = seq.toCharArray();

		// ZENSPACEをHALFに置換
		for (int x = 0; x < buf.length; ++x) {
			if (buf[x] == (char)0x3000) {
				buf[x] = (char)0x20;
			}
		}

		seq = new String(buf);
		
		// Only runs of two or more ASCII spaces collapse to one; tabs and other blanks inside the
		// text are kept.
		Pattern pat = Pattern.compile("[ ][ ]+");
		StringBuffer strBuf = new StringBuffer(seq.length());
		Matcher mat = pat.matcher(seq);
		
		while(mat.find()) {
			mat.appendReplacement(strBuf, " ");
		}
		
		mat.appendTail(strBuf);

		return strBuf.toString();
	}

	public static String text_truncate(Paint paint, String str, float maxWidth){
		// Text that already fits is returned unchanged without an ellipsis.
		float textLength = paint.measureText(str);
		if(maxWidth>=textLength){
		    return(str);
		}
		str = str +"...";

		while(true) {
		    textLength = paint.measureText(str);
		    if(maxWidth<textLength && str.length()>3){
			// Each pass removes the "..." plus one character and re-appends "..."; a trailing high
			// surrogate is dropped too so a surrogate pair is never split. The loop ends when the
			// text fits or only "..." is left.
			str = str.substring(0, str.length()-4);
			if(str.length()>0 && Character.isHighSurrogate(str.charAt(str.length()-1))){
			    str = str.substring(0, str.length()-1);
			}
			str = str +"...";
		    }else{
			break;
		    }
		}
		return str;
	}

	// ---------------------------------------------------------------------------
	//  MD5ダイジェスト

	public static String getStringDigest(String string) {
		String digest = null;

	    try {
	    	MessageDigest digester = MessageDigest.getInstance("MD5");
	    	// Hashes the platform-default-charset bytes; each digest byte becomes two lowercase
	    	// hex digits, with a leading zero added below 0x10 (0x0a gives "0a"), for 32
	    	// characters in total. Null is returned only if MD5 is unavailable.
	    	digester.update(string.getBytes());
	    	byte[] digestBytes = digester.digest();

	    	StringBuilder stringBuilder = new StringBuilder();
	    	for (int i = 0; i < digestBytes.length; i++) {
	    		int intHex = digestBytes[i] & 0xFF;
	    		if (intHex < 0x10) {
	    			stringBuilder.append("0");
	    		}
	    		stringBuilder.append(Integer.toHexString(intHex));
	    	}
	    	digest = stringBuilder.toString();
	    }
	    catch (NoSuchAlgorithmException e) {
	    	digest = null;
	    }

	    return digest;
	}

	// ---------------------------------------------------------------------------
	//  簡易スクランブル

	public static void scrambleBuffer(byte[] data){
		// XOR with 0xFF inverts every bit in place, so applying it twice restores the data;
		// descrambleBuffer is the same operation.
		for(int x = 0 ; x < data.length ; ++x) {
			data[x] ^= (byte)0xFF;
		}
	}

	public static void descrambleBuffer(byte[] data){
		for(int x = 0 ; x < data.length ; ++x) {
			data[x] ^= (byte)0xFF;
		}
	}

	public static String descramble(char[] data){
		char[] buf = new char[data.length];
		
		for(int x = 0 ; x < data.length ; ++x) {
			// Only the low 8 bits of each char are inverted; the high byte of chars above 0xFF is
			// kept.
			buf[x] = (char)(data[x] ^ 0xFF);
		}
		
		return (new String(buf));
	}
	
	// ---------------------------------------------------------------------------
	//  ビットマップロード
	
	public static Bitmap loadBitmap(Context context, int id) {
		// The stream is closed in finally, even when decoding throws; the purgeable flag only
		// takes effect below Lollipop.
		InputStream stream = context.getApplicationContext().getResources().openRawResource(id);
		BitmapFactory.Options options = new BitmapFactory.Options();
		C.setPurgeable(options, true);
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException e) {
				;
			}
		}
	}
	
	/**
	 * Resolves the drawable by name first; the id is logged before opening, so a failed lookup
	 * shows id=0 in the log.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap loadBitmap(Context context, String fname) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		C.setPurgeable(options, true);

	    int id = context.getApplicationContext().getResources().getIdentifier(fname, 
	    		"drawable", context.getPackageName());
		log.i("loadBitmap: name=" + fname + " id=" + id);
	    InputStream stream = context.getApplicationContext().getResources().openRawResource(id);
	    try {
	    	return BitmapFactory.decodeStream(
			stream,
			null,
			options
		);
	    }
	    finally {
	    	try {
	    		stream.close();
	    	}
	    	catch (IOException e) {
	    		;
	    	}
	    }
	}
	
	public static Bitmap loadBitmapFile(Context context, String path) {
		// Sample size 1 decodes at full size.
		return loadBitmapFile(context, path, 1);
	}
	
	public static Bitmap loadBitmapFile(Context context, String path, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		C.setPurgeable(options, true);
		// inSampleSize 2 decodes at half width and height, and 4 at a quarter; the decoder uses
		// values below 1 as 1.
		options.inSampleSize = sample;
		
		File file = new File(path);

		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
		}
		catch (FileNotFoundException e) {
			log.i("FileNotFoundException");
			return null;
		}
		
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		
		try {
			stream.close();
		}
		catch (IOException e) {
			;
		}
		
		return bitmap;
	}

	public static Point aspectSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		// Returns the dst size scaled by the smaller of the two src/dst ratios, so the result fits
		// inside src while keeping dst's aspect. For example, src 200x100 with dst 400x400 gives
		// ratios 0.5 and 0.25 and returns (100,100).
		if (srcWidth < 1 || srcHeight < 1) {
			return null;
		}

		// 横基準でdstの拡大率を求める
		float hRatio = (float)srcWidth / dstWidth;
		// Null comes back only when the src sides are below 1; the dst sides are used as divisors.
		float vRatio = (float)srcHeight / dstHeight;

		if (hRatio < vRatio) {
			return new Point((int)(dstWidth * hRatio), (int)(dstHeight * hRatio));
		}
		else {
			return new Point((int)(dstWidth * vRatio), (int)(dstHeight * vRatio));
		}
	}

	
	public static Bitmap loadBitmapFile(Context context, String path, boolean isAspectMaintenance, int w, int h) {
// The file is read fully into memory once, so the bounds pass and the real decode share the same
// bytes without reopening it.
log.i("loadBitmapFile " + path + " w=" + w + " h=" + h);		
		File file = new File(path);

		InputStream stream = null;
		try {
			stream = new FileInputStream(file);
		}
		catch (FileNotFoundException e) {
			log.i("FileNotFoundException");
			return null;
		}

		byte[] bytes = new byte[(int)file.length()];
		try {
			stream.read(bytes);
			stream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		C.setPurgeable(options, true);

		// サイズ取得
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight; the flag
		// must be cleared before the real decode, or no bitmap is produced.
		options.inJustDecodeBounds = false;

		if (isAspectMaintenance) {
			// Fits the image size into w by h while keeping its aspect; for example, w=200, h=100
			// with a 400x400 image gives (100,100).
			Point p = C.aspectSize(w, h, options.outWidth, options.outHeight);

			if (p.x < 1 || p.y < 1) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}

			Bitmap bitmap = null;
			float scale = p.x / (float)options.outWidth;
			
			// 拡大または空イメージの場合はそのまま使用の方針
			if (scale >= 1.0f || scale <= 0.0f) {
				// Enlargement, or a scale at or below zero, decodes at full size; otherwise the
				// integer sample factor cuts the decode first, e.g. scale 0.25 gives inSampleSize
				// 4. createScaledBitmap then produces the exact fitted size.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}
			else {
				options.inSampleSize = (int)(1.0f / scale);
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}

			if (bitmap == null) {
				return null;
			}
			
			return Bitmap.createScaledBitmap(bitmap, p.x, p.y, true);
		}
		else {
			// Without aspect keeping, the image is stretched to exactly w by h.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			if (bitmap == null) {
				return null;
			}
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
	}
	
	public static Bitmap loadBitmapMemory(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		C.setPurgeable(options, true);
		
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
	
	// ---------------------------------------------------------------------------
	//  フレームインディケータ
	
	// 黒色
	public static int getBlackSpinner() {
		// Framework drawable ids looked up by name at run time; the result is 0 when the platform
		// lacks the resource.
		return app.getResources().getIdentifier("spinner_black_48", "drawable", "android");
	}
	
	// 白色
	public static int getWhiteSpinner() {
		return app.getResources().getIdentifier("spinner_white_48", "drawable", "android");
	}

	public static int getDrawableResource(String fname) {
		// Looks up a drawable in this app's package by name, giving 0 if none exists.
		return app.getResources().getIdentifier(fname, "drawable", app.getPackageName());
	}

	public static StateListDrawable makeSimpleSelector(Drawable normal, Drawable pressed) {
		return makeSimpleSelector(normal, pressed, null);
	}
	
	public static StateListDrawable makeSimpleSelector(Drawable normal, Drawable pressed, Drawable disabled) {
		StateListDrawable result = new StateListDrawable();

		// StateListDrawable picks the first matching state set, so the disabled entry must come
		// before the pressed and unpressed entries, or a disabled view would still show them.
		if (disabled != null) {
			result.addState(new int[] {-android.R.attr.state_enabled}, disabled);
		}

		result.addState(new int[] {-android.R.attr.state_pressed}, normal);
		result.addState(new int[] {android.R.attr.state_pressed}, pressed);

		return result;
	}

	public static StateListDrawable makeSimpleSelector(int normal, int pressed) {
		return C.makeSimpleSelector(
			C.getDrawable(app.getResources(), normal),
			C.getDrawable(app.getResources(), pressed)
		);
	}

	public static StateListDrawable makeSimpleCheckedSelector(Drawable off, Drawable on, Drawable disabled) {
		StateListDrawable result = new StateListDrawable();

		if (disabled != null) {
			result.addState(new int[] {-android.R.attr.state_enabled}, disabled);
		}

		result.addState(new int[] {-android.R.attr.state_checked}, off);
		result.addState(new int[] {android.R.attr.state_checked}, on);

		return result;
	}

	public static StateListDrawable makeSimpleCheckedSelector(int off, int on, int disabled) {
		// A disabled id of 0 means no disabled state is added.
		return C.makeSimpleCheckedSelector(
			C.getDrawable(app.getResources(), off),
			C.getDrawable(app.getResources(), on),
			disabled == 0? null: C.getDrawable(app.getResources(), disabled)
		);
	}

	public static StateListDrawable makeSimpleCheckedSelector(int off, int on) {
		return makeSimpleCheckedSelector(off, on, 0);
	}

	public static Drawable makeRoundRectDrawable(float radius, int color) {
		// Stroke width 0 draws no outline; the color is used only as the fill.
		return makeRoundRectDrawable(radius, 0, color, color);
	}
	
	/**
	 * The eight radii are x and y pairs for the four corners, so all corners get the same circular
	 * radius.
	 */
	@SuppressWarnings("all")
	public static Drawable makeRoundRectDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
		GradientDrawable d = new GradientDrawable();
		d.setStroke(strokeWidth, strokeColor);
		d.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
		d.setColor(fillColor);
		return d;
	}
	
	// ---------------------------------------------------------------------------
	//  アセットファイル
	
	public static boolean loadAsset(String assetName, String fileName) {
		// The AssetManager is fetched once and cached for later asset calls. The asset is copied
		// byte for byte into fileName, whose parent directory must already exist; true means the
		// copy finished.
		log.i("loadAsset " + assetName + " file=" + fileName);
		
		if (_assetManager == null) {
			_assetManager = app.getResources().getAssets();
		}
		
		InputStream inStream = null;
		OutputStream outStream = null;
		
		try {
			inStream = _assetManager.open(assetName);
			outStream = new FileOutputStream(new File(fileName));
			return(C.streamCopy(inStream, outStream));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (outStream != null) {
				try {
					outStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return(false);
	}
	
	public static String getAssetPrefix() {
		return _asset_prefix;
	}
	
	/**
	 * Decodes the asset bytes with the platform default charset; null covers both a missing asset
	 * and a failed read.
	 */
	public static String loadAssetString(String assetName) {
		log.i("loadAssetString " + assetName);
		
		if (_assetManager == null) {
			_assetManager = app.getResources().getAssets();
		}
		
		InputStream inStream = null;
		OutputStream outStream = null;
		
		try {
			inStream = _assetManager.open(assetName);
			
			outStream = new ByteArrayOutputStream();
			
			if (C.streamCopy(inStream, outStream)) {
				return(outStream.toString());
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (outStream != null) {
				try {
					outStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (inStream != null) {
				try {
					inStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return(null);
	}

	// ---------------------------------------------------------------------------
	//  str取得

	public static String getStr(int rid) {
		return(app.getResources().getString(rid));
	}

	/**
	 * Text without any placeholder is returned as the same instance without touching resources.
	 */
	public static String parseStr(String formatStr) {
		int start = formatStr.indexOf(_parseStrPrefix);
		
		if (start == -1) {
			return(formatStr);
		}
		
		int end;
		int resid = 0;
		String pkg = app.getPackageName();
		StringBuffer buf = new StringBuffer(formatStr);
		
		while (start != -1) {
			// A prefix with no closing brace is left as is, and the search moves past it.
			if ((end = buf.indexOf(_parseStrPostfix, start + _parseStrPrefixLength)) == -1) {
				start = buf.indexOf(_parseStrPrefix, start + _parseStrPrefixLength);
				continue;
			}

			String resStr = buf.substring(start + _parseStrPrefixLength, end);
			
			if ((resid = app.getResources().getIdentifier(resStr, "string", pkg)) > 0) {
				buf.replace(start, end + _parseStrPostfixLength, getStr(resid));
				// Searching again from the same offset means a substituted string that itself
				// contains placeholders is expanded too. Names with no string resource are
				// skipped, and the scan continues after their prefix.
				start = buf.indexOf(_parseStrPrefix, start);
			}
			else {
				// 未定義のリソース名は置換せずに次へ進む
				start = buf.indexOf(_parseStrPrefix, start + _parseStrPrefixLength);
			}
		}
		
		return(buf.toString());
	}
	
	public static String parseStr(int rid) {
		// Zero or negative ids return null instead of throwing.
		if (rid <= 0) {
			return(null);
		}
		return(parseStr(getStr(rid)));
	}

	// ---------------------------------------------------------------------------
	//  親離脱
	
	public static void removeFromParent(View v) {
		// The parent is cast to ViewGroup; a view with no parent is left alone.
		ViewGroup parent = (ViewGroup)v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
	}
	
	// ---------------------------------------------------------------------------
	//  View座標
	
	public static Point getParentPosition(View view, ViewGroup parent) {
		// Sums each view's left and top, plus any margins, while walking up parents until parent
		// is reached. parent must be an ancestor of view, otherwise the walk never stops at it.
		Point p = new Point();
		View v;
		
		p.x = 0;
		p.y = 0;
		v = view;
		
		do {
			p.x += v.getLeft();
			p.y += v.getTop();
			
			ViewGroup.LayoutParams lp;
			if ((lp = v.getLayoutParams()) != null) {
				if (lp instanceof ViewGroup.MarginLayoutParams) {
					p.x += ((ViewGroup.MarginLayoutParams)lp).leftMargin;
					p.y += ((ViewGroup.MarginLayoutParams)lp).topMargin;
				}
			}

			v = (View)v.getParent();
		}
		while(v != parent);
		
		return(p);
	}
	
	// ---------------------------------------------------------------------------
	//  アニメーション
	
	public static double AnimationCurve(int curveType, double ratio) {
		// The ratio is clamped to 0..1 first, so out-of-range progress maps onto the curve ends.
		if (ratio < 0) {
			ratio = 0;
		}
		
		if (ratio > 1.0) {
			ratio = 1.0;
		}
		
		switch(curveType) {
		case CURVE_LINEAR:
			break;
		case CURVE_EASEIN:
			if (ratio < 0.20) {
				// Quadratic start up to 0.2, reaching 1/9 there, then linear with slope 10/9 so
				// that 1.0 maps to 1/9 + 8/9 = 1.
				ratio = (5.0 * ratio) * (5.0 * ratio) / 9.0;
			}
			else {
				ratio = 1.0 / 9.0 + (ratio - 0.2) * (10.0 / 9.0);
			}
			break;
		case CURVE_EASEOUT:
			if (ratio < 0.80) {
				// Linear with slope 10/9 up to 0.8 (giving 8/9), then a quadratic brake: at 1.0,
				// 10/9 - 25/9 * 0.04 = 1.
				ratio = ratio * (10.0 / 9.0);
			}
			else {
				double t = ratio - 0.8;
				ratio = ratio * (10.0 / 9.0) - (25.0 / 9.0) * t * t;
			}
			break;
		case CURVE_EASEINOUT:
			if (ratio < 0.20) {
				// Quadratic to 0.125 at 0.2, linear with slope 1.25 to 0.875 at 0.8, then braking
				// so 1.0 maps to 1.125 - 0.125 = 1.
				ratio = (1.0 / 8.0) * (5.0 * ratio) * (5.0 * ratio);
			}
			else if (ratio < 0.80) {
				ratio = 1.0 / 8.0 + (ratio - 0.2) * 1.25;
			}
			else {
				double t = ratio - 0.8;
				ratio = 1.0 / 8.0 + (ratio - 0.2) * 1.25 - (25.0 / 8.0) * t * t;
			}
			break;
		case CURVE_OVER:
			{
				final float[] over = {
						0.0f,
						1.0f * 0.3f,
						1.0f * 0.6f,
						1.0f * 0.8f,
						1.0f * 1.05f,
						1.0f * 1.1f,
						1.0f * 1.05f,
						1.0f * 1.0f,
						1.0f * 0.95f,
						1.0f * 1.0f,
				};
				
				// Interpolates between ten keyframes over nine spans, overshooting to 1.1 before
				// settling at 1.0; for example, ratio 0.5 gives pos 4.5, and 1.05 + 0.5*0.05 =
				// 1.075. At ratio 1.0 the delta is 0, so over[9] is read and never over[10].
				double pos = (over.length-1)*ratio;
				int idx = (int)pos;
				double delta = (pos-idx);
				
				if (delta > 0.0) {
					double f = over[idx] + delta*(over[idx+1]-over[idx]);
					ratio = f;
				}
				else {
					ratio = over[idx];
				}
			}
			break;
		}
		
		return ratio;
	}
	
	// ---------------------------------------------------------------------------
	//  日付
	
	private static SimpleDateFormat serverDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	/**
	 * Shared format instances; every use locks the instance and sets its zone first, because
	 * SimpleDateFormat keeps mutable state between calls.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
	private static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
	private static SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy/M/d/", Locale.ENGLISH);

	/**
	 * tz_default is captured when the class loads, so later changes to the device zone are not
	 * seen by the methods that pass it.
	 */
	public final static TimeZone tz_UTC = TimeZone.getTimeZone("GMT+00:00");
	public final static TimeZone tz_default = TimeZone.getDefault();
	public static String TIMEZONE_UTC = "UTC";
	
	public static Calendar stringToCalendar(String in, SimpleDateFormat dateFormat, TimeZone tz) {
		if (in == null) {
			return (null);
		}
		
		Date date = null;
		
		try {
			// The zone is set on every call because other callers may have changed it on the
			// shared instance; a null tz means the default zone.
			synchronized(dateFormat) {
				if (tz != null) {
					dateFormat.setTimeZone(tz);
				}
				else {
					dateFormat.setTimeZone(tz_default);
				}
				date = dateFormat.parse(in);
			}
		}
		catch (ParseException e) {
			log.i("date parse error " + e.toString());
			// Unparsable text gives null, as does null input.
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		// The parsed instant is placed in a Calendar with the default zone and locale.
		calendar.setTime(date);
		return calendar;
	}

	public static Calendar stringToCalendar(String in, SimpleDateFormat dateFormat) {
		return stringToCalendar(in, dateFormat, tz_default);
	}

	public static Calendar stringToCalendar(String in, String format, Locale currentLocale) {
		// These overloads build a fresh format per call, so no other caller shares it.
		return stringToCalendar(in, new SimpleDateFormat(format, currentLocale), tz_default);
	}

	public static Calendar stringToCalendar(String in, String format) {
		return stringToCalendar(in, new SimpleDateFormat(format, Locale.ENGLISH), tz_default);
	}
	
	public static String calendarToString(Calendar cal, SimpleDateFormat dateFormat, TimeZone tz) {
		if (cal == null) {
			return null;
		}
		
		// Locked for the same reason as parsing; null input returns null.
		synchronized(dateFormat) {
			if (tz != null) {
				dateFormat.setTimeZone(tz);
			}
			else {
				dateFormat.setTimeZone(tz_default);
			}
			
			return dateFormat.format(cal.getTime());
		}
	}

	public static String calendarToString(Calendar cal, SimpleDateFormat dateFormat) {
		return calendarToString(cal, dateFormat, tz_default);
	}

	public static String calendarToString(Calendar cal, String format, Locale currentLocale) {
		return calendarToString(cal, new SimpleDateFormat(format, currentLocale), tz_default);
	}
	
	public static String calendarToString(Calendar cal, String format) {
		return calendarToString(cal, new SimpleDateFormat(format, Locale.ENGLISH), tz_default);
	}

	public static Calendar serverDateToCalendar(String in) {
		// The pattern's "z" field reads the zone written in the text, so the default zone set here
		// applies only when parsing itself needs it.
		return stringToCalendar(in, serverDateFormat, null);
	}
	
	public static String calendarToServerDate(Calendar cal) {
		return calendarToString(cal, serverDateFormat, tz_default);
	}

	public static String calendarToSimpleDate(Calendar cal) {
		return calendarToString(cal, simpleDateFormat, tz_default);
	}
	
	public static String calendarToSimpleDate2(Calendar cal) {
		return calendarToString(cal, simpleDateFormat2, tz_default);
	}
	
	public static String calendarToSimpleDate3(Calendar cal) {
		return calendarToString(cal, simpleDateFormat3, tz_default);
	}

	/**
	 * 日付をフォーマットする 日付間における曜日、時分等を任意のフラグで指定
	 */
	public static String formatDate(Calendar cal, int flags) {
		// DateUtils uses the default locale, so the default is switched to UK for the call and the
		// previous one restored on the next line.
		Locale local = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		String dateTime = DateUtils.formatDateTime(app, cal.getTimeInMillis(), flags);
		// 言語設定を元に戻す
		Locale.setDefault(local);
		return dateTime;
	}
	
	public static String formatDateUTC(Calendar cal, int flags) {
		// Equal start and end times make formatDateRange print a single moment, using the UK
		// locale and the UTC zone id.
		Formatter f = new Formatter(new StringBuilder(50), Locale.UK);
		String dateTime = DateUtils.formatDateRange(app, 
				f, 
				cal.getTimeInMillis(), 
				cal.getTimeInMillis(), 
				flags, 
				TIMEZONE_UTC).toString();
		return dateTime;
	}
	
	// ---------------------------------------------------------------------------
	//  SoundPool
	
	static private SoundPool _uiSoundPool = null;
	/**
	 * Sample ids returned by SoundPool.load; 0 means no sample is loaded yet.
	 */
	static private int _uiSoundOK_id = 0;
	static private int _uiSoundCancel_id = 0;
	static private int _uiSoundSwipe_id = 0;
	
	private static void initSound() {
		// The legacy constructor is used below SDK 21; both branches allow one stream, so only one
		// UI sound plays at a time.
		if(Build.VERSION.SDK_INT < 21){
			_uiSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}else{
			_uiSoundPool = new SoundPool.Builder()
					.setMaxStreams(1)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build())
					.build();
		}
		
		// load returns an id at once while decoding continues in the background.
		_uiSoundOK_id = _uiSoundPool.load(app, R.raw.select11, 0);
		_uiSoundCancel_id = _uiSoundPool.load(app, R.raw.cancel4, 0);
		_uiSoundSwipe_id = _uiSoundPool.load(app, R.raw.ss03_3, 0);
	}
	
	static public void uiSoundOK() {
		log.i("ZTOUCH: uiSoundOK");
		// Plays at full volume on both channels, priority 0, no loop, normal rate, and only when
		// PreferenceManager.getUISoundFlag() is true; initApplication must have built the pool
		// first.
		if (PreferenceManager.getUISoundFlag()) {
			_uiSoundPool.play(_uiSoundOK_id, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	static public void uiSoundCancel() {
		log.i("ZTOUCH: uiSoundCancel");
		if (PreferenceManager.getUISoundFlag()) {
			_uiSoundPool.play(_uiSoundCancel_id, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	static public void uiSoundSwipe() {
		log.i("ZTOUCH: uiSoundSwipe");
		if (PreferenceManager.getUISoundFlag()) {
			_uiSoundPool.play(_uiSoundSwipe_id, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	// ---------------------------------------------------------------------------
	//  ジェスチャ系フルスクリーンのテスト用ユーティリティ
	
	private static View getTouchViewSub(ViewGroup parentView, MotionEvent ev, boolean[] find) {
		// The rounded event coordinates are compared with each child's on-screen rectangle; the
		// strict comparisons exclude points on the edges.
		final int xx = Math.round(ev.getX());
		final int yy = Math.round(ev.getY());
		log.i("ZTOUCH getTouchViewSub() x=" + xx + " y=" + yy);
		
		int[] pos1 = new int[] {0,0};
		int[] pos2 = new int[] {0,0};
		for (int x = 0; x < parentView.getChildCount(); ++x) {
			View v = parentView.getChildAt(x);
			log.i("ZTOUCH getTouchViewSub() child=" + v);
			v.getLocationOnScreen(pos1);
			pos2[0] = pos1[0] + v.getWidth();
			pos2[1] = pos1[1] + v.getHeight();
			
			if (xx > pos1[0] && xx < pos2[0]
				&& yy > pos1[1] && yy < pos2[1]
			) {
				log.i(String.format("ZTOUCH getTouchViewSub() pos2=%d,%d,%d,%d"
					, pos1[0]
					, pos1[1]
					, pos2[0]
					, pos2[1]
				));
				log.i("ZTOUCH getTouchViewSub() v=" + v);
				
				// A child is returned only when it is its own first touchable view; otherwise a
				// containing ViewGroup is searched recursively.
				ArrayList<View> tv = v.getTouchables();
				log.i("ZTOUCH getTouchViewSub() tv=" + tv);
				if (tv.size() > 0) {
					if (tv.get(0) == v) {
						log.i("ZTOUCH getTouchViewSub() shown=" + v.isShown());

						Rect rc = new Rect();
						log.i("ZTOUCH getTouchViewSub() visible=" + v.getGlobalVisibleRect(rc));
						
						// find tells "found" apart from a null result, so the loop stops at the
						// first hit and does not try later siblings.
						find[0] = true;
						return(v);
					}
				}
				
				if (v instanceof ViewGroup) {
					View r = getTouchViewSub((ViewGroup)v, ev, find);
					if (find[0]) {
						return(r);
					}
				}
			}
		}
		
		return(null);
	}
	
	public static View getTouchView(ViewGroup parentView, MotionEvent ev) {
		// A one-element array lets the recursive helper report success back through every level.
		boolean[] v = new boolean[] {false};
		View vv = getTouchViewSub(parentView, ev, v);
		log.i("ZTOUCH getTouchView()=" + vv);
		return(vv);
	}
	
	// ---------------------------------------------------------------------------
	//  プログレスダイアログ
	
	public static AlertDialog makeProgressDialog(Context parent, String title, String text) {
		// Builds a left-aligned spinner and a message placed to its right inside a RelativeLayout,
		// with margins of 32 scaled from 1080 width.
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		RelativeLayout rv = new RelativeLayout(parent);
		
		ProgressBar pb = new ProgressBar(parent);
		// The id must be set before the text view's RIGHT_OF rule refers to it.
		pb.setId(R.id.progress_bar);
		RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(WC, WC);
		pbParams.topMargin = (int)fhdScale(32);
		pbParams.bottomMargin = (int)fhdScale(32);
		pbParams.leftMargin = (int)fhdScale(32);
		pbParams.rightMargin = (int)fhdScale(32);
		pbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rv.addView(pb, pbParams);
		
		TextView tv = new TextView(parent);
		tv.setId(R.id.progress_message);
		// setTextSize with one argument uses sp units.
		tv.setTextSize(16);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(WC, WC);
		tvParams.topMargin = (int)fhdScale(32);
		tvParams.bottomMargin = (int)fhdScale(32);
		tvParams.leftMargin = (int)fhdScale(32);
		tvParams.rightMargin = (int)fhdScale(32);
		tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvParams.addRule(RelativeLayout.RIGHT_OF, R.id.progress_bar);
		rv.addView(tv, tvParams);
		
		builder.setView(rv);
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		if (text != null) {
			tv.setText(text);
		}
		
		// The dialog is only created here; the caller shows and dismisses it.
		return(builder.create());
	}
	
	// ---------------------------------------------------------------------------
	//  if 版間で違う処理の関数化

	public static Drawable getDrawable(Resources resources, int resId) {
		// From Lollipop the theme-aware overload is called with a null theme; older SDKs use the
		// single-argument call.
		Drawable rtn;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			rtn = resources.getDrawable(resId, null);
		} else {
			rtn = resources.getDrawable(resId);
		}
		return rtn;
	}
	
	public static void setPurgeable(BitmapFactory.Options options, boolean bool) {
		// inPurgeable is set only below Lollipop; on newer SDKs the options are left untouched.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			options.inPurgeable = bool;
		}
	}
	
	public static void setTextToClip(ClipboardManager clipboard, CharSequence label, CharSequence text) {
		// Stores a plain-text clip with the given label as the primary clip.
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}
	
	/**
	 * Overlay scrollbars are set only below SDK 23; on newer devices the call does nothing.
	 */
	@SuppressWarnings("deprecation")
	public static void setVerticalScrollbarOverlay(WebView webView, boolean overlay) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			webView.setVerticalScrollbarOverlay(overlay);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void setHorizontalScrollbarOverlay(WebView webView, boolean overlay) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			webView.setHorizontalScrollbarOverlay(overlay);
		}
	}

	public static long convertTimeToLocal(long timeInMillis) {
		TimeZone tz = TimeZone.getDefault();
		// Subtracts only the raw offset, so daylight saving is not applied; a zone with a raw
		// offset of +9 hours subtracts 32,400,000 ms.
		return (timeInMillis - tz.getRawOffset());
	}
	
	public static void changeTimeZone(Calendar calendar, TimeZone timeZone) {
		// The instant is shifted by the calendar's zone offset minus the target's raw offset
		// before the zone is swapped, so the wall-clock fields stay the same. For example, a +9
		// hour calendar moved to UTC gains 9 hours of millis.
		if (calendar.getTimeZone().getID().equals(timeZone.getID()) == false) {
			long offset = calendar.get(Calendar.ZONE_OFFSET) - timeZone.getRawOffset();
			calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
			calendar.setTimeZone(timeZone);
		}
	}
	
	// ---------------------------------------------------------------------------
	//  デバッグ用
	private static boolean isDevelopKey() {
		return false ;
	}
}
