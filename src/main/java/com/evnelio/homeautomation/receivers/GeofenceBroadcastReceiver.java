/*
 * Receives geofencing events from Google Play services and posts a high-priority notification when
 * the device enters or exits a geofence. onReceive unpacks the event; on error it logs and
 * returns, and otherwise it passes transitions 1 and 2 to showTriggerNotification. That method
 * first makes sure the notification channel exists and then builds the notification on it. Every
 * notification uses id 1, so a new trigger replaces the previous notification instead of adding
 * another.
 */
package com.evnelio.homeautomation.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.location.GeofencingEvent;

import app.resources.MipmapIds;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * The title stays empty for any transition other than 1 or 2, but onReceive calls this method
     * only for those two values.
     */
    private void showTriggerNotification(Context context, int geofenceTransition) {
        createNotificationChannel(context);
        String title = "";

        switch (geofenceTransition) {
            // enter
            case 1:
                title = "WELCOME!!!";
                break;
            // exit
            case 2:
                title = "BYE!!!";
                break;

        }
        // The channel id must match the one registered in createNotificationChannel, because on
        // API 26+ a notification posted to an unregistered channel is not shown.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context,"geofenceBroadcastReceiver")
                        .setSmallIcon(MipmapIds.ic_launcher)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(1, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // On error only the numeric code is logged, and no notification is posted.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            Log.e("Geofence", errorCode + "");
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // 1 = enter, 2 = exit
        if (geofenceTransition == 1 ||
                geofenceTransition == 2) {
            // Only the first triggering geofence, get(0), is written to the log.
            List<?> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            showTriggerNotification(context, geofenceTransition);
            Log.i("Geofence", "Hi! " + geofenceTransition + " trigger = " + triggeringGeofences.get(0));
        } else {
            Log.e("Geofence", "error");
        }

    }

    /**
     * Called before every notification. Creating a channel with an id that already exists does not
     * create a duplicate, so repeated calls only re-register the same channel.
     */
    private void createNotificationChannel(Context context) {
        // Notification channels exist only on API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "geofenceBroadcastReceiver";
            CharSequence name = "geofenceBroadcastReceiver";
            String description = "geofenceBroadcastReceiver";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
