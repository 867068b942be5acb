/*
 * Request body that Gson writes as deviceId, name and siteId. The constructor sets all three, and
 * the class has no setters, so they stay as given.
 */
package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Renames a site's battery.
 */
public class BatteryNameRequest {

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("siteId")
    private long siteId;

    public BatteryNameRequest(String deviceId, String name, long siteId) {
        this.deviceId = deviceId;
        this.name = name;
        this.siteId = siteId;
    }
}
