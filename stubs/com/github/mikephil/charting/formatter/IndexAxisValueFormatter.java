// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

/**
 * Axis labels taken from a list by (rounded) index; indices outside the list give "".
 */
public class IndexAxisValueFormatter extends ValueFormatter {

    private String[] mValues = new String[0];

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(String[] values) {
        if (values != null) {
            mValues = values;
        }
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null) {
            mValues = values.toArray(new String[0]);
        }
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length) {
            return "";
        }
        return mValues[index];
    }

    public String[] getValues() {
        return mValues;
    }

    public void setValues(String[] values) {
        mValues = values != null ? values : new String[0];
    }
}
