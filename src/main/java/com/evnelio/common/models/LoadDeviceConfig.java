/*
 * Gson-mapped, Serializable settings of a load device: name, icon, minimum and maximum on time,
 * and rated power. Every field is boxed, so a key missing from the JSON stays null.
 * LoadControlElement.updateConfigToModel copies the name and icon from here onto the device.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class representing the config of a load device.
 */
@SuppressWarnings("WeakerAccess")
public class LoadDeviceConfig implements Serializable {

    @SerializedName("deviceName")
    @Expose
    private String deviceName;
    @SerializedName("iconName")
    @Expose
    private String iconName;
    /**
     * Boxed Integer, null when absent, so callers must check before unboxing; nothing in this
     * class checks the relation between minOnTime and maxOnTime.
     */
    @SerializedName("minOnTime")
    @Expose
    private Integer minOnTime;
    @SerializedName("maxOnTime")
    @Expose
    private Integer maxOnTime;
    /**
     * Null when the key is absent; check for null before unboxing to a float.
     */
    @SerializedName("ratedPower")
    @Expose
    private Float ratedPower;


    public String getDeviceName() {
        return deviceName;
    }

    public String getIconName() {
        return iconName;
    }

    public Integer getMaxOnTime() {
        return maxOnTime;
    }

    public Integer getMinOnTime() {
        return minOnTime;
    }

    public Float getRatedPower() {
        return ratedPower;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setMaxOnTime(Integer maxOnTime) {
        this.maxOnTime = maxOnTime;
    }

    public void setMinOnTime(Integer minOnTime) {
        this.minOnTime = minOnTime;
    }

    public void setRatedPower(Float ratedPower) {
        this.ratedPower = ratedPower;
    }
}
