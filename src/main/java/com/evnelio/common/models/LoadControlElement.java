/*
 * Gson-mapped, Serializable model of one load device: its identity (serial number, MAC address,
 * reporter id), state strings, triggers, excess-PV settings, remote-operation info, status and
 * config. The isEqual methods compare two snapshots of a device, each over a different subset of
 * fields, using TextUtils.equals for strings and AndroidUiUtils.areEqual for nested objects.
 * isEqualState checks what the device shows and how it is controlled, while isEqualPowerUsage
 * looks only at the status's active power meter. updateConfigToModel copies the config's name and
 * icon onto the top-level fields, so it must run after config is set for those fields to reflect
 * it.
 */
package com.evnelio.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AndroidUiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class representing a load device.
 */
@SuppressWarnings("WeakerAccess")
public class LoadControlElement implements Serializable {

    /**
     * Each constant stores the lowercase string it corresponds to, and toString returns that
     * string; equalType matches a raw string without regard to case, so RELAY.equalType("Relay")
     * is true and a null argument gives false.
     */
    public enum DeviceType {
        /**
         * Types of load devices
         */
        UNDEFINED("undefined"),
        RELAY("relay"),
        SOCKET("socket"),
        LEVEL_CTRL("level");

        private final String type;

        DeviceType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        public boolean equalType(String other) {
            return type != null && type.equalsIgnoreCase(other);
        }
    }

    @SerializedName("name")
    @Expose
    private String deviceName;
    @SerializedName("reporterId")
    @Expose
    private Long reporterId;
    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;
    @SerializedName("macAddress")
    @Expose
    private String macAddress;
    @SerializedName("deviceStatus")
    @Expose
    private String deviceActiveStatus;

    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("manufacturer")
    @Expose
    private String manufacturer;
    /**
     * Kept as the raw type string; DeviceType.equalType compares it against a constant without
     * regard to case.
     */
    @SerializedName("type")
    @Expose
    private String deviceType;
    /**
     * Primitive, so a missing key leaves it false rather than null.
     */
    @SerializedName("isScenarioSupported")
    @Expose
    private boolean isScenarioSupported = false;
    /**
     * Starts as an empty list because isEqualListOfTriggers calls size() on it without a null
     * check, so the list must not be replaced by null.
     */
    @SerializedName("deviceTriggers")
    @Expose
    private List<LoadDeviceTrigger> deviceTriggers = new ArrayList<>();
    @SerializedName("excessPVConfiguration")
    @Expose
    private LoadDeviceExcessPVConfiguration deviceExcessPVConfiguration;
    @SerializedName("iconName")
    @Expose
    private String iconName;
    @SerializedName("remoteOpInfo")
    @Expose
    private LoadRemoteOpInfo remoteOpInfo;
    @SerializedName("swVersion")
    @Expose
    private String swVersion;
    @SerializedName("totalEnergy")
    @Expose
    private Float totalEnergy;
    @SerializedName("lastUpdated")
    @Expose
    private String lastUpdated;
    /**
     * status and config start as new instances for when their keys are missing; because both
     * setters accept null, isEqualPowerUsage and updateConfigToModel still check for null.
     */
    @SerializedName("status")
    @Expose
    private DeviceStatus status = new DeviceStatus();

    @SerializedName("config")
    @Expose
    private LoadDeviceConfig config = new LoadDeviceConfig();

    /**
     * Not serialized; set locally.
     */
    private String loadDeviceBackgroundLayout;

    public LoadDeviceConfig getConfig() {
        return config;
    }

    public String getDeviceActiveStatus() {
        return deviceActiveStatus;
    }

