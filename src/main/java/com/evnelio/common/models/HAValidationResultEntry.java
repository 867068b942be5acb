package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One error of a home-automation result. The numeric code is shown to the user in the
 * "something went wrong (error N)" message; it may be absent.
 */
public class HAValidationResultEntry {

    @Expose
    @SerializedName("messageCode")
    private Integer messageCode;

    public Integer getMessageCode() {
        return messageCode;
    }
}
