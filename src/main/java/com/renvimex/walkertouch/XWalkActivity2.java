/*
 * Logs each configuration change and passes it to the parent's original_onConfigurationChanged.
 */
package com.renvimex.walkertouch;

import android.content.res.Configuration;

public class XWalkActivity2 extends XWalkActivity {
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		log.i("XWalkActivity2#onConfigurationChanged");
		super.original_onConfigurationChanged(newConfig);
	}
}
