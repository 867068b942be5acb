/*
 * Gson-bound holder for the init_flags list read from a JSON string.
 */
package com.evnelio.setapp_lib.device;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AppLogger;

import java.util.List;

public class DeviceInitData {
    @Expose
    @SerializedName("init_flags")
    public List<Object> initFlags;


    /**
     * Logs and swallows any parse error and returns null, so callers must null-check; Gson also
     * returns null for null input.
     */
    public static DeviceInitData fromJson(String s) {
        try {
            return new Gson().fromJson(s, DeviceInitData.class);
        }
        catch (Exception e){
            AppLogger.debug("Failed to parse DeviceInitData: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
