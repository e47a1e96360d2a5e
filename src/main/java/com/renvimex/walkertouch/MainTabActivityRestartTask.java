/*
 * Restarts the tab activity: it adds clear-top and forward-result flags to the activity's own
 * launch intent, finishes the activity, then starts that intent again.
 */
package com.renvimex.walkertouch;

import android.content.Intent;

class MainTabActivityRestartTask implements Runnable {
    final MainTabActivity activity;
    MainTabActivityRestartTask(MainTabActivity mainTabActivity) { activity = mainTabActivity; }
    @Override
    public void run() {
        Intent intent = activity.getIntent();
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_FORWARD_RESULT
        );
        activity.finish();
        activity.startActivity(intent);
    }
}
