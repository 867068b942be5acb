package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the access-level update; the level is an AccessLevel constant name.
 */
public class AccessLevelRequest {

    @Expose
    @SerializedName("accessLevel")
    private String accessLevel;

    public AccessLevelRequest(String accessLevel) {
        this.accessLevel = accessLevel;
    }
}
