/*
 * Groups the data behind a dashboard chart: two pairs of calendar bounds, a measurement unit
 * string, a mode flag and two string-keyed maps of chart entries. Each field is read and replaced
 * through a plain getter and setter, and nothing here derives one value from another, so callers
 * must keep the date pairs and maps consistent. The maps are handed out and stored by reference,
 * so changes a caller makes to a returned map show up in this object.
 */
package com.evnelio.common.models;

import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

public class DashboardCharts {

    private GregorianCalendar fieldEndDate;
    private GregorianCalendar fieldStartDate;
    private GregorianCalendar dataEndDate;
    private GregorianCalendar dataStartDate;

    private String measurementUnit;
    /**
     * Boxed, so it can be null as well as true or false, and getMSCMode returns it unchanged.
     */
    private Boolean isMSCMode;

    /**
     * Starts as an empty TreeMap, so reading it before any set never yields null and iteration
     * runs in ascending key order. A map passed to the setter replaces it and keeps whatever
     * ordering that map has.
     */
    private Map<String, PowerEnergyCategory> powerEnergyIntervals = new TreeMap<>();
    /**
     * Unlike powerEnergyIntervals, this stays null until the setter runs.
     */
    private Map<String, UtilizationElement> utilizationElementMap;

    public GregorianCalendar getDataEndDate() {
        return dataEndDate;
    }

    public GregorianCalendar getDataStartDate() {
        return dataStartDate;
    }

    public GregorianCalendar getFieldEndDate() {
        return fieldEndDate;
    }

    public GregorianCalendar getFieldStartDate() {
        return fieldStartDate;
    }

    public Boolean getMSCMode() {
        return isMSCMode;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public Map<String, PowerEnergyCategory> getPowerEnergyIntervals() {
        return powerEnergyIntervals;
    }

    public Map<String, UtilizationElement> getUtilizationElementMap() {
        return utilizationElementMap;
    }

    public void setDataEndDate(GregorianCalendar dataEndDate) {
        this.dataEndDate = dataEndDate;
    }

    public void setDataStartDate(GregorianCalendar dataStartDate) {
        this.dataStartDate = dataStartDate;
    }

    public void setFieldEndDate(GregorianCalendar fieldEndDate) {
        this.fieldEndDate = fieldEndDate;
    }

    public void setFieldStartDate(GregorianCalendar fieldStartDate) {
        this.fieldStartDate = fieldStartDate;
    }

    public void setMSCMode(Boolean isMSCMode) {
        this.isMSCMode = isMSCMode;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public void setPowerEnergyIntervals(Map<String, PowerEnergyCategory> powerEnergyIntervals) {
        this.powerEnergyIntervals = powerEnergyIntervals;
    }

    public void setUtilizationElementMap(Map<String, UtilizationElement> utilizationElementMap) {
        this.utilizationElementMap = utilizationElementMap;
    }
}
