package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the excess-PV priority update: the mode and the device ids in priority order.
 */
public class ExcessPvPrioritiesRequest {

    @Expose
    @SerializedName("mode")
    private String mode;

    @Expose
    @SerializedName("devicesIds")
    private List<Long> devicesIds = new ArrayList<>();

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The live list; callers add the ids in order.
     */
    public List<Long> getDevicesIds() {
        return devicesIds;
    }
}
