/*
 * Receives the install referrer broadcast, clears MyApplication.InstallReferrer and forwards a
 * non-empty referrer through C.app.sendReferrer; an absent or empty one is only logged.
 */
package com.renvimex.walkertouch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

	   @Override
	   public void onReceive(Context context, Intent intent) {
		   String campaignData = intent.getStringExtra("referrer");
		   
	     
		   log.i("INSTALL_REFERRER " + campaignData);
		   MyApplication.InstallReferrer = null;
		   if (campaignData != null && campaignData.length() > 0) {
	           C.app.sendReferrer(campaignData);
		   }
	   }
}
