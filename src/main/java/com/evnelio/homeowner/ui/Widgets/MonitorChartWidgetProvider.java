/*
 * Draws an energy chart, with an optional utilization block, into a bitmap and shows it in a
 * home-screen widget. onEnabled and onUpdate schedule a worker, and the worker calls
 * updateAllWidgets. That method runs updateWidgetOptions and then updateWidget for each widget id.
 * updateWidget reads the per-widget SharedPreferences and shows a login or "not supported"
 * message, or calls renderChart. renderChart requests the day's dashboard data asynchronously and
 * parses the JSON into the static dashboardCharts. It binds the data into views that are never
 * attached to a window, then setChartBitmap turns their drawing cache into the widget image. The
 * refresh button sends a broadcast back to onReceive, and a change in widget size stores a
 * showUtilization flag for the next render.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import app.core.AppSession;
import app.api.ApiServices;
import app.chart.AnalyticsTracker;
import app.chart.CookieStore;
import app.chart.EnergyChartCard;
import app.chart.TranslationManager;
import app.push.UtilizationWidget;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.DateSeries;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.PowerEnergyCategory;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.UtilizationElement;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.homeowner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonitorChartWidgetProvider extends AppWidgetProvider {

    /**
     * Replaced by each successful chart response, and shared by all widgets of this provider.
     */
    private static DashboardCharts dashboardCharts;
    /**
     * Holds the value read by the latest updateWidget call.
     */
    public static boolean singleSite;

    /**
     * Runs in the worker and in the update services to refresh every placed chart widget; it
     * passes null options, so each widget keeps its stored showUtilization flag.
     */
    public static void updateAllWidgets(Context context) {

        AppLogger.debug("Updating Chart Widgets");

        // Translations are loaded first because the login-required message and the "updating" text
        // come from translate.
        TranslationManager.getInstance().ensureLoaded(context);


        // get the ids of all chart widgets
        ComponentName widget = new ComponentName(context, MonitorChartWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);

        //update
        for (int widgetId : widgetIds) {
            // The preferences and views for each widget are built with the AppSession context, not
            // with the context passed in.
            updateWidgetOptions(null, widgetId, AppSession.getInstance().getContext());
        }

    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // This RemoteViews carries no actions, so the partial update changes nothing; the actual
        // redraw happens inside updateWidgetOptions.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.chart_widget_layout);
        updateWidgetOptions(newOptions, appWidgetId, context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Deleting a widget only reports an analytics event; the widget's SharedPreferences file
        // is left in place.
        Tracker tracker = AnalyticsTracker.getInstance().getTracker();
        HitBuilders.EventBuilder appAction = new HitBuilders.EventBuilder("Widget", "Delete Widget");
        appAction.setLabel("Chart Widget");
        tracker.send(appAction.build());

    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first chart widget placed starts the periodic update work; onUpdate schedules it
        // again through the same named worker.
        scheduleUpdateWork(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The refresh action has the widget id appended in setChartBitmap, so prefix matching is
        // needed; for widget 12 the action is the prefix followed by "12".
        if (intent.getAction().startsWith("com.evnelio.homeowner.widgets.chart.refresh")) {

            TranslationManager.getInstance().ensureLoaded(context);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.chart_widget_layout);
            // A partial update shows "updating" right away; the full update that follows replaces
            // it once the response arrives.
            remoteViews.setTextViewText(R.id.chart_widget_refresh_date, TranslationManager.getInstance().translate("API_Updating"));
            // If the extra is missing, the id falls back to 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
            updateWidgetOptions(null, appWidgetId, context);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        scheduleUpdateWork(context);
    }

    public void scheduleUpdateWork(Context context) {
        WidgetHelper.scheduleWorker(context, "MonitorChartWidgetProviderWork", ChartWidgetUpdateWorkerService.class);
    }

    /**
     * When options are given, the widget's minimum height in dp decides whether the utilization
     * block fits: a height of 250 stores false and 251 stores true. commit writes synchronously,
     * so the updateWidget call just below reads the new value.
     */
    public static void updateWidgetOptions(Bundle newOptions, int appWidgetId, Context context) {
        // Get the information of the specific widget location from Shared Preferences
        SharedPreferences prefs = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        if (newOptions != null) {
            int cellHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            boolean showUtilization = true;
            if (cellHeight <= 250)
                showUtilization = false;
            prefs.edit().putBoolean("showUtilization", showUtilization).commit();
        }
        updateWidget(AppWidgetManager.getInstance(context), appWidgetId, context);
    }

    public static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {

        // Get the information of the specific widget location from Shared Preferences
        SharedPreferences prefs = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        // A site_id of 0 means the widget has not been configured, and nothing is drawn.
        long siteid = prefs.getLong("site_id", 0);
        singleSite = prefs.getBoolean("single site", false);
        // Defaults to true until a size change has stored a value.
        boolean showUtilization = prefs.getBoolean("showUtilization", true);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.chart_widget_layout);

        if (siteid != 0) {

            // Check if user not loggedIn show error message
            if (!CookieStore.getInstance().hasSessionCookie()) {
                remoteViews.setViewVisibility(R.id.chart_widget_image, View.GONE);
                remoteViews.setViewVisibility(R.id.chart_widget_error_message, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.chart_widget_title, View.GONE);
                remoteViews.setTextViewText(R.id.chart_widget_error_message, TranslationManager.getInstance().translate("API_Widget_Login_Required"));
                remoteViews.setOnClickPendingIntent(R.id.chart_widget_wrapper, WidgetHelper.createLoginIntent(appWidgetId, context));
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } else {

                Gson gson = new Gson();
                String siteJson = prefs.getString("site", "");
                // The site that was saved for this widget when it was configured, restored from
                // JSON.
                SolarField solarField = gson.fromJson(siteJson, SolarField.class);


                // CHECK For low Energy site
                if (!solarField.isLowCost()) {
                    renderChart(appWidgetManager, appWidgetId, context, solarField, showUtilization);
                } else {

                    remoteViews.setViewVisibility(R.id.chart_widget_image, View.GONE);
                    remoteViews.setViewVisibility(R.id.chart_widget_error_message, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chart_widget_title, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.chart_widget_title, solarField.getName());
                    remoteViews.setTextViewText(R.id.chart_widget_error_message, "Chart data Not supported for this Site");
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        }
    }

    /**
     * Puts a view into a fresh LinearLayout with a fixed 320x200 dp frame. The utilization
     * container is the exception: it gets a 350 dp width and its own measured height. The view is
     * removed from any earlier parent first, because a view can have only one parent. The layout
     * is then measured and laid out by hand because it never joins a window, and drawing cache is
     * turned on so a bitmap can be taken from it.
     */
    private static LinearLayout wrapInLayout(Context context, View view) {
        LinearLayout layout = new LinearLayout(context);
        int height = (int) AndroidUiUtils.dpToPx(200.f, context);
        int width = (int) AndroidUiUtils.dpToPx(320.f, context);
        if (view.getId() == R.id.um_widget_layout_container) {
            view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            height = view.getMeasuredHeight();
            width = (int) AndroidUiUtils.dpToPx(350.f, context);
        }

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);

        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, p);
        layout.measure(width, height);
        layout.layout(0, 0, width, height);
        layout.setDrawingCacheEnabled(true);
        return layout;
    }


    public static void renderChart(final AppWidgetManager appWidgetManager, final int appWidgetId,
                                   final Context context, final SolarField solarField, final boolean showUtilization) {

        // Start and end are both the current instant in GMT, with time period 0, so the card's
        // span info covers just now.
        Calendar calendarStart = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar calendarEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        EnergySpanInfo info = new EnergySpanInfo();
        info.setTimePeriod(0);
        info.setPeriodStartDate(calendarStart.getTimeInMillis());
        info.setPeriodEndDate(calendarEnd.getTimeInMillis());


        // Inflated without a parent; it exists only to be drawn into the widget bitmap.
        final View chartMainLayout = LayoutInflater.from(context).inflate(R.layout.fragment_graph_view, null);

        // No parent is passed to this widget; its views are bound later, from chartMainLayout.
        final UtilizationWidget utilizationWidget = new UtilizationWidget(context, solarField.getSiteId(), null);
        final EnergyChartCard energyChartCard = new EnergyChartCard(chartMainLayout, context, false, info, false);

        // Asynchronous request for the "DAY" power dashboard, ending at the current time in
        // milliseconds. On failure the error is only logged, so the widget keeps whatever it
        // showed before.
        ApiServices.getInstance().getPermittedActionsApi().getPowerDashboardChart(solarField.getSiteId(), "DAY", Long.toString(calendarEnd.getTimeInMillis())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.debug("error chart widget callback");

            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Gson gson = new Gson();
                // A fresh RemoteViews with the image shown and the error message hidden; it
                // reaches the widget only through setChartBitmap.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.chart_widget_layout);

                remoteViews.setViewVisibility(R.id.chart_widget_image, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.chart_widget_error_message, View.GONE);

                // An unsuccessful response or an empty body leaves the widget unchanged.
                if (response.isSuccessful() && response.body() != null) {

                    dashboardCharts = new DashboardCharts();

                    Map<String, PowerEnergyCategory> detailedEnergyTypeMap = new HashMap<>();
                    Set<Map.Entry<String, JsonElement>> set = response.body().entrySet();
                    // Known top-level keys fill scalar fields of dashboardCharts,
                    // "utilizationMeasures" fills the utilization map, and every other key is
                    // treated as a chart category object.
                    for (Map.Entry<String, JsonElement> entry : set) {

                        switch (entry.getKey()) {

                            case "fieldStartDate":
                                dashboardCharts.setFieldStartDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
                                break;

                            case "fieldEndDate":
                                dashboardCharts.setFieldEndDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
                                break;

                            case "dataStartDate":
                                dashboardCharts.setDataStartDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
                                break;

                            case "dataEndDate":
                                dashboardCharts.setDataEndDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
                                break;

                            case "measurementUnit":
                                dashboardCharts.setMeasurementUnit(entry.getValue().getAsString());
                                break;

                            case "isMSCMode":
                                dashboardCharts.setMSCMode(entry.getValue().getAsBoolean());
                                break;

                            case "utilizationMeasures":

                                Map<String, UtilizationElement> utilizationElementMap = new HashMap<>();
                                for (Map.Entry widgetMapIterator : entry.getValue().getAsJsonObject().entrySet()) {

                                    // special cases where we receive only a value without an info object
                                    if (widgetMapIterator.getKey().equals("unknownProductionPercentage") || widgetMapIterator.getKey().equals("unknownConsumptionPercentage")) {

                                        UtilizationElement utilizationElement = new UtilizationElement((Float) (widgetMapIterator.getValue() != null && !((JsonElement) widgetMapIterator.getValue()).isJsonNull() ? ((JsonElement) widgetMapIterator.getValue()).getAsFloat() : -1));
                                        utilizationElementMap.put((String) widgetMapIterator.getKey(), utilizationElement);

                                    } else {
                                        // Other entries are objects with value, unit and
                                        // percentage; a missing percentage becomes -1, while a
                                        // missing value or unit reaches UtilizationElement as
                                        // null.
                                        Float value = gson.fromJson(((JsonElement) widgetMapIterator.getValue()).getAsJsonObject().get("value"), Float.class);
                                        String unit = gson.fromJson(((JsonElement) widgetMapIterator.getValue()).getAsJsonObject().get("unit"), String.class);
                                        Float percentage = gson.fromJson(((JsonElement) widgetMapIterator.getValue()).getAsJsonObject().get("percentage"), Float.class);
                                        float percentageValue = -1;
                                        if (percentage != null)
                                            percentageValue = percentage.floatValue();
                                        UtilizationElement utilizationElement = new UtilizationElement(value, unit, percentageValue);
                                        utilizationElementMap.put((String) widgetMapIterator.getKey(), utilizationElement);
                                    }
                                }
                                dashboardCharts.setUtilizationElementMap(utilizationElementMap);
                                break;

                            default:
                                PowerEnergyCategory powerEnergyCategory = new PowerEnergyCategory();
                                powerEnergyCategory.setMeasurementName(entry.getKey());

                                Set<Map.Entry<String, JsonElement>> sets = entry.getValue().getAsJsonObject().entrySet();
                                for (Map.Entry<String, JsonElement> energyTypeMap : sets) {

                                    // Each energy type holds an array of {date, value} points; a
                                    // null value becomes -1 in its DateSeries.
                                    int type = energyTypeMap.getValue().getAsJsonArray().size();
                                    List<DateSeries> dateSeriesList = new ArrayList<>();

                                    for (int i = 0; i < type; i++) {
                                        String date = gson.fromJson(energyTypeMap.getValue().getAsJsonArray().get(i).getAsJsonObject().get("date"), String.class);
                                        Float value = gson.fromJson(energyTypeMap.getValue().getAsJsonArray().get(i).getAsJsonObject().get("value"), Float.class);
                                        GregorianCalendar dateCalendar = DateUtils2.parseDate(date);
                                        DateSeries dateSeries = new DateSeries(dateCalendar, value != null ? value : -1);
                                        dateSeriesList.add(dateSeries);
                                    }

                                    // This runs once for each energy type in the category, each
                                    // time with that type's own list.
                                    powerEnergyCategory.setDateSeries(dateSeriesList);
                                }
                                detailedEnergyTypeMap.put(entry.getKey(), powerEnergyCategory);
                        }
                    }

                    // When both series are present, systemProduction is dropped so only
                    // solarProduction is charted; either one alone is kept.
                    if (detailedEnergyTypeMap.containsKey("solarProduction") && detailedEnergyTypeMap.containsKey("systemProduction")) {
                        detailedEnergyTypeMap.remove("systemProduction");
                    }

                    dashboardCharts.setPowerEnergyIntervals(detailedEnergyTypeMap);


                    // The card and utilization views are bound before any data is pushed into
                    // them; the expanded state follows the response's MSC mode.
                    energyChartCard.bind(null, new HashMap<>());

                    utilizationWidget.bindViews(chartMainLayout, false, solarField.isLowCost());
                    utilizationWidget.expand(dashboardCharts.getMSCMode());
                    energyChartCard.updateCharts(dashboardCharts);

                    utilizationWidget.updateData(dashboardCharts.getUtilizationElementMap());


                    ((ViewGroup) energyChartCard.getWidgetLayoutContainer().getParent()).removeAllViews();
                    LinearLayout wrapperLayout = new LinearLayout(context);
                    wrapperLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapperLayout.setLayoutParams(p);
                    // If the stored flag is false (widget 250 dp high or less), only the chart is
                    // drawn.
                    if (showUtilization) {
                        wrapperLayout.addView(wrapInLayout(context, energyChartCard.getWidgetLayoutContainer()), p);
                    }

                    wrapperLayout.addView(wrapInLayout(context, energyChartCard.getChartContainer()), p);

                    // Gives the wrapper opaque pixels, since the copy to RGB_565 in setChartBitmap
                    // has no alpha channel.
                    wrapperLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));

                    wrapperLayout.setDrawingCacheEnabled(true);
                    // Manual measure and layout give the wrapper a size, which its drawing cache
                    // needs because it is never shown in a window.
                    wrapperLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    wrapperLayout.layout(0, 0, wrapperLayout.getMeasuredWidth(), wrapperLayout.getMeasuredHeight());

                    // The refresh time shows when this response was handled, in the device's local
                    // time.
                    remoteViews.setTextViewText(R.id.chart_widget_refresh_date, DateUtils2.formatDate(context, Calendar.getInstance(), DateUtils2.getDateTimeSecondsPattern(context)));
                    setChartBitmap(remoteViews, solarField, context, appWidgetId, appWidgetManager, wrapperLayout);


                }

            }
        });

    }


    /**
     * Copies the wrapper's drawing cache to RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888), so a 320x400 px image takes 256,000 bytes instead of 512,000. If the copy
     * throws, an analytics error is sent and the widget is not updated. Otherwise it sets the
     * title, the site-list click, the per-widget refresh broadcast, and then pushes the full
     * RemoteViews.
     */
    public static void setChartBitmap(RemoteViews remoteViews, SolarField solarField, Context context, int appWidgetId, AppWidgetManager appWidgetManager, LinearLayout wrapperLayout) {
        Bitmap bitmap = null;
        try {
            bitmap = copyToRgb565(wrapperLayout.getDrawingCache());
            remoteViews.setImageViewBitmap(R.id.chart_widget_image, bitmap);
        } catch (Exception ex) {
            Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            HitBuilders.EventBuilder appAction = new HitBuilders.EventBuilder("Widget", "Error Widget");
            appAction.setLabel("Failed to get bitmap from chart");
            tracker.send(appAction.build());
            return;

        }

        // A local value read from preferences for this widget; it hides the static field of the
        // same name.
        boolean singleSite = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE).getBoolean("single site", false);
        if (singleSite) {
            remoteViews.setViewVisibility(R.id.chart_widget_title, View.GONE);
        } else {
            remoteViews.setTextViewText(R.id.chart_widget_title, solarField.getName());
        }

        // A tap on the chart opens the site list for this widget's site.
        remoteViews.setOnClickPendingIntent(R.id.chart_widget_wrapper, WidgetHelper.createSiteListIntent(appWidgetId, context, solarField, singleSite));

        Intent intent = new Intent(context, MonitorChartWidgetProvider.class);
        intent.setAction("com.evnelio.homeowner.widgets.chart.refresh" + appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Each widget's action string is different, so the PendingIntents stay distinct even
        // though they share request code 0; FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.chart_widget_refresh, pendingIntent);


        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        bitmap.recycle();

    }


    /**
     * Returns an immutable copy, leaving the cached bitmap itself untouched.
     */
    private static Bitmap copyToRgb565(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * A started service that refreshes all chart widgets on every start command; it does not
     * support binding.
     */
    public static class ChartWidgetUpdateService extends Service {

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MonitorChartWidgetProvider.updateAllWidgets(this);
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * A JobIntentService that does the same full refresh on its background work thread.
     */
    public static class ChartWidgetUpdateJobService extends JobIntentService {
        public ChartWidgetUpdateJobService() {
            super();
        }

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            MonitorChartWidgetProvider.updateAllWidgets(this);
        }
    }


    /**
     * The WorkManager entry point scheduled by scheduleUpdateWork. startWork returns success once
     * every request has been enqueued, not once the responses arrive; it reports failure only if
     * updateAllWidgets throws synchronously.
     */
    public static class ChartWidgetUpdateWorkerService extends ListenableWorker {

        public ChartWidgetUpdateWorkerService(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public ListenableFuture<ListenableWorker.Result> startWork() {
            AppLogger.debug("ChartWidgetUpdateWorkerService onStartWork");
            SettableFuture<ListenableWorker.Result> future = SettableFuture.create();
            try {
                MonitorChartWidgetProvider.updateAllWidgets(getApplicationContext());
                future.set(ListenableWorker.Result.success());
            } catch (Exception ex) {
                future.set(ListenableWorker.Result.failure());
            }
            return future;
        }
    }
}
