/*
 * Holds a response body that has a single JSON key, "siteCurrentPowerFlow". Gson maps that key
 * into a SiteCurrentPowerFlow object, which callers read and replace through the getter and setter
 * pair.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentPowerFlowResponse {

    /**
     * The field has the same name as its type, so wherever SiteCurrentPowerFlow appears as an
     * expression inside this class it refers to the field.
     */
    @SerializedName("siteCurrentPowerFlow")
    @Expose
    private SiteCurrentPowerFlow SiteCurrentPowerFlow;

    /**
     * @return The SiteCurrentPowerFlow
     */
    public SiteCurrentPowerFlow getSiteCurrentPowerFlow() {
        return SiteCurrentPowerFlow;
    }

    /**
     * @param SiteCurrentPowerFlow The siteCurrentPowerFlow
     */
    public void setSiteCurrentPowerFlow(SiteCurrentPowerFlow SiteCurrentPowerFlow) {
        this.SiteCurrentPowerFlow = SiteCurrentPowerFlow;
    }


}
