package com.evnelio.common.models.fieldOverview;

import com.evnelio.common.models.SolarField;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON site overview (v3/sites/{id}): the overview wrapper, whose data holds the site. Any level
 * is null when its key is absent.
 */
public class FieldOverviewResponse {

    @Expose
    @SerializedName("fieldOverview")
    private FieldOverview fieldOverviewData;

    public FieldOverview getFieldOverviewData() {
        return fieldOverviewData;
    }

    public static class FieldOverview {

        @Expose
        @SerializedName("fieldOverview")
        private FieldOverviewData fieldOverviewData;

        public FieldOverviewData getFieldOverviewData() {
            return fieldOverviewData;
        }
    }

    public static class FieldOverviewData {

        @Expose
        @SerializedName("site")
        private SolarField solarField;

        public SolarField getSolarField() {
            return solarField;
        }
    }
}
