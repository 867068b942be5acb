/*
 * Two Retrofit callbacks handle the field-overview response for home-screen widgets. Each reads
 * current power, clamped at zero, and last-day energy from the body, then starts a live-weather
 * request for the same site. The weather callback does the final rendering. FieldOverviewCallback
 * serves the current-power widget and passes itself to WeatherCallback, which reads its context,
 * field, manager and widget id. MyEvneLioFieldOverviewCallback first writes a status line into
 * RemoteViews it was given, then passes itself to MyEvneLioWeatherCallback, which completes and
 * pushes those same views. Both onFailure bodies are empty, so a failed overview request renders
 * nothing and starts no weather request.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.FieldOverviewResponse;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.chart.TranslationManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FieldOverviewCallback implements Callback<FieldOverviewResponse>{
    /**
     * These four fields are read directly by WeatherCallback when it formats values and calls
     * updateAppWidget and setupWidgetListeners for this widget id.
     */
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
        // Work proceeds only when the response is successful, has a body and the body carries a
        // solar field. Otherwise nothing is rendered and the weather request is never made.
        if (response.isSuccessful() && response.body() != null && response.body().getSolarField() != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_power_widget_layout);
            float curPow = response.body().getCurrentPower();
            // A negative reading is shown as zero, so -0.3 is displayed as 0.
            if (curPow < 0)
                curPow = 0;

            // Only the translated label strings are logged here, not the power or energy numbers.
            AppLogger.debug("curPow= " + TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
            AppLogger.debug("today= " + TranslationManager.getInstance().translate("API_Dashboard_Today"));

            float lastDayEnergy = response.body().getLastDayEnergy();
            // The weather call is asynchronous. The views, the clamped power and the day energy
            // travel with it, and WeatherCallback renders them whether or not weather data
            // arrives.
            ApiServices.getInstance().getUserApi().getLiveWeather(solarField.getSiteId()).enqueue(new WeatherCallback(this, views, curPow, lastDayEnergy));

        }
    }

    @Override
    public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {

    }

}

/**
 * Variant for the MyEvneLio layout. It works on a RemoteViews supplied by the caller, and
 * MyEvneLioWeatherCallback later fills and pushes that same object.
 */
final class MyEvneLioFieldOverviewCallback implements Callback<FieldOverviewResponse> {
    final Context context;
    final RemoteViews views;
    final SolarField field;
    final AppWidgetManager manager;
    final int widgetId;

    MyEvneLioFieldOverviewCallback(Context context, RemoteViews views, SolarField field, AppWidgetManager manager, int widgetId) {
        this.context = context;
        this.views = views;
        this.field = field;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public void onResponse(Call<FieldOverviewResponse> call, Response<FieldOverviewResponse> response) {
        if (response.isSuccessful() && response.body() != null && response.body().getSolarField() != null) {

            float currentPower = response.body().getCurrentPower();

            if (currentPower < 0) {
                currentPower = 0;
            }

            AppLogger.debug("curPow= " + TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
            AppLogger.debug("today= " + TranslationManager.getInstance().translate("API_Dashboard_Today"));

            final float totalThisDayEnergy = response.body().getLastDayEnergy();

            // The server timestamp is parsed with millisecond precision, for example "2021-05-03
            // 14:07:22.125".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS" , Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            String date = "";

            // When the update time is null, date stays empty and the status line ends in ": ".
            // When parsing fails, the trace is printed and the calendar keeps the current moment,
            // which is then formatted instead.
            if (response.body().getLastUpdateTime() != null) {
                try {
                    calendar.setTime(format.parse(response.body().getLastUpdateTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                date = DateUtils2.formatDate(context,calendar, MyEvneLioWidgetProvider.getDatePattern(context));
            }

            // The site name prefix appears only when this widget's single-site setting is false.
            boolean singleSite = context.getSharedPreferences(Integer.toString(widgetId), Context.MODE_PRIVATE).getBoolean("single site", false);
            // For a multi-site widget the line reads like "Roof | Last update: ..."; for a
            // single-site widget the name prefix is dropped.
            views.setTextViewText(R.id.status_line, (!singleSite ? field.getName() + " | " : "")
                    + TranslationManager.getInstance().translate("API_Dashboard_LastUpdate") + ": " + date);

            // The status line is already in views. MyEvneLioWeatherCallback pushes it together
            // with the power, energy and weather values in one update.
            ApiServices.getInstance().getUserApi().getLiveWeather(field.getSiteId()).enqueue(new MyEvneLioWeatherCallback(this, currentPower, totalThisDayEnergy));
        }
    }

    @Override
    public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {

    }

}
