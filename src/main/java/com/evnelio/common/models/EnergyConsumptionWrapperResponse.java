/*
 * Holds a response whose JSON key "EnergyConsumption", with a capital E, Gson maps into an
 * EnergyConsumption object; the getter and setter read and replace that one field.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnergyConsumptionWrapperResponse {

    /**
     * Gson matches this exact key, so the Java field name can change without affecting parsing,
     * but this string cannot.
     */
    @SerializedName("EnergyConsumption")
    @Expose
    private EnergyConsumption energyConsumption;

    public EnergyConsumptionWrapperResponse() {
    }

    /**
     * @return The energyConsumption
     */
    public EnergyConsumption getEnergyConsumption() {
        return energyConsumption;
    }

    /**
     * @param energyConsumption The energyConsumption
     */
    public void setEnergyConsumption(EnergyConsumption energyConsumption) {
        this.energyConsumption = energyConsumption;
    }
}
