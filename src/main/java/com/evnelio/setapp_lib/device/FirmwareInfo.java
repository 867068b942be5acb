/*
 * Describes one firmware image, either read by Gson from JSON or built from a controller or
 * battery reported by the device. Its version strings feed DeviceRecord, which parses them into
 * numeric codes, and its equals method is used by DeviceRecord.equals.
 */
package com.evnelio.setapp_lib.device;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import app.device.Battery2;
import app.device.Controller;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.io.Serializable;

public class FirmwareInfo implements Serializable {
    @SerializedName("mandatory")
    private Boolean mandatory;

    @SerializedName("maxVersion")
    private String maxVersion = "";

    @SerializedName("minVersion")
    private String minVersion = "";

    @SerializedName("type")
    private String type;

    @SerializedName("version")
    private String version;

    @SerializedName("upgradeFile")
    private String upgradeFile = "";

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("hardwareID")
    private String hardwareId;

    public String getHardwareId() {
        return hardwareId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && obj instanceof  FirmwareInfo) {
            // TextUtils.equals is null-safe; mandatory, maxVersion and minVersion are not
            // compared.
            equals =  TextUtils.equals(type,((FirmwareInfo) obj).type) &&
                    TextUtils.equals(version,((FirmwareInfo) obj).version) &&
                    TextUtils.equals(upgradeFile,((FirmwareInfo) obj).upgradeFile) &&
                    TextUtils.equals(manufacturer,((FirmwareInfo) obj).manufacturer) &&
                    TextUtils.equals(hardwareId,((FirmwareInfo) obj).hardwareId);
        }

        return equals;
    }

    public String getMinVersion() {
        return minVersion;
    }

    private FirmwareInfo() {}

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public boolean isMandatory() {
        // A missing mandatory key reads as false.
        if (mandatory == null) {
            return false;
        } else {
            return mandatory;
        }
    }

    public FirmwareInfo(Controller controller) {
        this();
        // Only type and version are set; hardwareId and manufacturer stay null and the min, max
        // and upgrade fields keep their empty defaults.
        this.type = controller.type.name();
        this.version = WifiUtils.formatVersion(controller.version);
    }
    public FirmwareInfo(Battery2 battery2) {
        this();
        // The type is always BATTERY and the version is copied unformatted, unlike the controller
        // path.
        this.type = DeviceType.BATTERY.name();
        this.version = battery2.version;
        this.hardwareId = battery2.hardwareId;
        this.manufacturer = battery2.manufacturer;
    }
}
