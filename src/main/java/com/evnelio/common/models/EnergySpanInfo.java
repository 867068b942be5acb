/*
 * Describes a time span for energy data: a period code, a displayed period, and five calendars for
 * the period bounds, the span bounds and an optional picker end date used in weekly views. The
 * long-based setters create a GMT calendar on first use and then reuse that same instance, so a
 * Calendar returned earlier by a getter changes when its setter runs again. getEnergySpanEndDate
 * prefers the picker date for weekly periods, while getRealTimeEndDate always returns the plain
 * end date. Parcel writing and reading move the seven values in one fixed order.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.TimeZone;

public class EnergySpanInfo implements Parcelable {


    /**
     * These are the period codes stored in mTimePeriod, and TimePeriod marks the fields and
     * parameters that take them.
     */
    public static final int TIME_PERIOD_DAY = 0;
    public static final int TIME_PERIOD_WEEK = 1;
    public static final int TIME_PERIOD_MONTH = 2;
    public static final int TIME_PERIOD_YEAR = 3;
    public static final int TIME_PERIOD_BILLING = 4;

    /**
     * Kept only in source, so nothing checks at runtime that an annotated int is one of the
     * TIME_PERIOD_ codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimePeriod {}

    @TimePeriod
    private int mTimePeriod;
    // The period (day/week/month/year) which we are displaying now
    private int displayedTimePeriod;

    /**
     * Each Calendar field starts null. The long setters fill it with a GMT calendar, while the
     * Parcel constructor and setEnergySpanPickerEndDate can store a calendar in any time zone.
     */
    private Calendar periodStartDate;
    private Calendar periodEndDate;
    private Calendar energySpanStartDate;
    private Calendar energySpanEndDate;
    private Calendar energySpanEndPickerDate;

    public EnergySpanInfo() {
    }

    /**
     * Creates separate calendars with the same time zone and instant for the four bounds, so later
     * changes to other do not reach this copy. displayedTimePeriod and the picker end date are not
     * copied and keep their defaults of 0 and null.
     */
    public EnergySpanInfo(EnergySpanInfo other) {

        this.mTimePeriod = other.getTimePeriod();

        if (other.getPeriodStartDate() != null) {
            this.periodStartDate = Calendar.getInstance(other.getPeriodStartDate().getTimeZone());
            this.periodStartDate.setTimeInMillis(other.getPeriodStartDate().getTimeInMillis());
        }

        if (other.getPeriodEndDate() != null) {
            this.periodEndDate = Calendar.getInstance(other.getPeriodEndDate().getTimeZone());
            this.periodEndDate.setTimeInMillis(other.getPeriodEndDate().getTimeInMillis());
        }

        if (other.getEnergySpanStartDate() != null) {
            this.energySpanStartDate = Calendar.getInstance(other.getEnergySpanStartDate().getTimeZone());
            this.energySpanStartDate.setTimeInMillis(other.getEnergySpanStartDate().getTimeInMillis());
        }

        if (other.getEnergySpanEndDate() != null) {
            this.energySpanEndDate = Calendar.getInstance(other.getEnergySpanEndDate().getTimeZone());
            this.energySpanEndDate.setTimeInMillis(other.getEnergySpanEndDate().getTimeInMillis());
        }

    }

    /**
     * Delegates with a start and end of 0 ms, so both span bounds sit at the epoch.
     * isEnergyInfoAvailable then returns false until real dates are set.
     */
    public EnergySpanInfo(@TimePeriod int timePeriod) {

        this(timePeriod, 0, 0);

    }

    /**
     * Creates all four bound calendars through the setters, so none of them is null afterwards;
     * both period bounds are set to 0 ms, the epoch.
     */
    public EnergySpanInfo(@TimePeriod int timePeriod, long energySpanStartDate, long energySpanEndDate) {

        this.mTimePeriod = timePeriod;

        this.setEnergySpanStartDate(energySpanStartDate);

        this.setEnergySpanEndDate(energySpanEndDate);

        this.setPeriodStartDate(0);

        this.setPeriodEndDate(0);

    }


    public int getDisplayedTimePeriod() {
        return displayedTimePeriod;
    }

    /**
     * Gets the end date; for a weekly period the picker end date is used when it is set.
     */
    public Calendar getEnergySpanEndDate() {

        // With the period set to TIME_PERIOD_WEEK and a picker date set, the picker calendar is
        // returned. For TIME_PERIOD_MONTH the picker date is ignored and energySpanEndDate is
        // returned.
        if (getTimePeriod() == EnergySpanInfo.TIME_PERIOD_WEEK && energySpanEndPickerDate != null) {
            return energySpanEndPickerDate;
        } else {
            return energySpanEndDate;
        }

    }

    public Calendar getEnergySpanStartDate() {
        return energySpanStartDate;
    }

    public Calendar getEnergySpandEndPickerDate() {
        return energySpanEndPickerDate;
    }

    public Calendar getPeriodEndDate() {
        return this.periodEndDate;
    }

    public Calendar getPeriodStartDate() {
        return this.periodStartDate;
    }

    /**
     * Gets the end date of the energy span, ignoring the picker end date.
     */
    public Calendar getRealTimeEndDate() {
        return energySpanEndDate;
    }

    @TimePeriod
    public int getTimePeriod() {
        return mTimePeriod;
    }

    /**
     * Indicates whether the energy span has both a start and an end date.
     * @return TRUE if the end date is later than start date
     */
    public boolean isEnergyInfoAvailable() {

        // The end must be strictly later than the start. Start 1000 ms and end 1000 ms gives 0, so
        // false, while end 2000 ms gives 1000 and true. A null bound also gives false, and the
        // picker date plays no part here.
        return (energySpanEndDate != null && energySpanStartDate != null && energySpanEndDate.getTimeInMillis() - energySpanStartDate.getTimeInMillis() > 0);
    }


    public void setDisplayedTimePeriod(int displayedTimePeriod) {
        this.displayedTimePeriod = displayedTimePeriod;
    }


    public void setEnergySpanEndDate(long pEnergySpanEndDate) {

        // Reuses an existing calendar and keeps its time zone, for example one restored from a
        // Parcel; only the first call creates a GMT calendar.
        if (energySpanEndDate == null) {
            energySpanEndDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        energySpanEndDate.setTimeInMillis(pEnergySpanEndDate);
    }

    /**
     * Sets the picker end date of the energy span.
     *
     * @param pEnergySpanEndDate the chosen date in milliseconds, or null to clear it
     */
    public void setEnergySpanEndPickerDate(Long pEnergySpanEndDate) {

        // Null clears the picker date, after which weekly spans fall back to energySpanEndDate in
        // getEnergySpanEndDate.
        if (pEnergySpanEndDate == null) {
            energySpanEndPickerDate = null;
        } else {
            if (energySpanEndPickerDate == null) {
                energySpanEndPickerDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            }

            energySpanEndPickerDate.setTimeInMillis(pEnergySpanEndDate);
        }
    }

    public void setEnergySpanPickerEndDate(Calendar energySpanPickerEndDate) {
        // Stores the caller's Calendar itself, so later changes to that object, or a later
        // non-null call to setEnergySpanEndPickerDate, alter the caller's instance too.
        energySpanEndPickerDate = energySpanPickerEndDate;
    }

    public void setEnergySpanStartDate(long pEnergySpanStartDate) {

        if (energySpanStartDate == null) {
            energySpanStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        energySpanStartDate.setTimeInMillis(pEnergySpanStartDate);
    }

    public void setPeriodEndDate(long pPeriodEndDate) {
        if (periodEndDate == null) {
            periodEndDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        periodEndDate.setTimeInMillis(pPeriodEndDate);
    }

    public void setPeriodStartDate(long pPeriodStartDate) {
        if (periodStartDate == null) {
            periodStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        periodStartDate.setTimeInMillis(pPeriodStartDate);
    }

    public void setTimePeriod(@TimePeriod int mTimePeriod) {
        this.mTimePeriod = mTimePeriod;
    }

    /**
     * Reads in the order writeToParcel writes: the two ints, then the period bounds, the span
     * bounds and the picker date. readSerializable returns null for any calendar that was null
     * when written.
     */
    protected EnergySpanInfo(Parcel in) {
        this.mTimePeriod = in.readInt();
        this.displayedTimePeriod = in.readInt();
        this.periodStartDate = (Calendar) in.readSerializable();
        this.periodEndDate = (Calendar) in.readSerializable();
        this.energySpanStartDate = (Calendar) in.readSerializable();
        this.energySpanEndDate = (Calendar) in.readSerializable();
        this.energySpanEndPickerDate = (Calendar) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mTimePeriod);
        dest.writeInt(this.displayedTimePeriod);
        // Calendars go through Java serialization, which stores their time zone along with the
        // instant, and a null field is written as null.
        dest.writeSerializable(this.periodStartDate);
        dest.writeSerializable(this.periodEndDate);
        dest.writeSerializable(this.energySpanStartDate);
        dest.writeSerializable(this.energySpanEndDate);
        dest.writeSerializable(this.energySpanEndPickerDate);
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EnergySpanInfo> CREATOR = new Parcelable.Creator<EnergySpanInfo>() {
        @Override
        public EnergySpanInfo createFromParcel(Parcel source) {
            return new EnergySpanInfo(source);
        }

        @Override
        public EnergySpanInfo[] newArray(int size) {
            return new EnergySpanInfo[size];
        }
    };
}
