/*
 * Shows a site's energy consumption as three figures: total, this month and today, each with a
 * value, a unit and a date. Construction inflates the layout, caches its text views and calls
 * loadData. loadData enqueues the consumption request and sets the translated titles at once. The
 * values arrive later through consumptionCallback. siteId and the last received energyConsumption
 * are the state shared by the request, the callback and its posted runnable.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelio.common.models.EnergyConsumption;
import com.evnelio.common.models.EnergyConsumptionWrapperResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnergyConsumptionView extends LinearLayout {

    private TextView titleView, totalTitle, totalValue, totalDate, monthTitle, monthValue, monthDate, todayTitle, todayValue, todayDate;
    private EnergyConsumption energyConsumption;
    /**
     * Request key for the consumption call. It is set from getTimeMillis() only when the context
     * implements TimeProvider; otherwise it stays 0 and is still sent and reported.
     */
    private long siteId;

    public EnergyConsumptionView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        if (context instanceof TimeProvider) {
            siteId = ((TimeProvider) context).getTimeMillis();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as parent attaches the layout's children directly to this
        // LinearLayout, so the lookups below search that inflated tree.
        View root = inflater.inflate(R.layout.stand_alone_energy_consumption_layout, this);
        titleView = (TextView) root.findViewById(R.id.energy_consumption_title);
        totalTitle = (TextView) root.findViewById(R.id.total_title);
        totalValue = (TextView) root.findViewById(R.id.total_consumption_value);
        totalDate = (TextView) root.findViewById(R.id.total_consumption_date);
        monthTitle = (TextView) root.findViewById(R.id.this_month_title);
        monthValue = (TextView) root.findViewById(R.id.this_month_value);
        monthDate = (TextView) root.findViewById(R.id.this_month_date);
        todayTitle = (TextView) root.findViewById(R.id.today_title);
        todayValue = (TextView) root.findViewById(R.id.today_value);
        todayDate = (TextView) root.findViewById(R.id.today_date);

        // Runs from the constructor after the field initialisers, so consumptionCallback is
        // already assigned when the request is enqueued.
        loadData();
    }

    /**
     * Can be called again to refresh. Each call enqueues a new request, and the titles are set
     * right away while the values keep their previous text until a response arrives.
     */
    public void loadData() {

        CallUtils.enqueue(ApiServices.getInstance().getAlertApi().getEnergyConsumption(siteId, "EnergyConsumption"), consumptionCallback);
        titleView.setText(TranslationManager.getInstance().translate(TranslationManager.energyConsumptionTitle));
        totalTitle.setText(TranslationManager.getInstance().translate(TranslationManager.energyConsumptionTotal));
        monthTitle.setText(TranslationManager.getInstance().translate(TranslationManager.energyConsumptionMonth));
        todayTitle.setText(TranslationManager.getInstance().translate(TranslationManager.energyConsumptionToday));
    }

    /**
     * An unsuccessful response, an empty body or a missing energyConsumption leaves every value
     * and date unchanged. Total, month and today are each filled only when present.
     */
    private Callback<EnergyConsumptionWrapperResponse> consumptionCallback = new Callback<EnergyConsumptionWrapperResponse>() {
        @Override
        public void onResponse(Call<EnergyConsumptionWrapperResponse> call, Response<EnergyConsumptionWrapperResponse> response) {

            if (response.isSuccessful() && response.body() != null) {
                energyConsumption = response.body().getEnergyConsumption();
                if (energyConsumption != null) {
                    NumberFormat formatter = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getInstance()));
                    // Caps the fraction at two digits and uses the user's locale grouping: a value
                    // of 1234.567 with unit kWh would show as 1,234.57 kWh in an English locale.
                    formatter.setMaximumFractionDigits(2);
                    if (energyConsumption.getTotal() != null) {
                        totalValue.setText(String.format("%s %s", formatter.format(energyConsumption.getTotal().getValue()), energyConsumption.getTotal().getUnit()));
                        totalDate.setText(energyConsumption.getTotal().getDate());
                    }
                    if (energyConsumption.getMonth() != null) {
                        monthValue.setText(String.format("%s %s", formatter.format(energyConsumption.getMonth().getValue()), energyConsumption.getMonth().getUnit()));
                        monthDate.setText(energyConsumption.getMonth().getDate());
                    }
                    if (energyConsumption.getToday() != null) {
                        todayValue.setText(String.format("%s %s", formatter.format(energyConsumption.getToday().getValue()), energyConsumption.getToday().getUnit()));
                        // Keep today's date aligned with the total date when that one wraps
                        todayDate.post(new Runnable() {
                            @Override
                            public void run() {
                                todayDate.setText(totalDate.getLineCount() > 1 ? "\n" + energyConsumption.getToday().getDate() : energyConsumption.getToday().getDate());
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<EnergyConsumptionWrapperResponse> call, Throwable t) {
            // A failure changes nothing on screen. The message is logged and sent as an Error
            // analytics event, labelled with the throwable's message and carrying siteId as its
            // value.
            AppLogger.debug(t.getMessage());
            com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Error", "Error_Get_Energy_Consumption");
            eventBuilder.setLabel(t.getMessage());
            eventBuilder.setValue(siteId);
            tracker.send(eventBuilder.build());
        }
    };
}
