/*
 * Sets the process up at launch and holds the static helpers and process-wide state that the other
 * screens share. onCreate runs the security provider, Firebase, the log-switch broadcast receiver,
 * preferences, the main database, the user-agent strings and the visibility tracker. Content
 * requests flow through dispContents, which picks an Intent and builds URLs with getServerUrl,
 * isAppServer and addExtraParam. Per-content read, share and storage data lives in settings.db
 * through SQLiteHelper. The parse methods turn XML nodes into HEADLINE_MENU and HEADLINE_CELLITEM
 * objects, and use the read flags to decide which cells stay hidden.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static members act as globals for the whole process and are reached without an instance.
 * Instance fields and lifecycle overrides belong to the single Application object the platform
 * creates for the process.
 */
public class MyApplication extends Application {

    public static final int FLAVOR_PRODUCTION = 0;
    public static final int FLAVOR_STAGING = 1;
    public static final int FLAVOR_PROMOTION = 2;
    // 本番
    public static String[] GA_ACCOUNT = new String[] {
            "", ""
    };

    public static int GA_ACCOUNT_MODE = 0;
    static final String AppName = "";
    static int GCM_ACCOUNT = 0;
    public static final int GA_INTERVAL = 60;
    public static boolean bypassGoogleService = false;

    public static final String _api_domain = "";
    public static final String _www_domain = "";
    public static final String _db_domain = "";
    public static final String _ad_gateway = "";

    /**
     * Holds an install referrer that arrived before tracking was ready. sendReferrer stores it
     * here, and initGA sends it and sets it back to null so it is sent at most once.
     */
    public static String InstallReferrer = null;
    public static boolean fromHomeFlag = false;
    public static boolean fromMapFlag = false;
    public static boolean fromCalendarFlag = false;
    public static boolean myAreaChangeFlag = false;
    public static Drawable eventStampDrawable = null;

    public static String parsePushJsonString = null;

