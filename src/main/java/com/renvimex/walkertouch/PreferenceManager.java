/*
 * Wraps one shared SharedPreferences store in static typed getters and setters, one pair per
 * stored setting, so callers read and write app settings without handling key strings. Each setter
 * opens an editor, puts a single value and calls apply, which updates the in-memory map at once
 * and writes to disk in the background, so a getter called right afterwards already sees the new
 * value. Each getter supplies its own default when nothing is stored, and a few also consult
 * PermissionUtils or return a constant without reading storage. The static preferences field is
 * the only shared state and must be assigned before any method here runs.
 */
package com.renvimex.walkertouch;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds no instance state; every member is static, so all callers share the same store and the
 * same stored values.
 */
public class PreferenceManager {

    /**
     * Assigned from outside this class, and every accessor dereferences it without a null check,
     * so a call made before assignment throws NullPointerException. Being public and non-final, it
     * can be replaced at any time, and later calls then read and write the new store instead.
     */
    public static SharedPreferences preferences;

    /**
     * Stored key names. Changing any of these strings orphans the values already saved under the
     * old name. Each key is written and read with one type only, because SharedPreferences getters
     * throw ClassCastException when the stored value has a different type.
     */
    private final static String KEY_UUID = "uuid";
    private final static String KEY_BIRTHDAY_DATE = "birthday_date";
    private final static String KEY_TUTORIAL_END_FLAG = "tutorial_end_flag";
    private final static String KEY_TUTORIAL2_END_FLAG = "tutorial2_end_flag";
    private final static String KEY_MARKET_GET_FLAG = "market_get_flag";
    private final static String KEY_CONTENTS_READ_FLAG = "contents_read_flag";
    private final static String KEY_CONTENTS_INDEX = "contents_index";
    private final static String KEY_NOTICE_IDS = "notice_ids";
    private final static String KEY_MAP_SEARCH_RANGE = "map_search_range";
    private final static String KEY_GALLERY_PERMIT = "gallery_permit";
    private final static String KEY_VIDEO_PERMIT = "video_permit";
    private final static String KEY_SEAL_PERMIT = "seal_permit";
    private final static String KEY_WEATHER_AREA = "weather_area";
    private final static String KEY_TWITTER_ID = "twitter_id";
    private final static String KEY_TWITTER_TOKEN = "token";
    private final static String KEY_TWITTER_TOKEN_SECRET = "token_secret";
    private final static String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    private final static String KEY_FACEBOOK_ACCESS_EXPIRES = "facebook_access_expires";
    private final static String KEY_DES_KADOKAWA_ID = "des_kadokawa_id";
    private final static String KEY_ACCOUNT_MAIL = "account_mail";
    private final static String KEY_MY_SIGN = "my_sign";
    private final static String KEY_MY_AREA = "my_area";
    private final static String KEY_SELECT_CALENDAR = "select_calendar";
    /**
     * Unlike its neighbours, this stored name is camelCase. It must stay exactly as written to
     * keep reading values saved earlier.
     */
    private final static String KEY_LOCATION_PERMIT = "locationPermit";
    private final static String KEY_SCHEDULE_DISP = "schedule_disp";
    private final static String KEY_CALENDAR_DISP = "calendar_disp";
    private final static String KEY_DAY_CALENDAR_DISP = "day_calendar_disp";
    private final static String KEY_SEAL_DISP = "seal_disp";
    private final static String KEY_ITEM_GET_FLAG = "item_get_flag";
    private final static String KEY_SEAL_GET_FLAG = "seal_get_flag";
    private final static String KEY_HOME_NEW_FLAG = "home_new_flag";
    private final static String KEY_MAP_NEW_FLAG = "map_new_flag";
    private final static String KEY_CALENDAR_NEW_FLAG = "calendar_new_flag";
    private final static String KEY_MARKET_NEW_FLAG = "market_new_flag";
    private final static String KEY_SEAL_NEW_FLAG = "seal_new_flag";
    private final static String KEY_MARKET_TUTORIAL_END_FLAG = "market_tutorial_end_flag";
    private final static String KEY_MARKET_LOGIN_FLAG = "market_login_flag";
    private final static String KEY_MAP_AUTO_SEARCH = "map_auto_search";
    private final static String KEY_MAP_GPS_CONFIRM = "map_gps_confirm";
    private final static String KEY_MAP_SPOT_HELP = "map_spot_help";
    private final static String KEY_NOTIFI_HELP = "notifi_help";
    private final static String KEY_NOTIFI_FLAG = "notifi_flag";
    private final static String KEY_NOTIFI_OVR_FLAG = "notifi_ovr_flag";
    private final static String KEY_NOTIFI_TOMORROW_FLAG = "notifi_tomorrow_flag";
    private final static String KEY_NOTIFI_TODAY_FLAG = "notifi_today_flag";
    private final static String KEY_NOTIFI_ALARM_TOMORROW = "notifi_alarm_tomorrow";
    private final static String KEY_NOTIFI_ALARM_TODAY = "notifi_alarm_today";
    private final static String KEY_CAMERA_FLAG = "camera_flag";
    private final static String KEY_UISOUND_FLAG = "uisound_flag";


