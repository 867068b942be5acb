/*
 * Decides where the app goes at launch. Each onStart applies the locale and registers for a
 * ToggleItem event, and that event starts a chain: fetchCountry stores the country name, then
 * fetchGlobalProperties updates the rating prompt and fetchRemoteConfig decides evsaEnabled from
 * the remote country list. When evsaEnabled is set, handleDeepLink first saves any QR code from a
 * dynamic link. Both paths then reach checkLoginAndNavigate, which sends signed-in users through
 * routeToSiteList and everyone else to a welcome screen. The static countryName, evsaEnabled and
 * siteListCall are shared with other code, and onStop cancels a pending site list request.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.evnelio.common.models.GlobalPropertiesApps;
import com.evnelio.common.models.GlobalPropertiesMyEvneLio;
import com.evnelio.common.models.GlobalPropertiesResponse;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.CountryResponse;
import com.evnelio.common.models.response.SiteListResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.Callback2;
import com.evnelio.common.utils.QrUtils;
import com.evnelio.common.utils.RatingPrompter;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.Widgets.WidgetHelper;
import com.evnelio.homeowner.ui.charger_setup.SelreRoWelcomeActivity;
import com.evnelio.layout.utils.EnergyUnitUtils;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.CookieStore;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.chart.UserSessionManager;
import app.core.AppSession;
import app.core.RegistrationState;
import app.model.ToggleItem;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Static so that the static routeToSiteList, which other activities can also call, and onStop
     * share one pending request. Each new call cancels the previous one.
     */
    private static Call<SiteListResponse> siteListCall;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Starts empty. fetchCountry then sets it to the returned name, or to null when that request
     * fails or is unsuccessful. A null name skips the country check, so evsaEnabled keeps the
     * default it was given just before that check.
     */
    public static String countryName = "";
    /**
     * Filled from the EVSACountries remote config key. It stays null when that key is absent.
     */
    private String evsaCountries;
    /**
     * Starts false and is set only by the remote config listener. Both isDefaultApiUrl and the
     * routing that follows remote config read it.
     */
    public static boolean evsaEnabled = false;

    /**
     * Only the one hard-coded base URL depends on the remote config result, and any other base URL
     * returns true. Before remote config completes, that URL gives false.
     */
    public static boolean isDefaultApiUrl() {
        if (ApiServices.getInstance().baseUrl.equals("https://api.vendor.example/apigw/api/"))
            return evsaEnabled;
        else return true;
    }

    /**
     * Routes on the session cookie alone. With a cookie, translations for the stored locale are
     * loaded and the site list picks the next screen, with auth errors shown. Without one, the
     * welcome screen opens with no failure flag.
     */
    private void checkLoginAndNavigate() {
        if (CookieStore.getInstance().hasSessionCookie()) {
            // Sets the debug flag to true for a signed-in session, whatever onEvent set it to.
            AppSession.setDebug(true);
            // Signed in from a widget's login: the widgets show their sites again.
            if (getIntent().getBooleanExtra("update Widgets", false)) {
                WidgetHelper.refreshAllWidgets();
            }
            UserSessionManager.getInstance().loadTranslations(SettingsPrefs.getInstance().getLocalePreference(this));
            SplashScreenActivity.routeToSiteList(this, true);
        } else {
            openWelcomeScreen(false);
        }
    }

    private void fetchCountry() {
        // Runs once per ToggleItem event. Both outcomes continue to the same two fetches, so
        // routing never depends on the country lookup succeeding.
        Call<CountryResponse> countryCall = ApiServices.getInstance().getPermittedActionsApi().getCountryData();

        countryCall.enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                if (response.isSuccessful()) {
                    countryName = response.body().getCountryName();
                } else {
                    // An unsuccessful reply is treated like a failure, so the remote config step
                    // skips the country check.
                    countryName = null;
                }
                // The global properties request runs on its own; only fetchRemoteConfig leads on
                // to navigation.
                fetchGlobalProperties();
                fetchRemoteConfig();
            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {
                countryName = null;
                fetchGlobalProperties();
                fetchRemoteConfig();
            }
        });
    }

    /**
     * Reads the in-app review switch from the nested apps section and passes it to RatingPrompter.
     * A missing level (body, apps or its properties) leaves the prompter unchanged. Nothing here
     * navigates, so failures are only logged.
     */
    private void fetchGlobalProperties() {
        Call<GlobalPropertiesResponse> call = ApiServices.getInstance().getPermittedActionsApi()
                .getGlobalProperties();
        call.enqueue(new Callback<GlobalPropertiesResponse>() {
            @Override
            public void onResponse(Call<GlobalPropertiesResponse> call, Response<GlobalPropertiesResponse> response) {
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        GlobalPropertiesApps apps = response.body().getApps();
                        if (apps != null){
                            GlobalPropertiesMyEvneLio AppGlobalProperties = apps.getMyEvneLio();
                            if (AppGlobalProperties != null) {
                                boolean isRatingDisabled = AppGlobalProperties.isDisableInAppReview();
                                RatingPrompter.getInstance().setDisabled(isRatingDisabled);
                            }
                        }
                    } else {
                        AppLogger.debug("getGlobalProperties Not successful: " + response.code() + " ," + response.message());
                    }
                } else {
                    AppLogger.debug("getGlobalProperties Invalid Response From Server. " + (response != null ? "Message: " + response.message() + ", Code: " + response.code() : "response is null "));
                }
                AppLogger.debug("getGlobalProperties didn't receive a valid response");
            }

            @Override
            public void onFailure(Call<GlobalPropertiesResponse> call, Throwable t) {
                // Cancelled calls also arrive here, and they are not logged.
                if (!call.isCanceled()) {
                    AppLogger.debug("getGlobalProperties onFailure: " + t.getMessage());
                }
            }
        });
    }

    /**
     * The fetch-and-activate result turns the country into evsaEnabled and then calls the next
     * navigation step. This is the only path from the country lookup to leaving the splash.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds: values fetched within the last hour are reused instead of being fetched
        // again.
        configBuilder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = configBuilder.build();

        remoteConfig.setConfigSettingsAsync(configSettings);

        // The listener is scoped to this activity, so the Tasks API drops it if the activity stops
        // before the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(SplashScreenActivity.this,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Defaults to enabled. It stays true when the fetch fails or the country
                        // is unknown; only a known country is checked against the list.
                        evsaEnabled = true;
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            // Scans every active key, but only two are used: the EVSA country
                            // list, and the base color, which goes straight to EnergyUnitUtils.
                            for (String key : remoteConfig.getAll().keySet()) {
                                if (key.equals("EVSACountries")) {
                                    evsaCountries = remoteConfig.getAll().get(key).asString();
                                } else if (key.equals("advantEdgeBaseColor")) {
                                    String baseColorHex = remoteConfig.getAll().get(key).asString();
                                    EnergyUnitUtils.setColorHex(baseColorHex);
                                }
                            }
                            if (countryName != null) {
                                // A substring match on the raw config string. With a list such as
                                // Italy,Spain and the country Spain, evsaEnabled becomes true; a
                                // country absent from the string, or no list at all, gives false.
                                if (evsaCountries != null && evsaCountries.contains(countryName))
                                    evsaEnabled = true;
                                else
                                    evsaEnabled = false;
                            }
                        } else {
                            Bundle firebaseErrorBundle = new Bundle();
                            // Sends the failure message to analytics. evsaEnabled stays true, so
                            // the deep link path follows.
                            firebaseErrorBundle.putString("info", task.getException().getMessage());
                            firebaseAnalytics.logEvent("Error_Firebase_Remote_Config", firebaseErrorBundle);
                        }

                        // Only the EVSA path checks for a QR deep link; both paths end in
                        // checkLoginAndNavigate.
                        if (evsaEnabled) {
                            handleDeepLink();
                        } else {
                            checkLoginAndNavigate();
                        }

                        Bundle bundle = new Bundle();
                        // Records the final decision as the string true or false.
                        bundle.putString("action", evsaEnabled ? "true" : "false");
                        firebaseAnalytics.logEvent("Is_EVSA_Enabled", bundle);
                    }
                });
        // A failed fetch also completes, so the complete listener alone routes on.
    }

    /**
     * Runs on every onStart and does not wait for the fetches it starts.
     */
    private void applyLocale() {
        if (UserSessionManager.getInstance().getSupportedLocales() != null) {
            // Locales are already known; apply the chosen locale or pick one
            Locale locale = SettingsPrefs.getInstance().getLocaleObject(this);
            if (locale != null) {
                // There's a pre-chosen locale; fetch its translations
                UserSessionManager.getInstance().fetchTranslations(locale.toString());
            } else {
                // Choose the current language and keep it
                SettingsPrefs.getInstance().setLocale(this, AndroidUiUtils.getCurrentLanguage());
                UserSessionManager.getInstance().fetchTranslations(AndroidUiUtils.getCurrentLanguage());
            }
        } else {
            // Fetch locales first, then translations for the current language
            UserSessionManager.getInstance().fetchLocalesIfNeeded(new Callback2() {
                @Override
                public void onComplete() {
                    UserSessionManager.getInstance().fetchTranslations(AndroidUiUtils.getCurrentLanguage());
                }
            });
        }
    }

    /**
     * Reads the dynamic link from the launching intent. A qr query parameter is saved through
     * QrUtils and marked as pre-scanned, which later makes openWelcomeScreen pick
     * SelreRoWelcomeActivity. A success without a link and a lookup failure both continue to
     * checkLoginAndNavigate.
     */
    public void handleDeepLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                AppLogger.debug("deepLink: " + deepLink);
                                // For a link carrying ?qr=ABC, ABC is stored; a link without qr
                                // stores nothing.
                                String deepLinkQrCode = deepLink.getQueryParameter("qr");
                                if (deepLinkQrCode != null) {
                                    QrUtils.saveQr(deepLinkQrCode);
                                    QrUtils.setEvsaPreScanned(true);
                                }
                            }
                        }
                        checkLoginAndNavigate();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("deepLink", "getDynamicLink:onFailure", e);
                        checkLoginAndNavigate();
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());

        AppLogger.logUserInfo();
        AppLogger.logAppVersion();
        AppLogger.logDeviceInfo();

        // Still on the setup Wi-Fi: turn it off and release the network binding
        if (WifiUtils.isConnectedToSedgWifi()) {
            WifiTurnOffController.getInstance().turnOff(false);
            NetworkBinder.getInstance().releaseBinding();
        }
    }

    /**
     * Handled once per activity start. The item is dropped from EventBus's sticky store and this
     * activity unregisters, so the next onStart registration does not replay it. An enabled item
     * or loaded translations start the country lookup chain; otherwise the welcome screen opens
     * with is_callback_failed set to true.
     */
    public void onEvent(ToggleItem item) {
        EventBus.getDefault().removeStickyEvent(item);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The debug flag follows the item until checkLoginAndNavigate sets it to true for a
        // signed-in session.
        AppSession.setDebug(item.isEnabled());

        if (item.isEnabled() || TranslationManager.getInstance().isLoaded()) {
            fetchCountry();
        } else {
            openWelcomeScreen(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        applyLocale();
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so events that arrive while the activity is
        // stopped are not handled.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Cancel the site list request if it is still running
        if (siteListCall != null) {
            // A cancelled call reaches onFailure, where the isCanceled check keeps it from opening
            // the welcome screen.
            siteListCall.cancel();
        }

        super.onStop();
    }

    /**
     * Picks SelreRoWelcomeActivity when a QR code was saved from a deep link, otherwise
     * WelcomeActivity, and passes isCallbackFailed on as is_callback_failed. The update Widgets
     * extra is copied only when present. Finishing removes the splash from the back stack.
     */
    private void openWelcomeScreen(boolean isCallbackFailed) {
        Intent intent = new Intent(SplashScreenActivity.this, QrUtils.wasEvsaPreScanned() ? SelreRoWelcomeActivity.class : WelcomeActivity.class);
        intent.putExtra("is_callback_failed", isCallbackFailed);

        if (getIntent() != null) {
            if (getIntent().hasExtra("update Widgets")) {
                intent.putExtra("update Widgets", getIntent().getBooleanExtra("update Widgets", false));
            }
        }
        startActivity(intent);
        this.finish();
    }

    /**
     * Static so other activities can reuse the same routing. It cancels any earlier site list
     * request, sends a new one and picks the next screen from the site total.
     */
    public static void routeToSiteList(final Activity activity, final boolean showAuthError) {
        if (siteListCall != null) {
            siteListCall.cancel();
        }

        siteListCall = ApiServices.getInstance().getTokenApi().searchFields(1, 0, null, "name", "ASC");
        // Captured because siteListCall may be replaced by a later request before this one fails;
        // the cancel check must look at this request.
        final Call<SiteListResponse> thisCall = siteListCall;
        CallUtils.enqueue(siteListCall, new Callback<SiteListResponse>() {
            @Override
            public void onResponse(Call<SiteListResponse> call, Response<SiteListResponse> response) {
                // An unsuccessful reply or an empty body leaves the current screen as it is.
                if (!response.isSuccessful()) {
                    return;
                }

                SiteListResponse body = response.body();
                if (body == null) {
                    return;
                }

                // Zero sites opens WelcomeActionActivity, whatever the session or demo state.
                if (body.getTotal() == 0) {
                    // No sites yet
                    Intent intent = new Intent(activity, WelcomeActionActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (CookieStore.getInstance().hasSessionCookie() && !SettingsPrefs.getInstance().isDemoPreference(activity)) {
                    // The site detail opens directly only when the total is exactly 1, the list
                    // holds that site, and registration is neither verified nor remember-me. A
                    // total of 3, or a verified user with one site, goes to the listener's
                    // handleNoSingleSite.
                    if (body.getTotal() == 1 && body.getSolarFields() != null && body.getSolarFields().size() > 0) {
                        // User has 1 site
                        SolarField solarField = body.getSolarFields().get(0);
                        if (!RegistrationState.getInstance().getVerified() && !RegistrationState.getInstance().getRememberMe()) {
                            SiteListActivity.startSiteDetail(activity, solarField, true, true);
                        } else {
                            RegistrationState.getInstance().getListener().handleNoSingleSite(activity);
                        }
                    } else {
                        RegistrationState.getInstance().getListener().handleNoSingleSite(activity);
                    }
                } else {
                    // No session or demo mode: back to the welcome screen
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    if (activity.getIntent() != null) {
                        if (activity.getIntent().hasExtra("update Widgets")) {
                            intent.putExtra("update Widgets", activity.getIntent().getBooleanExtra("update Widgets", false));
                        }
                    }
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onFailure(Call<SiteListResponse> call, Throwable t) {
                // With showAuthError false, a failure leaves the caller's screen unchanged. With
                // true, only a failure that was not a cancellation opens WelcomeActivity, with
                // is_callback_failed set and the update Widgets extra forwarded.
                if (showAuthError) {
                    if (!thisCall.isCanceled()) {
                        Intent intent = new Intent(activity, WelcomeActivity.class);
                        intent.putExtra("is_callback_failed", true);
                        if (activity.getIntent() != null) {
                            if (activity.getIntent().hasExtra("update Widgets")) {
                                intent.putExtra("update Widgets", activity.getIntent().getBooleanExtra("update Widgets", false));
                            }
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            }
        });
    }
}
