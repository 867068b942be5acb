package com.evnelio.common.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * XML answer of field/{id}/currentPower. A missing value reads as 0.
 */
@Root(name = "currentPower", strict = false)
public class CurrentPowerResponse {

    @Element(name = "currentPower", required = false)
    private float currentPower;

    public float getCurrentPower() {
        return currentPower;
    }
}
