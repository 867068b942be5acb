/*
 * Draws a one-day power chart for a solar site into each home-screen widget of this provider,
 * using the site saved in that widget's own preferences file, which is named after the widget id.
 * System callbacks schedule a worker, and the worker, the nested services, size changes and the
 * refresh button all end in updateWidget. updateWidget either shows a login or no-data message or
 * starts two independent network requests. The chart callback parses the JSON into
 * DashboardCharts, draws it off-screen with DashboardLineChart, sizes it in wrapChartView and
 * pushes it as a bitmap through applyChartBitmap. The static fields singleSite, showChart and
 * chartData are shared by all widgets and overwritten by whichever update runs last; wrapChartView
 * must run before applyChartBitmap because it sets showChart.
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
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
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

import app.api.ApiServices;
import app.chart.CookieStore;
import app.chart.DashboardLineChart;
import app.chart.TranslationManager;
import app.core.AppSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyEvneLioWidgetProvider extends AppWidgetProvider {

    /**
     * The context parameter is ignored; the 24-hour check uses the session's context, so the
     * pattern follows the device clock setting rather than the caller.
     */
    static String getDatePattern(Context context) {
        if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            return "d MMM yyyy 'at' H:mm";
        }
        return "d MMM yyyy 'at' h:mm aa";
    }

    /**
     * Shared by all widgets. Each updateWidget call overwrites it from that widget's preferences;
     * the callbacks read each widget's own preference instead.
     */
    public static boolean singleSite;

    /**
     * Translations are loaded before any widget is drawn so the messages set in updateWidget have
     * text; an empty id array updates nothing.
     */
    public static void updateAllWidgets(Context context) {
        AppLogger.debug("Updating Chart Widgets");
        TranslationManager.getInstance().ensureLoaded(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyEvneLioWidgetProvider.class));

        for (int appWidgetId : ids) {
            // Each widget is drawn with the session context, not the context passed in, and with
            // no options bundle because the size is read later from AppWidgetManager.
            updateWidget((Bundle) null, appWidgetId, AppSession.getInstance().getContext());
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Hides the current chart image with a partial update, so other views stay as they are
        // until the redraw for the new size replaces it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mysolaredge);
        views.setViewVisibility(R.id.mysolaredge_widget_image, View.INVISIBLE);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        // Redraws at once; wrapChartView will read the new maximum size through AppWidgetManager
        // rather than from newOptions.
        updateWidget(newOptions, appWidgetId, context);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Only records an analytics event; the per-widget preferences files are left as they are.
        FirebaseAnalytics.getInstance(context).logEvent("New_MSE_Widget_Delete_Widget", new Bundle());
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // The first widget of this provider schedules the background refresh work.
        enqueueUpdateWork(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Matched by prefix because applyChartBitmap appends the widget id to the action, which
        // keeps each widget's refresh PendingIntent distinct; extras alone do not make intents
        // distinct.
        if (intent.getAction().startsWith("com.evnelio.homeowner.widgets.new_chart.refresh")) {

            // Only taps on the refresh button set this extra, so other refresh broadcasts are not
            // counted as clicks.
            if (intent.getBooleanExtra("is_from_refresh_button", false)) {
                FirebaseAnalytics.getInstance(context).logEvent("New_MSE_Widget_Refresh_Clicked", new Bundle());
            }

            TranslationManager.getInstance().ensureLoaded(context);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mysolaredge);
            // A missing id extra falls back to 0.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            // Shows the updating status right away through a partial update, since the chart
            // arrives later from an asynchronous request.
            views.setTextViewText(R.id.status_line, TranslationManager.getInstance().translate("API_Updating"));
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            updateWidget((Bundle) null, appWidgetId, context);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widgets are not drawn here; drawing is left to the scheduled worker.
        enqueueUpdateWork(context);

        // A single shared preferences file, separate from the per-widget files, holds a flag so
        // the first-add event is logged once per install; commit writes it synchronously before
        // the event is sent.
        SharedPreferences preferences = context.getSharedPreferences("new_mse_widget_sp", Context.MODE_PRIVATE);
        if (preferences.getBoolean("is_first_update", true)) {
            preferences.edit().putBoolean("is_first_update", false).commit();
            FirebaseAnalytics.getInstance(context).logEvent("New_MSE_Widget_First_Add_Widget", new Bundle());
        }
    }

    /**
     * Set by wrapChartView and read by applyChartBitmap for the same draw; as a static it is
     * shared across widgets.
     */
    private static boolean showChart = true;

    /**
     * Builds the off-screen container that fixes the chart's pixel size. The width defaults to
     * 320dp and the height to the chart's measured height; both are replaced by the drawn widget's
     * reported maximum size. A fixed 170dp is then taken from the height, and if the result is
     * under 70dp the chart is hidden. Example: a maximum height of 250dp leaves 80dp, so the chart
     * shows; 230dp leaves 60dp, so it is hidden.
     */
    private static LinearLayout wrapChartView(Context context, View chartView, int widgetId) {
        LinearLayout wrapper = new LinearLayout(context);

        int height = chartView.getMeasuredHeight();
        int width = (int) AndroidUiUtils.dpToPx(320, context);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, MyEvneLioWidgetProvider.class));

        // size the chart from the widgets' reported maximum size
        for (int id : widgetIds) {
            // Other widgets of this provider are skipped, so their sizes never affect this one.
            if (id != widgetId) {
                continue;
            }
            Bundle options = manager.getAppWidgetOptions(id);

            // Only the widget being drawn sets the size.
            height = (int) AndroidUiUtils.dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT), context);
            width = (int) AndroidUiUtils.dpToPx(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH), context);
        }

        height -= AndroidUiUtils.dpToPx(170, context);

        // -1 means no height was saved yet, so the first draw of a widget logs no change event.
        int lastHeight = getLastWidgetHeight(context, widgetId);

        if (lastHeight != -1 && lastHeight != height) {

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("label", "" + height);
            firebaseAnalytics.logEvent("New_MSE_Widget_Height_Changed", bundle);
        }

        // Saved every time, so the next draw compares against this draw's height.
        saveLastWidgetHeight(context, height, widgetId);

        showChart = true;

        if (height < AndroidUiUtils.dpToPx(70, context)) {
            showChart = false;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        // A view can have only one parent, so it is detached from any earlier container before
        // being added to the new one.
        if (chartView.getParent() != null) {
            ((ViewGroup) chartView.getParent()).removeView(chartView);
        }

        wrapper.addView(chartView, params);
        wrapper.measure(width, height);
        // Lays the wrapper out at the chosen size because it is never attached to a window.
        wrapper.layout(0, 0, width, height);

        return wrapper;
    }

    /**
     * The unique work name and worker class are passed to WidgetHelper, which holds the scheduling
     * rules.
     */
    public void enqueueUpdateWork(Context context) {
        WidgetHelper.scheduleWorker(context, "MyEvneLioWidgetProviderWork", MyEvneLioWidgetUpdateWorkerService.class);
    }

    /**
     * Started service that refreshes every widget on each start command; onBind returns null, so
     * it cannot be bound.
     */
    public static class MyEvneLioWidgetUpdateService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent i, int flags, int startId) {
            updateAllWidgets(MyEvneLioWidgetUpdateService.this);
            return super.onStartCommand(i, flags, startId);
        }
    }

    /**
     * Refreshes every widget from JobIntentService's background work handler.
     */
    public static class MyEvneLioWidgetUpdateJobService extends JobIntentService {

        @Override
        protected void onHandleWork(Intent work) {
            updateAllWidgets(MyEvneLioWidgetUpdateJobService.this);
        }
    }

    /**
     * Worker used by enqueueUpdateWork. startWork runs updateAllWidgets synchronously and returns
     * an already completed future.
     */
    public static class MyEvneLioWidgetUpdateWorkerService extends ListenableWorker {

        public MyEvneLioWidgetUpdateWorkerService(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public com.google.common.util.concurrent.ListenableFuture<Result> startWork() {
            AppLogger.debug("myEvneLioWidgetUpdateWorkerService onStartWork");
            final androidx.work.impl.utils.futures.SettableFuture<Result> future = androidx.work.impl.utils.futures.SettableFuture.create();

            try {
                // Success only means the requests were started; their results arrive later in the
                // network callbacks, after the work has finished.
                updateAllWidgets(getApplicationContext());
                future.set(Result.success());
            } catch (Exception e) {
                // Any exception thrown while starting the updates marks the work as failed.
                future.set(Result.failure());
            }

            return future;
        }
    }

    /**
     * Replaced by each chart response that parses, whichever widget it belongs to.
     */
    private static DashboardCharts chartData;

    /**
     * The options bundle is not used; it only matches the callers that have one.
     */
    public static void updateWidget(Bundle newOptions, int appWidgetId, Context context) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        updateWidget(appWidgetManager, appWidgetId, context);
    }

    /**
     * Reads the widget's own preferences file. A site id of 0 means the widget has no site yet, so
     * it returns without touching the widget. Otherwise it shows an error state or starts the
     * chart and site overview requests.
     */
    public static void updateWidget(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        long siteId = preferences.getLong("site_id", 0);
        // Overwrites the shared flag with this widget's value; the callbacks read the preference
        // again instead of trusting it.
        singleSite = preferences.getBoolean("single site", false);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mysolaredge);

        if (siteId == 0) {
            return;
        }

        CookieStore cookieStore = CookieStore.getInstance();
        // Without a session cookie the chart views are hidden and the error text becomes a login
        // prompt that opens the login intent for this widget.
        if (!cookieStore.hasSessionCookie()) {
            views.setViewVisibility(R.id.chart_legend_wrapper, View.GONE);
            views.setViewVisibility(R.id.chart_div, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_image, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_wrapper, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_error_message, View.VISIBLE);
            views.setTextViewText(R.id.mysolaredge_widget_error_message, TranslationManager.getInstance().translate("API_Widget_Login_Required"));
            views.setOnClickPendingIntent(R.id.mysolaredge_widget_error_message, WidgetHelper.createLoginIntent(appWidgetId, context));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // The selected site is stored as Gson JSON under the "site" key.
        String fieldJson = preferences.getString("site", "");
        SolarField selectedSite = new com.google.gson.Gson().fromJson(fieldJson, SolarField.class);

        // Sites for which isLowCost is true get the no-data message instead of a chart, and no
        // requests are made.
        if (selectedSite.isLowCost()) {
            views.setViewVisibility(R.id.chart_legend_wrapper, View.GONE);
            views.setViewVisibility(R.id.chart_div, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_image, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_wrapper, View.GONE);
            views.setViewVisibility(R.id.mysolaredge_widget_error_message, View.VISIBLE);
            views.setTextViewText(R.id.mysolaredge_widget_error_message, TranslationManager.getInstance().translate("API_Charts_No_Data"));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        // Both requests get the same RemoteViews instance and run independently, so their
        // responses can arrive in either order.
        loadEnergyChart(views, appWidgetManager, appWidgetId, context, selectedSite);
        fetchFieldOverview(views, appWidgetManager, appWidgetId, context, selectedSite);
    }

    private static void fetchFieldOverview(RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId, Context context, SolarField selectedSite) {
        ApiServices.getInstance().getTokenApi().getFieldOverview(selectedSite.getSiteId()).enqueue(new MyEvneLioFieldOverviewCallback(context, views, selectedSite, appWidgetManager, appWidgetId));
    }

    /**
     * Requests the "DAY" power chart ending now, with the start and end both set to the current
     * time in GMT. The chart is built on a layout inflated without a parent, so it is only ever
     * drawn to a bitmap.
     */
    public static void loadEnergyChart(final RemoteViews views, final AppWidgetManager appWidgetManager, final int appWidgetId, final Context context, SolarField selectedSite) {

        final Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final EnergySpanInfo info = new EnergySpanInfo();
        info.setTimePeriod(0);
        info.setPeriodStartDate(calStart.getTimeInMillis());
        info.setPeriodEndDate(calEnd.getTimeInMillis());

        View view = LayoutInflater.from(context).inflate(R.layout.layout_widget_mysolaredge, null);
        final DashboardLineChart chart = new DashboardLineChart(view, context, false, info, false, selectedSite);

        ApiServices.getInstance().getPermittedActionsApi().getPowerDashboardChart(selectedSite.getSiteId(), "DAY", Long.toString(calEnd.getTimeInMillis())).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request is only logged; the widget keeps whatever it last showed.
                AppLogger.debug("error chart widget callback");
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                com.google.gson.Gson tmpGson = new com.google.gson.Gson();

                // These visibility changes are made before the response check, so an unsuccessful
                // response pushes nothing and they reach the widget only with a later update of
                // this RemoteViews.
                views.setViewVisibility(R.id.mysolaredge_widget_image, View.VISIBLE);
                views.setViewVisibility(R.id.mysolaredge_widget_error_message, View.GONE);
                views.setViewVisibility(R.id.mysolaredge_widget_wrapper, View.VISIBLE);

                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Map<String, PowerEnergyCategory> powerEnergyIntervals;
                UtilizationElement utilizationElement;
                chartData = new DashboardCharts();
                Map<String, UtilizationElement> utilizationElementsMap;
                powerEnergyIntervals = new HashMap<>();

                // Known top-level keys fill single fields of chartData; any other key is read as a
                // power or energy category whose value is an object of arrays of date and value
                // entries.
                for (Map.Entry<String, JsonElement> element : response.body().entrySet()) {

                    switch (element.getKey()) {
                        case "utilizationMeasures":
                            utilizationElementsMap = new HashMap<>();

                            for (Map.Entry<String, JsonElement> utilizationMeasure : element.getValue().getAsJsonObject().entrySet()) {

                                // The two unknown percentages are plain numbers, while every other
                                // measure is an object with value, unit and percentage; a missing
                                // percentage becomes -1.
                                if (!utilizationMeasure.getKey().equals("unknownProductionPercentage") && !utilizationMeasure.getKey().equals("unknownConsumptionPercentage")) {
                                    Float value = tmpGson.fromJson(utilizationMeasure.getValue().getAsJsonObject().get("value"), Float.class);
                                    String unit = tmpGson.fromJson(utilizationMeasure.getValue().getAsJsonObject().get("unit"), String.class);
                                    Float percentage = tmpGson.fromJson(utilizationMeasure.getValue().getAsJsonObject().get("percentage"), Float.class);
                                    utilizationElement = new UtilizationElement(value, unit, percentage == null ? -1 : percentage);
                                    utilizationElementsMap.put(utilizationMeasure.getKey(), utilizationElement);
                                } else {
                                    // A JSON null or missing value becomes -1.
                                    utilizationElement = new UtilizationElement(utilizationMeasure.getValue() == null || utilizationMeasure.getValue().isJsonNull() ? -1 : utilizationMeasure.getValue().getAsFloat());
                                    utilizationElementsMap.put(utilizationMeasure.getKey(), utilizationElement);
                                }
                            }
                            chartData.setUtilizationElementMap(utilizationElementsMap);
                            break;
                        case "fieldStartDate":
                            chartData.setFieldStartDate(DateUtils2.parseTimestamp(element.getValue().getAsString()));
                            break;
                        case "fieldEndDate":
                            chartData.setFieldEndDate(DateUtils2.parseTimestamp(element.getValue().getAsString()));
                            break;
                        case "dataStartDate":
                            chartData.setDataStartDate(DateUtils2.parseTimestamp(element.getValue().getAsString()));
                            break;
                        case "dataEndDate":
                            chartData.setDataEndDate(DateUtils2.parseTimestamp(element.getValue().getAsString()));
                            break;
                        case "measurementUnit":
                            chartData.setMeasurementUnit(element.getValue().getAsString());
                            break;
                        case "isMSCMode":
                            chartData.setMSCMode(element.getValue().getAsBoolean());
                            break;
                        default:
                            PowerEnergyCategory powerEnergyCategory = new PowerEnergyCategory();
                            powerEnergyCategory.setMeasurementName(element.getKey());
                            for (Map.Entry<String, JsonElement> series : element.getValue().getAsJsonObject().entrySet()) {
                                int numberOfElements = series.getValue().getAsJsonArray().size();
                                List<DateSeries> dateSeriesList = new ArrayList<>();
                                for (int i = 0; i < numberOfElements; i++) {
                                    String date = tmpGson.fromJson(series.getValue().getAsJsonArray().get(i).getAsJsonObject().get("date"), String.class);
                                    Float valueSeries = tmpGson.fromJson(series.getValue().getAsJsonArray().get(i).getAsJsonObject().get("value"), Float.class);
                                    // A null point value becomes -1 rather than being skipped, so
                                    // the date still appears in the series.
                                    dateSeriesList.add(new DateSeries(DateUtils2.parseDate(date), valueSeries == null ? -1 : valueSeries));
                                }
                                powerEnergyCategory.setDateSeries(dateSeriesList);
                            }
                            powerEnergyIntervals.put(element.getKey(), powerEnergyCategory);
                            break;
                    }
                }
                // prefer solarProduction when both production series are present
                if (powerEnergyIntervals.containsKey("solarProduction") && powerEnergyIntervals.containsKey("systemProduction")) {
                    powerEnergyIntervals.remove("systemProduction");
                }
                chartData.setPowerEnergyIntervals(powerEnergyIntervals);

                // The chart is set up with initChart before setCharts gives it the parsed data.
                chart.initChart(null, new HashMap<>());
                chart.setCharts(chartData);

                // The volthera label row is shown only when the response held a "volthera"
                // category.
                views.setViewVisibility(R.id.volthera_label_wrapper, chartData.getPowerEnergyIntervals().get("volthera") != null ? View.VISIBLE : View.GONE);

                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                wrapper.setLayoutParams(layoutParams);

                // wrapChartView also sets showChart, which applyChartBitmap reads next, so this
                // call must stay before it.
                wrapper.addView(wrapChartView(context, chart.getChartContainer(), appWidgetId), layoutParams);

                wrapper.setBackgroundColor(context.getResources()
                        .getColor(android.R.color.transparent));
                wrapper.setDrawingCacheEnabled(true);
                // Unspecified measure specs let the wrapper take the size wrapChartView fixed for
                // the chart.
                wrapper.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                wrapper.layout(0, 0, wrapper.getMeasuredWidth(), wrapper.getMeasuredHeight());
                // The drawing cache built here is the bitmap applyChartBitmap places in the
                // widget.
                wrapper.buildDrawingCache();

                applyChartBitmap(views, selectedSite, context, appWidgetId, appWidgetManager, wrapper);

            }
        });
    }

    /**
     * Puts the cached chart bitmap into the widget, or hides the chart when showChart is false. In
     * both cases it attaches the refresh button and sends a full update. If reading the bitmap
     * throws, it logs an analytics event and returns before any update, so the widget keeps its
     * previous content and refresh intent.
     */
    public static void applyChartBitmap(RemoteViews views, SolarField selectedSite, Context context, int appWidgetId, AppWidgetManager appWidgetManager, LinearLayout wrapper) {
        if (showChart) {
            views.setViewVisibility(R.id.mysolaredge_widget_image, View.VISIBLE);
            views.setViewVisibility(R.id.chart_legend_wrapper, View.VISIBLE);
            views.setViewVisibility(R.id.chart_div, View.VISIBLE);
            try {
                views.setImageViewBitmap(R.id.mysolaredge_widget_image, wrapper.getDrawingCache());
            } catch (Exception ex) {
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString("label", "Failed to get bitmap from chart");
                analytics.logEvent("Error_Widget", bundle);
                return;
            }
            // Reads this widget's own single-site flag, because the static singleSite may have
            // been overwritten by another widget's update in the meantime.
            boolean widgetSingleSite = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE).getBoolean("single site", false);
            views.setOnClickPendingIntent(R.id.mysolaredge_widget_wrapper, WidgetHelper.createSiteListIntent(appWidgetId, context, selectedSite, widgetSingleSite));
        } else {
            views.setViewVisibility(R.id.mysolaredge_widget_image, View.GONE);
            views.setViewVisibility(R.id.chart_legend_wrapper, View.GONE);
            views.setViewVisibility(R.id.chart_div, View.GONE);
        }

        Intent intent = new Intent(context, MyEvneLioWidgetProvider.class);
        // The widget id in the action keeps each widget's PendingIntent separate even though all
        // use request code 0.
        intent.setAction("com.evnelio.homeowner.widgets.new_chart.refresh" + appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("is_from_refresh_button", true);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent;
        // FLAG_IMMUTABLE stops the receiver of the intent from changing it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mysolaredge_widget_refresh, pendingIntent);

        // A full update replaces the widget's views with everything set on this RemoteViews so
        // far.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void saveLastWidgetHeight(Context context, int lastWidgetHeight, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        // commit writes synchronously, so the next draw reads this height.
        preferences.edit().putInt("last_widget_height", lastWidgetHeight).commit();
    }

    private static int getLastWidgetHeight(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(Integer.toString(appWidgetId), Context.MODE_PRIVATE);
        // Returns -1 when no height has been saved for this widget.
        return preferences.getInt("last_widget_height", -1);
    }
}
