/*
 * Builds the EV charge push notification. Tapping its body opens the given activity in a fresh
 * task. An extra action button broadcasts "action_ev_charge" with the message's deviceId and
 * siteId to NotificationBroadcastReceiver. Title and text come from the inherited
 * fillNotificationContent, and the notification is posted on the "high_channel_id" channel.
 */
package com.evnelio.homeowner.powerflow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.managers.NotificationBroadcastReceiver;

import app.chart.TranslationManager;
import app.push.PushNotifications;

import java.util.UUID;

public class EvChargeNotifier extends PushNotifications {

    public static void sendEvChargeNotification(Context context, RemoteMessage remoteMessage, Class activityToOpen) {
        String actionButtonTitle = TranslationManager.getInstance().translate("API_SelreRo_Charger_Action_Charge__MAX_20");
        String category = remoteMessage.getCollapseKey();
        String deviceId = remoteMessage.getData().get("deviceId");
        String siteId = remoteMessage.getData().get("siteId");
        Intent intent = new Intent(context, activityToOpen);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops
        // whatever was in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Intent sendIntent = new Intent(context, NotificationBroadcastReceiver.class);
        sendIntent.setAction("action_ev_charge");
        sendIntent.putExtra("deviceId", deviceId);
        sendIntent.putExtra("siteId", siteId);
        // A random request code gives each notification its own broadcast PendingIntent, so
        // FLAG_UPDATE_CURRENT cannot overwrite the ids held by an earlier notification's button.
        PendingIntent pendingSendIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "high_channel_id")
            .setSmallIcon(PushNotifications.getPushIconId(context))
            .setContentIntent(pendingIntent);

        notificationBuilder.addAction(android.R.drawable.btn_star_big_on, actionButtonTitle, pendingSendIntent);

        notificationBuilder
            .setColor(context.getResources().getColor(R.color.accent))
            .setDefaults(-1);
        fillNotificationContent(notificationBuilder, remoteMessage);
        NotificationManagerCompat notificationManager =
            NotificationManagerCompat.from(context);

        // Messages with the same collapse key share an id, so a newer one replaces the older.
        // Without a key, the inherited counter gives each notification a new id.
        notificationManager.notify((category != null) ? category.hashCode() : nextNotificationId++, notificationBuilder.build());

    }



}
