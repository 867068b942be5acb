package com.evnelio.common.models;

import java.util.List;

/**
 * One measurement of a chart answer (e.g. "production", "consumption") with its dated values.
 */
public class PowerEnergyCategory {

    private String measurementName;
    private List<DateSeries> dateSeries;

    public String getMeasurementName() {
        return measurementName;
    }

    public void setMeasurementName(String measurementName) {
        this.measurementName = measurementName;
    }

    public List<DateSeries> getDateSeries() {
        return dateSeries;
    }

    public void setDateSeries(List<DateSeries> dateSeries) {
        this.dateSeries = dateSeries;
    }
}
