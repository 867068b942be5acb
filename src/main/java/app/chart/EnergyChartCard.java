/*
 * Draws a card's daily energy line chart, lets the user tap a point to mark it, and shows one
 * legend entry for each series drawn. bind must run first. For the daily span it builds the chart
 * inside the card, and for every span it stores the visibility map. updateCharts then fills the
 * chart from the payload, sets the unit label, hides the series the map switches off, and shows
 * the chart. For other spans bind creates no chart and updateCharts only stores the data. A tap
 * adds a one-point highlight data set after the real ones, and dataSetCount marks where the real
 * sets end, so the highlight can be found and removed again.
 */
package app.chart;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppSession;
import app.resources.ColorResources;
import app.resources.LayoutRes;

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
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.common.utils.barchart.AxisPercentFormatter;
import com.evnelio.common.utils.barchart.CustomLineChart;
import com.evnelio.common.utils.barchart.EnergyMarkerView;
import com.evnelio.common.utils.barchart.TimeAxisFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyChartCard extends  ChartCardBase implements OnChartValueSelectedListener, Marker {

    private CustomLineChart lineChart;

    /**
     * The number of real series added by the last populateChart. Any data set at this index or
     * later is the temporary highlight set.
     */
    private int dataSetCount;

    /**
     * Marker colors come from the data set at dataSetIndex; stackIndex is ignored.
     */
    private EnergyMarkerView.StackColorProvider colorProvider = new EnergyMarkerView.StackColorProvider() {
        @Override
        public int getStackColor(int dataSetIndex, int stackIndex) {
            // Reads the chart's current data, so it only works once data has been set.
            return lineChart.getData().getDataSetByIndex(dataSetIndex).getColor();
        }
    };

    /**
     * Maps a series label to its visibility setting and is replaced on each bind. applyVisibility
     * looks up each drawn label in it.
     */
    private Map<String, ChartDataSetVisibilityMap> visibilityMap = new HashMap<>();

    /**
     * Whether the showChart call made from updateCharts animates the x axis.
     */
    private boolean animateOnLoad;

    public EnergyChartCard(View root, Context context, boolean interactive, EnergySpanInfo spanInfo, boolean animateOnLoad) {
        super(root, context, interactive, spanInfo);
        this.animateOnLoad = animateOnLoad;
    }

    private void populateChart(DashboardCharts charts) {
        if(charts == null) {
            return;
        }

        int entryCount = 0;
        // Points kept per series for each period. Daily keeps 97, one more than the 96 quarter
        // hours in a day. Weekly keeps 7. Monthly keeps the number of days in the end date's
        // month. Yearly keeps 12. Any other period leaves the count at 0, and then every point is
        // dropped.
        switch (energySpanInfo.getTimePeriod()){
            case 0:
                entryCount = 97;
                break;

            case 1:
                entryCount = 7;
                break;

            case 2:
                entryCount = energySpanInfo.getPeriodEndDate().getActualMaximum(Calendar.DAY_OF_MONTH);
                break;

            case 3:
                entryCount = 12;
                break;
        }

        List<String> xValues = new ArrayList<>();
        for(int i = 0; i < entryCount; i++){
            xValues.add(String.valueOf(i + 1));
        }

        boolean hasSeries = false;

        dataSetCount = 0;

        // This first pass only checks whether any category has points. If none has, the unit label
        // is hidden and the method returns before setData, so the chart keeps its previous data.
        if (charts.getPowerEnergyIntervals() != null) {
            for(Map.Entry<String, PowerEnergyCategory> entry : charts.getPowerEnergyIntervals().entrySet()) {
                if(entry.getValue().getDateSeries() != null && entry.getValue().getDateSeries().size() > 0) {
                    hasSeries = true;
                    break;
                }
            }
        }


        if (!hasSeries) {
            powerUnitLabel.setVisibility(View.INVISIBLE);
            return;
        }
        else {
            powerUnitLabel.setVisibility(View.VISIBLE);
        }


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // Series are drawn in this fixed order, and other categories in the payload are ignored.
        // The legend order and the data set indexes follow this list.
        List<String> keys = new ArrayList<>();

        if(charts.getPowerEnergyIntervals().get("solarProduction") != null){
            keys.add("solarProduction");
        }

        if(charts.getPowerEnergyIntervals().get("systemProduction") != null){
            keys.add("systemProduction");
        }

        if(charts.getPowerEnergyIntervals().get("consumption") != null){
            keys.add("consumption");
        }

        if(charts.getPowerEnergyIntervals().get("selfConsumption") != null){
            keys.add("selfConsumption");
        }

        if (charts.getPowerEnergyIntervals().get("volthera") != null) {
            keys.add("volthera");
        }


        for(String key : keys) {

            // A listed category whose series is null or empty is skipped and adds no data set.
            if(charts.getPowerEnergyIntervals().get(key).getDateSeries() == null || charts.getPowerEnergyIntervals().get(key).getDateSeries().size() == 0){
                continue;
            }

            ArrayList<Entry> values = new ArrayList<>();
            // Negative readings are replaced by this floor of 0, which matches the left axis
            // minimum set in createChart.
            float minValue = 0.0f;

            // a series made only of zeros gets no data set
            boolean zeroValue = true;
            for(DateSeries series : charts.getPowerEnergyIntervals().get(key).getDateSeries()){
                // Points beyond the slot count are dropped. For example, a daily series with 100
                // readings keeps only its first 97.
                if(values.size() == entryCount) {
                    break;
                }

                if(zeroValue) {
                    if(series.getValue() > 0) {
                        zeroValue = false;
                    }
                }

                // The x value comes from the slot computed from the reading's date, not from the
                // reading's position in the list.
                values.add(new Entry(getChunkIndex(series.getDate()), series.getValue() >= 0 ? series.getValue() : minValue));
            }

            if(values.size() > 0 && !zeroValue) {
                LineDataSet set;

                // Counted only when a data set is added.
                dataSetCount++;
                set = new LineDataSet(values, key);
                set.setLineWidth(1f);
                set.setDrawCircles(false);
                set.setDrawCircleHole(false);
                set.setDrawFilled(true);
                set.setFillColor(getSeriesColor(key));
                // An alpha of 179 out of 255 makes the fill about 70% opaque.
                set.setFillAlpha(179);
                set.setColor(getSeriesColor(key));
                set.setDrawValues(false);
                set.setCubicIntensity(0.08f);
                set.setDrawHighlightIndicators(false);
                // Tap highlighting follows the interactive flag, matching the touch settings made
                // in createChart.
                set.setHighlightEnabled(interactive);
                set.setLabel(key);
                dataSets.add(set);
            }
        }

        // The legend is rebuilt from the sets actually added, so it lists only series that passed
        // the empty and all-zero checks.
        legendLayout.removeAllViews();
        for(int i = 0; i < dataSets.size(); i++) {
            addLegendItem(dataSets.get(i).getColor(), dataSets.get(i).getLabel());
        }

        // If every series was dropped, the legend ends up empty but the chart keeps its previous
        // data.
        if(dataSets.size() == 0) {
            return;
        }

        LineData data = new LineData(dataSets);
        lineChart.setData(data);
        lineChart.invalidate();
    }


    /**
     * Acts on the daily chart only. It hides each set whose label the map marks as invisible, and
     * it only ever hides sets, never shows them again. Only indexes below the map's size are
     * checked, and each label checked must have an entry in the map.
     */
    protected void applyVisibility() {
        if(energySpanInfo.getTimePeriod() == 0) {
            if(lineChart.getLineData() == null) {
                return;
            }
            for(int i = 0; i < visibilityMap.size(); i++) {
                if (lineChart.getLineData().getDataSetByIndex(i) != null) {
                    String key = lineChart.getLineData().getDataSetByIndex(i).getLabel();
                    if (!visibilityMap.get(key).getVisible()) {
                        lineChart.getLineData().getDataSetByIndex(i).setVisible(false);
                    }
                }
            }

            // notifyDataSetChanged makes the chart recompute its bounds after the visibility
            // change, then invalidate redraws it.
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }

    public CustomLineChart getChart() {
        return lineChart;
    }

    @Override
    public void onNothingSelected() {
        // Clearing the selection on a daily chart removes the highlight set that sits after the
        // real series.
        if(energySpanInfo.getTimePeriod() == 0) {
            if (lineChart.getData().getDataSetCount() > dataSetCount) {
                lineChart.getData().removeDataSet(dataSetCount);
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        }
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

      // drop the highlight set added by the previous selection
      if(lineChart.getData().getDataSetCount() > dataSetCount) {
        lineChart.getData().removeDataSet(dataSetCount);
      }

      // If the tapped set is no longer there, the marker is cleared and nothing is added.
      if(lineChart.getData().getDataSetByIndex(highlight.getDataSetIndex()) == null) {
        lineChart.setMarker(null);
        return;
      }

      // createHighlightSet reads by list position, so the tapped entry's position is looked up
      // first. An entry not found adds no highlight, but the earlier one was already removed.
      int entryIndex = lineChart.getData().getDataSetByIndex(highlight.getDataSetIndex()).getEntryIndex(entry);
      if(entryIndex < 0) {
        return;
      }

      // The highlight is a one-point copy of the tapped entry, drawn as a 4-size circle in the
      // source series' color.
      LineDataSet set = createHighlightSet(lineChart.getData().getDataSetByIndex(highlight.getDataSetIndex()), entryIndex);
      set.setDrawValues(false);
      set.setCircleColor(lineChart.getData().getDataSetByIndex(highlight.getDataSetIndex()).getColor());
      set.setCircleSize(4);
      set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
      set.setDrawCircles(true);

      // A new marker is built on each tap with the tapped series' color. colorProvider supplies
      // colors looked up by data set index.
      EnergyMarkerView mv = new EnergyMarkerView(context, LayoutRes.marker_view, energySpanInfo,
        lineChart.getData().getDataSetByIndex(highlight.getDataSetIndex()).getColor(), null);
      mv.setCallback(colorProvider);
      mv.setViewPortHandler(lineChart.getViewPortHandler());

      lineChart.setMarker(mv);
      // Added last, so its index equals dataSetCount, which is what the removal in both selection
      // callbacks depends on.
      lineChart.getLineData().addDataSet(set);
      lineChart.invalidate();

    }


    public void bind(View.OnClickListener onClickListener, Map<String, ChartDataSetVisibilityMap> visibilityMap) {
        if(energySpanInfo.getTimePeriod() == 0) {
            // Only the daily span gets a chart. For other spans lineChart stays null, and the
            // daily checks in updateCharts and showChart keep it from being used.
            lineChart = createChart(chartCard, onClickListener);
        }
        setVisibilityMap(visibilityMap);
    }


    private CustomLineChart createChart(LinearLayout chartCard, View.OnClickListener clickListener) {

        CustomLineChart chart = new CustomLineChart(context);
        // On versions before Lollipop the chart is drawn without hardware acceleration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            chart.setHardwareAccelerationEnabled(false);
        }

        // Dragging, horizontal zoom, pinch zoom, double-tap zoom and tap highlighting follow the
        // interactive flag. Vertical zoom and drag highlighting stay off in every case.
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


        // Static cards hand clicks to the given listener, since they take no taps for
        // highlighting.
        if(!interactive) {
            chart.setOnClickListener(clickListener);
        }

        Legend legend = chart.getLegend();
        legend.setEnabled(false);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(context, ColorResources.axis_label));
        xAxis.setAxisLineColor(ContextCompat.getColor(context, ColorResources.axis));
        xAxis.setAxisLineWidth(2f);
        xAxis.setGridColor(ContextCompat.getColor(context, ColorResources.axis_grid));
        xAxis.setGridLineWidth(1f);
        xAxis.setYOffset(5f);
        xAxis.setCenterAxisLabels(false);
        xAxis.setGranularity(1f);
        // The axis formatter turns x slot values into time labels using the period type and the
        // period start time. With granularity 1, labels fall only on whole slots.
        xAxis.setValueFormatter(new TimeAxisFormatter(energySpanInfo.getTimePeriod(), energySpanInfo.getPeriodStartDate().getTimeInMillis(), null));
        xAxis.setLabelCount(7);

        // The right axis is switched off, then the variable is reused for the left axis. That axis
        // starts at 0 and leaves 30% headroom above the highest value.
        YAxis leftAxis = chart.getAxisRight();
        leftAxis.setEnabled(false);

        leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(30f);
        leftAxis.setTextColor(ContextCompat.getColor(context, ColorResources.axis_label));
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, ColorResources.axis));
        leftAxis.setAxisLineWidth(2f);
        leftAxis.setGridColor(ContextCompat.getColor(context, ColorResources.axis_grid));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setXOffset(8f);
        leftAxis.setValueFormatter(new AxisPercentFormatter());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        chartCard.setVisibility(View.VISIBLE);
        // The chart fills the card and is added after any views already in it.
        chartCard.addView(chart, layoutParams);

        return chart;
    }


    public void updateCharts(DashboardCharts charts) {
        // The payload is stored for every span, but only the daily span goes on to draw.
        this.chartData = charts;
        if(energySpanInfo.getTimePeriod() == 0) {
            populateChart(charts);
            // The unit symbol is chosen from the left axis maximum computed for the new data, so
            // this must run after populateChart.
            powerUnitLabel.setText(UnitFormatter.getUnitSymbol(lineChart.getAxisLeft().mAxisMaximum,  energySpanInfo.getTimePeriod() == 0));
            applyVisibility();
            // Animates only if animation was requested at construction. Otherwise it does a plain
            // redraw.
            showChart(energySpanInfo.getTimePeriod() == 0 && animateOnLoad);
        }
    }

    private LineDataSet createHighlightSet(ILineDataSet sourceSet, int valueIndex) {
      ArrayList<Entry> values = new ArrayList<>();
      // Copies x and y into a new entry, so the highlight set shares no entry object with the
      // source set.
      values.add(new Entry(sourceSet.getEntryForIndex(valueIndex).getX(),  sourceSet.getEntryForIndex(valueIndex).getY()));
      LineDataSet set = new LineDataSet(values, sourceSet.getLabel());
      // Colors, circle radius, circle drawing and highlight color come from the source set.
      // onValueSelected then overrides the circle settings.
      set.setColors(sourceSet.getColors());
      set.setCircleRadius(sourceSet.getCircleRadius());
      set.setDrawCircles(sourceSet.isDrawCirclesEnabled());
      set.setHighLightColor(sourceSet.getHighLightColor());

      return set;
    }

    private void addLegendItem(int color, String label) {
        if(context == null) {
            return;
        }

        TextView legendItem = new TextView(context);
        // The tag keeps the raw series key, while the shown text may be replaced by a translation.
        legendItem.setTag(label);

        // Keys are matched ignoring case. A key with no match here is shown as it is.
        if(label.equalsIgnoreCase("selfConsumption")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_Self_Cosnumption");
        }
        else if(label.equalsIgnoreCase("consumption")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_Consumption_Title");
        }
        else if(label.equalsIgnoreCase("solarProduction")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_Production_Title");
        }
        else if(label.equalsIgnoreCase("systemProduction")) {
            label = TranslationManager.getInstance().translate("API_Dashboard_System_Production");
        }

        legendItem.setText(label.equalsIgnoreCase("volthera") ? "volthera" : label);
        legendItem.setTextColor(ContextCompat.getColor(context, ColorResources.text_tertiary));
        legendItem.setTextSize(12);
        legendItem.setPadding(10,0,10, 0);
        legendItem.setCompoundDrawablePadding((int)AndroidUiUtils.dpToPx(4f, context));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float corner = AndroidUiUtils.dpToPx(2f, context);
        // Eight radii, two per corner, round all four corners of the 12 dp color swatch drawn to
        // the left of the text.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{corner, corner, corner, corner, corner, corner, corner, corner}, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRectShape);
        bgDrawable.getPaint().setColor(color);
        bgDrawable.getPaint().setStrokeJoin(Paint.Join.ROUND);
        bgDrawable.setIntrinsicHeight((int) AndroidUiUtils.dpToPx(12, context));
        bgDrawable.setIntrinsicWidth((int) AndroidUiUtils.dpToPx(12, context));
        legendItem.setCompoundDrawablesWithIntrinsicBounds(bgDrawable, null, null, null);
        legendLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        legendLayout.addView(legendItem, layoutParams);
    }

    public void showChart(boolean animate) {
        // Moves the switcher to its second child, but only if that child is not already shown.
        if(viewSwitcher.getDisplayedChild() != 1) {
            viewSwitcher.setDisplayedChild(1);
        }
        if(energySpanInfo.getTimePeriod() == 0) {
            if(animate) {
                // Runs the x-axis animation over 1500 milliseconds.
                lineChart.animateX(1500);
            }
            else {
                lineChart.invalidate();
            }
        }
    }

    public void setVisibilityMap(Map<String, ChartDataSetVisibilityMap> visibilityMap) {
        this.visibilityMap = visibilityMap;
    }
}
