/*
 * One point of a series: a calendar date paired with a float value, both mapped by Gson from the
 * JSON keys "date" and "value".
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.GregorianCalendar;

public class DateSeries {

    @SerializedName("date")
    @Expose
    private GregorianCalendar date;
    @SerializedName("value")
    @Expose
    private Float value;

    /**
     * A no-argument constructor lets Gson build instances from JSON; both fields stay null until
     * they are set.
     */
    public DateSeries() {
    }

    /**
     * @return The date
     */
    public GregorianCalendar getDate() {
        return date;
    }

    /**
     * @return The value
     */
    public Float getValue() {
        return value;
    }

    /**
     * @param date The date
     */
    public void setDate(GregorianCalendar date) {
        this.date = date;
    }

    /**
     * @param value The value
     */
    public void setValue(Float value) {
        this.value = value;
    }

    public DateSeries(GregorianCalendar date, Float value) {
        this.date = date;
        this.value = value;
    }
}
