/*
 * Builds one summary row per charger appliance, showing the minimum, maximum, average and total
 * for the metric held in ChargingHistoryCache, which is either energy or distance. setAppliances
 * must run first: it stores the map, picks the single or multiple row layout and header, and keeps
 * the listener that rows call back. refreshItems clears the container and calls addItem for each
 * appliance, with values formatted to at most two decimals. Each row's checkbox writes its
 * selection into ChargingHistoryCache. A user tap notifies the listener on a later turn of the
 * message loop, while a programmatic change only rebuilds the rows.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.ApplianceStatistics;
import com.evnelio.common.utils.AppLogger;

import app.chart.TranslationManager;
import app.chart.SettingsPrefs;
import app.chart.AnalyticsTracker;
import app.core.AppSession;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.store.ChargingHistoryCache;

import java.text.DecimalFormat;
import java.util.Map;

public class ChargingHistoryAnalyticSummaryView extends LinearLayout {

    /**
     * Kept from initView so that addItem can inflate rows long after construction.
     */
    private LayoutInflater inflater;
    private ChargingHistoryAnalyticSummaryHeaderView summaryHeader;
    private View rootView;
    private LinearLayout itemsContainer;
    /**
     * True when the last non-null map given to setAppliances had exactly one entry; it picks both
     * the row layout in addItem and the header style.
     */
    private boolean singleAppliance;
    /**
     * Keyed by site appliance UUID; addItem looks up each row's name and colour with the same key
     * it was given.
     */
    private Map<String, ApplianceDetail> appliances;
    /**
     * Told to refresh after a user toggles a row's checkbox; setAppliances sets it, and it must be
     * non-null before any tap.
     */
    private Refreshable selectionListener;

    public ChargingHistoryAnalyticSummaryView(Context context) {
        super(context);
        initView();
    }

    /**
     * Rebuilds every row from scratch, in the map's iteration order, and does nothing until
     * setAppliances has supplied a non-null map.
     */
    public void refreshItems() {

        if (appliances == null || inflater == null || itemsContainer == null) {
            return;
        }

        itemsContainer.removeAllViews();

        if (appliances == null) {
            return;
        }

        for (ApplianceDetail applianceDetail : appliances.values()) {

            // Read from the shared cache on each pass, so the rows follow whichever metric
            // ChargingHistoryAnalyticsView last stored.
            ChargingHistoryAnalyticsView.MetricType sortOrder = ChargingHistoryCache.getInstance().getSortOrder();

            ApplianceStatistics applianceStatistics = null;
            switch (sortOrder) {
                case ENERGY:
                    applianceStatistics = applianceDetail.getApplianceStatistics("Energy");
                    TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10");
                    break;
                case DISTANCE:
                    String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
                    applianceStatistics = applianceDetail.getApplianceStatistics("Distance");
                    if (metrics != null && metrics.equals("Imperial")) {
                        TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10");
                    } else {
                        TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10");
                    }
                    break;
            }

            // An appliance with no statistics for the chosen metric still gets a row, filled with
            // zeros.
            if (applianceStatistics == null) {
                addItem(applianceDetail.getSiteApplianceUUID(), "0", "0", "0", "0");
            } else {

                String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());

                String minimum, maximum, average, total;

                // Distance figures are shown as-is for the Imperial setting and scaled by 1.609344
                // otherwise, so they are taken to arrive in miles: 10 becomes 16.09344 and prints
                // as "16.09".
                if (sortOrder == ChargingHistoryAnalyticsView.MetricType.DISTANCE) {
                    if (metrics != null && metrics.equals("Imperial")) {
                        // The "##.##" pattern keeps up to two fraction digits and drops trailing
                        // zeros, and it never cuts the integer part, so 1234.5 prints as "1234.5".
                        minimum = (new DecimalFormat("##.##").format((applianceStatistics.getMinimumValue())));
                        maximum = (new DecimalFormat("##.##").format((applianceStatistics.getMaximumValue())));
                        average = (new DecimalFormat("##.##").format((applianceStatistics.getAverageValue())));
                        total = (new DecimalFormat("##.##").format((applianceStatistics.getTotalValue())));
                    } else {
                        // miles to kilometres
                        minimum = (new DecimalFormat("##.##").format((applianceStatistics.getMinimumValue() * 1.609344f)));
                        maximum = (new DecimalFormat("##.##").format((applianceStatistics.getMaximumValue() * 1.609344f)));
                        average = (new DecimalFormat("##.##").format((applianceStatistics.getAverageValue() * 1.609344f)));
                        total = (new DecimalFormat("##.##").format((applianceStatistics.getTotalValue() * 1.609344f)));
                    }
                } else {
                    // Wh to kWh
                    minimum = (new DecimalFormat("##.##").format((applianceStatistics.getMinimumValue() / 1000f)));
                    maximum = (new DecimalFormat("##.##").format((applianceStatistics.getMaximumValue() / 1000f)));
                    average = (new DecimalFormat("##.##").format((applianceStatistics.getAverageValue() / 1000f)));
                    total = (new DecimalFormat("##.##").format((applianceStatistics.getTotalValue() / 1000f)));
                }

                addItem(applianceDetail.getSiteApplianceUUID(), minimum, maximum, average, total);
            }
        }
    }

    /**
     * Inflates the layout into this view itself, so rootView is this view and the lookups below
     * find its own children; every constructor runs this.
     */
    public void initView() {
        setOrientation(VERTICAL);

        inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(LayoutRes.charging_history_analytic_summary_view, this);
        itemsContainer = rootView.findViewById(ViewIds.charging_history_analytics_items_container);
        summaryHeader = rootView.findViewById(ViewIds.charging_history_analytics_summary_header);
    }

    public ChargingHistoryAnalyticSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChargingHistoryAnalyticSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * A single state set holding state_enabled, paired below with one colour so that the appliance
     * colour tints the enabled checkbox.
     */
    static  int[][] enabledStates = new int[][]{
            new int[]{android.R.attr.state_enabled} // enabled
    };

    /**
     * Inflates one row and appends it to the container. Name and checkbox views may be absent from
     * a layout and are then skipped, but all four value views are required. A null value prints as
     * empty text.
     */
    public void addItem(final String applianceUuid, String min, String max, String average, String total) {

        View v;

        if (singleAppliance) {
            // Inflating with a null parent drops the root layout params from the XML, so explicit
            // params are passed to addView below.
            v = inflater.inflate(LayoutRes.ev_history_analytics_summary_item_layout_single, null);
        } else {
            v = inflater.inflate(LayoutRes.ev_history_analytics_summary_item_layout_multiple, null);
        }

        TextView evName = v.findViewById(ViewIds.charging_history_analytics_ev_name);

        TextView minimumValue = v.findViewById(ViewIds.charging_history_analytics_item_minimum_value);
        TextView maximumValue = v.findViewById(ViewIds.charging_history_analytics_item_maximum_value);
        TextView averageValue = v.findViewById(ViewIds.charging_history_analytics_item_average_value);
        TextView totalValue = v.findViewById(ViewIds.charging_history_analytics_item_total_value);

        AppCompatCheckBox checkBox = v.findViewById(ViewIds.charging_history_analytics_item_checkbox);
        if (checkBox != null) {

            Boolean selected = ChargingHistoryCache.getInstance().getApplianceSelections().get(applianceUuid);

            // setChecked runs with no listener attached, so restoring the cached state raises no
            // callback; a missing or null entry counts as unchecked.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selected != null && selected.booleanValue());

            // Parses the appliance's colour string. A malformed, unknown or missing colour leaves
            // the default tint in place.
            try {
                checkBox.setSupportButtonTintList(new ColorStateList(enabledStates,
                        new int[]{Color.parseColor(appliances.get(applianceUuid).getColor())}));
            } catch (IllegalArgumentException | NullPointerException ex) {
            }

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                            AppLogger.debug("onCheckedChanged  carId:" + applianceUuid);
                            // isPressed separates a user tap from a programmatic change, and a
                            // programmatic change only rebuilds the rows from the cache.
                            if (!compoundButton.isPressed()) {
                                refreshItems();
                                return;
                            }

                            // The cache write, both analytics events and the listener refresh are
                            // posted to the current thread's looper, so they run after this
                            // callback returns.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ChargingHistoryCache.getInstance().setApplianceSelected(applianceUuid, isChecked);

                                    AnalyticsTracker.getInstance().getTracker().send(
                                            new com.google.android.gms.analytics.HitBuilders.EventBuilder("EV Charger History", "Car Selection").build());

                                    FirebaseAnalytics mFirebaseAnalytics =
                                            FirebaseAnalytics.getInstance(getContext());

                                    Bundle params = new Bundle();

                                    mFirebaseAnalytics.logEvent("EV_History_Car_Selection", params);
                                    selectionListener.refresh();
                                }
                            });
                        }
                    });
                }

        if (evName != null) {
            evName.setText(appliances.get(applianceUuid) != null && appliances.get(applianceUuid).getName() != null ? appliances.get(applianceUuid).getName(): "");
        }

        minimumValue.setText(min != null ? min: "");
        maximumValue.setText(max != null ? max: "");
        averageValue.setText(average != null ? average: "");
        totalValue.setText(total != null ? total: "");

        LayoutParams itemParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A view that already has a parent cannot be added to another group, so any parent is
        // detached first.
        if (v.getParent() != null) {
            ((ViewGroup)v.getParent()).removeView(v);
        }

        itemsContainer.addView(v, itemParams);
    }

    /**
     * Call before refreshItems. A null map leaves singleAppliance at its previous value, and
     * refreshItems then does nothing.
     */
    public void setAppliances(final Map<String, ApplianceDetail> appliances, Refreshable listener) {
        this.appliances = appliances;
        if (appliances != null) {
            singleAppliance = appliances.size() == 1;
        }

        // The header and the rows must agree on single or multiple, so the header gets the same
        // flag that addItem uses.
        summaryHeader.inflateHeader(singleAppliance);

        this.selectionListener = listener;
    }

}
