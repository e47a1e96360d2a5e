package com.renvimex.walkertouch;

import android.app.sdksandbox.SdkSandboxManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Robolectric leaves the system context unset, so on SDK 35 LocalActivityManager.startActivity (MainTabActivity's tabs) NPEs in this check.
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return intent != null && SdkSandboxManager.ACTION_START_SANDBOXED_ACTIVITY.equals(intent.getAction());
	}
}
