/*
 * Gson-mapped, Serializable excess-PV setting made of a use flag and a list of uppercase English
 * day names. Both constructors fill in all seven days through initAllDays when there is no list to
 * copy. equals compares the flag and the day list through AndroidUiUtils.areEqual, and
 * LoadControlElement.isEqualState relies on it.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AndroidUiUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LoadDeviceExcessPVConfiguration implements Serializable {

    @SerializedName("useExcessPV")
    @Expose
    private Boolean useExcessPV;
    @SerializedName("excessPVActiveDays")
    @Expose
    private List<String> excessPVActiveDays = new ArrayList<>();

    /**
     * devicePriority must be non-null; every weekday is switched on by default.
     */
    public LoadDeviceExcessPVConfiguration(DevicePriority devicePriority) {
        useExcessPV = devicePriority.getExcessPVEnabled();
        initAllDays();
    }

    /**
     * The useExcessPV flag and the active days are taken from other. If other has no day list,
     * the copy has all seven days.
     */
    public LoadDeviceExcessPVConfiguration (LoadDeviceExcessPVConfiguration other) {
        useExcessPV = other.useExcessPV;
        if (other.excessPVActiveDays != null) {
            // Copies into a new list so that later changes to this object's days do not affect
            // other's list.
            excessPVActiveDays = new ArrayList<>(other.excessPVActiveDays);
        } else {
            initAllDays();
        }
    }

    /**
     * Writes seven day names, starting from the calendar's first day of the week for the default
     * locale; with Sunday first the list is SUNDAY, MONDAY, … SATURDAY, and with Monday first it
     * starts at MONDAY. Locale.US in both formatting and uppercasing keeps the names in English
     * whatever the device language.
     */
    private void initAllDays() {
        excessPVActiveDays = new ArrayList<>();
        Calendar currentDay = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        currentDay.set(Calendar.DAY_OF_WEEK, currentDay.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++){
            excessPVActiveDays.add((sdf.format(currentDay.getTime())).toUpperCase(Locale.US));
            // Adding one to DAY_OF_WEEK moves forward a whole day and carries into the next week
            // or month, so the seven steps visit each weekday exactly once.
            currentDay.add(Calendar.DAY_OF_WEEK,1);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Casts without a type check: any non-null argument of another type throws
        // ClassCastException.
        LoadDeviceExcessPVConfiguration otherExcessPVConfiguration = (LoadDeviceExcessPVConfiguration) other;
        return AndroidUiUtils.areEqual(isUseExcessPV(), otherExcessPVConfiguration.isUseExcessPV()) &&
                AndroidUiUtils.areEqual(getExcessPVActiveDays(), otherExcessPVConfiguration.getExcessPVActiveDays());
    }

    public List<String> getExcessPVActiveDays() {
        return excessPVActiveDays;
    }

    public Boolean isUseExcessPV() {
        return useExcessPV;
    }

    /**
     * Stores the caller's list itself, unlike the copy constructor, so later edits by the caller
     * show up here.
     */
    public void setExcessPVActiveDays(List<String> excessPVActiveDays) {
        this.excessPVActiveDays = excessPVActiveDays;
    }

    /**
     * Takes a primitive, so this setter cannot set the flag back to null.
     */
    public void setUseExcessPV(boolean useExcessPV) {
        this.useExcessPV = useExcessPV;
    }
}
