/*
 * Wraps the benefits under the key "envBenefits"; when that key is absent, Gson leaves the field
 * null, so callers check it before reading.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the site environment-benefits call.
 */
public class EnvironmentBenefitsResponse {

    @Expose
    @SerializedName("envBenefits")
    private EnvironmentBenefits envBenefits;

    public EnvironmentBenefits getEnvBenefits() {
        return envBenefits;
    }
}
