/*
 * Shows one week, month or year page of an EV charger's charging history as a grouped bar chart
 * with one bar series per appliance, alongside a session list view and an analytics view. onStart
 * and onConnected call refreshChart, which shows cached history for this pager position and period
 * when ChargingHistoryCache has it, and otherwise has loadHistory fetch it; historyCallback then
 * caches and shows the result. showHistory keeps the response in chargingHistory and
 * applianceDetails, which the chart, session view and analytics view all read, and redraw repaints
 * from that kept state. The ViewSwitcher's child 1 marks that data has been shown, which stops
 * further loads.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.AppliancePeriodicStatistics;
import com.evnelio.common.models.selreRo.ApplianceSession;
import com.evnelio.common.models.selreRo.ApplianceStatistics;
import com.evnelio.common.models.selreRo.ChargingHistory;
import com.evnelio.common.models.selreRo.ChargingHistoryNew;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;
import com.evnelio.common.utils.barchart.CustomBarChartRenderer;
import com.evnelio.common.utils.barchart.StackedBarHighlighter;

import app.core.AppSession;
import app.api.CallUtils;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import app.store.ChargingHistoryCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Of the listener interfaces, only the connectivity callback and refresh do work here; both chart
 * selection callbacks are empty.
 */
public class ChargingHistoryFragment extends Fragment implements OnChartValueSelectedListener, Refreshable, ConnectivityListener {
    /**
     * Supplies the period start and end dates and the period code, where 1, 2 and 3 map to week,
     * month and year in loadHistory.
     */
    private EnergySpanInfo energySpanInfo;
    private BarChart barChart;

    /**
     * Last value passed to setUserVisibleHint; updateHostVisibility contacts the host only while
     * it is true.
     */
    private boolean isUserVisible = false;

    /**
     * Charger id sent with the history request and passed to the single-session screen.
     */
    private long selreRoId;

    /**
     * Turns on dragging, zooming and tap highlighting on the chart, and highlighting on each
     * appliance data set.
     */
    private boolean isInteractive;
    /**
     * Used with the period code as the key for cached history.
     */
    private int pagerPosition;
    private SolarField solarField;

    /**
     * Held so that a new loadHistory cancels the previous request before sending another.
     */
    private Call<ChargingHistoryNew> historyCall;

    protected LinearLayout chartCard;

    private ChargingHistoryAnalyticsView analyticsView;
    private ChargingHistorySessionsView sessionsView;
    private ViewSwitcher viewSwitcher;
    private StackedBarHighlighter highlighter;
    private CustomBarChartRenderer chartRenderer;

    /**
     * Last history shown; redraw, onActivityResult and setUserVisibleHint all read it.
     */
    private ChargingHistoryNew chargingHistory;
    /**
     * Set by loadHistory and read by historyCallback to choose which cache slot receives the
     * response.
     */
    private ChargingHistory.ChargingHistoryTimeUnit timeUnit = ChargingHistory.ChargingHistoryTimeUnit.WEEK;

    /**
     * Keyed by site appliance UUID, filled by storeApplianceDetails and handed to the session and
     * analytics views, which both read this same map.
     */
    private Map<String, ApplianceDetail> applianceDetails = new ArrayMap<String, ApplianceDetail>();
    /**
     * Restored in onActivityCreated and written back in onSaveInstanceState.
     */
    private boolean appBarState = false;

    @Override
    public void refresh() {
        // Does nothing once the fragment is no longer active.
        if (!AndroidUiUtils.isFragmentActive(ChargingHistoryFragment.this)) {
            return;
        }
        // The header refresh only happens when the activity implements ChargingHistoryHost.
        if (getActivity() instanceof ChargingHistoryHost) {
            ((ChargingHistoryHost)getActivity()).refreshHeader();
        }
    }

    public interface ChargingHistoryHost {
        void setAppBarVisible(boolean show);
        void refreshHeader();
    }