    /**
     * Creates the id lazily on the first call and hands it to PreferenceManager.setUUID, so later
     * calls read it back instead of making a new random UUID. onCreate assigns
     * PreferenceManager.preferences before its own first call here, and that order must be kept.
     */
    public static String getUUID() {
        String uuid = PreferenceManager.getUUID();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferenceManager.setUUID(uuid);
        }
        return uuid;
    }

    private static final char[] google_app_id = {};
    void check_config(Configuration config) {
        C.setupScreen();
    }

    private static final char[] places_api_id = {};
    private static final char[] kadokawa_server_id = {};
    private static final char[] kadokawa_server_id2 = {};
    private static final char[] kadokawa_server_pw = {};
    private static final char[] twitter_consumer_key = {};
    private static final char[] twitter_consumer_secret = {};
    private static final char[] facebook_app_id = {};
    private static final char[] market_url = {};
    private static final char[] market_api_key = {};
    private static final char[] google_play_public_key = {};
    public static final char[] METAIO_SDK_LICENSE = {};

    /**
     * This getter and the ones after it each pass one of the private static char arrays to
     * C.descramble and return the String it gives back. Only this array is public; the others are
     * reachable only through their getters.
     */
    public static String getMetaioLicense() {
        return C.descramble(METAIO_SDK_LICENSE);
    }

    public static String getGoogleID() {
        return C.descramble(google_app_id);
    }

    public static String getGooglePlacesID() {
        return C.descramble(places_api_id);
    }

    public static String getTwitterConsumerKey() {
        return C.descramble(twitter_consumer_key);
    }

    public static String getTwitterConsumerSecret() {
        return C.descramble(twitter_consumer_secret);
    }

    public static String getFacebookAppId() {
        return C.descramble(facebook_app_id);
    }

    public static String getMarketUrl() {
        return C.descramble(market_url);
    }

    public static String getMarketApiKey() {
        return C.descramble(market_api_key);
    }

    public static String getGooglePlayPublicKey() {
        return C.descramble(google_play_public_key);
    }

    public static String getGcmAccount() {
        String tag = GCM_ACCOUNT == 0 ? "" : "";
        log.i("getGcmAccount() " + tag);
        return tag;
    }

    static boolean ENABLE_GA = true;                 // GA設定
    static boolean ENABLE_CHECK_DISABLE;			// アクティベーションプレビュー機能
    public static boolean ENABLE_CAMERA;			// カメラ機能
    public static boolean ENABLE_SHAREAPP_NONE = false;	// アプリ共有ボタンなし
    public static boolean ENABLE_ACTIVATION_SHARE = false;// アクティベーション画面のシェアボタン・タグ
    public static int ENABLE_SHARE_BALOON = 0;		// 吹き出し
    public static int ENABLE_SHARE_MODE = 2;
    /**
     * Used as an index into _shareVersion by getShareVersion, so it must stay between 0 and 5.
     * With the value 2 the share token is "Share/1.1", which onCreate appends to the WebView user
     * agent.
     */
    public static int SHARE_VERSION = 2;
    static boolean ENABLE_CRASH_REPORT;
    static boolean ENABLE_DEBUG_WINDOW;
    public static boolean ENABLE_TITLEBAR_LAYOUT = false;
    public static int ENABLE_WEBVIEW_TOOLBAR = 2;
    static boolean ENABLE_THEATER_LOCAL = true;
    public static boolean forceSlideClose = false;
    public static boolean ENABLE_GAME_LAYOUT_TEST = false;

    public static int MODAL_TRANSITION_MODE = 0;

    /**
     * Starts false, the default for a static boolean, and changes only when MyReceiver gets one of
     * the two log broadcasts.
     */
    public static boolean isLoggable() {
        return m_is_loggable;
    }

    static boolean m_is_loggable;

    /**
     * Nested holder for link, text and point settings; a single shared instance lives in
     * systemConfig. onCreate fills the map-navigation and social-app package, activity, scheme and
     * URL fields with fixed values.
     */
    public static class SystemConfig {
        public static class ChargeLink {
            String url;
            String imageUrl;
            String text;
        }

        public static class AdLink {
            String url;
            String imageUrl;
            String text;
            int point;
        }

        public static class SerialLink {
            String url;
            String imageUrl;
            String text;
        }

        String versionUrl;
        String privacyPolicyUrl;
        String termsUrl;
        String supportUrl;
        String youtubeUrl;

        String chargeText1;
        ChargeLink[] chargeLinks;

        String adText1;
        AdLink[] adLinks;

        String serialText1;
        SerialLink[] serialLinks;

        String treasureText1;
        int treasurePoint1;
        int treasurePoint2;
        int treasurePoint3;

        int loginPoint;
        String loginText1;
        String loginText2;

        String countdownText;
        long countdownInterval;
        long chanceTime;
        int chanceCount;

        String emergencyUrl;
        String defaultShareUrl;
        String shareTagText;
        String sharePrefixText;
        String sharePostfixText;

        String birthdayMode;

        String GoogleMap_package;
        String GoogleMap_activity;
        String GoogleMap_scheme;
        String GoogleMap_url;
        String Facebook_package;
        String Facebook_url;
    }

    /**
     * Created when the class loads, so readers never see null even before onCreate fills its map
     * and social fields.
     */
    public static SystemConfig systemConfig = new SystemConfig();

    public static void updateActivation(String activation_info) {
    }

    /**
     * One tile of the headline menu, filled by parseCell for the CELLS list and by parseHeadline's
     * inline code for the two promotion lists. cell_size holds the numeric layout code that
     * parseCell derives from the SIZE attribute. activation and activation_id both come from the
     * same ACTIVATION attribute: the first is true only for "1", the second keeps the raw text.
     */
    public static class HEADLINE_CELLITEM {
        public int cell_index;
        public boolean imageShow;
        public boolean imageEmpty;
        public String fitMode;
        public String adMode;
        public String cellColor;
        public String cornerColor;
        public String bgcolor;
        public String title;
        public String text;
        public String text2;
        public String imageUrl;
        public boolean flashed;
        public String subImageUrl;
        String coverImageUrl;
        String coverText;
        public String subActionImageUrl;
        public String date;
        public String category_label;
        public String category_textcolor;
        public String category_basecolor;
        public CONTENTS_PARSE_DATA contents;
        public boolean activation;
        String activation_id;
        public String adate;
        public GA.GA_DATA ga;
        public boolean gallery;
        public boolean fortune;
        public boolean tool;
        public String webCellUrl;
        public IMAGE_GALLERY[] image_gallery_array;
        boolean block_enable;
        String block_ifpf;
        String block_text;
        public int cell_size;
        public String promotion_code;
        String promotion_ifpf;
        public String nextMark;
        public int titleInColor;
        public int titleOutColor;
        public int textInColor;
        public int textOutColor;
        public int titleFont;
        public int textFont;
        public GAME_DATA games;
        public boolean facebook;
        public boolean facebook_gallery;
        public boolean hidden_flag;
        public String iconType;
        public boolean forceShow;
        String aflag;
        String wflag;
        String lflag;
        String wimage;
        String limage;
        String aimage;

        //公式スポットトップリスト
        public TopPageActivity.SpecialTopData.FilterData filterData;
        //モーダルトップリスト
        public TopPageActivity.SpecialContentsData specialData;
        //ピックアップページリスト
        public TopPageActivity.PickUpData pickupData;
        //シアターDB管理
        public TopPageActivity.UpdTheaterData theaterData;
        //中分類
        public TopPageActivity.MiddleCategoryData middleCategoryData;

    }

    /**
     * Describes one request to dispContents. dispContents stores the whole object as the
     * "contents_data" extra, so it and every object it references must be Serializable;
     * GAME_ACTIVATION, GAME_DATA and PREVIEW_PARSE_DATA all implement it. A null requestCode means
     * startActivity, and a non-null one means startActivityForResult with that code.
     */
    public static class CONTENTS_DATA implements Serializable {
        private static final long serialVersionUID = 1L;
        String title;
        String type;
        String contentsId;
        String url;
        String readId;
        boolean toolbar = true;
        boolean option = true;
        boolean view_in_browser;
        boolean activation;
        boolean ad;
        boolean share = false;
        GAME_ACTIVATION game_activation;
        GAME_DATA games;
        String transition;
        boolean finishActivity;
        String body = "";
        Integer requestCode;
        PREVIEW_PARSE_DATA preview;
        boolean disableExtraParam;
    }

    /**
     * Result of parseContents for one cell. It is not Serializable, so it travels only inside
     * HEADLINE_CELLITEM and not in Intent extras.
     */
    public static class CONTENTS_PARSE_DATA {
        String packageName;
        String scheme;
        String type;
        String target;
        String searchIcon;
        String searchWord;
        String searchHint;
        String searchSite;
        ArrayList<String> searchTrends;
        String url;
        String jumpUrl;
        String readId;
        String categoryId;
        boolean toolbar;
        boolean view_in_browser;
        boolean browser;
        boolean noshare;
        boolean adCrop;
        boolean ad_in_page;
        String contentId;
        String special_event_id;
        PREVIEW_PARSE_DATA preview;
    }

    public static class PREVIEW_PARSE_DATA implements Serializable {
        private static final long serialVersionUID = 1L;
        String title;
        String text;
        String imageUrl;
        String mode;
        String codeButtonImage;
        PREVIEW_BUTTON_DATA[] previewButtonImage2;
        /**
         * Puts a non-null value between double quotes exactly as it is, so abc gives "abc", and
         * turns null into the bare JSON literal null.
         */
        private static String getStr(String s) {
            if (s == null) return "null";
            return "\"" + s + "\"";
        }
        /**
         * Appends one JSON object to the caller's builder instead of returning a string, so nested
         * objects can share a single buffer. previewButtonImage2 is written last, so the closing
         * brace follows either the array's "]" or the null literal. With no buttons, the output
         * ends in "previewButtonImage2":null}.
         */
        void toJSON(StringBuilder sb) {
            sb.append("{");
            sb.append("\"title\":" + getStr(title) + ",");
            sb.append("\"text\":" + getStr(text) + ",");
            sb.append("\"imageUrl\":" + getStr(imageUrl) + ",");
            sb.append("\"mode\":" + getStr(mode) + ",");
            sb.append("\"codeButtonImage\":" + getStr(codeButtonImage) + ",");
            if (previewButtonImage2 != null) {
                sb.append("\"previewButtonImage2\":[");
                // A comma goes before every element except the first, so three buttons give
                // {..},{..},{..} with no trailing comma.
                for (int i = 0; i < previewButtonImage2.length ; ++i) {
                    if (i > 0) sb.append(",");
                    previewButtonImage2[i].toJSON(sb);
                }
                sb.append("]}");
            } else {
                sb.append("\"previewButtonImage2\":null}");
            }
        }
    }

    public static class PREVIEW_BUTTON_DATA implements Serializable {
        private static final long serialVersionUID = 1L;
        String imageURL;
        String func;
        String url;
        private static String getStr(String s) {
            if (s == null) return "null";
            return "\"" + s + "\"";
        }
        /**
         * Writes a flat object with three keys in a fixed order. It is called only from
         * PREVIEW_PARSE_DATA.toJSON, which adds the separating commas and the surrounding array
         * brackets.
         */
        void toJSON(StringBuilder sb) {
            sb.append("{");
            sb.append("\"imageURL\":" + getStr(imageURL) + ",");
            sb.append("\"func\":" + getStr(func) + ",");
            sb.append("\"url\":" + getStr(url) + "}");
        }

    }

    public static class GAME_DATA implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String scenario;
        String scene;
        String url;
        String startup;
    }
    /**
     * Serializable with a fixed serialVersionUID, so already-serialized copies still deserialize
     * after fields change. message_map is carried in the object but toJSON does not write it.
     */
    public static class GAME_ACTIVATION implements Serializable {
        private static final long serialVersionUID = -8388288273556519366L;
        String id;
        String keyword_image_url;
        String tracking_url;
        String[] tracking_keywords;
        String keyboard_type;
        HashMap<String, String> message_map;
        PREVIEW_PARSE_DATA preview;
        private static String getStr(String s) {
            if (s == null) return "null";
            return "\"" + s + "\"";
        }
        /**
         * Writes six keys in a fixed order. The nested preview is written by preview.toJSON, which
         * closes its own braces, and the final brace then closes this object.
         */
        void toJSON(StringBuilder sb) {
            sb.append("{");
            sb.append("\"id\":" + getStr(id) + ",");
            sb.append("\"keyword_image_url\":" + getStr(keyword_image_url) + ",");
            sb.append("\"tracking_url\":" + getStr(tracking_url) + ",");
            if (tracking_keywords != null) {
                sb.append("\"tracking_keywords\":[");
                // Each keyword goes through getStr, so a null entry inside the array comes out as
                // null rather than as a quoted string.
                for (int i = 0; i < tracking_keywords.length ; ++i) {
                    if (i > 0) sb.append(",");
                    sb.append(getStr(tracking_keywords[i]));
                }
                sb.append("],");
            } else {
                sb.append("\"tracking_keywords\":null,");
            }
            sb.append("\"keyboard_type\":" + getStr(keyboard_type) + ",");
            if (preview == null) {
                sb.append("\"preview\":null");
            } else {
                sb.append("\"preview\":");
                preview.toJSON(sb);
            }
            sb.append("}");
        }
    }
    public static class IMAGE_GALLERY {
        String pageUrl;
        String imageUrl;
    }

    /**
     * Built by parseHeadline. cells comes from CELLS/CELL, promos from PROMOTIONS/CELL and
     * half_promos from PROMOTIONS_HALF/CELL. hiddens gathers the hidden, unread cells of all three
     * lists in the order they were met. A list whose path has no nodes leaves its array null, not
     * empty.
     */
    public static class HEADLINE_MENU {
        public String id;
        public String date;
        public String volume;
        public String helpUrl;
        public String helpId;
        public String informationUrl;
        public String informationId;
        public String topScreenName;
        public HEADLINE_CELLITEM[] cells;
        public HEADLINE_CELLITEM[] promos;
        public HEADLINE_CELLITEM[] half_promos;
        public HEADLINE_CELLITEM[] hiddens;
        public int bannerDuration;
    }

    public static HEADLINE_MENU HeadlineMenu = null;
    public static String LatestIndexDate = null;
    public static ArrayList<TopCalendarActivity.EventData> eventList = null;

    public static String addExtraParam(String url, ArrayList <String> sl) {
        for (String s : _data_suffix) {
            if (url.lastIndexOf(s) != -1) {
                return url;
            }
        }

        StringBuilder buf = new StringBuilder(url);
        String sep = "?";
        if (url.indexOf('?')!= -1) {
            sep = "&";
        }

        if (sl != null) {
            // Entries are appended without encoding, so each string must already be a ready
            // "key=value" pair.
            for (String s: sl) {
                buf.append(sep + s);
                sep = "&";
            }
        }

        // The check is a plain substring search, so any parameter name ending in "model=" also
        // counts as present and stops this one from being added.
        if (url.indexOf("model=") == -1) {
            String param;
            try {
                // Model and API level are URL-encoded together. A device model "AB 1" on API 30
                // gives "AB+1%28android-30%29", because URLEncoder turns a space into + and
                // parentheses into %28 and %29.
                param = URLEncoder.encode(
                        String.format("%s(android-%d)", android.os.Build.MODEL, Build.VERSION.SDK_INT),
                        "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                param = String.format("", Build.VERSION.SDK_INT);
            }
            buf.append(sep + "model=" + param);
            sep = "&";
        }

        if (url.indexOf("uuid=") == -1) {
            buf.append(sep + "uuid=" + getUUID());
            sep = "&";
        }

        if (url.indexOf("appver=") == -1) {
            try {
                PackageInfo pi = C.app.getPackageManager().getPackageInfo(C.app.getPackageName(), PackageManager.GET_ACTIVITIES);
                // The parentheses are written already encoded while versionName itself is added
                // raw. Version code 12 with name 1.2 gives appver=12%281.2%29. If the package
                // lookup fails, no appver parameter is added and nothing is logged.
                buf.append(sep + "appver=" + pi.versionCode + "%28" + pi.versionName + "%29");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return buf.toString();
    }

    public static String getDeviceIdRequestParam() {
        String param = "";
        PreferenceManager.getMyArea();
        return param;
    }

    public static final int THEME_3_4 = 0;
    public static final int THEME_5_6 = 1;
    public static final int THEME_7_8 = 2;
    public static final int THEME_9_11 = 3;
    public static final int THEME_12_2 = 4;
    public static int themeId = THEME_3_4;

    public static String currentTourId = null;
    /**
     * 1 << 30 is 1073741824. getPointData treats any index at or above this as a tour point at
     * offset n minus this value, so 1073741826 selects tour point 2 and smaller values select spot
     * points.
     */
    public static int TOUR_POINT_ADDITIONAL = 1 << 30;
    /**
     * Both start at 120 here; onCreate sets MAP_ADJUST to 0 and MAP_ADJUST2 to C.fwvgaScale(120).
     */
    public static int MAP_ADJUST = 120;
    public static int MAP_ADJUST2 = 120;

    /**
     * These are keys into server_list. getServerUrl falls back to the top server when a key has no
     * entry, as dispContents does for SERVER_CONTENTS.
     */
    static public final String SERVER_CONTENTS = "contents";
    static public final String SERVER_CATEGORY_DETAIL = "category_detail";
    static public final String SERVER_CATEGORY_SEARCH = "category_search";
    static public final String SERVER_CATEGORY_LIST = "category_list";
    static public final String SERVER_CALENDAR_SEARCH = "calendar_search";

    static public final String SERVER_UPD_THEATER = "upd_theater";
    static public final String SERVER_SPECIAL_TOP = "special_top";
    static public final String SERVER_SPECIAL_LIST = "special_list";
    static public final String SERVER_NOTIFICATION = "notification";
    public static final String SERVER_ACTIVATION = "activation";
    static public final String SERVER_WEATHER = "weather";

    /**
     * SQLiteHelper.onCreate does not create this table. updateContentsStorageTable adds it on
     * demand, so it has to run before getContentsStorage or setContentsStorage, or those calls end
     * in SQLiteException and return null or false.
     */
    static final String CONTENTS_STORAGE_TABLE = "contents_storage";

    static final String setting_database = "settings.db";
    /**
     * Passed to every SQLiteHelper. A database found at a lower version goes through onUpgrade,
     * and a new one through onCreate.
     */
    private static final int DB_VERSION = 2;

    /**
     * Each flag and storage method builds its own helper, opens settings.db, and closes it before
     * returning, so no connection is kept between calls.
     */
    static private class SQLiteHelper extends SQLiteOpenHelper {
        SQLiteHelper(Context context , String name , int version) {
            super(context , name , null , version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            log.i("");
            // Both tables have one untyped column and no unique constraint. The set methods keep
            // ids unique by selecting before they insert.
            db.execSQL("create table read_contents (contents_id);");
            db.execSQL("create table share_contents (contents_id);");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            log.i(String.format("", oldV, newV));
            // Only an upgrade from exactly 1 to exactly 2 adds share_contents. Any other version
            // pair leaves the schema as it is.
            if (oldV == 1 && newV == 2) {
                log.i("do upgrade");
                db.execSQL("create table share_contents (contents_id);");
            }
            // onUpgradeが呼び出されたあとにonCreateが呼び出されることはない
        }
    }
    /**
     * Inserts the id only if it is absent. It returns true both when the row already existed and
     * when it was added, and false only on SQLiteException. String.valueOf turns a null id into
     * the text "null", so null is stored as that string.
     */
    static public boolean setContentsShareFlag(String id) {
        log.i("setContentsReadFlag id=" + id);
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select contents_id from share_contents where contents_id=?;", new String[] { String.valueOf(id) });
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.execSQL("insert into share_contents (contents_id) values(?);", new Object[] { String.valueOf(id) });
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return true;
    }

    /**
     * A null or empty id gives false without opening the database, and so does a database error.
     * true means a row with exactly this id exists.
     */
    static public boolean getContentsShareFlag(String id) {
        if (TextUtils.isEmpty(id)) return false;
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select contents_id from share_contents where contents_id=?;", new String[] { id });
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return false;
    }

    /**
     * Same insert-if-absent steps as setContentsShareFlag, applied to read_contents, with the same
     * return values and the same "null" text for a null id.
     */
    static public boolean setContentsReadFlag(String id) {
        log.i("setContentsReadFlag id=" + id);
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select contents_id from read_contents where contents_id=?;", new String[] { String.valueOf(id) });
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.execSQL("insert into read_contents (contents_id) values(?);", new Object[] { String.valueOf(id) });
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return true;
    }

    /**
     * A null or empty id counts as already read and gives true without a query, unlike
     * getContentsShareFlag. parseCell and parseHeadline rely on this: a hidden cell with no read
     * id is treated as read and stays visible. A database error gives false, so such cells become
     * hidden.
     */
    static public boolean getContentsReadFlag(String id) {
        if (id == null) return true;
        if (id.length() == 0) return true;
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select contents_id from read_contents where contents_id=?;", new String[] { id });
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return false;
    }

    /**
     * Looks the table up in sqlite_master and creates it only when the count comes back as the
     * text "0", so repeated calls do nothing. contents_id is the primary key, which lets
     * setContentsStorage's "insert or replace" overwrite rows.
     */
    static public boolean updateContentsStorageTable() {
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // テーブルが存在しないなら作成する
            Cursor cursor = db.rawQuery(String.format("select count(*) from sqlite_master where type='table' and name='%s';", CONTENTS_STORAGE_TABLE), null);
            // count(*) always returns exactly one row, so moveToFirst succeeds even when the table
            // is missing.
            cursor.moveToFirst();
            String count = cursor.getString(0);
            cursor.close();
            if (count.equals("0")) {
                db.execSQL(String.format("create table %s (contents_id text primary key,json text);", CONTENTS_STORAGE_TABLE));
            }
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return true;
    }

    /**
     * Returns the stored text, or null when there is no row for the id or a SQLiteException
     * occurs, including the case where the table was never created.
     */
    static public String getContentsStorage(String contentsId) {
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format("select json from %s where contents_id=?;", CONTENTS_STORAGE_TABLE), new String[] { String.valueOf(contentsId) });
            String json = null;
            if (cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
            cursor.close();
            db.close();
            return json;
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return null;
        }
    }

    /**
     * Overwrites any existing row for the id. String.valueOf stores a null id or null json as the
     * text "null", so a later read returns "null" rather than null.
     */
    static public boolean setContentsStorage(String contentsId,String json) {
        SQLiteHelper helper = new SQLiteHelper(C.app, setting_database, DB_VERSION);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.execSQL(String.format("insert or replace into %s (contents_id,json) values(?,?);", CONTENTS_STORAGE_TABLE),
                    new Object[] { String.valueOf(contentsId), String.valueOf(json) });
            db.close();
        } catch (SQLiteException e) {
            log.i("SQLiteException " + e.toString());
            if (db != null) db.close();
            return false;
        }
        return true;
    }

    /**
     * Splits a "package/activity" target. A leading dot on the activity makes it relative to the
     * package, so "com.ex.app/.Main" becomes package com.ex.app with activity com.ex.app.Main.
     * Without a slash the activity stays null and the launcher intent of the package is used.
     */
    static public boolean openApp(Context context, String target, String scheme, String url) {
        String activityName = null;
        int idx = target.indexOf("/");
        if (idx != -1) {
            activityName = target.substring(idx + 1);
            target = target.substring(0, idx);
            if (activityName.length() > 0 && activityName.charAt(0) == '.') {
                activityName = target + activityName;
            }
        }
        return openApp(context, target, activityName, scheme, url);
    }
    /**
     * Tries an explicit launcher component when activityName is set, otherwise the package's
     * launch intent; scheme, when given, becomes the Intent data. true means the app itself was
     * started. If that fails and url is non-empty, an ACTION_VIEW for url is tried, but the method
     * still returns false. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the app.
     */
    static public boolean openApp(Context context, String packageName, String activityName, String scheme, String url) {
        log.i("openApp: packageName=" + packageName + " activityName=" + activityName + " url=" + url);
        if (!TextUtils.isEmpty(activityName)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(packageName, activityName);
                if (!TextUtils.isEmpty(scheme)) {
                    intent.setData(Uri.parse(scheme));
                }
                log.i("intent=" + intent);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // getLaunchIntentForPackage gives null for a package that is not installed or has
                // no launcher entry, and the code then goes on to the url step.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.isEmpty(scheme)) {
                        intent.setData(Uri.parse(scheme));
                    }
                    log.i("intent=" + intent);
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent implicitIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(implicitIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final String TRANSITION_FADE = "fade";
    public static final String TRANSITION_SLIDE = "slide";
    public static final String TRANSITION_FLIP = "flip";
    public static final String TRANSITION_FLIP2 = "flip2";
    /**
     * Set while a flip2 exit animation is running, so a second dispContents call in that time
     * returns without starting anything. It is cleared in the animation callback.
     */
    private static boolean _in_transition_animation = false;
    /**
     * data.type must not be null, because it is tested with indexOf and equals before any type
     * branch. The steps are: resolve the URL, handle the mail, web and menu types, read the
     * control parameters of webcontents URLs, add extra parameters for app-server URLs, fill the
     * Intent extras, and start the Intent with the requested transition.
     */
    static public void dispContents(final Activity activity, final CONTENTS_DATA data) {
        String url = data.url;

        // A URL starting with "###" opens nothing.
        if (url != null && url.startsWith("###")) return;

        if (url != null) {
            if (url.indexOf("file:") == -1 && url.indexOf("http:") == -1 && url.indexOf("https:") == -1 && data.type.indexOf("mailto:") == -1) {
                url = getServerUrl(MyApplication.SERVER_CONTENTS) + url;
            }
            log.i("url=" + url);
        }

        // The "menu" type stops here, after the URL has been resolved but before any Intent is
        // built.
        if(data.type.equals("menu")) {
            return;
        }

        Intent intent;
        // For mail, data.type holds the mailto URI itself. The URL, which skipped the prefix step
        // above, becomes the subject and data.body the message text.
        if (data.type.indexOf("mailto:") != -1) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(data.type));
            intent.putExtra(Intent.EXTRA_SUBJECT, url);
            intent.putExtra(Intent.EXTRA_TEXT, data.body);
            activity.startActivity(intent);
            return;
        } else if (data.type.equals("web")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return;
        }

        boolean zkid = false;
        boolean zkext = false;
        boolean ad = false;
        boolean xw_assets = false;
        intent = new Intent(activity, ContentsActivity.class);

        if (data.type.equals("webcontents")) {
            int xwmode = 0;
            Uri uri = Uri.parse(url);
            String qsp;
            qsp = uri.getQueryParameter("");
            log.i("" + qsp);
            // Takes the mode number from the first query parameter read, with 0 when it is absent;
            // non-numeric text throws NumberFormatException. Bit 0x20 chooses XWalkActivity2 and
            // is removed before the mode is passed on. 0x21 opens XWalkActivity2 with xwmode 1,
            // and 0x01 opens XWalkActivity with xwmode 1. A mode of 0 keeps ContentsActivity.
            xwmode = Integer.valueOf(TextUtils.isEmpty(qsp) ? "0": qsp);
            if (xwmode != 0) {
                // 0x20 はオーバーレイ表示用のアクティビティを使う
                if ((xwmode & 0x20) != 0) {
                    xwmode &= ~0x20;
                    intent = new Intent(activity, XWalkActivity2.class);
                } else {
                    intent = new Intent(activity, XWalkActivity.class);
                }
                intent.putExtra("xwmode", xwmode);
            }
            qsp = uri.getQueryParameter("");
            if (qsp != null && qsp.equals("0")) {
                intent.putExtra("navi", false);
            }
            // Each of the _zkid_, _zkext_ and _zkad_ switches is on only when its value is exactly
            // "1"; any other value or no parameter leaves it off.
            qsp = uri.getQueryParameter("_zkid_");
            if (qsp != null && qsp.equals("1")) {
                zkid = true;
            }
            qsp = uri.getQueryParameter("_zkext_");
            zkext = qsp != null && qsp.equals("1");
            qsp = uri.getQueryParameter("_zkad_");
            if (qsp != null && qsp.equals("1")) {
                ad = true;
            }

            // Lists the control parameters read above. They go to NET.removeQueryParameters, and
            // its result becomes the URL that the rest of this method uses.
            ArrayList<String> list = new ArrayList<String>();
            list.add("");
            list.add("_zkid_");
            list.add("_zkext_");
            list.add("");
            list.add("_zkad_");
            url = NET.removeQueryParameters(uri, list).toString();
            // URLs that start with C.getAssetPrefix() name a bundled asset. For a .zip asset,
            // C.loadAsset copies it to game.zip, the web_game/ folder is passed to
            // C.removeRecursive, zip4j extracts the archive there, and the URL becomes that
            // folder's index.html. If the copy or the extraction fails, nothing opens. Every asset
            // URL sets xw_assets, which skips addExtraParam later.
            if (url.indexOf(C.getAssetPrefix()) == 0) {
                String name = url.substring(C.getAssetPrefix().length());
                log.i("asset_name=" + name);
                if (url.lastIndexOf(".zip") != -1) {
                    String src = C.getLocalFileName("game.zip");
                    if (!C.loadAsset(name, src)) {
                        return;
                    }
                    String dest = C.getLocalFileName("web_game/");
                    log.i("dest=" + dest);
                    C.removeRecursive(dest, true);
                    try {
                        ZipFile zipFile = new ZipFile(src);
                        zipFile.extractAll(dest);
                    } catch (ZipException e) {
                        C.removeFile(src);
                        e.printStackTrace();
                        return;
                    }
                    url = "file://" + dest + "index.html";
                }
                xw_assets = true;
            }
        }
        // With _zkext_ set, the cleaned URL is sent again through this method as a "web" request,
        // so it opens in an external viewer and none of the extras below apply.
        if (zkext) {
            CONTENTS_DATA data2 = new CONTENTS_DATA();
            data2.type = "web";
            data2.url = url;
            dispContents(activity, data2);
            return;
        }
        // Extra parameters are added only for URLs that are not assets, are not switched off by
        // disableExtraParam, and whose host passes isAppServer.
        if (!xw_assets && !data.disableExtraParam && isAppServer(url)) {
            url = addExtraParam(url, null);
            if (zkid) {
                url += getDeviceIdRequestParam();
            }
        }
        log.i("url=" + url);

        intent.putExtra("url", url);
        intent.putExtra("type", data.type);
        intent.putExtra("contents_data", data);		// 通常コンテンツもセット
        intent.putExtra("toolbar", data.toolbar);
        intent.putExtra("option", data.option);
        intent.putExtra("activation", data.activation);
        intent.putExtra("transition", data.transition);
        intent.putExtra("browser", data.view_in_browser);
        intent.putExtra("share", data.share);
        intent.putExtra("", ad || data.ad);
        if (data.title != null)
            intent.putExtra("title", data.title);
        // Activation requests slide in from the bottom with no exit animation. The preview title
        // uses data.title when it is non-empty and falls back to the preview's own title. The
        // preview extras are set only when data.preview exists.
        if (data.activation) {
            // Preview
            log.i("*** goto ACTIVATION ***");
            if (data.preview != null) {
                if (data.title != null && data.title.length() > 0) {
                    intent.putExtra("previewTitle", data.title);
                } else {
                    intent.putExtra("previewTitle", data.preview.title);
                }
                intent.putExtra("previewText", data.preview.text);
                intent.putExtra("previewUrl", data.preview.imageUrl);
                intent.putExtra("previewMode", data.preview.mode);
            }
            if (data.requestCode == null) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, data.requestCode);
            }
            activity.overridePendingTransition(R.anim.translate_bottom_in, 0);
        } else {
            // Contents
            log.i("*** disp CONTENTS ***");
            addContentsCount();
            log.i("data.finishActivity=" + data.finishActivity);
            // CLEAR_TOP together with NEW_TASK removes activities above an existing instance of
            // the target. The caller is finished afterwards, or in the animation callback for
            // flip2.
            if (data.finishActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (data.type.equals("webcontents")) {
                // flip2 needs main_top_layout in the calling activity's layout. When the view is
                // there, the activity starts only after ActivitySwitcher's exit animation
                // finishes, and the method returns so the code below does not start it a second
                // time. Without the view, data.transition on the caller's object is changed to
                // "flip".
                if ("flip2".equals(data.transition)) {
                    View v = activity.findViewById(R.id.main_top_layout);
                    if (v != null) {
                        if (_in_transition_animation) return;
                        _in_transition_animation = true;
                        final Intent finalIntent = intent;
                        ActivitySwitcher.animationOut(v, activity.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                            @Override
                            public void onAnimationFinished(){
                                _in_transition_animation = false;
                                if (data.requestCode == null) {
                                    activity.startActivity(finalIntent);
                                } else {
                                    activity.startActivityForResult(finalIntent, data.requestCode);
                                }
                                activity.overridePendingTransition(0, 0);
                                if (data.finishActivity) {
                                    activity.finish();
                                }
                            }
                        });
                        return;
                    } else {
                        data.transition = "flip";
                    }
                }
                if (data.requestCode == null) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, data.requestCode);
                }
                // slide and flip get their own animation pairs. fade sets none, so the platform
                // default applies. Any other value, null included, slides in from the bottom while
                // the old screen stays in place.
                if (TRANSITION_SLIDE.equals(data.transition)) {
                    activity.overridePendingTransition(R.anim.translate_right_in2, R.anim.translate_left_out);
                } else if (TRANSITION_FADE.equals(data.transition)) {
                    // フェードはアニメーション指定なし
                } else if (TRANSITION_FLIP.equals(data.transition)) {
                    activity.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                } else {
                    activity.overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_stay);
                }
            } else if (data.type.equals("game")) {
            }
            if (data.finishActivity) {
                activity.finish();
            }
        }
    }

    public static int addContentsCount() {
        int count = 1;
        return count;
    }

    public static String additionalServerRequest() {
        return "";
    }

    /**
     * _backup_files holds pairs: the even entry is a path under the app's data directory and the
     * odd entry is its backup name, which is why the loop steps by 2. It returns false only when
     * C.isMediaMounted() is false; the results of the copies are not checked.
     */
    static public boolean flagBackup() {
        if (!C.isMediaMounted()) return false;
        for (int i = 0; i < _backup_files.length; i += 2) {
            C.copyFile(C.appInfo().dataDir + _backup_files[i + 0], C.getBackupFileName(_backup_files[i + 1]));
        }
        return true;
    }

    /**
     * Checks only the backup file of the first pair, so it reports true even if the other pairs
     * were never copied.
     */
    static public boolean checkFlagRestore() {
        if (!C.isMediaMounted()) return false;
        File file = new File(C.getBackupFileName(_backup_files[1]));
        if (file.exists()) return true;
        return false;
    }

    /**
     * Copies the same pairs in the opposite direction, from each backup name to its path under the
     * data directory, with the same media check and the same true result.
     */
    static public boolean flagRestore() {
        if (!C.isMediaMounted()) return false;
        for (int i = 0; i < _backup_files.length; i += 2) {
            C.copyFile(C.getBackupFileName(_backup_files[i + 1]), C.appInfo().dataDir + _backup_files[i + 0]);
        }		return true;
    }

    private static final String LOG_ON_ACTION = "";
    private static final String LOG_OFF_ACTION = "";

    /**
     * Registered in onCreate for the two log actions. It changes only the static m_is_loggable, so
     * the switch applies to the whole process until the process ends or the other broadcast
     * arrives.
     */
    static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LOG_ON_ACTION)) {
                log.ii("LOG_ON");
                MyApplication.m_is_loggable = true;
                return;
            }

            if (action.equals(LOG_OFF_ACTION)) {
                log.ii("LOG_OFF");
                MyApplication.m_is_loggable = false;
                return;
            }
        }
    }

    public static String decodeDate(String encoded) {
        if (encoded.charAt(0) == '@') {
            return encoded.substring(1);
        }
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        bytes[7] ^= bytes[5];
        bytes[5] ^= bytes[3];
        bytes[3] ^= bytes[1];
        bytes[1] ^= bytes[0];
        return String.format(Locale.US, "", bytes[7], bytes[3], bytes[1], bytes[5]);
    }

    /**
     * Calendar months count from 0, so 1 is added to give 1 for January through 12 for December.
     */
    public static String nowDate() {
        Calendar c = Calendar.getInstance();
        return String.format(Locale.US, "", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /**
     * true when the start date is strictly before the end date. stringToCalendar gives null for
     * text it cannot parse, and calling before on that null throws NullPointerException.
     */
    static private boolean activationExpire(String start, String end) {
        return stringToCalendar(start).before(stringToCalendar(end));
    }

    /**
     * A new SimpleDateFormat is built on each call because instances of that class must not be
     * shared between threads. Unparseable text is logged and gives null, so callers have to check
     * the result.
     */
    public static Calendar stringToCalendar(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.JAPANESE);
        Date date = null;
        try {
            date = new Date(dateFormat.parse(dateString).getTime());
        } catch (ParseException e) {
            log.i("時間のパースエラー" + e.toString());
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Holds source and backup pairs for flagBackup, flagRestore and checkFlagRestore, which need
     * an even number of entries. The static initializer below assigns entries 0 and 1 after the
     * array is built, and those assigned values are what the three methods see.
     */
    private static String[] _backup_files = {
            "/databases/XXX", "backup/XXX",
            "/shared_prefs/setting.xml", "backup/setting.xml",
            "/shared_prefs/debug_setting.xml", "backup/debug_setting.xml",
            "/shared_prefs/com.google.android.gcm.xml", "backup/com.google.android.gcm.xml",
            "/shared_prefs/gameflags.xml", "backup/gameflags.xml",
    };
    static {
        _backup_files[0] = "";
        _backup_files[1] = "";
    }

    SharedPreferences preferences = null;
    SharedPreferences debug_preferences = null;

    // 受信したブロードキャストを登録するreceiver
    private MyReceiver my_receiver = null;	// ログ制御
    private IntentFilter my_receiver_filter = null;

    /**
     * MultiDex.install has to run here, before onCreate and before any class from a secondary dex
     * file is touched, or loading such a class fails.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The security provider update comes first so that later network code can use it; if Play
     * services are missing or need repair, the error is only logged. Preferences are assigned
     * before getUUID and the map range check, which read through PreferenceManager. The visibility
     * observable is created before the lifecycle callbacks are registered, because those callbacks
     * fire it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        C.initApplication(this);
        Account.onAppCreate(this);

        // FirebaseApp の初期化
        FirebaseApp.initializeApp(this);
        log.i("");

        my_receiver_filter = new IntentFilter();
        my_receiver_filter.addAction(LOG_ON_ACTION);
        my_receiver_filter.addAction(LOG_OFF_ACTION);
        my_receiver = new MyReceiver();
        registerReceiver(my_receiver, my_receiver_filter);

        preferences = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);
        Settings.preferences = getSharedPreferences("theater_setting", MODE_PRIVATE);
        PreferenceManager.preferences = preferences;
        // Called here so the id exists from the first launch on, before any URL built by
        // addExtraParam needs it.
        getUUID();				// UUID取得
        // -1 is the value that marks the range as unset, and it is replaced with 0 so later
        // readers get a valid range.
        if (PreferenceManager.getMapSearchRange() == -1) {
            PreferenceManager.setMapSearchRange(0);
        }

        // データベースの作成
        WeatherManager.initWeatherBase();
        // The database is opened, passed to DatabaseDao.update_database, and closed right away, so
        // no connection is kept open at startup.
        SQLiteDatabase db = DatabaseOpenHelper.getInstance(this).getWritableDatabase();
        DatabaseDao.update_database(db);
        db.close();

        HttpConnection.addBasicAuth("", "", "");
        HttpConnection.addBasicAuth("", "", "");
        HttpConnection.setupBasicAuthHandler();

        // If C.getAppVersionCode() gives 15 and C.getAppVersionName() gives 1.5, with
        // SHARE_VERSION 2, the WebView suffix is "WebView/15(1.5) Share/1.1 build/production" and
        // the HTTP suffix is "Loader/15(1.5)/production". The same WebView string goes to all
        // three web view classes.
        String extra = "" + C.getAppVersionCode() + "(" + C.getAppVersionName() + ")";
        String h = "WebView/" + extra;
        String shareVer = getShareVersion();
        if (!TextUtils.isEmpty(shareVer)) {
            h += " " + shareVer;
        }
        h = h + " build/production";
        WebViewActivity.setExtraUA(h);
        XWalkActivity.setExtraUA(h);
        TopWebView.setExtraUA(h);

        h = "Loader/" + extra;
        h = h + "/production";
        HttpConnection.setExtraUA(h);

        check_config(getResources().getConfiguration());
        log.i("");

        MAP_ADJUST = 0;
        MAP_ADJUST2 = (int)C.fwvgaScale(120);
        FONT.initApplication();
        systemConfig.GoogleMap_package = "com.google.android.apps.maps";
        systemConfig.GoogleMap_activity = "com.google.android.maps.driveabout.app.NavigationActivity";
        systemConfig.GoogleMap_scheme = "google.navigation:///";
        systemConfig.GoogleMap_url = "https://www.google.com.mm/maps/";
        systemConfig.Facebook_package = "com.facebook.katana";
        systemConfig.Facebook_url = "https://www.facebook.com";

        // The observable must exist before registerActivityLifecycleCallbacks, since the first
        // onActivityStarted calls visible_check, which may fire it.
        _appVisibleObservable = new AppVisibleObservable();
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    /**
     * The tutorial counts as finished only when both tutorial flags are true and a home area has
     * been chosen; any one of them missing gives false.
     */
    public static boolean isEndedTutorial() {

        // チュートリアルフラグ群の確認
        if (PreferenceManager.getTutorialEndFlag() == false) {
            return false;
        }
        if (PreferenceManager.getNewTutorialEndFlag() == false) {
            return false;
        }

        if (PreferenceManager.getMyArea() == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        log.i("");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log.i("");
    }

    @Override
    public void onTerminate() {
        // Matches the registerReceiver call in onCreate, so the receiver is released when the
        // platform calls onTerminate.
        unregisterReceiver(my_receiver);
        super.onTerminate();
    }

    /*** GA  ***/
    public void initGA() {
        GA.initTracker();
        if (InstallReferrer != null) {
            log.i("GA InstallReferrer send");
            GA.obj().category("app").action("InstallReferrer").label(InstallReferrer).send();
            InstallReferrer = null;
        }
    }

    /**
     * If GA.isInited() is false, a copy of the referrer is held in InstallReferrer until initGA
     * runs; otherwise it is sent at once. A second call before initGA replaces the stored value.
     */
    public void sendReferrer(String referrer) {
        if (!GA.isInited()) {
            log.i("GA pending");
            InstallReferrer = new String(referrer);
        } else {
            log.i("GA send");
            GA.obj().category("app").action("InstallReferrer").label(referrer).send();
        }
    }

    /**
     * Observers receive a Boolean: true when the app comes to the foreground and false when its
     * last started activity stops.
     */
    public Observable getAppVisibleObservable() { return _appVisibleObservable; }

    private AppVisibleObservable _appVisibleObservable = null;
    /**
     * Starts true, so the first activity start, where started > stopped, causes no event; the
     * first notification comes when the app first leaves the foreground.
     */
    private boolean _lastVisible = true;

    /**
     * setChanged must come before notifyObservers, because Observable does not notify anyone
     * unless the changed flag is set.
     */
    private static class AppVisibleObservable extends Observable {
        void fire(boolean flag) {
            setChanged();
            notifyObservers(Boolean.valueOf(flag));
            clearChanged();
        }
    }

    /**
     * The app counts as visible while more activities have started than stopped. Opening B from A
     * goes 1:0, then B starts at 2:0 and A stops at 2:1, which stays visible with no event because
     * a new activity starts before the old one stops. Pressing home then stops B at 2:2 and fires
     * false.
     */
    private class MyLifecycleHandler implements ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityDestroyed(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity , Bundle outState) {}
        void visible_check() {
            boolean flag = started > stopped;
            if (_lastVisible != flag) {
                if (flag) {
                    log.i("*** app visible");
                    _appVisibleObservable.fire(true);
                } else {
                    log.i("*** app invisible");
                    _appVisibleObservable.fire(false);
                }
            }
            _lastVisible = flag;
        }
        public void onActivityPaused(Activity activity) {
            paused++;
        }
        /**
         * Keeps the last resumed activity through a WeakReference, so this holder does not stop a
         * destroyed activity from being garbage collected.
         */
        public void onActivityResumed(Activity activity) {
            resumed++;
            _currentActivity = new WeakReference<Activity>(activity);
        }
        public void onActivityStarted(Activity activity) {
            started++;
            visible_check();
        }
        public void onActivityStopped(Activity activity) {
            stopped++;
            visible_check();
        }
    }
    private int resumed;
    private int paused;
    private int started;
    private int stopped;

    private WeakReference<Activity> _currentActivity = null;
    /**
     * Returns null before any activity has resumed, or once the last resumed activity has been
     * collected. The reference is not cleared on pause, so a paused activity can still be
     * returned.
     */
    public Activity getCurrentActivity() {
        if (_currentActivity == null) return null;
        return _currentActivity.get();
    }

    /**
     * addExtraParam leaves a URL unchanged when any of these strings occurs anywhere in it.
     */
    private static String[] _data_suffix = { ".xml", ".html", ".png", ".jpg", ".jpeg" };

    /**
     * Holds the content of a popup: texts, share fields, a count, and a list of menu entries each
     * with a title, type and action. It is used through the reviewPopupData and suggestPopupData
     * statics.
     */
    public static class REVIEW_DATA {
        String title;
        String text;
        String shareUrl;
        String shareText;
        String shareTag;
        int count;
        public static class MENU {
            String title;
            String type;
            String action;
        }
        MENU[] menus;
    }
    public static REVIEW_DATA reviewPopupData = null;
    public static REVIEW_DATA suggestPopupData = null;

    public static boolean isLangMM() {
        Locale l = C.getLocale();
        if (l.toString().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Receives the choice from networkErrorDialog: onRetry for the positive button and onCancel
     * for the negative button.
     */
    public interface NetworkErrorDelegate {
        void onRetry();
        void onCancel();
    }

    public static void networkErrorDialog(Context context, final NetworkErrorDelegate delegate) {
        networkErrorDialog(context, delegate, R.string.net_error_retry, R.string.net_error_exit);
    }
    /**
     * The dialog cannot be cancelled, so one of the two buttons, and with it one of the delegate's
     * methods, is the only way to close it. If the context's window is gone, show throws
     * BadTokenException, which is caught, and then neither delegate method is called.
     */
    public static void networkErrorDialog(Context context, final NetworkErrorDelegate delegate, int retryText, int exitText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.net_error_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.net_error);
        builder.setPositiveButton(retryText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delegate.onRetry();
            }
        });
        builder.setNegativeButton(exitText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delegate.onCancel();
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Indexed by SHARE_VERSION in getShareVersion, which throws ArrayIndexOutOfBoundsException for
     * any value outside 0 to 5.
     */
    private static final String[] _shareVersion = { "", "Share/1", "Share/1.1", "Share/2", "Share/3", "Share/4" };
    public static String getShareVersion() {
        return _shareVersion[SHARE_VERSION];
    }

    public static boolean _saved_enableBackButton = false;
    public static String _saved_title = null;

    public static int _serverVersionCode = 1;
    public static String _serverVersionName = "1.0.0";

    /**
     * An empty or null URL shows the fallback resource. A "res:" prefix names a drawable, looked
     * up by the part after the first 4 characters. Any other URL loads only when the view is an
     * AsyncImageView; a plain ImageView keeps its current image.
     */
    public static void setImageURL(ImageView view, String url, int resId) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(resId);
            return;
        }
        if (url.startsWith("res:")) {
            view.setImageResource(C.getDrawableResource(url.substring(4)));
        } else {
            if (view instanceof AsyncImageView) {
                ((AsyncImageView)view).requestImageURL(url);
            }
        }
    }

    public static boolean activationExpire(String date) {
        return true; //常にオープン
    }

    /**
     * The dialog cannot be cancelled, so the caller must dismiss it when its work ends.
     */
    public static AlertDialog makeLoadingDialog(Context context, String message) {
        AlertDialog dlg = C.makeProgressDialog(context, null, message);
        dlg.setCancelable(false);
        return dlg;
    }

    public static boolean isEnableCamera() {
        return false;
    }

    private static String _pointPrefixStr = null;
    private static String _pointPostfixStr = null;
    /**
     * Reads the prefix and postfix string resources on the first call and keeps them, so later
     * calls do no resource lookup. Both are passed to the format around the number n.
     */
    public static String getPointString(int n) {
        if (_pointPrefixStr == null) {
            _pointPrefixStr = C.app.getString(R.string.point_prefix);
        }
        if (_pointPostfixStr == null) {
            _pointPostfixStr = C.app.getString(R.string.point_postfix);
        }
        return String.format(Locale.US, "", _pointPrefixStr, n, _pointPostfixStr);
    }

    /**
     * Filled by parseServerList. Keys build up across calls, and a repeated key replaces the
     * earlier URL.
     */
    private static HashMap<String,String> server_list = new HashMap<String,String>();

    public static int apiMode = 2;
    /**
     * Only the host is tested, by substring, so any host containing "appranking" matches. A URL
     * without a host, such as a relative path, gives false.
     */
    public static boolean isAppServer(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() != null && (uri.getHost().indexOf("") != -1 ||
                uri.getHost().indexOf("appranking") != -1)) {
            return true;
        }
        return false;
    }
    private static String server_text = null;
    /**
     * Reads Flavor.getProductionServer() once and keeps it in server_text for every later call.
     */
    public static String getTopServer() {
        if (server_text == null) {
            server_text = Flavor.getProductionServer();
        }
        return server_text;
    }
    public static String getTopServerCgi() {
        return getTopServer();
    }

    /**
     * The version code and name are stored first, so they stay updated even when the method later
     * returns false for a missing URL_LIST or a URL_LIST with no URL elements. Only the first
     * URL_LIST is read, and its URL entries go into server_list. A non-numeric ANDROID_VERSIONCODE
     * throws NumberFormatException, which is not caught here.
     */
    public static boolean parseServerList(InputStream in) {
        try {
            Document document = XmlParser.LoadXmlDocument(in);
            Element root = document.getDocumentElement();
            {
                Element e = (Element)root.getElementsByTagName("ANDROID_VERSIONCODE").item(0); // 該当するタグ取得
                if (e != null && e.getFirstChild() != null) {   // 該当するタグが存在し、かつ子要素がある場合
                    _serverVersionCode = Integer.parseInt(e.getFirstChild().getNodeValue());    // 子要素取得
                }
            }
            {
                Element e = (Element)root.getElementsByTagName("ANDROID_VERSIONNAME").item(0);
                if (e != null && e.getFirstChild() != null) {
                    _serverVersionName = e.getFirstChild().getNodeValue();  // 子要素取得
                }
            }
            NodeList nodeList = root.getElementsByTagName("URL_LIST");   // サーバーデータ用タグを取得
            if (nodeList == null || nodeList.getLength() == 0) {
                return false;
            }
            Element urlList = (Element)nodeList.item(0);    // 先頭の<URL_LIST>
            NodeList nl = urlList.getElementsByTagName("URL");  // <URL_LIST>の中の <URL>タグをすべて取得
            if (nl == null || nl.getLength() == 0) {
                return false;
            }
            for (int i = 0 ; i < nl.getLength(); ++i) {
                Element e = (Element)nl.item(i);    // 配列の中の1つを取得
                String key = e.getAttribute("");
                String url = e.getAttribute("VALUE");   // <URL>タグのVALUE属性の値を取得
                server_list.put(key, url); // テーブルに登録
            }
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            return false;
        } catch (SAXException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A missing file or a close failure is logged and gives false; otherwise the result of the
     * stream version is returned.
     */
    public static boolean parseServerList(String fname) {
        try {
            FileInputStream in = new FileInputStream(fname);
            boolean result = parseServerList(in);
            in.close();
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing or empty entry falls back to the top server, so callers always get a base URL, as
     * long as Flavor.getProductionServer() returns one.
     */
    public static String getServerUrl(String key) {
        String url = server_list.get(key);
        if (TextUtils.isEmpty(url)) {
            url = getTopServerCgi();
        }
        return url;
    }

    /**
     * Unlike getServerUrl, there is no fallback: a key that was never parsed gives null.
     */
    public static String getServerUrl2(String key) {
        String url = server_list.get(key);
        return url;
    }

    public static SpotData.SpotParseData tourParseData = null;
    public static SpotData.SpotParseData spotParseData = null;

    /**
     * Indices at or above TOUR_POINT_ADDITIONAL read tourParseData and the rest read
     * spotParseData. The matching parse data must be set, or this throws NullPointerException.
     */
    public static SpotData.PointParseData getPointData(int n) {
        if (n >= TOUR_POINT_ADDITIONAL) {
            return tourParseData.pointList.get(n - TOUR_POINT_ADDITIONAL);
        } else {
            return spotParseData.pointList.get(n);
        }
    }

    public static long serverTimeDifference = 0;

    public static boolean NEW_LAYOUT = false;
    public static boolean CELL_IMAGE_PURGE = true;
    public static boolean CELL_SHOW_ANIM = true;
    public static boolean CELL_EMPHASIS_ANIM = false;

    static void gotoLocationSetting(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public static void dialogSearchCanceller(Dialog dialog) {
        dialog.setOnKeyListener(onSearchButtonCanceller);
    }

    /**
     * Returning true for the search key consumes it, so that key cannot close or affect the
     * dialog; every other key goes on to normal handling.
     */
    private static DialogInterface.OnKeyListener onSearchButtonCanceller = new DialogInterface.OnKeyListener () {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return android.view.KeyEvent.KEYCODE_SEARCH == keyCode;
        }
    };

    /**
     * The No button calls cancel, which runs the cancel listener, so cancelRun runs both for No
     * and for a cancel by back key or outside tap. run runs only for Yes.
     */
    public static void exitDialog(Activity activity, final Runnable run, final Runnable cancelRun) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.quit_dialog_title);
        builder.setMessage(String.format(C.getStr(R.string.quit_dialog_message_format), C.getStr(R.string.app_name)));
        builder.setPositiveButton(R.string.quit_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (run != null) run.run();
            }
        });
        builder.setNegativeButton(R.string.quit_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelRun != null) cancelRun.run();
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

    /**
     * The package is everything before the last dot, so "com.ex.app.Main" checks "com.ex.app". A
     * name with no dot makes substring throw StringIndexOutOfBoundsException.
     */
    public static boolean applicationCheckActivity(Context context, String activityName) {
        String packageName = activityName.substring(0, activityName.lastIndexOf("."));
        return applicationCheckPackage(context, packageName);
    }
    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public static boolean applicationCheckPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean applicationRun(Activity activity, String activityName, Bundle extra_bundle) {
        return applicationRun(activity, activityName, extra_bundle, -1);
    }

    /**
     * A negative requestCode uses startActivity and any other value uses startActivityForResult.
     * Only ActivityNotFoundException is turned into false, and the package comes from the text
     * before the last dot, as in applicationCheckActivity.
     */
    public static boolean applicationRun(Activity activity, String activityName, Bundle extra_bundle, int requestCode) {
        try {
            String packageName = activityName.substring(0, activityName.lastIndexOf("."));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(packageName, activityName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extra_bundle != null) {
                intent.putExtras(extra_bundle);
            }
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * Figures are in kilobytes from integer division by 1024; used memory is total minus free
     * inside the current heap, and max is the limit the heap can grow to.
     */
    public static void dumpMemory(String msg) {
        if (msg != null) {
            log.i(msg);
        }
        Runtime runtime = Runtime.getRuntime();
        log.i("totalMemory[KB] = " + (int)(runtime.totalMemory() / 1024));
        log.i(" freeMemory[KB] = " + (int)(runtime.freeMemory() / 1024));
        log.i(" usedMemory[KB] = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024));
        log.i("  maxMemory[KB] = " + (int)(runtime.maxMemory() / 1024));
    }

    /**
     * Returns null when there is no PROMOGAME child. The child's text becomes the URL, a missing
     * SCENARIO gives "", and a missing SCENE or STARTUP stays null.
     */
    private static GAME_DATA parseGameNode(XmlNode node) {
        XmlNode promogame_node = node.getPathNodeFirst("PROMOGAME");
        if (promogame_node == null) return null;
        GAME_DATA game_data = new GAME_DATA();
        game_data.id = promogame_node.getPathString("", "");
        game_data.scenario = promogame_node.getPathString("@SCENARIO", "");
        game_data.scene = promogame_node.getPathString("@SCENE", null);
        game_data.url = promogame_node.value;
        game_data.startup = promogame_node.getPathString("@STARTUP", null);
        return game_data;
    }

    /**
     * Same fields as parseGameNode but read from PROMOGAME2. parseCell and the promotion loop try
     * it only when PROMOGAME gave null.
     */
    private static GAME_DATA parseGame2Node(XmlNode node) {
        XmlNode promogame2_node = node.getPathNodeFirst("PROMOGAME2");
        if (promogame2_node == null) return null;
        GAME_DATA game_data = new GAME_DATA();
        game_data.id = promogame2_node.getPathString("", "");
        game_data.scenario = promogame2_node.getPathString("@SCENARIO", "");
        game_data.scene = promogame2_node.getPathString("@SCENE", null);
        game_data.url = promogame2_node.value;
        game_data.startup = promogame2_node.getPathString("@STARTUP", null);
        return game_data;
    }

    /**
     * The URL comes from the CONTENTS child, with "" when it is absent. A preview object is always
     * created. In "web" preview mode its image comes from PREVIEW/URL; in any other mode it comes
     * from the node matching C.getResolutionName(), or is null when no node matches.
     */
    public static CONTENTS_PARSE_DATA parseContents(XmlNode node) {
        CONTENTS_PARSE_DATA contents = new CONTENTS_PARSE_DATA();
        contents.type = node.getPathString("", "");
        contents.readId = node.getPathString("", "");
        contents.toolbar = node.getPathString("", "0").equals("0");
        contents.url = node.getPathString("CONTENTS", "");
        contents.view_in_browser = node.getPathString("", "").equals("1");
        contents.browser = node.getPathString("", "").equals("1");
        contents.noshare = node.getPathString("", "").equals("1");
        contents.ad_in_page = node.getPathString("", "").equals("1");
        String res = C.getResolutionName();
        contents.preview = new PREVIEW_PARSE_DATA();
        contents.preview.mode = node.getPathString("", "");
        contents.preview.title = node.getPathString("PREVIEW/TITLE", "");
        contents.preview.text = node.getPathString("PREVIEW/TEXT", "");
        if (contents.preview.mode.equals("web")) {
            contents.preview.imageUrl = node.getPathString("PREVIEW/URL", "");
        } else {
            XmlNode node2 = node.getPathNodeMatch("", res);
            contents.preview.imageUrl = (node2 != null) ? node2.value: null;
        }
        return contents;
    }

    /**
     * Only the first matching child is parsed; no match gives null instead of an empty GA_DATA.
     */
    public static GA.GA_DATA parseGAfromParent(XmlNode node) {
        XmlNode[] node_array = node.getPathNode("");
        if (node_array == null || node_array.length == 0) {
            return null;
        }
        return parseGA(node_array[0]);
    }

    /**
     * An Android-specific WEB_ANDROID entry wins over the shared WEB entry, and null means neither
     * is present.
     */
    static String getWebCell(XmlNode node) {
        String url = node.getPathString("WEB_ANDROID", null);
        if (url != null) return url;
        url = node.getPathString("WEB", null);
        return url;
    }

    /**
     * Empty CATEGORY, ACTION and LABEL attributes become null, so "" and a missing attribute look
     * the same to the caller. VALUE is parsed as a Long, and non-numeric text throws
     * NumberFormatException.
     */
    public static GA.GA_DATA parseGA(XmlNode node) {
        GA.GA_DATA ga = new GA.GA_DATA();
        ga.category = node.getAttribute("CATEGORY", null);
        if (ga.category != null && ga.category.length() == 0) {
            ga.category = null;
        }
        ga.action = node.getAttribute("ACTION", null);
        if (ga.action != null && ga.action.length() == 0) {
            ga.action = null;
        }
        ga.label = node.getAttribute("LABEL", null);
        if (ga.label != null && ga.label.length() == 0) {
            ga.label = null;
        }
        String value = node.getAttribute("VALUE", null);
        if (value != null && value.length() != 0) {
            ga.value = Long.valueOf(value);
        } else {
            ga.value = null;
        }
        return ga;
    }

    /**
     * Reads the "gameflags" preferences file, which is the same shared_prefs/gameflags.xml file
     * that flagBackup and flagRestore copy.
     */
    public static SharedPreferences getGameFlags() {
        return C.app.getSharedPreferences("gameflags", MODE_PRIVATE);
    }

    /**
     * mm is chosen only when isLangMM is true and mm is non-empty; otherwise ja is returned, even
     * when ja itself is empty.
     */
    public static String selectLang(String ja, String mm) {
        if (MyApplication.isLangMM() && !TextUtils.isEmpty(mm)) {
            return mm;
        }
        return ja;
    }

    /**
     * Returns null for a cell whose PLATFORM attribute names another platform, for a hidden cell
     * not yet read, and for a cell whose login rule does not match the current account state. A
     * hidden unread cell is also added to hidden_array when the list is given. A cell with no
     * PLATFORM attribute is kept.
     */
    public static HEADLINE_CELLITEM parseCell(XmlNode node, ArrayList<HEADLINE_CELLITEM> hidden_array) {
        HEADLINE_CELLITEM cell = null;
        String platform = node.getPathString("@PLATFORM", null);
        if (platform != null && !platform.equals("ANDROID")) {
            return null;
        }
        cell = new HEADLINE_CELLITEM();
        cell.title = node.getPathString("TITLE", "");
        cell.text = node.getPathString("TEXT", "");
        cell.fitMode = node.getPathString("", null);   // 画像のリサイズ表示を制御
        cell.adMode = node.getPathString("", null); // 広告のタップ判定を制御
        cell.cellColor = node.getPathString("@COLOR", null);
        cell.cornerColor = node.getPathString("@CORNER", null);
        String type = node.getPathString("@TYPE", null);
        // TEXT cells also get a second text and a background color, with "" when the color is
        // missing. GALLERY and FORTUNE only set their flags.
        if (type != null && type.equals("TEXT")) {
            cell.text2 = node.getPathString("TEXT2", null);
            cell.bgcolor = node.getPathString("@BGCOLOR", "");
        }
        if (type != null && type.equals("GALLERY")) {
            cell.gallery = true;
        }
        if (type != null && type.equals("FORTUNE")) {
            cell.fortune = true;
        }
        String v = node.getPathString("@TOOL", null);
        if (v != null && v.equals("1")) {
            cell.tool = true;
        }
        String res = C.getResolutionName();
        // An image entry matching the current resolution name wins; otherwise the plain IMAGE
        // child is used, or null when there is none.
        XmlNode node2 = node.getPathNodeMatch("", res);
        if (node2 != null) {
            cell.imageUrl = node2.value;
        } else {
            cell.imageUrl = node.getPathString("IMAGE", null);
        }
        cell.webCellUrl = getWebCell(node);
        cell.subImageUrl = node.getPathString("", null);
        cell.subActionImageUrl = node.getPathString("", null);
        cell.date = node.getPathString("DATE", null);
        cell.category_label = node.getPathString("", null);
        cell.category_textcolor = node.getPathString("", "ffffff");
        cell.category_basecolor = node.getPathString("", "");
        cell.activation = node.getPathString("@ACTIVATION", "").equals("1");
        cell.activation_id = node.getPathString("@ACTIVATION", null);
        cell.adate = node.getPathString("@ADATE", "");
        cell.contents = parseContents(node);
        cell.ga = parseGAfromParent(node);
        cell.games = parseGameNode(node);
        if (cell.games == null) cell.games = parseGame2Node(node);
        {
            // The cover image follows the same resolution-first, IMAGE-fallback rule as the cell
            // image, and all cover fields stay null when there is no COVER child.
            XmlNode cover = node.getPathNodeFirst("COVER");
            if (cover != null) {
                XmlNode cover_node = cover.getPathNodeMatch("", C.getResolutionName());
                if (cover_node != null) {
                    cell.coverImageUrl = cover_node.value;
                } else {
                    cell.coverImageUrl = cover.getPathString("IMAGE", null);
                }
                cell.coverText = cover.getPathString("TEXT", null);
            }
        }
        {
            cell.aflag = node.getPathString("@AFLAG", null);
            cell.wflag = node.getPathString("@WFLAG", null);
            cell.lflag = node.getPathString("@LFLAG", null);
            cell.wimage = node.getPathString("WIMAGE", null);
            cell.limage = node.getPathString("LIMAGE", null);
            cell.aimage = node.getPathString("AIMAGE", null);
        }

        {
            // A BLOCK child switches blocking on, and its text becomes the block message.
            XmlNode block_node = node.getPathNodeFirst("BLOCK");
            if (block_node != null) {
                cell.block_enable = true;
                cell.block_ifpf = block_node.getPathString("", null);
                cell.block_text = block_node.value;
            }
        }
        // Maps the SIZE text to a numeric code: HALF gives 7, BANNER 3, ADBANNER 11, and so on,
        // while a missing or unknown size gives 0. The numbers do not follow the order of the
        // tests, so each pair must be kept as it is.
        String size = node.getPathString("@SIZE", "");
        if (size.equals("HALF")) {
            cell.cell_size = 7;
        } else if (size.equals("BOX")) {
            cell.cell_size = 6;
        } else if (size.equals("HILLY")) {
            cell.cell_size = 5;
        } else if (size.equals("BORDER")) {
            cell.cell_size = 4;
        } else if (size.equals("BANNER")) {
            cell.cell_size = 3;
        } else if (size.equals("ADBANNER")) {
            cell.cell_size = 11;
        } else if (size.equals("TALL")) {
            cell.cell_size = 2;
        } else if (size.equals("WIDE")) {
            cell.cell_size = 1;
        } else if (size.equals("SMALLWIDE")) {
            cell.cell_size = 8;
        } else if (size.equals("SQUARE")) {
            cell.cell_size = 9;
        } else if (size.equals("HALFWIDE")) {
            cell.cell_size = 10;
        } else {
            cell.cell_size = 0;
        }
        cell.nextMark = node.getPathString("@NEXT", null);

        String titleInColor = node.getPathString("", "");
        String titleOutColor = node.getPathString("", "");
        // The first color string read becomes the title in-color and the default for the title
        // out-color; the second becomes the text in-color and the default for the text out-color.
        // A missing out color therefore equals the in color.
        cell.titleInColor = TopPageActivity.getCategoryFontColor2(titleInColor);
        cell.titleOutColor = TopPageActivity.getCategoryFontColor2(node.getPathString("", titleInColor));
        cell.textInColor = TopPageActivity.getCategoryFontColor2(titleOutColor);
        cell.textOutColor = TopPageActivity.getCategoryFontColor2(node.getPathString("", titleOutColor));
        String titleFont = node.getPathString("", "0");
        // An empty value gives font 0, and non-numeric text throws NumberFormatException.
        cell.titleFont = TextUtils.isEmpty(titleFont) ? 0: Integer.valueOf(titleFont);
        String textFont = node.getPathString("", "0");
        cell.textFont = TextUtils.isEmpty(textFont) ? 0: Integer.valueOf(textFont);
        cell.hidden_flag = node.getPathString("@HIDDEN", "0").equals("1");
        // The hidden check comes before the icon and login fields are read. A cell with no read id
        // counts as read here, because getContentsReadFlag gives true for null or empty ids, so it
        // is shown.
        if (cell.hidden_flag) {
            if (!getContentsReadFlag(cell.contents.readId)) {
                if (hidden_array != null) {
                    hidden_array.add(cell);
                }
                return null;
            }
        }
        cell.iconType = node.getPathString("@ICON", null);
        cell.forceShow = node.getPathString("@SHOW", "0").equals("1");

        // LOGIN cells show only to logged-in users and NOTLOGIN cells only to logged-out users; a
        // cell with both set to "1" is always dropped.
        if (node.getPathString("@LOGIN", "0").equals("1")) {
            if (!Account.isLogin()) return null;
        }
        if (node.getPathString("@NOTLOGIN", "0").equals("1")) {
            if (Account.isLogin()) return null;
        }
        return cell;
    }

    /**
     * The banner duration defaults to 3000 when its value is missing; non-numeric text throws.
     * CELLS entries go through parseCell with its platform and login filters. The two promotion
     * lists are built inline, always with cell_size 0 and without those filters. hidden_array
     * collects the hidden unread cells of all three lists and becomes menu.hiddens, which is never
     * null.
     */
    public static HEADLINE_MENU parseHeadline(XmlNode input) {
        HEADLINE_MENU menu = new HEADLINE_MENU();
        menu.bannerDuration = Integer.valueOf(input.getPathString("", "3000"));
        ArrayList<HEADLINE_CELLITEM> hidden_array = new ArrayList<HEADLINE_CELLITEM>();
        XmlNode[] node_array = input.getPathNode("CELLS/CELL");
        if (node_array != null) {
            ArrayList<HEADLINE_CELLITEM> cell_array = new ArrayList<HEADLINE_CELLITEM>();
            for (XmlNode n: node_array) {
                HEADLINE_CELLITEM cell = parseCell(n, hidden_array);
                if (cell != null) {
                    cell_array.add(cell);
                }
            }
            menu.cells = cell_array.toArray(new HEADLINE_CELLITEM[0]);
        }
        node_array = input.getPathNode("PROMOTIONS/CELL");
        if (node_array != null) {
            ArrayList<HEADLINE_CELLITEM> cell_array = new ArrayList<HEADLINE_CELLITEM>();
            for (XmlNode n: node_array) {
                HEADLINE_CELLITEM cell = new HEADLINE_CELLITEM();
                cell.title = n.getPathString("TITLE", "");
                cell.text = n.getPathString("TEXT", "");
                String res = C.getResolutionName();
                XmlNode node2 = n.getPathNodeMatch("", res);
                if (node2 != null) {
                    cell.imageUrl = node2.value;
                } else {
                    cell.imageUrl = n.getPathString("IMAGE", null);
                }
                cell.webCellUrl = getWebCell(n);
                cell.date = n.getPathString("DATE", null);
                cell.activation = n.getPathString("@ACTIVATION", "").equals("1");
                cell.activation_id = n.getPathString("@ACTIVATION", null);
                cell.adate = n.getPathString("@ADATE", "");
                cell.contents = parseContents(n);
                cell.ga = parseGAfromParent(n);
                cell.promotion_code = n.getPathString("CODE", null);
                cell.promotion_ifpf = n.getPathString("", null);
                cell.games = parseGameNode(n);
                if (cell.games == null) cell.games = parseGame2Node(n);
                cell.cell_size = 0;
                cell.hidden_flag = n.getPathString("@HIDDEN", "0").equals("1");
                // Unlike the CELLS loop, hidden unread promotions are always collected, since
                // hidden_array is a local list that is never null.
                if (cell.hidden_flag && !getContentsReadFlag(cell.contents.readId)) {
                    hidden_array.add(cell);
                } else {
                    cell_array.add(cell);
                }
            }
            menu.promos = cell_array.toArray(new HEADLINE_CELLITEM[0]);
        }
        node_array = input.getPathNode("PROMOTIONS_HALF/CELL");
        if (node_array != null) {
            ArrayList<HEADLINE_CELLITEM> cell_array = new ArrayList<HEADLINE_CELLITEM>();
            for (XmlNode n: node_array) {
                HEADLINE_CELLITEM cell = new HEADLINE_CELLITEM();
                cell.title = n.getPathString("TITLE", "");
                cell.text = n.getPathString("TEXT", "");
                String res = C.getResolutionName();
                XmlNode node2 = n.getPathNodeMatch("", res);
                if (node2 != null) {
                    cell.imageUrl = node2.value;
                } else {
                    cell.imageUrl = n.getPathString("IMAGE", null);
                }
                cell.webCellUrl = getWebCell(n);
                cell.date = n.getPathString("DATE", null);
                cell.activation = n.getPathString("@ACTIVATION", "").equals("1");
                // Unlike full-width promotions, half-width ones set neither activation_id nor
                // games, so those fields stay null for them.
                cell.adate = n.getPathString("@ADATE", "");
                cell.contents = parseContents(n);
                cell.ga = parseGAfromParent(n);
                cell.promotion_code = n.getPathString("CODE", null);
                cell.promotion_ifpf = n.getPathString("", null);
                cell.cell_size = 0;
                cell.hidden_flag = n.getPathString("@HIDDEN", "0").equals("1");
                if (cell.hidden_flag && !getContentsReadFlag(cell.contents.readId)) {
                    hidden_array.add(cell);
                } else {
                    cell_array.add(cell);
                }
            }
            menu.half_promos = cell_array.toArray(new HEADLINE_CELLITEM[0]);
        }
        menu.hiddens = hidden_array.toArray(new HEADLINE_CELLITEM[0]);
        return menu;
    }

}
