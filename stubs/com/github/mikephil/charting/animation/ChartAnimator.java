// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;
import android.os.Looper;

/**
 * Drives phaseX/phaseY from 0 to 1. Renderers draw the first phaseX part of each data set and
 * scale y values by phaseY. On a thread without a Looper there is no animation: both phases stay
 * at 1.
 */
public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener mListener;

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator() {
        mListener = null;
    }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = Math.max(0f, Math.min(1f, phase));
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = Math.max(0f, Math.min(1f, phase));
    }

    public void animateX(int durationMillis) {
        animateX(durationMillis, Easing.Linear);
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animatorX = phaseAnimator(durationMillis, easing, true);
        if (animatorX != null) {
            addRefresh(animatorX);
            animatorX.start();
        }
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animatorY = phaseAnimator(durationMillis, easing, false);
        if (animatorY != null) {
            addRefresh(animatorY);
            animatorY.start();
        }
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateXY(durationMillisX, durationMillisY, Easing.Linear, Easing.Linear);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingFunction easingX, Easing.EasingFunction easingY) {
        ValueAnimator animatorX = phaseAnimator(durationMillisX, easingX, true);
        ValueAnimator animatorY = phaseAnimator(durationMillisY, easingY, false);
        // A duration of zero or less on either axis stops both animations here and leaves both
        // phases at 1, where the library would still animate the other axis.
        if (animatorX == null || animatorY == null) {
            return;
        }
        // The longer animation refreshes the chart.
        addRefresh(durationMillisX > durationMillisY ? animatorX : animatorY);
        animatorX.start();
        animatorY.start();
    }

    private void addRefresh(ValueAnimator animator) {
        if (mListener != null) {
            animator.addUpdateListener(mListener);
        }
    }

    private ValueAnimator phaseAnimator(int durationMillis, Easing.EasingFunction easing, final boolean isX) {
        // On a thread without a Looper the library's animator would throw when started; this stub
        // starts nothing and leaves both phases at 1 instead.
        if (Looper.myLooper() == null || durationMillis <= 0) {
            mPhaseX = 1f;
            mPhaseY = 1f;
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing != null ? easing : Easing.Linear);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (isX) {
                    mPhaseX = value;
                } else {
                    mPhaseY = value;
                }
            }
        });
        if (isX) {
            mPhaseX = 0f;
        } else {
            mPhaseY = 0f;
        }
        return animator;
    }
}
