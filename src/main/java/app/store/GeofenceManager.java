/*
 * Wraps Play services geofencing for location automations in a lazily created, process-wide
 * singleton. addGeofence builds one circular, never-expiring fence from the automation's name,
 * coordinates and radius, wraps it in a request and registers it through the geofencing client of
 * the session's context. Every registration goes through one broadcast PendingIntent that is
 * created on first use, so fence events are delivered to GeofenceBroadcastReceiver.
 */
package app.store;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evnelio.homeautomation.models.LocationAutomation;
import com.evnelio.homeautomation.receivers.GeofenceBroadcastReceiver;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.core.AppSession;

/**
 * Registers location automations with Play services' geofencing; the enter or exit of a fence
 * reaches GeofenceBroadcastReceiver.
 */
public class GeofenceManager {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still get one instance.
     */
    private static GeofenceManager instance;
    private PendingIntent geofencePendingIntent;

    public static synchronized GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    /**
     * Adds a fence around the automation's place; direction 1 fires on entering it, 2 on leaving
     * it (the Play services transition values).
     */
    @SuppressLint("MissingPermission")
    public void addGeofence(LocationAutomation automation, int direction) {
        // Fences are registered against the session's context, so callers don't pass one.
        Context context = AppSession.getInstance().getContext();
        final Geofence geofence = new Geofence.Builder()
                .setRequestId(automation.getName())
                .setCircularRegion(automation.getLatLng().latitude, automation.getLatLng().longitude, (float) automation.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(direction)
                .build();
        // For an enter fence, INITIAL_TRIGGER_ENTER fires the fence at once if the device is
        // already inside; for an exit fence, 0 sets no initial trigger, so only a later leaving
        // fires it.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(direction == Geofence.GEOFENCE_TRANSITION_ENTER ? GeofencingRequest.INITIAL_TRIGGER_ENTER : 0)
                .addGeofence(geofence)
                .build();
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        // The outcome is only logged: a failed registration is not retried and the caller is not
        // told.
        client.addGeofences(request, getPendingIntent(context))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.i("Geofence", "added " + geofence.getRequestId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("Geofence", "not added: " + e.getMessage());
                    }
                });
    }

    private PendingIntent getPendingIntent(Context context) {
        if (geofencePendingIntent == null) {
            Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
            // FLAG_MUTABLE lets Play services fill the geofencing event into the intent; the
            // cached instance makes every registration reuse the same PendingIntent.
            geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        return geofencePendingIntent;
    }
}
