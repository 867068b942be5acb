/*
 * Camera screen that reads a gateway or repeater sticker code and turns it into device data. The
 * ZXing-based scanner view accepts only QR and Data Matrix codes and reports results to
 * onBarcodeDecoded through BarcodeListener. A decoded value is parsed and checked against the
 * expected device kind. Failures open the failure screen; successes add the device to the
 * HomeGatewayManager singleton and then branch on the manager's scan mode. Lifecycle callbacks are
 * forwarded to the capture manager so the camera is paused, resumed and released with the
 * activity. The shared navigating flag stops a second navigation once one has started.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evnelio.common.models.BottomSheetPageData;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.ShowWhatToScanSheet;
import com.evnelio.common.zxing.BarcodeScannerView;
import app.resources.LayoutRes;
import com.evnelio.setapp_lib.PortiaManager;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.WebViewManager;
import com.evnelio.setapp_lib.device.HomeGatewayInput;
import com.evnelio.setapp_lib.device.HomeGatewayManager;
import com.evnelio.setapp_lib.device.HomeGatewayManager.DeviceKind;
import com.evnelio.setapp_lib.device.HomeGatewayManager.ScanMode;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.evnelio.setapp_lib.wifi.WifiUtils;


import app.scan.BarcodeListener;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanHomeGatewayActivity extends BaseHomeGatewayActivity implements BarcodeListener {

    /**
     * Taken from the manager's current scan mode in onCreate, not from the Intent.
     */
    private ScanMode flowType;
    private DeviceKind deviceType;

    private TextView titleView;
    private TextView descriptionView;
    private TextView helpButton;
    private FrameLayout scanWrapper;
    private ImageView flashlightButton;
    /**
     * Local copy of the torch state; the flashlight icon is drawn from it, so it must flip
     * together with setTorch.
     */
    private boolean torchOn = false;
    private TextView orText;
    private TextView manualButton;

    private BarcodeScannerView captureManager;

    private DecoratedBarcodeView scannerView;

    /**
     * Resumes the camera and then asks for a decode. It is called from onStart, onResume (only
     * with camera permission) and refresh.
     */
    private void startScanning() {
        if (captureManager != null) {
            captureManager.onResume();
            captureManager.decode();
        }
    }

    private void toggleTorch() {
        // Toggling needs camera permission, a device flash and a live barcode view; if any is
        // missing the state and icon stay unchanged.
        if (AndroidUiUtils.checkCameraPermission(this) && WifiUtils.hasCameraFlash()) {
            if (scannerView != null && scannerView.getBarcodeView() != null) {
                torchOn = !torchOn;
                scannerView.getBarcodeView().setTorch(torchOn);
                if (flashlightButton != null) {
                    flashlightButton.setImageResource(torchOn ? DrawableIds.ic_flashlight_on : DrawableIds.ic_flashlight_off);
                }
            }
        }
    }

    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        helpButton.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Serial_Help_Text"));

        // Title and description are set only for GATEWAY or REPEATER; any other kind leaves the
        // layout's texts as they were.
        if (deviceType == HomeGatewayManager.DeviceKind.GATEWAY) {
            titleView.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Scan_Title__MAX_40"));
            descriptionView.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Scan_Text"));
        } else if (deviceType == HomeGatewayManager.DeviceKind.REPEATER) {
            titleView.setText(TranslationManager.getInstance().translate("API_Activator_Repeater_Scan_Title__MAX_40"));
            descriptionView.setText(TranslationManager.getInstance().translate("API_Activator_Repeater_Scan_Text"));
        }

        orText.setText(TranslationManager.getInstance().translate("API_OR"));
        manualButton.setText(TranslationManager.getInstance().translate("API_Activator_Scan_Gateway_Screen_Type_Manually_Text"));
    }

    public void showSerialHelper() {
        // The sticker image is the gateway one for a gateway and the repeater one for any other
        // kind.
        BottomSheetPageData data = new BottomSheetPageData("", deviceType == HomeGatewayManager.DeviceKind.GATEWAY ? DrawableIds.gateway_sticker_qr : DrawableIds.repeater_sticker_qr);
        ArrayList<BottomSheetPageData> pages = new ArrayList<>();
        pages.add(data);
        ShowWhatToScanSheet.ScanSheetListener sheetListener = new ShowWhatToScanSheet.ScanSheetListener() {
            @Override
            public void onShow() {
                // Pauses decoding while the sheet covers the camera; onHide resumes it through
                // onResume, which restarts scanning only with camera permission.
                ScanHomeGatewayActivity.this.onPause();
            }

            @Override
            public void onHide() {
                ScanHomeGatewayActivity.this.onResume();
            }
        };
        // The sheet height is the scanner area's current height, so it matches the camera frame
        // when shown after layout.
        ShowWhatToScanSheet sheetFragment = ShowWhatToScanSheet.newInstance(scanWrapper.getHeight(), pages);
        sheetFragment.setListener(sheetListener);
        sheetFragment.show(getSupportFragmentManager(), "serial_helper_dialog_fragment");
    }

    @Override
    public void refresh() {
        startScanning();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_home_gateway_scan);
        super.onCreate(savedInstanceState);

        titleView = (TextView) this.findViewById(ViewIds.title);
        descriptionView = (TextView) this.findViewById(ViewIds.text1);
        helpButton = (TextView) this.findViewById(ViewIds.help_button);
        scanWrapper = (FrameLayout) this.findViewById(ViewIds.scan_wrapper);

        flashlightButton = (ImageView) this.findViewById(ViewIds.iv_flashlight);
        flashlightButton.setVisibility(WifiUtils.hasCameraFlash() ? View.VISIBLE : View.GONE);
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanHomeGatewayActivity.this.toggleTorch();
            }
        });

        orText = (TextView) findViewById(ViewIds.type_serial_or);
        manualButton = (TextView) this.findViewById(ViewIds.type_manually_button);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same navigating guard as a decode; the button stays disabled until onStart
                // re-enables it.
                if (!isFinishing() && !navigating) {
                    navigating = true;
                    manualButton.setEnabled(false);
                    Intent intent = new Intent(ScanHomeGatewayActivity.this, HomeGatewayEnterCredentialsActivity.class);
                    intent.putExtra(DeviceKind.class.getName(), deviceType);
                    startActivity(intent);
                }
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSerialHelper();
            }
        });


        scannerView = (DecoratedBarcodeView) findViewById(ViewIds.decorated_view);
        // Hides the scanner's own status text and viewfinder, leaving only the camera preview
        // inside this screen's layout.
        scannerView.setStatusText("");
        scannerView.getViewFinder().setVisibility(View.GONE);
        // Decoding is limited to QR and Data Matrix; any other barcode type is not reported.
        List<BarcodeFormat> formatList = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);
        if (scannerView.getBarcodeView() != null) {
            scannerView.getBarcodeView().setDecoderFactory(new com.journeyapps.barcodescanner.DefaultDecoderFactory(formatList));
        }

        // This activity is passed as the listener, so decoded codes arrive in onBarcodeDecoded.
        captureManager = new BarcodeScannerView(this, scannerView, this);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            flowType = HomeGatewayManager.getInstance().getScanMode();
            deviceType = (DeviceKind) intent.getSerializableExtra(DeviceKind.class.getName());
            AppLogger.debug("Device To Scan: " + deviceType.name());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean result = super.onCreateOptionsMenu(menu);

        if (menuCallbacks != null) {
            menuCallbacks.getMenu();
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Releases the capture manager after the activity's own teardown.
        super.onDestroy();
        if (captureManager != null) {
            captureManager.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureManager != null) {
            // Stops the camera while the activity is not in front; onResume restarts it.
            captureManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AndroidUiUtils.checkCameraPermission(this)) {
            startScanning();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureManager != null) {
            // Lets the capture manager keep its state so initializeFromIntent can restore it on
            // re-creation.
            captureManager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Undoes the disable done by the manual button when coming back from the credentials
        // screen.
        manualButton.setEnabled(true);
        updateViewTexts();
        startScanning();
    }


    @Override
    public void onBarcodeDecoded(String barcodeValue, BarcodeFormat barcodeFormat) {
        // Decodes that arrive after navigation has started, or with an empty value, are dropped.
        if (!navigating && !TextUtils.isEmpty(barcodeValue)) {
            AppLogger.debug("Barcode scanned: " + barcodeValue + ", Barcode format: " + barcodeFormat);
            HomeGatewayData deviceData = HomeGatewayData.fromQrCode(barcodeValue);
            // A code that does not match the expected kind goes to the failure screen with the
            // parser's error id and the raw value.
            if (!deviceData.validate(deviceType)) {
                openFailure(deviceData.getScanError(), barcodeValue);
                return;
            }

            com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("HOME_GATEWAY", "Scanned QR Successfully");
            eventBuilder.setLabel(barcodeValue);
            tracker.send(eventBuilder.build());

            Bundle params = new Bundle();
            params.putString("label", barcodeValue);
            analytics.logEvent("HG_Scanned_QR_Success", params);

            // The device is added before branching, so it is held by the manager on every
            // successful path.
            HomeGatewayManager.getInstance().addDevice(deviceType, deviceData);
            // Only a gateway scanned in HOME_GATEWAY mode takes the web path; every other
            // successful scan opens the scanned-device screen.
            if (flowType == ScanMode.HOME_GATEWAY && deviceType == DeviceKind.GATEWAY) {
                HomeGatewayInput home = HomeGatewayManager.getInstance().getInputObject();
                // With no input object or an empty connectUrl nothing navigates and navigating
                // stays false, though the device has already been added.
                if (home != null && !TextUtils.isEmpty(home.connectUrl)) {
                    navigating = true;
                    // The saved address is the base URL joined with connectUrl, e.g. base "B" and
                    // connectUrl "/c" give "B/c".
                    WebViewManager.saveAddress(PortiaManager.getInstance().getBaseUrl() + HomeGatewayManager.getInstance().getInputObject().connectUrl);
                    // On the target Wi-Fi the saved address goes straight to the gateway listener;
                    // otherwise the user is sent to reconnect first.
                    if (WifiUtils.isConnectedToTargetWifi()) {
                        if (gatewayListener != null) {
                            gatewayListener.onGatewayResult(WebViewManager.getSavedAddress());
                        }
                    } else {
                        openReconnectScreen();
                    }
                }
            } else {
                openScannedDevice(deviceData, deviceType);
            }
        }
    }

    private void openFailure(final String failureId, final String barcode) {
        // Set before starting the failure screen so further decodes are ignored while it opens.
        navigating = true;
        Intent intent = new Intent(ScanHomeGatewayActivity.this, HomeGatewayFailureActivity.class);
        intent.putExtra(DeviceKind.class.getName(), deviceType);
        intent.putExtra(HomeGatewayData.argScanError, failureId);
        intent.putExtra("ARG_BARCODE_SCANNED", barcode);
        startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        return "Scan QR Home Gateway";
    }
}
