package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the call that adds a charger to a site: what the charger reported during its setup.
 */
public class PostSelreRoToSiteRequest {
    @SerializedName("serialNumber")
    private final String serialNumber;

    @SerializedName("portiaSerialNumber")
    private final String portiaSerialNumber;

    @SerializedName("portiaVersion")
    private final String portiaVersion;

    public PostSelreRoToSiteRequest(String serialNumber, String portiaSerialNumber, String portiaVersion) {
        this.serialNumber = serialNumber;
        this.portiaSerialNumber = portiaSerialNumber;
        this.portiaVersion = portiaVersion;
    }
}
