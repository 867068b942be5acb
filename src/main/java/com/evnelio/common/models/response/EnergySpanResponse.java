package com.evnelio.common.models.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.util.GregorianCalendar;

/**
 * XML answer of field/{id}/dataTimeSpan: the first and last days with data. The dates are read
 * through CalendarTransform (UTC); a missing one is null.
 */
@Root(name = "dataTimeSpan", strict = false)
public class EnergySpanResponse {

    @Element(name = "startDate", required = false)
    private GregorianCalendar startDate;

    @Element(name = "endDate", required = false)
    private GregorianCalendar endDate;

    public GregorianCalendar getStartDate() {
        return startDate;
    }

    public GregorianCalendar getEndDate() {
        return endDate;
    }
}
