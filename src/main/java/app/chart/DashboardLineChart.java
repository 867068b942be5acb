/*
 * Draws the power and energy categories of a DashboardCharts model as filled line series on a
 * CustomLineChart inside a dashboard card. It does this only for the day period (time period 0);
 * for every other period the chart is never created and the card is hidden. initChart must run
 * first, because it builds the chart and stores the per-label visibility map that setCharts later
 * reads. setCharts then rebuilds the series through updateLineData, sets the unit label from the
 * left axis maximum, hides the series the map marks invisible and redraws. Taps go to
 * onValueSelected, which keeps at most one extra single-point set after the series sets to circle
 * the chosen value.
 */
package app.chart;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.core.AppSession;
import app.resources.ColorResources;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.evnelio.common.models.ChartDataSetVisibilityMap;
import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.DateSeries;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.PowerEnergyCategory;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.common.utils.barchart.AxisPercentFormatter;
import com.evnelio.common.utils.barchart.CustomLineChart;
import com.evnelio.common.utils.barchart.TimeAxisFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * spanInfo, cardView, context, interactive, powerUnitView and charts are not declared here; they
 * come from ChartCard.
 */
public class DashboardLineChart extends ChartCard implements OnChartValueSelectedListener, Marker{

    /**
     * Stays null unless initChart runs for the day period; the day-only branches of setCharts,
     * syncVisibility and invalidateChart dereference it.
     */
    private CustomLineChart chart;
    /**
     * Keyed by series label, which is the category key such as "consumption"; syncVisibility looks
     * each drawn set's label up here.
     */
    private Map<String, ChartDataSetVisibilityMap> visibilityMap = new HashMap<>();
    /**
     * Combined with the day check to form the flag passed to invalidateChart.
     */
    private boolean autoRefresh;
    private int visibleSeriesCount;

    public DashboardLineChart(View cardView, Context context, boolean interactive, EnergySpanInfo spanInfo, boolean autoRefresh, SolarField solarField) {
        super(cardView, context, interactive, spanInfo);
        this.autoRefresh = autoRefresh;
    }

