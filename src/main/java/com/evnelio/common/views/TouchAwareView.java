/*
 * Base view that passes every touch event to a GestureDetectorCompat and reports long presses to a
 * ViewActionListener. A report carries the view type from getViewType, the position of the first
 * pointer and its pointer id. The view also rebuilds its rotation, scale and translation as a
 * Matrix and uses it to compute its four transformed corners. Subclasses supply getViewType
 * through ViewTyped.
 */
package com.evnelio.common.views;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evnelio.common.utils.ViewActionListener;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

/**
 * View that reports long presses to its listener.
 */
public abstract class TouchAwareView extends View implements ViewTyped {
    /**
     * Runs after the detector's long-press timeout following a down event. The coordinates are
     * those of pointer 0, relative to this view.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent event) {
            if (longPressListener != null) {
                longPressListener.onViewAction(TouchAwareView.this, getViewType(), MotionEventCompat.getX(event, 0), MotionEventCompat.getY(event, 0), event.getPointerId(0));
            }
        }
    };
    private GestureDetectorCompat gestureDetector;
    private ViewActionListener longPressListener;

    public TouchAwareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        // Long-press detection is switched on so onLongPress can fire.
        gestureDetector.setIsLongpressEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Maps the corners, in the order top-left, top-right, bottom-right, bottom-left, through
     * getViewMatrix and offsets each by getX and getY. With no rotation, unit scale and zero
     * translation, a 100x50 view at x 10, y 20 gives (10,20), (110,20), (110,70) and (10,70).
     */
    public PointF[] getCorners() {
        PointF[] corners = new PointF[4];
        Matrix matrix = getViewMatrix();
        float[] values = new float[2];
        values[0] = values[1] = 0;
        matrix.mapPoints(values);
        corners[0] = new PointF(getX() + values[0], getY() + values[1]);
        values[0] = getWidth();
        values[1] = 0;
        matrix.mapPoints(values);
        corners[1] = new PointF(getX() + values[0], getY() + values[1]);
        values[0] = getWidth();
        values[1] = getHeight();
        matrix.mapPoints(values);
        corners[2] = new PointF(getX() + values[0], getY() + values[1]);
        values[0] = 0;
        values[1] = getHeight();
        matrix.mapPoints(values);
        corners[3] = new PointF(getX() + values[0], getY() + values[1]);

        return corners;
    }

    public Matrix getViewMatrix() {
        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        float w = getWidth();
        float h = getHeight();
        float px = getPivotX();
        float py = getPivotY();
        float xRot = getRotationX();
        float yRot = getRotationY();
        float zRot = getRotation();
        // Camera rotation turns about the origin. preTranslate moves the pivot to the origin first
        // and postTranslate moves it back, so the view turns around its pivot.
        if (xRot != 0 || yRot != 0 || zRot != 0) {
            camera.save();
            camera.rotateX(xRot);
            camera.rotateY(yRot);
            camera.rotateZ(-zRot);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
        float xScale = getScaleX();
        float yScale = getScaleY();
        // postScale scales about the origin. The following shift of -(s*w - w)*(px/w), which
        // equals -(s-1)*px, keeps the pivot fixed. For w 100, pivot 50 and scale 2 the shift is
        // -50, so point 50 maps to 100 - 50 = 50.
        if (xScale != 1 || yScale != 1) {
            matrix.postScale(xScale, yScale);
            matrix.postTranslate(-(xScale * w - w) * (px / w), -(yScale * h - h) * (py / h));
        }

        matrix.postTranslate(getTranslationX(), getTranslationY());

        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // SimpleOnGestureListener.onDown returns false, so ACTION_DOWN returns true here. The view
        // then receives the rest of the gesture and the long-press timer can run.
        return !gestureDetector.onTouchEvent(event);
    }
}
