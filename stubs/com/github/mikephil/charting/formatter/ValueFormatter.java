// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Turns values into label text. Override getFormattedValue for everything, or one of the
 * specific methods (axis labels, bar or point values).
 */
public abstract class ValueFormatter {

    private final DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return mDefaultFormat.format(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    public String getBarStackedLabel(float value, BarEntry stackedEntry) {
        return getFormattedValue(value);
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}
