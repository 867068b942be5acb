/*
 * Robolectric tests of push handling: deliver hands a RemoteMessage straight to a newly built
 * MyEvneLioMessagingService, and posted collects every notification held by the shadow
 * NotificationManager. The tests check three flows. A message carrying category, siteId and
 * deviceId yields a Charge action that changes the charger in StandInBackend's home automation
 * data. Plain messages sharing a collapse key replace each other, while a link opens ACTION_VIEW.
 * Logout deletes a registered device token both on the server and in the fcm_sp preferences.
 */
package com.evnelio.homeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import backend.StandInBackend;
import com.evnelio.common.models.FCMPostTokenInfoRequest;
import com.evnelio.homeowner.managers.MyEvneLioMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import app.api.HomeAutomationClient;
import app.push.PushNotifications;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Application returned by AppFlow.pointAtStandIn, used for the notification service and
     * shared preferences lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppFlow.pointAtStandIn();
    }

    private static void deliver(RemoteMessage message) {
        // A new service instance is created for each message, so no instance field carries over
        // between deliveries. Notifications still accumulate in the one NotificationManager the
        // app shares.
        Robolectric.buildService(MyEvneLioMessagingService.class).create().get().onMessageReceived(message);
    }

    private Notification[] posted() {
        // Keeps the shadow's order, so posted()[0] in the charge test is the single notification
        // that test delivered.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void evChargePushShowsANotificationWhoseChargeActionStartsTheCharger() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        // The data supplies the title, the body, site 1001 and device 601, which the assertions
        // below expect on the notification and on the charger.
        deliver(new RemoteMessage.Builder("owner").setCollapseKey("ev")
                .addData("category", "4bf17842-8138-40f1-9cc1-94f1892e6797")
                .addData("title", "Car plugged in").addData("body", "Charge now?")
                .addData("siteId", "1001").addData("deviceId", "601").build());

        Notification shown = posted()[0];
        assertEquals("Car plugged in", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Charge now?", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("high_channel_id", shown.getChannelId());
        assertEquals(1, shown.actions.length);
        assertEquals("Charge", shown.actions[0].title.toString());

        // Sending the action's PendingIntent runs the charge request. After the looper runs, the
        // toasts appear and site 1001's first charger, reporter 601, shows MANUAL at level 100.
        shown.actions[0].actionIntent.send();
        AppFlow.runLooperFor(1500);
        assertTrue(ShadowToast.showedToast("SEND button was pressed"));
        assertTrue(ShadowToast.showedToast("Action was successful"));
        JsonObject charger = StandInBackend.homeAutomation().site(1001).getAsJsonArray("chargers").get(0).getAsJsonObject();
        assertEquals(601, charger.get("reporterId").getAsInt());
        assertEquals("MANUAL", charger.getAsJsonObject("status").get("activeTrigger").getAsString());
        assertEquals(100, charger.getAsJsonObject("status").get("level").getAsInt());
    }

    @Test
    public void plainPushOpensTheAppOrItsLinkAndReplacesItsNotificationByCollapseKey() throws Exception {
        deliver(new RemoteMessage.Builder("all").setCollapseKey("news").addData("title", "First").build());
        deliver(new RemoteMessage.Builder("all").setCollapseKey("news").addData("title", "Second").build());
        deliver(new RemoteMessage.Builder("all").addData("title", "Link")
                .addData("link", "https://example.com/offer").build());

        Notification[] shown = posted();
        // Three deliveries leave two notifications: the two news messages share a collapse key, so
        // Second replaced First, while Link has no key and stands alone.
        assertEquals(2, shown.length);
        for (Notification n : shown) {
            // getSavedIntent exposes the Intent inside the content PendingIntent, so each
            // notification's tap target is checked without sending it.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            if ("Link".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals(Intent.ACTION_VIEW, opens.getAction());
                assertEquals("https://example.com/offer", opens.getDataString());
            } else {
                assertEquals("Second", n.extras.getString(Notification.EXTRA_TITLE));
                assertEquals("com.evnelio.homeowner.ui.SplashScreenActivity", opens.getComponent().getClassName());
            }
        }
    }

    @Test
    public void logoutRemovesTheRegisteredDeviceTokenOnce() throws Exception {
        AppFlow.signIn("owner@example.com", "Owner#2024");
        FCMPostTokenInfoRequest info = new FCMPostTokenInfoRequest("MyEvneLio", "device-token-1", null, "15", "1.0.0", "UTC");
        // What requestTokenUpdate hands over once Play services gives the token (none here).
        HomeAutomationClient.getInstance().getApi().postDeviceToken(info).execute();
        // The same info is stored locally, and the last assertion expects logout to remove it from
        // fcm_sp under fcm_token_info.
        PushNotifications.saveTokenInfo(app, info);
        // Before logout, the server holds the token linked to the signed-in owner.
        assertEquals("owner@example.com", StandInBackend.push().token("device-token-1").get("user").getAsString());

        // After logout and a looper run, both lookups are null: the token is gone on the server
        // and the stored info is cleared.
        HomeOwnerApplication.getInstance().logout(app);
        AppFlow.runLooperFor(1000);
        assertNull(StandInBackend.push().token("device-token-1"));
        assertNull(app.getSharedPreferences("fcm_sp", Context.MODE_PRIVATE).getString("fcm_token_info", null));
    }
}
