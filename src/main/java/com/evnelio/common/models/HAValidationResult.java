package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result envelope of the home-automation server. status is "PASSED" on success; on failure
 * errorMessages tells why. Filled by Gson; a missing key leaves its field null.
 */
public class HAValidationResult {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("errorMessages")
    private List<HAValidationResultEntry> errorMessages;

    public String getStatus() {
        return status;
    }

    public List<HAValidationResultEntry> getErrorMessages() {
        return errorMessages;
    }
}
