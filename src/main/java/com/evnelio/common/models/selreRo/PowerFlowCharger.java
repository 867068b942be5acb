package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The EV charger element of a site's current power flow: its status (for example "CHARGING",
 * "DISCONNECTED" or "UNKNOWN"), the label shown under it, a fault label that replaces the power
 * value when set, and the power it draws in the power flow's unit. A missing key reads as null.
 */
public class PowerFlowCharger {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("label")
    private String label;

    @Expose
    @SerializedName("faultLabel")
    private String faultLabel;

    @Expose
    @SerializedName("currentPower")
    private Float currentPower;

    public String getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    public String getFaultLabel() {
        return faultLabel;
    }

    public Float getCurrentPower() {
        return currentPower;
    }
}
