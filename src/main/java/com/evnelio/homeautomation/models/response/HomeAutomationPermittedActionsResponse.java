/*
 * Gson response that lists permission strings, with its own status and its own warning and error
 * lists. The getters return the deserialized collections themselves, so callers share and can
 * change them.
 */
package com.evnelio.homeautomation.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeAutomationPermittedActionsResponse {
    @Expose
    @SerializedName("permissions")
    private ArrayList<String> permissions;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("warningMessages")
    private List<Object> warningMessages = null;

    /**
     * Because these lists are typed as Object, Gson fills them with JSON strings as String,
     * numbers as Double and objects as LinkedTreeMap.
     */
    @Expose
    @SerializedName("errorMessages")
    private List<Object> errorMessages = null;

    public List<Object> getErrorMessages() {
        return errorMessages;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public String getStatus() {
        return status;
    }

    public List<Object> getWarningMessages() {
        return warningMessages;
    }
}
