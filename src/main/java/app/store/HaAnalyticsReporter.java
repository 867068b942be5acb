package app.store;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.chart.AnalyticsTracker;

/**
 * Times one home-automation action (a device or site change) from the request to its answer and
 * reports it, with the milliseconds it took, to the analytics tracker and Firebase.
 */
public class HaAnalyticsReporter {

    private static HaAnalyticsReporter instance;

    private Context context;
    private long siteId;
    private String label;
    private String action;
    private long startTime;

    public static synchronized HaAnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new HaAnalyticsReporter();
        }
        return instance;
    }

    public void startAction(Context context, long siteId, String deviceName, String action) {
        this.context = context.getApplicationContext();
        this.siteId = siteId;
        this.label = deviceName;
        this.action = action;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void startActionForSite(Context context, long siteId, String action) {
        startAction(context, siteId, String.valueOf(siteId), action);
    }

    /**
     * Sends the action started last with the time it took; without a started action it does
     * nothing.
     */
    public void reportAction() {
        if (action == null) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder("Home Automation", action)
                .setLabel(label).setValue(elapsed).build());

        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        bundle.putLong("site", siteId);
        bundle.putLong("time", elapsed);
        FirebaseAnalytics.getInstance(context).logEvent("HA_" + action.replace(' ', '_'), bundle);
        action = null;
    }
}
