/*
 * A Spinner that creates its own MaxSizeResizer in every constructor and exposes it through
 * getResizable to satisfy HasResizable. Each constructor calls createResizer after super, so the
 * resizer is non-null once construction ends.
 */
package com.evnelio.homeowner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class MaxSizeSpinner extends Spinner implements HasResizable{
    private MaxSizeResizer resizable = null;

    public MaxSizeSpinner(Context context) {
        super(context);
        createResizer();
    }

    private void createResizer() {
        resizable = new MaxSizeResizer(this);
    }

    public MaxSizeSpinner(Context context, int mode) {
        super(context, mode);
        createResizer();
    }

    public MaxSizeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        createResizer();
    }

    public MaxSizeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createResizer();
    }

    public MaxSizeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createResizer();
    }

    /**
     * Returns the same resizer instance for the spinner's whole life, because nothing here
     * replaces it.
     */
    @Override
    public Resizable getResizable() {
        return resizable;
    }
}
