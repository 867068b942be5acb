/*
 * Holds a site's billing period, read by Gson from the exposed JSON keys or built directly with
 * the constructor, and handed between Android components as a Parcelable. Its Parcel form is the
 * cycle text, then the duration as an int, then the start as a long.
 */
package com.evnelio.common.models.fieldOverview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A site's billing period: the cycle kind ("calendarMonths", "rollingMonths", "rollingDays"),
 * the cycle length in those units, and the start of the current period (epoch milliseconds).
 */
public class BillingPeriodFieldOverview implements Parcelable {

    @Expose
    @SerializedName("billingCycle")
    private String billingCycle;

    /**
     * Counted in the units of billingCycle: 30 with "rollingDays" is a 30-day period, and 1 with
     * "calendarMonths" is one calendar month.
     */
    @Expose
    @SerializedName("duration")
    private int duration;

    /**
     * A missing startDate reads as 0 because the field is a primitive long.
     */
    @Expose
    @SerializedName("startDate")
    private long startDate;

    public BillingPeriodFieldOverview(String billingCycle, int duration, long startDate) {
        this.billingCycle = billingCycle;
        this.duration = duration;
        this.startDate = startDate;
    }

    /**
     * Must read in the same order as writeToParcel; a changed order would misread every following
     * value.
     */
    protected BillingPeriodFieldOverview(Parcel in) {
        billingCycle = in.readString();
        duration = in.readInt();
        startDate = in.readLong();
    }

    public static final Creator<BillingPeriodFieldOverview> CREATOR = new Creator<BillingPeriodFieldOverview>() {
        @Override
        public BillingPeriodFieldOverview createFromParcel(Parcel in) {
            return new BillingPeriodFieldOverview(in);
        }

        @Override
        public BillingPeriodFieldOverview[] newArray(int size) {
            return new BillingPeriodFieldOverview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(billingCycle);
        dest.writeInt(duration);
        dest.writeLong(startDate);
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartDate() {
        return startDate;
    }
}
