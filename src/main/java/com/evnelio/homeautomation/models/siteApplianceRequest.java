/*
 * Gson request body that refers to an appliance by applianceId and to a site appliance by
 * siteApplianceUUID, and also carries an alias, a type, a physical id and a distance-per-watt-hour
 * override. Its nested OverriddenDetailRequest is a different type from the one in
 * definedSiteApplianceRequest, so one cannot be passed where the other is expected.
 */
package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class siteApplianceRequest {

    @Expose
    @SerializedName("alias")
    String alias;

    @Expose
    @SerializedName("applianceId")
    String applianceId;

    @Expose
    @SerializedName("type")
    String type;

    @Expose
    @SerializedName("overriddenDetailsMap")
    OverriddenDetailRequest overriddenDetails;

    @Expose
    @SerializedName("siteApplianceUUID")
    String siteApplianceUUID;

    @Expose
    @SerializedName("physicalId")
    String physicalId;


    /**
     * The parameters run alias, applianceId, type, overrides, UUID, physicalId. Any of them may be
     * null, and Gson then omits it under default settings.
     */
    public siteApplianceRequest(String alias, String applianceId, String type, OverriddenDetailRequest overriddenDetails, String siteApplianceUUID, String physicalId) {
        this.alias = alias;
        this.applianceId = applianceId;
        this.type = type;
        this.overriddenDetails = overriddenDetails;
        this.siteApplianceUUID = siteApplianceUUID;
        this.physicalId = physicalId;
    }

    public static class OverriddenDetailRequest {
        @Expose
        @SerializedName("distance_per_wh")
        Float distancePerWh;

        public OverriddenDetailRequest(Float distancePerWh){
            this.distancePerWh = distancePerWh;
        }
    }
}
