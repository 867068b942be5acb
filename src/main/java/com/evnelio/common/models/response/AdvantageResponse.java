package com.evnelio.common.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Optimizer unit names of a site with the advantage layout. null when the key is absent.
 */
public class AdvantageResponse {

    @Expose
    @SerializedName("optimizers")
    private List<String> optimizers;

    public List<String> getOptimizers() {
        return optimizers;
    }
}
