package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The page shown in place of a low-cost site's layout, for phones and for tablets.
 */
public class LowCostLayout {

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
