package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * For a low-cost site (no detailed monitoring), what to show instead of the layout and of the
 * power flow. Either part is null when the site has nothing for it.
 */
public class SiteLowCostResponse {

    @Expose
    @SerializedName("lowCostLayout")
    private LowCostLayout lowCostLayout;

    @Expose
    @SerializedName("lowCostPowerView")
    private LowCostPowerView lowCostPowerView;

    public LowCostLayout getLowCostLayout() {
        return lowCostLayout;
    }

    public LowCostPowerView getLowCostPowerView() {
        return lowCostPowerView;
    }
}
