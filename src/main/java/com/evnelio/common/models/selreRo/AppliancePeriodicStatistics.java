package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An appliance's total of one value type in one period (day, or month for a year range) that
 * starts at startTime (epoch milliseconds).
 */
public class AppliancePeriodicStatistics {

    @Expose
    @SerializedName("startTime")
    private long startTime;

    @Expose
    @SerializedName("totalValue")
    private float totalValue;

    public float getTotalValue() {
        return totalValue;
    }

    /**
     * The chart label of the period, matching the labels of the history chart for the range kind
     * (EnergySpanInfo.TIME_PERIOD_*): the upper-case weekday name for a week, the day of the month
     * for a month, the month number (1-12) for a year, the hour for a day. Device time zone and
     * locale, as the chart's labels.
     */
    public String getTemporalUnitAsString(int timePeriod) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        switch (timePeriod) {
            case 0:
                return Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
            case 1:
                return new SimpleDateFormat("EEE").format(new Date(startTime)).toUpperCase();
            case 3:
                return Integer.toString(calendar.get(Calendar.MONTH) + 1);
            default:
                return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
