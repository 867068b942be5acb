/*
 * Receives Firebase Cloud Messaging pushes. It logs the data and notification payloads, makes sure
 * the notification channel exists on Android O and later, and then routes the message. A data
 * "category" equal to one fixed identifier yields an EV charge notification with an action button;
 * any other category, or none, yields a generic notification that opens the splash screen. New
 * registration tokens are posted through PushNotifications.postDeviceToken.
 */
package com.evnelio.homeowner.managers;

import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evnelio.homeowner.powerflow.EvChargeNotifier;
import com.evnelio.homeowner.ui.SplashScreenActivity;

import app.push.PushNotifications;

public class MyEvneLioMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if the message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Log.d("messaging", "Message data payload: " + remoteMessage.getData());
        }

        // Check if the message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("messaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The channel must exist before any notification is posted, since Android O and later drop
        // notifications aimed at a missing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PushNotifications.createNotificationChannel(this);
        }

        // A message whose data has no "category" key takes the generic branch below.
        String category = remoteMessage.getData().get("category");
        if (category != null) {
            switch (category) {
                case "4bf17842-8138-40f1-9cc1-94f1892e6797":
                    EvChargeNotifier.sendEvChargeNotification(this, remoteMessage, SplashScreenActivity.class);
                    break;
                default:
                    PushNotifications.showNotification(this, remoteMessage, SplashScreenActivity.class);
                    break;
            }
        } else {
            PushNotifications.showNotification(this, remoteMessage, SplashScreenActivity.class);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PushNotifications.postDeviceToken(this);
    }
}
