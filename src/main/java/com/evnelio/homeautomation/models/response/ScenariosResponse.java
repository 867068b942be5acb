/*
 * Gson response that adds the scenarios list from the scenarios key to the inherited
 * HAValidationResult fields; getScenarios returns null when that key is missing.
 */
package com.evnelio.homeautomation.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.homeautomation.models.Scenario;

import java.util.ArrayList;

public class ScenariosResponse extends HAValidationResult {
    @Expose
    @SerializedName("scenarios")
    private ArrayList<Scenario> scenarios;

    public ArrayList<Scenario> getScenarios() {
        return scenarios;
    }
}
