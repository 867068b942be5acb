/*
 * Carries the priority mode and the ordered device list from Gson (keys "mode" and "devices") and
 * between Android components as a Parcel. writeToParcel writes mode and then the devices as a
 * typed list. The Parcel constructor reads them in that same order with DevicePriority.CREATOR, so
 * the two methods must change together.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The order in which devices get excess solar power. mode is "AUTO" (the server's order) or
 * "MANUAL" (the user's order of devices).
 */
public class ExcessPvPriorities implements Parcelable {

    @Expose
    @SerializedName("mode")
    private String mode;

    @Expose
    @SerializedName("devices")
    private ArrayList<DevicePriority> devices;

    public ExcessPvPriorities() {
    }

    protected ExcessPvPriorities(Parcel in) {
        mode = in.readString();
        // createTypedArrayList returns null when a null list was written, so a null devices field
        // stays null after the round trip.
        devices = in.createTypedArrayList(DevicePriority.CREATOR);
    }

    public static final Creator<ExcessPvPriorities> CREATOR = new Creator<ExcessPvPriorities>() {
        @Override
        public ExcessPvPriorities createFromParcel(Parcel in) {
            return new ExcessPvPriorities(in);
        }

        @Override
        public ExcessPvPriorities[] newArray(int size) {
            return new ExcessPvPriorities[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode);
        dest.writeTypedList(devices);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<DevicePriority> getDevices() {
        return devices;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setDevices(ArrayList<DevicePriority> devices) {
        this.devices = devices;
    }
}
