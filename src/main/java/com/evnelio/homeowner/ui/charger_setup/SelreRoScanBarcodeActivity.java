/*
 * Collects a charger's setup code in one of three ways: the camera decodes a QR or Data Matrix
 * image, a previously saved or pre-scanned QR is replayed, or the user types the serial number,
 * part number and Wi-Fi password. Each way ends in SetappCredentials, which checks the input and
 * answers through a callback. A valid answer reaches handleScanResult, with scannedCode holding
 * the payload. In barcode-only mode that method hands a shortened serial back to the caller and
 * finishes. Otherwise it opens an install screen chosen by part number, or, in edit mode, the
 * connecting screen once location permission and location services allow it. The inherited started
 * flag lets one decode through at a time and is cleared only by resumeScanner, while
 * connectPending and a one-second location poll let a waiting connection go ahead once location is
 * switched on.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.evnelio.common.models.BottomSheetPageData;
import com.evnelio.common.models.QRData;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.QrUtils;
import com.evnelio.common.utils.ShowWhatToScanSheet;
import com.evnelio.common.views.PartNumberInputView;
import com.evnelio.common.views.SerialInputView;
import com.evnelio.common.views.SerialInverterInputView;
import com.evnelio.common.zxing.BarcodeScannerView;
import com.evnelio.homeowner.R;
import com.evnelio.setapp_lib.Activity.BaseActivity;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.TokenManager;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.scan.BarcodeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the scanner's BarcodeListener and as the click listener for every button, and onClick
 * dispatches on the view id.
 */
