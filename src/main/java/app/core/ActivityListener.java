package app.core;

import android.app.Activity;

/**
 * Only one listener is held at a time; RegistrationState.setListener replaces the previous one.
 */
public interface ActivityListener {
    void onActivityPaused(Activity activity);
    void onSyncChanged(boolean enabled);
    void onActivityResumed(Activity activity);

    /**
     * false: the session ended (for example a token refresh was refused) and the user must log in
     * again.
     */
    void setLoggedIn(boolean loggedIn);

    /**
     * Called by the login screen once the user is logged in and translations are loaded; the
     * listener takes the app on from there.
     */
    void register(Activity activity);

    /**
     * The device token could not be renewed. false: no retry is pending, so the session is over.
     */
    void onTokenUpdateFailed(boolean retrying);

    /**
     * The user has no single site to open directly (none, several, or a limited account): show
     * the site list.
     */
    void handleNoSingleSite(Activity activity);

    /**
     * Reported from network code, possibly off the main thread. false: the server no longer
     * accepts the session.
     */
    void onLoginStateChanged(boolean loggedIn);

    /**
     * The server refused an authenticated call (HTTP 401) while a session cookie was held, so the
     * session is disabled on the server side. keepSession false: the app leaves the session.
     */
    void setDisabled(boolean keepSession);

    /**
     * false: the user lost access to the site's smart-home data (HTTP 403).
     */
    void onAccessChanged(boolean hasAccess);
}
