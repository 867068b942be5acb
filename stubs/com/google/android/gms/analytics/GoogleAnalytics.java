// Stand-in for Google Analytics (play-services-analytics): the only version served here (8.4.0)
// needs a play-services-basement that the other Play libraries can't share, so it can't run.
// Hits are written to logcat; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
