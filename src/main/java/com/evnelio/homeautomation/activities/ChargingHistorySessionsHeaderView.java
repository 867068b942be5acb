/*
 * A vertical container that inflates a session header layout into itself and lets callers show or
 * remove one coloured section inside it. Every constructor runs initViews, so the header is built
 * whether the view comes from code or XML.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.ViewIds;
import app.resources.LayoutRes;

public class ChargingHistorySessionsHeaderView extends LinearLayout {

    private View headerView=null;
    private LinearLayout colorHeader;

    public ChargingHistorySessionsHeaderView(Context context) {
        super(context);
        initViews();
    }

    public ChargingHistorySessionsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChargingHistorySessionsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    public void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            // Passing this as root attaches the layout and returns this container, so headerView
            // is this view itself.
            headerView = inflater.inflate(LayoutRes.ev_history_session_header,this);
            colorHeader = headerView.findViewById(ViewIds.evcharging_history_session_color_header);
        }
    }

    public void setColorHeaderVisible(boolean isVisible)
    {
        // This is a no-op when no inflater was found; GONE also frees the section's space.
        if (colorHeader != null)
            colorHeader.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }
}
