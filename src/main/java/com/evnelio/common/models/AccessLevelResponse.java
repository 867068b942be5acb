package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The site's current installer access level. An unknown value parses as null.
 */
public class AccessLevelResponse {

    @Expose
    @SerializedName("accessLevel")
    private AccessLevel accessLevel;

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }
}
