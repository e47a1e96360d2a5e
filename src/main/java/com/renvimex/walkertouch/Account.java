/*
 * Keeps the user's login session with a remote account server and builds the point-earning dialog
 * on top of it. Login opens a web page in ContentsActivity; the page's redirect URI comes back
 * through onResultLogin, which posts the provider token to the login endpoint, saves the returned
 * login token in the "account" SharedPreferences and reports to the LoginCallback held in the
 * static _loginCallback. Later requests read that token with getToken and send it as login_token,
 * either through api (an AsyncTask whose callbacks run on the main thread) or through the blocking
 * *Thread methods, which must run off the main thread. The static _isLogin flag, the cached JSON
 * strings and the single _pointDialog are shared by every caller. serialInputDialog shows one of
 * three tab views, and the free tab picks ad, treasure or countdown content from a chance counter
 * stored on the server.
 */
package com.renvimex.walkertouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the process holds exactly one session, one pending login callback and
 * one open point dialog at a time; callers never create instances.
 */
public class Account
{
	/**
	 * Stored in _loginCallback by login and edit and answered once from onResultLogin or the
	 * do_login request, after which the field is cleared; logout calls onFinish directly without
	 * storing it.
	 */
	public interface LoginCallback {
		public void onFinish();
		public void onError( String message );
	}

	/**
	 * onFinish receives the raw response body, onFailed a short message: api passes "Network
	 * error" when nothing was downloaded, and the JSON handlers above it pass "JSON error",
	 * "canceled", null or the server's "reason" text.
	 */
	public interface ApiListener {
		public void onFinish( String json );
		public void onFailed( String error );
	}

	/**
	 * getPoint reports the "count" field of the item with id "point" in shop "system"; onFailed
	 * takes no reason and covers network, parse and cancel cases alike.
	 */
	public interface GetPointCallback {
		public void onFinish( int point );
		public void onFailed();
	}

	/**
	 * The point flows call onFinish with "point" and "system" and pass the awarded amount as both
	 * point and total; serial_check passes the item ids and counts from the server; the dialog's
	 * cancel button passes "canceled" to onFailed.
	 */
	public interface SerialInputCallback {
		public void onFinish( String item_id, String shop_id, int point, int total );
		public void onFailed( String error );
	}

	public interface AddPointListener {
		public void onFinish();
		public void onFailed( String error );
	}

	/**
	 * These four values match the literal ids 1000 to 1003 given to the serial fields in
	 * makeSerialView and looked up again in serialInputDialog, so the two places must stay in
	 * step.
	 */
	private static final int ID_NUM1 = 1000;
	private static final int ID_NUM2 = 1001;
	private static final int ID_NUM3 = 1002;
	private static final int ID_NUM4 = 1003;

	private static String _loginName = "";

	/**
	 * Base URL used only when the server config has no entry for an endpoint; each getter appends
	 * its own file name to it.
	 */
	private static String ACCOUNT_SERVER_PATH = "https://api.service.example/app/api/account";


	/**
	 * MyApplication.getServerUrl2 supplies the configured URL; an empty or null value selects the
	 * built-in fallback, so for example an absent "account_api" entry gives the base path plus
	 * "/account.php".
	 */
	private static String getAccountEndpoint() {
		String s = MyApplication.getServerUrl2("account_api");
		return TextUtils.isEmpty(s) ? ACCOUNT_SERVER_PATH + "/account.php" : s;
	}

	private static String getLoginEndpoint() {
		String s = MyApplication.getServerUrl2("login_api");
		return TextUtils.isEmpty(s) ? ACCOUNT_SERVER_PATH + "/login.php" : s;
	}

	private static String getLoginPage() {
		String s = MyApplication.getServerUrl2("login_page");
		return TextUtils.isEmpty(s) ? ACCOUNT_SERVER_PATH + "/login.html" : s;
	}

	/**
	 * Unlike the three getters above, the config value is returned as is with no fallback; edit
	 * appends "?token=..." directly to it.
	 */
	private static String getEditPage() {
		String s = MyApplication.getServerUrl2("account_edit_page");
		return s;
	}

	/**
	 * Raw body of the most recent check_login response, stored before it is parsed, so it is set
	 * even when the body is not valid JSON.
	 */
	private static String _lastLoginResult;
	/**
	 * Filled from data.login_message after a successful do_login and handed out once by
	 * getLoginMessage.
	 */
	private static String _loginMessage;

	/**
	 * Read-once accessor: the message is copied, the field is cleared, and a second call returns
	 * null until the next login; after a login whose response had no login_message the value
	 * handed out is the empty string that optString returns.
	 */
	public static String getLoginMessage() {
		log.i( "getLoginMessage(): " + _loginMessage );
		if( _loginMessage == null )
			return null;
		String new_message = new String( _loginMessage );
		_loginMessage = null;
		return new_message;
	}

	/**
	 * Name of the private SharedPreferences file that stores the login token and the two
	 * dialog-shown flags.
	 */
	private static String preference_name = "account";

	/**
	 * Held only in memory and starts false in each process; autoLogin, the login request, logout
	 * and accountDelete are the only writers.
	 */
	private static boolean _isLogin;

	/**
	 * Non-null while a login or edit page is open and waiting for onResultLogin; inLoginProgress
	 * reports exactly this.
	 */
	private static LoginCallback _loginCallback;

	private static Context _appContext;

	public static void onAppCreate( Context context ) {
		_appContext = context;
	}

	public static boolean isLogin() {
		return _isLogin;
	}

    /**
     * Both providers' browser cookies are expired first so the login page asks for a fresh sign-in
     * instead of reusing an existing web session; the result arrives later through onResultLogin.
     */
    public static void login( Context context, LoginCallback callback )
    {
		Account.removeFacebookCookie( context );
		Account.removeGoogleCookie( context );
        _loginCallback = callback;
        openUrl( context, getLoginPage() );
    }

    public static void edit( Context context, LoginCallback callback )
    {
        _loginCallback = callback;
        openUrl( context, getEditPage() + "?token=" + getToken() );
    }

    /**
     * True from login or edit until the login result is handled or login_cancel is called.
     */
    public static boolean inLoginProgress()
    {
        return _loginCallback != null;
    }

    /**
     * Dropping the callback makes inLoginProgress return false; nothing on the server is touched.
     */
    public static void login_cancel()
    {
        _loginCallback = null;
    }

	/**
	 * Logout is local only, with no server request: the flag and stored token are cleared and the
	 * cookies expired before the callback runs, and the push registration data is updated last
	 * with a null token.
	 */
	public static void logout( Context context, LoginCallback callback )
	{
		_isLogin = false;
		Account.removeToken();
		Account.removeFacebookCookie( context );
		Account.removeGoogleCookie( context );
		callback.onFinish();
		Account.setLoginFlagInSNS( _isLogin );
	}

	/**
	 * Passes the current token, or null when f is false, to
	 * RegistrationIntentService.updateUserData so the push registration follows the login state.
	 */
	private static void setLoginFlagInSNS( boolean f )
	{
		HashMap<String, String> user_data = new HashMap<>();
		user_data.put( "token", f ? getToken() : null );
		RegistrationIntentService.updateUserData( user_data );
	}

	/**
	 * Receives the redirect URI of the login page; for example
	 * "...?access_token=abc&mode=google&id=7&name=Ann" leads to login("google", "abc", null, "7",
	 * "Ann", null). When access_token is present the URI must also carry mode, because it is
	 * compared directly; any mode other than "facebook" or "google", or a missing access_token,
	 * reports "Login failed" through _loginCallback.
	 */
	public static void onResultLogin( Uri uri )
	{
		log.i( "Account#onResultLogin uri=" + uri );

		String token = uri.getQueryParameter( "access_token" );
		String expire = uri.getQueryParameter( "expires" );
		String id = uri.getQueryParameter( "id" );
		String name = uri.getQueryParameter( "name" );
		String mode = uri.getQueryParameter( "mode" );
		String refresh_token = uri.getQueryParameter( "refresh_token" );

		// Only whether the secrets are present is logged, never their values.
		log.i( "token=" + ( token != null ? "(set)" : "null" ) );
		log.i( "expire=" + expire );
		log.i( "id=" + id );
		log.i( "name=" + name );
		log.i( "mode=" + mode );
		log.i( "refresh_token=" + ( refresh_token != null ? "(set)" : "null" ) );

		if( token != null )
		{
			if( mode.equals( "facebook" ) )
			{
				login( "facebook", token, expire, id, name, refresh_token );
			}
			else if( mode.equals( "google" ) )
			{
				login( "google", token, expire, id, name, refresh_token );
			} else {
				_isLogin = false;
				_loginCallback.onError( "Login failed" );
				_loginCallback = null;
			}
		} else {
			_isLogin = false;
			_loginCallback.onError( "Login failed" );
			_loginCallback = null;
		}
	}

