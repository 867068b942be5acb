/*
 * Backs a spinner-style list whose first entry can't be chosen: isEnabled turns down position 0,
 * and getDropDownView draws that entry gray and every other entry black in the open drop-down.
 */
package com.evnelio.common.ui.period;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FirstItemDisabledAdapter extends ArrayAdapter {

    public FirstItemDisabledAdapter(Context context, int resource, int textViewResId, List objects) {
        super(context, resource, textViewResId, objects);
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 0 is the only disabled row; every other index reports enabled.
        if(position == 0) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        View mView = super.getDropDownView(position, convertView, parent);
        // Recoloring happens only when the row is a LinearLayout, whose first child must then be a
        // TextView or the cast throws; setting black on other rows undoes gray left on a recycled
        // view that last showed position 0.
        if(mView instanceof LinearLayout){
            TextView mTextView = (TextView)((LinearLayout) mView).getChildAt(0);
            if(position == 0){
                mTextView.setTextColor(Color.GRAY);
            }
            else {
                mTextView.setTextColor(Color.BLACK);
            }
        }
        return mView;
    }
}
