/*
 * Keeps one shared QRData and the chosen DeviceType. They are filled either by parsing a scanned
 * barcode (onBarcodeScanned, then loadQrData, then dispatchScanResult) or from typed fields
 * (validateAndSaveCredentials). getInverterType, isReadyToConnect and setInverterIcon derive their
 * answers from that stored state, so the type and data must be set first. Product type strings
 * pick the family: "0" or "1" a home gateway, "4" EV, "8" to "10" Linux replacement.
 */
package com.evnelio.setapp_lib;

import app.resources.DrawableIds;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;
import com.evnelio.common.models.QRData;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.QrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

/**
 * Holds the credentials parsed from a scanned QR code or entered by hand.
 */
public class SetappCredentials {

    /**
     * contains uses String.equals, so a product type must match exactly: "01" or " 1" is not a
     * home gateway.
     */
    public static final List<String> homeGatewayTypes = new ArrayList<String>() {{
        add("0");
        add("1");
    }};

    public static final List<String> linuxReplacementTypes = new ArrayList<String>() {{
        add("8");
        add("9");
        add("10");
    }};

    public static boolean isLinuxReplacementType(String productType) {
        return linuxReplacementTypes.contains(productType);
    }

    public enum DeviceType{
        HO,
        EV,
        SETAPP
    }

    public enum ScanResult2 {
        WIRELESS_GATEWAY,
        NOT_RECOGNIZED
    }

    public interface ScanCallback {
        void onScanResult(ScanResult2 result);

        void onEvneLioBarcode();

        void onLinuxReplacementScanned();

        void onQrSetupValid();

        void onBarcodeInvalid();
    }

    public interface ValidationCallback{
        void onUnsupportedPart();
        void onValid();
        void onMissingSsid();
        void onMissingActivation();
        void onInvalidPassword();
        void onInvalidSerial();
        void onInvalidPartNumber();
    }

    private static SetappCredentials instance = null;
    private QRData qrData = new QRData();
    /**
     * Stays SETAPP until a scan or a validation call sets it; isReadyToConnect branches on it.
     */
    private DeviceType deviceType = DeviceType.SETAPP;

    public static synchronized SetappCredentials getInstance() {
        if (instance == null) {
            instance = new SetappCredentials();
        }

        return instance;
    }

    private boolean isHomeGateway() {
        return !TextUtils.isEmpty(getProductType()) && homeGatewayTypes.contains(getProductType());
    }


    public byte[] getSpffHash() {
        return qrData.getSpffHash();
    }

    public String getPartNumber() {
        return qrData.getPartNumber();
    }

    public String getPassword() {
        return qrData.getPassword();
    }

    /**
     * Checked in order, so an EV product type wins. "4" gives EV_SA, "9" gives
     * LINUX_REPLACEMENT_ST, and anything else falls back to QrUtils' choice from the part and
     * serial numbers.
     */
    public QrUtils.InverterType getInverterType() {
        if (isEv()) {
            return QrUtils.InverterType.EV_SA;
        } else if (isLinuxReplacementType(getProductType())) {
            return QrUtils.InverterType.LINUX_REPLACEMENT_ST;
        } else {
            return QrUtils.getInverterType(qrData.getPartNumber(), qrData.getSerialNumber());
        }
    }

    public String getProductType() {
        return qrData.getProductType();
    }

    public String getSerialNumber() {
        return qrData.getSerialNumber();
    }

    public String getSsid() {
        return qrData.getSsid();
    }

    public boolean isEv() {
        return "4".equals(getProductType());
    }

    /**
     * Common gate first: a non-empty SSID, a password QrUtils accepts as an activation code, and a
     * valid part number. Only then does the device-type rule decide.
     */
    public boolean isReadyToConnect() {
        if (TextUtils.isEmpty(getSsid())
                || !QrUtils.isValidActivationCode(getPassword())
                || !QrUtils.isPartNumber(getPartNumber())) {
            return false;
        }else{
            if (deviceType == DeviceType.SETAPP) {
                return QrUtils.isSerialNumber(getSerialNumber());
            } else if (deviceType == DeviceType.HO) {
                // HO accepts a plain serial only. An EV product type or a product-style serial
                // fails, so productType "4" returns false even with a valid serial.
                if(!(isEv() || QrUtils.isValidProductSerial(getSerialNumber())) && QrUtils.isSerialNumber(getSerialNumber())){
                    return true;
                }else{
                   return false;
                }
            } else if (deviceType == DeviceType.EV) {
                // EV needs a product-style serial and product type "4"; isEv already rules out an
                // empty type.
                return QrUtils.isValidProductSerial(getSerialNumber()) && !TextUtils.isEmpty(getProductType()) && isEv();
            }

        }
        // Also reached when deviceType is null.
        return false;
    }

