package com.evnelio.common.models;

import com.evnelio.common.utils.QrUtils;

/**
 * Fields parsed from a device QR code ("WIFI:S:<ssid>;P:<pwd>;T:<auth>;SN:<serial>;PN:<pn>;
 * M:<activation>;PT:<product type>;") or typed in by hand. Any field may be null.
 */
public class QRData {

    private String ssid;
    private String password;
    private String authType;
    private String serialNumber;
    private String partNumber;
    private String productType;
    /**
     * The activation value (M:) decoded from Base64; null when it is absent or not valid Base64.
     */
    private byte[] spffHash;

    public String getSsid() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public byte[] getSpffHash() {
        return spffHash;
    }

    /**
     * Decodes the activation text into the SPFF hash. A null, empty or undecodable value leaves
     * the hash null.
     */
    public void setActivation(String activation) {
        this.spffHash = QrUtils.decodeBase64(activation);
    }

    public void clear() {
        ssid = null;
        password = null;
        authType = null;
        serialNumber = null;
        partNumber = null;
        productType = null;
        spffHash = null;
    }
}
