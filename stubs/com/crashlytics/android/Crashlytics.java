// Stand-in for Fabric Crashlytics (com.crashlytics.android, not served here): only what this app calls.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Crash reporting can't be reached here: non-fatal exceptions and custom keys are written to
 * logcat under the tag "Crashlytics" instead of being sent.
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    /** Records a non-fatal exception (logged with its stack trace). */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    /** Sets a custom key that would go with later reports (logged). */
    public static void setString(String key, String value) {
        Log.d(TAG, "Key " + key + " = " + value);
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
