/*
 * Adapts the ZXing embedded CaptureManager so each decoded barcode is passed to a BarcodeListener
 * instead of going through the base class's own result handling.
 */
package com.evnelio.common.zxing;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.scan.BarcodeListener;

public class BarcodeScannerView extends CaptureManager {

    BarcodeListener callback;

    public BarcodeScannerView(Activity activity, DecoratedBarcodeView barcodeView, BarcodeListener callback) {
        super(activity, barcodeView);
        this.callback = callback;
    }

    @Override
    protected void returnResult(BarcodeResult result) {
        Result barcodeResult = result.getResult();
        // When the BarcodeResult carries no ZXing Result the listener gets a null format, while
        // the text still comes from the BarcodeResult.
        BarcodeFormat format = barcodeResult != null ? barcodeResult.getBarcodeFormat() : null;
        callback.onBarcodeDecoded(result.getText(), format);
    }

    /**
     * The empty body replaces the base handling, so a camera framework error shows nothing from
     * this class.
     */
    @Override
    protected void displayFrameworkBugMessageAndExit(String message) {

    }
}
