/*
 * Models a device's status as returned in JSON: a level, start and end times, a temperature, a
 * schedule type, an active trigger and a power meter id. Two nested enums give the accepted
 * trigger and schedule names and match them against the raw strings in the fields, ignoring case.
 * equals compares level, the two times, scheduleType and activeTrigger, leaving out
 * measuredTemperature and activePowerMeter, and hashCode uses a subset of those same fields. The
 * class is Serializable, so it can be stored or passed as a Java-serialized object.
 */
package com.evnelio.common.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AndroidUiUtils;

import java.io.Serializable;
import java.util.Arrays;

public class DeviceStatus implements Serializable {

    // class for STATUS of device: 'MANUAL', 'SCHEDULE', 'OVERRIDE'
    public enum triggerType {
        MANUAL("MANUAL"),
        SCHEDULE("SCHEDULE"),
        OVERRIDE("OVERRIDE");

        private final String type;

        triggerType(String type) {
            this.type = type;
        }

        /**
         * Compares the enum's text with a raw status string, ignoring case, so "manual" matches
         * MANUAL. A null argument gives false.
         */
        public boolean equalType(String otherName) {
            return type != null && type.equalsIgnoreCase(otherName);
        }

        /**
         * Returns the stored string rather than the constant name, although the two are identical
         * for every constant here.
         */
        public String toString() {
            return this.type;
        }
    }

    // class for SCHEDULE-TYPE of device: 'SMART', 'SIMPLE', 'EXCESS_PV'
    public enum ScheduleType {
        SMART("SMART"),
        SIMPLE("SIMPLE"),
        EXCESS_PV("EXCESS_PV");

        private final String type;

        ScheduleType(String type) {
            this.type = type;
        }

        /**
         * Uses the same case-insensitive rule as triggerType.equalType, so "excess_pv" matches
         * EXCESS_PV.
         */
        public boolean equalType(String otherName) {
            return type != null && type.equalsIgnoreCase(otherName);
        }

        public String toString() {
            return this.type;
        }
    }


    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("startTime")
    @Expose
    private Long startTime;
    @SerializedName("endTime")
    @Expose
    private Long endTime;
    @SerializedName("measuredTemperature")
    @Expose
    private Float measuredTemperature;
    @SerializedName("scheduleType")
    @Expose
    private String scheduleType;
    @SerializedName("activeTrigger")
    @Expose
    private String activeTrigger;
    @SerializedName("activePowerMeter")
    @Expose
    private Long activePowerMeter;

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        DeviceStatus other = (DeviceStatus) obj;

        // Level is read through getLevel, which turns null into 0, so a missing level and an
        // explicit 0 count as equal. The two strings are compared with TextUtils.equals, which
        // treats two nulls as equal.
        return AndroidUiUtils.areEqual(getLevel(), other.getLevel()) &&
                AndroidUiUtils.areEqual(getStartTime(), other.getStartTime()) &&
                AndroidUiUtils.areEqual(getEndTime(), other.getEndTime()) &&
                TextUtils.equals(getScheduleType(), other.getScheduleType()) &&
                TextUtils.equals(getActiveTrigger(), other.getActiveTrigger());
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals compares, so equal objects share a hash.
        return Arrays.hashCode(new Object[]{getScheduleType(), getActiveTrigger()});
    }

    public Long getActivePowerMeter() {
        return activePowerMeter;
    }

    public String getActiveTrigger() {
        return activeTrigger;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Integer getLevel() {
        // Defaults a missing level to 0, so callers get a number even when the JSON omitted
        // "level".
        return (level != null) ? level : 0;
    }

    public Float getMeasuredTemperature() {
        return measuredTemperature;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setActivePowerMeter(Long activePowerMeter) {
        this.activePowerMeter = activePowerMeter;
    }

    public void setActiveTrigger(String activeTrigger) {
        this.activeTrigger = activeTrigger;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMeasuredTemperature(Float measuredTemperature) {
        this.measuredTemperature = measuredTemperature;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

}
