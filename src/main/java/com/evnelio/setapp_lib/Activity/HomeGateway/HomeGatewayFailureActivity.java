/*
 * Shows why a home gateway QR scan failed and offers to scan again or leave the flow. onCreate
 * reads the expected device kind, the scan error code and the scanned barcode from the intent.
 * onStart then re-enables both buttons and calls updateViewTexts, which picks the title and body
 * from the error code and logs a matching event to both analytics sinks. The secondary button's
 * visibility and the dialog it opens depend on the device type held by SetappCredentials.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import app.resources.LayoutRes;
import app.resources.DrawableIds;
import com.evnelio.setapp_lib.SetappCredentials;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.evnelio.setapp_lib.device.HomeGatewayManager;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

import java.util.Locale;

public class HomeGatewayFailureActivity extends BaseHomeGatewayActivity {

    private TextView  titleView;
    private TextView  textView;
    private ImageView stickerView;
    private Button primaryButton;
    private Button secondaryButton;

    private HomeGatewayManager.DeviceKind deviceType;
    /**
     * Compared case-insensitively against HomeGatewayData's duplicate, wrong-device and failure
     * constants; any other value leaves the title and text unchanged and logs nothing.
     */
    private String scanResult;
    /**
     * Read from the intent only to label analytics events.
     */
    private String barcode;

    /**
     * Because this runs from onStart, each start of the screen sends the matching analytics event
     * again.
     */
    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        this.primaryButton.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Scan_Again__MAX_30"));
        this.secondaryButton.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Back_To_Commissioning"));

        // Texts and events are chosen only when both the device kind and the error code arrived.
        if(this.deviceType != null && this.scanResult != null) {

            // For example, a barcode ABC for a GATEWAY in HOME_GATEWAY mode gives "Barcode: ABC (
            // Expected Device: GATEWAY, Scan Mode: HOME_GATEWAY )"; a null barcode formats as the
            // word null.
            final String eventInfo = String.format(Locale.getDefault(), "Barcode: %s ( Expected Device: %s, Scan Mode: %s )",
                    this.barcode,
                    this.deviceType.name(),
                    HomeGatewayManager.getInstance().getScanMode()
            );
            if(this.scanResult.equalsIgnoreCase(HomeGatewayData.duplicateScan)) {
                this.titleView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Duplicate_Title__MAX_40"));
                this.textView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Duplicate_Text"));

                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder(
                        "HOME_GATEWAY",
                        "Duplicate Device Scanned"
                );
                hitBuilder.setLabel(eventInfo);
                tracker.send(hitBuilder.build());

                Bundle bundle = new Bundle();
                bundle.putString("label", eventInfo);
                analytics.logEvent("HG_Duplicate_Device_Scanned", bundle);


            } else if(this.scanResult.equalsIgnoreCase(HomeGatewayData.wrongDeviceScan)) {
                this.titleView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Wrong_Device_Title__MAX_40"));

                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder(
                        "HOME_GATEWAY",
                        "Wrong Device Scanned"
                );
                hitBuilder.setLabel(eventInfo);
                tracker.send(hitBuilder.build());

                Bundle bundle = new Bundle();
                bundle.putString("label", eventInfo);
                analytics.logEvent("HG_Wrong_Device_Scanned", bundle);

                // Body text is set only for GATEWAY and REPEATER; any other kind gets just the
                // wrong-device title.
                if(this.deviceType == HomeGatewayManager.DeviceKind.GATEWAY) {
                    this.textView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Wrong_Gateway_Text"));
                } else if(this.deviceType == HomeGatewayManager.DeviceKind.REPEATER) {
                    this.textView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Wrong_Repeater_Text"));
                }

            } else if(this.scanResult.equalsIgnoreCase(HomeGatewayData.scanFailure)) {

                this.titleView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Failure_Title__MAX_40"));
                this.textView.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Failure_Text"));

                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder(
                        "HOME_GATEWAY",
                        "Invalid QR"
                );
                hitBuilder.setLabel(eventInfo);
                tracker.send(hitBuilder.build());

                Bundle bundle = new Bundle();
                bundle.putString("label", eventInfo);
                analytics.logEvent("HG_Invalid_QR", bundle);
            }
        }
    }

    /**
     * Restores the buttons that each click handler disables; it is also called from onStart, so
     * returning to this screen re-enables both.
     */
    @Override
    protected void onDialogCanceled() {

        if(this.primaryButton != null) {
            this.primaryButton.setEnabled(true);
        }
        if(this.secondaryButton != null) {
            this.secondaryButton.setEnabled(true);
        }
    }

    @Override
    protected String getScreenName() {
        return "Gateway Failure";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate so the base setup finds these views already
        // inflated.
        setContentView(LayoutRes.activity_home_gateway_failure);

        super.onCreate(savedInstanceState);

        this.primaryButton = (Button) findViewById(ViewIds.primary_action_button);
        this.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before going back so a second tap cannot trigger another back
                // navigation.
                primaryButton.setEnabled(false);
                onBackPressed();
            }
        });
        this.secondaryButton = (Button) findViewById(ViewIds.secondary_action_button);
        // The type is read once here; the click listener uses this captured value rather than
        // looking it up again.
        final SetappCredentials.DeviceType currentType = SetappCredentials.getInstance().getDeviceType();
        // Hidden for the EV type. Of the visible types only SETAPP and HO open a dialog; any other
        // type leaves the button disabled until onDialogCanceled runs.
        this.secondaryButton.setVisibility(currentType == SetappCredentials.DeviceType.EV ? View.GONE : View.VISIBLE);
        this.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondaryButton.setEnabled(false);
                if(currentType == SetappCredentials.DeviceType.SETAPP)
                    showBackToCommissioningDialog();
                else if(currentType == SetappCredentials.DeviceType.HO)
                    showBackToDashboardDialog();
            }
        });

        this.titleView  = findViewById(ViewIds.title);
        this.textView   = findViewById(ViewIds.text);
        this.stickerView = findViewById(ViewIds.image_sticker);

        // The gateway QR sticker is used only for GATEWAY; a null or other kind shows the repeater
        // image.
        final Intent intent = getIntent();
        if(intent != null) {
            this.deviceType = (HomeGatewayManager.DeviceKind) intent.getSerializableExtra(HomeGatewayManager.DeviceKind.class.getName());
            this.scanResult = intent.getStringExtra(HomeGatewayData.argScanError);
            this.barcode    = intent.getStringExtra("ARG_BARCODE_SCANNED");
            this.stickerView.setImageResource(
                this.deviceType == HomeGatewayManager.DeviceKind.GATEWAY ?
                    DrawableIds.gateway_sticker_qr :
                    DrawableIds.repeater_sticker_qr
            );
        }
    }

    /**
     * Buttons are re-enabled before texts and events are applied.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onDialogCanceled();
        updateViewTexts();
    }
}
