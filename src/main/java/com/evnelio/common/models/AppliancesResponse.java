package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A site's appliances. The list is null when the key is absent.
 */
public class AppliancesResponse {

    @Expose
    @SerializedName("appliances")
    private ArrayList<Appliance> appliances;

    public ArrayList<Appliance> getAppliances() {
        return appliances;
    }
}
