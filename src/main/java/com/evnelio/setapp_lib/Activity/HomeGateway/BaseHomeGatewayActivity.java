/*
 * Base for the gateway setup screens. The host sets a static listener, toolbar title and menu
 * callbacks before launch, and they are applied in onCreate and in menu handling. Three
 * confirmation dialogs share one pattern: confirm dismisses and acts, while Cancel or back cancels
 * and reaches the onDialogCanceled hook. Confirming a scan saves the device's connect URL and
 * forwards it to the listener when on the target Wi-Fi, or opens the reconnect screen otherwise.
 * Back-to-commissioning does the same with a commissioning URL, and back-to-dashboard calls the
 * listener. Confirmed actions log events to both analytics trackers. Monitoring with popup starts
 * in onCreate.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import app.resources.LayoutRes;
import com.evnelio.setapp_lib.PortiaManager;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.WebViewManager;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.evnelio.setapp_lib.device.HomeGatewayInput;
import com.evnelio.setapp_lib.device.HomeGatewayManager;
import com.evnelio.setapp_lib.wifi.MenuCallback;
import com.evnelio.setapp_lib.wifi.WifiUtils;

public class BaseHomeGatewayActivity extends BaseActivity {

    public interface GatewayListener {
        void onGatewayResult(String ip);
        void onBackToDashboard();
        void onGatewayDisconnected();
    }

    /**
     * These static fields are shared by every gateway screen and persist until replaced. With no
     * listener set, results and dashboard requests are dropped silently.
     */
    protected static GatewayListener gatewayListener;
    protected static String toolbarTitle;
    protected static MenuCallback menuCallbacks;


    protected androidx.appcompat.app.ActionBar actionBar;
    protected Toolbar toolbar;


    /**
     * Returns without navigating when there is no input object or its connectUrl is empty.
     */
    protected void proceedWithScannedDevice() {

        HomeGatewayInput inputObject = HomeGatewayManager.getInstance().getInputObject();
        if (inputObject == null || TextUtils.isEmpty(inputObject.connectUrl)) {
            return;
        }

        // Set before either branch, since both lead away from this screen.
        navigating = true;

        // The address is plain string concatenation of the base URL and connectUrl, with no
        // separator added.
        String savedAddress = PortiaManager.getInstance().getBaseUrl() + HomeGatewayManager.getInstance().getInputObject().connectUrl;
        WebViewManager.saveAddress(savedAddress);

        // if user is connected to device wifi, pass the saved address to listener
        // otherwise, open reconnect screen
        if (WifiUtils.isConnectedToTargetWifi()) {
            // The value forwarded is the one read back from WebViewManager, not the local string.
            forwardToListener(WebViewManager.getSavedAddress());
        } else {
            openReconnectScreen();
        }
    }

    /**
     * The Cancel button calls cancel(), not dismiss(), so the cancel listener and onDialogCanceled
     * run. The confirm button uses dismiss(), which does not trigger that listener.
     */
    protected void showBackToCommissioningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertView = inflater.inflate(LayoutRes.setapp_basic_dialog, null);

        builder.setView(alertView);

        ((TextView)alertView.findViewById(ViewIds.dialog_title)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Dialog_Title_Are_You_Sure__MAX_40"));
        ((TextView)alertView.findViewById(ViewIds.dialog_text)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Commissioning_Dialog_Body"));

        Button firstButton = (Button)alertView.findViewById(ViewIds.first_button);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Commissioning"));

        Button secondButton = (Button)alertView.findViewById(ViewIds.second_button);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));

        final Dialog alertDialog = builder.create();
        // Touches outside do not close the dialog. The back key can still cancel it, which also
        // reaches onDialogCanceled.
        alertDialog.setCanceledOnTouchOutside(false);

        firstButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                // Analytics are logged and the URL forwarded only on the target Wi-Fi. Otherwise
                // the reconnect screen replaces this one.
                if (WifiUtils.isConnectedToTargetWifi()) {

                    Tracker t = AnalyticsTracker.getInstance().getTracker();
                    HitBuilders.EventBuilder event =
                            new HitBuilders.EventBuilder("ACTION", "Back To Commissioning");
                    event.setLabel(BaseHomeGatewayActivity.this.getScreenName());
                    t.send(event.build());

                    Bundle bundle = new Bundle();
                    bundle.putString("label", getScreenName());
                    analytics.logEvent("Action_Back_To_Commissioning", bundle);

                    // The fully qualified name refers to
                    // com.evnelio.setapp_lib.device.PortiaManager, not the imported
                    // com.evnelio.setapp_lib.PortiaManager.
                    forwardToListener(com.evnelio.setapp_lib.device.PortiaManager.fetchUrl("COMMISSIONING"));

                } else {
                    openReconnectScreen();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onDialogCanceled();
            }
        });
        alertDialog.show();
    }

    protected void showBackToDashboardDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertView = inflater.inflate(LayoutRes.setapp_basic_dialog, null);

        builder.setView(alertView);

        ((TextView)alertView.findViewById(ViewIds.dialog_title)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Dialog_Title_Are_You_Sure__MAX_40"));
        ((TextView)alertView.findViewById(ViewIds.dialog_text)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Dashboard_Dialog_Body"));

        Button firstButton = (Button)alertView.findViewById(ViewIds.first_button);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Dashboard"));

        Button secondButton = (Button)alertView.findViewById(ViewIds.second_button);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));

        final Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        firstButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // With no listener, the dialog just closes: no event is logged and nothing
                // navigates.
                if (gatewayListener != null) {
                    Tracker t = AnalyticsTracker.getInstance().getTracker();
                    HitBuilders.EventBuilder event =
                            new HitBuilders.EventBuilder("ACTION", "Back To Dashboard");
                    event.setLabel(BaseHomeGatewayActivity.this.getScreenName());
                    t.send(event.build());

                    Bundle bundle = new Bundle();
                    // The bundle is empty, so unlike the commissioning event this one carries no
                    // label.
                    analytics.logEvent("Action_Back_To_Dashboard", bundle);

                    gatewayListener.onBackToDashboard();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onDialogCanceled();
            }
        });
        alertDialog.show();
    }

    protected void showConcludeScanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertView = inflater.inflate(LayoutRes.setapp_basic_dialog_horizontal_buttons, null);

        builder.setView(alertView);

        ((TextView)alertView.findViewById(ViewIds.dialog_title)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Dialog_Title_Are_You_Sure__MAX_40"));
        ((TextView)alertView.findViewById(ViewIds.dialog_text)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Conclude_Scanning_Dialog_Body"));

        Button firstButton = (Button)alertView.findViewById(ViewIds.first_button);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(TranslationManager.getInstance().translate("API_Activator_Continue"));
        Button secondButton = (Button)alertView.findViewById(ViewIds.second_button);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));

        final Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        firstButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Acting only while the dialog is showing means a second tap after dismissal finds
                // isShowing false and does nothing.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder("ACTION", "Conclude Scanning Dialog Approval").build());

                    Bundle bundle = new Bundle();
                    analytics.logEvent("Action_Conclude_Scan_Dialog_Approval", bundle);

                    proceedWithScannedDevice();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        // The cancel event is logged for both the Cancel button and the back key, since both
        // cancel the dialog.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onDialogCanceled();
                AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder("ACTION", "Conclude Scanning Dialog Cancel").build());

                Bundle bundle = new Bundle();
                analytics.logEvent("Action_Conclude_Scan_Dialog_Cancel", bundle);
            }
        });
        alertDialog.show();
    }

    protected void onDialogCanceled() {
    }

    /**
     * The reconnect screen replaces this one. While the activity is stopped, the launch is
     * deferred until onStart.
     */
    protected void openReconnectScreen() {
        startScreenAndFinish(new Intent(this, HomeGatewayReconnectToInverterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar is optional. Layouts without one skip the action bar and title setup.
        toolbar = findViewById(ViewIds.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The custom title replaces the toolbar image only when both views exist.
            if (!TextUtils.isEmpty(toolbarTitle)) {
                TextView toolbarText = toolbar.findViewById(ViewIds.toolbar_text);
                ImageView toolbarImage = toolbar.findViewById(ViewIds.toolbar_image);
                if (toolbarText != null && toolbarImage != null) {
                    toolbarText.setText(toolbarTitle);
                    toolbarText.setVisibility(View.VISIBLE);
                    toolbarImage.setVisibility(View.GONE);
                }
            }
        }

        // Passing true turns on the monitor's popup. The monitor itself starts in onStart.
        startMonitoring(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (menuCallbacks != null) {
            // The callback supplies the menu layout and receives the inflated menu back.
            getMenuInflater().inflate(menuCallbacks.getMenuLayout(), menu);
            menuCallbacks.setMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home is handled first. Every other item is passed to the callbacks, and each item
        // reports true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (menuCallbacks != null) {
            menuCallbacks.onMenuItemSelected(item);
        }
        return true;
    }

    /**
     * With no listener set, the result is dropped.
     */
    private void forwardToListener(String ip) {
        if (gatewayListener != null) {
            gatewayListener.onGatewayResult(ip);
        }
    }

    public static void setToolbarTitle(String title) {
        toolbarTitle = title;
    }

    public static void setGatewayListener(GatewayListener listener) {
        gatewayListener = listener;
    }


    /**
     * Always opens the scanned screen with manual mode off.
     */
    protected void openScannedDevice(HomeGatewayData gatewayData, HomeGatewayManager.DeviceKind deviceKind) {

        launchScannedDevice(gatewayData, deviceKind, false);
    }

    protected void launchScannedDevice(HomeGatewayData gatewayData, HomeGatewayManager.DeviceKind deviceKind, boolean manualMode) {

        navigating = true;

        Intent intent = new Intent(this, HomeGatewayScannedActivity.class);
        intent.putExtra("ARG_DEVICE_DATA", gatewayData);
        intent.putExtra("ARG_MANUAL_MODE", manualMode);
        // The device kind is stored under its enum class name as the extra key.
        intent.putExtra(HomeGatewayManager.DeviceKind.class.getName(), deviceKind);
        // This uses startActivity rather than startScreen, so the current screen is not finished.
        startActivity(intent);
    }
}
