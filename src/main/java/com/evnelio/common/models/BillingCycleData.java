/*
 * Keeps the billing-cycle settings in memory and in Parcels, with no JSON mapping. The three dates
 * are stored as boxed epoch milliseconds so that null can mean not set, and each getter turns them
 * into a fresh Calendar.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * The user's billing cycle as the energy graph pages it: the kind ("calendarMonths",
 * "rollingMonths", "rollingDays"), the cycle length (chunk size) in months or days, the time unit
 * of the chart calls ("MONTH" or "DAY"), the start of a billing period, and the span of data the
 * billing pages cover. Dates not set yet are null.
 */
public class BillingCycleData implements Parcelable {

    private String billingState;
    /**
     * A primitive, so an instance that was never given a chunk size reports 0.
     */
    private int chunkSize;
    private String timeUnit;
    /**
     * Null until the matching setter runs; the setters take a primitive long, so once set, a date
     * cannot be cleared back to null.
     */
    private Long startPeriodDate;
    private Long startSpanDate;
    private Long endSpanDate;

    public BillingCycleData() {
    }

    protected BillingCycleData(Parcel in) {
        billingState = in.readString();
        chunkSize = in.readInt();
        timeUnit = in.readString();
        // readValue pairs with writeValue so a null date survives the round trip; the read order
        // must match writeToParcel.
        startPeriodDate = (Long) in.readValue(Long.class.getClassLoader());
        startSpanDate = (Long) in.readValue(Long.class.getClassLoader());
        endSpanDate = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<BillingCycleData> CREATOR = new Creator<BillingCycleData>() {
        @Override
        public BillingCycleData createFromParcel(Parcel in) {
            return new BillingCycleData(in);
        }

        @Override
        public BillingCycleData[] newArray(int size) {
            return new BillingCycleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billingState);
        dest.writeInt(chunkSize);
        dest.writeString(timeUnit);
        dest.writeValue(startPeriodDate);
        dest.writeValue(startSpanDate);
        dest.writeValue(endSpanDate);
    }

    /**
     * Builds a new Calendar in the default time zone and locale on each call, so callers may
     * change the result without touching the stored millis; null stays null.
     */
    private static Calendar toCalendar(Long millis) {
        if (millis == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * For example, a date never set gives null, and one set to 0 gives a Calendar at the epoch.
     */
    public Calendar getStartPeriodDate() {
        return toCalendar(startPeriodDate);
    }

    public void setStartPeriodDate(long startPeriodDate) {
        this.startPeriodDate = startPeriodDate;
    }

    public Calendar getStartSpanDate() {
        return toCalendar(startSpanDate);
    }

    public void setStartSpanDate(long startSpanDate) {
        this.startSpanDate = startSpanDate;
    }

    public Calendar getEndSpanDate() {
        return toCalendar(endSpanDate);
    }

    public void setEndSpanDate(long endSpanDate) {
        this.endSpanDate = endSpanDate;
    }
}
