/*
 * Retrofit callbacks for the live-weather request complete widget rendering after the
 * field-overview step. WeatherCallback builds a fresh current-power layout and adds temperature
 * and condition icon when the response has an icon. Its updateViews then writes labels, power, day
 * energy and refresh time, pushes the widget, and attaches listeners through
 * MonitorCurrentPowerWidgetProvider.setupWidgetListeners. MyEvneLioWeatherCallback writes into the
 * views held by its MyEvneLioFieldOverviewCallback and pushes them in bindViews. In both classes,
 * a failed or icon-less weather response still renders power and energy, only without weather.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.view.View;
import android.widget.RemoteViews;

import com.evnelio.common.models.WeatherData;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.homeowner.R;

import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import java.text.NumberFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class WeatherCallback implements Callback<WeatherData> {
    final FieldOverviewCallback fieldOverviewCallback;
    final RemoteViews views;
    final float power;
    final float lastDayEnergy;

    WeatherCallback(FieldOverviewCallback fieldOverviewCallback, RemoteViews views, float power, float lastDayEnergy) {
        this.fieldOverviewCallback = fieldOverviewCallback;
        this.views = views;
        this.power = power;
        this.lastDayEnergy = lastDayEnergy;
    }

    /**
     * The values are written first, then pushed with updateAppWidget. setupWidgetListeners then
     * adds title and intents and pushes the same views again.
     */
    public void updateViews(RemoteViews views) {
        views.setTextViewText(R.id.current_power_widget_current_power_label, TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
        views.setTextViewText(R.id.current_power_widget_today_label,  TranslationManager.getInstance().translate("API_Dashboard_Today"));

        NumberFormat nr = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(fieldOverviewCallback.context));
        nr.setMaximumFractionDigits(2);
        // Power is divided by the UnitFormatter divisor and printed with at most two fraction
        // digits; for example, a quotient of 1.2345 prints as 1.23 in an English locale. %2$s
        // picks the unit symbol by explicit position.
        views.setTextViewText(R.id.current_power_widget_power, String.format("%s %2$s", nr.format(power / UnitFormatter.getUnitDivisor(power, true)), UnitFormatter.getUnitSymbol(power, true)));
        views.setTextViewText(R.id.today_energy_widget, UnitFormatter.formatWithUnit(lastDayEnergy, false));
        views.setViewVisibility(R.id.current_power_widget_content, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_refresh, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_error, View.GONE);

        // The refresh time is the device's current time at render, not the server's last update
        // time.
        views.setTextViewText(R.id.current_power_widget_refresh_date, DateUtils2.formatDate(fieldOverviewCallback.context, Calendar.getInstance(), DateUtils2.getDateTimeSecondsPattern(fieldOverviewCallback.context)));

        fieldOverviewCallback.appWidgetManager.updateAppWidget(fieldOverviewCallback.appWidgetId, views);
        MonitorCurrentPowerWidgetProvider.setupWidgetListeners(views, fieldOverviewCallback.solarField, fieldOverviewCallback.context, fieldOverviewCallback.appWidgetId, fieldOverviewCallback.appWidgetManager);
    }

    @Override
    public void onResponse(Call<WeatherData> call, Response<WeatherData> response) {
        // A fresh layout is built for each response, so weather fields are set only when this
        // response supplies them.
        RemoteViews views = new RemoteViews(fieldOverviewCallback.context.getPackageName(),
                R.layout.current_power_widget_layout);

        // Weather is applied only to a successful body with a condition icon; otherwise the widget
        // renders without weather.
        if (response.body() != null && response.isSuccessful() &&
                response.body().getCurrentConditionIcon() != null) {

            float temp = response.body().getCurrentTemperature();
            int resource = WeatherData.getWeatherResource(response.body().getCurrentConditionIcon());
            // The temperature is rounded to a whole number, so 21.6 becomes "22°", and the unit
            // from settings is appended.
            String degree = String.valueOf(Math.round(temp)) + "°";
            degree += SettingsPrefs.getInstance().getMetricsUnit(fieldOverviewCallback.context);

            views.setImageViewResource(R.id.current_weather_image_widget, resource);
            views.setTextViewText(R.id.current_temp_widget, degree);
        }

        updateViews(views);

    }

    @Override
    public void onFailure(Call<WeatherData> call, Throwable t) {
        // On failure, the views handed in by FieldOverviewCallback are rendered instead of a fresh
        // layout.
        updateViews(views);
    }
};

class MyEvneLioWeatherCallback implements Callback<WeatherData> {
    final MyEvneLioFieldOverviewCallback outer;
    final float currentPower, lastDayEnergy;

    /**
     * The power and energy passed in are already clamped and read by
     * MyEvneLioFieldOverviewCallback.
     */
    MyEvneLioWeatherCallback(MyEvneLioFieldOverviewCallback outerCallback, float totalPower, float totalThisDayEnergy) {
        this.outer = outerCallback;
        this.currentPower = totalPower;
        this.lastDayEnergy = totalThisDayEnergy;
    }

    public void bindViews(RemoteViews views) {
        views.setTextViewText(R.id.current_power_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Current_Power__MAX_15"));
        views.setTextViewText(R.id.energy_today_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Energy_Today__MAX_15"));
        views.setTextViewText(R.id.weather_label, TranslationManager.getInstance().translate("API_MyEvneLio_Widget_Weather__MAX_15"));

        final NumberFormat floatingFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(outer.context));
        floatingFormat.setMaximumFractionDigits(2);
        // The number and its unit go to separate views, so each can be styled independently, for
        // example "1.23" and " " plus the symbol.
        views.setTextViewText(R.id.current_power_value, String.format("%s",
                floatingFormat.format(currentPower / UnitFormatter.getUnitDivisor(currentPower, true))));
        views.setTextViewText(R.id.current_power_unit, " " + UnitFormatter.getUnitSymbol(currentPower, true));
        // Energy is split the same way, using formatValue for the number and getUnitLabel for the
        // unit.
        views.setTextViewText(R.id.energy_today_value, UnitFormatter.formatValue(lastDayEnergy, false));
        views.setTextViewText(R.id.energy_today_unit, UnitFormatter.getUnitLabel(lastDayEnergy, false));

        views.setViewVisibility(R.id.current_power_widget_content, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_refresh, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_error, View.GONE);

        // One full update pushes the status line, values and any weather set on the same views
        // object.
        outer.manager.updateAppWidget(outer.widgetId, views);
    }

    @Override
    public void onFailure(Call<WeatherData> call, Throwable t) {
        bindViews(outer.views);

    }

    @Override
    public void onResponse(Call<WeatherData> call, Response<WeatherData> response) {

        if (response.body() != null && response.isSuccessful() && response.body().getCurrentConditionIcon() != null) {
            final float currentTemperature = response.body().getCurrentTemperature();

            // This uses the newer icon set, unlike WeatherCallback, which uses getWeatherResource.
            int newWeatherResource = WeatherData.getNewWeatherResource(response.body().getCurrentConditionIcon());

            String temperature = String.valueOf(Math.round(currentTemperature)) + "°";

            outer.views.setImageViewResource(R.id.weather_icon, newWeatherResource);
            outer.views.setTextViewText(R.id.weather_value, temperature);
            // The temperature unit goes in its own view instead of being appended to the number.
            outer.views.setTextViewText(R.id.weather_unit, SettingsPrefs.getInstance().getMetricsUnit(outer.context));
        }

        // The views are written in place on the outer callback, so the status line it set earlier
        // is pushed together with these values.
        bindViews(outer.views);

    }
}
