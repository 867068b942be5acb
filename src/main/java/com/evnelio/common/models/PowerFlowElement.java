package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One element of a site's current power flow (PV, grid, load or storage): its status and its
 * current power in the power flow's unit. A missing key reads as null.
 */
public class PowerFlowElement {

    /**
     * The status values an element reports.
     */
    public enum PowerWidgetStatus {
        STATUS_ACTIVE("Active"),
        STATUS_INACTIVE("Idle"),
        STATUS_DISABLED("Disabled"),
        STATUS_STORAGE_CHARGING("Charging");

        private final String status;

        PowerWidgetStatus(String status) {
            this.status = status;
        }

        /**
         * Compares a raw status case-insensitively, so "ACTIVE" matches STATUS_ACTIVE. A null
         * status matches nothing.
         */
        public boolean equalsStatus(String other) {
            return status.equalsIgnoreCase(other);
        }

        @Override
        public String toString() {
            return status;
        }
    }

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("currentPower")
    private Float currentPower;

    public String getStatus() {
        return status;
    }

    public Float getCurrentPower() {
        return currentPower;
    }

    /**
     * The storage element, which adds the battery state. Flags absent from the response read as
     * false, and an absent time left reads as -1 (unknown).
     */
    public static class StorageElement extends PowerFlowElement {

        @Expose
        @SerializedName("chargeLevel")
        private float chargeLevel;

        /**
         * Minutes of backup left; negative when unknown.
         */
        @Expose
        @SerializedName("timeLeft")
        private int timeLeft = -1;

        @Expose
        @SerializedName("critical")
        private boolean critical;

        @Expose
        @SerializedName("houseBackup")
        private boolean houseBackup;

        /**
         * The charge level in percent.
         */
        public float getChargeLevel() {
            return chargeLevel;
        }

        public int getTimeLeft() {
            return timeLeft;
        }

        public boolean getCritical() {
            return critical;
        }

        public boolean getHouseBackup() {
            return houseBackup;
        }
    }

    /**
     * The load element, which adds whether the house runs on backup power. Absent reads as false.
     */
    public static class LoadElement extends PowerFlowElement {

        @Expose
        @SerializedName("houseBackup")
        private boolean houseBackup;

        public boolean getHouseBackup() {
            return houseBackup;
        }
    }
}
