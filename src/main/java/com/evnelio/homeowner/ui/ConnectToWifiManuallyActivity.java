/*
 * Guides the user to join, by hand, the Wi-Fi network whose SSID and password come from
 * SetappCredentials. The user can copy the password and open the system Wi-Fi settings while the
 * screen polls in the background. Each check binds to the Wi-Fi network and asks
 * ServerStatusChecker for the server status; a failed check is retried after 2 s while the
 * activity is resumed. On the first success it calls the static ConnectionListener set by start or
 * performPendingLaunch and then finishes. onPause and onStop remove pending checks, and onStart
 * and onResume post an immediate one, so polling runs only while the screen is visible.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.charger_setup.SelreRoConnectingActivity;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.ServerStatusChecker;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiUtils;
import app.core.AppSession;
import app.chart.TranslationManager;

public class ConnectToWifiManuallyActivity extends BaseActivity {

    /**
     * Static so that start() can set it before an instance exists. It is cleared when the finishing
     * activity is destroyed.
     */
    private static ConnectionListener connectionListener;
    /**
     * Intent key that start writes and onCreate reads.
     */
    private static String isFromEvsaExtra ="IS_FROM_EVSA";

    private Button openWifiSettingsButton;
    /**
     * Set when the settings button is tapped; onResume shows the waiting layout only after that.
     */
    private boolean hasOpenedSettings = false;
    private LinearLayout waitingLayout;
    /**
     * Created on the thread that constructs the activity and used to post both runnables.
     */
    private Handler handler2 = new Handler();
    /**
     * Set once a status check succeeds; after that, no new status check starts.
     */
    private boolean connected = false;
    private TextView titleView;
    private TextView text1View;
    private TextView text2View;
    private TextView copyButton;
    private TextView passwordView;
    private TextView networkNameView;
    private TextView waitingTextView;
    private TextView evClarificationView;
    private boolean isFromEvsa=false;

    @Override
    protected String getScreenName() {
        return "Connect Manually";
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        // Each view is null-checked, so this can run before onCreate has looked the views up;
        // onCreate calls it again once they are set.
        if(copyButton != null){
            copyButton.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Copy"));
        }
        if(text2View != null){
            text2View.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Paragraph2_With_Wifi_Settings"));
        }
        if(text1View != null){
            text1View.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Paragraph1"));
        }
        if(titleView != null){
            titleView.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Title"));
        }
        if(openWifiSettingsButton != null){
            openWifiSettingsButton.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Button"));
        }
        if(waitingTextView != null){
            waitingTextView.setText(TranslationManager.getInstance().translate("API_Activator_Waiting_Connection"));
        }
        if(evClarificationView != null){
            evClarificationView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Manual_Connecting_To_Wifi_EVSA_Clarification__MAX_75"));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manual_conncet_to_wifi);

        if (getIntent() != null) {
            getIntent().getStringExtra("site_name");
            isFromEvsa = getIntent().getBooleanExtra(isFromEvsaExtra,false);
        }
        hasOpenedSettings = false;

        titleView = (TextView) findViewById(R.id.connecting_to_wifi_title);
        text1View = (TextView) findViewById(R.id.connecting_to_wifi_text1);
        text2View = (TextView) findViewById(R.id.connecting_to_wifi_text2);
        waitingLayout = (LinearLayout) findViewById(R.id.waiting_for_connection_layout);
        waitingTextView = (TextView) findViewById(R.id.waiting_for_connection_text);
        evClarificationView = (TextView) findViewById(R.id.ev_charger_clarification);
        evClarificationView.setVisibility(isFromEvsa?View.VISIBLE:View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkNameView = (TextView) findViewById(R.id.network_name);
        networkNameView.setText(SetappCredentials.getInstance().getSsid());

        openWifiSettingsButton = (Button) findViewById(R.id.open_wifi_settings);
        openWifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings with request code 111; onActivityResult only delegates to super,
                // so the return is seen through onResume, which then shows the waiting layout.
                WifiUtils.openWifiSettings(ConnectToWifiManuallyActivity.this, 111);
                hasOpenedSettings = true;
            }
        });

        copyButton = (TextView) findViewById(R.id.copy_button);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying disables this button and marks it as copied. It is also the only place
                // in this class that enables the Wi-Fi settings button and sets it fully opaque.
                copyButton.setEnabled(false);
                copyButton.setBackgroundColor(ContextCompat.getColor(AppSession.getInstance().getContext(), R.color.gray));
                copyButton.setText(TranslationManager.getInstance().translate("API_Activator_Manual_Connecting_To_Wifi_Copied"));

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("password", SetappCredentials.getInstance().getPassword());
                clipboard.setPrimaryClip(clip);

                openWifiSettingsButton.setEnabled(true);
                openWifiSettingsButton.setBackground(ContextCompat.getDrawable(AppSession.getInstance().getContext(), R.drawable.primary_button));
                openWifiSettingsButton.setAlpha(1.0f);
            }
        });

        passwordView = (TextView) findViewById(R.id.password_text);
        passwordView.setText(SetappCredentials.getInstance().getPassword());

        updateViewTexts();

    }

    private Runnable checkConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // When the activity is finishing or already connected, this branch is skipped and the
            // runnable only reposts itself after 2 s, until onPause or onStop removes it.
            if (!isFinishing() && !connected) {

                // Binding happens again on every attempt, before each status check.
                NetworkBinder.getInstance().bindToWifiNetwork();

                ServerStatusChecker.getInstance().checkStatus(new ServerStatusChecker.StatusCallback() {
                    @Override
                    public void onResult(Boolean sucess) {
                        // The result arrives asynchronously, so a result that comes in after the
                        // activity started finishing is ignored.
                        if (!ConnectToWifiManuallyActivity.this.isFinishing()) {
                            if (sucess) {
                                connected = true;
                                // Removing before posting keeps at most one pending
                                // onConnectedRunnable.
                                handler2.removeCallbacks(onConnectedRunnable);
                                handler2.post(onConnectedRunnable);
                            } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                scheduleConnectionCheck(false);
                            }
                        }
                    }
                });
            } else {
                scheduleConnectionCheck(false);
            }
        }
    };

    private Runnable onConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            // With no listener set, nothing is called and the activity stays open with connected
            // true, so status checks stop.
            if(ConnectToWifiManuallyActivity.connectionListener != null) {
                ConnectToWifiManuallyActivity.connectionListener.onConnected();
                ConnectToWifiManuallyActivity.this.finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if(handler2 != null) {
            handler2.removeCallbacks(checkConnectionRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the inherited pendingLaunch is set, no check is scheduled and the waiting layout is
        // not updated.
        if (pendingLaunch != null) {
            return;
        }
        if (!isFinishing() && !connected) {
            // onStart also schedules an immediate check, but scheduleConnectionCheck removes the
            // pending one first, so only one remains.
            scheduleConnectionCheck(true);
        }

        if(this.waitingLayout != null) {
            this.waitingLayout.setVisibility(hasOpenedSettings? View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingLaunch != null) {
            return;
        }
        if (!isFinishing() && !connected) {
            scheduleConnectionCheck(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler2.removeCallbacks(checkConnectionRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a finishing destroy clears the static listener, so recreation after a configuration
        // change keeps it.
        if (isFinishing()) {
            connectionListener = null;
        }
    }

    private void scheduleConnectionCheck(boolean immediate) {
        // Removing first keeps at most one pending check; the delay is 0 ms for an immediate check
        // and 2000 ms otherwise.
        handler2.removeCallbacks(checkConnectionRunnable);
        handler2.postDelayed(checkConnectionRunnable, immediate ? 0 : 2_000);
    }

    public static void performPendingLaunch(ConnectionListener pendingLaunch) {
        // Overwrites any listener from an earlier launch; the activity reads it only when a
        // connection check succeeds.
        ConnectToWifiManuallyActivity.connectionListener = pendingLaunch;
    }

    public static void start(Activity fromActivity, String siteName, ConnectionListener pendingLaunch) {
        performPendingLaunch(pendingLaunch);

        Intent intent = new Intent(fromActivity, ConnectToWifiManuallyActivity.class);
        intent.putExtra("site_name", siteName);
        // The EVSA flag depends on whether the caller is SelreRoConnectingActivity. It controls
        // whether the EV clarification text is shown.
        intent.putExtra(ConnectToWifiManuallyActivity.isFromEvsaExtra, fromActivity instanceof SelreRoConnectingActivity);
        // Started for result with request code 112, after the listener has been stored so that it
        // exists when a check succeeds.
        fromActivity.startActivityForResult(intent, 112);
    }

}
