/*
 * A vertical LinearLayout that holds the column header of the charging history analytics summary.
 * inflateHeader clears any earlier header, inflates the single or multiple layout into this view
 * and fills the minimum, maximum, average and total labels, plus the EV name label when the chosen
 * layout has one.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class ChargingHistoryAnalyticSummaryHeaderView extends LinearLayout {
    private View inflatedView = null;

    public ChargingHistoryAnalyticSummaryHeaderView(Context context) {
        super(context);
        initView();
    }

    public ChargingHistoryAnalyticSummaryHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChargingHistoryAnalyticSummaryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so children stack vertically before any header is inflated.
     */
    public void initView() {
        setOrientation(VERTICAL);
    }

    /**
     * Can be called again to switch layouts, since removeAllViews drops the previous header first.
     * Inflating with this view as the root attaches the layout and returns this view, so the
     * lookups below search the new children.
     */
    public void inflateHeader(boolean isSingle) {
        removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable, the view stays empty.
        if (inflater != null) {
            if (isSingle)
                inflatedView = inflater.inflate(LayoutRes.ev_history_analytics_summary_header_single, this);
            else
                inflatedView = inflater.inflate(LayoutRes.ev_history_analytics_summary_header_multiple, this);

            TextView title = inflatedView.findViewById(ViewIds.charging_history_analytics_header_ev_name);
            TextView minText  = (TextView) inflatedView.findViewById(ViewIds.charging_history_analytics_header_minimum);
            TextView maxText = (TextView) inflatedView.findViewById(ViewIds.charging_history_analytics_header_maximum);
            TextView avgText = (TextView) inflatedView.findViewById(ViewIds.charging_history_analytics_header_average);
            TextView totalText = (TextView) inflatedView.findViewById(ViewIds.charging_history_analytics_header_total);

            minText.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_Min__MAX_8"));
            maxText.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_Max__MAX_8"));
            avgText.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_Avg__MAX_8"));
            totalText.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_Total__MAX_8"));

            // Only the multi-car layout has the EV name column
            if(title!=null){
                title.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Analytics_EV__MAX_8"));
            }
        }
    }
}
