/*
 * Gson response that adds a scenario id to the inherited HAValidationResult fields; getId returns
 * null if the JSON had no id.
 */
package com.evnelio.homeautomation.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.HAValidationResult;

public class CreateScenarioResponse extends HAValidationResult {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
