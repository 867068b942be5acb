// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

/**
 * Range, label positions and look of an axis. The range comes from the data unless a custom
 * minimum/maximum was set; label positions (mEntries) are spread over it at a rounded interval.
 */
public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter mAxisValueFormatter;

    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;

    public float[] mEntries = new float[0];
    public float[] mCenteredEntries = new float[0];
    public int mEntryCount;
    public int mDecimals;

    private int mLabelCount = 6;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled = false;
    protected boolean mForceLabels = false;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCenterAxisLabels = false;

    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    protected float mSpaceMin = 0f;
    protected float mSpaceMax = 0f;

    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    public float mAxisRange = 0f;

    public AxisBase() {
        mTextSize = Utils.convertDpToPixel(10f);
        mXOffset = Utils.convertDpToPixel(5f);
        mYOffset = Utils.convertDpToPixel(5f);
    }

    // --- look ---

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /**
     * Grid line width in dp.
     */
    public void setGridLineWidth(float width) {
        mGridLineWidth = Utils.convertDpToPixel(width);
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    /**
     * Axis line width in dp.
     */
    public void setAxisLineWidth(float width) {
        mAxisLineWidth = Utils.convertDpToPixel(width);
    }

    public float getAxisLineWidth() {
        return mAxisLineWidth;
    }

    // --- labels ---

    /**
     * Wanted number of labels (2 to 25); the drawn count follows the rounded interval.
     */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = false;
    }

    /**
     * With force, exactly count labels are spread evenly from minimum to maximum.
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    /**
     * Centered labels are drawn half an interval to the right of their value (under the middle
     * of a bar group), while the formatter still gets the value itself.
     */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return mCenterAxisLabels && mEntryCount > 0;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    StringBuilder pattern = new StringBuilder("###,###,###,##0");
                    if (mDecimals > 0) {
                        pattern.append('.');
                        for (int i = 0; i < mDecimals; i++) {
                            pattern.append('0');
                        }
                    }
                    return new DecimalFormat(pattern.toString()).format(value);
                }
            };
        }
        return mAxisValueFormatter;
    }

    public String getFormattedLabel(int index) {
        if (index < 0 || index >= mEntries.length) {
            return "";
        }
        return getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    public String getLongestLabel() {
        String longest = "";
        for (int i = 0; i < mEntries.length; i++) {
            String text = getFormattedLabel(i);
            if (text != null && text.length() > longest.length()) {
                longest = text;
            }
        }
        return longest;
    }

    // --- range ---

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    public boolean isAxisMinCustom() {
        return mCustomAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return mCustomAxisMax;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisRange() {
        return mAxisRange;
    }

    public void setSpaceMin(float space) {
        mSpaceMin = space;
    }

    public void setSpaceMax(float space) {
        mSpaceMax = space;
    }

    /**
     * Sets the range from the data's min/max, keeping custom bounds.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        if (Math.abs(max - min) == 0f) {
            max = max + 1f;
            min = min - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /**
     * Fills mEntries (and mCenteredEntries) with the label values for the current range.
     */
    public void computeAxisValues() {
        // This stub computes label values on the axis itself. In MPAndroidChart the axis renderer
        // fills mEntries, mCenteredEntries and mDecimals, and AxisBase has no such method.
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        double range = Math.abs(max - min);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            setEntries(new float[0], 0.0);
            return;
        }

        if (mForceLabels) {
            float step = (float) range / (mLabelCount - 1);
            float[] entries = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                entries[i] = min + i * step;
            }
            setEntries(entries, step);
            return;
        }

        double interval = roundInterval(range / mLabelCount);
        if (mGranularityEnabled && interval < mGranularity) {
            interval = mGranularity;
        }

        double half = mCenterAxisLabels ? interval / 2.0 : 0.0;
        double first = Math.ceil((min - half) / interval) * interval;
        double epsilon = interval * 1e-4;
        int count = 0;
        for (double v = first; v + half <= max + epsilon; v += interval) {
            count++;
            if (count > 1000) {
                break;
            }
        }
        float[] entries = new float[count];
        for (int i = 0; i < count; i++) {
            double v = first + i * interval;
            entries[i] = Math.abs(v) < epsilon ? 0f : (float) v;
        }
        setEntries(entries, interval);
    }

    private void setEntries(float[] entries, double interval) {
        mEntries = entries;
        mEntryCount = entries.length;
        mCenteredEntries = new float[entries.length];
        float offset = mCenterAxisLabels ? (float) (interval / 2.0) : 0f;
        for (int i = 0; i < entries.length; i++) {
            mCenteredEntries[i] = entries[i] + offset;
        }
        mDecimals = interval > 0 && interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /**
     * Rounds to one significant digit; digits above 5 go up to the next power of ten
     * (2.07 gives 2, 13.7 gives 10, 0.7 gives 1).
     */
    private static double roundInterval(double raw) {
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
            return 1.0;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        long digit = Math.round(raw / magnitude);
        if (digit > 5) {
            digit = 10;
        }
        return digit * magnitude;
    }
}
