/*
 * Lets the user switch the charging history summary between energy and distance, keeping the
 * choice as ChargingHistoryCache's sort order, which ChargingHistoryAnalyticSummaryView reads when
 * it builds rows. Each button's click handler acts only on a change: it stores the order,
 * recolours the buttons, rebuilds the summary and logs the change to two analytics services. It
 * then posts a refresh of the bound listener and saves the enum ordinal in shared preferences.
 * initView restores the saved choice by clicking the matching button, and bind later supplies
 * labels, the listener and the appliance map before a full refresh.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.selreRo.ApplianceDetail;

import app.chart.TranslationManager;
import app.chart.SettingsPrefs;
import app.chart.AnalyticsTracker;
import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.store.ChargingHistoryCache;

import java.util.Map;

public class ChargingHistoryAnalyticsView extends LinearLayout {

    /**
     * Saved by ordinal under "value_selection", so reordering these constants changes what a
     * stored value means.
     */
    public enum MetricType {
        ENERGY,
        DISTANCE;
    }

    private ChargingHistoryAnalyticSummaryView summaryView;
    private TextView energyButton, distanceButton;
    private Refreshable selectionListener;

    private void updateSummary() {
        summaryView.refreshItems();
    }

    /**
     * The selected metric's button gets the accent colour and the other gets very_light_blue; any
     * order other than ENERGY counts as distance.
     */
    private void updateColors() {
        energyButton.setTextColor(ChargingHistoryCache.getInstance().getSortOrder() == MetricType.ENERGY ? androidx.core.content.ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.accent) : androidx.core.content.ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.very_light_blue));
        distanceButton.setTextColor(ChargingHistoryCache.getInstance().getSortOrder() == MetricType.ENERGY ? androidx.core.content.ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.very_light_blue) : androidx.core.content.ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.accent));
    }

    public ChargingHistoryAnalyticsView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(LayoutRes.charging_history_analytics_view, this);
        summaryView = findViewById(ViewIds.charging_history_analytics_summary_view);

        energyButton = rootView.findViewById(ViewIds.charging_history_analytics_selection_energy);
        energyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the metric that is already selected does nothing, not even a recolour.
                if (MetricType.ENERGY != ChargingHistoryCache.getInstance().getSortOrder()) {

                    ChargingHistoryCache.getInstance().setSortOrder(MetricType.ENERGY);
                    updateColors();
                    updateSummary();

                    com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder =
                            new com.google.android.gms.analytics.HitBuilders.EventBuilder("EV Charger History", "Unit Change");
                    eventBuilder.setLabel("Energy");
                    AnalyticsTracker.getInstance().getTracker().send(eventBuilder.build());

                    FirebaseAnalytics mFirebaseAnalytics =
                            FirebaseAnalytics.getInstance(getContext());

                    Bundle params = new Bundle();
                    params.putString("action", "Energy");
                    mFirebaseAnalytics.logEvent("EV_History_Unit_Change", params);

                    // Deferred to the looper so the owner refreshes after this click has finished;
                    // until bind sets a listener, the runnable does nothing.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectionListener != null) {
                                ChargingHistoryCache.getInstance().setSortOrder(MetricType.ENERGY);
                                selectionListener.refresh();
                            }
                        }
                    });

                    // commit writes synchronously, so the choice is stored before the handler
                    // returns.
                    getContext().getSharedPreferences("sp_ev_charger_history", Context.MODE_PRIVATE).
                            edit().putInt("value_selection", MetricType.ENERGY.ordinal()).commit();
                }
            }
        });

        distanceButton = rootView.findViewById(ViewIds.charging_history_analytics_selection_distance);
        distanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (MetricType.DISTANCE != ChargingHistoryCache.getInstance().getSortOrder()) {

                    ChargingHistoryCache.getInstance().setSortOrder(MetricType.DISTANCE);
                    updateColors();
                    updateSummary();

                    com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder =
                            new com.google.android.gms.analytics.HitBuilders.EventBuilder("EV Charger History", "Unit Change");
                    eventBuilder.setLabel("Distance");
                    AnalyticsTracker.getInstance().getTracker().send(eventBuilder.build());

                    FirebaseAnalytics mFirebaseAnalytics =
                            FirebaseAnalytics.getInstance(getContext());

                    Bundle params = new Bundle();
                    params.putString("action", "Distance");
                    mFirebaseAnalytics.logEvent("EV_History_Unit_Change", params);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectionListener != null) {
                                ChargingHistoryCache.getInstance().setSortOrder(MetricType.DISTANCE);
                                selectionListener.refresh();
                            }
                        }
                    });

                    getContext().getSharedPreferences("sp_ev_charger_history", Context.MODE_PRIVATE).
                            edit().putInt("value_selection", MetricType.DISTANCE.ordinal()).commit();
                }
            }
        });

        // Distance is the default when nothing is saved. The restore goes through performClick, so
        // it runs the full handler, analytics included, but only when the cache holds a different
        // order; an unknown ordinal selects neither button. At this point the summary has no
        // appliances and no listener is set, so its refresh does nothing.
        int ordinal = getContext().getSharedPreferences("sp_ev_charger_history", Context.MODE_PRIVATE).
                getInt("value_selection", MetricType.DISTANCE.ordinal());

        if (ordinal == MetricType.DISTANCE.ordinal()) {
            distanceButton.performClick();
        } else if (ordinal == MetricType.ENERGY.ordinal()) {
            energyButton.performClick();
        }
    }

    /**
     * Recolours the buttons from the cache and rebuilds the summary rows; bind calls it, and the
     * owner can call it after changing data.
     */
    public void refresh() {
        updateColors();
        updateSummary();
    }

    public ChargingHistoryAnalyticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChargingHistoryAnalyticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Sets the button labels from translations, with the distance label following the Imperial or
     * metric setting. It then hands the appliances and listener to the summary before refreshing;
     * the summary's rows cannot appear until it gets its map here.
     */
    public void bind(Refreshable refreshable, Map<String, ApplianceDetail> appliances) {

        if (energyButton != null) {
            energyButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10"));
        }

        if (distanceButton != null) {

            String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());

            if (metrics != null && metrics.equals("Imperial")) {
                distanceButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10"));
            } else {
                distanceButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10"));
            }
        }

        this.selectionListener = refreshable;

        summaryView.setAppliances(appliances, refreshable);
        refresh();
    }
}
