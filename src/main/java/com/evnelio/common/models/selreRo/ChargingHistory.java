package com.evnelio.common.models.selreRo;

/** Charging history of an EV charger; holds the time ranges the history is asked for in. */
public class ChargingHistory {

    /** Sent by name as the timeRange of the charging-history request. */
    public enum ChargingHistoryTimeUnit {
        WEEK,
        MONTH,
        YEAR
    }
}
