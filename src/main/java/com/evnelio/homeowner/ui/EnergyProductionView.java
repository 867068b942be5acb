/*
 * Shows one site's production today and over its lifetime, taken from a SolarField. setSolarField
 * only stores the field. refresh sets the translated titles and formats both energies with
 * UnitFormatter. Nothing on screen changes until refresh runs.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

/**
 * Production card of the dashboard: the energy the site produced today and over its lifetime, as
 * the site's overview reports them. setSolarField hands it the site, refresh redraws it.
 */
public class EnergyProductionView extends LinearLayout {

    private TextView titleView, todayTitle, todayValue, lifetimeTitle, lifetimeValue;
    private SolarField solarField;

    public EnergyProductionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflates the layout into this view, so the five text views found below are its children.
        View root = LayoutInflater.from(context).inflate(R.layout.energy_production_view, this);
        titleView = (TextView) root.findViewById(R.id.energy_production_title);
        todayTitle = (TextView) root.findViewById(R.id.energy_production_today_title);
        todayValue = (TextView) root.findViewById(R.id.energy_production_today_value);
        lifetimeTitle = (TextView) root.findViewById(R.id.energy_production_lifetime_title);
        lifetimeValue = (TextView) root.findViewById(R.id.energy_production_lifetime_value);
    }

    public void setSolarField(SolarField solarField) {
        this.solarField = solarField;
    }

    /**
     * The titles are translated again on every call, so a refresh after a language change updates
     * them.
     */
    public void refresh() {
        titleView.setText(TranslationManager.getInstance().translate("API_Dashboard_Energy_Production"));
        todayTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_Today"));
        lifetimeTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_Lifetime"));
        // Without a SolarField the two value views keep whatever text they already show.
        if (solarField != null) {
            todayValue.setText(UnitFormatter.formatWithUnit(solarField.getLastDayEnergyProduction(), false));
            lifetimeValue.setText(UnitFormatter.formatWithUnit(solarField.getLifetimeEnergyProduction(), false));
        }
    }
}
