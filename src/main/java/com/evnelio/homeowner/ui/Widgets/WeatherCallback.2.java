package com.evnelio.homeowner.ui.Widgets;

import android.view.View;
import android.widget.RemoteViews;

import com.evnelio.common.models.WeatherData;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.homeowner.R;

import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.text.NumberFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of the overview chain. Labels, power and energy are pushed whether or not the weather
 * request succeeds.
 */
class WeatherCallback implements Callback<WeatherData> {
    final FieldOverviewCallback outer;
    final float currentPower, lastDayEnergy;

    WeatherCallback(FieldOverviewCallback outerCallback, float totalPower, float totalThisDayEnergy) {
        this.outer = outerCallback;
        this.currentPower = totalPower;
        this.lastDayEnergy = totalThisDayEnergy;
    }

    /**
     * Pushes outer.views, the same RemoteViews that the chart callback uses for this widget.
     */
    public void bindViews(RemoteViews views) {
        views.setTextViewText(R.id.current_power_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Current_Power__MAX_15"));
        views.setTextViewText(R.id.energy_today_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Energy_Today__MAX_15"));
        views.setTextViewText(R.id.weather_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Weather__MAX_15"));

        final NumberFormat floatingFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(outer.context));
        // Power is divided by the divisor picked for its size, shown with at most 2 decimals in
        // the user's chosen locale, and followed by the matching unit symbol.
        floatingFormat.setMaximumFractionDigits(2);
        views.setTextViewText(R.id.current_power_value, String.format("%s",
                floatingFormat.format(currentPower / UnitFormatter.getUnitDivisor(currentPower, true))));
        views.setTextViewText(R.id.current_power_unit, " " + UnitFormatter.getUnitSymbol(currentPower, true));
        views.setTextViewText(R.id.energy_today_value, UnitFormatter.formatValue(lastDayEnergy, false));
        views.setTextViewText(R.id.energy_today_unit, UnitFormatter.getUnitLabel(lastDayEnergy, false));

        views.setViewVisibility(R.id.current_power_widget_content, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_refresh, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_error, View.GONE);

        outer.manager.updateAppWidget(outer.widgetId, views);
    }

    @Override
    public void onFailure(Call<WeatherData> call, Throwable t) {
        bindViews(outer.views);

    }

    @Override
    public void onResponse(Call<WeatherData> call, Response<WeatherData> response) {

        // Weather views are set only when an icon is present. Otherwise they are not touched.
        if (response.body() != null && response.isSuccessful() && response.body().getCurrentConditionIcon() != null) {
            final float currentTemperature = response.body().getCurrentTemperature();

            int newWeatherResource = WeatherData.getNewWeatherResource(response.body().getCurrentConditionIcon());

            // Rounded to a whole degree, so 21.5 shows as "22°". The unit comes from the user's
            // settings.
            String temperature = String.valueOf(Math.round(currentTemperature)) + "°";

            outer.views.setImageViewResource(R.id.weather_icon, newWeatherResource);
            outer.views.setTextViewText(R.id.weather_value, temperature);
            outer.views.setTextViewText(R.id.weather_unit, SettingsPrefs.getInstance().getMetricsUnit(outer.context));
        }

        bindViews(outer.views);

    }
}