    public static boolean isLinuxReplacementBarcode(String barcode) {
        // Parses the barcode again instead of reading stored state, so it works on any string, not
        // only the last scan.
        return isLinuxReplacementType(QrUtils.parseWifiQr(barcode).getProductType());
    }

    public static boolean matchesCurrentSerial(String serial) {
        // True when the given serial occurs anywhere in the stored serial, ignoring case: "ab12"
        // matches a stored "XAB123". A null on either side gives false.
        return containsIgnoreCase(serial, getInstance().getSerialNumber());
    }

    public void setActivation(String activation) {
         qrData.setActivation(activation);
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public void loadQrData(String barcodeToParse) {
        // Clears the shared instance's current data before qrData is replaced by a newly parsed
        // object.
        getInstance().clearData();
        qrData = QrUtils.parseWifiQr(barcodeToParse);
    }

    public void onBarcodeScanned(DeviceType deviceType, String barcode, BarcodeFormat barcodeFormat, ScanCallback callback) {
        // Stored before parsing because isReadyToConnect, reached through dispatchScanResult,
        // branches on it.
        this.deviceType = deviceType;
        String result = "Barcode scanned: " + barcode + ", Barcode format: " + barcodeFormat;
        AppLogger.debug(result);
        Crashlytics.setString("Barcode", result);
        loadQrData(barcode);
        dispatchScanResult(barcode, barcodeFormat, callback);
    }

    /**
     * Verifies the barcode and calls the specific callback accordingly.
     *
     * @param barcode the scanned string
     * @param callback receives the result
     */
    private void dispatchScanResult(String barcode, BarcodeFormat barcodeFormat, ScanCallback callback) {
        // A QR code goes to the first matching case: home gateway, then Linux replacement when
        // enabled, then a complete credential set, else NOT_RECOGNIZED. Formats other than QR_CODE
        // and DATA_MATRIX produce no callback at all.
        if (barcodeFormat == BarcodeFormat.QR_CODE) {
            if (isHomeGateway()) {
                callback.onScanResult(ScanResult2.WIRELESS_GATEWAY);
            } else if (AppSettings.linuxReplacementEnabled && isLinuxReplacementBarcode(barcode)) {
                AppLogger.debug("Scanned linux replacement kit barcode: "+ barcode);
                callback.onLinuxReplacementScanned();
            } else if (isReadyToConnect()) {
                callback.onQrSetupValid();
            } else {
                // SetappCredentials missing some data, or it is a different barcode
                callback.onScanResult(ScanResult2.NOT_RECOGNIZED);
            }
        } else if (barcodeFormat == BarcodeFormat.DATA_MATRIX) {
            if(!TextUtils.isEmpty(barcode)){
                // Parsed separately with parseQrPayload; the stored qrData keeps the parseWifiQr
                // result from loadQrData.
                QRData qrData1 = QrUtils.parseQrPayload(barcode);
                // Only inverter part numbers are accepted here; an empty or other part number is
                // reported invalid.
                if (!TextUtils.isEmpty(qrData1.getPartNumber()) && QrUtils.isInverterPartNumber(qrData1.getPartNumber())) {
                    callback.onEvneLioBarcode();
                } else {
                    callback.onBarcodeInvalid();
                }
            }else {
                callback.onBarcodeInvalid();
            }
        }
    }

    /**
     * Activation is null here, so onMissingActivation can never fire from this path.
     */
    public void validateCredentials(DeviceType deviceType, String serialNumber, String ssid, String encryptionCode, String partNumber, ValidationCallback callback) {
        validateAndSaveCredentials(deviceType, serialNumber, ssid, encryptionCode, partNumber, null, callback);
    }

    /**
     * Each failed check fires its own callback, so one call can report several errors.
     * onValid fires only when none failed. The values are stored even when they are
     * invalid.
     */
    public void validateAndSaveCredentials(DeviceType deviceType, String serialNumber, String ssid, String encryptionCode, String partNumber, String activation,ValidationCallback callback) {
        boolean isValid = true;
        SetappCredentials credentials = SetappCredentials.getInstance();
        // Clears the shared instance so stale scan data is dropped before the typed values are
        // written.
        credentials.clearData();

        this.deviceType = deviceType;
        qrData.setSerialNumber(serialNumber);
        qrData.setSSID(ssid);
        qrData.setPassword(encryptionCode);
        qrData.setPartNumber(partNumber);
        // Product type is "4" for EV and null otherwise; the SETAPP branch below may still change
        // it to "4".
        qrData.setProductType(deviceType == DeviceType.EV ? "4" : null);

        if (TextUtils.isEmpty(ssid)) {
            isValid = false;
            callback.onMissingSsid();
        }

        if(!QrUtils.isValidActivationCode(encryptionCode)){
            AppLogger.debug("Invalid password");
            isValid = false;
            callback.onInvalidPassword();
        }

        if(!QrUtils.isPartNumber(partNumber)){
            AppLogger.debug("Invalid partNumber: " + partNumber);
            isValid = false;
            callback.onInvalidPartNumber();
        }

        // Runs whatever the previous check found. An inverter part number is refused here even
        // when isPartNumber accepts it.
        if(QrUtils.isInverterPartNumber(partNumber)){
            AppLogger.debug("part number not supported.  PN: " + partNumber);
            isValid = false;
            callback.onUnsupportedPart();
        }

        if(deviceType==DeviceType.SETAPP){
            if(!QrUtils.isSerialNumber(serialNumber)){
                AppLogger.debug("Invalid serial: " + serialNumber);
                isValid = false;
                callback.onInvalidSerial();
            }

            // In SETAPP mode a product-style serial marks the device as EV and skips the
            // activation step. Otherwise the activation is stored.
            if (QrUtils.isValidProductSerial(serialNumber)) {
                qrData.setProductType("4");
            } else {
                setActivation(activation);
                // Missing activation is reported only when one was given yet getSpffHash() is
                // still null after setActivation. A null or empty activation passes.
                if(!TextUtils.isEmpty(activation) && getSpffHash() == null){
                    callback.onMissingActivation();
                    isValid = false;
                }
            }
        }else if(deviceType==DeviceType.HO){
            // getSerialNumber() returns the value set above; a product-style serial is refused for
            // HO.
            if(!QrUtils.isSerialNumber(serialNumber) || QrUtils.isValidProductSerial(getSerialNumber())){
                AppLogger.debug("Invalid serial: " + serialNumber);
                isValid = false;
                callback.onInvalidSerial();
            }
        }else if(deviceType==DeviceType.EV){
            if(!QrUtils.isValidProductSerial(serialNumber)){
                AppLogger.debug("Invalid EVSA serial: " + serialNumber);
                isValid = false;
                callback.onInvalidSerial();
            }
        }else{
            // Only a null deviceType gets here, since the enum has three values. Nothing is
            // reported and onValid does not fire.
            isValid = false;
        }

        if (isValid) {
            AppLogger.debug( "Credentials entered are valid.");
            callback.onValid();
        }
    }

    public void clearData() {
        qrData.clear();
    }

    public static void setInverterIcon(GifImageView gifImageView) {
        // Fallback for inverter types not listed below.
        int iconId = DrawableIds.inverter_switch_default;
        switch (getInstance().getInverterType()) {

            case EV_SA:
                iconId = DrawableIds.ev_turn_on;
                break;
            case OLD_PHASE:
                iconId = DrawableIds.inverter_switch_default_anim;
                break;
            case THREE_PHASE_OLD:
                iconId = DrawableIds.inverter_switch_old_3ph_anim;
                break;
            case THREE_PHASE_NEW:
                iconId = DrawableIds.inverter_switch_new_3ph_anim;
                break;
            case LINUX_REPLACEMENT_ST:
                iconId = DrawableIds.inverter_lcd_icon;
                break;
        }

        // The type is resolved even when the view is null; only the image update is skipped.
        if (gifImageView != null) {
            gifImageView.setImageResource(iconId);
        }
    }


    public static boolean containsIgnoreCase(String inputToCheck, String expected) {
        // Pattern.quote makes regex characters in inputToCheck literal, so a serial such as "A.1"
        // matches only a real dot.
        return inputToCheck != null && expected != null &&
                Pattern.compile(Pattern.quote(inputToCheck), Pattern.CASE_INSENSITIVE).matcher(expected).find();
    }

}
