package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An appliance (car) of a charging history: its names, its chart colour ("#RRGGBB") and its
 * statistics keyed by value type ("Energy", "Distance").
 */
public class ApplianceDetail {

    @Expose
    @SerializedName("siteApplianceUUID")
    private String siteApplianceUUID;

    @Expose
    @SerializedName("applianceId")
    private String applianceId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("color")
    private String color;

    @Expose
    @SerializedName("statistics")
    private Map<String, ApplianceStatistics> statistics;

    public String getSiteApplianceUUID() {
        return siteApplianceUUID;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    /**
     * The statistics of one value type, or null when the history has none for it.
     */
    public ApplianceStatistics getApplianceStatistics(String type) {
        return statistics != null ? statistics.get(type) : null;
    }

    /**
     * The per-period values of one value type; empty when there are none.
     */
    public List<AppliancePeriodicStatistics> getValuesByType(String type) {
        ApplianceStatistics typeStatistics = getApplianceStatistics(type);
        return typeStatistics != null ? typeStatistics.getAppliancePeriodicStatistics() : new ArrayList<AppliancePeriodicStatistics>();
    }
}
