package com.evnelio.common.models.map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *	{
 *	  "width": 60.0,
 *	  "height": 90.0
 *	}
 * Default size of one component type, an entry of SiteDefaultDimensionResponse's dimensionMap.
 */
public class DimensionResponse {

    @Expose
    @SerializedName("width")
    private double mWidth;

    @Expose
    @SerializedName("height")
    private double mHeight;

    public void setWidth(double width) {
        this.mWidth = width;
    }

    public void setHeight(double height) {
        this.mHeight = height;
    }
}
