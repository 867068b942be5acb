package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The highest backup reserve (percent) a user with the "up to a limit" permission may set.
 */
public class DurationLimit {

    @Expose
    @SerializedName("backupReserveControlUpToLimit")
    private int backupReserveControlUpToLimit;

    public int getBackupReserveControlUpToLimit() {
        return backupReserveControlUpToLimit;
    }
}
