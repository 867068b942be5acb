package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One flow of power between two elements of the power flow, named by the element on each end
 * ("PV", "STORAGE", "LOAD" or "GRID", in any case).
 */
public class PowerFlowConnection {

    @Expose
    @SerializedName("from")
    private String from;

    @Expose
    @SerializedName("to")
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
