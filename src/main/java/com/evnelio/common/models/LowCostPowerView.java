package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The picture (and its link) shown in place of a low-cost site's power flow, for phones and for
 * tablets.
 */
public class LowCostPowerView {

    @Expose
    @SerializedName("mobile")
    private LowCostItem mobile;

    @Expose
    @SerializedName("tablet")
    private LowCostItem tablet;

    public LowCostItem getMobile() {
        return mobile;
    }

    public LowCostItem getTablet() {
        return tablet;
    }
}
