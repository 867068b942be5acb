/*
 * Shows a "processing, please wait" screen and, only while the device is on the target Wi-Fi, uses
 * a FetchUrlManager to resolve either a status URL or a communication URL, depending on the
 * is_get_status extra. The first successful result picks the next screen: status mode opens
 * WebViewActivity, and communication mode hands the data to InverterConnectionTypeActivity through
 * a static listener. Every failure callback leads to InverterConnectionErrorActivity with an error
 * key. Polling starts in onStart, stops in onStop and pauses in onDestroy. siteName and
 * isGetStatus from the launching intent are passed on to each following screen.
 */
package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.MenuDialogUtils;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.FetchUrlManager;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiTurnOffController;
import com.evnelio.setapp_lib.wifi.WifiUtils;
import device.connection.Communication;
import app.device.Controller;
import app.core.AppSession;
import app.chart.TranslationManager;

import java.util.List;

public class ProcessingActivity extends BaseActivity {

    private TextView titleView;
    private TextView waitView;
    private String statusUrl;
    private String siteName;
    private FirebaseAnalytics analytics2;
    /**
     * Assigned when the activity is constructed and never reassigned in this class, so the null
     * checks in the lifecycle methods always pass.
     */
    private FetchUrlManager statusPoller = new FetchUrlManager(120 * 1000);
    /**
     * Ensures only the first onSuccess navigates; any later success callback from the poller is
     * ignored.
     */
    private boolean resultHandled = false;
    /**
     * True selects status mode (status URL key, plain web view); false selects communication mode;
     * it stays true when the intent lacks the extra.
     */
    boolean isGetStatus = true;

