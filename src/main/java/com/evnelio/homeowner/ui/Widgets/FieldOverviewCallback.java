package com.evnelio.homeowner.ui.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.FieldOverviewResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.chart.TranslationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of a refresh. It reads power and energy and then chains the weather request, so
 * nothing is drawn until that request returns or fails.
 */
final class FieldOverviewCallback implements Callback<FieldOverviewResponse>{
    final Context context;
    final SolarField solarField;
    final AppWidgetManager appWidgetManager;
    final int appWidgetId;

    FieldOverviewCallback(Context context, SolarField field, AppWidgetManager appWidgetManager, int appWidgetID) {
        this.context = context;
        this.solarField = field;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetID;
    }

    @Override
    public void onResponse(Call<FieldOverviewResponse> call, Response<FieldOverviewResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().getSolarField() != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_power_widget_layout);
            float curPow = response.body().getCurrentPower();
            // Negative readings are shown as zero power.
            if (curPow < 0)
                curPow = 0;

            AppLogger.debug("curPow= " + TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
            AppLogger.debug("today= " + TranslationManager.getInstance().translate("API_Dashboard_Today"));

            float lastDayEnergy = response.body().getLastDayEnergy();
            ApiServices.getInstance().getUserApi().getWeather(solarField.getSiteId()).enqueue(new WeatherCallback(this, views, curPow, lastDayEnergy));

        }
    }

    /**
     * On failure the widget is left as it was last drawn.
     */
    @Override
    public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {

    }

}
