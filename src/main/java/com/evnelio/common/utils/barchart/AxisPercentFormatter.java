/*
 * Formats axis labels with one decimal in the app's translation locale, dividing each value by the
 * unit divisor UnitFormatter chooses for the axis maximum, so every label on the axis shares one
 * scale.
 */
package com.evnelio.common.utils.barchart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.evnelio.common.utils.UnitFormatter;

import app.chart.TranslationManager;

public class AxisPercentFormatter extends ValueFormatter {

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return String.format(TranslationManager.getInstance().getLocale(), "%.1f", Float.valueOf(value / UnitFormatter.getUnitDivisor(axis.getAxisMaximum(), false)));
    }
}
