package com.evnelio.common.models.response;

import com.evnelio.common.models.SolarField;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML answer of field/{id}/fieldOverview: the site with its current power, the energy of the
 * last day and the time of the last update ("yyyy-MM-dd HH:mm:ss.SSS" text). Missing
 * numbers read as 0, a missing site or time as null.
 */
@Root(name = "fieldOverview", strict = false)
public class FieldOverviewResponse {

    @Element(name = "site", required = false)
    private SolarField solarField;

    @Element(name = "currentPower", required = false)
    private float currentPower;

    @Element(name = "lastDayEnergy", required = false)
    private float lastDayEnergy;

    @Element(name = "lastUpdateTime", required = false)
    private String lastUpdateTime;

    public SolarField getSolarField() {
        return solarField;
    }

    public float getCurrentPower() {
        return currentPower;
    }

    public float getLastDayEnergy() {
        return lastDayEnergy;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
