/*
 * Draws a grouped bar chart card of production and consumption per time chunk using
 * MPAndroidChart. initChart creates the chart and takes a shared visibility map, and
 * setBillingPeriod supplies the billing cycle and a day count for billing-cycle spans.
 * updateCharts then rebuilds the data sets through renderCharts and shows the chart through the
 * view switcher. renderCharts turns each series into one entry per chunk, stacks self-consumption
 * with consumption, adds legend swatches and visibility entries, and groups the bars. Selecting a
 * bar attaches a marker whose stack colors come from colorProvider. Time period 0 never creates a
 * chart, so updateCharts then only stores the data.
 */
package app.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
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
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.ChartDataSetVisibilityMap;
import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.DateSeries;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.PowerEnergyCategory;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.common.utils.barchart.AxisPercentFormatter;
import com.evnelio.common.utils.barchart.CustomBarChartRenderer;
import com.evnelio.common.utils.barchart.EnergyMarkerView;
import com.evnelio.common.utils.barchart.StackedBarHighlighter;
import com.evnelio.common.utils.barchart.TimeAxisFormatter;

import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DashboardBarChartCard extends ChartCardBase implements OnChartValueSelectedListener, Marker{

    /**
     * Created only by initChart, and only for time periods other than 0. renderCharts, showChart
     * and the selection callbacks all dereference it.
     */
    private BarChart chart;
    /**
     * The next index handed to a new ChartDataSetVisibilityMap. It is only ever incremented, so
     * indices keep growing across renders.
     */
    private int nextVisibilityIndex = 0;
    /**
     * Maps a stack index onto the data set's color list in reverse. For the consumption set with
     * colors [selfConsumption, consumption], stack index 0 gets color 1 and stack index 1 gets
     * color 0.
     */
    private EnergyMarkerView.StackColorProvider colorProvider = new EnergyMarkerView.StackColorProvider() {
        @Override
        public int getStackColor(int dataSetIndex, int stackIndex) {
            return chart.getData().getDataSetByIndex(dataSetIndex).getColor(chart.getData().getDataSetByIndex(dataSetIndex).getColors().size() - stackIndex - 1);
        }
    };
    /**
     * setVisibilityMap replaces this with the caller's map, so entries added in renderCharts land
     * in that map. A key already present keeps its first entry.
     */
    private Map<String, ChartDataSetVisibilityMap> visibilityMaps = new HashMap<>();
    private BillingCycleData billingCycle;
    private StackedBarHighlighter highlighter;
    private CustomBarChartRenderer renderer;
    /**
     * Day count from setBillingPeriod, used as the chunk count for rollingMonths billing cycles.
     */
    private int billingChunkSize;

    public DashboardBarChartCard(View rootView, Context context, boolean interactive, EnergySpanInfo energySpanInfo, boolean fromMeteredPower) {
        super(rootView, context, interactive, energySpanInfo);
    }


    /**
     * Clears the chart and legend, builds one entry per chunk for each series and then sets the
     * chart data. It returns early if data is null, and without setting data if every series is
     * empty or no value counts as data. In the last two cases the unit label is hidden.
     */
    private void renderCharts(DashboardCharts chartData) {
        if (chartData == null) {
            return;
        }
        chart.clear();
        legendLayout.removeAllViews();
        ArrayList<BarEntry> pvValues = new ArrayList<BarEntry>();
        ArrayList<BarEntry> systemProductionValues = new ArrayList<BarEntry>();
        ArrayList<BarEntry> consumptionValues = new ArrayList<BarEntry>();

        DateSeries systemProductionSeries;
        DateSeries pvSeries;

        DateSeries selfConsumptionSeries;
        DateSeries consumptionSeries;

        PowerEnergyCategory solarProductionValueCat = null;
        PowerEnergyCategory systemProduction = null;

        PowerEnergyCategory selfConsumptionCategoryCat = null;
        PowerEnergyCategory consumptionValueCat = null;

        // Chunk count per period: 12 for period 3, and the number of days in the period-end month
        // for period 2 (30 for a 30-day month). Period 1 gives 7 and period 0 gives 97. Period 4
        // is set by the billing branch, and any other period leaves 0.
        int chunkCount = 0;
        switch (energySpanInfo.getTimePeriod()) {

            case 3: // yearly
                chunkCount = 12;
                break;
            case 2: // monthly
                chunkCount = energySpanInfo.getPeriodEndDate().getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 1: // weekly
                chunkCount = 7;
                break;
            case 0: // daily
                chunkCount = 97;
                break;
            case 4: // billing cycle
                // Without a billing cycle the count stays 0. No entries are then built, every
                // has-values flag stays false, and the method returns with the unit label hidden.
                if (billingCycle != null) {
                    if (billingCycle.getBillingState().equalsIgnoreCase("calendarMonths")) {
                        chunkCount = billingCycle.getChunkSize();
                    } else if (billingCycle.getBillingState().equalsIgnoreCase("rollingMonths")) {
                        chunkCount = billingChunkSize;
                    } else {
                        chunkCount = billingCycle.getChunkSize();
                    }
                }
                break;
        }

        // Labels are 1-based chunk numbers; for example, 12 chunks give labels 1 to 12.
        ArrayList<String> xLabels = new ArrayList<String>();

        for (int i = 0; i < chunkCount; i++) {
            xLabels.add(String.valueOf((i + 1)));
        }

        boolean hasValues = false;

        // This only checks that some category has a non-empty series. Whether any value actually
        // counts is decided by the sweep below.
        if (chartData.getPowerEnergyIntervals() != null)
            for (Map.Entry<String, PowerEnergyCategory> e : chartData.getPowerEnergyIntervals().entrySet()) {
                if (e.getValue().getDateSeries() != null && e.getValue().getDateSeries().size() > 0) {
                    hasValues = true;
                    break;
                }
            }

        if (!hasValues) {
            powerUnitLabel.setVisibility(View.INVISIBLE);
            return;
        } else {
            powerUnitLabel.setVisibility(View.VISIBLE);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        int numberOfSeries = chartData.getPowerEnergyIntervals().size();


        // Keys match case-insensitively. A later key matching the same name replaces the earlier
        // category, and unknown keys are ignored.
        for (Map.Entry<String, PowerEnergyCategory> curr : chartData.getPowerEnergyIntervals().entrySet()) {
            if (curr.getValue() == null || curr.getValue().getDateSeries() == null) {
                continue;
            }
            if (curr.getKey().equalsIgnoreCase("solarProduction")) {
                solarProductionValueCat = curr.getValue();
            } else if (curr.getKey().equalsIgnoreCase("systemProduction")) {
                systemProduction = curr.getValue();
            } else if (curr.getKey().equalsIgnoreCase("consumption")) {
                consumptionValueCat = curr.getValue();
            } else if (curr.getKey().equalsIgnoreCase("selfConsumption")) {
                selfConsumptionCategoryCat = curr.getValue();
            }
            numberOfSeries = Math.max(numberOfSeries, curr.getValue().getDateSeries().size());
        }


        boolean hasSystemProductionValues = false;
        boolean hasSolarProductionValues = false;

        boolean hasConsumptionValues = false;
        boolean hasSelfConsumptionValues = false;


        //get the values in one sweep
        for (int i = 0; i < chunkCount; i++) {
            // Chunk i reads element i of each series, or nothing when that series is shorter. So
            // every set gets exactly chunkCount entries, at x = 0 to chunkCount - 1.
            if (solarProductionValueCat != null && solarProductionValueCat.getDateSeries().size() > i) {
                pvSeries = solarProductionValueCat.getDateSeries().get(i);
            } else {
                pvSeries = null;
            }
            if (systemProduction != null && systemProduction.getDateSeries().size() > i) {
                systemProductionSeries = systemProduction.getDateSeries().get(i);
            } else {
                systemProductionSeries = null;
            }

            if (consumptionValueCat != null && consumptionValueCat.getDateSeries().size() > i) {
                consumptionSeries = consumptionValueCat.getDateSeries().get(i);
            } else {
                consumptionSeries = null;
            }
            if (selfConsumptionCategoryCat != null && selfConsumptionCategoryCat.getDateSeries().size() > i) {
                selfConsumptionSeries = selfConsumptionCategoryCat.getDateSeries().get(i);
            } else {
                selfConsumptionSeries = null;
            }

            // Negative or missing values become zero bars. A value of exactly 0 still marks a
            // production series as present, while the consumption flags below need a value above
            // 0.
            if (pvSeries != null && pvSeries.getValue() >= 0) {
                pvValues.add(new BarEntry(i, pvSeries.getValue().floatValue()));
                hasSolarProductionValues = true;
            } else {
                pvValues.add(new BarEntry(i, 0));
            }

            if (systemProductionSeries != null && systemProductionSeries.getValue() >= 0) {
                systemProductionValues.add(new BarEntry(i, systemProductionSeries.getValue().floatValue()));
                hasSystemProductionValues = true;
            } else {
                systemProductionValues.add(new BarEntry(i, 0));
            }

            //consumption stacking..
            float[] stackedValues = new float[2];
            // Stack slot 0 holds self-consumption and slot 1 holds consumption, matching the
            // colors and stack labels set later. A missing series leaves its slot at 0.
            if (selfConsumptionSeries != null) {
                stackedValues[0] = selfConsumptionSeries.getValue().floatValue() >= 0 ? selfConsumptionSeries.getValue().floatValue() : 0;
                if (!hasSelfConsumptionValues && stackedValues[0] > 0) {
                    hasSelfConsumptionValues = true;
                }
            }
            if (consumptionSeries != null) {
                stackedValues[1] = consumptionSeries.getValue().floatValue() >= 0 ? consumptionSeries.getValue().floatValue() : 0;
                if (!hasConsumptionValues && stackedValues[1] > 0) {
                    hasConsumptionValues = true;
                }
            }

            consumptionValues.add(new BarEntry(i, stackedValues));
        }

        //if no series has values, don't render chart at all.
        if (!hasSystemProductionValues && !hasSolarProductionValues && !hasConsumptionValues && !hasSelfConsumptionValues) {
            powerUnitLabel.setVisibility(View.INVISIBLE);
            return;
        }

        //pad the values with leading zeroes when the first entry doesn't start at x = 0
        if (systemProductionValues.size() > 0 && systemProductionValues.get(0).getX() > 0) {
            // Example: a first entry at x = 3 inserts zero entries at x = 0, 1 and 2 ahead of it.
            int delta = (int) systemProductionValues.get(0).getX();
            for (int i = 0; i < delta; i++) {
                systemProductionValues.add(i, new BarEntry(i, 0));
            }
        }

        if (pvValues.size() > 0 && pvValues.get(0).getX() > 0) {
            int delta = (int) pvValues.get(0).getX();
            for (int i = 0; i < delta; i++) {
                pvValues.add(i, new BarEntry(i, 0));
            }
        }

        if (consumptionValues.size() > 0 && consumptionValues.get(0).getX() > 0) {
            int delta = (int) consumptionValues.get(0).getX();
            for (int i = 0; i < delta; i++) {
                consumptionValues.add(i, new BarEntry(i, 0));
            }
        }


        // Each set that is added takes the next visibility index and a legend swatch. The set
        // object is built even when it is not added.
        BarDataSet barDataSet1 = new BarDataSet(pvValues, "solarProduction");
        barDataSet1.setColor(getSeriesColor("solarProduction"));
        barDataSet1.setDrawValues(false);
        barDataSet1.setHighlightEnabled(interactive);
        if (hasSolarProductionValues) {
            dataSets.add(barDataSet1);
            addLegendLabel(barDataSet1.getColor(), "solarProduction");
            ChartDataSetVisibilityMap vm = new ChartDataSetVisibilityMap(nextVisibilityIndex++, true);
            if (visibilityMaps.get("solarProduction") == null) {
                visibilityMaps.put("solarProduction", vm);
            }
        }
        // The fallback system-production set reuses the solarProduction label and color. It is
        // added only if some system production value counted.
        barDataSet1 = new BarDataSet(systemProductionValues, "solarProduction");
        barDataSet1.setColor(getSeriesColor("solarProduction"));
        barDataSet1.setDrawValues(false);
        barDataSet1.setHighlightEnabled(interactive);
        if (hasSystemProductionValues && !hasSolarProductionValues) {
            dataSets.add(barDataSet1);
            addLegendLabel(barDataSet1.getColor(), "solarProduction");
            ChartDataSetVisibilityMap vm = new ChartDataSetVisibilityMap(nextVisibilityIndex++, true);
            if (visibilityMaps.get("systemProduction") == null) {
                visibilityMaps.put("systemProduction", vm);
            }
        }

        // Added only when some consumption value is above 0; self-consumption alone adds nothing.
        // It takes two visibility indices, one for consumption and one for selfConsumption. The
        // selfConsumption legend label appears only if a self-consumption value counted.
        BarDataSet batteryDataSet = new BarDataSet(consumptionValues, "consumption");
        batteryDataSet.setDrawValues(false);
        batteryDataSet.setHighlightEnabled(interactive);

        int[] colors = new int[2];

        colors[0] = getSeriesColor("selfConsumption");
        colors[1] = getSeriesColor("consumption");

        batteryDataSet.setColors(colors);
        String[] labels = new String[2];
        labels[0] = "selfConsumption";
        labels[1] = "consumption";
        batteryDataSet.setStackLabels(labels);

        if (hasConsumptionValues) {
            dataSets.add(batteryDataSet);
            ChartDataSetVisibilityMap vm = new ChartDataSetVisibilityMap(nextVisibilityIndex++, true);

            if (visibilityMaps.get("consumption") == null) {
                visibilityMaps.put("consumption", vm);
            }
            addLegendLabel(getSeriesColor("consumption"), "consumption");
            if (hasSelfConsumptionValues) {
                addLegendLabel(getSeriesColor("selfConsumption"), "selfConsumption");
            }
            vm = new ChartDataSetVisibilityMap(nextVisibilityIndex++, true);

            if (visibilityMaps.get("selfConsumption") == null) {
                visibilityMaps.put("selfConsumption", vm);
            }
        }


        // With a single set, a zero-valued dummy set is added so each group holds two bars.
        // onValueSelected shows no marker for the dummy set.
        if (dataSets.size() == 0) {
            return;
        } else if (dataSets.size() == 1) {
            addDummyDataSet(dataSets, xLabels.size());
        }

        float barSpace = 0.0f;
        float groupSpace = 0.2f;
        // The width keeps each group 1 unit wide. With 2 sets each bar is 0.8 / 2 = 0.4, and 2 *
        // 0.4 + 0.2 = 1.0. With 3 sets each bar is about 0.267, which again gives 1.0.
        float barWidth = ((1f - groupSpace) / Math.max(dataSets.size(), 2)) - barSpace;

        BarData data = new BarData(dataSets);
        data.setBarWidth(barWidth);
        // Groups start at x = 0, which the axis minimum and the centered labels from createChart
        // rely on.
        data.groupBars(0.0f, groupSpace, barSpace);
        chart.setData(data);


        if (energySpanInfo.getTimePeriod() == 4) {

            // Billing cycles thin the labels by count: under 16 chunks show all, under 32 show
            // half, under 64 show a quarter, and otherwise a sixth. For example, 30 chunks give 15
            // labels. Period 2 shows half (31 gives 15), and other periods show all.
            if (xLabels.size() < 16) {
                chart.getXAxis().setLabelCount(xLabels.size());
            } else if (xLabels.size() < 32) {
                chart.getXAxis().setLabelCount(xLabels.size() / 2);
            } else if (xLabels.size() < 64) {
                chart.getXAxis().setLabelCount(xLabels.size() / 4);
            } else {
                chart.getXAxis().setLabelCount(xLabels.size() / 6);
            }
        } else {
            chart.getXAxis().setLabelCount(energySpanInfo.getTimePeriod() == 2 ? xLabels.size() / 2 : xLabels.size());
        }

        chart.getXAxis().setAxisMinimum(0);
        // Group width times the chunk count; for example, 12 yearly chunks give an axis maximum of
        // 12.
        chart.getXAxis().setAxisMaximum(chart.getBarData().getGroupWidth(groupSpace, barSpace) * xLabels.size());
        // Periods 2 and 3 show the 1-based chunk numbers. Other periods format x with
        // TimeAxisFormatter, using the period start and the billing cycle.
        chart.getXAxis().setValueFormatter(energySpanInfo.getTimePeriod() == 2 || energySpanInfo.getTimePeriod() == 3 ? new IndexAxisValueFormatter(xLabels) : new TimeAxisFormatter(energySpanInfo.getTimePeriod(), energySpanInfo.getPeriodStartDate().getTimeInMillis(), billingCycle));
        chart.invalidate();
        // The unit symbol follows the left axis maximum computed from the new data. The flag
        // passed is true only for time period 0.
        powerUnitLabel.setText(UnitFormatter.getUnitSymbol(chart.getAxisLeft().mAxisMaximum, energySpanInfo.getTimePeriod() == 0 ? true : false));
    }

    public BarChart getChart() {
        return chart;
    }

    /**
     * Refreshes and redraws the chart when the selection is cleared.
     */
    @Override
    public void onNothingSelected() {
        this.chart.notifyDataSetChanged();
        this.chart.invalidate();
    }

    /**
     * No marker is shown for the dummy set or for a bar with y = 0. Otherwise a new
     * EnergyMarkerView is built for each selection with the set's first color, and colorProvider
     * supplies the per-stack colors for stacked bars.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (chart.getBarData().getDataSetByIndex(h.getDataSetIndex()).getLabel().equalsIgnoreCase("dummy")) {
            chart.setMarker(null);
        } else if (h != null && h.getY() == 0) {
            chart.setMarker(null);
        } else {
            EnergyMarkerView mv = new EnergyMarkerView(context, LayoutRes.marker_view, energySpanInfo, chart.getData().getDataSetByIndex(h.getDataSetIndex()).getColor(), billingCycle);
            mv.setCallback(colorProvider);
            mv.setViewPortHandler(chart.getViewPortHandler());
            chart.setMarker(mv);
        }
    }

    /**
     * Must run before updateCharts. It creates the chart (except for time period 0) and stores the
     * visibility map that renderCharts writes to.
     */
    public void initChart(View.OnClickListener listener, Map<String, ChartDataSetVisibilityMap> visibilityMaps) {
        if (energySpanInfo.getTimePeriod() != 0) {
            chart = createChart(chartCard, listener);
        }
        setVisibilityMap(visibilityMaps);
    }

    /**
     * Dragging, zooming and tap highlighting all follow interactive, while vertical scaling and
     * drag highlighting are always off. A non-interactive chart forwards clicks to listener
     * instead. The built-in legend is disabled because renderCharts fills legendLayout, and the
     * renderer shares the stacked-bar highlighter.
     */
    private BarChart createChart(LinearLayout parent, View.OnClickListener listener) {

        BarChart chart = new BarChart(context);
        chart.setDragEnabled(interactive);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(interactive);
        chart.setPinchZoom(interactive);
        chart.setDoubleTapToZoomEnabled(interactive);
        chart.setHighlightPerTapEnabled(interactive);
        chart.setHighlightPerDragEnabled(false);
        chart.getDescription().setText("");
        chart.setNoDataText(TranslationManager.getInstance().translate("API_Charts_No_Data"));
        chart.setOnChartValueSelectedListener(this);

        chart.setGridBackgroundColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.primary));

        highlighter = new StackedBarHighlighter(chart);
        chart.setHighlighter(highlighter);
        renderer = new CustomBarChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(), highlighter);
        chart.setRenderer(renderer);

        if (!interactive) {
            chart.setOnClickListener(listener);
        }
        Legend l = chart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(context, ColorResources.axis_label));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, ColorResources.axis));
        xAxis.setAxisLineWidth(2f);
        xAxis.setGridColor(ContextCompat.getColor(context, ColorResources.axis_grid));
        xAxis.setGridLineWidth(1f);
        xAxis.setYOffset(5f);
        // Centered labels with granularity 1 place each label in the middle of a 1-unit-wide bar
        // group.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        // The zero baseline matches the zero bars used for missing or negative values. The axis
        // leaves 30 percent headroom above the tallest bar.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(30f);
        leftAxis.setTextColor(ContextCompat.getColor(context, ColorResources.axis_label));
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, ColorResources.axis));
        leftAxis.setAxisLineWidth(2f);
        leftAxis.setGridColor(ContextCompat.getColor(context, ColorResources.axis_grid));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setXOffset(8f);

        AxisPercentFormatter formatter = new AxisPercentFormatter();
        leftAxis.setValueFormatter(formatter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        parent.setVisibility(View.VISIBLE);
        parent.addView(chart, params);
        return chart;
    }

    /**
     * Stores the data, then for periods other than 0 rebuilds the chart and shows it without
     * animation. For period 0 only the data is stored.
     */
    public void updateCharts(DashboardCharts chartData) {
        this.chartData = chartData;
        if (energySpanInfo.getTimePeriod() != 0) {
            renderCharts(chartData);
            showChart(false);
        }
    }


    /**
     * Builds zero entries at x = 0 to length - 1, labelled dummy so that selection can recognise
     * the set.
     */
    private void addDummyDataSet(ArrayList<IBarDataSet> dataSets, int length) {

        ArrayList<BarEntry> pvValues = new ArrayList<BarEntry>();
        for (int i = 0; i < length; i++) {
            pvValues.add(i, new BarEntry(i, 0));
        }

        BarDataSet barDataSet = new BarDataSet(pvValues, "dummy");
        barDataSet.setDrawValues(false);
        dataSets.add(barDataSet);

    }

    /**
     * Switches to child 1, the chart, if it is not already shown. The chart then animates along x
     * for 1500 ms or just redraws; period 0 skips this step because no chart exists.
     */
    public void showChart(boolean animated) {
        if (viewSwitcher.getDisplayedChild() != 1) {
            viewSwitcher.setDisplayedChild(1);
        }
        if (energySpanInfo.getTimePeriod() != 0) {
            if (animated) {
                chart.animateX(1500);
            } else {
                chart.invalidate();
            }
        }
    }

    /**
     * The tag keeps the untranslated key, so a label can be found by series name. The three known
     * keys are shown translated and any other label is shown as given. The swatch is a 12 dp
     * square with 2 dp rounded corners in the series color.
     */
    private void addLegendLabel(int color, String label) {
        if (context == null) {
            return;
        }
        TextView text = new TextView(context);
        text.setTag(label);
        if (label.equalsIgnoreCase("selfConsumption")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_Self_Cosnumption");
        } else if (label.equalsIgnoreCase("consumption")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_Consumption_Title");
        } else if (label.equalsIgnoreCase("solarProduction")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_System_Production");
        }
        text.setText(label);
        text.setTextColor(ContextCompat.getColor(context, ColorResources.text_tertiary));
        text.setTextSize(12);
        text.setPadding(10, 0, 10, 0);
        text.setCompoundDrawablePadding((int) AndroidUiUtils.dpToPx(4, context));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        float radius = AndroidUiUtils.dpToPx(2, context);
        ShapeDrawable ovalDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        ovalDrawable.getPaint().setColor(color);

        ovalDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        ovalDrawable.setIntrinsicHeight((int) AndroidUiUtils.dpToPx(12, context));
        ovalDrawable.setIntrinsicWidth((int) AndroidUiUtils.dpToPx(12, context));
        text.setCompoundDrawablesWithIntrinsicBounds(ovalDrawable, null, null, null);
        legendLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        legendLayout.addView(text, params);
    }

    public void setVisibilityMap(Map<String, ChartDataSetVisibilityMap> visibilityMaps) {
        this.visibilityMaps = visibilityMaps;
    }

    /**
     * Stores the cycle, which is used for chunk counting and for axis and marker formatting. It
     * also counts the days between the GMT start and end timestamps for rollingMonths cycles. Call
     * it before updateCharts so that renderCharts sees the new values.
     */
    public void setBillingPeriod(BillingCycleData currentBillingCycle, long periodStart, long periodEnd) {
        billingCycle = currentBillingCycle;
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        start.setTimeInMillis(periodStart);
        end.setTimeInMillis(periodEnd);

        billingChunkSize = DateUtils2.countDaysInclusive(start, end);
    }
}
