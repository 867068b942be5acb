package com.evnelio.homeowner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.TokenManager;

import app.api.ApiServices;
import app.api.PermittedActionsManager;
import app.api.homeautomation.PermissionManager;
import app.push.PushNotifications;
import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.chart.DashboardState;
import app.chart.SettingsPrefs;
import app.core.ActivityListener;
import app.core.AppSession;
import app.core.RegistrationState;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home-owner app's Application. onCreate fills the process-wide state the rest of the code
 * reads from the start (session context and app token, analytics id, the global ActivityListener),
 * and this class is that listener: it routes the app when a session starts, ends or loses access.
 * Screens are opened by class name, so this class does not depend on the screen classes.
 */
public class HomeOwnerApplication extends Application implements ActivityListener {

    /**
     * App id the shared code compares the user token with (and uses as a push topic). It is also
     * the service a user's account must list to use this app (LoginActivityHO).
     */
    public static final String APP_TOKEN = "myEvneLioApplication";

    private static final String SPLASH_SCREEN = "com.evnelio.homeowner.ui.SplashScreenActivity";
    private static final String SITE_LIST_SCREEN = "com.evnelio.homeowner.ui.SiteListActivity";

    private static HomeOwnerApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The activity currently in the foreground, or null between activities. */
    private Activity resumedActivity;
    /** Set while an ended session is being cleared, so a burst of refused calls restarts once. */
    private boolean endingSession;

    public static HomeOwnerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        FirebaseApp.initializeApp(this);

        AppSession session = AppSession.getInstance();
        session.setContext(getApplicationContext());
        session.setUserToken(APP_TOKEN);
        session.setAccountId(APP_TOKEN);
        // The device language as "ll_CC"; AndroidUiUtils.getCurrentLanguage reads it back through
        // getSessionId when no locale was chosen yet.
        Locale locale = Locale.getDefault();
        String language = locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
        session.setLanguage(language);
        session.setSessionId(language);
        // File logging (the logs that About's send logs and the FTP upload zip); AppLogger keeps
        // it off until configured.
        AppLogger.configure(true, 20);

        AnalyticsTracker.setTrackingId(getString(R.string.ga_tracking_id));

        RegistrationState.getInstance().setListener(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                HomeOwnerApplication.this.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                HomeOwnerApplication.this.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The user logs out. The server session is closed first (the call still carries the session
     * cookie); when it answers, or fails, the local session is cleared and the app restarts at
     * the splash screen, which without a session opens the welcome screen. ctx, the screen the
     * user logs out from, finishes itself; the restart goes through the application context.
     */
    public void logout(Context ctx) {
        // Cookies the logout answer may set must not be stored again.
        CookieStore.getInstance().setSaveEnabled(false);
        // This device gets no more pushes for the user.
        PushNotifications.deleteDeviceToken(this);
        ApiServices.getInstance().getAuthApi().logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                finishLogout();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                finishLogout();
            }
        });
    }

    private void finishLogout() {
        clearSession();
        com.evnelio.homeowner.ui.Widgets.WidgetHelper.refreshAllWidgets();
        // The logout call is over; the next login stores its cookies again.
        CookieStore.getInstance().setSaveEnabled(true);
        openScreen(SPLASH_SCREEN, null);
    }

    // region ActivityListener

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /**
     * This app keeps no background sync, so there is nothing to switch.
     */
    @Override
    public void onSyncChanged(boolean enabled) {
    }

    /**
     * Only the end of a session needs handling; a login routes on through register.
     */
    @Override
    public void setLoggedIn(boolean loggedIn) {
        if (!loggedIn) {
            endSession();
        }
    }

    /**
     * Login is done: the splash screen takes over (it routes to the site or the site list) and
     * the login screens leave the back stack.
     */
    @Override
    public void register(Activity activity) {
        PushNotifications.postDeviceToken(this);
        openScreen(SPLASH_SCREEN, activity);
        activity.finish();
    }

    @Override
    public void onTokenUpdateFailed(boolean retrying) {
        if (!retrying) {
            setLoggedIn(false);
        }
    }

    @Override
    public void handleNoSingleSite(Activity activity) {
        Intent intent = new Intent().setClassName(activity, SITE_LIST_SCREEN);
        // Keep the widget-update request the splash screen was started with.
        if (activity.getIntent() != null && activity.getIntent().hasExtra("update Widgets")) {
            intent.putExtra("update Widgets", activity.getIntent().getBooleanExtra("update Widgets", false));
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        setLoggedIn(loggedIn);
    }

    @Override
    public void setDisabled(boolean keepSession) {
        if (!keepSession) {
            setLoggedIn(false);
        }
    }

    /**
     * Without access to the open site the app routes again from the splash screen, which asks
     * the server for the sites the user can still see.
     */
    @Override
    public void onAccessChanged(boolean hasAccess) {
        if (hasAccess) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DashboardState.getInstance().reset(HomeOwnerApplication.this);
                openScreen(SPLASH_SCREEN, resumedActivity);
            }
        });
    }

    // endregion

    /**
     * The server no longer accepts the session. May be called from network threads; the work
     * runs once on the main thread however many calls report it.
     */
    private void endSession() {
        synchronized (this) {
            if (endingSession) {
                return;
            }
            endingSession = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ApiServices.getInstance().cancelAll();
                clearSession();
                openScreen(SPLASH_SCREEN, resumedActivity);
                synchronized (HomeOwnerApplication.this) {
                    endingSession = false;
                }
            }
        });
    }

    /**
     * Forgets everything tied to the signed-in user: cookies, token, cached sites, permissions,
     * account limitations and demo mode.
     */
    private void clearSession() {
        CookieStore.getInstance().clearCookies(this);
        TokenManager.clearToken(this);
        DashboardState.getInstance().clearSolarFields();
        DashboardState.getInstance().reset(this);
        PermittedActionsManager.getInstance().clear();
        PermissionManager.getInstance().clear();

        RegistrationState.getInstance().setVerified(false);
        RegistrationState.getInstance().setRememberMe(false);
        SharedPreferences.Editor limitation = getSharedPreferences("AccountLimitation", Context.MODE_PRIVATE).edit();
        limitation.clear().apply();

        SettingsPrefs.getInstance().setInDemoMode(false);
        SettingsPrefs.getInstance().setDemoPreference(this, false);
    }

    /**
     * Opens the screen as a new task, so the screens of the previous state leave the back stack.
     */
    private void openScreen(String className, Activity from) {
        Intent intent = new Intent().setClassName(this, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (from != null) {
            // A login started from a widget hands its widget-update request on to the splash screen.
            if (from.getIntent() != null && from.getIntent().hasExtra("update Widgets")) {
                intent.putExtra("update Widgets", from.getIntent().getBooleanExtra("update Widgets", false));
            }
            from.startActivity(intent);
        } else {
            startActivity(intent);
        }
    }
}
