/*
 * Base activity that sends permission results to PermissionUtils first and offers a
 * calendar-permission request on itself.
 */
package com.renvimex.walkertouch;

import android.app.Activity;

public class PermissionBaseActivity extends Activity {
	@Override
 	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
 		// PermissionUtils returns false only for other request codes, and those go on to the
 		// default Activity handling.
 		if( PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults) ) {
 		}
 		else {
 			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
 		}
    }

	public void requestPermission_Calendar(final PermissionUtils.PermissionRequestCallback callback) {
		PermissionUtils.requestPermission_Calendar(this, callback);
	}
 }
