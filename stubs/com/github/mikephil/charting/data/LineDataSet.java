// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A line with optional fill and circles at the points.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }

    private Mode mMode = Mode.LINEAR;
    private List<Integer> mCircleColors;
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mCircleHoleRadius = 4f;
    private float mCubicIntensity = 0.2f;
    private float mLineWidth = 2.5f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private boolean mDrawVerticalHighlight = true;
    private boolean mDrawHorizontalHighlight = true;
    private float mHighlightLineWidth = 0.5f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
        mCircleColors = new ArrayList<>();
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    @Override
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Line width in dp (0.2 to 10).
     */
    public void setLineWidth(float width) {
        // This stub stores the clamped width in dp; MPAndroidChart converts it to pixels.
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * Circle radius in dp (at least 1).
     */
    public void setCircleRadius(float radius) {
        if (radius >= 1f) {
            // The radius is kept in dp; MPAndroidChart stores an accepted radius in pixels.
            mCircleRadius = radius;
        }
    }

    /**
     * Older name of setCircleRadius.
     */
    public void setCircleSize(float size) {
        setCircleRadius(size);
    }

    @Override
    public float getCircleHoleRadius() {
        return mCircleHoleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        if (radius >= 0.5f) {
            // The radius is kept in dp; MPAndroidChart stores an accepted hole radius in pixels.
            mCircleHoleRadius = radius;
        }
    }

    @Override
    public int getCircleColor(int index) {
        // This stub wraps the index; MPAndroidChart reads mCircleColors at the index as given, so
        // an index past the list throws there.
        return mCircleColors.get(Math.abs(index) % mCircleColors.size());
    }

    @Override
    public int getCircleColorCount() {
        return mCircleColors.size();
    }

    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    public void setCircleColors(List<Integer> colors) {
        // This stub copies the list and refills an empty one; MPAndroidChart keeps the given list.
        mCircleColors = new ArrayList<>(colors);
        if (mCircleColors.isEmpty()) {
            mCircleColors.add(Color.rgb(140, 234, 255));
        }
    }

    public List<Integer> getCircleColors() {
        return mCircleColors;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    @Override
    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    public void setCircleHoleColor(int color) {
        mCircleHoleColor = color;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override
    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    @Override
    public Drawable getFillDrawable() {
        return mFillDrawable;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawVerticalHighlight = enabled;
        mDrawHorizontalHighlight = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        mDrawVerticalHighlight = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
    }

    @Override
    public boolean isVerticalHighlightIndicatorEnabled() {
        return mDrawVerticalHighlight;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlight;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setHighlightLineWidth(float widthDp) {
        // The width is kept in dp; MPAndroidChart converts it to pixels.
        mHighlightLineWidth = widthDp;
    }
}
