/*
 * Gson-mapped, Serializable record of a remote operation on a load device: its status, the
 * requested action (held in the name field), an error code and an error description. equals
 * compares all four fields, and LoadControlElement.isEqualState compares this object through
 * AndroidUiUtils.areEqual. status has no setter, so it is set only by parsing.
 */
package com.evnelio.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AndroidUiUtils;

import java.io.Serializable;

/**
 * A class representing information about a remote operation on a load device.
 */
@SuppressWarnings("WeakerAccess")
public class LoadRemoteOpInfo implements Serializable {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The JSON key requestedAction is stored here, and getName and setName read and write it.
     */
    @SerializedName("requestedAction")
    @Expose
    private String name;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errorDescription")
    @Expose
    private String errorDescription;

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Casts without a type check: a non-null argument of another type throws
        // ClassCastException.
        LoadRemoteOpInfo otherRemoteOpInfo = (LoadRemoteOpInfo) other;
        // TextUtils.equals treats two null strings as equal, so info with no action, description
        // or status on either side still compares equal.
        return TextUtils.equals(getName(), otherRemoteOpInfo.getName()) &&
                TextUtils.equals(getErrorDescription(), otherRemoteOpInfo.getErrorDescription()) &&
                TextUtils.equals(getStatus(), otherRemoteOpInfo.getStatus()) &&
                AndroidUiUtils.areEqual(getErrorCode(), otherRemoteOpInfo.getErrorCode());
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setName(String name) {
        this.name = name;
    }
}
