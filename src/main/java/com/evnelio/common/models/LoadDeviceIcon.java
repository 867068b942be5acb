/*
 * Gson-read pair of an icon name and its URL, taken from the keys iconName and iconURL; there are
 * only getters, so values come solely from parsing.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A class representing the icon of a load device.
 */
@SuppressWarnings("WeakerAccess")
public class LoadDeviceIcon {

    @SerializedName("iconName")
    @Expose
    private String name;
    @SerializedName("iconURL")
    @Expose
    private String Url;


    public String getName() {
        return name;
    }

    public String getUrl() {
        return Url;
    }

}
