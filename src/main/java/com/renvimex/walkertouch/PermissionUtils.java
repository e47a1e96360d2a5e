/*
 * Runs a runtime-permission request through static state. requestPermission stores the callback,
 * the permissions and the description, and requestPermission_Common then either grants at once,
 * shows the description dialog, or asks the system. The system's answer must be forwarded to
 * onRequestPermissionsResult, as PermissionBaseActivity does, which then calls onGranted or
 * onDenied. Every finished path clears the state through requestPermission_finish. So only one
 * request can be pending, and starting another before the answer arrives replaces the first one's
 * callback and permissions.
 */
package com.renvimex.walkertouch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class PermissionUtils {
	public interface PermissionRequestCallback {
		public void onGranted();
		public void onDenied();
	}

	private static PermissionRequestCallback	_permission_callback		= null;
	/**
	 * The ID resource value doubles as the request code, which lets onRequestPermissionsResult
	 * tell its own answers from others.
	 */
	private static int							REQUEST_CODE_PERMISSION		= R.id.request_code_permission;
	private static String						_permission_description		= null;
	private static String[]						_permission_requests		= null;

	public static boolean onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE_PERMISSION)
			return false;

		// Starts true only when there is at least one result; any single denial then turns it
		// false.
		boolean is_granted = grantResults.length > 0;
		boolean display_rationale = false;
		// An empty grantResults leaves is_granted false and reports the request as denied.
		for(int i=0; i < grantResults.length; i++)
		{
			log.i("onRequestPermissionsResult: " + permissions[i] + " " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				is_granted = false;
			}

			// The rationale flag is set if any permission in the result, granted or not, would
			// show a rationale.
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]))
			{
				display_rationale = true;
			}
		}

		if(!is_granted)
		{
			log.i("onRequestPermissionsResult:DENYED");
			// With a rationale the dialog only reports the denial. Without one, it uses the
			// permission_denied_text_never message, and its OK button also opens the app's
			// settings page.
			if( display_rationale )
			{
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
				builder.setTitle(R.string.permission_denied_title);
				builder.setMessage(R.string.permission_denied_text);
				builder.setPositiveButton(R.string.permission_denied_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onDenied must run before requestPermission_finish, which sets
						// _permission_callback to null.
						if(_permission_callback != null) _permission_callback.onDenied();
						requestPermission_finish();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
				builder.setTitle(R.string.permission_denied_title);
				builder.setMessage(R.string.permission_denied_text_never);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(_permission_callback != null) _permission_callback.onDenied();
						requestPermission_finish();
						// Settings open after the state is cleared, so a later request starts
						// fresh.
						openSettings(activity);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else
		{
			log.i("onRequestPermissionsResult: GRANTED");
			if(_permission_callback != null) _permission_callback.onGranted();
			requestPermission_finish();
		}

		// true means the result was handled here, whether it was granted or denied.
		return true;
	}

	public static void openSettings(Activity activity) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" scheme URI carrying the app's package name selects this app's details
		// screen.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}

	private static void requestPermission_Common(final Activity activity)
	{
		log.i("requestPermission_Common");
		// When C.isRuntimePermission() returns false, the request counts as granted with no check
		// or prompt.
		if(!C.isRuntimePermission()) 
		{
			if (_permission_callback != null)
				_permission_callback.onGranted();
			requestPermission_finish();
			return;
		}

		boolean is_granted = true;
		for(String permission : _permission_requests)
		{
			int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
			// Every listed permission must already be granted to skip the prompt; an empty list
			// counts as granted.
			is_granted = is_granted && (permissionCheck == PackageManager.PERMISSION_GRANTED);
		}
		if (is_granted)
		{
			log.i("requestPermission_Common: GRANTED");
			if(_permission_callback != null) _permission_callback.onGranted();
			requestPermission_finish();
			return;
		}

		boolean display_rationale = false;
		for(String permission : _permission_requests)
		{
			// Stops at the first permission that wants a rationale, since one is enough to show
			// the description.
			display_rationale = display_rationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			if (display_rationale)
				break;
		}

		if(display_rationale)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.permission_description_title);
			// The dialog is not cancelable, so the only way out is OK, which always continues to
			// the system prompt.
			builder.setCancelable(false);
			builder.setMessage(_permission_description);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestPermission_post(activity);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			requestPermission_post(activity);
		}
	}

	private static void requestPermission_post(Activity activity) {
		// The answer arrives later through the activity's onRequestPermissionsResult with this
		// request code.
		ActivityCompat.requestPermissions(activity, _permission_requests, REQUEST_CODE_PERMISSION);
	}

	private static void requestPermission_finish() {
		_permission_callback = null;
		_permission_requests = null;
		_permission_description = null;
	}

	public static void requestPermission(Activity activity, PermissionRequestCallback callback, String description, String[] requests) {
		_permission_callback = callback;
		_permission_requests = requests;
		_permission_description = description;

		requestPermission_Common(activity);
	}

	public static void requestPermission_ExternalStorage(Activity activity, PermissionRequestCallback callback) {
		// A permission the manifest does not declare cannot be granted at runtime, so the callback
		// gets onGranted directly and the shared state is not touched.
		if (!isRequiredPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			callback.onGranted();
			return;
		}
		requestPermission(activity, callback, C.getStr(R.string.permission_description_storage), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
	}

	public static void requestPermission_Calendar(Activity activity, PermissionRequestCallback callback) {
		requestPermission(activity, callback, C.getStr(R.string.permission_description_calendar), new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR});
	}

	public static boolean hasStoragePermission() {
		// Unlike the storage request above, an undeclared permission here gives false.
		if (!isRequiredPermission(C.app, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			return false;
		}

		return ContextCompat.checkSelfPermission(C.app, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasCalendarPermission() {
		if (ContextCompat.checkSelfPermission(C.app, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
			return false;
		if (ContextCompat.checkSelfPermission(C.app, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
			return false;

		return true;
	}

	/**
	 * Returns true only when the package's manifest requests the permission; a missing package is
	 * logged and counts as false.
	 */
	public static boolean isRequiredPermission(Context context,String permission) {

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

			String[] requestPermissions = (pi != null) ? pi.requestedPermissions : null;
			if ((requestPermissions != null) && (requestPermissions.length > 0)) {
				if (Arrays.asList(requestPermissions).contains(permission))
				{
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}
}
