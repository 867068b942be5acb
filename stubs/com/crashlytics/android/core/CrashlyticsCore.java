// Stand-in for Fabric Crashlytics (com.crashlytics.android, not served here): only what this app calls.
package com.crashlytics.android.core;

/**
 * Settings of the crash reporter core. Only the enabled/disabled switch exists here.
 */
public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