public class SelreRoScanBarcodeActivity extends BaseActivity implements BarcodeListener, View.OnClickListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the typed serial, checksum, part number
     * and password, read back in onCreate.
     */
    private static final String SERIAL_NUMBER_INPUT = "serial_number_input";
    private static final String SERIAL_NUMBER_CHECKSUM_INPUT = "serial_number_checksum_input";
    private static final String PART_NUMBER_INPUT = "part_number_input";
    private static final String PASSWORD_INPUT = "password_input";

    private TextView serialTitle;
    private TextView helpTextButton;
    private View scanWrapper;
    private TextView scanSubTitle;
    private TextView lastScanQrButton;
    private EditText passwordInput;
    private ImageView flashlightButton;
    /**
     * Main-thread handler that drives the location poll; onDestroy removes its callbacks, which is
     * what ends that otherwise endless loop.
     */
    private Handler handler5 = new Handler(Looper.getMainLooper());
    /**
     * True while the ViewSwitcher shows the manual-entry child; it decides the help sheet's text
     * and image and what Back does.
     */
    private boolean manualEntryMode = false;
    private SerialInverterInputView serialInverterInput;
    /**
     * Holds the SSID text; onCreate makes it mirror the serial and checksum typed into
     * serialInverterInput.
     */
    private SerialInputView serialInput;
    private PartNumberInputView partNumberInput;
    private Button continueButton;
    private BarcodeScannerView barcodeCapture;
    /**
     * Payload passed on for checking and saved as the last scan: the decoded text, the stored last
     * QR, or the Wi-Fi string built from the typed fields.
     */
    private String scannedCode;
    /**
     * Defaults to -999 when the launching intent carries no site id; it is forwarded unchanged to
     * the next screen.
     */
    private long siteId;
    private String siteName;
    /**
     * Torch state as last set by toggleFlashlight; the flashlight icon is switched along with it.
     */
    private boolean torchOn = false;
    private boolean editMode = false;
    private boolean passwordVisible = false;
    private TextView passwordErrorText;
    private LinearLayout passwordWrapper;
    private ImageButton showPasswordButton;
    /**
     * Set from the launching intent; in this mode a valid scan returns a shortened serial as the
     * activity result instead of moving on to setup.
     */
    private boolean barcodeOnlyMode = false;
    /**
     * Short serial returned in barcode-only mode, built in handleScanResult.
     */
    private String shortSerial;
    private DecoratedBarcodeView barcodeView;
    private TextInputLayout passwordLayout;
    /**
     * True from a valid code or valid typed credentials until the connecting screen is started or
     * an error answer arrives; dismissLocationDialog only proceeds while it is set.
     */
    private boolean connectPending = false;
    /**
     * Kept so showSerialHelp can dismiss a sheet that is still open before showing a new one.
     */
    private ShowWhatToScanSheet serialHelperSheet;
    private TextView helpButton;
    private ViewSwitcher inputSwitcher;
    /**
     * Current location-settings dialog; the poll, onResume and showLocationSettingsDialog check
     * whether it is showing.
     */
    private Dialog locationDialog;
    /**
     * Last answer of the one-second location poll.
     */
    private boolean locationEnabled = false;
    /**
     * Cleared when request code 57 is denied; onStart then starts the location poll in edit mode.
     */
    private boolean canPromptPermission = true;
    /** Set once a pre-scanned QR has led on to the next screen. */
    private boolean preScanHandled = false;

    /**
     * Receives SetappCredentials' verdict on a scanned code. Only onQrSetupValid moves on, using
     * the part number SetappCredentials now holds. The invalid and error outcomes clear
     * connectPending and show the error dialog, whose buttons resume scanning, and
     * onLinuxReplacementScanned does nothing.
     */
    private SetappCredentials.ScanCallback connectListener = new SetappCredentials.ScanCallback() {
        @Override
        public void onScanResult(SetappCredentials.ScanResult2 code) {
            connectPending = false;
            showScanErrorDialog();
        }

        @Override
        public void onQrSetupValid() {
            connectPending = true;
            // Keeps further decodes out while this result is being handled.
            started = true;
            handleScanResult(
                    SetappCredentials.getInstance().getPartNumber());
        }

        @Override
        public void onBarcodeInvalid() {
            connectPending = false;
            showScanErrorDialog();
        }

        @Override
        public void onEvneLioBarcode() {
            connectPending = false;
            // Calls this callback's own onScanResult, so this case also ends in the error dialog.
            onScanResult(null);
        }

        @Override
        public void onLinuxReplacementScanned() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionCheckEnabled = false;
        setContentView(R.layout.activity_ev_charger_scan_barcode);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        TokenManager.getInstance().updateAuthToken(TokenManager.AppType.MY_EVNELIO, null);
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);
        barcodeOnlyMode = getIntent().getBooleanExtra("is_scan_barcode_only",false);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = myToolbar.findViewById(R.id.toolbar_title);
        // With a site name the logo is hidden and the name becomes the title; without one the
        // toolbar keeps its layout settings.
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(siteName);
        }

        helpTextButton = findViewById(R.id.tv_help_button);
        flashlightButton = findViewById(R.id.iv_flashlight);
        flashlightButton.setOnClickListener(this);
        helpButton = findViewById(R.id.help_button);
        inputSwitcher = findViewById(R.id.vs_camera_manually);
        continueButton = findViewById(R.id.b_done);
        serialInverterInput = findViewById(R.id.siiv_serial_number);
        passwordInput = findViewById(R.id.et_password);
        passwordLayout = findViewById(R.id.til_password);
        passwordWrapper = findViewById(R.id.password_wrapper);
        scanWrapper = findViewById(R.id.scan_wrapper);
        barcodeView = findViewById(R.id.decorated_view);
        // Clears the status text and hides the viewfinder drawn over the camera preview.
        barcodeView.setStatusText("");
        barcodeView.getViewFinder().setVisibility(View.GONE);
        lastScanQrButton = findViewById(R.id.tv_last_scan_qr);
        serialInput = findViewById(R.id.siv_ssid);
        partNumberInput = findViewById(R.id.paiv_part_number);
        passwordErrorText = findViewById(R.id.tv_password_error);
        scanSubTitle = findViewById(R.id.tv_scan_sub_title);
        serialTitle = findViewById(R.id.scan_serial_title);
        scanSubTitle.setVisibility(View.VISIBLE);
        TextView typeSerialManually = findViewById(R.id.tv_type_serial_manually);
        TextView manuallyTitle = findViewById(R.id.tv_manually_title);
        TextView manuallyDescription = findViewById(R.id.tv_manually_description);
        TextView serialNumberTitle = findViewById(R.id.tv_serial_title);
        TextView partNumberTitle = findViewById(R.id.tv_part_number_title);
        TextView ssidNumberTitle = findViewById(R.id.tv_ssid_title);
        TextView ssidPasswordTitle = findViewById(R.id.tv_ssid_wifi_password);
        showPasswordButton = findViewById(R.id.im_eye_password);

        serialTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Title__MAX_40"));
        helpButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Show_Me_button__MAX_30"));
        scanSubTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Scanner_Body__MAX_100"));
        helpTextButton.setText(TranslationManager.getInstance().translate("API_Show_Me_What_To_Type_In__MAX_40"));
        lastScanQrButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Continue_QR__MAX_50"));
        typeSerialManually.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Type_Manually__MAX_50"));
        manuallyTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Type_Barcode_Title__MAX_40"));
        manuallyDescription.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Type_Barcode_Body__MAX_100"));
        serialNumberTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Inverter_Details_Screen_Serial_Number__MAX_40"));
        partNumberTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Inverter_Details_Screen_Part_Number__MAX_40"));
        ssidNumberTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Inverter_Details_Screen_Wifi_SSID__MAX_40"));
        ssidPasswordTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Inverter_Details_Screen_Wifi_Password__MAX_40"));
        passwordErrorText.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Invalid_Password__MAX_35"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));
        // The saved-QR button shows only in edit mode and only when a previous scan was stored,
        // because clicking it replays that stored string.
        if (editMode) {
            lastScanQrButton.setVisibility(getLastScanQr().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            lastScanQrButton.setVisibility(View.GONE);
        }

        // The scanner is built before the listeners are attached and before startInitialScan,
        // which can feed a code straight into the decode path.
        initScannerView(savedInstanceState);

        typeSerialManually.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        helpTextButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        lastScanQrButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);

        // Copies each change of serial and checksum into serialInput, whose value buildWifiPayload
        // and validateCredentials use as the SSID, so the SSID follows the typed serial.
        serialInverterInput.setInputChangeListener(new SerialInputView.InputChangeListener() {
            @Override
            public void onSerialChanged(String serialInput) {
                SelreRoScanBarcodeActivity.this.serialInput.setSerialText(serialInput);
            }

            @Override
            public void onChecksumChanged(String checksumInput) {
                SelreRoScanBarcodeActivity.this.serialInput.setChecksumText(checksumInput);
            }
        });

        // Fixed prefixes shown before the serial and part number fields; the serial prefix is also
        // made non-clickable.
        serialInverterInput.setPrefixSerialInput("063");
        serialInverterInput.setPrefixSerialInputClickable(false);
        partNumberInput.setPrefixInput("PN: SE-EV-SA-");

        watchPasswordField(passwordInput, passwordLayout);

        // Restoring runs after the password watcher is attached, so the restored password also
        // decides whether the password error shows, and an empty one shows it.
        if (savedInstanceState != null) {
            serialInverterInput.setSerialInput(savedInstanceState.getString(SERIAL_NUMBER_INPUT));
            serialInverterInput.setChecksumInput(savedInstanceState.getString(SERIAL_NUMBER_CHECKSUM_INPUT));
            partNumberInput.setInput(savedInstanceState.getString(PART_NUMBER_INPUT));
            passwordInput.setText(savedInstanceState.getString(PASSWORD_INPUT));
        }

        AndroidUiUtils.checkCameraPermission(this);

        // Runs last in onCreate, so every view and the scanner exist before a pre-scanned code is
        // handled.
        startInitialScan();
    }

    /**
     * A QR captured before this screen opened is replayed through onBarcodeDecoded as a QR code,
     * taking the same path as a live camera decode.
     */
    private void startInitialScan() {
        if (QrUtils.wasEvsaPreScanned()) {
            onBarcodeDecoded(QrUtils.getSavedQr(), BarcodeFormat.QR_CODE);
        }
    }

    /**
     * Checks location services every 1000 ms and reschedules itself after each check, so it runs
     * until onDestroy clears the handler. Clearing pending callbacks first keeps repeated calls
     * from stacking several loops. When location is on it dismisses the dialog, which also
     * proceeds if a connection is pending; that launch clears connectPending, so later ticks only
     * refresh the flag.
     */
    private void scheduleLocationPoll() {
        if (handler5 != null) {
            handler5.removeCallbacksAndMessages(null);
            handler5.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!WifiUtils.isLocationEnabled()) {
                        //Then GPS still isn't enabled, keep polling GPS until it's enabled
                        locationEnabled = false;
                    } else {
                        locationEnabled = true;
                        dismissLocationDialog();
                    }
                    scheduleLocationPoll();
                }
            }, 1000);
        }
    }

    /**
     * Returns true only after starting the connecting screen, which needs both location permission
     * and location services. Otherwise it asks for whichever is missing, permission first, and
     * returns false, leaving connectPending unchanged so the connection can go ahead later.
     */
    private boolean proceedIfLocationOn() {
        if (AndroidUiUtils.hasLocationPermissions(this)) {
            if (WifiUtils.isLocationEnabled()) {
                Intent intent = new Intent(this, SelreRoConnectingActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", editMode);
                // When called from handleScanResult, this runs before the pre-scan flag is cleared
                // there, so startScreen still sees it set.
                startScreen(intent, QrUtils.wasEvsaPreScanned());
                connectPending = false;
                return true;
            } else {
                showLocationSettingsDialog();
            }
        } else {
            showLocationPermissionDialog();
        }
        return false;
    }

    /**
     * The poll calls this on every tick where location is on, whether or not the dialog is
     * showing; the connection only proceeds when one is pending.
     */
    private void dismissLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing())
            locationDialog.dismiss();

        if (connectPending  && locationEnabled) {
            proceedIfLocationOn();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the error at once, without the fade used by showPasswordError, and restores the normal
     * frame.
     */
    private void clearPasswordError() {
        passwordErrorText.setVisibility(View.INVISIBLE);
        this.passwordWrapper.setBackgroundResource(R.drawable.text_input_frame);
    }

    /**
     * Checks all three fields without stopping at the first failure, so every problem is marked at
     * once, and returns true only if none failed. These are local checks only; SetappCredentials
     * validates the content afterwards.
     */
    private boolean validateManualInput() {
        boolean v = true;
        if (!this.serialInverterInput.isInputComplete()) {
            this.serialInverterInput.setAndShowError(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
            v = false;
        }
        if (this.partNumberInput.isInputBlank()) {
            this.partNumberInput.setAndShowError(TranslationManager.getInstance().translate("API_Invalid_part_Number__Max_100"));
            v = false;
        }
        if (this.passwordInput.getText().toString().isEmpty()) {
            showPasswordError(true);
            v = false;
        }
        return v;
    }

    /**
     * Reads the activity's private preferences and returns an empty string when nothing has been
     * saved yet.
     */
    private String getLastScanQr() {
        return getPreferences(MODE_PRIVATE).getString("last_qr_inverter_scan", "");
    }

    private void pauseScanner() {
        if (barcodeCapture != null) {
            barcodeCapture.onPause();
        }
    }

    /**
     * Restarts the preview and decoding and clears started, so the next decode is accepted.
     * Closing the error dialog and returning to camera mode both go through here.
     */
    private void resumeScanner() {
        if (barcodeCapture != null) {
            barcodeCapture.onResume();
            barcodeCapture.decode();
            started = false;
        }
    }

    /**
     * Builds a WIFI: key-value string from the typed fields, so manual entry yields a scannedCode
     * of the same shape as a scanned code. The SSID comes from serialInput, which mirrors the
     * typed serial, the password goes in as typed, and the security type and PT field are fixed.
     */
    private void buildWifiPayload() {
        scannedCode = "WIFI:S:" + serialInput.getSerialInputForSelreRo() + ";T:WPA-PSK;P:" + passwordInput.getText() + ";SN:" + serialInverterInput.getSerialNumberForSelreRo() + ";PN:" + partNumberInput.getPartNumberForSelreRo() + ";PT:4";
    }

    /**
     * Both OK and cancelling resume the scanner, which is what lets the next decode through after
     * an error.
     */
    private void showScanErrorDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml("<font color='#FF9900'>" + TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100") + "</font>"));
        builder.setPositiveButton(Html.fromHtml("<font color='#000'>" + TranslationManager.getInstance().translate("API_OK") + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resumeScanner();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                resumeScanner();
            }
        });
        builder.create().show();
    }

    /**
     * The positive button asks for location permission; the negative one only resumes the camera,
     * under the same check onResume uses.
     */
    private void showLocationPermissionDialog() {
        AndroidUiUtils.showConfirmDialog(TranslationManager.getInstance().translate("API_MyEvneLio_Connect_To_Device_Location_Permission_is_required__MAX_80"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        AndroidUiUtils.requestLocationPermissions(SelreRoScanBarcodeActivity.this);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (hasCameraPermission() && !canUseCamera()) {
                            resumeScanner();
                        }
                        break;
                }
            }
        }, this);
    }

    /**
     * Non-cancelable dialog asking the user to switch on location services. If an exported
     * settings screen resolves, the first button opens it and a Cancel button is shown; otherwise
     * only an OK button that dismisses the dialog appears.
     */
    private void showLocationSettingsDialog() {

        // If the dialog is already showing, don't open another one
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }

        final Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        boolean canOpenLocationSettings = false;
        // A failure to resolve is logged and leaves canOpenLocationSettings false, which gives the
        // OK-only dialog.
        try {
            ActivityInfo activity = locationIntent.resolveActivityInfo(getPackageManager(),
                    locationIntent.getFlags());
            // An activity that is not exported cannot be started from another app, so it counts as
            // unavailable.
            if (activity != null && activity.exported) {  // Activity found and it's exported
                canOpenLocationSettings = true;
            } else {
                canOpenLocationSettings = false;
            }
        } catch (Exception ex) {
            String msg = "Exception trying to resolve activity Settings.ACTION_LOCATION_SOURCE_SETTINGS: " + ex.getMessage();
            AppLogger.debug(msg);
            Crashlytics.logException(new Exception(msg));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setapp_basic_dialog, null);
        builder.setView(view);

        locationDialog = builder.create();
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setCancelable(false);

        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(TranslationManager.getInstance().translate("API_Activator_Location_Services_Not_Enabled"));
        TextView message = view.findViewById(R.id.dialog_text);
        message.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Connect_To_Device_Enable_Location_In_Phone_Settings_Body__MAX_110"));

        Button firstButton = view.findViewById(R.id.first_button);
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(canOpenLocationSettings ?
                TranslationManager.getInstance().translate("API_Activator_Open_Location_Settings") :
                TranslationManager.getInstance().translate("API_Dialog_OK"));
        // Final copy so the click listener can read the value.
        final boolean openLocationSettings = canOpenLocationSettings;
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (openLocationSettings) {
                        startActivity(locationIntent);
                    } else {
                        locationDialog.dismiss();
                    }
                } catch (Exception tryEx) {
                    String msg = "Exception trying to start activity Settings.ACTION_LOCATION_SOURCE_SETTINGS: " + tryEx.getMessage();
                    AppLogger.debug(msg);
                    Crashlytics.logException(new Exception(msg));
                    ToastHelper.getInstance().showToastIfActive(TranslationManager.getInstance().translate("API_Activator_Location_Services_Not_Enabled__Settings_Location_Link_Not_Working"), Toast.LENGTH_LONG, false);
                    locationDialog.dismiss();
                    // onResume is called directly to rerun its checks, such as resuming the
                    // scanner, because dismissing a dialog does not trigger a lifecycle event.
                    onResume();
                }
            }
        });

        Button secondButton = view.findViewById(R.id.second_button);
        secondButton.setVisibility(canOpenLocationSettings ? View.VISIBLE : View.GONE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                // Same as the error path: dismiss, then rerun onResume's checks; the edit-mode
                // branch there is skipped because the dialog is no longer showing.
                onResume();
            }
        });

        locationDialog.show();
    }

    /**
     * Acts only with camera permission, a flash and a ready barcode view; torchOn and the icon
     * change together so they stay in step.
     */
    private void toggleFlashlight() {
        if (AndroidUiUtils.checkCameraPermission(this)) {
            if (AndroidUiUtils.hasCameraFlash(this)) {
                if (barcodeView != null && barcodeView.getBarcodeView() != null) {
                    torchOn = !torchOn;
                    barcodeView.getBarcodeView().setTorch(torchOn);

                    flashlightButton.setImageResource(torchOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight_off);
                }
            }
        }
    }

    /**
     * Replaces any open help sheet with a single page. Manual mode shows the typing hint with the
     * password sticker image, and camera mode shows the scanning hint with the QR sticker image.
     * The sheet is sized from the scan area's current height.
     */
    public void showSerialHelp() {
        if (serialHelperSheet != null) {
            serialHelperSheet.dismiss();
        }
        BottomSheetPageData page = new BottomSheetPageData(manualEntryMode ?
                TranslationManager.getInstance().translate("API_Show_Me_What_To_Type_In__MAX_40") :
                TranslationManager.getInstance().translate("API_Show_Me_What_To_Scan__MAX_40"), manualEntryMode ?
                R.drawable.ev_sticker_password :
                R.drawable.ev_sticker_qr);
        ArrayList<BottomSheetPageData> pages = new ArrayList<>();
        pages.add(page);
        serialHelperSheet = ShowWhatToScanSheet.newInstance(scanWrapper.getHeight(), pages);

        serialHelperSheet.setListener(new ShowWhatToScanSheet.ScanSheetListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        });

        serialHelperSheet.show(getSupportFragmentManager(), "serial_helper_dialog_fragment");
    }

    /**
     * Public way to restart scanning, which also clears started.
     */
    public void onResumeScanRequested() {
        resumeScanner();
    }

    /**
     * In manual mode with camera permission, Back returns to the camera; without permission there
     * is no camera to return to, so the screen closes. Closing disconnects Wi-Fi in the
     * background, reports RESULT_CANCELED and clears the pre-scan flag, so startInitialScan does
     * not replay the saved QR next time.
     */
    @Override
    public void onBackPressed() {
        if (manualEntryMode && hasCameraPermission()) {
            setManualEntryMode(false);
        } else {
            WifiUtils.disconnectInBackground();
            setResult(RESULT_CANCELED);
            if (QrUtils.wasEvsaPreScanned()) {
                QrUtils.setEvsaPreScanned(false);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_flashlight) {
            toggleFlashlight();
        }
        if (id == R.id.help_button) {
            showSerialHelp();
        }
        if (id == R.id.tv_help_button) {
            showSerialHelp();
        }
        if (id == R.id.tv_type_serial_manually) {
            setManualEntryMode(true);
        }
        // Old errors are cleared first so only this attempt's problems show, and the local checks
        // run before the remote validation.
        if (id == R.id.b_done) {
            serialInverterInput.hideError();
            partNumberInput.hideError();
            clearPasswordError();
            if (validateManualInput()) {
                // onValid builds the payload and hands off like a valid scan. The other outcomes
                // mark the field at fault, onUnsupportedPart is shown as an invalid serial, and
                // onMissingActivation does nothing.
                SetappCredentials.getInstance().validateCredentials(
                        SetappCredentials.DeviceType.EV,
                        serialInverterInput.getSerialNumberForSelreRo(),
                        serialInput.getSerialInputForSelreRo(),
                        passwordInput.getText().toString(),
                        partNumberInput.getPartNumberForSelreRo(),
                        new SetappCredentials.ValidationCallback() {
                            @Override
                            public void onUnsupportedPart() {
                                onInvalidSerial();
                            }

                            @Override
                            public void onValid() {
                                // The payload is built before handleScanResult, which saves and,
                                // in barcode-only mode, parses scannedCode.
                                connectPending = true;
                                buildWifiPayload();
                                started = true;
                                handleScanResult(partNumberInput.getPartNumberForSelreRo());
                            }

                            @Override
                            public void onMissingSsid() {
                                serialInput.setAndShowError(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
                            }

                            @Override
                            public void onMissingActivation() {
                            }

                            @Override
                            public void onInvalidPassword() {
                                showPasswordError(true);
                            }

                            @Override
                            public void onInvalidSerial() {
                                serialInverterInput.setAndShowError(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
                            }

                            @Override
                            public void onInvalidPartNumber() {
                                partNumberInput.setAndShowError(TranslationManager.getInstance().translate("API_Invalid_part_Number__Max_100"));
                            }
                        }
                );
            }
        }
        // Replays the stored QR through SetappCredentials directly, without onBarcodeDecoded and
        // its started check; nothing happens when none is stored.
        if (id == R.id.tv_last_scan_qr) {
            String last = getLastScanQr();
            if (!TextUtils.isEmpty(last)) {
                scannedCode = last;
                SetappCredentials.getInstance().onBarcodeScanned(
                        SetappCredentials.DeviceType.EV,
                        last,
                        BarcodeFormat.QR_CODE,
                        connectListener);
            }
        }
        // Switches between masked and plain password; HideReturnsTransformationMethod shows the
        // characters as typed.
        if (R.id.im_eye_password == id) {
            passwordVisible = !passwordVisible;
            showPasswordButton.setImageResource(passwordVisible ?
                    R.drawable.svg_eye_show :
                    R.drawable.svg_eye_hidden);
            passwordInput.setTransformationMethod(passwordVisible ?
                    HideReturnsTransformationMethod.getInstance() :
                    PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops the location poll, which would otherwise keep rescheduling
        // itself after the screen is gone.
        handler5.removeCallbacksAndMessages(null);
        if (barcodeCapture != null) {
            barcodeCapture.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera stops while the screen is in the background; onResume restarts it.
        pauseScanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 56, a grant resumes scanning and anything else, including an empty
        // result array, switches to manual entry. For request code 57, a grant retries
        // proceedIfLocationOn and a denial clears canPromptPermission.
        if (requestCode == 56) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                resumeScanner();
            } else {
                setManualEntryMode(true);
            }
        } else if (requestCode == 57) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedIfLocationOn();
            } else {
                canPromptPermission = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canUseCamera returns false, so the scanner resumes whenever camera permission is held.
        if (hasCameraPermission() && !canUseCamera()) {
            resumeScanner();
        }

        // In edit mode with the location dialog still up, coming back to the screen retries the
        // connection and, if it starts, also starts the location poll.
        if (editMode) {
            if (locationDialog != null && locationDialog.isShowing()) {
                if (proceedIfLocationOn()) {
                    scheduleLocationPoll();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scanner's own state and the typed fields, password included, under the keys
        // onCreate reads back.
        super.onSaveInstanceState(outState);
        if (barcodeCapture != null) {
            barcodeCapture.onSaveInstanceState(outState);
        }
        if (serialInverterInput != null && partNumberInput != null && passwordInput != null) {
            outState.putString(SERIAL_NUMBER_INPUT, serialInverterInput.getSimpleInput());
            outState.putString(SERIAL_NUMBER_CHECKSUM_INPUT, serialInverterInput.getSimpleChecksumInput());
            outState.putString(PART_NUMBER_INPUT, partNumberInput.getSimpleInput());
            outState.putString(PASSWORD_INPUT, passwordInput.getText().toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a location-permission denial, edit mode polls location services every time the
        // screen starts.
        if (editMode && !canPromptPermission) {
            scheduleLocationPoll();
        }
    }

    private void saveLastScanQr(String lastSavedQr) {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("last_qr_inverter_scan", lastSavedQr);
        // commit writes synchronously, so the value is stored before the screen may finish right
        // after. In barcode-only mode the code is also stored through QrUtils.
        editor.commit();
        if (barcodeOnlyMode) {
            QrUtils.saveQr(lastSavedQr);
        }
    }

    private void setManualEntryMode(boolean isManual) {
        // Child 1 of the switcher is the manual form and child 0 the camera view. The camera
        // pauses while hidden and resumes, with started cleared, when shown again, and the options
        // menu is rebuilt for the new mode.
        inputSwitcher.setDisplayedChild(isManual ? 1 : 0);
        manualEntryMode = isManual;
        supportInvalidateOptionsMenu();
        if (isManual) {
            pauseScanner();
        } else {
            resumeScanner();
        }
    }

    /**
     * Fades the error in or out over 200 ms. Showing sets the listener to null so the end listener
     * left by an earlier hide cannot make the text invisible after this fade-in. Hiding sets
     * INVISIBLE only at the end, so the fade is visible and the layout keeps its space.
     */
    private void showPasswordError(boolean show) {
        if (show) {
            this.passwordWrapper.setBackgroundResource(R.drawable.error_input_frame);
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordErrorText.setAlpha(0f);
            passwordErrorText.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .start();
        } else {
            this.passwordWrapper.setBackgroundResource(R.drawable.text_input_frame);
            passwordErrorText.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            passwordErrorText.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Limits decoding to QR and Data Matrix before BarcodeScannerView wraps the view. The activity
     * is passed in as the listener, and the launching intent plus saved state set up the capture.
     */
    private void initScannerView(Bundle savedInstanceState) {
        List<BarcodeFormat> decodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);
        if (barcodeView.getBarcodeView() != null) {
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(decodeFormats));
        }
        barcodeCapture = new BarcodeScannerView(this, barcodeView, this);
        barcodeCapture.initializeFromIntent(getIntent(), savedInstanceState);

    }

    /**
     * After every edit the error shows if the field is empty and hides otherwise.
     */
    private void watchPasswordField(EditText passwordEt, TextInputLayout passwordTil) {
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showPasswordError(s.length() == 0);
            }
        });
    }

    /**
     * Always false here; onResume and the permission dialog's negative button negate it, so those
     * checks come down to having camera permission.
     */
    public boolean canUseCamera() {
        return false;
    }

    /**
     * Synchronized so two overlapping calls cannot both see started as false. A link that QrUtils
     * recognises is first reduced to the QR text it carries. A decode that arrives while one is
     * already being handled, or an empty code, shows the error dialog, and started stays set until
     * that dialog resumes the scanner.
     */
    @Override
    public synchronized void onBarcodeDecoded(String code, BarcodeFormat format) {
        if (QrUtils.isFirebaseLink(code)) {
            code = QrUtils.extractQrFromLink(code);
        }
        scannedCode = code;

        if (started || TextUtils.isEmpty(scannedCode)) {
            showScanErrorDialog();
        } else {
            started = true;
            // The scanned code may carry the Wi-Fi password, so it is not logged
            AppLogger.debug("onBarcodeDetected");
            SetappCredentials.getInstance().onBarcodeScanned(
                    SetappCredentials.DeviceType.EV,
                    scannedCode,
                    format,
                    connectListener);
        }
    }

    /**
     * Saves scannedCode as the last scan, then branches. Barcode-only mode parses it as a Wi-Fi QR
     * and, if QrUtils accepts the serial, returns a short serial. With two dash-separated parts it
     * is the first part's last eight characters plus the second; with three, the second part's
     * last eight plus the third; otherwise it is empty. Example: parts A123456789 and 7B give
     * 23456789-7B.
     */
    private void handleScanResult(String partNumber) {
        saveLastScanQr(scannedCode);

        if (barcodeOnlyMode) {
            QRData qrData = QrUtils.parseWifiQr(scannedCode);
            if (qrData != null && QrUtils.isValidProductSerial(qrData.getSerialNumber())) {
                QrUtils.saveQr(scannedCode);
                String[] temp = qrData.getSerialNumber().split("-");
                if (temp.length == 2) {
                    shortSerial = temp[0].substring(temp[0].length() - 8) + "-" + temp[1];
                } else if (temp.length == 3) {
                    shortSerial = temp[1].substring(temp[1].length() - 8) + "-" + temp[2];
                } else {
                    shortSerial = "";
                }

                Crashlytics.setString("Barcode", "Barcode scanned: " + qrData.getSerialNumber());

                Intent data = new Intent();
                data.putExtra("request_serial", shortSerial);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // On rejection the error dialog resumes scanning when closed and the result is set
                // to RESULT_CANCELED, but the screen stays open.
                showScanErrorDialog();
                setResult(RESULT_CANCELED);
            }
        } else {
            // A part number ending in p or P chooses the install screen with plug, and any other
            // ending the one without. Edit mode skips both and goes to the connecting screen once
            // location allows.
            boolean pluggedIn =  partNumber.toLowerCase().endsWith("p");
            if (editMode) {
                proceedIfLocationOn();
            } else {
                Intent intent = new Intent(this, pluggedIn ? SelreRoInstallWithPlugPart1Activity.class : SelreRoInstallWithoutPlugActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", editMode);
                startScreen(intent, QrUtils.wasEvsaPreScanned());
            }
            if (QrUtils.wasEvsaPreScanned()) {
                preScanHandled = true;
            }

            // The flag is cleared only after the next screen is started, because startScreen
            // receives its value; clearing it keeps a later scan on this screen from counting as
            // pre-scanned.
            if (QrUtils.wasEvsaPreScanned()) {
                QrUtils.setEvsaPreScanned(false);
            }
        }
    }
}
