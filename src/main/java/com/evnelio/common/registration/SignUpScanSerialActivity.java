/*
 * Lets the user capture a device serial number, either by scanning a QR or DataMatrix code with
 * the camera or by typing it in, and hands it back to the calling activity as the "request_serial"
 * result. A ViewSwitcher toggles between the camera page 0 and the manual page 1. setManualMode
 * pauses or resumes the BarcodeScannerView helper to match, and the lifecycle callbacks, the
 * invalid-serial dialog and the help sheet also resume or pause that same helper. Decoded text is
 * parsed, stored through QrUtils and shortened to the serial form, while manual entry takes its
 * serial from EnterSerialView. Each path that produces a serial ends in onBackPressed, which sets
 * the result and finishes.
 */
package com.evnelio.common.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.evnelio.common.models.BottomSheetPageData;
import com.evnelio.common.models.QRData;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.QrUtils;
import com.evnelio.common.utils.ShowWhatToScanSheet;
import com.evnelio.common.views.BaseViewHolder;
import com.evnelio.common.views.BottomActionView;
import com.evnelio.common.views.EnterSerialView;
import com.evnelio.common.zxing.BarcodeScannerView;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.scan.BarcodeListener;
import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignUpScanSerialActivity extends AppCompatActivity implements BarcodeListener, View.OnClickListener {

    private BottomActionView bottomAction;
    private EnterSerialView serialEntry;
    private DecoratedBarcodeView barcodeView;
    private ImageView flashlightIcon;
    private ShowWhatToScanSheet helperSheet;
    private BarcodeScannerView scanHelper;

    private View scanWrapper;
    private ViewSwitcher cameraSwitcher;

    /**
     * This is the serial handed back in onBackPressed; if it is null or empty, the caller gets
     * RESULT_CANCELED.
     */
    private String serialNumber;
    private boolean scanBlocked = false;
    private boolean manualMode = false;
    /**
     * Set from the "is_start_on_manual" extra. It also makes the toolbar home button leave the
     * screen instead of going back to camera mode.
     */
    private boolean startOnManual = false;
    private boolean torchOn = false;
    /**
     * Once any camera permission result is denied, this is cleared and never set again in this
     * class, and onResume stops touching the scanner.
     */
    private boolean cameraPermitted = true;
    /**
     * True while the invalid-serial dialog is open, so onResume does not restart scanning behind
     * it.
     */
    private Boolean dialogShowing = false;

    /**
     * Pauses the barcode scanner if it is not null.
     */
    private void pauseScanner() {
        if (scanHelper != null) {
            scanHelper.onPause();
        }
    }

    /**
     * Resumes the barcode scanner if it is not null.
     *
     */
    private void resumeScanner() {
        if (scanHelper != null) {
            // After onResume, decode is called to ask the helper to look for a code again.
            scanHelper.onResume();
            scanHelper.decode();
        }
    }

    /**
     * Show serial number invalid dialog
     *
     */
    private void showInvalidSerialDialog() {
        // The flag is cleared and scanning resumes on both OK and cancel, so dismissing the dialog
        // either way returns to the camera.
        dialogShowing = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(Html.fromHtml("<font color='#FF9900'>" + TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100") + "</font>"));
        dialogBuilder.setPositiveButton(Html.fromHtml("<font color='#000'>" + TranslationManager.getInstance().translate("API_OK") + "</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogShowing = false;
                resumeScanner();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogShowing = false;
                resumeScanner();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Manually toggle flashlight on capable devices.
     * Update flashlight icon accordingly.
     */
    private void toggleTorch() {
        // Every check must pass before the flag flips, so torchOn and the icon change only when
        // setTorch is actually called.
        if (AndroidUiUtils.checkCameraPermission(this) && AndroidUiUtils.hasCameraFlash((Context) this) && barcodeView != null && barcodeView.getBarcodeView() != null) {
            torchOn = !torchOn;
            barcodeView.getBarcodeView().setTorch(torchOn);
            flashlightIcon.setImageResource(torchOn ? DrawableIds.ic_flashlight_on : DrawableIds.ic_flashlight_off);
        }
    }

    /**
     * Set the manual mode for this activity.
     *
     * @param enabled Boolean to denote either normal camera scanning mode or limited manual entry mode.
     */
    private void setManualMode(final boolean enabled) {
        // The child index follows manualMode: 1 for typed entry, 0 for the camera.
        cameraSwitcher.setDisplayedChild(enabled ? 1 : 0);
        manualMode = enabled;
        // Rebuilds the options menu so that it reflects the new mode.
        supportInvalidateOptionsMenu();

        // The camera stays paused while the user types and restarts on the switch back to scan
        // mode.
        if (enabled) pauseScanner();
        else resumeScanner();
    }

    public void showHelpSheet() {
        // Any earlier sheet is destroyed before a new one is built.
        if (helperSheet != null) helperSheet.onDestroy();
        BottomSheetPageData serialPage = new BottomSheetPageData("", DrawableIds.qr_serial_image_big);
        ArrayList<BottomSheetPageData> pages = new ArrayList<>();
        pages.add(serialPage);
        // The sheet is sized from the scan area's current height and shows one page: an empty
        // title with the large serial image.
        helperSheet = ShowWhatToScanSheet.newInstance(scanWrapper.getHeight(), pages);
        helperSheet.setListener(new ShowWhatToScanSheet.ScanSheetListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
                // Closing the sheet restarts scanning.
                resumeScanner();
            }
        });
        helperSheet.show(getSupportFragmentManager(), "serial_helper_dialog_fragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 2 that is OK and carries data is forwarded; returnSerial
        // then finishes with that serial.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String serial = data.getStringExtra("request_serial");
            returnSerial(serial);
        }
        // Scanning is unblocked on every result, including cancelled ones.
        scanBlocked = false;
    }

    @Override
    public void onBackPressed() {
        final Intent returnIntent = new Intent();

        // TextUtils.isEmpty covers both null and empty, so an unusable scan returns
        // RESULT_CANCELED.
        if (!TextUtils.isEmpty(serialNumber)) {
            returnIntent.putExtra("request_serial", serialNumber);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // The help-sheet path returns early; the other two ids are checked independently.
        if (viewId == ViewIds.help_button) {
            showHelpSheet();
            return;
        }

        if (viewId == ViewIds.iv_flashlight) toggleTorch();
        if (viewId == ViewIds.tv_type_serial_manually) setManualMode(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_sign_up_scan_serial);
        if (getIntent() != null) {
            // Defaults to camera mode when the extra is absent.
            startOnManual = getIntent().getBooleanExtra("is_start_on_manual", false);
        }

        final Toolbar mToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView scanSerialTitle = findViewById(ViewIds.scan_serial_title);
        final TextView helpButton = findViewById(ViewIds.help_button);
        final TextView typeSerialManually = findViewById(ViewIds.tv_type_serial_manually);
        final TextView manualTitle = findViewById(ViewIds.tv_manually_title);
        final TextView manualDescription = findViewById(ViewIds.tv_manually_description);
        final TextView serialHeadline = findViewById(ViewIds.tv_serial_headline);
        final TextView last10Digits = findViewById(ViewIds.tv_last_10_digits);
        bottomAction = findViewById(ViewIds.bottom_action_view);
        flashlightIcon = findViewById(ViewIds.iv_flashlight);
        cameraSwitcher = findViewById(ViewIds.vs_camera_manually);
        barcodeView = findViewById(ViewIds.decorated_view);
        serialEntry = findViewById(ViewIds.esv_serial_number);
        scanWrapper = findViewById(ViewIds.scan_wrapper);

        // Hides the library's status text and viewfinder overlay.
        barcodeView.setStatusText("");
        barcodeView.getViewFinder().setVisibility(View.GONE);

        // Allow only QR and DataMatrix formats.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX);
        // Decoding is limited to the two formats only when the inner barcode view exists.
        if (barcodeView.getBarcodeView() != null) {
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        }

        // The helper is created after the decoder is configured, and it takes its setup from the
        // intent and the saved bundle.
        scanHelper = new BarcodeScannerView(this, barcodeView, this);
        scanHelper.initializeFromIntent(getIntent(), savedInstanceState);

        // listeners
        typeSerialManually.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        flashlightIcon.setOnClickListener(this);
        // The bottom Done button accepts only a serial that passes EnterSerialView validation,
        // then returns it through onBackPressed.
        bottomAction.setViewListener(new BaseViewHolder() {
            @Override
            public void render() {
                if (!serialEntry.validateSerial()) return;
                serialNumber = serialEntry.getSerialNumber();
                onBackPressed();
            }
        });

        // start
        setManualMode(startOnManual);

        // translations
        scanSerialTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Scan_Serial_Screen_Title__MAX_40"));
        helpButton.setText(TranslationManager.getInstance().translate("API_Show_Me_What_To_Scan__MAX_40"));
        typeSerialManually.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Type_In_Serial__MAX_40"));
        manualTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Serial_Screen_Title__MAX_40"));
        manualDescription.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Serial_Screen_Subtitle__MAX_200"));
        serialHeadline.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Serial_Screen_Serial_Title__MAX_80"));
        last10Digits.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Type_In_Serial_Screen_Image_Instructions___MAX_80"));
        bottomAction.setPrimaryButtonText(TranslationManager.getInstance().translate("API_Done"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper after the activity itself is torn down.
        if (scanHelper != null) scanHelper.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Hides the keyboard before any of the three exits. When the screen started in manual
            // mode there is no camera page to go back to, so super.onBackPressed closes it without
            // this class setting a serial result. In manual mode otherwise, the camera page
            // returns. In camera mode, the override returns any serial.
            AndroidUiUtils.hideKeyboardForView(serialEntry);
            if (startOnManual) {
                super.onBackPressed();
            } else if (manualMode) {
                setManualMode(false);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning whenever the activity leaves the foreground.
        pauseScanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 56 is handled. A single denied entry blocks the camera, and scanning
        // resumes only if no entry was denied, so an empty results array counts as granted.
        if (requestCode == 56) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    cameraPermitted = false;
                    granted = false;
                }
            }
            if (granted) resumeScanner();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In manual mode, or after an earlier denial, the scanner is left as it is; setManualMode
        // handles the switch back.
        if (manualMode || !cameraPermitted) return; // Resume camera when changing back to scan mode.

        if (AndroidUiUtils.checkCameraPermission(this)) {
            // With permission granted but the dialog open, scanning stays paused until the
            // dialog's own handlers resume it.
            if (dialogShowing) {
                return;
            }
            resumeScanner();
        } else {
            // Without camera permission the scanner is kept paused.
            pauseScanner();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scanHelper != null) scanHelper.onSaveInstanceState(outState);
    }

    private void returnSerial(String serial) {
        // A serial from the manual-entry result is returned as is, without shortening.
        serialNumber = serial;
        onBackPressed();
    }

    @Override
    public void onBarcodeDecoded(String text, BarcodeFormat format) {
        // Empty text, or a scan while scanning is blocked, is rejected with the dialog.
        if (scanBlocked || TextUtils.isEmpty(text)) {
            showInvalidSerialDialog();
            return;
        }

        // The text is parsed by QrUtils.parseWifiQr; a null result or a serial that fails
        // isSerialNumber is rejected before anything is saved.
        final QRData qr = QrUtils.parseWifiQr(text);
        if (qr == null || !QrUtils.isSerialNumber(qr.getSerialNumber())) {
            showInvalidSerialDialog();
            return;
        }

        // Firebase links and plain payloads are stored through different QrUtils calls.
        if (QrUtils.isFirebaseLink(text)) {
            QrUtils.saveQrFromLink(text);
        } else {
            QrUtils.saveQr(text);
        }
        // Save the prescanned state
        if ("4".equals(qr.getProductType())) {
            // Only product type "4" sets the pre-scanned flag.
            QrUtils.setEvsaPreScanned(true);
        }

        // The serial is shortened to the last eight characters of the main part plus the final
        // part. With two parts the main part is index 0, so "AB1234567890-01" gives "34567890-01".
        // With three parts it is index 1, so "X-AB1234567890-01" gives the same result. Any other
        // count yields an empty serial, which onBackPressed returns as cancelled.
        final String[] split = qr.getSerialNumber().split("-");
        if (split.length == 2) {
            final String lastPart = split[0];
            final int originalLen = lastPart.length();
            final String last8 = lastPart.substring(originalLen - 8);
            serialNumber = last8 + "-" + split[1];
        } else if (split.length == 3) {
            final String lastPart = split[1];
            final int originalLen = lastPart.length();
            final String last8 = lastPart.substring(originalLen - 8);
            serialNumber = last8 + "-" + split[2];
        } else {
            serialNumber = "";
        }

        // log qr data on Firebase
        final String firebaseMessage = "Barcode scanned: " + text + ", Barcode format: " + format;
        // Records the raw text and format under one Crashlytics custom key, so each scan replaces
        // the value from the one before.
        FirebaseCrashlytics.getInstance().setCustomKey("Barcode", firebaseMessage);

        // Finishes with the parsed serial as the result.
        onBackPressed();
    }
}
