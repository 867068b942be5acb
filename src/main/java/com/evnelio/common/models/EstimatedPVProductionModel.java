package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A site's estimated PV production: energy, electricity bill reduction and CO2 saved. Each value
 * comes with its unit (the bill reduction's unit is the currency symbol); a missing one is null.
 */
public class EstimatedPVProductionModel {

    @Expose
    @SerializedName("estimatedEnergy")
    private Measurement estimatedEnergy;

    @Expose
    @SerializedName("electricBillReduction")
    private Measurement electricBillReduction;

    @Expose
    @SerializedName("co2")
    private Measurement co2;

    public Measurement getEstimatedEnergy() {
        return estimatedEnergy;
    }

    public Measurement getElectricBillReduction() {
        return electricBillReduction;
    }

    public Measurement getCo2() {
        return co2;
    }

    /**
     * A value as the server formats it, with its unit.
     */
    public static class Measurement {

        @Expose
        @SerializedName("value")
        private String value;

        @Expose
        @SerializedName("unit")
        private String unit;

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }
}
