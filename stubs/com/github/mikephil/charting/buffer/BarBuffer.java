// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bar rectangles of one data set in chart values, four floats per bar: left, top, right,
 * bottom. A stacked entry gives one rectangle per stack value. Only the first phaseX part of the
 * entries is fed, and heights are scaled by phaseY.
 */
public class BarBuffer {

    public float[] buffer;

    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex = 0;
    protected int mDataSetCount = 1;
    protected boolean mContainsStacks = false;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        buffer = new float[Math.max(0, size)];
        mDataSetCount = dataSetCount;
        mContainsStacks = containsStacks;
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) {
        mDataSetIndex = index;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void reset() {
        index = 0;
    }

    /**
     * Number of floats filled by the last feed.
     */
    public int size() {
        // The library's size() gives the whole array's length, and its feed resets the index when
        // done; here the index is kept after a feed, so only the filled floats count.
        return index;
    }

    protected void addBar(float left, float top, float right, float bottom) {
        // The library's array keeps the size given to its constructor; here it grows, at least
        // doubling, when a feed brings more bars than fit.
        if (index + 4 > buffer.length) {
            float[] grown = new float[Math.max(buffer.length * 2, index + 4)];
            System.arraycopy(buffer, 0, grown, 0, index);
            buffer = grown;
        }
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    private void addSegment(float left, float right, float from, float to) {
        float top = Math.max(from, to) * phaseY;
        float bottom = Math.min(from, to) * phaseY;
        if (mInverted) {
            addBar(left, bottom, right, top);
        } else {
            addBar(left, top, right, bottom);
        }
    }

    public void feed(IBarDataSet data) {
        reset();
        float half = mBarWidth / 2f;
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        count = Math.min(count, data.getEntryCount());

        for (int i = 0; i < count; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = e.getX();
            float left = x - half;
            float right = x + half;
            float[] vals = e.getYVals();

            if (!mContainsStacks || vals == null) {
                addSegment(left, right, 0f, e.getY());
            } else {
                float posY = 0f;
                float negY = -e.getNegativeSum();
                for (float value : vals) {
                    if (value >= 0f) {
                        addSegment(left, right, posY, posY + value);
                        posY += value;
                    } else {
                        addSegment(left, right, negY, negY - value);
                        negY -= value;
                    }
                }
            }
        }
    }
}