    @Override
    public void onBackPressed() {
        // Turns Wi-Fi off and releases the network binding before leaving; a null or empty
        // siteName returns to the welcome screen, otherwise to the site detail screen.
        WifiTurnOffController.getInstance().turnOff(false);
        NetworkBinder.getInstance().releaseBinding();
        AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) ? WelcomeActionActivity.class : SiteDetailActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing);
        analytics2 = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());

        if (getIntent() != null) {
            isGetStatus = getIntent().getBooleanExtra("is_get_status", true);
            siteName = getIntent().getStringExtra("site_name");
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // With a site name the toolbar shows it as a title in place of the logo.
        if (!TextUtils.isEmpty(siteName)) {
            TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
            titleTextView.setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleTextView.setText(siteName);
        }

        titleView = findViewById(R.id.tv_title);
        waitView = findViewById(R.id.tv_wait);

        // Without the target Wi-Fi no request is made and the general error screen opens at once.
        if (WifiUtils.isConnectedToTargetWifi()) {
            statusPoller.requestUrl(isGetStatus ? "HOME_OWNER_STATUS_URL" : "HOME_OWNER_COMMUNICATION_URL", new FetchUrlManager.FetchCallback() {

                @Override
                public void onReady() {
                    // onReady is routed to the same general error screen as retry, not-activated
                    // and invalid-state.
                    onGeneralError();
                }

                @Override
                public void onSuccess(String url, Communication data, List<Controller> controllers) {
                    if (!resultHandled) {
                        resultHandled = true;
                        statusUrl = url;
                        // Status mode opens the returned URL directly, as a full (not view-only)
                        // web view.
                        if (isGetStatus) {
                            openWebView(url, false);
                        } else if (data != null) {
                            // The listener is registered statically before the next activity
                            // starts, so that activity can report the user's choice back here.
                            InverterConnectionTypeActivity.setConnectionListener(new DashboardListener() {
                                @Override
                                public void onLoadingChanged(boolean isBack) {
                                    // isBack true logs the back event and leaves as the back
                                    // button does; false opens the inverter page and logs the
                                    // configure event.
                                    if (isBack) {
                                        Bundle info = new Bundle();
                                        info.putString("info", "Native communication screen");
                                        analytics2.logEvent("User_Pressed_Back_To_Dashboard", info);
                                        onBackPressed();
                                    } else {
                                        navigateToInverterPage(url);
                                        analytics2.logEvent("User_Pressed_Configure_Inverter", new Bundle());
                                    }
                                }

                                @Override
                                public void onUpdate() {
                                    // An update request takes the same path as choosing to
                                    // configure.
                                    navigateToInverterPage(url);
                                    analytics2.logEvent("User_Pressed_Configure_Inverter", new Bundle());
                                }
                            });
                            InverterConnectionTypeActivity.startFromConnection(ProcessingActivity.this,
                                    siteName, data, isGetStatus, statusUrl);
                        } else {
                            // Communication mode with null data is treated as a general error.
                            onGeneralError();
                        }
                    }
                }

                @Override
                public void onRetry() {
                    onGeneralError();
                }

                @Override
                public void onNotActivated() {
                    onGeneralError();
                }

                @Override
                public void onGiveUp() {
                    // Giving up shows the same general_error key as onGeneralError.
                    InverterConnectionErrorActivity.launch(ProcessingActivity.this,
                            "general_error", siteName, true);
                }

                @Override
                public void onInvalidState() {
                    onGeneralError();
                }

                @Override
                public void onNotSupported(final String url) {
                    // With a URL, the error screen offers continuing in view-only mode, and
                    // continuing (isBack false) opens that URL as view-only; with a null or empty
                    // URL a different error key is shown and no callback is set.
                    if (!TextUtils.isEmpty(url)) {
                        InverterConnectionErrorActivity.setCallback(new DashboardListener() {
                            @Override
                            public void onLoadingChanged(boolean isBack) {
                                if (!isBack) {
                                    openWebView(url, true);
                                }
                            }

                            @Override
                            public void onUpdate() {

                            }
                        });
                        InverterConnectionErrorActivity.launch(ProcessingActivity.this,
                                (isGetStatus ? "not_supported_view_only_status" :
                                        "not_supported_view_only_communication"),
                                siteName, false);
                    } else {
                        InverterConnectionErrorActivity.launch(ProcessingActivity.this,
                                "not_supported_old_portia_linux", siteName, true);
                    }
                }

                @Override
                public void onGeneralError() {
                    InverterConnectionErrorActivity.launch(ProcessingActivity.this,
                            "general_error", siteName, true);
                }
            });

            // The texts are set after the request is issued; both go through the translation
            // manager by key.
            titleView.setText(TranslationManager.getInstance().translate("API_Processing__MAX_30"));
            waitView.setText(TranslationManager.getInstance().translate("API_Please_Wait__MAX_30"));
        } else {
            InverterConnectionErrorActivity.launch(this,
                    "general_error", siteName, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogUtils.inflateMenu(this, menu, R.menu.menu_mysolaredge_default);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusPoller != null) {
            // Pausing here follows the stop already made in onStop.
            statusPoller.pause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button; the menu helper still handles the
        // item afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        MenuDialogUtils.handleMenuItem(this, item, !TextUtils.isEmpty(siteName), true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the base class holds a pending launch, polling is not restarted.
        if (pendingLaunch != null) return;
        if (statusPoller != null) {
            statusPoller.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (statusPoller != null) {
            statusPoller.stop();
        }
    }

    private void navigateToInverterPage(final String url) {
        // Wi-Fi is checked again at the moment the user chooses; if the connection is lost, the
        // error screen's callback restarts the Wi-Fi search with CLEAR_TOP, carrying site name and
        // mode, and finishes this screen.
        if (WifiUtils.isConnectedToTargetWifi()) {
            openWebView(url, false);
        } else {
            InverterConnectionErrorActivity.setCallback(new DashboardListener() {
                @Override
                public void onLoadingChanged(boolean isBack) {
                    Intent goTo = new Intent(ProcessingActivity.this, SearchingInverterWifiActivity.class);
                    goTo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goTo.putExtra("site_name", siteName);
                    goTo.putExtra("is_get_status", isGetStatus);
                    startActivity(goTo);
                    finish();
                }

                @Override
                public void onUpdate() {

                }
            });
            InverterConnectionErrorActivity.launch(this,
                    "wifi_signal_lost", siteName, false);
        }
    }

    private void openWebView(String url, boolean isViewOnly) {
        // Stores the URL being opened before building the intent; startScreenAndFinish comes from
        // the base class.
        statusUrl = url;
        Intent webview = new Intent(this, WebViewActivity.class);
        webview.putExtra("WEB_VIEW_URL", statusUrl);
        webview.putExtra("is_view_only", isViewOnly);
        webview.putExtra("site_name", siteName);
        webview.putExtra("is_get_status", isGetStatus);
        startScreenAndFinish(webview);
    }
}
