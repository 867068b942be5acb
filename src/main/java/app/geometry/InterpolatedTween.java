/*
 * Animates a float from a start value to a target over a set number of milliseconds, eased by a
 * decelerate curve. A caller runs start, then calls update once per frame and reads getValue after
 * it. update returns true while the tween runs and false once time is up, when the value snaps to
 * the target. finish ends the tween early with the same snap.
 */
package app.geometry;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evnelio.common.utils.InterpolationUtils;

public class InterpolatedTween {

    private float value;
    /**
     * Starts true, so update returns false and leaves the value alone until start is called.
     */
    private boolean finished = true;
    private float startValue = 1.0f;
    private float targetValue;
    private long startTime;

    private int duration;
    private Interpolator interpolator;

    public InterpolatedTween(Context context) {
        interpolator = new DecelerateInterpolator();
        context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Changes only the flag: setting true leaves the value wherever it stopped, unlike finish.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean update() {
        if (finished)
            return false;
        final long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        // The >= test also ends a tween whose duration is zero or less, so the division below
        // never divides by zero.
        if (elapsedTime >= duration) {
            finished = true;
            value = targetValue;
            return false;
        }

        // For example, 100 ms into a 400 ms tween gives 0.25, which the decelerate curve maps to
        // 0.4375. The value therefore moves fast early and slows near the target.
        final float normalizedTime = elapsedTime * 1.0f / duration;

        final float intVal = interpolator.getInterpolation(normalizedTime);

        value = InterpolationUtils.lerp(startValue, targetValue, intVal);
        return true;
    }

    public boolean isRunning() {
        return !finished;
    }

    public float getValue() {
        return value;
    }

    public void finish() {
        finished = true;
        value = targetValue;
    }

    public void start(float from, float to, int duration) {

        this.duration = duration;
        startTime = SystemClock.elapsedRealtime();
        targetValue = to;
        finished = false;
        startValue = from;
        value = from;
    }
}
