// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

/**
 * A vertical axis. Unless bounds are custom, the data range is widened by spaceTop/spaceBottom
 * percent of itself.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mInverted = false;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        super();
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public boolean isInverted() {
        return mInverted;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    /**
     * Space above the highest value, in percent of the range.
     */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public float getSpaceBottom() {
        return mSpacePercentBottom;
    }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && mPosition == YAxisLabelPosition.OUTSIDE_CHART;
    }

    /**
     * Width the labels need beside the content area.
     */
    public float getRequiredWidthSpace(Paint paint) {
        paint.setTextSize(mTextSize);
        return Utils.calcTextWidth(paint, getLongestLabel()) + getXOffset() * 2f;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            // With one custom bound, only the other side widens, so the spacing uses a range of 1.
            // MPAndroidChart bases it on a range of 2.
            if (!mCustomAxisMax) {
                max = max + 1f;
            }
            if (!mCustomAxisMin) {
                min = min - 1f;
            }
            range = Math.abs(max - min);
            // When both bounds are custom and equal, this stub sets the maximum to minimum + 1,
            // while MPAndroidChart keeps both bounds as set.
            if (range == 0f) {
                max = min + 1f;
                range = 1f;
            }
        }
        if (!mCustomAxisMin) {
            min = min - range / 100f * mSpacePercentBottom;
        }
        if (!mCustomAxisMax) {
            max = max + range / 100f * mSpacePercentTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
