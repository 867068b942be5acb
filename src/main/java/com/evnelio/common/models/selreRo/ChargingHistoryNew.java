package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A charger's charging history for one time range: its sessions, and per appliance (car) the
 * statistics of the range. Either list is null when its key is absent.
 */
public class ChargingHistoryNew {

    @Expose
    @SerializedName("applianceSessions")
    private List<ApplianceSession> applianceSessions;

    @Expose
    @SerializedName("applianceDetails")
    private List<ApplianceDetail> applianceDetails;

    public List<ApplianceSession> getApplianceSessions() {
        return applianceSessions;
    }

    public List<ApplianceDetail> getApplianceDetails() {
        return applianceDetails;
    }
}
