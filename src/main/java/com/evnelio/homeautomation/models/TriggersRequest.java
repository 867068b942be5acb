package com.evnelio.homeautomation.models;

import com.evnelio.common.models.LoadDeviceTrigger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the load-device scheduler-triggers update: the device's whole schedule list.
 */
public class TriggersRequest {

    @SerializedName("triggers")
    @Expose
    private List<LoadDeviceTrigger> triggers;

    public TriggersRequest(List<LoadDeviceTrigger> triggers) {
        this.triggers = triggers;
    }
}
