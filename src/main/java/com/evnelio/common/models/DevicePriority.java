/*
 * Carries one device's charging settings as a Gson-mapped model that can also travel inside
 * Android Parcels. The JSON fields are boxed, so any of them may be null, while
 * selectedDurationPosition is a plain int without Gson annotations. writeToParcel and the Parcel
 * constructor must list the same eleven values in the same order, with matching write and read
 * methods, because a Parcel is read back strictly in sequence. The copy constructor reads through
 * the getters, so it picks up their conversions rather than the raw field values.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePriority implements Parcelable {

    @SerializedName("deviceId")
    @Expose
    private Long deviceId;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;

    @SerializedName("iconName")
    @Expose
    private String iconName;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("minChargePercent")
    @Expose
    private Integer minChargePercent;

    @SerializedName("maxChargePercent")
    @Expose
    private Integer maxChargePercent;

    @SerializedName("targetChargePercent")
    @Expose
    private Integer targetChargePercent;

    @SerializedName("excessPVEnabled")
    @Expose
    private Boolean excessPVEnabled;

    @SerializedName("maxSolarDuration")
    @Expose
    private Integer maxSolarDuration;

    private int selectedDurationPosition;


    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type, so a null Long, Integer or Boolean comes
        // back as null. The Strings use writeString, which also carries null.
        dest.writeValue(this.deviceId);
        dest.writeString(this.type);
        dest.writeString(this.serialNumber);
        dest.writeString(this.iconName);
        dest.writeString(this.name);
        dest.writeValue(this.minChargePercent);
        dest.writeValue(this.maxChargePercent);
        dest.writeValue(this.targetChargePercent);
        dest.writeValue(this.excessPVEnabled);
        dest.writeValue(this.maxSolarDuration);
        dest.writeInt(this.selectedDurationPosition);
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Boolean getExcessPVEnabled() {
        // Maps a missing value to false, so callers can test the result without a null check. For
        // example, JSON without "excessPVEnabled" leaves the field null, and this returns false.
        return (excessPVEnabled != null) ? excessPVEnabled : false;
    }

    public String getIconName() {
        return iconName;
    }

    public Integer getMaxChargePercent() {
        return maxChargePercent;
    }

    public Integer getMaxSolarDuration() {
        return maxSolarDuration;
    }

    public Integer getMinChargePercent() {
        return minChargePercent;
    }

    public String getName() {
        return name;
    }

    public int getSelectedDurationPosition() {
        return selectedDurationPosition;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getTargetChargePercent() {
        return targetChargePercent;
    }

    public String getType() {
        return type;
    }

    /**
     * Takes a primitive, so the stored deviceId is always non-null after this call.
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setExcessPVEnabled(Boolean excessPVEnabled) {
        this.excessPVEnabled = excessPVEnabled;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setMaxChargePercent(Integer maxChargePercent) {
        this.maxChargePercent = maxChargePercent;
    }

    public void setMaxSolarDuration(Integer maxSolarDuration) {
        this.maxSolarDuration = maxSolarDuration;
    }

    public void setMinChargePercent(Integer minChargePercent) {
        this.minChargePercent = minChargePercent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedDurationPosition(int selectedDurationPosition) {
        this.selectedDurationPosition = selectedDurationPosition;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTargetChargePercent(Integer targetChargePercent) {
        this.targetChargePercent = targetChargePercent;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DevicePriority() {
    }

    /**
     * Copies field by field through the getters, so a null excessPVEnabled in other becomes false
     * in the copy. The Strings and boxed numbers are immutable, so sharing their references still
     * leaves the copy independent.
     */
    public DevicePriority(DevicePriority other) {
        this.deviceId = other.getDeviceId();
        this.type = other.getType();
        this.serialNumber = other.getSerialNumber();
        this.iconName = other.getIconName();
        this.name = other.getName();
        this.minChargePercent = other.getMinChargePercent();
        this.maxChargePercent = other.getMaxChargePercent();
        this.targetChargePercent = other.getTargetChargePercent();
        this.excessPVEnabled = other.getExcessPVEnabled();
        this.maxSolarDuration = other.getMaxSolarDuration();
        this.selectedDurationPosition = other.getSelectedDurationPosition();
    }

    /**
     * Sets nine of the ten JSON-backed fields. iconName stays null and selectedDurationPosition
     * stays 0.
     */
    public DevicePriority(Long deviceId, String type, String serialNumber, String name, Integer minChargePercent, Integer maxChargePercent, Integer targetChargePercent, Boolean excessPVEnabled, Integer maxSolarDuration) {
        this.deviceId = deviceId;
        this.type = type;
        this.serialNumber = serialNumber;
        this.name = name;
        this.minChargePercent = minChargePercent;
        this.maxChargePercent = maxChargePercent;
        this.targetChargePercent = targetChargePercent;
        this.excessPVEnabled = excessPVEnabled;
        this.maxSolarDuration = maxSolarDuration;
    }

    /**
     * Reads back in the exact order writeToParcel wrote: deviceId, the four Strings, the three
     * percentages, the PV flag, maxSolarDuration and finally the int position. Each cast matches
     * the boxed type that was passed to writeValue.
     */
    protected DevicePriority(Parcel in) {
        this.deviceId = (Long) in.readValue(Long.class.getClassLoader());
        this.type = in.readString();
        this.serialNumber = in.readString();
        this.iconName = in.readString();
        this.name = in.readString();
        this.minChargePercent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxChargePercent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.targetChargePercent = (Integer) in.readValue(Integer.class.getClassLoader());
        this.excessPVEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.maxSolarDuration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.selectedDurationPosition = in.readInt();
    }

    /**
     * Android uses this public static CREATOR to rebuild instances and arrays when unparcelling,
     * and the lookup depends on its name and modifiers.
     */
    public static final Creator<DevicePriority> CREATOR = new Creator<DevicePriority>() {
        @Override
        public DevicePriority createFromParcel(Parcel source) {
            return new DevicePriority(source);
        }

        @Override
        public DevicePriority[] newArray(int size) {
            return new DevicePriority[size];
        }
    };
}
