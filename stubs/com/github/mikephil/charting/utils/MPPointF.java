// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.utils;

/**
 * A float point (used for marker offsets and centers).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }

    public static MPPointF getInstance() {
        return new MPPointF();
    }

    public static void recycleInstance(MPPointF point) {
        // Instances are plain objects here; nothing to give back.
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