    public LoadDeviceExcessPVConfiguration getDeviceExcessPVConfiguration() {
        return deviceExcessPVConfiguration;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<LoadDeviceTrigger> getDeviceTriggers() {
        return deviceTriggers;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIconName() {
        return iconName;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getLoadDeviceBackgroundLayout() {
        return loadDeviceBackgroundLayout;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public LoadRemoteOpInfo getRemoteOpInfo() {
        return remoteOpInfo;
    }

    public Long getReporterId() {
        return reporterId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public String getSwVersion() {
        return swVersion;
    }

    /**
     * The boxed field is null when the key is missing or null; that case becomes 0f so callers
     * always get a primitive.
     */
    public float getTotalEnergy() {
        return totalEnergy != null ? totalEnergy : 0f;
    }

    /**
     * Compares the two lists by position through AndroidUiUtils.areEqual after a size check, so
     * order matters: [A, B] against [B, A] gives false at index 0; the argument must not be null.
     */
    public boolean isEqualListOfTriggers(List<LoadDeviceTrigger> deviceTriggers) {
        if (getDeviceTriggers().size() != deviceTriggers.size()) {
            return false;
        }
        for (int i = 0; i < getDeviceTriggers().size(); i++) {
            if (!AndroidUiUtils.areEqual(getDeviceTriggers().get(i), deviceTriggers.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null other gives false; if either status is null, the result is true only when both are
     * null; if both meters are null the devices count as equal; any other case is decided by
     * areEqual.
     */
    public boolean isEqualPowerUsage(LoadControlElement other) {
        if (other == null) {
            return false;
        }
        if (other.getStatus() == null || getStatus() == null) {
            return other.getStatus() == null && getStatus() == null;
        }
        // Only the both-null case ends here; if just one meter is null, areEqual decides.
        if (other.getStatus().getActivePowerMeter() == null && getStatus().getActivePowerMeter()==null) {
            return true;
        }
        return AndroidUiUtils.areEqual(other.getStatus().getActivePowerMeter(),
                getStatus().getActivePowerMeter());
    }

    /**
     * Icon, name and active status are compared with TextUtils.equals, so two nulls count as
     * equal; then remote-op info, status and excess-PV config go through areEqual, and last the
     * triggers are compared by position; serial number, model, total energy, config and
     * lastUpdated play no part.
     */
    public boolean isEqualState(LoadControlElement other) {
        if (other == null) {
            return false;
        }
        return TextUtils.equals(other.getIconName(), getIconName()) &&
                TextUtils.equals(other.getDeviceName(), getDeviceName()) &&
                TextUtils.equals(other.getDeviceActiveStatus(), getDeviceActiveStatus()) &&
                AndroidUiUtils.areEqual(other.getRemoteOpInfo(), getRemoteOpInfo()) &&
                AndroidUiUtils.areEqual(other.getStatus(), getStatus()) &&
                AndroidUiUtils.areEqual(other.getDeviceExcessPVConfiguration(), getDeviceExcessPVConfiguration()) &&
                isEqualListOfTriggers(other.getDeviceTriggers());
    }

    public boolean isScenarioSupported() {
        return isScenarioSupported;
    }

    public void setConfig(LoadDeviceConfig config) {
        this.config = config;
    }

    public void setDeviceActiveStatus(String deviceActiveStatus) {
        this.deviceActiveStatus = deviceActiveStatus;
    }

    public void setDeviceExcessPVConfiguration(LoadDeviceExcessPVConfiguration deviceExcessPVConfiguration) {
        this.deviceExcessPVConfiguration = deviceExcessPVConfiguration;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTriggers(List<LoadDeviceTrigger> deviceTriggers) {
        this.deviceTriggers = deviceTriggers;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLoadDeviceBackgroundLayout(String loadDeviceBackgroundLayout) {
        this.loadDeviceBackgroundLayout = loadDeviceBackgroundLayout;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRemoteOpInfo(LoadRemoteOpInfo remoteOpInfo) {
        this.remoteOpInfo = remoteOpInfo;
    }

    public void setReporterId(Long reporterId) {
        this.reporterId = reporterId;
    }

    public void setScenarioSupported(boolean scenarioSupported) {
        isScenarioSupported = scenarioSupported;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStatus(DeviceStatus status) {
        this.status = status;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public void setTotalEnergy(Float totalEnergy) {
        this.totalEnergy = totalEnergy;
    }

    /**
     * Overwrites deviceName and iconName with the config's values even when those are null; does
     * nothing if config is null.
     */
    public void updateConfigToModel() {
        if(getConfig()==null){
            return;
        }
        setDeviceName(getConfig().getDeviceName());
        setIconName(getConfig().getIconName());
    }

    /**
     * A primitive argument such as setTotalEnergy(2.5f) picks this overload over the Float one;
     * the value is boxed into the same field, so it can never clear it to null.
     */
    public void setTotalEnergy(float totalEnergy) {
        this.totalEnergy = totalEnergy;
    }
}
