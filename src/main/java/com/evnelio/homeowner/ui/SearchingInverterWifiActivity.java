/*
 * Runs the scan-then-join flow for reaching the inverter. onCreate chooses the scan or the search
 * state from the stored credentials. Each decoded code goes to SetappCredentials, whose callback
 * either shows an error and keeps scanning or switches to the search state. A join is reported
 * through wifiListener or monitorListener. Each exit from this screen first checks and sets
 * navigating, so only the first of several racing callbacks leaves it, and the monitor follows
 * onStart, onStop and onDestroy.
 */
package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.zxing.BarcodeScannerView;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.MenuDialogUtils;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.MobileDataActivityLauncher;
import com.evnelio.setapp_lib.PortiaManager;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.TokenManager;
import com.evnelio.setapp_lib.WifiConnectionMonitor;
import com.evnelio.setapp_lib.WifiConnector;
import com.evnelio.setapp_lib.wifi.WifiUtils;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;

import app.chart.TranslationManager;
import app.scan.BarcodeListener;
import pl.droidsonroids.gif.GifImageView;

/**
 * First step of the inverter status and communication tools (extras site_name, is_get_status):
 * the owner scans the QR code of the inverter, turns on its Wi-Fi and the phone joins it
 * (WifiConnector on Android 10 and later, WifiConnectionMonitor before), then ProcessingActivity
 * asks the inverter for the page. With credentials already scanned the search starts at once.
 */
public class SearchingInverterWifiActivity extends BaseActivity implements BarcodeListener {

    /**
     * Request code of the supported-inverter screen; onActivityResult matches it to either resume
     * scanning or leave.
     */
    private static final int REQUEST_SUPPORTED_INVERTER = 120;

    private String siteName;
    /**
     * Chooses between the status title and the communication title; the extra defaults to true
     * when it is absent.
     */
    private boolean isGetStatus = true;
    private TextView titleView;
    private TextView bodyView;
    private TextView scanErrorView;
    private View scanWrapper;
    private GifImageView inverterImage;
    private View progressLayout;
    private Button continueButton;
    private Button manualButton;
    private BarcodeScannerView captureManager;
    /**
     * Built only by showSearch, and only before Android 10. It stays null otherwise, which is why
     * the lifecycle methods check it.
     */
    private WifiConnectionMonitor monitor;
    /**
     * True once the search state is shown. Decoded codes are then ignored and onResume leaves the
     * camera paused.
     */
    private boolean searching = false;

