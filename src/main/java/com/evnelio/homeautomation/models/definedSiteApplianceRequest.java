/*
 * Gson request body that describes an appliance by manufacturer, manufacturer year and model,
 * together with an alias, a physical id, a type and an optional override of distance per
 * watt-hour. The override object is written under the JSON key overriddenDetailsMap.
 */
package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class definedSiteApplianceRequest {

    @Expose
    @SerializedName("manufacturer")
    String manufacturer;

    @Expose
    @SerializedName("manufacturerYear")
    Integer manufacturerYear;

    @Expose
    @SerializedName("model")
    String model;

    @Expose
    @SerializedName("alias")
    String alias;

    @Expose
    @SerializedName("overriddenDetailsMap")
    OverriddenDetailRequest overriddenDetails;

    @Expose
    @SerializedName("physicalId")
    String physicalId;

    @Expose
    @SerializedName("type")
    String type;

    /**
     * The parameter order differs from the field order: physicalId comes before overriddenDetails,
     * so callers must pass them in that order.
     */
    public definedSiteApplianceRequest(String manufacturer, Integer manufacturerYear, String model, String alias, String physicalId, OverriddenDetailRequest overriddenDetails, String type) {
        this.manufacturer = manufacturer;
        this.manufacturerYear = manufacturerYear;
        this.model = model;
        this.alias = alias;
        this.overriddenDetails = overriddenDetails;
        this.physicalId = physicalId;
        this.type = type;
    }

    /**
     * Wraps the single override value. Under Gson's default settings a null distancePerWh is left
     * out of the JSON.
     */
    public static class OverriddenDetailRequest {
        @Expose
        @SerializedName("distance_per_wh")
        Float distancePerWh;

        public OverriddenDetailRequest(Float distancePerWh){
            this.distancePerWh = distancePerWh;
        }
    }
}
