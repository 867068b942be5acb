/*
 * Gson model for a response carrying one showSmartHome flag; the field starts as false, so when
 * the key is absent from the JSON the getter returns false rather than null.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A class for parsing isShowSmartHome calls.
 */
public class IsShowSmartHomeResponse {

    @SerializedName("showSmartHome")
    @Expose
    private Boolean showSmartHome = false;

    public Boolean getShowSmartHome() {
        return showSmartHome;
    }

    public void setShowSmartHome(Boolean showSmartHome) {
        this.showSmartHome = showSmartHome;
    }
}
