/*
 * Shows the device that was just scanned or typed in and lets the user continue the
 * gateway/repeater setup. onCreate reads the device kind, the manual-mode flag and the device data
 * from the launching Intent and fills in the serial number, SSID and icon. Continue and "scan
 * another" each disable their own button and then move on. They either start a repeater scan, show
 * the conclude dialog or proceed with the device. onDialogCanceled re-enables both buttons when
 * the user comes back to this screen. While device data is held, Back opens a confirmation dialog;
 * confirming removes the device from the HomeGatewayManager singleton before leaving.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnelio.common.utils.AppLogger;
import app.resources.LayoutRes;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.evnelio.setapp_lib.device.HomeGatewayManager;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class HomeGatewayScannedActivity extends BaseHomeGatewayActivity {

    /**
     * Read in onCreate from the Intent extra keyed by the DeviceKind class name; every analytics
     * label and text choice below depends on it.
     */
    private HomeGatewayManager.DeviceKind deviceType;
    private boolean manualMode;
    /**
     * Non-null means a device is held by this screen, so Back must confirm before it is removed;
     * it is set to null once removal is confirmed.
     */
    private HomeGatewayData deviceData;

    private Button scanAnotherButton;
    private Button continueButton;
    private TextView scannedTitle;
    private TextView serialNumberText;
    private TextView ssidText;
    private GifImageView deviceIcon;

    /**
     * True only for a repeater, and only while the manager reports exactly one repeater. This
     * decides both the visibility of the "scan another" button and whether Continue shows the
     * conclude dialog.
     */
    private boolean canScanAnotherRepeater() {
        return deviceType == HomeGatewayManager.DeviceKind.REPEATER && HomeGatewayManager.getInstance().hasSingleRepeater();
    }

    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = this.getLayoutInflater().inflate(LayoutRes.setapp_basic_dialog_horizontal_buttons, null);
        builder.setView(dialogView);

        ((TextView) dialogView.findViewById(ViewIds.dialog_title)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Dialog_Title_Are_You_Sure__MAX_40"));
        ((TextView) dialogView.findViewById(ViewIds.dialog_text)).setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Scanned_Back_Dialog_Body"));

        final Button firstButton = (Button) dialogView.findViewById(ViewIds.first_button);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(TranslationManager.getInstance().translate("API_Activator_Continue"));

        final Button secondButton = (Button) dialogView.findViewById(ViewIds.second_button);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));

        final Dialog confirmDialog = builder.create();
        // Touching outside does not close the dialog, but the system back key still cancels it and
        // so runs the cancel listener below.
        confirmDialog.setCanceledOnTouchOutside(false);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a second quick tap a no-op, so the device is not
                // removed or tracked twice.
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();

                    com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("ACTION", "Back Dialog Approval");
                    eventBuilder.setLabel(deviceType.name());
                    tracker.send(eventBuilder.build());

                    Bundle params = new Bundle();
                    params.putString("label", deviceType.name());
                    analytics.logEvent("Action_Back_Dialog_Approval", params);

                    // deviceData is cleared before calling onBackPressed; otherwise onBackPressed
                    // would see data again and reopen this dialog instead of leaving the screen.
                    HomeGatewayManager.getInstance().removeDevice(deviceType, deviceData);
                    deviceData = null;
                    HomeGatewayScannedActivity.this.onBackPressed();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    // cancel() rather than dismiss() so the OnCancelListener runs, which logs the
                    // event and re-enables the buttons.
                    confirmDialog.cancel();
                }
            }
        });

        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("ACTION", "Back Dialog Cancel");
                eventBuilder.setLabel(deviceType.name());
                tracker.send(eventBuilder.build());

                Bundle params = new Bundle();
                params.putString("label", deviceType.name());
                analytics.logEvent("Action_Back_Dialog_Cancel", params);

                HomeGatewayScannedActivity.this.onDialogCanceled();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected String getScreenName() {
        // Any kind other than GATEWAY, including a null kind, is reported as "Repeater Scanned".
        return deviceType == HomeGatewayManager.DeviceKind.GATEWAY ? "Gateway Scanned" : "Repeater Scanned";
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        // Picks one of four title keys: manual or scanned, crossed with gateway or any other kind.
        if (manualMode) {
            scannedTitle.setText(TranslationManager.getInstance().translate(deviceType == HomeGatewayManager.DeviceKind.GATEWAY ? "API_Activator_Gateway_Entered_Manually_Title__MAX_40" : "API_Activator_Repeater_Entered_Manually_Title__MAX_40"));
        } else {
            scannedTitle.setText(TranslationManager.getInstance().translate(deviceType == HomeGatewayManager.DeviceKind.GATEWAY ? "API_Activator_Gateway_Scanned__MAX_40" : "API_Activator_Repeater_Scanned__MAX_40"));
        }
        continueButton.setText(TranslationManager.getInstance().translate("API_Activator_Continue"));
        scanAnotherButton.setVisibility(canScanAnotherRepeater() ? View.VISIBLE : View.GONE);
        scanAnotherButton.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Another_Repeater__MAX_30"));
    }

    @Override
    protected void onDialogCanceled() {
        // The null checks let this run even if views are not yet bound; it undoes the
        // setEnabled(false) done by the click handlers.
        if (continueButton != null) {
            continueButton.setEnabled(true);
        }
        if (scanAnotherButton != null) {
            scanAnotherButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any launched activity re-enables the buttons that were disabled before
        // leaving.
        onDialogCanceled();
    }

    @Override
    public void onBackPressed() {
        // With no device data (absent from the Intent, or already removed) Back behaves normally.
        if (deviceData != null) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_gateway_scanned);
        super.onCreate(savedInstanceState);

        scannedTitle = (TextView) this.findViewById(ViewIds.gateway_scanned_title);
        continueButton = (Button) this.findViewById(ViewIds.continue_button);
        scanAnotherButton = (Button) this.findViewById(ViewIds.scan_another_button);
        serialNumberText = (TextView) this.findViewById(ViewIds.sn_text_view);
        ssidText = (TextView) this.findViewById(ViewIds.ssid);
        deviceIcon = (GifImageView) this.findViewById(ViewIds.device_scanned_icon);

        Intent intent = getIntent();
        if (intent != null) {
            manualMode = intent.getBooleanExtra("ARG_MANUAL_MODE", false);

            deviceType = (HomeGatewayManager.DeviceKind) intent.getSerializableExtra(HomeGatewayManager.DeviceKind.class.getName());
            deviceData = (HomeGatewayData) intent.getSerializableExtra("ARG_DEVICE_DATA");

            if (deviceData != null) {
                // Each line is hidden when its value is empty but its text is still set. For
                // serial "A1" the text is "SN: A1"; the SSID line works the same way with "SSID:
                // ".
                serialNumberText.setVisibility(TextUtils.isEmpty(deviceData.serialNumber) ? View.GONE : View.VISIBLE);
                serialNumberText.setText(String.format(Locale.getDefault(), "SN: %s", deviceData.serialNumber));
                ssidText.setVisibility(TextUtils.isEmpty(deviceData.ssid) ? View.GONE : View.VISIBLE);
                ssidText.setText(String.format(Locale.getDefault(), "SSID: %s", deviceData.ssid));
                // The animated icon is set only when device data arrived; otherwise the layout's
                // own image stays.
                deviceIcon.setImageResource(DrawableIds.ic_gateway_received_anim);
            }
        }

        scanAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug("Scan Another Repeater Button pressed.");
                com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("ACTION", "Scan Another Repeater")
                        .build());

                Bundle params = new Bundle();
                analytics.logEvent("Action_Scan_Another_Repeater", params);

                // Disabled until onDialogCanceled runs again (on start, on an activity result or
                // on dialog cancel), which blocks double taps.
                scanAnotherButton.setEnabled(false);
                startScan(HomeGatewayManager.DeviceKind.REPEATER);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug("Continue Button pressed.");

                com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("ACTION", "Continue After Device Scanned");
                eventBuilder.setLabel(deviceType.name());
                tracker.send(eventBuilder.build());
                Bundle params = new Bundle();
                params.putString("label", deviceType.name());
                analytics.logEvent("Action_Continue_After_Device_Scanned", params);

                continueButton.setEnabled(false);

                // A repeater with one repeater so far gets the conclude dialog; any other repeater
                // case proceeds directly. A gateway, or any non-repeater kind, goes on to scan a
                // repeater next.
                if (deviceType == HomeGatewayManager.DeviceKind.REPEATER) {
                    if (canScanAnotherRepeater()) {
                        showConcludeScanDialog();
                    } else {
                        proceedWithScannedDevice();
                    }
                } else {
                    startScan(HomeGatewayManager.DeviceKind.REPEATER);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, such as after the scan screen, so the buttons are
        // usable again and the texts and "scan another" visibility are current.
        onDialogCanceled();
        updateViewTexts();
        if (pendingLaunch != null) {
        }
    }

    private void startScan(HomeGatewayManager.DeviceKind deviceToScan) {
        // The navigating flag is shared with the base class; it is set before starting the
        // activity so that a second call is ignored.
        if (!isFinishing() && !navigating) {
            navigating = true;
            Intent intent = new Intent(HomeGatewayScannedActivity.this, ScanHomeGatewayActivity.class);
            intent.putExtra(HomeGatewayManager.DeviceKind.class.getName(), deviceToScan);
            startActivity(intent);
        }
    }
}
