// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The chart's size, its content area (inside the axis offsets) and the horizontal zoom state.
 */
public class ViewPortHandler {

    /**
     * This stub stops x zoom at 20 times, whereas MPAndroidChart's ViewPortHandler has no x zoom
     * limit unless one is set.
     */
    private static final float MAX_SCALE_X = 20f;

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;

    private float mScaleX = 1f;
    private float mTransX = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
        // In this stub, setting the size drops the offsets, so the content rect is the whole chart
        // until restrainViewPort runs; MPAndroidChart keeps the current offsets and applies them
        // to the new size.
        mContentRect.set(0f, 0f, width, height);
    }

    public boolean hasChartDimens() {
        return mChartWidth > 0 && mChartHeight > 0;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop,
                Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
        limitTranslation();
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public MPPointF getContentCenter() {
        return MPPointF.getInstance(mContentRect.centerX(), mContentRect.centerY());
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public float offsetTop() {
        return mContentRect.top;
    }

    public float offsetBottom() {
        return mChartHeight - mContentRect.bottom;
    }

    // --- bounds checks (one pixel of slack for rounding) ---

    public boolean isInBoundsLeft(float x) {
        return x >= mContentRect.left - 1f;
    }

    public boolean isInBoundsRight(float x) {
        return x <= mContentRect.right + 1f;
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsTop(float y) {
        return y >= mContentRect.top - 1f;
    }

    public boolean isInBoundsBottom(float y) {
        return y <= mContentRect.bottom + 1f;
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public boolean isInBounds(float x, float y) {
        return isInBoundsX(x) && isInBoundsY(y);
    }

    // --- zoom (x only) ---

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        // This stub fixes the y scale at 1, and getTransY at 0, so it has no y zoom or pan, unlike
        // MPAndroidChart.
        return 1f;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return 0f;
    }

    public boolean isFullyZoomedOut() {
        return mScaleX <= 1f;
    }

    public boolean canZoomInMoreX() {
        return mScaleX < MAX_SCALE_X;
    }

    /**
     * Multiplies the x scale by factor, keeping the value under pivotX (a pixel) in place.
     */
    public void zoomX(float factor, float pivotX) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE_X, mScaleX * factor));
        float applied = newScale / mScaleX;
        float local = pivotX - mContentRect.left;
        mTransX = local - (local - mTransX) * applied;
        mScaleX = newScale;
        limitTranslation();
    }

    public void translateX(float dx) {
        mTransX += dx;
        limitTranslation();
    }

    public void resetZoom() {
        mScaleX = 1f;
        mTransX = 0f;
    }

    private void limitTranslation() {
        float minTrans = -mContentRect.width() * (mScaleX - 1f);
        if (mTransX > 0f) {
            mTransX = 0f;
        } else if (mTransX < minTrans) {
            mTransX = minTrans;
        }
    }
}
