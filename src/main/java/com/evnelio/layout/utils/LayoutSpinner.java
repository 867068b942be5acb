package com.evnelio.layout.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner whose listener can also hear a selection of the position already selected (a plain
 * Spinner reports only changes), both from the drop-down and from setSelection().
 */
public class LayoutSpinner extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener evenIfUnchangedListener;

    public LayoutSpinner(Context context) {
        super(context);
    }

    public LayoutSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener gets every change like an ordinary one, plus a call for each re-selection of
     * the current position.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        evenIfUnchangedListener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyIfUnchanged(unchanged, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyIfUnchanged(unchanged, position);
    }

    private void notifyIfUnchanged(boolean unchanged, int position) {
        // A changed position reaches the listener through the normal selection callback.
        if (unchanged && evenIfUnchangedListener != null) {
            evenIfUnchangedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
