/*
 * Gson-bound holder for one value, the connectUrl string from JSON.
 */
package com.evnelio.setapp_lib.device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeGatewayInput {
    @Expose
    @SerializedName("connectUrl")
    public String connectUrl;
}
