/*
 * Site-wide defaults for the physical layout: horizontal and vertical spacing between groups, and
 * a map of named DimensionResponse entries, filled by Gson from the siteDimensions object.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.models.map.DimensionResponse;

import java.util.Map;

/**
 *	{
 *   "dimensionMap": { ... }
 *  }
 */

public class SiteDefaultDimensionResponse {

    /**
     * As in each group, the key hSpacing maps here and vSpacing maps below; both read 0 when
     * absent.
     */
    @Expose
    @SerializedName("hSpacing")
    private double mGroupHorizontalSpacing;

    @Expose
    @SerializedName("vSpacing")
    private double mGroupVerticalSpacing;

    @Expose
    @SerializedName("dimensionMap")
    private Map<String, DimensionResponse> mDimensionMap;

    public double getGroupHorizontalSpacing() {
        return mGroupHorizontalSpacing;
    }

    public double getGroupVerticalSpacing() {
        return mGroupVerticalSpacing;
    }

    /**
     * Returns the stored map itself, which is null when the JSON has no dimensionMap.
     */
    public Map<String, DimensionResponse> getDimensionMap() {
        return mDimensionMap;
    }

    public void setGroupHorizontalSpacing(double gHspacing) {
        mGroupHorizontalSpacing = gHspacing;
    }
    public void setGroupVerticalSpacing(double gVspacing) {
        mGroupVerticalSpacing = gVspacing;
    }
}
