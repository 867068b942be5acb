/*
 * Sets where a tap on a home automation widget leads, and draws nothing else: updateWidget opens
 * the SharedPreferences file named after the widget id and reads the stored site and flag. If
 * site_id is set and no cookies are loaded, a tap opens the login; if cookies exist, a tap opens
 * the site list. onUpdate runs updateWidget synchronously for each id the system passes in.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.chart.CookieStore;

import com.google.gson.Gson;
import com.evnelio.common.models.SolarField;
import com.evnelio.homeowner.R;

/**
 * Implementation of Home Automation widget.
 */
public class HomeAutomationWidgetProvider extends AppWidgetProvider {

    /**
     * Static, so every widget instance shares it; each updateWidget call overwrites it with the
     * value stored for that widget, and the last call wins.
     */
    private static boolean singleSite = true;

    public static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        // Get the information of the specific widget location from Shared Preferences
        SharedPreferences prefs = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        // A site_id of 0 means no site was stored for this widget, so the method returns without
        // touching the widget.
        long siteid = prefs.getLong("site_id", 0);
        singleSite = prefs.getBoolean("single site", false);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_home_automation);

        if (siteid != 0) {
            // If the user is not logged in, a click opens the login
            if (CookieStore.getInstance(). loadCookies(context).size() == 0) {
                remoteViews.setOnClickPendingIntent(R.id.widget,
                        WidgetHelper.createLoginIntent(appWidgetId, context));
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            } else {
                // The stored "site" JSON is turned back into a SolarField so the site-list intent
                // can carry the chosen site.
                Gson gson = new Gson();
                String siteJson = prefs.getString("site", "");
                SolarField solarField = gson.fromJson(siteJson, SolarField.class);
                remoteViews.setOnClickPendingIntent(R.id.widget,
                        WidgetHelper.createSiteListIntent(appWidgetId, context, solarField, singleSite, true));
                // updateAppWidget replaces the whole widget with this RemoteViews, which holds
                // only the click handler.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }

        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            updateWidget(appWidgetManager, appWidgetId, context);

    }
}