    /**
     * The argument keys written here must match the keys read back in onCreate.
     */
    public static ChargingHistoryFragment newInstance(EnergySpanInfo energySpanInfo, SolarField solarField, boolean isInteractive, int pagerPosition, long selreRoId, boolean is24HoursFormat) {
        ChargingHistoryFragment fragment = new ChargingHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("solar_field", solarField);
        args.putParcelable("arg_energy_span", energySpanInfo);
        args.putInt("arg_pager_position", pagerPosition);
        args.putBoolean("is_interactive", isInteractive);
        args.putLong("selrero_id", selreRoId);
        args.putBoolean("IS_24_HOURS", is24HoursFormat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment has a saved app bar state; a fresh one keeps false.
        if (savedInstanceState != null){
            appBarState = savedInstanceState.getBoolean("ARG_AppBarState", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 399 is the request code used by sessionClickListener, so only edits returned from the
        // single-session screen with RESULT_OK are handled.
        if(requestCode == 399 && resultCode == Activity.RESULT_OK) {
            ApplianceSession applianceSession = data.getParcelableExtra("appliance_session");
            // contains and indexOf match by ApplianceSession equality; the edited session replaces
            // the old one in place, then the views are rebound and the chart redrawn from the
            // updated list.
            if(chargingHistory != null && chargingHistory.getApplianceSessions().contains(applianceSession)) {
                int position = chargingHistory.getApplianceSessions().indexOf(applianceSession);
                chargingHistory.getApplianceSessions().set(position, applianceSession);
                showHistory(chargingHistory);
                reloadHistory();
            }
            // The cache is cleared even when the session was not found, so any page that later
            // runs refreshChart fetches fresh data from the API.
            ChargingHistoryCache.getInstance().clearAll();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are the ones written by newInstance.
        solarField = getArguments().getParcelable("solar_field");
        energySpanInfo = getArguments().getParcelable("arg_energy_span");
        isInteractive = getArguments().getBoolean("is_interactive", false);
        pagerPosition = getArguments().getInt("arg_pager_position");
        selreRoId = getArguments().getLong("selrero_id");
        getArguments().getBoolean("IS_24_HOURS", true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews also builds and attaches the chart, so barChart exists from here until the
        // view is destroyed.
        View view = inflater.inflate(LayoutRes.fragment_ev_history_view, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ARG_AppBarState", appBarState);
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectivityMonitor.getInstance().addListener(this);
        // Loads only while the switcher still shows its first child, meaning no history has been
        // shown yet; a page already showing data is not reloaded.
        if (solarField != null && viewSwitcher.getDisplayedChild() != 1) {
            refreshChart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectivityMonitor.getInstance().removeListener(this);
    }

    public Map<String, ApplianceDetail> getApplianceDetails() {
        return applianceDetails;
    }

    public ChargingHistoryNew getChargingHistory() {
        return chargingHistory;
    }

    /**
     * Returns true when the horizontal scale factor is exactly 1, that is when the chart is not
     * zoomed along x.
     */
    public boolean isChartScaled() {
        return barChart.getViewPortHandler().getScaleX() == 1f;
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);

        this.isUserVisible = isUserVisible;

        // hasData is true only when the page is visible and the stored history has at least one
        // session; the host app bar is then shown, and hidden otherwise.
        boolean hasData = false;
        if (this.isUserVisible && chargingHistory != null && chargingHistory.getApplianceSessions() != null && !chargingHistory.getApplianceSessions().isEmpty()) {
            hasData = true;
        }
        updateHostVisibility(hasData);
    }

    /**
     * Redraws from the stored history without a network request.
     */
    public void reloadHistory() {
        redraw(chargingHistory);
    }

    /**
     * Gives each appliance an empty entry list keyed by UUID; because it is a map, two appliances
     * with the same UUID share one entry, and the map's size bounds the appliance loop in
     * drawChart.
     */
    private Map<String, ArrayList<BarEntry>> buildEntryMap(ChargingHistoryNew chargingHistory) {
        Map<String, ArrayList<BarEntry>> entryMap = new ArrayMap<String, ArrayList<BarEntry>>();
        if (chargingHistory != null && chargingHistory.getApplianceDetails() != null) {
            for (ApplianceDetail applianceDetail : chargingHistory.getApplianceDetails()) {
                entryMap.put(applianceDetail.getSiteApplianceUUID(), new ArrayList<BarEntry>());
            }
        }
        return entryMap;
    }

    /**
     * Appliance details are stored first because drawChart reads both the colours in
     * applianceDetails and the selections that storeApplianceDetails sets in the cache.
     */
    private void showHistory(ChargingHistoryNew chargingHistory) {
        this.chargingHistory = chargingHistory;

        storeApplianceDetails(chargingHistory.getApplianceDetails());

        drawChart(chargingHistory);

        sessionsView.bindSessions(sessionClickListener, chargingHistory.getApplianceSessions(), applianceDetails, solarField.getSiteId(), selreRoId, solarField.getLocation().getTimeZone());

        analyticsView.bind(this, applianceDetails);
    }

    /**
     * When the history has no appliance details, nothing is drawn and the chart keeps whatever it
     * showed before.
     */
    private void drawChart(ChargingHistoryNew chargingHistory) {
        if (chargingHistory != null && chargingHistory.getApplianceDetails() != null && !chargingHistory.getApplianceDetails().isEmpty()) {
            String mSettingsPref = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
            // "Energy" is used only when a metric type is set and is not DISTANCE; no metric type
            // at all means "Distance".
            String valuesType = ChargingHistoryCache.getInstance().getMetricType() != null
                    && ChargingHistoryCache.getInstance().getMetricType() != ChargingHistoryAnalyticsView.MetricType.DISTANCE
                        ? "Energy" : "Distance";

            // The maximum comes back in kWh for energy (watt-hours divided by 1000) or in raw
            // units for distance.
            float maxTotal = getMaxTotal(chargingHistory.getApplianceDetails());
            // 1.609344 is the number of kilometres per mile. The axis maximum is scaled for any
            // setting other than "Imperial", including an unset one.
            if (valuesType.equals("Distance") && (mSettingsPref == null || !mSettingsPref.equals("Imperial"))) {
                maxTotal *= 1.609344f;
            }
            // Adds 10% headroom above the tallest bar, e.g. a maximum of 20 gives an axis top of
            // 22.
            float max = (float) (maxTotal + maxTotal * 0.1);

            List<IBarDataSet> dataSets = new ArrayList<>();
            Map<String, Float> periodLabels = buildPeriodLabels();
            Map<String, ArrayList<BarEntry>> entryMap = buildEntryMap(chargingHistory);
            // periodLabels is rebuilt on every pass so each appliance starts from the same
            // zero-filled labels in the same order.
            for (int j = 0; j < entryMap.size(); j ++) {
                periodLabels = buildPeriodLabels();
                ApplianceDetail applianceDetail = chargingHistory.getApplianceDetails().get(j);
                if (applianceDetail != null) {
                    String uuid = applianceDetail.getSiteApplianceUUID();
                    List<AppliancePeriodicStatistics> applianceStatisticList = applianceDetail.getValuesByType(valuesType);
                    // Values are filled only for selected appliances; an unselected one still gets
                    // a data set of zeros, so bar positions in every group stay aligned.
                    if (ChargingHistoryCache.getInstance().getApplianceSelections().get(uuid)) {
                        for (AppliancePeriodicStatistics statistics : applianceStatisticList) {
                            if (statistics != null) {
                                Float value;
                                // Distance is multiplied by 1.609344 unless the setting is
                                // "Imperial", e.g. 10 becomes 16.09; Imperial distance stays as
                                // is, and energy is divided by 1000, e.g. 12500 becomes 12.5.
                                if (valuesType.equals("Distance")
                                        && (mSettingsPref == null || !mSettingsPref.equals("Imperial"))) {
                                    value = statistics.getTotalValue() * 1.609344f;
                                } else {
                                    value = valuesType.equals("Distance")
                                            ? statistics.getTotalValue() : statistics.getTotalValue() / 1000f;
                                }
                                // The period key overwrites the matching zero label; a key that
                                // buildPeriodLabels did not make is appended at the end of the
                                // LinkedHashMap and adds another bar.
                                periodLabels.put(statistics.getTemporalUnitAsString(energySpanInfo.getTimePeriod()),
                                        (value != null ? value : 0));
                            }
                        }
                    }

                    // Each bar's x is the label's insertion index, so bars follow the label order.
                    for (int i = 0; i < periodLabels.values().size(); i++) {
                        entryMap.get(uuid).add(new BarEntry(i, (float) periodLabels.values().toArray()[i]));
                    }

                    // The list is empty only when there are no labels, which happens for a period
                    // code other than 1, 2 or 3.
                    if (!entryMap.get(uuid).isEmpty()) {
                        BarDataSet dataSet = new BarDataSet(entryMap.get(uuid), uuid);
                        if (applianceDetails.get(uuid) != null) {
                            try {
                                // A colour string that Color.parseColor rejects leaves the data
                                // set's default colour.
                                dataSet.setColor(Color.parseColor(applianceDetails.get(uuid).getColor()));
                            } catch (IllegalArgumentException ignored) {}
                        }
                        dataSet.setDrawValues(false);
                        dataSet.setHighlightEnabled(isInteractive);
                        dataSets.add(dataSet);
                    }
                }
            }

            // Pad with empty data sets so the chart always has at least two groups
            while (dataSets.size() < 2) {
                // Padding uses the label count of the last appliance pass, so dummy bars match the
                // real ones.
                addDummyDataSet(dataSets, periodLabels.size());
            }

            float barSpace = 0.03f;
            float groupSpace = 0.2f;
            // Bar width makes each group one x unit wide: with three appliances 0.8/3 - 0.03 =
            // 0.2367, and 3 × (0.2367 + 0.03) + 0.2 = 1.0; with one or two, 0.37 and 2 × 0.4 + 0.2
            // = 1.0.
            float barWidth = (0.8f / Math.max(entryMap.size(), 2)) - barSpace ;

            BarData chartData = new BarData(dataSets);
            chartData.setBarWidth(barWidth);
            barChart.setData(chartData);

            // A month shows half as many axis labels as days, e.g. 31 days gives 15.
            barChart.getXAxis().setLabelCount(energySpanInfo.getTimePeriod() == 2 ? periodLabels.size() / 2 : periodLabels.size());
            barChart.getXAxis().setAxisMinimum(0);
            // With groups one unit wide, the axis spans from 0 to the number of labels.
            barChart.getXAxis().setAxisMaximum(barChart.getBarData().getGroupWidth(groupSpace, barSpace) * periodLabels.size());
            // Labels come from the key set in insertion order, matching the bar indexes.
            barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(periodLabels.keySet()));
            barChart.getAxisLeft().setAxisMaximum(max);
            // groupBars repositions the bars from x 0 and needs the data and bar width set before
            // it runs.
            barChart.groupBars(0, groupSpace, barSpace);
            barChart.invalidate();
        }
    }

    /**
     * Runs on each view creation, building a new chart and adding it to chartCard; isInteractive
     * must already be read in onCreate.
     */
    private void setupChart() {
        barChart = new BarChart(getContext());
        barChart.setDragEnabled(isInteractive);
        barChart.setScaleYEnabled(false);
        barChart.setScaleXEnabled(isInteractive);
        barChart.setPinchZoom(isInteractive);
        barChart.setDoubleTapToZoomEnabled(isInteractive);
        barChart.setHighlightPerTapEnabled(isInteractive);
        barChart.setHighlightPerDragEnabled(false);
        barChart.getDescription().setText("");
        barChart.setNoDataText(TranslationManager.getInstance().translate("API_Charts_No_Data"));
        barChart.setOnChartValueSelectedListener(this);
        barChart.setGridBackgroundColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.primary));

        // The highlighter is shared with the custom renderer so both use the same stacked-bar
        // highlight.
        highlighter = new StackedBarHighlighter(barChart);
        barChart.setHighlighter(highlighter);
        chartRenderer = new CustomBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler(), highlighter);
        barChart.setRenderer(chartRenderer);

        barChart.getLegend().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.axis_label));
        xAxis.setAxisLineColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.axis));
        xAxis.setAxisLineWidth(1f);
        xAxis.setYOffset(5f);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(30);
        leftAxis.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.axis_label));
        leftAxis.setGridColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.axis_grid));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setXOffset(8f);
        leftAxis.setLabelCount(5);
        leftAxis.setDrawAxisLine(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        chartCard.setVisibility(View.VISIBLE);
        chartCard.addView(barChart, layoutParams);
    }

    /**
     * Returns zero-valued labels in display order; a period code other than 1, 2 or 3 gives an
     * empty map.
     */
    private Map<String, Float> buildPeriodLabels() {
        Map<String, Float> periodLabels = new LinkedHashMap<String, Float>();

        // startCal is advanced while the week labels are built.
        Calendar startCal = energySpanInfo.getPeriodStartDate();
        Calendar endCal = energySpanInfo.getPeriodEndDate();

        int period = energySpanInfo.getTimePeriod();

        switch (period) {
            case 1:
                // One label per day of the week, starting at the period start
                SimpleDateFormat sdf = new SimpleDateFormat("EEE");
                for (int i = 0; i < 7; i++) {
                    String label = sdf.format(startCal.getTime()).toUpperCase();
                    periodLabels.put(label, 0f);
                    startCal.add(Calendar.DATE, 1);
                }
                break;
            case 2:
                // One label per day of the end date's month, e.g. 28 labels for a non-leap
                // February.
                for (int i = 1; i <= endCal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    periodLabels.put(Integer.toString(i).toUpperCase(), 0f);
                }
                break;
            case 3:
                // One label per month, "1" to "12".
                for (int i = 1; i <= 12; i++) {
                    periodLabels.put(Integer.toString(i).toUpperCase(), 0f);
                }
                break;
        }

        return periodLabels;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) { }

    /**
     * Opens the single-session screen with request code 399, handled in onActivityResult; the
     * appliance name and id are added only when the session's UUID matches a stored appliance.
     */
    private ApplianceSessionListener sessionClickListener = new ApplianceSessionListener() {
        @Override
        public void onApplianceSession(ApplianceSession applianceSession) {
            Intent intent = new Intent(getContext(), EVChargingHistorySingleSessionActivity.class);
            intent.putExtra("site_id", solarField.getSiteId());
            intent.putExtra("ev_charger_id", selreRoId);
            intent.putExtra("appliance_session", applianceSession);
            String siteApplianceUUID = applianceSession.getSiteApplianceUUID();
            if (siteApplianceUUID != null) {
                ApplianceDetail applianceDetail = applianceDetails.get(siteApplianceUUID);
                if (applianceDetail != null) {
                    intent.putExtra("appliance_name", applianceDetail.getName());
                    intent.putExtra("appliance_id", applianceDetail.getApplianceId());
                }
            }
            intent.putExtra("time_zone", solarField.getLocation().getTimeZone());
            startActivityForResult(intent, 399);
        }
    };

    /**
     * Cached history is looked up by pager position and period code; showChart, showHistory and
     * the app bar update run only on a cache hit, otherwise the history is requested.
     */
    private void refreshChart() {
        if (ChargingHistoryCache.getInstance().hasHistory(pagerPosition, energySpanInfo.getTimePeriod())) {
            showChart();
            showHistory(ChargingHistoryCache.getInstance().getHistory(pagerPosition, energySpanInfo.getTimePeriod()));
            updateHostVisibility(true);
        } else {
            loadHistory();
        }
    }

    private void showChart() {
        if (viewSwitcher.getDisplayedChild() != 1) {
            viewSwitcher.setDisplayedChild(1);
        }
    }

    private Callback<ChargingHistoryNew> historyCallback = new Callback<ChargingHistoryNew>() {
        @Override
        public void onFailure(Call<ChargingHistoryNew> call, Throwable t) {
            // Cancelled calls, such as those replaced by a newer loadHistory, are not logged.
            if (!call.isCanceled()) {
                AppLogger.debug("ChargingHistory call failed: " + t.getMessage());
                t.printStackTrace();
            }
        }

        @Override
        public void onResponse(Call<ChargingHistoryNew> call, Response<ChargingHistoryNew> response) {
            // Responses that arrive after the fragment is no longer active are dropped.
            if (!AndroidUiUtils.isFragmentActive(ChargingHistoryFragment.this)) {
                return;
            }

            if (response.isSuccessful()) {
                ChargingHistoryNew chargingHistory = response.body();
                // An empty or session-less response is neither cached nor shown. The switcher
                // stays on its first child, so onStart and onConnected will try again.
                if (chargingHistory == null || chargingHistory.getApplianceSessions() == null || chargingHistory.getApplianceSessions().isEmpty()) {
                    return;
                }
                // timeUnit holds the unit chosen by loadHistory for the request.
                switch (timeUnit) {
                    case WEEK:
                        ChargingHistoryCache.getInstance().cacheWeekHistory(chargingHistory, pagerPosition);
                        break;
                    case MONTH:
                        ChargingHistoryCache.getInstance().cacheMonthHistory(chargingHistory, pagerPosition);
                        break;
                    case YEAR:
                        ChargingHistoryCache.getInstance().cacheYearHistory(chargingHistory, pagerPosition);
                        break;
                }
                showHistory(chargingHistory);
                showChart();
                updateHostVisibility(true);
            }
        }
    };

    /**
     * timeUnit is reset and then set from the period code, which also picks the start and end
     * dates sent to the API.
     */
    private void loadHistory() {
        timeUnit = null;
        long startDateInMillis = 0;
        long endDateInMillis = 0;
        switch (energySpanInfo.getTimePeriod()) {
            case 1:
                timeUnit = ChargingHistory.ChargingHistoryTimeUnit.WEEK;
                startDateInMillis = energySpanInfo.getPeriodStartDate().getTimeInMillis();
                endDateInMillis = energySpanInfo.getPeriodEndDate().getTimeInMillis();
                break;
            case 2:
                timeUnit = ChargingHistory.ChargingHistoryTimeUnit.MONTH;
                startDateInMillis = energySpanInfo.getPeriodStartDate().getTimeInMillis();
                endDateInMillis = energySpanInfo.getPeriodEndDate().getTimeInMillis();
                break;
            case 3:
                timeUnit = ChargingHistory.ChargingHistoryTimeUnit.YEAR;
                startDateInMillis = energySpanInfo.getPeriodStartDate().getTimeInMillis();
                endDateInMillis = energySpanInfo.getPeriodEndDate().getTimeInMillis();
                break;
        }

        // Both bounds are worked out in GMT: the start moves to 00:00:00.000 and the end to
        // 23:59:59.999 of their GMT days, so the whole last day is included.
        Calendar startDateCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar endDateCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        startDateCal.setTimeInMillis(startDateInMillis);
        endDateCal.setTimeInMillis(endDateInMillis);

        startDateCal.set(Calendar.HOUR_OF_DAY, 0);
        startDateCal.set(Calendar.MINUTE, 0);
        startDateCal.set(Calendar.SECOND, 0);
        startDateCal.set(Calendar.MILLISECOND, 0);

        endDateCal.set(Calendar.HOUR_OF_DAY, 23);
        endDateCal.set(Calendar.MINUTE, 59);
        endDateCal.set(Calendar.SECOND, 59);
        endDateCal.set(Calendar.MILLISECOND, 999);

        // Cancelling lets the earlier call's failure be recognised as a cancel and left unlogged.
        if (historyCall != null) {
            historyCall.cancel();
        }
        // The unit is sent by enum name, e.g. "WEEK".
        historyCall = HomeAutomationClient.getInstance().getApi2().getChargingHistory(solarField.getSiteId(), selreRoId, startDateCal.getTimeInMillis(), endDateCal.getTimeInMillis(), timeUnit.name());
        CallUtils.enqueue(historyCall, historyCallback);
    }

    @Override
    public void onNothingSelected() { }

    @Override
    public void onConnected() {
        // Same guard as onStart, so regaining the connection retries only while no history has
        // been shown.
        if (solarField != null && viewSwitcher.getDisplayedChild() != 1) {
            refreshChart();
        }
    }

    /**
     * chartCard must be bound before setupChart, which adds the chart to it.
     */
    private void bindViews(View view) {
        viewSwitcher = view.findViewById(ViewIds.graph_viewSwitcher);
        chartCard = view.findViewById(ViewIds.chart_card);
        analyticsView = view.findViewById(ViewIds.ev_history_analytics_view);
        sessionsView = view.findViewById(ViewIds.ev_history_session_view);
        TextView placeHolder = view.findViewById(ViewIds.history_no_data_placeholder);
        placeHolder.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_No_Data_Available"));

        setupChart();
    }

    /**
     * Adds a set of zero-height bars, one per label, so grouping always has at least two data sets
     * to lay out.
     */
    private void addDummyDataSet(List<IBarDataSet> dataSets, int periodLabelsSize) {
        ArrayList<BarEntry> dummyEntries = new ArrayList<>();
        for (int i = 0; i < periodLabelsSize; i++) {
            dummyEntries.add(i, new BarEntry(i, 0f));
        }
        BarDataSet dataSet = new BarDataSet(dummyEntries, "dummy");
        dataSet.setDrawValues(false);
        dataSets.add(dataSet);
    }

    /**
     * Needs the fragment added; refreshes the session adapter and analytics view, then redraws the
     * chart from the given history.
     */
    public void redraw(ChargingHistoryNew chargingHistory) {
        if (chargingHistory != null && isAdded()) {
            sessionsView.refreshAdapter();
            analyticsView.refresh();
            drawChart(chargingHistory);
        }
    }

    /**
     * Runs only while the fragment is visible and attached to an activity, which is then cast to
     * ChargingHistoryHost.
     */
    private void updateHostVisibility(boolean isVisible) {
        if (getActivity() != null && isUserVisible) {
            ((ChargingHistoryHost) getActivity()).setAppBarVisible(isVisible);
        }
    }

    /**
     * A null list keeps the previous map; appliances without a UUID are left out of the map but
     * are still passed to selectAppliances.
     */
    private void storeApplianceDetails(List<ApplianceDetail> applianceDetailList) {
        if (applianceDetailList != null) {
            applianceDetails.clear();
            for (ApplianceDetail applianceDetail : applianceDetailList) {
                if (applianceDetail.getSiteApplianceUUID() != null) {
                    applianceDetails.put(applianceDetail.getSiteApplianceUUID(), applianceDetail);
                }
            }
            ChargingHistoryCache.getInstance().selectAppliances(applianceDetailList);
        }
    }

    /**
     * Takes the highest periodic total across all appliances, selected or not; starting from 0
     * keeps the result at 0 or more, and energy is converted to kWh, e.g. 45000 becomes 45.
     */
    private float getMaxTotal(List<ApplianceDetail> applianceDetailList) {
        String valuesType = ChargingHistoryCache.getInstance().getMetricType() != null
                && ChargingHistoryCache.getInstance().getMetricType() != ChargingHistoryAnalyticsView.MetricType.DISTANCE
                    ? "Energy" : "Distance";

        float max = 0;
        for (ApplianceDetail applianceDetail : applianceDetailList) {
            ApplianceStatistics applianceStatistics = applianceDetail.getApplianceStatistics(valuesType);
            if (applianceStatistics != null) {
                for (AppliancePeriodicStatistics statistics: applianceStatistics.getAppliancePeriodicStatistics()) {
                    max = Math.max(max, statistics.getTotalValue());
                }
            }
        }
        if (valuesType.equals("Energy")) {
            max /= 1000;
        }
        return max;
    }
}
