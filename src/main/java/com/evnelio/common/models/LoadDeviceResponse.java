/*
 * Gson model of a load-device list response: the devices, a wrapper grouped by type, the last
 * field update timestamp, a global communication status, an update flag, a refresh rate, billing
 * providers and excess-PV support. isEqualListOfDevices compares the device list with another by
 * serial number only, ignoring each device's state. The static icons map is shared by every
 * instance and, as a static field, is skipped by Gson's default serialization.
 */
package com.evnelio.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A class for parsing getLoadDevices calls.
 */
@SuppressWarnings("WeakerAccess")
public class LoadDeviceResponse {

    /**
     * Gson maps enum constants by name by default, and here the names match the stored strings;
     * equalsStatus ignores case, so ACTIVE.equalsStatus("active") is true and null gives false.
     */
    public enum GlobalCommunicationStatus {
        ACTIVE("ACTIVE"),
        INACTIVE("INACTIVE");

        private final String status;

        GlobalCommunicationStatus(String status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return status;
        }

        public String getStatus() {
            return status;
        }

        public boolean equalsStatus(String other) {
            return status != null && status.equalsIgnoreCase(other);
        }
    }

    @SerializedName("devices")
    @Expose
    private List<LoadControlElement> Devices = new ArrayList<>();
    @SerializedName("devicesByType")
    @Expose
    private SelreRoWrapper devicesByType;
    /**
     * Primitive long, so a missing key leaves 0.
     */
    @SerializedName("fieldLastUpdateTS")
    @Expose
    private long fieldLastUpdateTS;
    /**
     * Null when the key is absent; callers must check before comparing.
     */
    @SerializedName("globalCommunicationStatus")
    @Expose
    private GlobalCommunicationStatus globalCommunicationStatus;
    @SerializedName("isUpdated")
    @Expose
    private Boolean isUpdated;
    @SerializedName("updateRefreshRate")
    @Expose
    private Long updateRefreshRate;
    @SerializedName("billingProviders")
    @Expose
    private List<BillingProvider> billingProviders;
    @SerializedName("excessPvSupported")
    @Expose
    private Boolean excessPvSupported;

    /**
     * Static and public: one map shared by all responses and not part of the JSON; nothing in this
     * class fills it.
     */
    public static Map<String,String> icons;

    public List<BillingProvider> getBillingProviders() {
        return billingProviders;
    }

    /**
     * Returns the list of load devices.
     */
    public List<LoadControlElement> getDevices() {
        return Devices;
    }

    public SelreRoWrapper getDevicesByType() {
        return devicesByType;
    }

    public Boolean getExcessPvSupported() {
        return excessPvSupported;
    }

    public long getFieldLastUpdateTS() {
        return fieldLastUpdateTS;
    }

    public GlobalCommunicationStatus getGlobalCommunicationStatus() {
        return globalCommunicationStatus;
    }

    public Boolean getIsUpdated() {
        return isUpdated;
    }

    public Long getUpdateRefreshRate() {
        return updateRefreshRate;
    }

    /**
     * Returns true if devices has the same serialNumber
     */
    public boolean isEqualListOfDevices(List<LoadControlElement> devices) {
        // After the size check, counts how many devices in this list have a serial number
        // somewhere in the other list (TextUtils.equals, so two null serials match).
        if (getDevices().size() != devices.size()) {
            return false;
        }
        int count = 0;
        for (LoadControlElement thisElement: getDevices()) {
            for (LoadControlElement otherElement: devices) {
                if (TextUtils.equals(thisElement.getSerialNumber(),otherElement.getSerialNumber())) {
                    count++;
                    // Stops after the first match, so each device in this list adds at most one to
                    // count.
                    break;
                }
            }
        }
        // Example: this [A, B] and other [B, A] gives count 2, so true; with duplicates, this [A,
        // A] and other [A, B] also gives count 2 and true, because only this list's serials are
        // searched for.
        return count == devices.size();
    }

    public void setDevices(List<LoadControlElement> devices) {
        this.Devices = devices;
    }

    public void setDevicesByType(SelreRoWrapper devicesByType) {
        this.devicesByType = devicesByType;
    }

    public void setExcessPvSupported(Boolean excessPvSupported) {
        this.excessPvSupported = excessPvSupported;
    }

    public void setFieldLastUpdateTS(long fieldLastUpdateTS) {
        this.fieldLastUpdateTS = fieldLastUpdateTS;
    }

    public void setGlobalCommunicationStatus(GlobalCommunicationStatus globalCommunicationStatus) {
        this.globalCommunicationStatus = globalCommunicationStatus;
    }

    public void setIsUpdated(Boolean isUpdated) {
        this.isUpdated = isUpdated;
    }
}
