/*
 * Turns each incoming push message into a system notification and logs its contents.
 * onMessageReceived makes sure a "Default" channel exists on Android 8.0 and later and builds the
 * notification from the message's notification payload. getNotificationIcon picks the small icon
 * from the app's package name. A tap action is added only when the data payload holds a network
 * "link". Every notification is posted under ID 0, so a new message replaces the one still
 * showing.
 */
package com.evnelio.common.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.resources.ColorResources;
import app.resources.DrawableIds;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Maps the installed package name to a small icon; any unlisted package gets the same icon as
     * the first case.
     */
    private int getNotificationIcon() {
        switch (getPackageName()) {
            case "com.solaregde.apps.monitoring":
                return DrawableIds.monitoring_push;
            case "com.developica.evnelio.mapper":
                return DrawableIds.mapper_push;
            case "com.evnelio.apps.activator":
                return DrawableIds.setapp_push;
            default:
                return DrawableIds.monitoring_push;
        }
    }

    /**
     * This method will be called upon receiving push notification
     * */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("messaging", "From: " + remoteMessage.getFrom());

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Once created, the channel is found by its ID and
        // skipped, so its name, importance and disabled vibration are set by the first message
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("Default") == null)
            {
                NotificationChannel mChannel = new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.enableVibration(false);
                // Register the channel with the system.
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // A data-only message has no notification payload, so it shows this default title with an
        // empty body.
        String title = "Brightfield";
        String messageBody = "";
        if (remoteMessage.getNotification() != null)
            title = remoteMessage.getNotification().getTitle();

        if (remoteMessage.getNotification() != null)
            messageBody = remoteMessage.getNotification().getBody();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Default");
        builder.setChannelId("Default");
        builder.setSmallIcon(getNotificationIcon());

        builder.setContentTitle(title);
        builder.setContentText((CharSequence) messageBody);
        builder.setColor(getResources().getColor(ColorResources.accent));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(messageBody);
        builder.setStyle(bigTextStyle);
        builder.setAutoCancel(true);
        // URLUtil accepts only http and https URLs here. Any other or missing "link" leaves no
        // content intent, so tapping merely dismisses the notification through auto-cancel.
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("link") && URLUtil.isNetworkUrl(remoteMessage.getData().get("link")))
        {
            Uri webpage = Uri.parse(remoteMessage.getData().get("link"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getData().get("link")));

            // FLAG_IMMUTABLE stops whoever fires this PendingIntent from changing the wrapped
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 , builder.build());

        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Log.d("messaging", "Message data payload: " + remoteMessage.getData());
        }

            // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("messaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