    // -----------------------------------------------------------------------------
    // 端末を識別する UUID
    // -----------------------------------------------------------------------------
    public static String getUUID() {
        // Returns null until setUUID has stored a value, so callers must handle the unset case
        // themselves.
        return preferences.getString(KEY_UUID, null);
    }
    public static void setUUID(String uuid) {
        // Every setter in this class follows this edit, put, apply sequence. apply reports no
        // failure, so a disk write error never reaches the caller. Passing null as the value
        // removes the key under the editor contract, and the getter then falls back to null again.
        Editor e = preferences.edit();
        e.putString(KEY_UUID, uuid);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 机ふだ 誕生日設定
    // -----------------------------------------------------------------------------
    public static String getBirthdayDate() {
        // The date is kept as the caller's string with no parsing or format check, and reads as
        // null until set.
        return preferences.getString(KEY_BIRTHDAY_DATE, null);
    }
    public static void setBirthdayDate(String date) {
        Editor e = preferences.edit();
        e.putString(KEY_BIRTHDAY_DATE, date);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // チュートリアル終了チェック
    // -----------------------------------------------------------------------------
    public static boolean getTutorialEndFlag() {
        // Reads false when never set, so a fresh install counts as not having finished the
        // tutorial.
        return preferences.getBoolean(KEY_TUTORIAL_END_FLAG, false);
    }
    public static void setTutorialEndFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_TUTORIAL_END_FLAG, flg);
        e.apply();
    }
    public static boolean getNewTutorialEndFlag() {
        // Kept under a separate key from the first tutorial flag, so the two completion states are
        // tracked independently and setting one never changes the other.
        return preferences.getBoolean(KEY_TUTORIAL2_END_FLAG, false);
    }
    public static void setNewTutorialEndFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_TUTORIAL2_END_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 取込アイテムチェック
    // -----------------------------------------------------------------------------
    public static boolean getMarketGetFlag() {
        return preferences.getBoolean(KEY_MARKET_GET_FLAG, false);
    }
    public static void setMarketGetFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MARKET_GET_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // コンテンツ更新チェック
    // -----------------------------------------------------------------------------
    public static boolean getContentsReadFlag() {
        return preferences.getBoolean(KEY_CONTENTS_READ_FLAG, false);
    }
    public static void setContentsReadFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_CONTENTS_READ_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // コンテンツ更新チェック
    // -----------------------------------------------------------------------------
    public static int getContentsIndex() {
        // Reads 0 when nothing is stored, the same as an explicitly stored 0.
        return preferences.getInt(KEY_CONTENTS_INDEX, 0);
    }
    public static void setContentsIndex(int index) {
        // Overwrites the previous index with no bounds check, so any int, including negatives, is
        // kept as given.
        Editor e = preferences.edit();
        e.putInt(KEY_CONTENTS_INDEX, index);
        e.apply();
    }

