package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a site's production saved: CO2 emissions (in the given units) and the equivalent number of
 * trees planted.
 */
public class EnvironmentBenefits {

    @Expose
    @SerializedName("gasEmissionSaved")
    private GasEmissionSaved gasEmissionSaved;

    @Expose
    @SerializedName("treesPlanted")
    private double treesPlanted;

    public GasEmissionSaved getGasEmissionSaved() {
        return gasEmissionSaved;
    }

    public double getTreesPlanted() {
        return treesPlanted;
    }

    public static class GasEmissionSaved {

        @Expose
        @SerializedName("co2")
        private double co2;

        @Expose
        @SerializedName("units")
        private String units;

        public double getCo2() {
            return co2;
        }

        public String getUnits() {
            return units;
        }
    }
}
