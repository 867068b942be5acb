// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps chart values to pixels of the content area and back, for one y axis.
 */
public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    private float mXMin = 0f;
    private float mDeltaX = 1f;
    private float mYMin = 0f;
    private float mDeltaY = 1f;
    private boolean mInverted = false;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mXMin = xChartMin;
        // A zero range is taken as 1 in this stub, whereas MPAndroidChart's Transformer turns the
        // infinite scale from a zero range into 0, so every value lands on the content's edge.
        mDeltaX = deltaX == 0f || Float.isNaN(deltaX) ? 1f : deltaX;
        mYMin = yChartMin;
        mDeltaY = deltaY == 0f || Float.isNaN(deltaY) ? 1f : deltaY;
    }

    public void prepareMatrixOffset(boolean inverted) {
        mInverted = inverted;
    }

    public float xToPixel(float x) {
        ViewPortHandler vp = mViewPortHandler;
        return vp.contentLeft() + (x - mXMin) / mDeltaX * vp.contentWidth() * vp.getScaleX() + vp.getTransX();
    }

    public float yToPixel(float y) {
        ViewPortHandler vp = mViewPortHandler;
        // This stub maps y without the viewport's zoom or pan, unlike MPAndroidChart, whose touch
        // matrix scales and moves y as well as x.
        float part = (y - mYMin) / mDeltaY * vp.contentHeight();
        return mInverted ? vp.contentTop() + part : vp.contentBottom() - part;
    }

    public float pixelToX(float px) {
        ViewPortHandler vp = mViewPortHandler;
        float width = vp.contentWidth() * vp.getScaleX();
        if (width == 0f) {
            return mXMin;
        }
        return mXMin + (px - vp.contentLeft() - vp.getTransX()) / width * mDeltaX;
    }

    public float pixelToY(float py) {
        ViewPortHandler vp = mViewPortHandler;
        float height = vp.contentHeight();
        if (height == 0f) {
            return mYMin;
        }
        float part = mInverted ? py - vp.contentTop() : vp.contentBottom() - py;
        return mYMin + part / height * mDeltaY;
    }

    /**
     * Converts x/y value pairs in place to pixels.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xToPixel(pts[i]);
            pts[i + 1] = yToPixel(pts[i + 1]);
        }
    }

    /**
     * Converts x/y pixel pairs in place to values.
     */
    public void pixelsToValue(float[] pixels) {
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = pixelToX(pixels[i]);
            pixels[i + 1] = pixelToY(pixels[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        float left = xToPixel(r.left);
        float right = xToPixel(r.right);
        float top = yToPixel(r.top);
        float bottom = yToPixel(r.bottom);
        r.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
    }

    public void rectToPixelPhase(RectF r, float phaseY) {
        r.top *= phaseY;
        r.bottom *= phaseY;
        rectValueToPixel(r);
    }

    public MPPointD getPixelForValues(float x, float y) {
        return MPPointD.getInstance(xToPixel(x), yToPixel(y));
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        return MPPointD.getInstance(pixelToX(x), pixelToY(y));
    }

    public void getValuesByTouchPoint(float x, float y, MPPointD outputPoint) {
        outputPoint.x = pixelToX(x);
        outputPoint.y = pixelToY(y);
    }
}
