/*
 * Gson-mapped, Serializable schedule trigger of a load device: server trigger id, enable flag,
 * start and end time, minimum and maximum on duration, smart-saver flag and scheduled days, plus a
 * local int id. The copy constructor copies the JSON fields, and equals compares those fields
 * together with the local id. LoadControlElement compares its trigger lists element by element
 * through AndroidUiUtils.areEqual.
 */
package com.evnelio.common.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evnelio.common.utils.AndroidUiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class representing a trigger of a load device.
 */
@SuppressWarnings("WeakerAccess")
public class LoadDeviceTrigger implements Serializable {

    @SerializedName("triggerId")
    @Expose
    private Long triggerId;
    @SerializedName("enable")
    @Expose
    private Boolean enable;
    @SerializedName("maxOnDuration")
    @Expose
    private Integer maxOnDuration;
    @SerializedName("minOnDuration")
    @Expose
    private Integer minOnDuration;
    /**
     * smartSaver starts as false and scheduledDays as an empty list; these defaults apply whenever
     * the no-arg constructor runs and the keys are missing.
     */
    @SerializedName("smartSaver")
    @Expose
    private Boolean smartSaver = false;
    @SerializedName("scheduledDays")
    @Expose
    private List<String> scheduledDays = new ArrayList<>();
    @SerializedName("startTime")
    @Expose
    private Integer startTime;
    @SerializedName("endTime")
    @Expose
    private Integer endTime;

    /**
     * The id is not a part of the model.
     */
    private int id;

    /**
     * Having a no-arg constructor lets Gson run the field initializers, so parsed triggers get the
     * smartSaver and scheduledDays defaults.
     */
    public LoadDeviceTrigger() {

    }

    /**
     * Copies every JSON field but not the local id, which stays 0, so the copy equals the original
     * only when the original's id is also 0.
     */
    public LoadDeviceTrigger(LoadDeviceTrigger other) {
        setTriggerId(other.getTriggerId());
        setEnable(other.getEnable());
        setStartTime(other.getStartTime());
        setSmartSaver(other.getSmartSaver());
        setEndTime(other.getEndTime());
        setMinOnDuration(other.getMinOnDuration());
        setMaxOnDuration(other.getMaxOnDuration());
        // Shares the same list object, so adding or removing days on the copy also changes the
        // original.
        setScheduledDays(other.getScheduledDays());
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Casts without a type check: a non-null argument of another type throws
        // ClassCastException.
        LoadDeviceTrigger otherTrigger = (LoadDeviceTrigger) other;
        // The local id takes part too, so two triggers parsed from the same JSON but given
        // different ids with setId are not equal.
        return AndroidUiUtils.areEqual(getEnable(), otherTrigger.getEnable()) &&
                AndroidUiUtils.areEqual(getTriggerId(), otherTrigger.getTriggerId()) &&
                AndroidUiUtils.areEqual(getSmartSaver(), otherTrigger.getSmartSaver()) &&
                AndroidUiUtils.areEqual(getEndTime(), otherTrigger.getEndTime()) &&
                AndroidUiUtils.areEqual(getStartTime(), otherTrigger.getStartTime()) &&
                AndroidUiUtils.areEqual(getId(), otherTrigger.getId()) &&
                AndroidUiUtils.areEqual(getMaxOnDuration(), otherTrigger.getMaxOnDuration()) &&
                AndroidUiUtils.areEqual(getMinOnDuration(), otherTrigger.getMinOnDuration()) &&
                AndroidUiUtils.areEqual(getScheduledDays(), otherTrigger.getScheduledDays());
    }

    public Boolean getEnable() {
        return enable;
    }

    public Integer getEndTime() {
        return endTime;
    }

    /**
     * Primitive int, 0 until setId is called.
     */
    public int getId() {
        return id;
    }

    public Integer getMaxOnDuration() {
        return maxOnDuration;
    }

    public Integer getMinOnDuration() {
        return minOnDuration;
    }

    public List<String> getScheduledDays() {
        return scheduledDays;
    }

    public Boolean getSmartSaver() {
        return smartSaver;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public Long getTriggerId() {
        return triggerId;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxOnDuration(Integer maxOnDuration) {
        this.maxOnDuration = maxOnDuration;
    }

    public void setMinOnDuration(Integer minOnDuration) {
        this.minOnDuration = minOnDuration;
    }

    public void setScheduledDays(List<String> scheduledDays) {
        this.scheduledDays = scheduledDays;
    }

    public void setSmartSaver(Boolean smartSaver) {
        this.smartSaver = smartSaver;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public void setTriggerId(Long triggerId) {
        this.triggerId = triggerId;
    }
}