    public static String getNoticeIds() {
        // Returns the raw comma-separated text built by addNoticeIds, or null if no id was ever
        // added. Splitting it is left to the caller.
        return preferences.getString(KEY_NOTICE_IDS, null);
    }
    /**
     * Builds a comma-separated list by appending to whatever is stored. With nothing stored and id
     * "7", the value becomes "7"; adding "9" then gives "7,9". No duplicate check is made, so
     * adding "7" again yields "7,9,7".
     */
    public static void addNoticeIds(String id) {
        // Reads through getNoticeIds so the same key and the same null default apply.
        String str = getNoticeIds();
        // A null result means no list exists yet, so the first id is stored alone without a
        // leading comma. When a list exists, a null id is appended as the text "null" through
        // string concatenation.
        if (str != null) {
            str = str + "," + id;
        } else {
            str = id;
        }
        Editor e = preferences.edit();
        e.putString(KEY_NOTICE_IDS, str);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 地図検索範囲
    // -----------------------------------------------------------------------------
    public static int getMapSearchRange() {
        // Reads -1 when no range has been chosen, which lets callers tell the unset case apart
        // from a stored range.
        return preferences.getInt(KEY_MAP_SEARCH_RANGE, -1);
    }
    public static void setMapSearchRange(int range) {
        // Any int is stored, including -1, which afterwards reads exactly like the unset case.
        Editor e = preferences.edit();
        e.putInt(KEY_MAP_SEARCH_RANGE, range);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // アルバム(ギャラリー)の利用許可
    // -----------------------------------------------------------------------------
    public static boolean getGalleryPermit() {
        // Missing storage permission short-circuits to true without reading the stored flag. For
        // example, with permission absent and false stored, this still returns true.
        if (!PermissionUtils.hasStoragePermission()) {
            return true;
        }
        // With permission granted, an unset key also reads as true, so only an explicit
        // setGalleryPermit(false) can yield false.
        return preferences.getBoolean(KEY_GALLERY_PERMIT, true);
    }
    public static void setGalleryPermit(boolean flg) {
        // A stored false takes effect only while storage permission is granted, because
        // getGalleryPermit returns true whenever it is missing.
        Editor e = preferences.edit();
        e.putBoolean(KEY_GALLERY_PERMIT, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 動画(ビデオ)の利用許可
    // -----------------------------------------------------------------------------
    public static boolean getVideoPermit() {
        // The fallback argument is evaluated on every call, so getGalleryPermit and its permission
        // check run even when a video value is stored. With no video value stored, the result
        // follows the gallery setting. For example, permission granted and gallery stored as false
        // gives false.
        return preferences.getBoolean(KEY_VIDEO_PERMIT, getGalleryPermit());
    }
    public static void setVideoPermit(boolean flg) {
        // Once any value is stored here, getVideoPermit stops following the gallery setting and
        // returns this value instead.
        Editor e = preferences.edit();
        e.putBoolean(KEY_VIDEO_PERMIT, flg);
        e.apply();
    }


    // -----------------------------------------------------------------------------
    // ハンコ履歴の利用許可
    // -----------------------------------------------------------------------------
    public static boolean getSealPermit() {
        // Reads true when unset, and unlike the gallery flag it has no permission check.
        return preferences.getBoolean(KEY_SEAL_PERMIT, true);
    }
    public static void setSealPermit(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_SEAL_PERMIT, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 天気表示エリア
    // -----------------------------------------------------------------------------
    public static String getWeatherArea() {
        // Reads null until an area code has been chosen. The code is stored as the caller's
        // string, unchanged.
        return preferences.getString(KEY_WEATHER_AREA, null);
    }
    public static void setWeatherArea(String code) {
        Editor e = preferences.edit();
        e.putString(KEY_WEATHER_AREA, code);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // TWITTER ID
    // -----------------------------------------------------------------------------
    public static String getTwitterId() {
        // The id, the token and the token secret below each sit under their own key and are
        // written by separate calls, so they are only consistent when all three setters are
        // called. Each reads null until set.
        return preferences.getString(KEY_TWITTER_ID, null);
    }
    public static void setTwitterId(String id) {
        Editor e = preferences.edit();
        e.putString(KEY_TWITTER_ID, id);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // TWITTER TOKEN
    // -----------------------------------------------------------------------------
    public static String getTwitterToken() {
        return preferences.getString(KEY_TWITTER_TOKEN, null);
    }
    public static void setTwitterToken(String token) {
        Editor e = preferences.edit();
        e.putString(KEY_TWITTER_TOKEN, token);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // TWITTER TOKEN SECRET
    // -----------------------------------------------------------------------------
    public static String getTwitterTokenSecret() {
        return preferences.getString(KEY_TWITTER_TOKEN_SECRET, null);
    }
    public static void setTwitterTokenSecret(String sec) {
        Editor e = preferences.edit();
        e.putString(KEY_TWITTER_TOKEN_SECRET, sec);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // FACEBOOK ACCESSTOKEN
    // -----------------------------------------------------------------------------
    public static String getFacebookAccessToken() {
        // Reads null until set. The matching expiry value is stored separately under its own key.
        return preferences.getString(KEY_FACEBOOK_ACCESS_TOKEN, null);
    }
    public static void setFacebookAccessToken(String token) {
        Editor e = preferences.edit();
        e.putString(KEY_FACEBOOK_ACCESS_TOKEN, token);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // FACEBOOK ACCESS EXPIRES
    // -----------------------------------------------------------------------------
    public static long getFacebookAccessExpires() {
        // Reads 0 when nothing is stored, and the stored long is returned unchanged.
        return preferences.getLong(KEY_FACEBOOK_ACCESS_EXPIRES, 0);
    }
    public static void setFacebookAccessExpires(long expires) {
        Editor e = preferences.edit();
        e.putLong(KEY_FACEBOOK_ACCESS_EXPIRES, expires);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // DES ID
    // -----------------------------------------------------------------------------
    public static String getDesKadokawaId() {
        // Reads null until set, and the id is stored as the caller's string with no validation.
        return preferences.getString(KEY_DES_KADOKAWA_ID, null);
    }
    public static void setDesKadokawaId(String id) {
        Editor e = preferences.edit();
        e.putString(KEY_DES_KADOKAWA_ID, id);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // ACCOUNT MAIL
    // -----------------------------------------------------------------------------
    public static String getAccountMail() {
        // Reads null until set, and the address text is stored without any format check.
        return preferences.getString(KEY_ACCOUNT_MAIL, null);
    }
    public static void setAccountMail(String mail) {
        Editor e = preferences.edit();
        e.putString(KEY_ACCOUNT_MAIL, mail);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // MY SIGN(星座)
    // -----------------------------------------------------------------------------
    public static String getMySign() {
        // Stored and returned as a string even though the setter's parameter is named no, so
        // callers that need a number must parse it.
        return preferences.getString(KEY_MY_SIGN, null);
    }
    public static void setMySign(String no) {
        Editor e = preferences.edit();
        e.putString(KEY_MY_SIGN, no);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // MY AREA
    // -----------------------------------------------------------------------------
    public static String getMyArea() {
        return preferences.getString(KEY_MY_AREA, null);
    }
    public static void setMyArea(String area) {
        // A null area removes the key outright, so getMyArea returns null afterwards. A non-null
        // area replaces any earlier value.
        if (area != null) {
            Editor e = preferences.edit();
            e.putString(KEY_MY_AREA, area);
            e.apply();
        } else {
            Editor e = preferences.edit();
            e.remove(KEY_MY_AREA);
            e.apply();
        }
    }

    // -----------------------------------------------------------------------------
    // 選択中カレンダー
    // -----------------------------------------------------------------------------
    public static String getSelectCalendar() {
        // Reads null until a calendar has been selected. The selection is kept as the caller's
        // string.
        return preferences.getString(KEY_SELECT_CALENDAR, null);
    }
    public static void setSelectCalendar(String sel) {
        Editor e = preferences.edit();
        e.putString(KEY_SELECT_CALENDAR, sel);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 位置情報の許可
    // -----------------------------------------------------------------------------
    public static boolean getLocationPermit() {
        // Reads false when unset, so location stays off until setLocationPermit(true) is called.
        return preferences.getBoolean(KEY_LOCATION_PERMIT, false);
    }
    public static void setLocationPermit(boolean location) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_LOCATION_PERMIT, location);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // スケジュール表示 設定
    // -----------------------------------------------------------------------------
    public static boolean getScheduleDisp() {
        // Without calendar permission this reports false whatever is stored, so a saved true
        // cannot take effect until the permission is granted.
        if (!PermissionUtils.hasCalendarPermission()) {
            return false;
        }
        // With permission granted, an unset key defaults to true.
        return preferences.getBoolean(KEY_SCHEDULE_DISP, true);
    }
    public static void setScheduleDisp(boolean flg) {
        // Storing true has no visible effect without calendar permission, because getScheduleDisp
        // checks permission before reading this key.
        Editor e = preferences.edit();
        e.putBoolean(KEY_SCHEDULE_DISP, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // カレンダー表示 設定（常に表示）
    // -----------------------------------------------------------------------------
    public static boolean getCalendarDisp() {
        // Returns a constant without reading preferences, so the result never depends on the
        // stored calendar_disp value.
        return true;
    }
    public static void setCalendarDisp(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_CALENDAR_DISP, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 日めくり表示 設定（常に表示）
    // -----------------------------------------------------------------------------
    public static boolean getDayCalendarDisp() {
        // Returns a constant without reading preferences, whatever setDayCalendarDisp has stored.
        return true;
    }
    public static void setDayCalendarDisp(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_DAY_CALENDAR_DISP, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // RSSハンコ履歴 表示 設定（常に表示）
    // -----------------------------------------------------------------------------
    public static boolean getSealDisp() {
        // Returns a constant without reading preferences, whatever setSealDisp has stored.
        return true;
    }
    public static void setSealDisp(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_SEAL_DISP, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 取込アイテムNew
    // -----------------------------------------------------------------------------
    public static boolean getItemGetFlag() {
        // Reads false when unset, so no new-item marker shows until setItemGetFlag(true) is
        // called.
        return preferences.getBoolean(KEY_ITEM_GET_FLAG, false);
    }
    public static void setItemGetFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_ITEM_GET_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 机ふだDXアイテムnew
    // -----------------------------------------------------------------------------
    public static boolean getSealGetFlag() {
        return preferences.getBoolean(KEY_SEAL_GET_FLAG, false);
    }
    public static void setSealGetFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_SEAL_GET_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // ホーム画面 NewObj
    // -----------------------------------------------------------------------------
    public static boolean getHomeNewFlag() {
        // Each screen's new marker below has its own key and reads false by default, so setting
        // one screen's flag leaves the others unchanged.
        return preferences.getBoolean(KEY_HOME_NEW_FLAG, false);
    }
    public static void setHomeNewFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_HOME_NEW_FLAG, flg);
        e.apply();
    }
    // -----------------------------------------------------------------------------
    // 地図画面 NewObj
    // -----------------------------------------------------------------------------
    public static boolean getMapNewFlag() {
        return preferences.getBoolean(KEY_MAP_NEW_FLAG, false);
    }
    public static void setMapNewFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MAP_NEW_FLAG, flg);
        e.apply();
    }
    // -----------------------------------------------------------------------------
    // カレンダー画面 NewObj
    // -----------------------------------------------------------------------------
    public static boolean getCalendarNewFlag() {
        return preferences.getBoolean(KEY_CALENDAR_NEW_FLAG, false);
    }
    public static void setCalendarNewFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_CALENDAR_NEW_FLAG, flg);
        e.apply();
    }
    // -----------------------------------------------------------------------------
    // 取込画面 NewObj
    // -----------------------------------------------------------------------------
    public static boolean getMarketNewFlag() {
        return preferences.getBoolean(KEY_MARKET_NEW_FLAG, false);
    }
    public static void setMarketNewFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MARKET_NEW_FLAG, flg);
        e.apply();
    }
    // -----------------------------------------------------------------------------
    // 机ふだ画面 NewObj
    // -----------------------------------------------------------------------------
    public static boolean getSealNewFlag() {
        return preferences.getBoolean(KEY_SEAL_NEW_FLAG, false);
    }
    public static void setSealNewFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_SEAL_NEW_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 取込画面 TutorialEnd
    // -----------------------------------------------------------------------------
    public static boolean getMarketTutorialEndFlag() {
        // Kept separate from the app-wide tutorial flags, and reads false until explicitly set.
        return preferences.getBoolean(KEY_MARKET_TUTORIAL_END_FLAG, false);
    }
    public static void setMarketTutorialEndFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MARKET_TUTORIAL_END_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 取込画面 LoginFlag
    // -----------------------------------------------------------------------------
    public static boolean getMarketLoginFlag() {
        // Reads false when unset. Only this stored boolean is consulted, with no check of any
        // actual session.
        return preferences.getBoolean(KEY_MARKET_LOGIN_FLAG, false);
    }
    public static void setMarketLoginFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MARKET_LOGIN_FLAG, flg);
        e.apply();
    }

    // -----------------------------------------------------------------------------
    // 地図画面 自動検索
    // -----------------------------------------------------------------------------
    public static void setMapAutoSearch(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MAP_AUTO_SEARCH, flg);
        e.apply();
    }
    public static boolean getMapAutoSearch() {
        // Reads true when unset, so automatic search is on until setMapAutoSearch(false) is
        // stored.
        return preferences.getBoolean(KEY_MAP_AUTO_SEARCH, true);
    }

    // -----------------------------------------------------------------------------
    // 地図画面 GPS利用確認
    // -----------------------------------------------------------------------------
    public static void setGpsConfirm(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MAP_GPS_CONFIRM, flg);
        e.apply();
    }
    public static boolean getGpsConfirm() {
        // Reads false when unset, so the confirmation counts as not yet given on a fresh install.
        return preferences.getBoolean(KEY_MAP_GPS_CONFIRM, false);
    }

    // -----------------------------------------------------------------------------
    // 地図画面 スポットヘルプ
    // -----------------------------------------------------------------------------
    public static void setSpotHelp(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_MAP_SPOT_HELP, flg);
        e.apply();
    }
    public static boolean getSpotHelp() {
        // Reads false when unset, the same as an explicitly stored false.
        return preferences.getBoolean(KEY_MAP_SPOT_HELP, false);
    }

    // -----------------------------------------------------------------------------
    // 通知画面 ヘルプ表示
    // -----------------------------------------------------------------------------
    public static void setNotifiHelp(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_NOTIFI_HELP, flg);
        e.apply();
    }
    public static boolean getNotifiHelp() {
        // Reads false when unset, the same as an explicitly stored false.
        return preferences.getBoolean(KEY_NOTIFI_HELP, false);
    }


    // -----------------------------------------------------------------------------
    //　設定画面 通知機能
    // -----------------------------------------------------------------------------
    public static void setNotifiFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_NOTIFI_FLAG, flg);
        e.apply();
    }
    public static boolean getNotifiFlag() {
        // All four notification switches here read true when unset, so notifications start enabled
        // until a false is stored for each.
        return preferences.getBoolean(KEY_NOTIFI_FLAG, true);
    }
    public static void setNotifiOverrideFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_NOTIFI_OVR_FLAG, flg);
        e.apply();
    }
    public static boolean getNotifiOverrideFlag() {
        // Independent of the main notification flag. Reading this does not consult getNotifiFlag.
        return preferences.getBoolean(KEY_NOTIFI_OVR_FLAG, true);
    }
    public static void setNotifiTomorrowFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_NOTIFI_TOMORROW_FLAG, flg);
        e.apply();
    }
    public static boolean getNotifiTomorrowFlag() {
        return preferences.getBoolean(KEY_NOTIFI_TOMORROW_FLAG, true);
    }
    public static void setNotifiTodayFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_NOTIFI_TODAY_FLAG, flg);
        e.apply();
    }
    public static boolean getNotifiTodayFlag() {
        return preferences.getBoolean(KEY_NOTIFI_TODAY_FLAG, true);
    }
    // ---------------------------------------------------------
    // 前日の予定表示時間
    // ---------------------------------------------------------
    public static void setNotifiAlarmTomorrow(int time) {
        Editor e = preferences.edit();
        e.putInt(KEY_NOTIFI_ALARM_TOMORROW, time);
        e.apply();
    }
    public static int getNotifiAlarmTomorrow() {
        // Returns 2000 when unset. The setter accepts any int with no range check, and the stored
        // int is returned unchanged.
        return preferences.getInt(KEY_NOTIFI_ALARM_TOMORROW, 2000);
    }
    // ---------------------------------------------------------
    // 当日の予定表示時間
    // ---------------------------------------------------------
    public static void setNotifiAlarmToday(int time) {
        Editor e = preferences.edit();
        e.putInt(KEY_NOTIFI_ALARM_TODAY, time);
        e.apply();
    }
    public static int getNotifiAlarmToday() {
        // Returns 800 when unset, and applies no range check to stored values, as with the
        // previous-day time.
        return preferences.getInt(KEY_NOTIFI_ALARM_TODAY, 800);
    }

    // -----------------------------------------------------------------------------
    // カメラ使用可否フラグ true:使用可 false:使用不可
    // -----------------------------------------------------------------------------
    public static void setCameraFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_CAMERA_FLAG, flg);
        e.apply();
    }
    public static boolean getCameraFlag() {
        // Reads true when unset, so the camera is treated as usable until false is stored.
        return preferences.getBoolean(KEY_CAMERA_FLAG, true);
    }

    // -----------------------------------------------------------------------------
    // トラッキング日時（キーごとに保存）
    // -----------------------------------------------------------------------------
    public static void setTrackingDate(String key, String date) {
        Editor e = preferences.edit();
        // The caller's key is prefixed with "tracking_", so key "home" is stored as
        // "tracking_home". None of the fixed key constants start with that prefix, so these
        // entries cannot overwrite them. A null key becomes "tracking_null" through string
        // concatenation.
        e.putString("tracking_" + key, date);
        e.apply();
    }
    public static String getTrackingDate(String key) {
        // Must build the same prefixed name as setTrackingDate, and returns null for any key never
        // written.
        return preferences.getString("tracking_" + key, null);
    }

    // -----------------------------------------------------------------------------
    // アプリのアニメーション・ボタンSE
    // -----------------------------------------------------------------------------
    public static void setUISoundFlag(boolean flg) {
        Editor e = preferences.edit();
        e.putBoolean(KEY_UISOUND_FLAG, flg);
        e.apply();
    }
    public static boolean getUISoundFlag() {
        // Reads true when unset, so interface sounds play until setUISoundFlag(false) is stored.
        return preferences.getBoolean(KEY_UISOUND_FLAG, true);
    }

}
