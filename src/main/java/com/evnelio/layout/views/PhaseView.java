/*
 * Inflates a row of one title text and three per-phase value texts into itself and exposes a
 * setter for each. The two-argument constructor, when not three-phase, gives the title and first
 * value zero width with 0.60 and 0.40 weights and hides the other two values. Every constructor
 * runs initViews first, so the setters and applyBoldTypeface always find the four views bound.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class PhaseView extends LinearLayout {

    private TextView titleView;
    private TextView line1View, line2View, line3View;

    public PhaseView(Context context) {
        super(context);
        initViews(context);
    }

    public PhaseView(Context context, boolean isThreePhase) {
        this(context);
        // Zero width plus weight makes the two remaining texts split the row 60:40, and GONE means
        // the hidden lines take no space at all.
        if (!isThreePhase) {
            //title
            LayoutParams titleParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.60f);
            titleView.setLayoutParams(titleParams);
            LayoutParams phaseParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.40f);
            line1View.setLayoutParams(phaseParams);
            line2View.setVisibility(GONE);
            line3View.setVisibility(GONE);
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // itemView is this view and the lookups below search its own children.
        LinearLayout itemView = (LinearLayout) inflater.inflate(LayoutRes.additional_info_phase, this);
        titleView = (TextView) itemView.findViewById(ViewIds.phase_item_title);
        line1View = (TextView) itemView.findViewById(ViewIds.phase_item_line1);
        line2View = (TextView) itemView.findViewById(ViewIds.phase_item_line2);
        line3View = (TextView) itemView.findViewById(ViewIds.phase_item_line3);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setPhase1Text(String text){
        line1View.setText(text);
    }

    public void setPhase2Text(String text){
        line2View.setText(text);
    }

    public void setPhase3Text(String text){
        line3View.setText(text);
    }

    public void applyBoldTypeface() {

        // A null typeface with the BOLD style asks for the bold form of the default face.
        titleView.setTypeface(null, Typeface.BOLD);
        line1View.setTypeface(null, Typeface.BOLD);
        line2View.setTypeface(null, Typeface.BOLD);
        line3View.setTypeface(null, Typeface.BOLD);

    }
}
