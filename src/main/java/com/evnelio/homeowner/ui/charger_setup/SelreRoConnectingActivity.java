/*
 * Connects the phone's Wi-Fi to the charger, using one of two strategies chosen by Android
 * version. On Android 10 and later, the shared WifiConnector singleton connects when the user taps
 * OK and reports back through wifiStateListener. On older versions, a WifiConnectionMonitor is
 * started in onStart, stopped in onStop and released in onDestroy, and reports through
 * connectionCallback. Success on any path ends in goToConnected, which opens
 * SelreRoConnectedActivity with the site extras. The inherited navigating flag and isFinishing
 * checks stop late callbacks from navigating again. Wi-Fi settings are opened with request code
 * 211, and onActivityResult handles the return.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.ConnectToWifiManuallyActivity;
import com.evnelio.homeowner.ui.ConnectionListener;
import com.evnelio.homeowner.ui.DashboardListener;
import com.evnelio.homeowner.ui.InverterConnectionErrorActivity;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.MobileDataActivityLauncher;
import com.evnelio.setapp_lib.WifiConnectionMonitor;
import com.evnelio.setapp_lib.WifiConnector;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.chart.TranslationManager;

import pl.droidsonroids.gif.GifImageView;

public class SelreRoConnectingActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and passed to SelreRoConnectedActivity, and to this screen
     * itself when it restarts after a Wi-Fi-not-found error.
     */
    private long siteId;
    private String siteName;
    private boolean editMode = false;
    /**
     * Created only before Android 10, so it stays null on newer versions; every use is either
     * version-guarded or null-checked.
     */
    private WifiConnectionMonitor connector;
    private TextView problemText;
    private TextView progressText;
    private GifImageView progressBar;
    private Button continueButton;
    private Button manualButton;
    /**
     * Set when OK is tapped, and cleared when the connector reports onConnected or onWifiDisabled.
     * onResume uses it to relabel the button Retry and to show the manual option.
     */
    private boolean continueTapped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionCheckEnabled = false;
        setContentView(R.layout.activity_ev_charger_connecting);
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);
        setupToolbar();
        // setupContent must come before startConnection, because startConnection uses the progress
        // views and buttons that setupContent looks up.
        setupContent();
        // Shown on every creation, including the self-restart after a Wi-Fi-not-found error.
        showTurnOnWifiDialog();
        startConnection();
    }

    private void startConnection(){
        // Android 10+ connects on the user's tap; older versions poll with a monitor
        if (WifiConnector.isAndroid10OrLater()) {
            // The listener is registered on a shared singleton, so onDestroy sets it back to null
            // to keep the singleton from calling into a closed screen.
            WifiConnector.getInstance().setListener(wifiStateListener);
        }else {
            connector = new WifiConnectionMonitor(connectionCallback, 120 * 1000);
        }

        if (WifiConnector.isAndroid10OrLater()) {
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppLogger.debug("continue button pressed");
                    continueTapped = true;
                    // Disabling the button and dimming it to half alpha blocks repeat taps while
                    // connect() runs; onResume and onActivityResult restore it.
                    continueButton.setEnabled(false);
                    continueButton.setAlpha(0.5f);
                    WifiConnector.getInstance().connect();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                }
            });
            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual connection also ends in goToConnected, guarded in the same way as
                    // the automatic paths.
                    ConnectToWifiManuallyActivity.start(SelreRoConnectingActivity.this, null,
                            new ConnectionListener() {
                                @Override
                                public void onConnected() {
                                    if(isFinishing() || navigating){
                                        return;
                                    }
                                    goToConnected();
                                }
                            });
                }
            });
        }else {
            // Older versions have no OK step: progress shows at once and the monitor starts from
            // onStart.
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(siteName);
        }
    }

    private void setupContent() {
        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        progressText = findViewById(R.id.progress_text_view);
        continueButton = findViewById(R.id.continue_button);
        manualButton = findViewById(R.id.manual_button);
        progressBar = findViewById(R.id.progress_bar);
        problemText = findViewById(R.id.tv_problem_connecting);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connect_To_Charger_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Wifi_Body__MAX_100"));
        progressText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connect_To_Charger_Body__MAX_100"));
        continueButton.setText(TranslationManager.getInstance().translate("API_OK"));
        manualButton.setText(TranslationManager.getInstance().translate("API_Activator_Searching_For_Wifi_TroubleShooting_Manual_Button"));
        problemText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Connecting_To_Inverter_Trouble_Connecting__MAX_80"));

        // The trouble-connecting link opens the same manual connection flow as the manual button.
        problemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectToWifiManuallyActivity.start(SelreRoConnectingActivity.this, null,
                        new ConnectionListener() {
                            @Override
                            public void onConnected() {
                                if(isFinishing() || navigating){
                                    return;
                                }
                                goToConnected();
                            }
                        });
            }
        });
    }


    /**
     * Callbacks for the Android 10+ path through the WifiConnector singleton.
     */
    WifiConnector.ConnectionListener wifiStateListener = new WifiConnector.ConnectionListener() {
        @Override
        public void onWifiDisabled() {
            // The flag is cleared before the guard, so it resets even when the screen is closing.
            // Posting to the main looper keeps the dialog on the UI thread, whatever thread the
            // callback arrives on.
            continueTapped = false;
            if(isFinishing() || navigating){
                return;
            }
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug("SelreRoConnectingActivity: onWifiDisabled");
                    showWifiDisabledDialog();
                }
            });
        }

        @Override
        public void onNetworkRequestError() {
            AppLogger.debug("SelreRoConnectingActivity: onNetworkRequestError");
        }

        @Override
        public void onNetworkLost() {
            AppLogger.debug("SelreRoConnectingActivity: onNetworkLost");
        }

        @Override
        public void onConnected() {
            continueTapped = false;
            if(isFinishing() || navigating){
                return;
            }
            goToConnected();
        }
    };

    /**
     * Callbacks for the pre-Android-10 WifiConnectionMonitor path.
     */
    final WifiConnectionMonitor.ConnectionMonitorListener connectionCallback = new WifiConnectionMonitor.ConnectionMonitorListener() {

        @Override
        public void onConnectionAttemptFailure(final long elapsedMillis) {
            AppLogger.debug("onConnectionAttemptFailure");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Once the link is visible, later failures do nothing. Otherwise a failure
                    // reported at 30000 ms elapsed leaves it hidden, and one at 46000 ms passes
                    // the 45000 check and fades it in.
                    if(problemText.getVisibility() == View.VISIBLE) return;

                    // Offer the troubleshooting link once attempts have failed for over 45 seconds
                    if (elapsedMillis > (45 * 1000)) {
                        setProblemVisible(true);
                    }
                }
            });
        }

        @Override
        public void onConnected() {
            if(isFinishing() || navigating){
                return;
            }
            goToConnected();
        }

        @Override
        public void onWifiNotFound() {
            if(isFinishing() || navigating){
                return;
            }
            // A static callback is registered on the error screen before that screen is launched.
            // When it reports loading false, this screen relaunches itself with CLEAR_TOP and the
            // same extras and finishes, which restarts the whole flow with a new dialog and a new
            // connection attempt.
            InverterConnectionErrorActivity.setCallback(new DashboardListener() {
                @Override
                public void onUpdate() {
                }
                @Override
                public void onLoadingChanged(boolean b) {
                    if(!b) {
                        Intent intent = new Intent(SelreRoConnectingActivity.this, SelreRoConnectingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("site_id", siteId);
                        intent.putExtra("site_name", siteName);
                        intent.putExtra("evsa_is_edit_mode", editMode);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            InverterConnectionErrorActivity.launchDetailed(SelreRoConnectingActivity.this, "wifi_not_found", "", true, true, false);
            // Hides the trouble link, so a restarted attempt begins without it.
            setProblemVisible(false);
        }

        @Override
        public void onMobileDataIssue() {
            if(isFinishing() || navigating){
                return;
            }
            // Setting navigating before the post makes any further callbacks stop at the guard
            // while the mobile-data screen opens; onStart and onActivityResult clear it again.
            navigating = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MobileDataActivityLauncher.startMobileDataActivity(SelreRoConnectingActivity.this, null);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!WifiConnector.isAndroid10OrLater()) {
            if(connector != null) {
                connector.release();
                connector = null;
            }
        } else {
            WifiConnector.getInstance().setListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SelreRoConnectingActivity.this, SelreRoScanBarcodeInstructionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The target screen receives the same three site extras this screen received.
     */
    private void goToConnected() {
        Intent intent = new Intent(SelreRoConnectingActivity.this, SelreRoConnectedActivity.class);
        intent.putExtra("site_id", siteId);
        intent.putExtra("site_name", siteName);
        intent.putExtra("evsa_is_edit_mode", editMode);
        startScreenAndFinish(intent);
    }

    /**
     * An informational dialog with no title; its only button dismisses it, and connecting does not
     * wait for it.
     */
    private void showTurnOnWifiDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_turn_on_wifi);
        dialog.getWindow().getAttributes().windowAnimations = R.style.scaleDialogAnimation;

        TextView titleTextView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Wifi_Title__MAX_40"));

        TextView bodyTextView = (TextView) dialog.findViewById(R.id.dialog_body);
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Wifi_Body__MAX_100"));

        Button okButtom = (Button) dialog.findViewById(R.id.ok_button);
        okButtom.setText(TranslationManager.getInstance().translate("API_Dialog_OK"));
        okButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showWifiDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(TranslationManager.getInstance().translate("API_Wifi_Disabled_Dialog_Title__MAX_25"));
        builder.setMessage(TranslationManager.getInstance().translate("API_Wifi_Disabled_Dialog_Body__MAX_100"));
        builder.setPositiveButton(TranslationManager.getInstance().translate("API_Wifi_Disabled_Dialog_Enable_Wifi_Button__MAX_25"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 211 is the request code that onActivityResult checks to recognise the return
                // from Wi-Fi settings.
                WifiUtils.openWifiSettings(SelreRoConnectingActivity.this, 211);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel calls onResume directly to reset the Android 10+ UI: the button is
                // re-enabled at full alpha and the progress is hidden. Retry does not appear,
                // because onWifiDisabled has already cleared continueTapped.
                onResume();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // -1 and -2 are the positive and negative button ids. getButton is called after show(),
        // once the dialog's buttons exist.
        alert.getButton(-1).setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.red));
        alert.getButton(-2).setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
    }

    /**
     * On Android 10+, every return to this screen puts the UI back to idle. If OK was tapped and
     * no connection has been reported since, the button becomes Retry and the manual option
     * appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug("onResume");
        if (WifiConnector.isAndroid10OrLater()) {
            if (continueButton != null){
                continueButton.setEnabled(true);
                continueButton.setAlpha(1.0f);
            }
            if(progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if(progressText != null) {
                progressText.setVisibility(View.INVISIBLE);
            }
            if (continueTapped) {
                if (continueButton != null){
                    continueButton.setText(TranslationManager.getInstance().translate("API_Retry"));
                }
                if (manualButton != null) {
                    manualButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the inherited pendingLaunch is set, onStart skips the text refresh, the navigating
        // reset and the monitor start.
        if (pendingLaunch != null){
            return;
        }
        updateViewTexts();
        // Clearing navigating lets callbacks navigate again after returning from another screen.
        navigating = false;
        if(!WifiConnector.isAndroid10OrLater()) {
            // Posted through the inherited handler, so the monitor starts after onStart has
            // returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(connector != null) {
                        connector.start();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for any request code, not only the Wi-Fi settings return.
        navigating = false;
        if (requestCode == 211) {
            if (WifiConnector.isAndroid10OrLater()) {
                if (continueButton != null){
                    continueButton.setEnabled(true);
                    continueButton.setAlpha(1.0f);
                }
                if(progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if(progressText != null) {
                    progressText.setVisibility(View.INVISIBLE);
                }
                // The listener is registered again on return from settings. If Wi-Fi is now on, a
                // posted click on OK retries the connection, guarded like the other navigation
                // paths.
                WifiConnector.getInstance().setListener(wifiStateListener);
                if (((WifiManager) HomeOwnerApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()) {
                    if (continueButton != null){
                        continueButton.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing() || navigating){
                                    return;
                                }
                                continueButton.performClick();
                            }
                        });
                    }
                }
            }else {
                if(connector != null) {
                    // Before Android 10, the only action on return from settings is clearing the
                    // monitor's recorded error time.
                    connector.clearErrorTime();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the start in onStart, so the monitor runs only while the screen is visible.
        if(!WifiConnector.isAndroid10OrLater()) {
            if(connector != null) {
                connector.stop();
            }
        }
    }

    /**
     * Fades the trouble link in or out over 200 ms, posted on the view so callers on any thread
     * are handled. Showing sets VISIBLE at alpha 0 before animating, and clears the listener so an
     * earlier hide's end handler cannot set GONE when the fade-in ends. Hiding fades to 0 and sets
     * GONE only when the animation ends.
     */
    private void setProblemVisible(final boolean visible){
        problemText.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    problemText.setVisibility(View.VISIBLE);
                    problemText.setAlpha(0f);
                    problemText.animate()
                            .alpha(1.0f)
                            .setDuration(200)
                            .setListener(null)
                            .start();
                } else {
                    problemText.animate()
                            .alpha(0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            problemText.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            })
                            .start();
                }
            }
        });
    }
}
