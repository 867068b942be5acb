package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the home-owner site creation call: the new site's name and address.
 */
public class CreateHOSiteRequest {
    @SerializedName("name")
    private final String name;

    @SerializedName("location")
    private final Location location;

    public CreateHOSiteRequest(String name, Location location) {
        this.name = name;
        this.location = location;
    }
}
