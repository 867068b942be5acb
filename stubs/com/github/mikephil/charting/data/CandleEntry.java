// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.data;

/**
 * An open/high/low/close value; its y is the middle of high and low.
 */
public class CandleEntry extends Entry {

    private float mShadowHigh;
    private float mShadowLow;
    private float mOpen;
    private float mClose;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
        mOpen = open;
        mClose = close;
    }

    public float getHigh() {
        return mShadowHigh;
    }

    public void setHigh(float high) {
        mShadowHigh = high;
    }

    public float getLow() {
        return mShadowLow;
    }

    public void setLow(float low) {
        mShadowLow = low;
    }

    public float getOpen() {
        return mOpen;
    }

    public float getClose() {
        return mClose;
    }

    public float getShadowRange() {
        return Math.abs(mShadowHigh - mShadowLow);
    }

    @Override
    public CandleEntry copy() {
        CandleEntry copy = new CandleEntry(getX(), mShadowHigh, mShadowLow, mOpen, mClose);
        copy.setData(getData());
        return copy;
    }
}
