/*
 * Stops an app bar from following nested scrolling when a new touch lands while a fling is still
 * running, by gating the standard AppBarLayout behavior. A non-touch pre-scroll marks a fling, the
 * next intercepted touch during it blocks nested scroll handling, and the end of a nested scroll
 * lifts the block.
 */
package com.evnelio.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class NoBounceBehavior extends AppBarLayout.Behavior {


    private boolean flinging = false;
    /**
     * Static, so a block set through any instance applies to all of them. It starts true, so no
     * nested scroll is forwarded until the first nested scroll stops.
     */
    private static boolean bounceBlocked = true;

    public NoBounceBehavior ()
    {
        super();
    }

    public NoBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        boolean shouldIntercept;

        // A touch during a fling stops the app bar from following the rest of the fling, or any
        // other scroll, until that nested scroll ends.
        if (flinging)
            bounceBlocked = true;

        shouldIntercept = super.onInterceptTouchEvent(parent, child, ev);

        return shouldIntercept;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                  View target,int dx, int dy, int[] consumed, int type)
    {
        if (type == ViewCompat.TYPE_NON_TOUCH)
            flinging = true;
        if (!bounceBlocked)
            super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type)
    {
        if (!bounceBlocked)
            super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll (CoordinatorLayout parent, AppBarLayout abl,
                                    View target, int type)
    {
        super.onStopNestedScroll (parent, abl, target, type);
        flinging = false;
        // Both flags are reset together, so the next gesture starts unblocked.
        bounceBlocked = false;
    }
}
