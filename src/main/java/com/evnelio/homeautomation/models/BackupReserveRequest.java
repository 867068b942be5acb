package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sets the battery backup reserve (percent of capacity) for a number of hours.
 */
public class BackupReserveRequest {

    @Expose
    @SerializedName("backupReserve")
    private Float backupReserve;

    @Expose
    @SerializedName("duration")
    private Integer duration;

    public BackupReserveRequest(Float backupReserve, Integer duration) {
        this.backupReserve = backupReserve;
        this.duration = duration;
    }
}
