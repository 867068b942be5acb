/*
 * Request body whose mode, level and duration are written to JSON by Gson under those key names;
 * the caller chooses at construction whether a mode is sent, and after that only the mode can be
 * read back.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoadActivationStateRequestBody {
    @SerializedName("mode")
    @Expose
    private String mode;
    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("duration")
    @Expose
    private Integer duration;

    public LoadActivationStateRequestBody(String mode, Integer level,Integer duration) {
        this.mode = mode;
        this.level = level;
        this.duration = duration;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Leaves mode null, and with Gson's default settings null fields are omitted, so the JSON then
     * holds only level and duration.
     */
    public LoadActivationStateRequestBody(Integer level,Integer duration) {
        this.level = level;
        this.duration = duration;
    }
}
