/*
 * Spinner that hides the soft keyboard before it opens, and that calls its item-selected listener
 * even when the chosen position is already selected, a case AdapterView doesn't report by itself.
 */
package com.evnelio.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import com.evnelio.common.utils.AndroidUiUtils;

public class HintSpinner extends AppCompatSpinner {
    public HintSpinner(Context context) {
        super(context);
    }

    public HintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The context is cast directly, so the spinner must be created with an Activity context;
        // any other context throws ClassCastException.
        Activity activity = (Activity) getContext();
        if (activity != null) {
            AndroidUiUtils.hideKeyboard(activity);
        }
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        // The comparison is made before super changes the selection. Only for a repeated position
        // is the listener called directly, with the current view and id.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(HintSpinner.this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            // notify the listener also when the same item is selected again
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
