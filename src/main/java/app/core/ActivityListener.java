package app.core;

import android.app.Activity;

/**
 * Only one listener is held at a time; RegistrationState.setListener replaces the previous one.
 */
public interface ActivityListener {
    void onActivityPaused(Activity activity);
    void onSyncChanged(boolean enabled);
    void onActivityResumed(Activity activity);
}
