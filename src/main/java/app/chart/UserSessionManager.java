/*
 * Refreshes the signed-in user from the server and spreads the result into local state: user
 * detail and account preferences, SettingsPrefs values, crash and analytics user data, push topic
 * subscriptions and the translation locale. It also loads translations and the list of supported
 * locales, posting ToggleItem events on the EventBus or running a Callback2 when done. The single
 * instance tracks one in-flight locale list call, so a newer request cancels the older one, and
 * holds one UserRefreshListener told after a successful refresh. While refreshUser waits for its
 * response, the instance is registered on the EventBus, so a User event in that window triggers
 * loadTranslations.
 */
package app.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnelio.common.models.AccountResponse;
import com.evnelio.common.models.LocaleInfoResponse;
import com.evnelio.common.models.User;
import com.evnelio.common.models.response.LocalesListResponse;
import com.evnelio.common.models.response.TranslationResponse;
import com.evnelio.common.models.response.UserResponse;
import com.evnelio.common.utils.Callback2;

import app.api.ApiServices;
import app.api.CallUtils;
import app.core.AppSession;
import app.core.RegistrationState;
import app.model.ToggleItem;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSessionManager {
    private static UserSessionManager instance;
    /**
     * The only tracked locale list request; fetchLocales and fetchLocalesIfNeeded both cancel it
     * before starting a new one, and a cancelled call runs no callback.
     */
    private Call<LocalesListResponse> localesCall;
    private UserRefreshListener listener;

    /**
     * Get single instance.
     */
    public static synchronized UserSessionManager getInstance() {
        if (instance == null) {
            instance = new UserSessionManager();
        }
        return instance;
    }

    /**
     * Register for the events
     */
    private void registerBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Save an account limitation
     */
    private static void saveAccountLimitation() {
        // Copies the RegistrationState flags as they stand, getVerified to limitedAccount and
        // getRememberMe to pendingApprovalAccount; commit writes synchronously before
        // saveUserDetails goes on.
        SharedPreferences sharedPreferences = AppSession.getInstance().getContext().getSharedPreferences("AccountLimitation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("limitedAccount", RegistrationState.getInstance().getVerified());
        editor.putBoolean("pendingApprovalAccount", RegistrationState.getInstance().getRememberMe());
        editor.commit();
    }

    /**
     * Unregister from the events
     */
    private void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Receives events only while refreshUser has the instance registered, and loads translations
     * for the posted user's locale.
     */
    public void onEvent(User user) {
        loadTranslations(user.getLocale());
    }

    /**
     * Calls getTranslationsWithTimeout and enqueues directly, while loadTranslations uses
     * getTranslations through CallUtils. The event rules are the same.
     */
    public void fetchTranslations(final String locale) {
        ApiServices.getInstance().getSettingsApi().getTranslationsWithTimeout(locale).enqueue(new Callback<TranslationResponse>() {
            @Override
            public void onFailure(Call<TranslationResponse> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new ToggleItem(false));
            }

            @Override
            public void onResponse(Call<TranslationResponse> call, Response<TranslationResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getTranslations() != null && response.body().getTranslations().size() > 0) {
                        TranslationManager.getInstance().saveTranslations(response.body().getTranslations());
                        EventBus.getDefault().post(new ToggleItem(locale));
                    }
                } else {
                    EventBus.getDefault().post(new ToggleItem(locale, false));
                }
            }
        });
    }

    /**
     * Same outcomes as fetchTranslations: a network failure posts ToggleItem(false), an HTTP error
     * posts ToggleItem(locale, false), and a non-empty list is saved before ToggleItem(locale) is
     * posted, so listeners see the saved translations.
     */
    public void loadTranslations(final String locale) {
        CallUtils.enqueue(ApiServices.getInstance().getSettingsApi().getTranslations(locale), new Callback<TranslationResponse>() {
            @Override
            public void onFailure(Call<TranslationResponse> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new ToggleItem(false));
            }

            @Override
            public void onResponse(Call<TranslationResponse> call, Response<TranslationResponse> response) {
                if (response.isSuccessful()) {
                    // A successful response whose list is null or empty saves nothing and posts no
                    // event.
                    if (response.body().getTranslations() != null && response.body().getTranslations().size() > 0) {
                        TranslationManager.getInstance().saveTranslations(response.body().getTranslations());
                        EventBus.getDefault().post(new ToggleItem(locale));
                    }
                } else {
                    EventBus.getDefault().post(new ToggleItem(locale, false));
                }
            }
        });
    }

    /**
     * Refresh the currently logged in user
     */
    public void refreshUser() {
        // Registering lets onEvent receive User events while the request is in flight. Every path
        // below ends with unregisterBus, and calling it twice after a success does no harm because
        // it checks isRegistered first.
        registerBus();

        CallUtils.enqueue(ApiServices.getInstance().getNotificationApi().getUserDetails(), new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, final Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    // Extract and make sure its a valid user
                    UserResponse user = response.body();

                    // A response with no locale is ignored: nothing is saved, no event is posted
                    // and the listener is not called.
                    if (user != null && !TextUtils.isEmpty(user.locale)) {
                        // Runs first because it stores the role that the next line reads back from
                        // SettingsPrefs.
                        saveUserDetails(user);

                        // Must come before setLocale: registerPushTopics compares the new locale
                        // with the old one still cached by getLocaleObject to drop the old locale
                        // topic, and once the cache holds the new locale there would be no
                        // difference to find.
                        registerPushTopics(user.getLocale(), SettingsPrefs.getInstance().getRole(AppSession.getInstance().getContext()));
                        SettingsPrefs.getInstance().setLocale(AppSession.getInstance().getContext(), user.locale);

                        Tracker analytics = AnalyticsTracker.getInstance().getTracker();
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Site List", "Refresh");
                        // Dimension 1 gets Vendor for account id 32, Installer for any other
                        // account and Owner when there is no account, the same mapping
                        // saveUserDetails uses for the role.
                        builder.setCustomDimension(1, user.getAccount() != null ? (user.getAccount().getAccountId() == 32 ? "Vendor" : "Installer") : "Owner");
                        analytics.send(builder.build());

                        // TranslationManager.setLocale runs on a plain background thread, so it
                        // may finish after the event below is posted and the listener is called.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TranslationManager.getInstance().setLocale(AppSession.getInstance().getContext(), response.body().getLocale());
                            }
                        }).start();

                        // Announce the refresh
                        EventBus.getDefault().post(response.body());

                        unregisterBus();

                        if (listener != null) {
                            listener.onRefreshed();
                        }
                    }
                }
                unregisterBus();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                t.printStackTrace();
                unregisterBus();
            }
        });
    }

    /**
     * A null user does nothing. Otherwise it writes sp_user_details, then the account limitation
     * flags, role, crash report user, metrics and the user_type flag. The role is Owner with no
     * account, Vendor for account id 32 and Installer otherwise; e.g. account 5 gives Installer
     * and stores the user_type flag as false.
     */
    public static void saveUserDetails(UserResponse user) {
        String userRole = "Owner";
        Context context = AppSession.getInstance().getContext();

        if (user != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("sp_user_details", Context.MODE_PRIVATE).edit();
            // A null trustedInstaller is stored as false.
            editor.putBoolean("USER_DETAILS_TRUSTED_INSTALLER", user.trustedInstaller != null ? user.trustedInstaller : false);
            editor.putString("user_name", user.firstName);
            AccountResponse accountResponse = user.getAccount();
            if (accountResponse != null) {
                editor.putLong("USER_DETAILS_ACCOUNT_ID", user.account.getAccountId());
                userRole = accountResponse.getAccountId() == 32 ? "Vendor" : "Installer";
            }
            FirebaseAnalytics.getInstance(context).setUserProperty("Role", userRole);
            editor.commit();

            // These checks only ever set the RegistrationState flags to true and never reset them;
            // saveAccountLimitation then persists both flags whenever accountRole is present.
            if (user.accountRole != null) {
                if (user.accountRole.equalsIgnoreCase("LimitedAccount")) {
                    RegistrationState.getInstance().setVerified(true);
                }
                if (user.accountRole.equalsIgnoreCase("PendingApprovalAccount")) {
                    RegistrationState.getInstance().setRememberMe(true);
                }
                saveAccountLimitation();
            }

            SettingsPrefs.getInstance().setRole(AppSession.getInstance().getContext(), userRole);

            // Set current user info to crash report tool
            SettingsPrefs.getInstance().setCrashReportUser(context, user.email, user.firstName + " " + user.lastName);

            // setMetrics does nothing with a null context; the value is stored as given and
            // getMetricsUnit maps it to C or F.
            SettingsPrefs.getInstance().setMetrics(context, user.metrics);

            SharedPreferences sharedPreferencesIsEvnelioUser = context.getSharedPreferences("user_type", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorIsEvnelioUser = sharedPreferencesIsEvnelioUser.edit();
            editorIsEvnelioUser.putBoolean("is_evnelio_user", (user.getAccount() != null && user.getAccount().getAccountId() == 32));
            editorIsEvnelioUser.commit();
        }
    }

    /**
     * Fetch the locales.  This is a non resetting version.
     * If locales are not available it will fetch them and then run the callback.
     */
    public synchronized void fetchLocalesIfNeeded(final Callback2 callback) {
        // Locales count as present when TranslationManager holds a non-empty list, and then the
        // callback runs at once on the caller's thread without a request.
        if (TranslationManager.getInstance().getLocaleInfos() == null || TranslationManager.getInstance().getLocaleInfos().isEmpty()) {
            if (localesCall != null) {
                localesCall.cancel();
            }

            // A Retrofit Call can run only once, so clone gives a fresh call each time; any
            // earlier request was cancelled just above.
            localesCall = ApiServices.getInstance().getSettingsApi().getLocaleListWithTimeout().clone(); // Important! Needs to clone to enqueue more than once!!!
            localesCall.enqueue(new Callback<LocalesListResponse>() {
                @Override
                public void onResponse(Call<LocalesListResponse> call, Response<LocalesListResponse> response) {
                    // The callback runs only for a successful, uncancelled response with at least
                    // one locale, or for an uncancelled failure; an HTTP error or an empty list
                    // leaves it uncalled.
                    if (response.isSuccessful() && !call.isCanceled() && response.body() != null && response.body().getLocales() != null && response.body().getLocales().size() > 0) {
                        // Populate the array
                        TranslationManager.getInstance().setLocaleInfos(response.body().getLocales());
                        ArrayList<String> supportedLocales = new ArrayList<>();
                        for (LocaleInfoResponse locale : response.body().getLocales()) {
                            supportedLocales.add(locale.getCode());
                        }
                        // Stores the locale codes as JSON so getSupportedLocales can return them
                        // in a later session.
                        saveSupportedLocales(supportedLocales);

                        // Notify of completion
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }

                @Override
                public void onFailure(Call<LocalesListResponse> call, Throwable t) {
                    if (!call.isCanceled()) {
                        t.printStackTrace();

                        // Notify of completion
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                }
            });
        } else if (callback != null) {
            // Locales exist locales, notify of completions
            callback.onComplete();
        }
    }

    /**
     * Update the push topics to only include relevant topics
     */
    public void registerPushTopics(String locale, String newRole) {
        // Each step subscribes to the current topic and unsubscribes from the previous one only
        // when it differs. An exception at any step, such as missing package info, skips all later
        // steps.
        try {
            // Get current topic list from shared preferences
            SharedPreferences sp = AppSession.getInstance().getContext().getSharedPreferences("user_type", Context.MODE_PRIVATE);
            // Add token topic
            FirebaseMessaging.getInstance().subscribeToTopic(AppSession.getInstance().getUserToken());
            // Add global topic for all mobile devices
            FirebaseMessaging.getInstance().subscribeToTopic("Android");
            // Add locale topic
            FirebaseMessaging.getInstance().subscribeToTopic(locale);
            // Remove previous  topic used
            if (!SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()).toString().equalsIgnoreCase(locale)) {
                // The old locale topic is the cached Locale's toString in lower case; e.g. cache
                // en_US and new locale de_DE unsubscribes en_us. The comparison ignores case, so a
                // new locale of en_us removes nothing.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()).toString().toLowerCase());
            }
            // Add role topics
            FirebaseMessaging.getInstance().subscribeToTopic(newRole);
            // Remove previous role topic used to prevent overlap
            if (!sp.getString("Role", newRole).equals(newRole)) {
                // The stored Role defaults to newRole, so on first use nothing is unsubscribed;
                // e.g. stored Installer and new Owner removes the Installer topic.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(sp.getString("Role", newRole));
            }
            sp.edit().putString("Role", newRole).apply();
            // Add topics to subscribe to new version
            String newVersion = AppSession.getInstance().getContext().getPackageManager().getPackageInfo(AppSession.getInstance().getContext().getPackageName(), 0).versionName;
            // The version topic follows the same pattern, using this package's versionName and the
            // stored version key.
            FirebaseMessaging.getInstance().subscribeToTopic(newVersion);
            // Remove previous topic used
            if (!sp.getString("version", newVersion).equals(newVersion)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(sp.getString("version", newVersion));
            }
            // Update sharedPreferences topic
            sp.edit().putString("version", newVersion).apply();
            // Add new environment topic
            String newEnvironment = ApiServices.getInstance().baseUrl;
            // Subscribes to RND only when ApiServices uses one of three fixed research base URLs;
            // any other base URL unsubscribes from it.
            if (newEnvironment.equalsIgnoreCase("https://rnd.portal.example/apigw/api/") ||
                    newEnvironment.equalsIgnoreCase("http://rnd01-fe.example:8080/apigw/api/") ||
                    newEnvironment.equalsIgnoreCase("http://rnd02-fe.example:8080/apigw/api/")) {
                // Add RND topic to all
                FirebaseMessaging.getInstance().subscribeToTopic("RND");
            } else {
                // Non RND topic
                FirebaseMessaging.getInstance().unsubscribeFromTopic("RND");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetch the locales.  This is a reset version.
     *
     * @param callback A callback run once complete.
     */
    public synchronized void fetchLocales(final Callback2 callback, boolean ignoreCache) {
        // With ignoreCache true the request always runs, even when locales are cached; a cancelled
        // call runs no callback, so only the newest request completes.
        if (!ignoreCache && TranslationManager.getInstance().getLocaleInfos() != null && !TranslationManager.getInstance().getLocaleInfos().isEmpty()) {
            // Locales exist locales, notify of completion
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        if (localesCall != null) {
            localesCall.cancel();
        }

        // Uses getLocaleList through CallUtils, unlike fetchLocalesIfNeeded, which uses
        // getLocaleListWithTimeout directly. The same cancel and isCanceled rules apply.
        localesCall = ApiServices.getInstance().getSettingsApi().getLocaleList().clone();  // Important!! You MUST call clone get a new call everytime or an error will be thrown
        CallUtils.enqueue(localesCall, new Callback<LocalesListResponse>() {
            @Override
            public void onResponse(Call<LocalesListResponse> call, Response<LocalesListResponse> response) {
                if (response.isSuccessful() && !call.isCanceled() && response.body() != null && response.body().getLocales() != null && response.body().getLocales().size() > 0) {
                    // Populate the array
                    TranslationManager.getInstance().setLocaleInfos(response.body().getLocales());
                    ArrayList<String> supportedLocales = new ArrayList<>();
                    for (LocaleInfoResponse locale : response.body().getLocales()) {
                        supportedLocales.add(locale.getCode());
                    }
                    saveSupportedLocales(supportedLocales);

                    // Notify of completion
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<LocalesListResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    t.printStackTrace();

                    // Notify of completion
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /**
     * Fetches only when no locales are cached; otherwise the callback runs at once.
     */
    public synchronized void ensureLocales(final Callback2 callback) {
        fetchLocales(callback, false);
    }


    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setListener(UserRefreshListener listener) {
        this.listener = listener;
    }

    public interface UserRefreshListener {
        public void onRefreshed();
    }


    // Save supported locales
    private void saveSupportedLocales(List<String> supportedLocales) {
        // Overwrites any earlier list with a JSON array such as ["en_US","fr_FR"].
        SharedPreferences prefs = AppSession.getInstance().getContext().getSharedPreferences("sp_supported_locales", Context.MODE_PRIVATE);
        prefs.edit()
                .putString("supported_locales", new Gson().toJson(supportedLocales))
                .apply();
    }

    // Get supported locales
    public List<String> getSupportedLocales() {
        // Returns null rather than an empty list when nothing has been saved; otherwise the list
        // parsed from the stored JSON.
        SharedPreferences prefs = AppSession.getInstance().getContext().getSharedPreferences("sp_supported_locales", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = prefs.getString("supported_locales", "");
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return gson.fromJson(json, type);
        } else {
            return null;
        }
    }
}
