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

/**
 * Fills the status line from the site overview, then chains the weather request, passing along
 * current power and today's energy.
 */
final class FieldOverviewCallback implements Callback<FieldOverviewResponse> {
    final Context context;
    final RemoteViews views;
    final SolarField field;
    final AppWidgetManager manager;
    final int widgetId;

    FieldOverviewCallback(Context context, RemoteViews views, SolarField field, AppWidgetManager manager, int widgetId) {
        this.context = context;
        this.views = views;
        this.field = field;
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    public void onResponse(Call<FieldOverviewResponse> call, Response<FieldOverviewResponse> response) {
        // Requests that fail, or responses with no solar field, change nothing and push nothing.
        if (response.isSuccessful() && response.body() != null && response.body().getSolarField() != null) {

            float currentPower = response.body().getCurrentPower();

            // Negative power readings are shown as 0.
            if (currentPower < 0) {
                currentPower = 0;
            }

            AppLogger.debug("curPow= " + TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
            AppLogger.debug("today= " + TranslationManager.getInstance().translate("API_Dashboard_Today"));

            final float totalThisDayEnergy = response.body().getLastDayEnergy();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS" , Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            String date = "";

            if (response.body().getLastUpdateTime() != null) {
                try {
                    // If parsing fails, the calendar keeps the current time, so the line shows the
                    // time of this update.
                    calendar.setTime(format.parse(response.body().getLastUpdateTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // When no update time is sent, the date stays empty and the line ends with ": ".
                date = DateUtils2.formatDate(context,calendar, MyEvneLioWidgetProvider.getDatePattern(context));
            }

            // The site name prefix appears only when the shared singleSite flag is false.
            views.setTextViewText(R.id.status_line, (!(MyEvneLioWidgetProvider.singleSite) ? field.getName() + " | " : "")
                    + TranslationManager.getInstance().translate("API_Dashboard_LastUpdate") + ": " + date);

            ApiServices.getInstance().getUserApi().getWeather(field.getSiteId()).enqueue(new WeatherCallback(this, currentPower, totalThisDayEnergy));
        }
    }

    @Override
    public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {

    }

}
