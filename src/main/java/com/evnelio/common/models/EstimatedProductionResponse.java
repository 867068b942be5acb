/*
 * Gson fills the single field from the key "estimatedPVProductionModel"; when the answer lacks
 * that key, the getter returns null.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the estimated-production statistics of a site.
 */
public class EstimatedProductionResponse {

    @Expose
    @SerializedName("estimatedPVProductionModel")
    private EstimatedPVProductionModel estimatedPVProductionModel;

    public EstimatedPVProductionModel getEstimatedPVProductionModel() {
        return estimatedPVProductionModel;
    }
}
