package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One low-cost content entry: a link to open and, for the power view, an image path relative to
 * the API base URL.
 */
public class LowCostItem {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("image")
    private String image;

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
