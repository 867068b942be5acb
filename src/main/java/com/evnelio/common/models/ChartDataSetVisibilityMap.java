package com.evnelio.common.models;

import java.io.Serializable;

/**
 * Whether one data set of a chart is shown (its legend item toggles it), and its place among the
 * chart's data sets.
 */
public class ChartDataSetVisibilityMap implements Serializable {

    private final int index;
    private final boolean visible;

    public ChartDataSetVisibilityMap(int index, boolean visible) {
        this.index = index;
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
