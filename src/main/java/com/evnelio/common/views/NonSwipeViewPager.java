/*
 * ViewPager that handles swipes only when paging is enabled and a controller is set that reports
 * isChecked(). Otherwise touches are neither intercepted nor consumed, so children still receive
 * them.
 */
package com.evnelio.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    /**
     * The controller stays null until setController is called, which keeps swiping off by default.
     */
    private Checkable controller;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super comes last, so it is skipped when any condition fails; an IllegalArgumentException
        // from the pager's touch handling is logged and treated as not handled.
        try {
            return pagingEnabled && controller != null && controller.isChecked() &&
                    super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return pagingEnabled && controller != null && controller.isChecked() &&
                    super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setController(Checkable controller) {
        this.controller = controller;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
