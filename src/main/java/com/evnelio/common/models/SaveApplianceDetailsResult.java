package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of saving an appliance: the usual home-automation status plus the id of the saved entry.
 */
public class SaveApplianceDetailsResult extends HAValidationResult {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