    /**
     * Builds at most one LineDataSet per category key. Keys that are missing are skipped, and so
     * are series with no strictly positive value, so the set indices depend on which keys are
     * present. If no category holds a dated point, it hides the unit label and returns without
     * replacing the chart's data.
     */
    private void updateLineData(DashboardCharts charts) {
        if(charts == null) {
            return;
        }


        // Caps the entries per series. An unmatched period leaves 0, and then the loop below
        // breaks before adding anything, so no set is built. The month period uses the day count
        // of the month that holds the period end date, e.g. 29 for a leap-year February.
        int dataSetSize = 0;

        // time periods: 0 = day, 1 = week, 2 = month, 3 = year
        switch (spanInfo.getTimePeriod()) {
            case 0:
                dataSetSize = 97;
                break;
            case 1:
                dataSetSize = 7;
                break;
            case 2:
                dataSetSize = spanInfo.getPeriodEndDate().getActualMaximum(Calendar.DATE);
                break;
            case 3:
                dataSetSize = 12;
                break;
            default:
                break;

        }

        ArrayList<String> xVals = new ArrayList<String>();
        for (int k = 0; k < dataSetSize; k++) {
            xVals.add(String.valueOf(k+1));
        }

        boolean isChartHasData = false;
        // Counts series whose data set is actually added to the chart; onValueSelected uses this
        // count as the index of its highlight set.
        visibleSeriesCount = 0;
        // Only decides whether anything at all is drawn; a single non-empty series of any category
        // is enough, even one whose values are all zero.
        if(charts.getPowerEnergyIntervals() != null) {
            for (Map.Entry<String, PowerEnergyCategory> entry : charts.getPowerEnergyIntervals().entrySet()) {
                if (entry.getValue().getDateSeries() != null && entry.getValue().getDateSeries().size() > 0) {
                    isChartHasData = true;
                    break;
                }
            }
        }

        if (isChartHasData) {
            powerUnitView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's layout space, so the card does not
            // shift when data returns.
            powerUnitView.setVisibility(View.INVISIBLE);
            return;
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        List<String> seriesListRender = new ArrayList<>();
        // This fixed order sets the data set indices: solarProduction, systemProduction,
        // consumption, selfConsumption, volthera. onValueSelected relies on the series sets coming
        // before its highlight set.
        if(charts.getPowerEnergyIntervals().get("solarProduction") != null) {
            seriesListRender.add("solarProduction");
        }
        if(charts.getPowerEnergyIntervals().get("systemProduction") != null) {
            seriesListRender.add("systemProduction");
        }
        if(charts.getPowerEnergyIntervals().get("consumption") != null) {
            seriesListRender.add("consumption");
        }
        if(charts.getPowerEnergyIntervals().get("selfConsumption") != null) {
            seriesListRender.add("selfConsumption");
        }
        if(charts.getPowerEnergyIntervals().get("volthera") != null) {
            seriesListRender.add("volthera");
        }
        for (String key : seriesListRender) {
            boolean clipData;
            if ((charts.getPowerEnergyIntervals().get(key).getDateSeries() != null)
                    && (charts.getPowerEnergyIntervals().get(key).getDateSeries().size() != 0)) {
                clipData = true;
            } else {
                clipData = false;
            }
            if (clipData) {
                ArrayList<Entry> yVals = new ArrayList<Entry>();
                boolean emptySet = true;
                float entryVal = 0;
                for (DateSeries ds : charts.getPowerEnergyIntervals().get(key).getDateSeries()) {
                    // Points past the cap are dropped; with the weekly cap of 7, an eighth point
                    // is ignored.
                    if (yVals.size() == dataSetSize) {
                        break;
                    }
                    if (emptySet) {
                        if (ds.getValue() > 0) {
                            emptySet = false;
                        }
                    }
                    // Negative values are drawn as 0, matching the left axis minimum. emptySet
                    // clears only on a strictly positive value, so [-2, 0, 0] yields no set, while
                    // [-2, 0, 3] yields the y values 0, 0, 3.
                    entryVal = 0;
                    if(ds.getValue() >= 0) {
                        entryVal = ds.getValue();
                    }

                    // The x value comes from getSlotIndex on the point's date, not from its
                    // position in the list.
                    yVals.add(new Entry(getSlotIndex( ds.getDate()), entryVal));
                }
                if ((yVals.size() > 0) && (emptySet == false)) {
                    LineDataSet linedataSet = new LineDataSet(yVals, key);
                    linedataSet.setLineWidth(1);
                    linedataSet.setDrawCircles(false);
                    linedataSet.setDrawCircleHole(false);
                    linedataSet.setDrawFilled(true);
                    linedataSet.setFillDrawable(getGradientDrawable(key));
                    linedataSet.setFillAlpha(0);
                    linedataSet.setColor(getFillColor(key));

                    linedataSet.setDrawValues(false);
                    linedataSet.setCubicIntensity(0.08f);
                    linedataSet.setDrawHighlightIndicators(false);
                    // Only interactive cards let a tap highlight this series.
                    linedataSet.setHighlightEnabled(interactive);
                    linedataSet.setLabel(key);
                    dataSets.add(linedataSet);
                    visibleSeriesCount++;
                }
            }
        }

        for(int dsl=0; dsl < dataSets.size(); dsl++) {
            handleSeriesLabel(dataSets.get(dsl).getColor(), dataSets.get(dsl).getLabel());
        }

        // With no set built, the chart keeps whatever data it showed before.
        if(dataSets.size()==0)
            return;

        // setData makes the chart recompute its axis ranges, which setCharts reads right after to
        // pick the unit label.
        LineData data = new LineData(dataSets);
        chart.setData(data);
        chart.invalidate();
    }

    private void handleSeriesLabel(int color, String label) {
    }

    /**
     * Only the day period gets a chart, but the visibility map is stored for every period.
     */
    public void initChart(final View.OnClickListener onClickListener, Map<String, ChartDataSetVisibilityMap> map) {
        switch (spanInfo.getTimePeriod()) {
            case 0:
                chart = createChart(cardView, onClickListener);
                break;
            default:
                break;
        }

        setVisibilityMap(map);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // drop the previously added highlight set, which sits after the series sets
        if(chart.getLineData().getDataSetCount() > visibleSeriesCount){
            chart.getLineData().removeDataSet(visibleSeriesCount);
        }
        // After the removal above, the set count is back to visibleSeriesCount. A highlight that
        // pointed at the removed set's index therefore finds no set and clears the marker.
        if(chart.getLineData().getDataSetByIndex(h.getDataSetIndex())==null) {
            chart.setMarker(null);
            return;
        }
        // createHighlightSet reads the entry at slot x, so the set must have an entry there.
        if((chart.getLineData().getDataSetByIndex(h.getDataSetIndex())).getEntryForXValue(e.getX(), Float.NaN) == null)
            return;

        // The cast truncates x to a whole slot before the single point is built.
        LineDataSet set = createHighlightSet(chart.getLineData().getDataSetByIndex(h.getDataSetIndex()), (int) e.getX());
        set.setDrawValues(false);

        // The circle takes the tapped series' color, so the dot matches its line.
        set.setCircleColor(chart.getLineData().getDataSetByIndex(h.getDataSetIndex()).getColor());
        set.setCircleSize(4f);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawCircles(true);

        // Appended last, so its index equals visibleSeriesCount; the removal at the top of this
        // method relies on that.
        chart.getLineData().addDataSet(set);
        chart.invalidate();
    }

    /**
     * Returns a one-point set at x = index, with y read from the series' entry looked up at that
     * x. It copies the series' label, colors, circle radius, circle flag and highlight color, and
     * the caller then overrides the circle settings.
     */
    private LineDataSet createHighlightSet(ILineDataSet lineDataSet, int index) {
        List<Entry> subset = new ArrayList<Entry>();
        subset.add(new Entry(index, lineDataSet.getEntryForXValue(index, Float.NaN).getY()));
        LineDataSet dataSet = new LineDataSet(subset, lineDataSet.getLabel());
        dataSet.setColors(lineDataSet.getColors());
        dataSet.setCircleRadius(lineDataSet.getCircleRadius());
        dataSet.setDrawCircles(lineDataSet.isDrawCirclesEnabled());
        dataSet.setHighLightColor(lineDataSet.getHighLightColor());
        return dataSet;
    }

    private CustomLineChart createChart(LinearLayout cardView, final View.OnClickListener onClickListener) {
        CustomLineChart chart = new CustomLineChart(context);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            chart.setHardwareAccelerationEnabled(false);
        }
        //set style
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
        chart.setGridBackgroundColor(ContextCompat.getColor((AppSession.getInstance().getContext()), ColorResources.primary));
        // A non-interactive card acts as a button that forwards its clicks to the caller's
        // listener.
        if(!interactive) {
            chart.setOnClickListener(onClickListener);
        }
        Legend l = chart.getLegend();

        l.setEnabled(false);


        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTextColor(ContextCompat.getColor(context, ColorResources.light_black));
        xl.setAxisLineColor(ContextCompat.getColor(context, ColorResources.black));
        xl.setAxisLineWidth(2f);
        xl.setDrawGridLines(false);
        xl.setCenterAxisLabels(false);
        // A granularity of 1 keeps labels on whole slots; the formatter turns a slot into text
        // using the period type and the period start time in milliseconds.
        xl.setGranularity(1f);
        xl.setValueFormatter(new TimeAxisFormatter(spanInfo.getTimePeriod(), spanInfo.getPeriodStartDate().getTimeInMillis(), null));
        xl.setTextSize(12f);
        xl.setLabelCount(5);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        // The floor at 0 matches the clamping of negative values; setSpaceTop(30) leaves 30
        // percent headroom above the tallest value.
        leftAxis.setAxisMinimum(0);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(30);
        leftAxis.setTextColor(ContextCompat.getColor(context, ColorResources.light_black));
        leftAxis.setAxisLineWidth(2f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setXOffset(8);
        leftAxis.setValueFormatter(new AxisPercentFormatter());
        leftAxis.setTextSize(12f);
        leftAxis.setLabelCount(5);


        // add the chart on UI
        LinearLayout.LayoutParams wrapParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The card is made visible and the chart is added to fill it in both directions.
        cardView.setVisibility(View.VISIBLE);
        cardView.addView(chart,wrapParams);
        return chart;
    }

    public void setCharts(DashboardCharts charts) {
        // Stored on the inherited field for every period, even when nothing is drawn.
        this.charts = charts;

        switch (spanInfo.getTimePeriod()) {
            case 0:
                cardView.setVisibility(View.VISIBLE);
                updateLineData(charts);
                // mAxisMaximum is the range from the chart's current data. If updateLineData
                // returned early, it still holds the value from the earlier data.
                powerUnitView.setText(UnitFormatter.getUnitSymbol(chart.getAxisLeft().mAxisMaximum, spanInfo.getTimePeriod() == 0));
                syncVisibility();
                invalidateChart(spanInfo.getTimePeriod() == 0 && autoRefresh);
                break;
            default:
                this.cardView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only hides sets and never shows them. Each update builds fresh sets that start visible, so a
     * series hidden before appears again once its map flag is true.
     */
    protected void syncVisibility() {

        switch (spanInfo.getTimePeriod()) {
            case 0:
                if(chart.getLineData() == null) {
                    break;
                }
                // The index runs up to the map's size, so with three labels in the map only sets 0
                // to 2 are checked; an index with no set returns null and is skipped.
                for(int i = 0; i<visibilityMap.size();i++){
                    if(chart.getLineData().getDataSetByIndex(i) != null) {
                        String label = chart.getLineData().getDataSetByIndex(i).getLabel();
                        if(!visibilityMap.get(label).getVisible()) {
                            chart.getLineData().getDataSetByIndex(i).setVisible(false);
                        }
                    }
                }
                // Refreshes the chart's derived state after the visibility flags change, then
                // redraws.
                chart.notifyDataSetChanged();
                chart.invalidate();

                break;
            default:

                break;
        }

    }
    public void invalidateChart(boolean clear) {
        switch (spanInfo.getTimePeriod()) {
            case 0:
                chart.invalidate();
                break;
            default:
                break;
        }
    }


    /**
     * Keeps the caller's map itself, so later changes the caller makes to it take effect at the
     * next syncVisibility.
     */
    public void setVisibilityMap(Map<String, ChartDataSetVisibilityMap> map) {
        this.visibilityMap = map;
    }
}
