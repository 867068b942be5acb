/*
 * Base screen for the library's activities. It defers any screen launch requested while the
 * activity is stopped into one PendingLaunch and replays it on the next onStart with transitions
 * disabled. On start it also checks Wi-Fi permissions and runs an optional keep-alive monitor,
 * which is stopped again in onStop. The monitor's status callbacks feed showPreCommissioningBar,
 * which rebuilds a banner inside the toolbar container on each notification. The started flag,
 * true between onStart and onStop, decides whether startScreen and startActivityForResult launch
 * at once or store the request. Subclasses hook in through getScreenName, updateViewTexts, refresh
 * and onMonitorConnected.
 */
package com.evnelio.setapp_lib.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.AppSettings;
import com.evnelio.setapp_lib.AppStateHolder;
import app.resources.DimenRes;
import com.evnelio.setapp_lib.KeepAliveManager;
import app.resources.LayoutRes;
import com.evnelio.setapp_lib.PortiaManager;
import app.resources.ViewIds;
import device.connection.Notification;
import com.evnelio.setapp_lib.wifi.Refreshable;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.chart.TranslationManager;
import app.model2.BoolValue;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, Refreshable {

    /**
     * Assigned only by createConnectionMonitor. While it is null, onStart and onStop skip starting
     * and stopping it.
     */
    protected KeepAliveManager connectionMonitor;
    protected Handler handler = new Handler();
    protected FirebaseAnalytics analytics;
    protected TextView viewOnlyText;

    // to know if permission check should be done automatically (in onStart)
    protected boolean permissionCheckEnabled = true;
    /**
     * Reset to false in onCreate and onStart. Subclasses set it to true when they begin navigating
     * away.
     */
    protected boolean navigating = false;
    /**
     * Gate for launches: true means startScreen and startActivityForResult run immediately, false
     * means they are stored in pendingLaunch.
     */
    protected boolean started = false;

    // screen to be launched on the next onStart, since navigation can't be performed before that
    protected PendingLaunch pendingLaunch = null;

    /**
     * Name used in log lines, as the monitor's caller and as an analytics label. Subclasses
     * override it with a fixed title.
     */
    protected String getScreenName() {
        return getLocalClassName();
    }

    // for implementing children
    protected void updateViewTexts() {
        // viewOnlyText is never assigned in this class, so the check lets subclasses without that
        // view skip the text.
        if (viewOnlyText != null) {
            viewOnlyText.setText(TranslationManager.getInstance().translate("API_Activator_View_Only"));
        }
    }

    /**
     * The flag becomes the monitor's showPopup argument. Monitors created this way never keep
     * monitoring.
     */
    protected void startMonitoring(boolean enabled) {
        createConnectionMonitor(enabled, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(getScreenName() + " Screen onCreate");
        this.navigating = false;

        // Kept in a field so subclasses can call logEvent on it.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The toolbar's up arrow acts as back. Every other item is also reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity is passed both as the context and as the Refreshable, so the permission
        // result can lead back to refresh().
        WifiUtils.onPermissionsResult(requestCode, permissions, grantResults, this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.navigating = false;
        started = true;
        // A deferred launch wins: it is replayed and onStart returns early, skipping the
        // permission check and the monitor start. Because started is already true, the replay
        // launches at once and clears pendingLaunch. If the activity is finishing, the pending
        // launch is kept and the normal start path runs.
        if (pendingLaunch != null) {
            if (!isFinishing()) {
                performPendingLaunch(pendingLaunch);
                // disable transition
                overridePendingTransition(0, 0);
                return;
            }
        }
        if (permissionCheckEnabled) {
            WifiUtils.checkAndRequestPermissions(this);
        }
        // The monitor is started on every onStart and stopped in onStop, so it only runs while the
        // screen is visible.
        if (connectionMonitor != null) {
            connectionMonitor.start();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared first, so any launch requested from now on is deferred instead of started.
        started = false;
        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }
    }

    @Override
    public void refresh()
    {
        // for implementing children
    }

    /**
     * Overriding the framework method puts every for-result launch, including replays from
     * performPendingLaunch, behind the started gate. Only one launch is kept, so a newer request
     * made while stopped replaces an older one.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // wait until onStart for screen launches
        if (started) {
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(0, 0);
            pendingLaunch = null;
        } else {
            pendingLaunch = new PendingLaunch(intent, PendingLaunch.LaunchMode.FOR_RESULT, requestCode);
        }
    }

    /**
     * The give-up callback forwards to the onMonitorConnected hook. Status notifications go to
     * showPreCommissioningBar, and recovery only logs the current IP address.
     */
    protected void createConnectionMonitor(boolean showPopup, boolean keepMonitoring) {
        connectionMonitor = new KeepAliveManager(new KeepAliveManager.KeepAliveListener() {
            @Override
            public void onGiveUp() {
                onMonitorConnected();
            }

            @Override
            public void onRecovered() {
                AppLogger.debug("onAddressChanged: " + PortiaManager.getInstance().getIpAddress());
            }

            @Override
            public String getCaller() {
                return getScreenName();
            }

            @Override
            public void onStatus(Notification notification) {
                showPreCommissioningBar(notification);
            }
        }, showPopup, keepMonitoring);
    }

    /**
     * The method returns without changes when there is no toolbar container or logging is off.
     * Otherwise the old bar is removed first. A null or incomplete notification, or an enabled
     * AppStateHolder, therefore leaves no banner at all.
     */
    protected void showPreCommissioningBar(Notification notification) {

        LinearLayout layout = (LinearLayout)findViewById(ViewIds.toolbar_container);
        if (layout == null) {
            return;
        }

        if (!AppSettings.logEnabled) {
            return;
        }

        // Removing the bar before the checks below is how the banner gets hidden: every early
        // return after this point leaves the container without a bar.
        LinearLayout currentBar = (LinearLayout)layout.findViewById(ViewIds.pre_commissioning_bar);
        if (currentBar != null) {
            // remove current
            layout.removeView(currentBar);
        }

        if (notification == null) {
            return;
        }

        if (notification.preCommissioning == null) {
            return;
        }

        if (AppStateHolder.getInstance().getEnabled()) {
            return;
        }

        BoolValue preCommissioningDetected = notification.preCommissioning.detected;
        BoolValue shouldDisconnect = notification.preCommissioning.disconnect;

        // Both flags must carry a value. If either is missing, the banner stays hidden rather than
        // the state being guessed.
        if (preCommissioningDetected == null || (preCommissioningDetected.value == null)) {
            return;
        }

        if (shouldDisconnect == null || (shouldDisconnect.value == null)) {
            return;
        }

        // determine type
        PowerBankState powerBankState = PowerBankState.PRE_COMMISSIONING;
        // Mapping: detected false gives PRE_COMMISSIONING whatever disconnect says. Detected true
        // with disconnect true gives DISCONNECT_POWER_BANK. Detected true with disconnect false
        // gives KEEP_POWER_BANK_CONNECTED.
        if (preCommissioningDetected.value == true) {
            if (shouldDisconnect.value == true) {
                powerBankState = PowerBankState.DISCONNECT_POWER_BANK;
            } else {
                powerBankState = PowerBankState.KEEP_POWER_BANK_CONNECTED;
            }
        }

        // add bar
        View barView = getLayoutInflater().inflate(LayoutRes.pre_commissioning_bar, null);

        if (barView.getParent() != null) {
            ((ViewGroup)barView.getParent()).removeView(barView);
        }

        TextView textView1 = (TextView)barView.findViewById(ViewIds.pre_commissioning_text1);
        if (textView1 != null) {
            textView1.setText(TranslationManager.getInstance().translate("API_Activator_PreCommissioning_Banner_PreCommissioning__MAX_45"));
        }

        TextView textView2 = (TextView)barView.findViewById(ViewIds.pre_commissioning_text2);
        if (textView2 != null) {
            // Plain pre-commissioning shows one line only. The disconnect warning is set in bold,
            // and the keep-connected line in normal weight.
            if (powerBankState == PowerBankState.PRE_COMMISSIONING) {
                // pre-commissioning detected only
                textView2.setVisibility(View.GONE);
            } else if (powerBankState == PowerBankState.KEEP_POWER_BANK_CONNECTED) {
                // keep power bank connected
                textView2.setText(TranslationManager.getInstance().translate("API_Activator_PreCommissioning_Banner_Keep_Power_Bank_Connected__MAX_45"));
                textView2.setTypeface(textView2.getTypeface(), Typeface.NORMAL);
            } else if (powerBankState == PowerBankState.DISCONNECT_POWER_BANK) {
                // disconnect power bank
                textView2.setText(TranslationManager.getInstance().translate("API_Activator_PreCommissioning_Banner_Disconnect_Power_Bank__MAX_45"));
                textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
            }

        }

        // set height
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(DimenRes.pre_commissioning_bar_height));
        // Inflating with a null root drops the layout's own root layout attributes, so width and
        // height are set here. The height comes from a dimension resource, truncated to int.
        barView.setLayoutParams(layoutParams);

        // add
        layout.addView(barView);
    }

    /**
     * Launches at once only while started, then optionally finishes this screen. Otherwise it
     * stores a NORMAL pending launch that onStart replays through this same method.
     */
    public void startScreen(Intent intent, boolean finishCurrentActivity) {
        // wait until onStart for screen launches
        if (started) {
            startActivity(intent);
            overridePendingTransition(0, 0);
            if (finishCurrentActivity) {
                finish();
            }
            // Cleared so that a replayed launch is not performed a second time.
            pendingLaunch = null;
        } else {
            pendingLaunch = new PendingLaunch(intent, PendingLaunch.LaunchMode.NORMAL, finishCurrentActivity);
        }
    }

    public void startScreenAndFinish(Intent intent) {
        startScreen(intent, true);
    }

    /**
     * Called when the monitor's give-up callback fires.
     */
    protected void onMonitorConnected() {
        // for implementing children.

    }

    /**
     * Called from onStart after started is set, so both branches launch immediately instead of
     * deferring again.
     */
    private void performPendingLaunch(PendingLaunch pendingLaunch) {
        if (pendingLaunch != null) {
            if (pendingLaunch.mode == PendingLaunch.LaunchMode.NORMAL) {
                startScreen(pendingLaunch.intent, pendingLaunch.finishAfter);
            } else if (pendingLaunch.mode == PendingLaunch.LaunchMode.FOR_RESULT) {
                startActivityForResult(pendingLaunch.intent, pendingLaunch.requestCode);
            }
        }
    }

    public enum PowerBankState {
        KEEP_POWER_BANK_CONNECTED,
        DISCONNECT_POWER_BANK,
        PRE_COMMISSIONING
    }

    /**
     * The two constructors are told apart by a boolean versus an int argument. The for-result form
     * always sets finishAfter to false, and the normal form leaves requestCode at 0.
     */
    public static class PendingLaunch {
        public PendingLaunch(Intent intent, LaunchMode mode, boolean finishAfter) {
            this.intent = intent;
            this.mode = mode;
            this.finishAfter = finishAfter;
        }

        public PendingLaunch(Intent intent, LaunchMode mode, int requestCode) {
            this.intent = intent;
            this.mode = mode;
            this.finishAfter = false;
            this.requestCode = requestCode;
        }

        public enum LaunchMode {
            NORMAL,
            FOR_RESULT
        }

        public Intent intent = null;
        public LaunchMode mode = LaunchMode.NORMAL;
        public boolean finishAfter = false;
        public int requestCode = 0;
    }
}
