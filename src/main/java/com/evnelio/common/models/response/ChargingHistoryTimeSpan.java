package com.evnelio.common.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The time range a charger's charging history covers, as epoch milliseconds. Either end is null
 * when it is not known.
 */
public class ChargingHistoryTimeSpan implements Serializable {

    @Expose
    @SerializedName("startDate")
    private Long startDate;

    @Expose
    @SerializedName("endDate")
    private Long endDate;

    public ChargingHistoryTimeSpan() {
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }
}
