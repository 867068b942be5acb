/*
 * Gson response for an expense report: a file name, a status string, and untyped warning and error
 * message lists, each exposed through a plain getter. It does not extend HAValidationResult, so it
 * declares its own status and message fields.
 */
package com.evnelio.homeautomation.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpenseReportResponse {
    @Expose
    @SerializedName("fileName")
    private String fileName;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("warningMessages")
    private List<Object> warningMessages = null;

    @Expose
    @SerializedName("errorMessages")
    private List<Object> errorMessages = null;

    public List<Object> getErrorMessages() {
        return errorMessages;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStatus() {
        return status;
    }

    public List<Object> getWarningMessages() {
        return warningMessages;
    }
}
