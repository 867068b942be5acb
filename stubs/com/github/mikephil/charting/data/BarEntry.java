// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

/**
 * A bar value. A stacked bar holds several values (yVals); its y is their sum, and each value
 * gets a range on the y axis: positives stack up from 0, negatives stack down below 0.
 */
public class BarEntry extends Entry {

    private float[] mYVals;
    private Range[] mRanges;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
        calcPosNegSum();
        calcRanges();
    }

    public BarEntry(float x, float[] vals, Object data) {
        this(x, vals);
        setData(data);
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float v : vals) {
                sum += v;
            }
        }
        return sum;
    }

    public float[] getYVals() {
        return mYVals;
    }

    public void setVals(float[] vals) {
        mYVals = vals;
        setY(sum(vals));
        calcPosNegSum();
        calcRanges();
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    public Range[] getRanges() {
        return mRanges;
    }

    /**
     * Sum of the positive stack values.
     */
    public float getPositiveSum() {
        return mPositiveSum;
    }

    /**
     * Magnitude of the sum of the negative stack values (a positive number).
     */
    public float getNegativeSum() {
        return mNegativeSum;
    }

    /**
     * Sum of the stack values above the given index.
     */
    public float getSumBelow(int stackIndex) {
        if (mYVals == null) {
            return 0f;
        }
        float remainder = 0f;
        for (int i = mYVals.length - 1; i > stackIndex && i >= 0; i--) {
            remainder += mYVals[i];
        }
        return remainder;
    }

    protected void calcPosNegSum() {
        mNegativeSum = 0f;
        mPositiveSum = 0f;
        if (mYVals == null) {
            float y = getY();
            if (y < 0f) {
                mNegativeSum = -y;
            } else {
                mPositiveSum = y;
            }
            return;
        }
        for (float v : mYVals) {
            if (v <= 0f) {
                mNegativeSum += Math.abs(v);
            } else {
                mPositiveSum += v;
            }
        }
    }

    protected void calcRanges() {
        if (mYVals == null || mYVals.length == 0) {
            mRanges = null;
            return;
        }
        mRanges = new Range[mYVals.length];
        float negRemain = -mNegativeSum;
        float posRemain = 0f;
        for (int i = 0; i < mYVals.length; i++) {
            float value = mYVals[i];
            if (value < 0f) {
                mRanges[i] = new Range(negRemain, negRemain - value);
                negRemain -= value;
            } else {
                mRanges[i] = new Range(posRemain, posRemain + value);
                posRemain += value;
            }
        }
    }

    @Override
    public BarEntry copy() {
        BarEntry copy = mYVals != null ? new BarEntry(getX(), mYVals.clone()) : new BarEntry(getX(), getY());
        copy.setData(getData());
        return copy;
    }
}
