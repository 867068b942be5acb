/*
 * Holds the Wi-Fi and identity fields of a home gateway or repeater, filled either from a parsed
 * Wi-Fi QR code or directly from an SSID, password and product type. validate checks a scanned
 * object in a fixed order and, on failure, records why in scanError using one of the static code
 * strings. The last check asks the HomeGatewayManager singleton whether an equal device was
 * already added, so equals defines what counts as a duplicate.
 */
package com.evnelio.setapp_lib.device;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.QRData;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.QrUtils;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.io.Serializable;

public class HomeGatewayData implements Serializable {

    /**
     * Error codes that validate stores in scanError.
     */
    public static String argScanError = "ARG_SCAN_ERROR";
    public static String scanFailure = "SCAN_FAILURE";
    public static String duplicateScan = "DUPLICATE_DEVICE_SCAN";
    public static String wrongDeviceScan = "WRONG_DEVICE_SCAN";

    @Expose
    @SerializedName("ssid")
    public String ssid = null;

    @Expose
    @SerializedName("auth_type")
    public String authType = null;

    @Expose
    @SerializedName("password")
    public String password = null;

    @Expose
    @SerializedName("sn")
    public String serialNumber = null;

    @Expose
    @SerializedName("pn")
    public String partNumber = null;

    @Expose
    @SerializedName("product_type")
    public String productType = null;

    public String scanError = null;


    public static HomeGatewayData create(String ssid, String password, int productType) {
        HomeGatewayData hgd = new HomeGatewayData();
        hgd.ssid = ssid;
        hgd.password = password;
        // The product type is stored as decimal text, e.g. 1 becomes "1", matching DeviceKind
        // ordinals in validate.
        hgd.productType = String.valueOf(productType);
        return hgd;
    }

    public static HomeGatewayData fromQrCode(String code) {
        QRData qr = QrUtils.parseWifiQr(code);
        HomeGatewayData hgd = new HomeGatewayData();
        hgd.ssid = qr.getSsid();
        hgd.authType = qr.getAuthType();
        hgd.password = qr.getPassword();
        hgd.serialNumber = qr.getSerialNumber();
        hgd.partNumber = qr.getPartNumber();
        hgd.productType = qr.getProductType();
        return hgd;
    }

    public String getScanError() {
        return scanError;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all six JSON fields null-safely; scanError is ignored, so an object that failed
        // validation still equals an otherwise identical one.
        return TextUtils.equals(productType, ((HomeGatewayData) obj).productType) &&
                TextUtils.equals(authType, ((HomeGatewayData) obj).authType) &&
                TextUtils.equals(partNumber, ((HomeGatewayData) obj).partNumber) &&
                TextUtils.equals(password, ((HomeGatewayData) obj).password) &&
                TextUtils.equals(serialNumber, ((HomeGatewayData) obj).serialNumber) &&
                TextUtils.equals(ssid, ((HomeGatewayData) obj).ssid);
    }



    // SSID must have three dash-separated parts, the first being "SEDG"
    public static boolean isValidSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            // String.split drops trailing empty parts, so "SEDG-ABC-" yields two tokens and fails,
            // while "sedg-ABC-123" passes the prefix test and hands ABC and 123 to
            // QrUtils.isValidSsid.
            String[] ssidTokens = ssid.split("-");
            if (ssidTokens.length == 3) {
                String htype = ssidTokens[0];
                if (!TextUtils.isEmpty(htype) && htype.equalsIgnoreCase("SEDG")) {

                    if (QrUtils.isValidSsid(ssidTokens[1], ssidTokens[2])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean validate(HomeGatewayManager.DeviceKind kind) {
        boolean isValid = false;
        // All six fields must be non-empty; this runs first so the later checks can assume
        // non-empty text.
        boolean emptyFields = TextUtils.isEmpty(ssid) ||
                TextUtils.isEmpty(authType) ||
                TextUtils.isEmpty(productType) ||
                TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(serialNumber) ||
                TextUtils.isEmpty(partNumber);
        if (emptyFields) {
            isValid = false;
            AppLogger.debug("HomeGatewayDataObject Invalid. Object Parsed Is: (" + toString() + ")");
            scanError = scanFailure;
        } else if (!HomeGatewayData.isValidSsid(ssid)) {
            isValid = false;
            AppLogger.debug("SSID is Invalid.");
            scanError = scanFailure;
        } else if (!QrUtils.isValidActivationCode(password)) {
            isValid = false;
            AppLogger.debug("Password is Invalid.");
            scanError = scanFailure;
        } else if (!WifiUtils.isNumeric(productType) ||
                ! (kind.ordinal() == (Integer.valueOf(productType))) ) {
            isValid = false;
            AppLogger.debug("HomeGatewayDataObject Invalid.  Product type is: " + productType + " , Desired type is: (" + kind.name());
            scanError = wrongDeviceScan;
        } else if (HomeGatewayManager.getInstance().containsDevice(this)) {
            scanError = duplicateScan;
            isValid = false;
            AppLogger.debug("HomeGatewayDataObject Is a duplicate.. Already scanned");
        } else {
            isValid = true;
        }

        return isValid;
    }
}
