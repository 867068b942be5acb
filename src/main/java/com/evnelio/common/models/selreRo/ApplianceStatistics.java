package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One value type's statistics of an appliance over a charging-history range (energy in Wh,
 * distance in miles), with the value of each period of the range.
 */
public class ApplianceStatistics {

    @Expose
    @SerializedName("minimumValue")
    private float minimumValue;

    @Expose
    @SerializedName("maximumValue")
    private float maximumValue;

    @Expose
    @SerializedName("averageValue")
    private float averageValue;

    @Expose
    @SerializedName("totalValue")
    private float totalValue;

    @Expose
    @SerializedName("appliancePeriodicStatistics")
    private List<AppliancePeriodicStatistics> appliancePeriodicStatistics;

    public float getMinimumValue() {
        return minimumValue;
    }

    public float getMaximumValue() {
        return maximumValue;
    }

    public float getAverageValue() {
        return averageValue;
    }

    public float getTotalValue() {
        return totalValue;
    }

    /**
     * Never null: an absent list reads as empty.
     */
    public List<AppliancePeriodicStatistics> getAppliancePeriodicStatistics() {
        if (appliancePeriodicStatistics == null) {
            appliancePeriodicStatistics = new ArrayList<>();
        }
        return appliancePeriodicStatistics;
    }
}
