package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Site-level storage figures: energies in Wh, power in W (positive while charging), reserves in
 * percent, the reserve command expiry in epoch milliseconds, and whether the backup reserve may be
 * viewed and edited. Any figure the site does not report is null.
 */
public class StorageInfo {

    @Expose
    @SerializedName("backupMinSOE")
    private Integer backupMinSOE;

    @Expose
    @SerializedName("userBackupReserveValue")
    private Float userBackupReserveValue;

    @Expose
    @SerializedName("userBackupReserveCommandExpiration")
    private Long userBackupReserveCommandExpiration;

    @Expose
    @SerializedName("previousBackupReserve")
    private Float previousBackupReserve;

    @Expose
    @SerializedName("backupReserveView")
    private Boolean backupReserveView;

    @Expose
    @SerializedName("backupReserveEdit")
    private Boolean backupReserveEdit;

    @Expose
    @SerializedName("storageFullPackEnergy")
    private Float storageFullPackEnergy;

    @Expose
    @SerializedName("storageRemainingEnergy")
    private Float storageRemainingEnergy;

    @Expose
    @SerializedName("storagePower")
    private Float storagePower;

    public Integer getBackupMinSOE() {
        return backupMinSOE;
    }

    public Float getUserBackupReserveValue() {
        return userBackupReserveValue;
    }

    public Long getUserBackupReserveCommandExpiration() {
        return userBackupReserveCommandExpiration;
    }

    public Float getPreviousBackupReserve() {
        return previousBackupReserve;
    }

    public Boolean getBackupReserveView() {
        return backupReserveView;
    }

    public Boolean getBackupReserveEdit() {
        return backupReserveEdit;
    }

    public Float getStorageFullPackEnergy() {
        return storageFullPackEnergy;
    }

    public Float getStorageRemainingEnergy() {
        return storageRemainingEnergy;
    }

    public Float getStoragePower() {
        return storagePower;
    }
}
