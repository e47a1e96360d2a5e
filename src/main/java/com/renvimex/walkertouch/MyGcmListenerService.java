/*
 * Turns incoming Firebase data messages into status-bar notifications and forwards refreshed
 * registration tokens to RegistrationIntentService. onMessageReceived reads the "message" key and
 * the optional "uri" key from the data payload. When PreferenceManager.getNotifiFlag() is true, it
 * hands them to sendNotification, which wraps a MainTabActivity intent in a PendingIntent. The
 * public static sendLocalNotification creates the channel, builds the notification and chooses its
 * ID, so other callers can post through the same path with their own suffix and ID.
 */
package com.renvimex.walkertouch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        // A payload without a "message" key yields null here, and that null becomes the
        // notification's text.
        String message = data.get("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Text: " + message);
        Log.d(TAG, "Uri: " + data.get("uri"));

        if (from.startsWith("/topics/")) {
            // 対象トピックからのメッセージ
        } else {
            // PUSH メッセージ（SAMPLE）
        }
        // Without a "uri" key the intent carries no data and simply opens MainTabActivity.
        Uri uri = null;
        if (data.get("uri") != null) {
            uri = Uri.parse(data.get("uri"));
        }

        if (PreferenceManager.getNotifiFlag())
            sendNotification(message, uri);
    }


    @Override
    public void onNewToken(String token) {
        log.i("MyGcmListenerService#onNewToken");
        // The new token travels as the "token" extra; the registration work itself runs in
        // RegistrationIntentService, not in this callback.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("token", token);
        startService(intent);
    }

    private void sendNotification(String message, Uri uri) {

        Intent intent = new Intent(this, MainTabActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainTabActivity in the
        // task rather than leaving them on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        if (uri != null)
        	intent.setData(uri);

        // The PendingIntent can be sent more than once, and every notification built here uses
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The string resource local_notification_number is parsed with Integer.valueOf, so it must
        // hold integer text or a NumberFormatException is thrown. Its value becomes the pid that
        // sendLocalNotification may keep or replace.
        sendLocalNotification(this, pendingIntent, ".local_notification1", "Remote push notification", getString(R.string.gcm_notification_title), message, Integer.valueOf(getString(R.string.local_notification_number)));
    }

    public static int getNotificationColor()
    {
        return Color.rgb(88, 159, 207);
    }


    public static void sendLocalNotification(Context context, PendingIntent pendingIntent, String suffix, String local_names, String title, String text, int pid)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel ID is the package name plus the suffix, so "com.example" with
        // ".local_notification1" gives "com.example.local_notification1", and the builder below
        // must use the same ID.
        String id = context.getPackageName() + suffix;

        // Channels exist only from Android 8.0 (API 26); on older versions the builder's channel
        // ID is ignored and the sound set on the builder applies. Creating a channel that already
        // exists does not reset the importance, sound or light settings the user may have changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, local_names, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(local_names);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);

            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, id)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The tinted ic_notification icon and the accent color are used only when C.isLollipop()
        // returns true; otherwise the launcher icon becomes the small icon.
        if(C.isLollipop()){
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(getNotificationColor());
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // A non-negative pid with the override preference on reuses the same ID, so each post
        // replaces the previous notification. Otherwise the ID is the current time in whole
        // seconds, e.g. 5,000,999 ms gives 5000. Posts in different seconds then stack, while two
        // posts in the same second still replace each other.
        if (pid < 0 || !PreferenceManager.getNotifiOverrideFlag()) {
            pid = (int)(System.currentTimeMillis() / 1000L);
        }

        // BigTextStyle lets the expanded notification show the whole text instead of the single
        // line set by setContentText.
        Notification notification = new NotificationCompat.BigTextStyle(notificationBuilder).bigText(text).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(pid /* ID of notification */, notification);
    }
}
