package com.evnelio.homeautomation.models;

import com.evnelio.common.models.HAValidationResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A site's storage as the home-automation server reports it: the status, the site-level storage
 * figures and the batteries and inverters.
 */
public class Storage extends HAValidationResult {

    @Expose
    @SerializedName("storageInfo")
    private StorageInfo storageInfo;

    @Expose
    @SerializedName("devicesByType")
    private DevicesByType devicesByType;

    public StorageInfo getStorageInfo() {
        return storageInfo;
    }

    /**
     * Never null: an absent device block reads as one with no devices.
     */
    public DevicesByType getDevicesByType() {
        if (devicesByType == null) {
            devicesByType = new DevicesByType();
        }
        return devicesByType;
    }

    /**
     * The storage devices grouped by kind. A missing list is null.
     */
    public static class DevicesByType {

        @Expose
        @SerializedName("batteries")
        private List<Battery> batteries;

        @Expose
        @SerializedName("inverters")
        private List<Inverter> inverters;

        public List<Battery> getBatteries() {
            return batteries;
        }

        public List<Inverter> getInverters() {
            return inverters;
        }
    }
}
