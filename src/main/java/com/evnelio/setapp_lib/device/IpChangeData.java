/*
 * Gson-bound holder for a single returnUrl string.
 */
package com.evnelio.setapp_lib.device;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AppLogger;

public class IpChangeData {
    @Expose
    @SerializedName("returnUrl")
    public String returnUrl;


    /**
     * Logs and swallows parse errors and returns null; null input also gives null.
     */
    public static IpChangeData fromJson(String s) {
        try {
            return new Gson().fromJson(s, IpChangeData.class);
        }
        catch (Exception e){
            AppLogger.debug("Failed to parse IpChangeData: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
