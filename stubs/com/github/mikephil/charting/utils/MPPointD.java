// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

/**
 * A double point, handed out from a small pool; callers give it back with recycleInstance.
 */
public class MPPointD {

    private static final int POOL_LIMIT = 64;
    private static final ArrayDeque<MPPointD> POOL = new ArrayDeque<>();

    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) {
        MPPointD point;
        synchronized (POOL) {
            point = POOL.poll();
        }
        if (point == null) {
            return new MPPointD(x, y);
        }
        point.x = x;
        point.y = y;
        return point;
    }

    public static void recycleInstance(MPPointD point) {
        if (point == null) {
            return;
        }
        synchronized (POOL) {
            if (POOL.size() < POOL_LIMIT && !POOL.contains(point)) {
                POOL.push(point);
            }
        }
    }

    @Override
    public String toString() {
        return "MPPointD(" + x + ", " + y + ")";
    }
}
