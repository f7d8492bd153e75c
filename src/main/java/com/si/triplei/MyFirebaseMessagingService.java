/*
 * Shows a system notification for each incoming Firebase Cloud Messaging message that carries both
 * a data payload and a notification part, and forwards refreshed registration tokens to
 * PlayerActivity. onMessageReceived filters out messages with no data, and sendNotification drops
 * those with no notification part. It then copies the title, body and click action from the
 * notification part and the "sender" and "request" fields from the data into a launching intent.
 * That intent is wrapped in a one-shot PendingIntent and posted under one fixed notification id.
 * On API 26 and later, a channel is created first, because notifications there must name one.
 */
package com.si.triplei;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        PlayerActivity.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        /* Empty Remote Message */
        if (remoteMessage == null) {return;}
        /* A notification is only built for messages that carry a data payload. */
        if (remoteMessage.getData().size() > 0) {
            // Both payload parts are needed for anything to appear: sendNotification returns at
            // once when the message has no notification part, even if the data part is present.
            sendNotification(remoteMessage);
        }

    }

    /* Create and show a simple Notification containing the received notification. Message: Remote message that has been received */
    private void sendNotification(RemoteMessage p_message) {
        /** Validity Check */
        if (p_message.getNotification() == null) {return;}

        /** Message payload */
        String o_title = p_message.getNotification().getTitle();
        String o_body = p_message.getNotification().getBody();
        // The click action becomes the intent's action, so tapping the notification opens
        // whichever activity declares a matching intent filter.
        String o_clickAction = p_message.getNotification().getClickAction();

        /** Data payload */
        String o_sender = null; /** sender */
        // Both fields stay null when the data map lacks them, and the intent then carries null
        // extras under those keys.
        String o_request = null; /** request */
        if (p_message.getData().size() > 0){
            o_sender = p_message.getData().get("sender");
            o_request = p_message.getData().get("request");
        }

        /** Debug */
        Log.d(TAG, o_title+" "+o_body+" "+o_clickAction+" "+o_sender+" "+o_request);

        /** Activity Launching Intent */
        Intent o_intent = new Intent();
        o_intent.setAction(o_clickAction);
        o_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        o_intent.putExtra("sender", o_sender);
        o_intent.putExtra("request", o_request);
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, which is enough because the
        // notification is auto-cancelled on the first tap.
        PendingIntent o_pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, o_intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "onMessageReceived VERSION_CODES.O"+o_title+" "+o_body);
            /** Channel ID for Android API above 26 */
            String channelId = getString(R.string.default_notification_channel_id);

            /** Notification Manager */
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not make a second one, so running
            // this for every message keeps a single channel.
            NotificationChannel channel = new NotificationChannel(channelId, "DthPlayer Channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("DthPlayer Channel");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(false);
            // The pattern alternates off and on times in milliseconds: wait 100, vibrate 200, wait
            // 100, vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            notificationManager.createNotificationChannel(channel);

            /** Notification Builder */
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(o_title)
                    .setContentText(o_body)
                    .setChannelId(channelId)
                    .setAutoCancel(true)
                    .setContentIntent(o_pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            /** Response to Firebase Notification */
            // The id is fixed, so each new message replaces the previous notification instead of
            // adding another.
            int notifyID = 9999;
            notificationManager.notify(notifyID, notification.build());

        } else {
            Log.d(TAG, "onMessageReceived "+o_title+" "+o_body);
            /** Notification Builder */
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "")
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(o_title)
                    .setContentText(o_body)
                    .setAutoCancel(true)
                    .setContentIntent(o_pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

            /** Response to Firebase Notification */
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the same id as the API 26 branch, so on every version a new message replaces
            // the one already shown.
            int notifyID = 9999;
            notificationManager.notify(notifyID, notification.build());
        }


    }
}
