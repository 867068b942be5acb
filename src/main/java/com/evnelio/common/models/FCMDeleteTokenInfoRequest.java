package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the push-token removal call: the app and the device token that FCMPostTokenInfoRequest
 * registered.
 */
public class FCMDeleteTokenInfoRequest {

    @Expose
    @SerializedName("app")
    private String app;

    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    public FCMDeleteTokenInfoRequest(String app, String deviceToken) {
        this.app = app;
        this.deviceToken = deviceToken;
    }
}
