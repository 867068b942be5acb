// Stand-in for Google Analytics (play-services-analytics), see GoogleAnalytics.java: a tracker
// that writes each hit, with its screen name, to logcat.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void enableExceptionReporting(boolean enable) {
        params.put("exceptionReporting", String.valueOf(enable));
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d("Analytics", trackingId + " " + all);
    }
}
