package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registers this install's push token with the home-automation server, with what the server
 * needs to address it (app, OS and app version, time zone). previousToken names the token this
 * one replaces, if any. Also kept in preferences to tell whether the info changed: equality
 * ignores previousToken.
 */
public class FCMPostTokenInfoRequest {

    @Expose
    @SerializedName("app")
    private String app;

    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    @Expose
    @SerializedName("previousToken")
    private String previousToken;

    @Expose
    @SerializedName("osVersion")
    private String osVersion;

    @Expose
    @SerializedName("appVersion")
    private String appVersion;

    @Expose
    @SerializedName("timeZone")
    private String timeZone;

    public FCMPostTokenInfoRequest(String app, String deviceToken, String previousToken, String osVersion,
                                   String appVersion, String timeZone) {
        this.app = app;
        this.deviceToken = deviceToken;
        this.previousToken = previousToken;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.timeZone = timeZone;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setPreviousToken(String previousToken) {
        this.previousToken = previousToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FCMPostTokenInfoRequest)) {
            return false;
        }
        FCMPostTokenInfoRequest other = (FCMPostTokenInfoRequest) o;
        return same(app, other.app) && same(deviceToken, other.deviceToken) && same(osVersion, other.osVersion)
                && same(appVersion, other.appVersion) && same(timeZone, other.timeZone);
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (String value : new String[]{app, deviceToken, osVersion, appVersion, timeZone}) {
            result = 31 * result + (value != null ? value.hashCode() : 0);
        }
        return result;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
