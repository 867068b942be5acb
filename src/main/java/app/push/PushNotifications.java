/*
 * Shows incoming Firebase push messages as notifications and keeps this device's push registration
 * on the server in step with the device. On API 26+, createNotificationChannel must run before
 * showNotification, because the builder posts to the "high_channel_id" channel that method
 * creates. showNotification builds the text through fillNotificationContent and
 * localizeWithParams, then picks a notification id from the collapse key or a static counter.
 * Registration state lives in the "fcm_sp" preferences file: requestTokenUpdate compares a fresh
 * token record with the stored one, postDeviceToken sends changes and saves them through
 * saveTokenInfo only on a successful response, and deleteDeviceToken reads the stored record
 * through consumeStoredTokenInfo, which then clears the file.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.evnelio.common.models.FCMDeleteTokenInfoRequest;
import com.evnelio.common.models.FCMPostTokenInfoRequest;
import com.evnelio.common.models.HAValidationResult;

import app.api.HomeAutomationClient;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;

import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotifications {
    /**
     * Ids for messages whose collapse key is null. It is static, so it restarts at 0 in each new process.
     */
    protected static int nextNotificationId = 0;

    /**
     * Receives a token record only when it differs from the stored one; requestTokenUpdate never
     * calls it when nothing changed.
     */
    public interface TokenRequestCallback {
        void onTokenRequest(FCMPostTokenInfoRequest tokenInfo);
    }
    /**
     * Receives the record read from preferences by consumeStoredTokenInfo, and is called only when
     * a record was stored.
     */
    public interface StoredTokenCallback {
        void onTokenInfo(FCMPostTokenInfoRequest tokenInfo);
    }

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets messages on this channel make a sound and appear as heads-up
            // notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // This id must match the channel id passed to NotificationCompat.Builder in
            // showNotification, or notifications on API 26+ have no channel to post to.
            NotificationChannel channel = new NotificationChannel("high_channel_id", "Main Notification Channel", importance);
            channel.setDescription("Main notification Channel");
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static String getAppName(Context context) {
        // Maps the running package to the app name sent to the server in both the post and delete
        // token requests; any other package yields "Unknown".
        switch (context.getPackageName()) {
            case "com.evnelio.homeowner":
                return "MyEvneLio";
            case "com.developica.evnelio.mapper":
                return "Mapper";
            case "com.solaregde.apps.monitoring":
                return "Monitoring";
            case "com.evnelio.apps.activator":
                return "SetApp";
            default:
                return "Unknown";
        }
    }

    protected static int getPushIconId(Context context) {
        // Uses the same package switch as getAppName, but unknown packages fall back to the
        // monitoring_push drawable rather than a placeholder.
        switch (context.getPackageName()) {
            case "com.evnelio.homeowner":
                return DrawableIds.mysolaredge_push;
            case "com.developica.evnelio.mapper":
                return DrawableIds.mapper_push;
            case "com.solaregde.apps.monitoring":
                return DrawableIds.monitoring_push;
            case "com.evnelio.apps.activator":
                return DrawableIds.setapp_push;
            default:
                return DrawableIds.monitoring_push;
        }

    }

    protected static void fillNotificationContent(NotificationCompat.Builder builder, RemoteMessage message) {
        String content, title;

        // The text is read from the data payload, so a key absent from the data map gives null,
        // which localizeWithParams turns into an empty string.
        String pushTitle =      message.getData().get("title");
        String pushContent =    message.getData().get("body");
        String pushTitleParams =message.getData().get("titleParams");
        String pushBodyParams = message.getData().get("bodyParams");

        title = localizeWithParams(pushTitle, pushTitleParams);
        content = localizeWithParams(pushContent, pushBodyParams);

        builder.setContentTitle(title);
        builder.setContentText(content);
        // BigTextStyle lets the expanded notification show the whole body, while the collapsed
        // view shows only the single-line content text.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(content);
        builder.setStyle(bigStyle);
    }

    private static String localizeWithParams(String key, String params) {
        // Missing keys or parameters become empty strings, so the split and format calls below
        // never receive null.
        key = key != null ? key : "";
        params = params != null ? params : "";

        // Parameters travel as one semicolon-separated string, so "5;kWh" becomes ["5", "kWh"],
        // and an empty string splits into a single empty element.
        String [] paramArray = params.split(";");

        return TranslationManager.getInstance().format(key, paramArray);
    }

    public static void showNotification(Context context, RemoteMessage message, Class targetActivity) {
        // The collapse key decides the notification id further down.
        String notificationId = message.getCollapseKey();
        Intent intent = new Intent(context, targetActivity);
        // These flags start the target activity in a fresh task, replacing whatever was on its
        // back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "high_channel_id")
                .setSmallIcon(getPushIconId(context))
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(ColorResources.accent))
                .setAutoCancel(true)
                .setDefaults(Color.WHITE);

        // Title, body and big-text style all come from the message's data payload.
        fillNotificationContent(builder, message);

        // The builder's default timestamp is replaced only by a non-zero sent time.
        if (message.getSentTime() != 0) {
            builder.setWhen(message.getSentTime());
        }

        // open link, if exists
        if (message.getData() != null && message.getData().containsKey("link") && URLUtil.isNetworkUrl(message.getData().get("link"))) {
            Uri url = Uri.parse(message.getData().get("link"));
            // A valid link replaces the content intent, so tapping opens the URL in a viewing app
            // instead of the target activity; isNetworkUrl accepts only http and https links.
            PendingIntent linkPendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(message.getData().get("link"))), PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(linkPendingIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        int id;
        // A message with the same collapse key always maps to the same id, so notify() replaces the
        // earlier notification instead of adding another.
        if (notificationId != null) {
            // hashCode can be negative, and two different keys can share a value; notify accepts
            // any int, and a shared value replaces the other notification.
            id = notificationId.hashCode();
        }
        else {
            // Each message without a collapse key takes the next counter value, so such
            // notifications stack instead of replacing one another.
            id = nextNotificationId++;
        }

        notificationManager.notify(id, builder.build());
    }

    /**
     * request FCM token update:
     * 1. FCM token
     * 2. app name
     * 3. OS version
     * 4. app version
     * 5. time zone
     * check if any value has changed.
     * @param context
     */
    public static void requestTokenUpdate(Context context, TokenRequestCallback callback) {
        // The token is fetched asynchronously, and only the success listener is registered, so a
        // failed fetch leaves both the stored record and the server untouched.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        Gson gson = new Gson();
                        SharedPreferences settings = context.getSharedPreferences("fcm_sp", Context.MODE_PRIVATE);
                        // This is the last record the server accepted, as saved by saveTokenInfo;
                        // it is null on first run or after consumeStoredTokenInfo cleared the
                        // file.
                        String json = settings.getString("fcm_token_info", null);
                        FCMPostTokenInfoRequest oldTokenInfo = null;
                        if (json != null)
                            oldTokenInfo = gson.fromJson(json, FCMPostTokenInfoRequest.class);

                        String app = getAppName(context);
                        String deviceToken = instanceIdResult.getToken();
                        String osVersion = Build.VERSION.RELEASE;
                        String appVersion = "Unknown";

                        try {
                            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                            String[] versionParts = appVersion.split("\\.");
                            if (versionParts.length >= 3)
                                appVersion = versionParts[0] + "." + versionParts[1] + "." + versionParts[2];
                        } catch (PackageManager.NameNotFoundException ex) {
                            ex.printStackTrace();
                        }

                        String timeZone =  TimeZone.getDefault().getID();

                        // The third argument, the previous token, starts as null and is set below
                        // only when the token itself changed.
                        FCMPostTokenInfoRequest newTokenInfo = new FCMPostTokenInfoRequest(app, deviceToken, null, osVersion, appVersion, timeZone);
                        // An equal record means nothing changed and nothing is reported; by the
                        // equals contract a null old record is never equal, so the first run
                        // always reports.
                        if (!newTokenInfo.equals(oldTokenInfo)) {
                            if (oldTokenInfo != null && oldTokenInfo != null) {
                                if (oldTokenInfo != null && !newTokenInfo.getDeviceToken().equals(oldTokenInfo.getDeviceToken())) {
                                    // The replaced token is sent only when the token string
                                    // differs, not when only the OS version, app version or time
                                    // zone changed.
                                    newTokenInfo.setPreviousToken(oldTokenInfo.getDeviceToken());
                                }
                            }
                            if (callback != null)
                                callback.onTokenRequest(newTokenInfo);
                        }
                    }
                });
    }

    /**
     * Called only after the server accepted the record (see postDeviceToken), so
     * requestTokenUpdate compares against what the server last took.
     */
    public static void saveTokenInfo(Context context, FCMPostTokenInfoRequest tokenInfo) {
        SharedPreferences settings = context.getSharedPreferences("fcm_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String json = new Gson().toJson(tokenInfo);
        editor.putString("fcm_token_info", json);
        // commit writes synchronously, so the record is on disk before the method returns.
        editor.commit();
    }

    /**
     * Reads the record and then wipes the whole file, even when no callback is given or nothing
     * was stored; the next requestTokenUpdate then reports the token as new.
     */
    public static void consumeStoredTokenInfo(Context context, StoredTokenCallback callback) {
        Gson gson = new Gson();
        SharedPreferences settings = context.getSharedPreferences("fcm_sp", Context.MODE_PRIVATE);
        String json = settings.getString("fcm_token_info", null);
        if (json != null && callback != null)
            callback.onTokenInfo(gson.fromJson(json, FCMPostTokenInfoRequest.class));
        // clear removes every key in the "fcm_sp" file, not just the token record.
        settings.edit().clear().commit();
    }

    /**
     * Posts the token info to the home-automation server when it changed, and stores it once the
     * server took it, so the next check reports only a new change.
     */
    public static void postDeviceToken(final Context context) {
        requestTokenUpdate(context, new TokenRequestCallback() {
            @Override
            public void onTokenRequest(final FCMPostTokenInfoRequest tokenInfo) {
                // A failed or unsuccessful request leaves the stored record as it was, so the same
                // change is sent again on the next call.
                HomeAutomationClient.getInstance().getApi().postDeviceToken(tokenInfo).enqueue(new Callback<HAValidationResult>() {
                    @Override
                    public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                        if (response.isSuccessful()) {
                            saveTokenInfo(context, tokenInfo);
                        }
                    }

                    @Override
                    public void onFailure(Call<HAValidationResult> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Removes the stored token from the home-automation server (while the session still holds),
     * so this device gets no more pushes for the user.
     */
    public static void deleteDeviceToken(Context context) {
        // The stored record is cleared before the delete request is made, so a failed delete
        // cannot be retried from it.
        consumeStoredTokenInfo(context, new StoredTokenCallback() {
            @Override
            public void onTokenInfo(FCMPostTokenInfoRequest tokenInfo) {
                // The request carries only the app name and the stored token, and both response
                // paths ignore the result.
                HomeAutomationClient.getInstance().getApi().deleteDeviceToken(new FCMDeleteTokenInfoRequest(getAppName(context), tokenInfo.getDeviceToken())).enqueue(new Callback<HAValidationResult>() {
                    @Override
                    public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                    }

                    @Override
                    public void onFailure(Call<HAValidationResult> call, Throwable t) {
                    }
                });
            }
        });
    }

}
