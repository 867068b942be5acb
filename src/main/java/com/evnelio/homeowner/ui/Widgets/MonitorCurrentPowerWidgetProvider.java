/*
 * Runs the current-power home-screen widget. It sizes each instance to its width, schedules a
 * worker that refreshes every instance, and handles per-widget refresh taps. A refresh reads the
 * widget's own SharedPreferences file, named by its id, for "site_id", "single site" and the JSON
 * "site". Without a session cookie it shows a login prompt; otherwise it requests the field
 * overview. FieldOverviewCallback then chains a weather request, and WeatherCallback writes the
 * values and calls setupWidgetListeners to attach the title and intents. Three update entry points
 * (a Service, a JobIntentService and a ListenableWorker) call updateAllWidgets, and
 * startUpdateService schedules the worker.
 */
package com.evnelio.homeowner.ui.Widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;

import app.core.AppSession;
import app.api.ApiServices;
import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.chart.TranslationManager;

public class MonitorCurrentPowerWidgetProvider extends AppWidgetProvider {

    /**
     * Shared by every widget instance: updateWidgetContent overwrites it for each widget before
     * starting that widget's fetch.
     */
    public static boolean singleSite;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppLogger.debug("MonitorCurrentPowerWidgetProvider onUpdate");
        Bundle newOptions;
        // Here each instance gets only sizing applied to a fresh layout. Power, energy and weather
        // arrive later, when the scheduled worker runs updateAllWidgets.
        for(int appWidgetId : appWidgetIds) {
            newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_power_widget_layout);
            // Passing real options also stores the width in the widget's preferences, which later
            // content refreshes read back with null options.
            fitWidgetToSize(newOptions, views, appWidgetId, context);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        startUpdateService(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.debug("MonitorCurrentPowerWidgetProvider onEnabled");
        startUpdateService(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // One analytics event is sent per onDeleted call, regardless of how many ids were removed.
        Tracker t = AnalyticsTracker.getInstance().getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Widget", "Delete Widget");
        eventBuilder.setLabel("Current Power Widget");
        t.send(eventBuilder.build());
    }

    public void startUpdateService(Context context) {
        AppLogger.debug("MonitorCurrentPowerWidgetProvider runService");
        WidgetHelper.scheduleWorker(context,"MonitorCurrentPowerWidgetProviderWork", CurrentPowerWidgetUpdateWorkerService.class);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.current_power_widget_layout);
        fitWidgetToSize(newOptions, views, appWidgetId, context);
        // A partial update merges only the visibility changes into the widget, keeping the text
        // and click intents already set.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }


    /**
     * Thresholds compare the minimum width in dp. For example, 300 keeps both sections, 200 hides
     * weather only, and 120 hides weather and today. Both wrappers are reset to VISIBLE first, so
     * a widget that grows shows them again.
     */
    public static void fitWidgetToSize(Bundle options, RemoteViews views, int appWidgetID, Context context) {
        AppLogger.debug("MonitorCurrentPowerWidgetProvider setupWidgetToFitSize");

        views.setViewVisibility(R.id.current_power_widget_weather_wrapper, View.VISIBLE);
        views.setViewVisibility(R.id.current_power_widget_today_wrapper, View.VISIBLE);

        SharedPreferences settings = context.getSharedPreferences(Integer.toString(appWidgetID), Context.MODE_PRIVATE);

        int xval;

        // Without new options, fall back to the last stored width
        if (options != null) {
            xval = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            // commit writes synchronously, so an immediate later call with null options sees this
            // width.
            settings.edit().putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, xval).commit();
        }
        else {
            // The default of 700 applies when no width was ever stored, and it keeps both sections
            // visible.
            xval = settings.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 700);
        }

        if (xval <= 250) {
            views.setViewVisibility(R.id.current_power_widget_weather_wrapper, View.GONE);
        }

