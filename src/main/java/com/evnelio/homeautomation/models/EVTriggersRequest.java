package com.evnelio.homeautomation.models;

import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.models.selreRo.SelreRo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replaces a charger's schedule triggers. The charger's current excess-PV setting goes along, so
 * the update keeps it.
 */
public class EVTriggersRequest {

    @Expose
    @SerializedName("deviceId")
    private Long deviceId;

    @Expose
    @SerializedName("excessPV")
    private Integer excessPV;

    @Expose
    @SerializedName("triggers")
    private List<LoadDeviceTrigger> triggers;

    public EVTriggersRequest(List<LoadDeviceTrigger> triggers, SelreRo selreRo) {
        this.triggers = triggers;
        if (selreRo != null) {
            this.deviceId = selreRo.getReporterId();
            this.excessPV = selreRo.getExcessPV();
        }
    }
}
