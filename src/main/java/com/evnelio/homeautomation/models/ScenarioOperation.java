/*
 * One device action of a scenario. It goes to JSON through its Gson-annotated fields and to a
 * Parcel when passed between screens. Scenario reads getOperation and getDeviceName to build its
 * on and off lines.
 */
package com.evnelio.homeautomation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One action of a scenario: switch a device on or off. operation is "ON" or "OFF".
 */
public class ScenarioOperation implements Parcelable {

    /**
     * Scenario matches these against operation ignoring case, so "on" counts as ON.
     */
    public static final String ON = "ON";
    public static final String OFF = "OFF";

    @Expose
    @SerializedName("deviceId")
    private Long deviceId;

    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    @Expose
    @SerializedName("operation")
    private String operation;

    public ScenarioOperation(Long deviceId, String deviceName, String operation) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.operation = operation;
    }

    protected ScenarioOperation(Parcel in) {
        // readValue pairs with writeValue, so a null deviceId stays null. The read order must
        // match writeToParcel.
        deviceId = (Long) in.readValue(Long.class.getClassLoader());
        deviceName = in.readString();
        operation = in.readString();
    }

    public static final Creator<ScenarioOperation> CREATOR = new Creator<ScenarioOperation>() {
        @Override
        public ScenarioOperation createFromParcel(Parcel in) {
            return new ScenarioOperation(in);
        }

        @Override
        public ScenarioOperation[] newArray(int size) {
            return new ScenarioOperation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: deviceId, deviceName, operation.
        dest.writeValue(deviceId);
        dest.writeString(deviceName);
        dest.writeString(operation);
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOperation() {
        return operation;
    }
}
