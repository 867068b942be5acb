/*
 * Keeps user settings in the private SharedPreferences file settings_prefs: demo flag, metrics
 * system, locale, email, username, role and a view-only locale. Writers put a value and persist it
 * with commit on very old Android versions and with apply otherwise, while readers fall back to
 * fixed defaults such as en_US and Metrics. The single instance also caches a locale string,
 * filled by load, setLocale, setViewOnlyLocale or lazily by getLocaleObject, whereas
 * getLocalePreference always reads storage, so the two can differ. setCrashReportUser also hands
 * the user identity to crash reporting before saving it.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evnelio.common.utils.AppLogger;

import app.core.AppSession;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class SettingsPrefs {


	private final static String PREF_FILE = "settings_prefs";
    private final static String PREF_KEY_IS_DEMO = "pref_key_is_demo";
    private static final String PREF_KEY_METRICS = "pref_key_metrics";
    private static final String PREF_KEY_LOCALE = "pref_key_locale";
    private static final String PREF_KEY_EMAIL = "pref_key_email";
    private static final String PREF_KEY_USERNAME = "pref_key_username";
    private static SettingsPrefs instance = null;
    /**
     * Cached locale in language_COUNTRY form such as en_US; null or empty makes getLocaleObject
     * read it from storage.
     */
    private String locale = null;
    private static final String PREF_KEY_VIEW_ONLY_LOCALE = "pref_key_view_only_locale";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_ROLE = "role";

    /**
     * In-memory only and separate from the stored demo flag under PREF_KEY_IS_DEMO; it starts
     * false whenever the instance is created.
     */
    private boolean inDemoMode = false;

    /*************************************************************************************
     * Instance Creator
     *************************************************************************************/

    public static synchronized SettingsPrefs getInstance() {
        if (instance == null) {
            instance = new SettingsPrefs();
        }
        return instance;
    }

    /**
     * Reloads the cached locale from the stored locale preference (default en_US). Does nothing
     * before the session context is set.
     */
    public void load() {
        Context context = AppSession.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        locale = prefs.getString(PREF_KEY_LOCALE, "en_US");
    }

    /**
     * A null context makes this a no-op. commit writes synchronously and exists on every version,
     * while apply writes in the background but only exists from Gingerbread on, hence the version
     * check used by every setter here.
     */
    public void setDemoPreference(Context context, boolean isDemo) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_KEY_IS_DEMO, isDemo);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * The cache is updated before the null context check, so even without a context
     * getLocaleObject returns the new value for the rest of the process.
     */
    public void setLocale(Context context, String value) {
        locale = value;

        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_LOCALE, locale);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }

    }

    /**
     * A stored value without an @, including the empty default, comes back as an empty string;
     * e.g. abc returns "".
     */
    public String getEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String email = prefs.getString(PREF_KEY_EMAIL, "");

        if (!email.contains("@")) {

            email = "";
        }
        return email;
    }

    public String getMetrics(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_METRICS, "Metrics");
    }

    /**
     * Only the exact value Imperial gives F; Metrics, any other value or a missing setting gives
     * C.
     */
    public String getMetricsUnit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Metrics: enum{Metrics,Imperial}
        if (prefs.getString(PREF_KEY_METRICS, "Metrics").equals("Imperial")) {
            return "F";
        }
        return "C";
    }

    /**
     * Reads the key email, not the pref_key_email key that getEmail reads and setCrashReportUser
     * writes, and applies no @ check.
     */
    public String getSavedEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String email = prefs.getString(PREF_EMAIL, "");

        return email;
    }

    public String getUsername(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_USERNAME, "");
    }

    /**
     * The persisted flag written by setDemoPreference; it is independent of isInDemoMode, and
     * setCrashReportUser checks it before saving user data.
     */
    public boolean isDemoPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREF_KEY_IS_DEMO, false);
    }

    /**
     * Reads storage directly, so it ignores a value set by setViewOnlyLocale, which changes only
     * the cache and a different key.
     */
    public String getLocalePreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_LOCALE, "en_US");
    }

    public void setMetrics(Context context, String value){
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_METRICS, value);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Crashlytics through Fabric is started if not yet initialized, then the email and display
     * name are attached as custom crash keys in every case. Only after that can a null context or
     * a stored demo preference stop them from being saved as the email and username preferences.
     */
    public void setCrashReportUser(Context context, String email, String userName) {
            if (!Fabric.isInitialized()) {
                // Build CrashlyticsCore to set if enabled or disabled
                CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
                // Initialize Crashlytics with the CrashlyticsCore
                Fabric.with(context, new Crashlytics.Builder().core(core).build());
            }
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("Email", email);
            crashlytics.setCustomKey("Username", userName);

        if (context == null) {
            return;
        }

        if (isDemoPreference(context)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_EMAIL, email);
        editor.putString(PREF_KEY_USERNAME,userName);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }


    }

    /**
     * Precondition: the locale must contain an underscore followed by a country part, since
     * parts[1] is read; en_US becomes language en and country US. On a cache miss the stored
     * value, or en_US, also fills the cache.
     */
    public Locale getLocaleObject(Context context) {
        String locale_str = "";

        if (locale == null || locale.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            locale_str = prefs.getString(PREF_KEY_LOCALE, "en_US");
            locale = locale_str;
        } else {
            locale_str = locale;
        }

        String[] parts = locale_str.split("_");

        Locale l = new Locale(parts[0], parts[1]);
        return l;
    }

    public boolean isInDemoMode() {
        return inDemoMode;
    }

    /**
     * Written by UserSessionManager.saveUserDetails and read back by refreshUser when it registers
     * push topics.
     */
    public void setRole(Context context, String role) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_ROLE, role);

            editor.commit();
            editor.apply();
    }

    public String getRole(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String role = prefs.getString(PREF_ROLE, "");
        return role;
    }

    /*Geter & Setters*/

    public void setInDemoMode(boolean inDemoMode) {
        this.inDemoMode = inDemoMode;
    }

    /**
     * Sets the cached locale used by getLocaleObject but stores the value under the view-only key,
     * leaving the main locale preference unchanged, so a later load or setLocale replaces the
     * cache again. Unlike load, this needs the session context to be set.
     */
    public void setViewOnlyLocale(String viewOnlyLocale) {
        locale = viewOnlyLocale;
        AppLogger.debug("Updating View Only Locale: " + viewOnlyLocale);
        SharedPreferences prefs = AppSession.getInstance().getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_VIEW_ONLY_LOCALE, viewOnlyLocale);
        editor.apply();
    }
    
    /**
     * Returns null when no view-only locale has been stored.
     */
    public String getViewOnlyLocale() {
		SharedPreferences prefs = AppSession.getInstance().getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		return prefs.getString(PREF_KEY_VIEW_ONLY_LOCALE, null);
    }
    
}