    @Override
    protected String getScreenName() {
        return "Searching Inverter Wifi";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionCheckEnabled = false;
        setContentView(R.layout.activity_searching_inverter_wifi);
        siteName = getIntent().getStringExtra("site_name");
        isGetStatus = getIntent().getBooleanExtra("is_get_status", true);
        // the inverter accepts the app's requests only with a token from the monitoring server
        TokenManager.getInstance().updateAuthToken(TokenManager.AppType.MY_EVNELIO, null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a site name the toolbar keeps its logo. With one, the logo is hidden and the
        // name is shown instead.
        if (!TextUtils.isEmpty(siteName)) {
            TextView titleText = toolbar.findViewById(R.id.toolbar_title);
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(siteName);
        }

        titleView = findViewById(R.id.tv_title);
        bodyView = findViewById(R.id.tv_body);
        scanErrorView = findViewById(R.id.tv_scan_error);
        scanWrapper = findViewById(R.id.scan_wrapper);
        inverterImage = findViewById(R.id.im_inverter);
        progressLayout = findViewById(R.id.progress_layout);
        continueButton = findViewById(R.id.continue_button);
        manualButton = findViewById(R.id.manual_button);
        titleView.setText(TranslationManager.getInstance().translate(isGetStatus
                ? "API_MyEvneLio_Actions_Screen_Inverter_Status_Title__MAX_60" : "API_MyEvneLio_Actions_Screen_Communication_Title__MAX_60"));
        ((TextView) findViewById(R.id.progress_text_view)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_Connecting_To_Inverter_Title__MAX_40"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));
        manualButton.setText(TranslationManager.getInstance().translate("API_Activator_Searching_For_Wifi_TroubleShooting_Manual_Button"));

        DecoratedBarcodeView scannerView = findViewById(R.id.decorated_view);
        scannerView.setStatusText("");
        scannerView.getViewFinder().setVisibility(View.GONE);
        // Only QR and Data Matrix codes are decoded.
        scannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX)));
        captureManager = new BarcodeScannerView(this, scannerView, this);
        // The capture manager receives the intent and the saved state, but decoding starts only
        // when showScan calls decode.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so that a second tap cannot start another connect while one runs;
                // onWifiDisabled enables it again.
                continueButton.setEnabled(false);
                progressLayout.setVisibility(View.VISIBLE);
                WifiConnector.getInstance().setListener(wifiListener);
                WifiConnector.getInstance().connect();
            }
        });
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining the network by hand ends at the same goToProcessing as the automatic
                // paths.
                ConnectToWifiManuallyActivity.start(SearchingInverterWifiActivity.this, siteName, new ConnectionListener() {
                    @Override
                    public void onConnected() {
                        goToProcessing();
                    }
                });
            }
        });

        SetappCredentials credentials = SetappCredentials.getInstance();
        // Credentials of the home-owner type that are ready to connect skip scanning; anything
        // else starts at the camera.
        if (credentials.getDeviceType() == SetappCredentials.DeviceType.HO && credentials.isReadyToConnect()) {
            showSearch();
        } else {
            showScan();
        }
    }

    private void showScan() {
        // Cleared so that onResume resumes the camera and onBarcodeDecoded handles codes again.
        searching = false;
        bodyView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Scan_Inverter_QR_Body__MAX_100"));
        scanWrapper.setVisibility(View.VISIBLE);
        inverterImage.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        manualButton.setVisibility(View.GONE);
        captureManager.onResume();
        captureManager.decode();
    }

    /**
     * Shows how to turn on the inverter's Wi-Fi and starts joining it.
     */
    private void showSearch() {
        searching = true;
        // The camera stops because no more codes are wanted, and PortiaManager is reset before the
        // join starts.
        captureManager.onPause();
        PortiaManager.getInstance().reset();
        bodyView.setText(TranslationManager.getInstance().translate("API_Activator_Searching_For_Wifi_Move_And_Release"));
        scanWrapper.setVisibility(View.GONE);
        scanErrorView.setVisibility(View.GONE);
        inverterImage.setVisibility(View.VISIBLE);
        SetappCredentials.setInverterIcon(inverterImage);
        manualButton.setVisibility(View.VISIBLE);
        // On Android 10 and later the join waits for the continue tap. Before that, a monitor
        // watches for the network with a limit of 120 * 1000 = 120000.
        if (WifiConnector.isAndroid10OrLater()) {
            // Android 10 and later join on the user's tap
            WifiConnector.getInstance().setListener(wifiListener);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setEnabled(true);
            progressLayout.setVisibility(View.GONE);
        } else {
            continueButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            monitor = new WifiConnectionMonitor(monitorListener, 120 * 1000);
            // Starts at once only when started is set; otherwise onStart starts the monitor it
            // finds.
            if (started) {
                monitor.start();
            }
        }
    }

    @Override
    public void onBarcodeDecoded(String text, BarcodeFormat format) {
        // Drops codes that arrive after the search began, while another screen is opening, or
        // empty.
        if (searching || navigating || TextUtils.isEmpty(text)) {
            return;
        }
        SetappCredentials.getInstance().onBarcodeScanned(SetappCredentials.DeviceType.HO, text, format, scanCallback);
    }

    private final SetappCredentials.ScanCallback scanCallback = new SetappCredentials.ScanCallback() {
        @Override
        public void onScanResult(SetappCredentials.ScanResult2 result) {
            showScanError();
        }

        @Override
        public void onEvneLioBarcode() {
            // the inverter's product label: it is a supported inverter, but its Wi-Fi QR code is needed
            navigating = true;
            // navigating stays set, so further codes are blocked until onActivityResult clears it.
            startActivityForResult(new Intent(SearchingInverterWifiActivity.this, SupprotedInverterActivity.class), REQUEST_SUPPORTED_INVERTER);
        }

        @Override
        public void onLinuxReplacementScanned() {
            showScanError();
        }

        @Override
        public void onQrSetupValid() {
            // A valid setup code moves on to joining the inverter's Wi-Fi.
            showSearch();
        }

        @Override
        public void onBarcodeInvalid() {
            showScanError();
        }
    };

    private void showScanError() {
        scanErrorView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Scan_Inverter_QR_Not_Recognized__MAX_100"));
        scanErrorView.setVisibility(View.VISIBLE);
        // Decoding is asked for again so the user can scan another code while the error stays
        // visible.
        captureManager.decode();
    }

    private final WifiConnector.ConnectionListener wifiListener = new WifiConnector.ConnectionListener() {
        @Override
        public void onWifiDisabled() {
            // The view changes are posted through handler rather than made inside the callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    // the user turns Wi-Fi on in the settings, then taps continue again
                    WifiUtils.openWifiSettings(SearchingInverterWifiActivity.this, 211);
                }
            });
        }

        @Override
        public void onNetworkRequestError() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showWifiNotFound();
                }
            });
        }

        // A lost network is ignored; only the error callbacks and a successful join change the
        // screen.
        @Override
        public void onNetworkLost() {
        }

        @Override
        public void onConnected() {
            // Both this listener and monitorListener can reach goToProcessing, and its navigating
            // check lets only the first one leave.
            goToProcessing();
        }
    };

    private final WifiConnectionMonitor.ConnectionMonitorListener monitorListener = new WifiConnectionMonitor.ConnectionMonitorListener() {
        @Override
        public void onConnected() {
            goToProcessing();
        }

        @Override
        public void onWifiNotFound() {
            showWifiNotFound();
        }

        // Single failed attempts change nothing here; only onWifiNotFound ends the search with the
        // error screen.
        @Override
        public void onConnectionAttemptFailure(long millis) {
        }

        @Override
        public void onMobileDataIssue() {
            // Opens the mobile-data screen at most once, and never while the activity is
            // finishing.
            if (isFinishing() || navigating) {
                return;
            }
            navigating = true;
            MobileDataActivityLauncher.startMobileDataActivity(SearchingInverterWifiActivity.this, null);
        }
    };

    /**
     * The error screen's "try again" starts this search over with the same extras.
     */
    private void showWifiNotFound() {
        if (isFinishing() || navigating) {
            return;
        }
        // The callback is stored on the error screen before that screen is launched, so its
        // primary action can restart the search from here.
        InverterConnectionErrorActivity.setCallback(new DashboardListener() {
            @Override
            public void onLoadingChanged(boolean isBack) {
                Intent intent = new Intent(SearchingInverterWifiActivity.this, SearchingInverterWifiActivity.class);
                // CLEAR_TOP drops the screens above an existing instance of this activity. The
                // extras repeat the same site name and mode.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("site_name", siteName);
                intent.putExtra("is_get_status", isGetStatus);
                startActivity(intent);
            }

            @Override
            public void onUpdate() {
            }
        });
        // One of the flags passed is whether a site name is set.
        InverterConnectionErrorActivity.launchDetailed(this, "wifi_not_found", siteName, true, !TextUtils.isEmpty(siteName), false);
    }

    private void goToProcessing() {
        if (isFinishing() || navigating) {
            return;
        }
        // Set before starting the next screen, so a second connected report returns early.
        navigating = true;
        Intent intent = new Intent(this, ProcessingActivity.class);
        intent.putExtra("site_name", siteName);
        intent.putExtra("is_get_status", isGetStatus);
        startScreenAndFinish(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every returning request, so scanning and navigation work again.
        navigating = false;
        if (requestCode == REQUEST_SUPPORTED_INVERTER) {
            // Result 121 leaves the screen the way back does; any other result resumes decoding.
            if (resultCode == 121) {
                onBackPressed();
            } else {
                captureManager.decode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the welcome actions when there is no site name, otherwise to the site
        // detail, and finishes this screen.
        AndroidUiUtils.navigateToAndFinish(this, TextUtils.isEmpty(siteName) ? WelcomeActionActivity.class : SiteDetailActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuDialogUtils.inflateMenu(this, menu, R.menu.menu_mysolaredge_default);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Any other item goes to the shared menu handler, which is told whether a site name is
        // set.
        return MenuDialogUtils.handleMenuItem(this, item, !TextUtils.isEmpty(siteName), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While pendingLaunch is set, the monitor is not started.
        if (pendingLaunch != null) {
            return;
        }
        if (monitor != null) {
            monitor.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only in the scan state.
        if (!searching) {
            captureManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always paused, whichever state is shown.
        captureManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (monitor != null) {
            // Stopped while the screen is hidden and started again by onStart, so a search carries
            // on after the user returns.
            monitor.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
        if (monitor != null) {
            // release ends the monitor for good, unlike stop in onStop.
            monitor.release();
        }
        if (WifiConnector.isAndroid10OrLater()) {
            // WifiConnector is a shared instance, so the listener is cleared to stop it from
            // calling back into this destroyed screen.
            WifiConnector.getInstance().setListener(null);
        }
    }
}