        if (xval <= 150) {
            views.setViewVisibility(R.id.current_power_widget_today_wrapper, View.GONE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // setupWidgetListeners appends the widget id to this action, so a prefix match accepts the
        // refresh intent of any instance.
        if (intent.getAction().startsWith("com.evnelio.monitor.widgets.currentpower.refresh")) {
            TranslationManager.getInstance().ensureLoaded(context);
            AppLogger.debug("MonitorCurrentPowerWidgetProvider onReceive");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // When the extra is missing, the id defaults to 0; it is turned into a string and
            // parsed back to an int for both uses below.
            String appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    0) + "";

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.current_power_widget_layout);

            // The "updating" text is shown at once, while the overview and weather requests are
            // still running.
            views.setTextViewText(R.id.current_power_widget_refresh_date, TranslationManager.getInstance().translate("API_Updating"));
            appWidgetManager.partiallyUpdateAppWidget(Integer.parseInt(appWidgetId), views);

            updateWidgetContent(appWidgetManager, Integer.parseInt(appWidgetId), context);
        }
    }

    public static class CurrentPowerWidgetUpdateService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            updateAllWidgets(this);
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }
    }

    public static class CurrentPowerWidgetUpdateJobService extends JobIntentService {
        @Override
        protected void onHandleWork(Intent intent) {
            AppLogger.debug("CurrentPowerWidgetUpdateJobService onHandleWork");
            updateAllWidgets(this);
        }
    }

    /**
     * startWork calls updateAllWidgets synchronously and only catches exceptions thrown while
     * starting requests. The network callbacks finish later, so success means the fetches were
     * enqueued, not that the widgets were filled.
     */
    public static class CurrentPowerWidgetUpdateWorkerService extends ListenableWorker {
        public CurrentPowerWidgetUpdateWorkerService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public ListenableFuture<Result> startWork() {
            AppLogger.debug("CurrentPowerWidgetUpdateWorkerService onStartWork");
            SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
            try {
                MonitorCurrentPowerWidgetProvider.updateAllWidgets(this.getApplicationContext());
                future.set(ListenableWorker.Result.success());
            } catch (Exception e) {
                future.set(ListenableWorker.Result.failure());
            }
            return future;
        }
    }

    public static void updateAllWidgets(Context context) {
        AppLogger.debug("Updating Current Power Widgets");
        TranslationManager.getInstance().ensureLoaded(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // Only instances of this provider are listed. An empty array leaves the loop with nothing
        // to do.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MonitorCurrentPowerWidgetProvider.class));

        for (int appWidgetID : ids) {
            // Content refreshes use the AppSession context rather than the context passed in; each
            // id reads its own preferences file.
            updateWidgetContent(manager, appWidgetID, AppSession.getInstance().getContext());
        }
    }

    /**
     * This is called from WeatherCallback after the values are written. It adds the title and both
     * click intents to the same views and pushes a second full update.
     */
    public static void setupWidgetListeners(RemoteViews views, SolarField field, Context context, int appWidgetID, AppWidgetManager manager) {

        AppLogger.debug("updateWidgetAndSetListener : " + appWidgetID);

        boolean singleSite = context.getSharedPreferences(Integer.toString(appWidgetID), Context.MODE_PRIVATE)
                .getBoolean("single site", false);

        // A single-site widget hides its title; otherwise the title shows the stored field name.
        if (singleSite) {
            views.setViewVisibility(R.id.current_power_widget_title, View.GONE);
        }
        else {
            views.setTextViewText(R.id.current_power_widget_title, field.getName());
        }

        views.setOnClickPendingIntent(R.id.current_power_widget_content, WidgetHelper.createSiteListIntent(appWidgetID, context, field, singleSite));

        Intent refreshIntent = new Intent(context, MonitorCurrentPowerWidgetProvider.class);
        // Intents that differ only in extras are treated as equal. Because of that, with request
        // code 0 and FLAG_UPDATE_CURRENT, the id suffix is what keeps each widget's refresh
        // PendingIntent separate and carrying its own id.
        refreshIntent.setAction("com.evnelio.monitor.widgets.currentpower.refresh" + appWidgetID);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
        views.setOnClickPendingIntent(R.id.current_power_widget_refresh, PendingIntent.getBroadcast(context, 0,
                refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        manager.updateAppWidget(appWidgetID, views);
    }

    public static void updateWidgetContent(AppWidgetManager appWidgetManager, int appWidgetID, Context context) {

        SharedPreferences settings = context.getSharedPreferences(Integer.toString(appWidgetID), Context.MODE_PRIVATE);
        Gson gson = new Gson();

        // A site_id of 0 means no site has been configured, and the widget is left as it is.
        long siteID = settings.getLong("site_id", 0);
        // This overwrites the shared static flag with the value for this widget.
        singleSite = settings.getBoolean("single site", false);

        if (siteID != 0) {

            // Without a session the widget asks the user to log in
            if (!CookieStore.getInstance().hasSessionCookie()) {

                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.current_power_widget_layout);
                views.setViewVisibility(R.id.current_power_widget_content, View.GONE);
                views.setViewVisibility(R.id.current_power_widget_error, View.VISIBLE);
                views.setViewVisibility(R.id.current_power_widget_refresh, View.GONE);
                views.setTextColor(R.id.current_power_widget_error, context.getResources().getColor(R.color.accent));
                views.setTextViewText(R.id.current_power_widget_error, TranslationManager.getInstance().translate("API_Widget_Login_Required"));
                // In the logged-out state, tapping anywhere on the widget opens the login intent,
                // and the refresh button is hidden.
                views.setOnClickPendingIntent(R.id.current_power_widget_wrapper, WidgetHelper.createLoginIntent(appWidgetID, context));
                appWidgetManager.updateAppWidget(appWidgetID, views);

            }
            else {

                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.current_power_widget_layout);
                // Null options make fitWidgetToSize use the width stored in this widget's
                // preferences.
                fitWidgetToSize(null, views, appWidgetID, context);
                views.setViewVisibility(R.id.current_power_widget_content, View.VISIBLE);
                views.setViewVisibility(R.id.current_power_widget_error, View.GONE);
                views.setViewVisibility(R.id.current_power_widget_refresh, View.VISIBLE);

                // The site is stored as JSON in the same preferences file that holds site_id.
                SolarField field = gson.fromJson(settings.getString("site", ""), SolarField.class);

                fetchFieldOverview(appWidgetManager, appWidgetID, context, field);

            }

        }

    }

    private static void fetchFieldOverview(AppWidgetManager appWidgetManager, int appWidgetID, Context context, SolarField field) {
        // The overview comes through the token API and is enqueued asynchronously;
        // FieldOverviewCallback carries the widget id forward.
        ApiServices.getInstance().getTokenApi().getFieldOverview(field.getSiteId())
                .enqueue(new FieldOverviewCallback(context, field, appWidgetManager, appWidgetID));
    }
}