    /**
     * ContentsActivity reads the "url" and "transition" extras; the context must be able to start
     * activities, which an Activity context can.
     */
    private static void openUrl( Context context, String url )
    {
		Intent intent = new Intent( context, ContentsActivity.class );
		intent.putExtra( "url", url );
		intent.putExtra( "transition", "slide" );
		context.startActivity( intent );
	}

    /**
     * Returns null when no token has been saved or after removeToken; callers that need a session
     * check this with TextUtils.isEmpty.
     */
    public static String getToken() {
		return C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).getString( "token", null );
	}

	/**
	 * apply() writes asynchronously, but the in-memory preferences are updated at once, so a
	 * getToken right after sees the new value.
	 */
	private static void saveToken( String token ) {
        C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).edit().putString( "token", token ).apply();
	}

	private static void removeToken() {
		C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).edit().remove( "token" ).apply();
	}

	/**
	 * Both dialog flags default to true and only ever flip to false through their setters, so each
	 * prompt shows until the app marks it as done.
	 */
	public static boolean isFirstLoginDialog() {
		return C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).getBoolean( "first_login_dialog", true );
	}

	public static void setFirstLoginDialog() {
		C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).edit().putBoolean( "first_login_dialog", false ).apply();
	}

	public static boolean isLoginDialog() {
		return C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).getBoolean( "login_dialog", true );
	}

	public static void setLoginDialog() {
		C.app.getSharedPreferences( preference_name, Context.MODE_PRIVATE ).edit().putBoolean( "login_dialog", false ).apply();
	}

	/**
	 * setLoginDialog runs first, so the login prompt flag is turned off as soon as a provider
	 * login is attempted, even when the server later rejects it. The request goes as GET (post is
	 * false), and expire and refresh_token are sent only when the redirect carried them.
	 */
	private static void login( String provider, String token, String expire, String id, String name, String refresh_token )
	{
		setLoginDialog();

		Map<String, String> query = new HashMap<>();
		query.put( "ctl", "do_login" );
		query.put( "provider", provider );
		query.put( "token", token );
		if( expire != null )
			query.put( "expire", expire );
		query.put( "id", id );
		query.put( "name", name );
		if( refresh_token != null )
			query.put( "refresh_token", refresh_token );

		api( getLoginEndpoint(), null, query, false, new ApiListener() {
			@Override
			public void onFinish(String json) {
				try {
					log.i( "api: result received" );

					JSONObject rootObj = new JSONObject( json );
					// optString yields an empty string for a missing "result", which matches
					// neither "ok" nor "ng" and falls through to the "JSON error" report at the
					// end.
					String result = rootObj.optString( "result" );
					if( result != null ) {
						if( result.equals( "ok" ) ) {
							JSONObject dataObj = rootObj.optJSONObject( "data" );
							if( dataObj != null ) {
								String token = dataObj.optString( "login_token" );
								if( token != null ) {
									// The token is saved before _isLogin is set and the callback
									// runs, so a callback that calls getToken or another API sees
									// the new session.
									saveToken( token );

									String new_login_message = dataObj.optString( "login_message" );
									log.i( "api: login_message=" + new_login_message );
									if( new_login_message != null ) {
										_loginMessage = new String( new_login_message );
									}

									// The callback is cleared after it runs so a later redirect is
									// not delivered to it a second time; setLoginFlagInSNS then
									// sends the freshly saved token.
									_isLogin = true;
									_loginCallback.onFinish();
									_loginCallback = null;

									setLoginFlagInSNS( _isLogin );
									return;
								}
							}
							// Reached when "ok" came without a data object.
							_isLogin = false;
							_loginCallback.onError( "JSON error" );
							_loginCallback = null;
							return;
						}
						else if( result.equals( "ng" ) ) {
							// The server's rejection text in "reason" goes to the caller
							// unchanged.
							_isLogin = false;
							_loginCallback.onError( rootObj.optString( "reason" ) );
							_loginCallback = null;
							return;
						}
					}
				}  catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any result other than "ok" or "ng" and after a parse exception.
				_isLogin = false;
				_loginCallback.onError( "JSON error" );
				_loginCallback = null;
			}

			@Override
			public void onFailed(String error) {
				// Network failures from api arrive here with "Network error".
				_isLogin = false;
				_loginCallback.onError( error );
				_loginCallback = null;
			}
		});
	}

	/**
	 * The flag is cleared before the request so isLogin reports false while the check is in flight
	 * and stays false if it fails.
	 */
	public static void autoLogin( ApiListener callback )
	{
		_isLogin = false;
		checkLogin( callback );
	}

	/**
	 * With no stored token the check fails with a null message and clears the push registration
	 * token without any network request; otherwise it asks the login endpoint to confirm the
	 * stored token with ctl=check_login.
	 */
	private static void checkLogin( final ApiListener callback )
	{
		final String token = getToken();
		if( TextUtils.isEmpty( token ) ) {
			log.i( "checkLogin: token==null" );
			if( callback != null )
				callback.onFailed( null );
			setLoginFlagInSNS( false );
			return;
		}

		Map<String, String> query = new HashMap<>();
		query.put( "ctl", "check_login" );
		query.put( "token", token );

		log.i( "login_endpoint=" + getLoginEndpoint() );
		api( getLoginEndpoint(), null, query, false, new ApiListener() {
			@Override
			public void onFinish(String json) {
				try {
					// Kept before parsing so the last response is recorded even if it is not valid
					// JSON.
					_lastLoginResult = new String(json);

					JSONObject rootObj = new JSONObject( json );
					String result = rootObj.optString( "result" );
					if( result != null ) {
						// On "ok" the caller receives the full response body for its own parsing.
						if( result.equals( "ok" ) ) {
							log.i( "checkLogin: ok" );
							_isLogin = true;
							if( callback != null )
								callback.onFinish( json );
							setLoginFlagInSNS( _isLogin );
							return;
						} else if( result.equals( "ng" ) ) {
							_isLogin = false;
							if( callback != null )
								callback.onFailed( rootObj.optString( "reason" ) );
							setLoginFlagInSNS( _isLogin );
							return;
						}
					}
				} catch( JSONException e ) {
					e.printStackTrace();
				}
				// Unreadable responses and network failures report to the caller but leave
				// _isLogin as autoLogin set it and do not update the push registration.
				if( callback != null )
					callback.onFailed( "JSON error" );
			}

			@Override
			public void onFailed(String error) {
				log.i( "checkLogin: onFailed" );
				if( callback != null )
					callback.onFailed( error );
			}
		});
	}

	/**
	 * Asks the account endpoint to delete the user with ctl=delete_user; with no stored token it
	 * fails at once with a null message.
	 */
	public static void accountDelete( ApiListener callback )
	{
		final String token = getToken();
		if( TextUtils.isEmpty( token ) ) {
			log.i( "accountDelete: token==null" );
			if( callback != null )
				callback.onFailed( null );
			return;
		}

		Map<String, String> query = new HashMap<>();
		query.put( "ctl", "delete_user" );
		query.put( "login_token", token );

		api( getAccountEndpoint(), null, query, false, new ApiListener() {
			@Override
			public void onFinish(String json) {
				try {
					JSONObject rootObj = new JSONObject( json );
					String result = rootObj.optString( "result" );
					if( result != null ) {
						if( result.equals( "ok" ) ) {
							// A confirmed deletion ends the local session like logout does, except
							// that the provider cookies are left in place.
							Account._isLogin = false;
							Account.removeToken();
							if( callback != null )
								callback.onFinish( json );
							setLoginFlagInSNS( _isLogin );
							return;
						} else if( result.equals( "ng" ) ) {
							// A refusal marks the session as still logged in, since the account
							// and token remain.
							Account._isLogin = true;
							if( callback != null )
								callback.onFailed( rootObj.optString( "reason" ) );
							return;
						}
					}
				} catch( JSONException e ) {
					e.printStackTrace();
				}
				if( callback != null )
					callback.onFailed( "JSON error" );
			}

			@Override
			public void onFailed(String error) {
				if( callback != null )
					callback.onFailed( error );
			}
		});
	}

	// ================================================================

	private static void api( String endpoint, final Map<String, String> headers, final Map<String, String> query, boolean post, final ApiListener callback )
	{
		final HttpConnection loader = new HttpConnection();
		loader.setUrl( endpoint );
		loader.addHeader( headers );
		loader.addQuery( query );
		loader.setPostMode( post );

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground( Void... params ) {
				String result = loader.downloadString();
				log.i( "result=" + ( result != null ? "received" : "null" ) );
				return result;
			}

			@Override
			protected void onPostExecute( String result ) {
				if( result == null ) {
					if( callback != null )
						callback.onFailed( "Network error" );
				} else {
					if( callback != null )
						callback.onFinish( result );
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
			}

		};
		task.execute();
	}

	// ================================================================

	public static String readItemListThread()
	{
		final Uri.Builder builder = Uri.parse( getAccountEndpoint() ).buildUpon();
		builder.appendQueryParameter( "ctl", "get_items" );
		builder.appendQueryParameter( "login_token", getToken() );

		HttpConnection loader = new HttpConnection();
		loader.setUrl( builder.build().toString() );

		return loader.downloadString();
	}

	/**
	 * Fetches one item for the given item and shop ids; getPoint uses it with "point" and
	 * "system".
	 */
	public static String readItemThread( String item_id, String shop_id )
    {
        final Uri.Builder builder = Uri.parse( getAccountEndpoint() ).buildUpon();
        builder.appendQueryParameter( "ctl", "get_item" );
        builder.appendQueryParameter( "item_id", item_id );
        builder.appendQueryParameter( "shop_id", shop_id );
        builder.appendQueryParameter( "login_token", getToken() );

        HttpConnection loader = new HttpConnection();
        loader.setUrl( builder.build().toString() );

        return loader.downloadString();
    }

    /**
     * Sends both point and count as decimal strings; addPoint passes 0 for point and the amount to
     * add as count.
     */
    public static String addItemThread( String item_id, String shop_id, int point, int count )
    {
        final Uri.Builder builder = Uri.parse( getAccountEndpoint() ).buildUpon();
        builder.appendQueryParameter( "ctl", "add_item" );
        builder.appendQueryParameter( "item_id", item_id );
        builder.appendQueryParameter( "shop_id", shop_id );
        builder.appendQueryParameter( "point", String.valueOf( point ) );
        builder.appendQueryParameter( "count", String.valueOf( count ) );
        builder.appendQueryParameter( "login_token", getToken() );

        HttpConnection loader = new HttpConnection();
        loader.setUrl( builder.build().toString() );

		return loader.downloadString();
    }

	/**
	 * Same pattern with ctl=delete_item and a count of items to remove.
	 */
	public static String deleteItemThread( String item_id, String shop_id, int count )
	{
		final Uri.Builder builder = Uri.parse( getAccountEndpoint() ).buildUpon();
		builder.appendQueryParameter( "ctl", "delete_item" );
		builder.appendQueryParameter( "item_id", item_id );
		builder.appendQueryParameter( "shop_id", shop_id );
		builder.appendQueryParameter( "count", String.valueOf( count ) );
		builder.appendQueryParameter( "login_token", getToken() );

		HttpConnection loader = new HttpConnection();
		loader.setUrl( builder.build().toString() );

		return loader.downloadString();
	}

	/**
	 * Runs readItemThread("point", "system") on a worker and parses on the main thread; for
	 * example {"result":"ok","data":{"count":120}} gives onFinish(120). A data object without
	 * "count" yields 0 through optInt, while a null body, a non-"ok" result or a parse error calls
	 * onFailed.
	 */
	public static void getPoint( final GetPointCallback callback )
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground( Void... voids ) {
				String result = readItemThread( "point", "system" );
				return result;
			}

			@Override
			protected void onPostExecute( String json ) {
				if( json == null ) {
					if( callback != null )
						callback.onFailed();
					return;
				}
				try {
					JSONObject rootObj = new JSONObject( json );
					String result_text = rootObj.optString( "result" );
					if( result_text != null && result_text.equals( "ok" ) ) {
						JSONObject dataObj = rootObj.optJSONObject( "data" );
						if( dataObj != null ) {
							int count = dataObj.optInt( "count" );
							if( callback != null )
								callback.onFinish( count );
							return;
						}
					}
				} catch( JSONException e ) {
					e.printStackTrace();
				}
				if( callback != null )
					callback.onFailed();
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
				if( callback != null )
					callback.onFailed();
			}
		};
		task.execute();
	}

	/**
	 * Raw get_items body from the last readItems, or null when that download failed; written from
	 * the worker thread and read by getItems.
	 */
	private static String _items_json;

	public static String getItems()
	{
		return _items_json;
    }

	/**
	 * Stores the list body in _items_json and then reports onFinish("") even when the download
	 * returned null, so callers must read getItems and handle a null result themselves.
	 */
	public static void readItems( final ApiListener callback )
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground( Void... voids ) {
				_items_json = readItemListThread();
				return "";
			}

			@Override
			protected void onPostExecute( String result ) {
				if( callback != null )
					callback.onFinish("");
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
				if( callback != null )
					callback.onFailed("canceled");
			}
		};
		task.execute();
	}

	/**
	 * consume is sent as "1" or "0"; serial_check passes true so the server treats the serial as
	 * used when it is valid.
	 */
	public static String serialCheckThread( String serial, boolean consume )
	{
		final Uri.Builder builder = Uri.parse( getAccountEndpoint() ).buildUpon();
		builder.appendQueryParameter( "ctl", "serial_check" );
		builder.appendQueryParameter( "serial", serial );
		builder.appendQueryParameter( "consume", consume ? "1" : "0" );
		builder.appendQueryParameter( "login_token", getToken() );

		HttpConnection loader = new HttpConnection();
		loader.setUrl( builder.build().toString() );

		return loader.downloadString();
	}

	/**
	 * Only a null body is treated as failure here; the JSON is handed unparsed to the listener,
	 * which decides whether the server accepted the serial.
	 */
	public static void serialCheck( final String serial, final boolean consume, final ApiListener callback )
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground( Void... voids ) {
				return serialCheckThread( serial, consume );
			}

			@Override
			protected void onPostExecute( String json ) {
				if( json != null ) {
					if( callback != null )
						callback.onFinish( json );
				} else {
					if( callback != null )
						callback.onFailed( "Network error" );
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
				if( callback != null )
					callback.onFailed( "canceled" );
			}
		};
		task.execute();
	}

	/**
	 * These four blocking reads share one pattern: the ctl value and token are appended to the
	 * account endpoint as a literal query string and the raw body, or null, is returned.
	 */
	public static String readProfileThread( )
	{
		HttpConnection loader = new HttpConnection();
		loader.setUrl( getAccountEndpoint() + "?ctl=read_profile&login_token=" + getToken() );

		return loader.downloadString();
	}

	public static String readPostsThread( )
	{
		HttpConnection loader = new HttpConnection();
		loader.setUrl( getAccountEndpoint() + "?ctl=read_posts&login_token=" + getToken() );

		return loader.downloadString();
	}

	public static String readPhotosThread( )
	{
		final HttpConnection loader = new HttpConnection();
		loader.setUrl( getAccountEndpoint() + "?ctl=read_photos&login_token=" + getToken() );

		return loader.downloadString();
	}

	public static String readLatestThread( )
	{
		HttpConnection loader = new HttpConnection();
		loader.setUrl( getAccountEndpoint() + "?ctl=read_latest&login_token=" + getToken() );

		return loader.downloadString();
	}

	/**
	 * Filled by readFacebook and read by the two getters below; both stay null until a
	 * readFacebook finishes.
	 */
	private static String _profile_json;
	private static String _latest_json;

	/**
	 * Clearing both caches makes getFacebookEvent return an empty list until the next
	 * readFacebook.
	 */
	public static void resetFacebook() {
		_profile_json = null;
		_latest_json = null;
	}

	public static String getFacebookProfile() {
		return _profile_json;
	}

	public static String getFacebookLatest() {
		return _latest_json;
	}

	/**
	 * The profile and latest reads run one after the other on the same worker thread, and
	 * onFinish("") signals completion even when either of them returned null; callers then read
	 * the cached strings through the getters.
	 */
	public static void readFacebook(final ApiListener callback) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				_profile_json = readProfileThread();
				log.i("_profile_json=" + _profile_json);

				_latest_json = readLatestThread();
				log.i("_latest_json=" + _latest_json);
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				if (callback != null)
					callback.onFinish("");
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
				if (callback != null)
					callback.onFailed("canceled");
			}
		};
		task.execute();
	}

	/**
	 * Converts the entries of data.events.data in the cached latest JSON into ScheduleData rows.
	 * The list is empty when the user is not logged in, nothing is cached, result is not "ok",
	 * events or its data array is absent, or the body cannot be parsed; with result "ok" the data
	 * object has to be present.
	 */
	public static ArrayList<CalendarDao.ScheduleData> getFacebookEvent() {
		ArrayList<CalendarDao.ScheduleData> sarray = new ArrayList<>();
		if( Account.isLogin() ) {
			String result = Account.getFacebookLatest();
			if (result != null) {
				try {
					JSONObject rootObj = new JSONObject(result);
					if (rootObj.optString("result").equals("ok")) {
						JSONObject dataObj = rootObj.optJSONObject("data");
						JSONObject eventsObj = dataObj.optJSONObject("events");
						if (eventsObj != null) {
							JSONArray dataAry = eventsObj.optJSONArray("data");
							if (dataAry != null) {
								if (dataAry.length() > 0) {
									for (int i = 0; i < dataAry.length(); i++) {
										CalendarDao.ScheduleData s = new CalendarDao.ScheduleData();

										JSONObject obj = dataAry.optJSONObject(i);

										String title = obj.optString("name");
										String description = obj.optString("description");
										// The pattern expects a numeric offset such as +0900 after
										// the seconds; both begin and end are then set to UTC.
										Calendar start = C.stringToCalendar(obj.optString("start_time"), "yyyy-MM-dd'T'HH:mm:ssZ");
										start.setTimeZone( C.tz_UTC );
										// optString with a null default returns null only when the
										// key is absent; in that case end is a copy of start plus
										// one second so the event still has a length.
										String end_time = obj.optString( "end_time", null );
										Calendar end = end_time!=null ?
											C.stringToCalendar(end_time, "yyyy-MM-dd'T'HH:mm:ssZ") :
												(Calendar)start.clone();
										if( end_time==null )
											end.add( Calendar.SECOND, 1 );
										end.setTimeZone( C.tz_UTC );

										String eventLocation = "";
										JSONObject place = obj.optJSONObject("place");
										if (place != null) {
											eventLocation = place.optString("name");
										}
										String eventId = obj.optString("id");
										// These rows do not come from the device calendar, so the
										// provider ids and times are zero and isFacebook with
										// facebookId mark where they came from.
										s.instanceId = 0;
										s.eventId = 0;
										s.calendarId = 0;

										s.title = title;
										s.eventLocation = eventLocation;
										s.description = description;
										s.rRule = "";
										s.organizer = "";
										// CalendarContract exists from API 14, so older devices
										// get the plain value 0.
										if (Build.VERSION.SDK_INT >= 14) {
											s.accessLevel = CalendarContract.Events.ACCESS_DEFAULT;
										} else {
											s.accessLevel = 0;
										}
										s.begin = start;
										s.end = end;
										s.dtstart = 0;
										s.dtend = 0;
										s.allDay = false;
										s.hasAlarm = false;
										s.guestsCanModify = false;
										s.isFacebook = true;
										s.facebookId = eventId;

										sarray.add(s);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sarray;
	}

	/**
	 * Builds the events page URL from the id and opens it as web contents with the slide
	 * transition.
	 */
	public static void openFacebookEvent(Activity activity, String id) {
		MyApplication.CONTENTS_DATA contentsData = new MyApplication.CONTENTS_DATA();
		contentsData.url = "https://www.facebook.com/events/" + id;
		contentsData.type = "webcontents";
		contentsData.transition = "slide";
		MyApplication.dispContents( activity, contentsData );
	}

	// ================================================================

	private static void message( Context context, String title, String text )
	{
		message( context, title, text, null );
	}

	/**
	 * The OK handler is empty because AlertDialog buttons dismiss the dialog themselves;
	 * close_task runs from the dismiss listener, so it also runs when the dialog is closed by back
	 * or an outside tap, once per dialog.
	 */
	private static void message( Context context, String title, String text, final Runnable close_task )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setTitle( title );
		builder.setMessage( text );
		builder.setPositiveButton( R.string.serial_input_message_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if( close_task != null )
					close_task.run();
			}
		});
		dialog.show();
	}

	// ================================================================

	private static void makeChanceViewCountdown( final Context context, SerialInputCallback callback, LinearLayout baseLayout )
	{
		TextView t1 = new TextView( context );
		t1.setText( MyApplication.systemConfig.countdownText );
		t1.setTextSize( 16 );
		FONT.setTextFontMode( t1, 0 );
		LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t1layout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( t1, t1layout );

		final boolean[] active = new boolean[ 1 ];
		active[ 0 ] = true;
		final Runnable[] tasks = new Runnable[ 1 ];
		tasks[ 0 ] = null;
		final Handler handler = new Handler();
		final TextView timer = new TextView( context ) {
			@Override
			public void onDetachedFromWindow() {
				super.onDetachedFromWindow();
				active[ 0 ] = false;
				handler.removeCallbacks( tasks[ 0 ] );
			}
		};
		timer.setText( "" );
		timer.setTextSize( 16 );
		LinearLayout.LayoutParams timer_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		timer_params.setMargins( 0, (int)C.dpScale( 16 ), 0, (int)C.dpScale( 16 ) );
		timer_params.gravity = Gravity.CENTER_HORIZONTAL;
		baseLayout.addView( timer, timer_params );

		tasks[ 0 ] = new Runnable() {
			@Override
			public void run() {
				// Example: chanceTime 1000, countdownInterval 3600 and a clock of 2000 seconds
				// give t = 2600, shown as 00:43:20; once the time has passed the value is clamped
				// to 0 and the text stays 00:00:00.
				int t = (int)(MyApplication.systemConfig.chanceTime + MyApplication.systemConfig.countdownInterval - System.currentTimeMillis() / 1000);
				if( t < 0 )
					t = 0;
				int hour = t / 3600;
				t -= hour * 3600;
				int minute = t / 60;
				t -= minute * 60;
				int second = t;
				timer.setText( String.format( Locale.US, "%02d:%02d:%02d", hour, minute, second ) );

				// Rescheduling every 500 ms keeps the seconds display current; the flag turns
				// false on detach so the loop ends.
				if( active[ 0 ] )
					handler.postDelayed( this, 500 );
			}
		};
		handler.postDelayed( tasks[ 0 ], 500 );
	}

	/**
	 * Shows one advert chosen at random from adLinks, which must hold at least one entry; tapping
	 * it saves the new chance state, then grants ad.point points and opens ad.url. With three ads,
	 * Math.random() * 3 lies in [0, 3) and the cast picks index 0, 1 or 2.
	 */
	private static void makeChanceViewAd( final Context context, final SerialInputCallback callback, LinearLayout baseLayout )
	{
		TextView t1 = new TextView( context );
		t1.setText( MyApplication.systemConfig.adText1 );
		t1.setTextSize( 16 );
		FONT.setTextFontMode( t1, 0 );
		LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t1layout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( t1, t1layout );

		final AlertDialog[] _progress = new AlertDialog[ 1 ];
		_progress[ 0 ] = null;

		int rand = (int)(Math.random() * MyApplication.systemConfig.adLinks.length);
		final MyApplication.SystemConfig.AdLink ad = MyApplication.systemConfig.adLinks[ rand ];

		// Runs only after the chance data was saved; it closes the point dialog directly, then
		// adds the points and, after the server confirms them, opens the advert page in the host
		// Activity, which the context must be.
		final Runnable point_get_task = new Runnable() {
			public void run() {
				_pointDialog.dismiss();
				_pointDialog = null;

				addPoint( context, ad.point, false, new AddPointListener() {
					@Override
					public void onFinish() {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFinish( "point", "system", ad.point, ad.point );

						MyApplication.CONTENTS_DATA data = new MyApplication.CONTENTS_DATA();
						data.type = "web";
						data.url = ad.url;
						MyApplication.dispContents( (Activity)context, data );
					}

					@Override
					public void onFailed( String error ) {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFailed( error );
					}
				} );
			}
		};

		// 表示
		int height = (int)C.dpScale( 144 );

		AsyncImageView a = new AsyncImageView( context );
		a.requestImageCache( ad.imageUrl );
		a.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				GA.obj().category( "Charge" ).action( "Tap" ).label("Ad" ).send();

				_progress[ 0 ] = MyApplication.makeLoadingDialog( context, context.getString( R.string.serial_input_checking ) );
				_progress[ 0 ].show();

				// The local counter is updated before the save so the next dialog sees it; with
				// chanceTime 5000 and chanceCount 1 the stored value is {"time":5000,"count":1}.
				// Because the save comes first, a later addPoint failure still uses up the chance.
				MyApplication.systemConfig.chanceTime = System.currentTimeMillis() / 1000;
				MyApplication.systemConfig.chanceCount++;

				Map<String, String> query = new HashMap<>();
				query.put( "ctl", "user_data_save" );
				query.put( "login_token", Account.getToken() );
				query.put( "id", "_system" );
				query.put( "key", "chance_dialog_data" );
				query.put( "value", String.format( Locale.US, "{\"time\":%d,\"count\":%d}", MyApplication.systemConfig.chanceTime, MyApplication.systemConfig.chanceCount ) );
				Account.api( getAccountEndpoint(), null, query, false, new ApiListener() {
					@Override
					public void onFinish( String json ) {
						String error_string = null;
						try {
							JSONObject rootObj = new JSONObject( json );
							String result = rootObj.optString("result");
							if( result != null ) {
								if( result.equals( "ok" ) ) {
									point_get_task.run();
								} else {
									error_string = rootObj.optString( "reason" );
									if( callback != null )
										callback.onFailed( error_string != null ? error_string : "Unknown error." );
								}
							} else {
								if( callback != null )
									callback.onFailed( "Network error." );
							}
						} catch( JSONException e ) {
							e.printStackTrace();
							if( callback != null )
								callback.onFailed( "Network error." );
						}
						_progress[ 0 ].dismiss();
					}

					@Override
					public void onFailed( String error ) {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFailed( error != null ? error : "Unknown error." );
					}
				} );
            }
        });
		// The advert image is 144 dp tall and twice that wide, centred in the column.
		LinearLayout.LayoutParams alayout = new LinearLayout.LayoutParams( height * 2, height );
		alayout.gravity = Gravity.CENTER_HORIZONTAL;
		baseLayout.addView( a, alayout );

		TextView t2 = new TextView( context );
		t2.setText( ad.text );
		t2.setTextSize( 16 );
		t2.setGravity( Gravity.CENTER );
		FONT.setTextFontMode( t2, 0 );
		LinearLayout.LayoutParams t2layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t2layout.setMargins( 0, (int)C.dpScale( 16 ), 0, 0 );
		t2layout.gravity = Gravity.CENTER_HORIZONTAL;
		baseLayout.addView( t2, t2layout );
	}

	/**
	 * Shows three closed chests holding the three configured treasure points in one of three
	 * rotated orders; the first tap opens that chest, and after 500 ms the chance state is saved
	 * and the chest's point value is granted. Later taps are ignored because _selected_view is
	 * already set.
	 */
	private static void makeChanceViewTresure( final Context context, final SerialInputCallback callback, LinearLayout baseLayout )
	{
		TextView t1 = new TextView( context );
		t1.setText( MyApplication.systemConfig.treasureText1 );
		t1.setTextSize( 16 );
		FONT.setTextFontMode( t1, 0 );
		LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t1layout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( t1, t1layout );

		final ImageView box1 = new ImageView( context );
		final ImageView box2 = new ImageView( context );
		final ImageView box3 = new ImageView( context );

		box1.setImageResource( R.drawable.chest_close_selector );
		box2.setImageResource( R.drawable.chest_close_selector );
		box3.setImageResource( R.drawable.chest_close_selector );

		final AlertDialog[] _progress = new AlertDialog[ 1 ];
		_progress[ 0 ] = null;

		final ImageView[] _selected_view = new ImageView[ 1 ];
		_selected_view[ 0 ] = null;
		final Handler _handler = new Handler();

		// Picks the open-chest image by value: with points 10, 30 and 50 configured as 1, 2 and 3,
		// a chest tagged 10 shows the small image, 30 the medium one and 50 the large one; when
		// two configured values are equal the first match wins.
		class TreasureOpenClass {
			public void open( ImageView view, int point )
			{
				if( point == MyApplication.systemConfig.treasurePoint1 ) {
					view.setImageResource( R.drawable.chest_open_s );
				} else if( point == MyApplication.systemConfig.treasurePoint2 ) {
					view.setImageResource( R.drawable.chest_open_m );
				} else {
					view.setImageResource( R.drawable.chest_open_l );
				}
			}
		}

		final TreasureOpenClass _treasure = new TreasureOpenClass();

		// Runs after the chance data was saved; the point amount is read back from the selected
		// chest's tag, which holds an Integer set by the switch below.
		final Runnable _good_task2 = new Runnable() {
			public void run() {
				log.i( "_good_task2" );

				closePointDialog();

				final int point = (Integer)_selected_view[ 0 ].getTag();
				addPoint( context, point, false, new AddPointListener() {
					@Override
					public void onFinish() {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFinish( "point", "system", point, point );
					}

					@Override
					public void onFailed( String error ) {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFailed( error );
					}
				} );
			}
		};

		// Closes the point dialog and saves the updated chance time and count before any points
		// are granted; only a server "ok" continues to _good_task2.
		final Runnable _good_task = new Runnable() {
			public void run() {
				closePointDialog();

				_progress[ 0 ] = MyApplication.makeLoadingDialog( context, context.getString( R.string.serial_input_checking ) );

				MyApplication.systemConfig.chanceTime = System.currentTimeMillis() / 1000;
				MyApplication.systemConfig.chanceCount++;

				Map<String, String> query = new HashMap<>();
				query.put( "ctl", "user_data_save" );
				query.put( "login_token", Account.getToken() );
				query.put( "id", "_system" );
				query.put( "key", "chance_dialog_data" );
				query.put( "value", String.format( Locale.US, "{\"time\":%d,\"count\":%d}", MyApplication.systemConfig.chanceTime, MyApplication.systemConfig.chanceCount ) );
				Account.api( getAccountEndpoint(), null, query, false, new ApiListener() {
					@Override
					public void onFinish( String json ) {
						String error_string = null;
						try {
							JSONObject rootObj = new JSONObject( json );
							String result = rootObj.optString("result");
							if( result != null ) {
								if( result.equals( "ok" ) ) {
									_good_task2.run();
									return;
								} else {
									error_string = rootObj.optString( "reason" );
									if( callback != null )
										callback.onFailed( error_string != null ? error_string : "Unknown error." );
								}
							} else {
								if( callback != null )
									callback.onFailed( "Network error." );
							}
						} catch( JSONException e ) {
							e.printStackTrace();
							if( callback != null )
								callback.onFailed( "Network error." );
						}
						_progress[ 0 ].dismiss();
					}

					@Override
					public void onFailed( String error ) {
						_progress[ 0 ].dismiss();
						if( callback != null )
							callback.onFailed( error != null ? error : "Unknown error." );
					}
				} );
			}
		};

		// r is 0, 1 or 2; each case is a rotation of the three values, so each chest receives each
		// value with equal chance, while only three of the six possible orders occur.
		int r = (int)(Math.random() * 3);
		switch( r ) {
			case 0:
				box1.setTag( MyApplication.systemConfig.treasurePoint1 );
				box2.setTag( MyApplication.systemConfig.treasurePoint2 );
				box3.setTag( MyApplication.systemConfig.treasurePoint3 );
				break;
			case 1:
				box1.setTag( MyApplication.systemConfig.treasurePoint3 );
				box2.setTag( MyApplication.systemConfig.treasurePoint1 );
				box3.setTag( MyApplication.systemConfig.treasurePoint2 );
				break;
			case 2:
				box1.setTag( MyApplication.systemConfig.treasurePoint2 );
				box2.setTag( MyApplication.systemConfig.treasurePoint3 );
				box3.setTag( MyApplication.systemConfig.treasurePoint1 );
				break;
		}
		box1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first chest tapped is kept, so a second tap during the 500 ms delay or
				// afterwards cannot open another chest or grant points twice.
				if( _selected_view[ 0 ] != null )
					return;
				GA.obj().category( "Charge" ).action( "Tap" ).label("Box1" ).send();
				_selected_view[ 0 ] = box1;
				_treasure.open( box1, (Integer)box1.getTag() );
				_handler.postDelayed( new Runnable() {
					@Override
					public void run() {
						_good_task.run();
					}
				}, 500 );
			}
		});
		box2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( _selected_view[ 0 ] != null )
					return;
				GA.obj().category( "Charge" ).action( "Tap" ).label("Box2" ).send();
				_selected_view[ 0 ] = box2;
				_treasure.open( box2, (Integer)box2.getTag() );
				_handler.postDelayed( new Runnable() {
					@Override
					public void run() {
						_good_task.run();
					}
				}, 500 );
			}
		});
		box3.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( _selected_view[ 0 ] != null )
					return;
				GA.obj().category( "Charge" ).action( "Tap" ).label("Box3" ).send();
				_selected_view[ 0 ] = box3;
				_treasure.open( box3, (Integer)box3.getTag() );
				_handler.postDelayed( new Runnable() {
					@Override
					public void run() {
						_good_task.run();
					}
				}, 500 );
			}
		});
		// Width 0 with weight 1 gives the three chests equal thirds of the row, each 50 dp tall.
		LinearLayout boxes = new LinearLayout( context );
		boxes.setOrientation( LinearLayout.HORIZONTAL );

		int box_size = (int)C.dpScale( 50 );

		LinearLayout.LayoutParams b1layout = new LinearLayout.LayoutParams(
				0, box_size );
		b1layout.weight = 1.0f;
		boxes.addView( box1, b1layout );

		LinearLayout.LayoutParams b2layout = new LinearLayout.LayoutParams(
				0, box_size );
		b2layout.weight = 1.0f;
		boxes.addView( box2, b2layout );

		LinearLayout.LayoutParams b3layout = new LinearLayout.LayoutParams(
				0, box_size );
		b3layout.weight = 1.0f;
		boxes.addView( box3, b3layout );

		LinearLayout.LayoutParams boxeslayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		boxeslayout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( boxes, boxeslayout );
	}

	/**
	 * Returns the empty column at once and fills it only after the server replies, so the dialog
	 * first appears without content under a loading dialog. The chance values are reset to zero
	 * before loading so a failed load does not leave a previous user's counts.
	 */
	private static LinearLayout makeChanceView( Context context, SerialInputCallback callback )
	{
		final Context _context = context;
		final SerialInputCallback _callback = callback;

		final LinearLayout baseLayout = new LinearLayout( context );
		baseLayout.setOrientation( LinearLayout.VERTICAL );

		final AlertDialog _dialog = MyApplication.makeLoadingDialog( context, context.getString( R.string.serial_input_checking ) );
		_dialog.show();

		// データをサーバーからダウンロードする
		MyApplication.systemConfig.chanceTime = 0;
		MyApplication.systemConfig.chanceCount = 0;

		final Map<String, String> query = new HashMap<>();
		query.put( "ctl", "user_data_load" );
		query.put( "login_token", Account.getToken() );
		query.put( "id", "_system" );
		query.put( "key", "chance_dialog_data" );
		Account.api( getAccountEndpoint(), null, query, false, new ApiListener() {
			@Override
			public void onFinish( String json ) {
				_dialog.dismiss();

				String error_string = null;

				try {
					JSONObject rootObj = new JSONObject( json );
					String result = rootObj.optString("result");
					if( result != null ) {
						if( result.equals( "ok" ) ) {
							JSONObject dataObj = rootObj.optJSONObject("data");
							// With result "ok" the server has to send a data object; keys or its
							// chance_dialog_data entry may be missing.
							JSONObject keysObj = dataObj.optJSONObject("keys");

							String dataString = null;
							if( keysObj != null )
								dataString = keysObj.optString("chance_dialog_data");
							// A missing or empty stored value is treated as no chance used yet,
							// time 0 and count 0.
							if( TextUtils.isEmpty(dataString) )
								dataString = "{\"time\":0,\"count\":0}";

							JSONObject dataObj2 = new JSONObject( dataString );

							log.i( "time: " + MyApplication.systemConfig.chanceTime );
							log.i( "count: " + MyApplication.systemConfig.chanceCount );

							MyApplication.systemConfig.chanceTime = dataObj2.optLong( "time" );
							MyApplication.systemConfig.chanceCount = dataObj2.optInt( "count" );

							// カウントのリセット
							if( MyApplication.systemConfig.chanceTime + MyApplication.systemConfig.countdownInterval < System.currentTimeMillis() / 1000 )
								MyApplication.systemConfig.chanceCount = 0;

							// Counts 0 and 1 show an advert when adLinks is configured, a count up
							// to 2 shows the chests (including 0 and 1 when there are no adverts),
							// and 3 or more shows the countdown until the interval resets the
							// count.
							if( MyApplication.systemConfig.chanceCount < 2 && MyApplication.systemConfig.adLinks != null ) {
								// 広告
								makeChanceViewAd( _context, _callback, baseLayout );
							} else if( MyApplication.systemConfig.chanceCount <= 2 ) {
								// 宝箱
								makeChanceViewTresure( _context, _callback, baseLayout );
							} else {
								// 待ち時間
								makeChanceViewCountdown( _context, _callback, baseLayout );
							}
						} else {
							// Any result other than "ok" reports the server's reason; a parse
							// error or missing body reports "Network error.".
							error_string = rootObj.optString( "reason" );
							if( _callback != null )
								_callback.onFailed( error_string != null ? error_string : "Unknown error." );
						}
					} else {
						if( _callback != null )
							_callback.onFailed( "Network error." );
					}
				} catch( JSONException e ) {
					e.printStackTrace();
					if( _callback != null )
						_callback.onFailed( "Network error." );
				}
			}

			@Override
			public void onFailed( String error ) {
				_dialog.dismiss();
				if( _callback != null )
					_callback.onFailed( error != null ? error : "Unknown error." );
			}
		} );

		return baseLayout;
	}

	/**
	 * The one point dialog currently open; serialInputDialog sets it, and closePointDialog, the
	 * advert flow and the cancel button clear it.
	 */
	private static Dialog _pointDialog;

	/**
	 * Safe to call repeatedly: it dismisses and forgets the dialog only when one is recorded.
	 */
	private static void closePointDialog()
	{
		if( _pointDialog != null ) {
			_pointDialog.dismiss();
			_pointDialog = null;
		}
	}

	/**
	 * Lists one caption and image per chargeLinks entry, so chargeLinks must not be null. A tap
	 * replaces every "__TEL__" in link.url with the device line number, or with an empty string
	 * when it is unavailable or reading it throws SecurityException; "pay?tel=__TEL__" thus
	 * becomes "pay?tel=" without permission. replaceAll treats "__TEL__" as a regular expression,
	 * which here has no special characters.
	 */
	private static LinearLayout makeChargeView( Context context, SerialInputCallback callback )
	{
		final Context _context = context;
		final SerialInputCallback _callback = callback;

		LinearLayout baseLayout = new LinearLayout( context );
		baseLayout.setOrientation( LinearLayout.VERTICAL );

		TextView t1 = new TextView( context );
		t1.setText( MyApplication.systemConfig.chargeText1 );
		t1.setTextSize( 16 );
		FONT.setTextFontMode( t1, 0 );

		LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t1layout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( t1, t1layout );

		int height = (int)C.dpScale( 96 );
		for( int i = 0; i < MyApplication.systemConfig.chargeLinks.length; i++ ) {
			final MyApplication.SystemConfig.ChargeLink link = MyApplication.systemConfig.chargeLinks[ i ];

			TextView t12 = new TextView( context );
			t12.setText( link.text );
			t12.setTextSize( 16 );
			t12.setGravity( Gravity.CENTER );
			FONT.setTextFontMode( t12, 0 );
			LinearLayout.LayoutParams t12layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			t12layout.setMargins( 0, (int)C.dpScale( 8 ), 0, 0 );
			t12layout.gravity = Gravity.CENTER_HORIZONTAL;
			baseLayout.addView( t12, t12layout );

			AsyncImageView a = new AsyncImageView( context );
			a.requestImageCache( link.imageUrl );
			a.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication.CONTENTS_DATA data = new MyApplication.CONTENTS_DATA();
					data.type = "webcontents";
					String tel = "";
					try {
						TelephonyManager tm = (TelephonyManager)_context.getSystemService( Context.TELEPHONY_SERVICE );
						String line1Number = tm.getLine1Number();
						if( line1Number != null )
							tel = line1Number;
					} catch( SecurityException e ) {
					}
					data.url = link.url.replaceAll( "__TEL__", tel );
					MyApplication.dispContents( (Activity)_context, data );
				}
			});
			LinearLayout.LayoutParams alayout = new LinearLayout.LayoutParams( height * 2, height );
			alayout.gravity = Gravity.CENTER_HORIZONTAL;
			baseLayout.addView( a, alayout );
		}
		return baseLayout;
	}

	/**
	 * Builds the serial tab: an optional header text, an optional pill button and banner image per
	 * serialLinks entry, then four number fields separated by short dashes and an instruction
	 * line. The fields are read back by id in serialInputDialog.
	 */
	private static LinearLayout makeSerialView( Context context, SerialInputCallback callback )
	{
		final Context _context = context;
		final SerialInputCallback _callback = callback;

		LinearLayout baseLayout = new LinearLayout( context );
		baseLayout.setOrientation( LinearLayout.VERTICAL );

		if( !TextUtils.isEmpty( MyApplication.systemConfig.serialText1 ) ) {
			TextView t1 = new TextView(context);
			t1.setText(MyApplication.systemConfig.serialText1);
			t1.setTextSize(16);
			FONT.setTextFontMode(t1, 0);

			LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			t1layout.setMargins((int) C.dpScale(16), (int) C.dpScale(16), (int) C.dpScale(16), 0);
			baseLayout.addView(t1, t1layout);
		}

		if( MyApplication.systemConfig.serialLinks != null && MyApplication.systemConfig.serialLinks.length > 0 ) {
			for( final MyApplication.SystemConfig.SerialLink link: MyApplication.systemConfig.serialLinks ) {
				// A corner radius of half the 32 dp height makes the button ends fully round; the
				// second drawable is the selector's alternate state colour.
				int height = (int)C.dpScale( 32 );
				float radius = (float)(height/2);

				Drawable d = C.makeRoundRectDrawable( radius, Color.rgb( 36, 117, 238 ) );
				Drawable d2 = C.makeRoundRectDrawable( radius, Color.rgb( 36, 153, 234 ) );
				StateListDrawable dd = C.makeSimpleSelector( d, d2 );

				Button b = new Button( context );
				b.setTag( link.url );
				b.setBackground( dd );
                b.setPadding( 0, 0, 0, 0 );
                b.setTextColor( Color.WHITE );
				b.setText( link.text );
				b.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyApplication.CONTENTS_DATA data = new MyApplication.CONTENTS_DATA();
						data.type = "web";
						data.url = (String)v.getTag();
						MyApplication.dispContents( (Activity) _context, data );
					}
				} );
				LinearLayout.LayoutParams blayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, height );
				blayout.setMargins( 0, (int) C.dpScale( 8 ), 0, 0 );
				blayout.gravity = Gravity.CENTER_HORIZONTAL;
				baseLayout.addView( b, blayout );

				// The same variable is reused for the banner height, 64 dp across the full width.
				height = (int)C.dpScale( 64 );

				AsyncImageView a = new AsyncImageView( context );
				a.requestImageCache( link.imageUrl );
				LinearLayout.LayoutParams alayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height );
				alayout.setMargins( 0, (int)C.dpScale( 8 ), 0, 0 );
				alayout.gravity = Gravity.CENTER_HORIZONTAL;
				baseLayout.addView( a, alayout );
			}
		}

		LinearLayout ll = new LinearLayout( context );
		ll.setOrientation( LinearLayout.HORIZONTAL );

		EditText e1 = new EditText( context );
		// These ids are the values findViewById uses in serialInputDialog to collect the four
		// groups.
		e1.setId( 1000 );
		e1.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER );
		e1.setHint( "0000" );
		e1.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 4 ) } );

		EditText e2 = new EditText( context );
		e2.setId( 1001 );
		e2.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER );
		e2.setHint( "0000" );
		e2.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 4 ) } );

		EditText e3 = new EditText( context );
		e3.setId( 1002 );
		e3.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER );
		e3.setHint( "0000" );
		e3.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 4 ) } );

		EditText e4 = new EditText( context );
		e4.setId( 1003 );
		e4.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER );
		// The last group's hint shows three or four digits; every field is limited to four
		// characters and numeric input.
		e4.setHint( "000(0)" );
		e4.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 4 ) } );

		View v1 = new View( context );
		View v2 = new View( context );
		View v3 = new View( context );

		v1.setBackgroundColor( Color.BLACK );
		v2.setBackgroundColor( Color.BLACK );
		v3.setBackgroundColor( Color.BLACK );

        // Weights 3, 1, 3, 1, 3, 1, 3 total 16, so each field takes 3/16 of the row width and each
        // 2-pixel-high black dash 1/16.
        LinearLayout.LayoutParams e1layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
        e1layout.weight = 3;
        e1layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( e1, e1layout );
		LinearLayout.LayoutParams v1layout = new LinearLayout.LayoutParams(
                0, 2 );
		v1layout.weight = 1;
		v1layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( v1, v1layout );

		LinearLayout.LayoutParams e2layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
		e2layout.weight = 3;
		e2layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( e2, e2layout );
		LinearLayout.LayoutParams v2layout = new LinearLayout.LayoutParams( 0, 2 );
		v2layout.weight = 1;
		v2layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( v2, v2layout );

		LinearLayout.LayoutParams e3layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
		e3layout.weight = 3;
		e3layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( e3, e3layout );
		LinearLayout.LayoutParams v3layout = new LinearLayout.LayoutParams( 0, 2 );
		v3layout.weight = 1;
		v3layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( v3, v3layout );

		LinearLayout.LayoutParams e4layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT );
		e4layout.weight = 3;
		e4layout.gravity = Gravity.CENTER_VERTICAL;
		ll.addView( e4, e4layout );

		LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		llayout.gravity = Gravity.CENTER;
		baseLayout.addView( ll, llayout );

		TextView t7 = new TextView( context );
		t7.setGravity( Gravity.CENTER );
		t7.setText( R.string.serial_input_text );
		t7.setTextSize( 16 );
		FONT.setTextFontMode( t7, 0 );
		LinearLayout.LayoutParams t7layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		t7layout.setMargins( 0, (int)C.dpScale( 16 ), 0, (int)C.dpScale( 16 ) );
		t7layout.gravity = Gravity.CENTER;
		baseLayout.addView( t7, t7layout );

		return baseLayout;
	}

	/**
	 * Opens the free tab by default.
	 */
	public static void serialInputDialog( Context context, SerialInputCallback callback )
	{
		serialInputDialog( context, callback, 0 );
	}

	/**
	 * Builds a tab bar of two titles, plus a third when chargeLinks is configured; tapping a title
	 * closes the current dialog and opens a new one in that mode. Mode 0 shows the free chance
	 * view, 1 the serial view and any other value the charge view, and the chosen title is
	 * underlined. Only mode 1 gets an enter button.
	 */
	public static void serialInputDialog( final Context context, final SerialInputCallback callback, final int mode )
	{
		final LinearLayout baseLayout = new LinearLayout( context );
		baseLayout.setOrientation( LinearLayout.VERTICAL );

		LinearLayout titlebarLayout = new LinearLayout( context );
		titlebarLayout.setOrientation( LinearLayout.HORIZONTAL );

		TextView t1 = new TextView( context );
		t1.setText( R.string.point_charge_free );
		t1.setTextColor( Color.rgb( 250, 110, 0 ) );
		t1.setTextSize( 20 );
		t1.setGravity( Gravity.CENTER );
		LinearLayout.LayoutParams t1layout = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT );
		t1layout.weight = 1.0f;
		titlebarLayout.addView( t1, t1layout );
		t1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePointDialog();
				serialInputDialog( context, callback, 0 );
			}
		});

		TextView t2 = new TextView( context );
		t2.setText( R.string.point_charge_serial );
		t2.setTextColor( Color.rgb( 250, 110, 0 ) );
		t2.setTextSize( 20 );
		t2.setGravity( Gravity.CENTER );
		LinearLayout.LayoutParams t2layout = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT );
		t2layout.weight = 1.0f;
		titlebarLayout.addView( t2, t2layout );
		t2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePointDialog();
				serialInputDialog( context, callback, 1 );
			}
		});

		TextView t3 = null;
		if( MyApplication.systemConfig.chargeLinks != null ) {
			t3 = new TextView( context );
			t3.setText( R.string.point_charge_sim );
			t3.setTextColor( Color.rgb( 250, 110, 0 ) );
			t3.setTextSize( 20 );
			t3.setGravity( Gravity.CENTER );
			LinearLayout.LayoutParams t3layout = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT );
			t3layout.weight = 1.0f;
			titlebarLayout.addView( t3, t3layout );
			t3.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					closePointDialog();
					serialInputDialog( context, callback, 2 );
				}
			} );
		}

		LinearLayout.LayoutParams titlebarlayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		titlebarlayout.setMargins( (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), (int)C.dpScale( 16 ), 0 );
		baseLayout.addView( titlebarLayout, titlebarlayout );

		switch( mode ) {
			case 0: {
				GA.obj().category( "Charge" ).action( "Open" ).label("Free" ).send();
				LinearLayout baseLayout2 = makeChanceView( context, callback );
				t1.setPaintFlags( t1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
				baseLayout.addView( baseLayout2, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
				break;
			}
			case 1: {
				GA.obj().category( "Charge" ).action( "Open" ).label("Serial" ).send();
				LinearLayout baseLayout2 = makeSerialView( context, callback );
				t2.setPaintFlags( t1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
				baseLayout.addView( baseLayout2, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
				break;
			}
			default: {
				GA.obj().category( "Charge" ).action( "Open" ).label("SIMCharge" ).send();
				LinearLayout baseLayout2 = makeChargeView( context, callback );
				if( t3 != null )
					t3.setPaintFlags( t3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG );
				baseLayout.addView( baseLayout2, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setTitle( R.string.serial_input_title );
		builder.setView( baseLayout );
		if( mode == 1 ) {
			builder.setPositiveButton( R.string.serial_input_enter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
					// The four groups are joined without separators: "1234", "5678", "9012" and
					// "345" give "123456789012345". The button has already dismissed the dialog,
					// so an empty entry opens a fresh serial dialog.
					EditText e1 = (EditText) baseLayout.findViewById( 1000 );
					EditText e2 = (EditText) baseLayout.findViewById( 1001 );
					EditText e3 = (EditText) baseLayout.findViewById( 1002 );
					EditText e4 = (EditText) baseLayout.findViewById( 1003 );
					String text = e1.getText().toString() + e2.getText().toString() + e3.getText().toString() + e4.getText().toString();
					if( TextUtils.isEmpty( text ) ) {
						// nothing entered: reopen the serial input
						serialInputDialog( context, callback, 1 );
						return;
					}

					serial_check( context, text, callback );
				}
			});
		}
		builder.setNegativeButton( R.string.serial_input_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button dismisses the dialog itself, so only the reference is cleared before
				// the caller hears "canceled".
				_pointDialog = null;
				if( callback != null )
					callback.onFailed( "canceled" );
			}
		});
		// Kept in the static field so tab switches, closePointDialog and the advert flow can
		// dismiss this dialog later.
		_pointDialog = builder.create();
		_pointDialog.show();
	}

	/**
	 * Checks the serial with consume set and shows a loading dialog until the reply. On "ok" the
	 * item ids and count go to onFinish; a rejection, parse error or network failure shows an
	 * error alert and also reports to onFailed.
	 */
	private static void serial_check( Context context, String serial, final SerialInputCallback callback )
	{
		final Context _context = context;
		final SerialInputCallback _callback = callback;

		final AlertDialog _dialog = MyApplication.makeLoadingDialog( context, context.getString( R.string.serial_input_checking ) );
		_dialog.show();

		Account.serialCheck( serial, true, new ApiListener() {
			@Override
			public void onFinish( String json ) {
				_dialog.dismiss();
				try {
					final JSONObject rootObj2 = new JSONObject( json );
					String status2 = rootObj2.optString( "result" );
					// With result "ok" the server has to include a data object; the item object is
					// optional and leaves empty ids and zero counts.
					if( status2.equals( "ok" ) ) {
						final JSONObject dataObj = rootObj2.optJSONObject( "data" );

						String status = dataObj.optString("status");
						String type = dataObj.optString("type");
						String value = dataObj.optString("value");

						JSONObject itemObj = dataObj.optJSONObject( "item" );
						String item_id = "";
						String shop_id = "";
						int count = 0;
						int total = 0;
						if( itemObj != null ) {
							item_id = itemObj.optString( "item_id" );
							shop_id = itemObj.optString( "shop_id" );
							// count arrives as text and is converted only when it is not empty.
							String s = itemObj.optString("count");
							if (!TextUtils.isEmpty(s))
								count = Integer.valueOf(s);
						}
						if( dataObj.optJSONObject( "total" ) != null ) {
							String s = itemObj.optString( "count" );
							if (!TextUtils.isEmpty(s))
								total = Integer.valueOf(s);
						}
						if( _callback != null )
							_callback.onFinish( item_id, shop_id, count, total );
					} else {
						String error_string = rootObj2.optString( "reason" );
						message( _context, _context.getString( R.string.serial_input_error_title ), "Error: " + error_string );
						if( _callback != null )
							_callback.onFailed( error_string );
					}
				} catch( JSONException e ) {
					e.printStackTrace();
					message( _context, _context.getString( R.string.serial_input_error_title ), "DATA Error" );
					if( _callback != null )
						_callback.onFailed( "DATA Error" );
				}
			}

			@Override
			public void onFailed( String error ) {
				_dialog.dismiss();
				message( _context, _context.getString( R.string.serial_input_error_title ), "Error: " + error );
				if( _callback != null )
					_callback.onFailed( error );
			}
		} );
	}

	/**
	 * Requires an active login and otherwise fails at once with "Not login" and no network
	 * request. It posts add_item for "point"/"system" with point 0 and count add_point; on "ok" it
	 * can show a local notification whose text is serial_input_point_text formatted with the
	 * amount, so an amount of 50 puts 50 into the message.
	 */
	public static void addPoint( final Context context, final int add_point, final boolean local_notification, final AddPointListener listener )
	{
		if( !Account.isLogin() ) {
			if( listener != null )
				listener.onFailed( "Not login" );
			return;
		}
		final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground( Void... voids ) {
				String result = Account.addItemThread( "point", "system", 0, add_point );
				log.i( "result=" + result );
				return result;
			}

			@Override
			protected void onPostExecute( String json ) {
				if( json == null ) {
					if( listener != null )
						listener.onFailed( "Network error" );
					return;
				}
				JSONObject rootObj;
				try {
					rootObj = new JSONObject( json );
				} catch( JSONException e ) {
					e.printStackTrace();
					if( listener != null )
						listener.onFailed( "Data error" );
					return;
				}
				// A missing result is an empty string and takes the failure branch with the
				// server's reason, which may also be empty.
				String result = rootObj.optString("result");
				if( result.equals( "ok" ) ) {
					JSONObject dataObj = rootObj.optJSONObject("data");
					String message = String.format( Locale.US, context.getString( R.string.serial_input_point_text ), add_point );

					if( local_notification )
						MyGcmListenerService.sendLocalNotification( context, null, ".local_notification2", "Local notification", "GET POINTS", message, -1 );

					if( listener != null )
						listener.onFinish();
				} else {
					String reason = rootObj.optString( "reason" );
					if( listener != null )
						listener.onFailed( reason );
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onCancelled() {
			}
		};
		task.execute();
	}


	/**
	 * Expires every cookie the WebView holds for the domain by writing each name back with an
	 * empty value and an Expires date one day in the past. Before Lollipop the CookieSyncManager
	 * has to be created and synced around the changes; from Lollipop flush persists them.
	 */
	private static void removeFacebookCookie( Context context ) {
		CookieSyncManager cookieSyncManager = null;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager = CookieSyncManager.createInstance( context );
			cookieSyncManager.startSync();
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie( true );
		String cookieString = cookieManager.getCookie( "https://.facebook.com" );
		log.i( "before: " + cookieString );
		Calendar calendar = Calendar.getInstance();
		calendar.add( Calendar.DATE, -1 );
		// English names and GMT give the HTTP cookie date form, for example "Mon, 05 Jan ...
		// 10:00:00 GMT", independent of the device locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH );
		sdf.setTimeZone( TimeZone.getTimeZone("GMT+00:00") );
		String dateString = sdf.format(calendar.getTime());
		dateString += " GMT";
		if (!TextUtils.isEmpty(cookieString)) {
			// The cookie header lists pairs separated by ";", for example "a=1; b=2", which
			// produces "a=; Expires=..." and "b=; Expires=...".
			String[] cookies = cookieString.split(";");
			for (String cookie : cookies) {
				// expire each cookie by setting an empty value dated yesterday
				String newCookieString = cookie.trim().split("=")[0] + "=; Expires=" + dateString;
				cookieManager.setCookie(
						"https://" + ".facebook.com" + "/",
						newCookieString
				);
			}
		}
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
			cookieSyncManager.startSync();
		} else {
			cookieManager.flush();
		}
		log.i( "after1: " + cookieManager.getCookie( "https://.facebook.com" ) );
		// Expired cookies are purged explicitly only on older versions; newer versions get just
		// the flush.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
			cookieManager.removeExpiredCookie();
		log.i( "after2: " + cookieManager.getCookie( "https://.facebook.com" ) );
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
		} else {
			cookieManager.flush();
		}
	}

	/**
	 * Same procedure as removeFacebookCookie for the google domain; a change to one should be made
	 * to the other so both logins start from a clean web session.
	 */
	private static void removeGoogleCookie( Context context ) {
		CookieSyncManager cookieSyncManager = null;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager = CookieSyncManager.createInstance( context );
			cookieSyncManager.startSync();
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie( true );
		String cookieString = cookieManager.getCookie( "https://.google.com" );
		log.i( "before: " + cookieString );
		Calendar calendar = Calendar.getInstance();
		calendar.add( Calendar.DATE, -1 );
		SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH );
		sdf.setTimeZone( TimeZone.getTimeZone("GMT+00:00") );
		String dateString = sdf.format(calendar.getTime());
		dateString += " GMT";
		if (!TextUtils.isEmpty(cookieString)) {
			String[] cookies = cookieString.split(";");
			for (String cookie : cookies) {
				// expire each cookie by setting an empty value dated yesterday
				String newCookieString = cookie.trim().split("=")[0] + "=; Expires=" + dateString;
				cookieManager.setCookie(
						"https://" + ".google.com" + "/",
						newCookieString
				);
			}
		}
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
			cookieSyncManager.startSync();
		} else {
			cookieManager.flush();
		}
		log.i( "after1: " + cookieManager.getCookie( "https://.google.com" ) );
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
			cookieManager.removeExpiredCookie();
		log.i( "after2: " + cookieManager.getCookie( "https://.google.com" ) );
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
		} else {
			cookieManager.flush();
		}
	}
}
