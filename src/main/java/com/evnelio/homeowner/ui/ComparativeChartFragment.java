/*
 * Shows one comparison bar chart for a CompareEnergyElement passed in the fragment arguments, with
 * one group of bars per x-axis label and one bar per series. onCreateView binds the layout views,
 * then onActivityCreated reads the arguments, builds the chart inside the head layout and fills
 * it, so the views must be bound before the chart is built. populateChart trims and pads the
 * element's series maps in place, turns them into colored bar data sets plus a text legend, and
 * fits each group into one x unit. In non-interactive mode a tap reports the fragment position to
 * the listener; in interactive mode taps highlight bars and show a marker.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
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
import com.evnelio.common.models.ComparetiveChart.CompareEnergyElement;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.common.utils.barchart.AxisPercentFormatter;
import com.evnelio.common.utils.barchart.EnergyMarkerView;
import com.evnelio.common.utils.barchart.EstimatedBarRenderer;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import app.chart.TranslationManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Implements the chart's selection listener so onValueSelected can build a marker for the tapped
 * bar.
 */
public class ComparativeChartFragment extends Fragment implements OnChartValueSelectedListener {

    public static String comparativePrefix = "API_Comparative_";
    public static String estimatedKey = "estimated";
    /**
     * Shared by all instances and refilled by loadGraphColors on every populateChart call; series
     * colors are taken from it counting down from the highest index in use.
     */
    public static int[] graphColors = new int[5];
    private BarChart barChart;
    private ComparativeChartListener positionListener;
    private CompareEnergyElement energyElement;
    private ViewSwitcher chartSwitcher;
    private TextView unitView;
    private LinearLayout chartHead;
    private boolean interactive;
    private ProgressBar progressBar;
    private int fragmentPosition;
    private boolean animateOnShow = true;
    private LinearLayout legendLayout;
    /**
     * Bar data sets keyed by series key, refilled on each populateChart call; a key seen again
     * replaces the earlier set.
     */
    private Map<String, IBarDataSet> dataSetMap;
    private View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports this fragment's position only when a listener has been set and the chart is
            // non-interactive.
            if (positionListener != null && !interactive) {
                positionListener.onPositionClick(fragmentPosition);
            }

        }
    };

    private EnergyMarkerView.StackColorProvider colorProvider = new EnergyMarkerView.StackColorProvider() {
        @Override
        public int getStackColor(int index, int stackIndex) {
            // Reads the data set's color list from its end, so stack 0 maps to the last color;
            // with the single color set by populateChart, stack 0 of any set gives that color.
            return barChart.getData().getDataSetByIndex(index).getColor(barChart.getData().getDataSetByIndex(index).getColors().size() - stackIndex - 1);
        }
    };

    /**
     * Creates the chart in code and adds it to chartHead, so bindViews must have run first. The
     * interactive flag controls drag, horizontal zoom, pinch, double-tap zoom and tap
     * highlighting, while vertical zoom and drag highlighting stay off.
     */
    private void setupChart() {

        barChart = new BarChart(getContext());

        barChart.setDragEnabled(interactive);
        barChart.setScaleYEnabled(false);
        barChart.setScaleXEnabled(interactive);
        barChart.setPinchZoom(interactive);
        barChart.setDoubleTapToZoomEnabled(interactive);

        barChart.setHighlightPerTapEnabled(interactive);
        barChart.setHighlightPerDragEnabled(false);

        barChart.getDescription().setText("");
        barChart.setNoDataText(TranslationManager.getInstance().translate("API_Charts_No_Data"));
        barChart.setOnChartValueSelectedListener(this);

        barChart.setGridBackgroundColor(ContextCompat.getColor(HomeOwnerApplication.getInstance(), R.color.primary));
        // Swaps in the custom bar renderer, built on the chart's own animator and viewport so both
        // stay in step.
        barChart.setRenderer(new EstimatedBarRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler()));
        if (!interactive) {
            // Only the non-interactive chart gets the click listener, which forwards taps as a
            // position click.
            barChart.setOnClickListener(chartClickListener);
        }
        barChart.getLegend().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.axis_label));
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.axis));
        xAxis.setAxisLineWidth(2);
        xAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.axis_grid));
        xAxis.setGridLineWidth(1);
        xAxis.setYOffset(2);
        // Labels are centered under each group, matching groupBars in populateChart, which places
        // one group per x unit starting at 0.
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = barChart.getAxisLeft();
        // Bars start at zero, and the top of the axis gets 30% extra room above the highest bar.
        leftAxis.setAxisMinimum(0);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(30f);
        leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.axis_label));
        leftAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.axis));
        leftAxis.setAxisLineWidth(2);
        leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.axis_grid));
        leftAxis.setGridLineWidth(1);
        leftAxis.setXOffset(8);
        leftAxis.setValueFormatter(new AxisPercentFormatter());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        chartHead.addView(barChart, params);
    }

    /**
     * The index order matters because populateChart hands these colors out from the top index
     * down.
     */
    private void loadGraphColors() {
        graphColors[0] = getResources().getColor(R.color.graph_compare_green);
        graphColors[1] = getResources().getColor(R.color.graph_compare_blue);
        graphColors[2] = getResources().getColor(R.color.graph_compare_red);
        graphColors[3] = getResources().getColor(R.color.graph_compare_orange);
        graphColors[4] = getResources().getColor(R.color.graph_compare_purple);
    }

    /**
     * Fills the chart first so the left axis maximum reflects the new data before it picks the
     * unit symbol shown beside the chart.
     */
    private void refreshChart() {

        populateChart();
        unitView.setText(UnitFormatter.getUnitSymbol(barChart.getAxisLeft().getAxisMaximum(), false));
        animateChart(animateOnShow);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The position is stored with putInt, so the unboxing cast holds; a missing key would
        // yield null and throw a NullPointerException on unboxing.
        energyElement = (CompareEnergyElement) getArguments().get("comparative_energy");
        interactive = getArguments().getBoolean("is_interactive");
        fragmentPosition = (int) getArguments().get("comparative_fragment_position");
        // Created before setupChart and refreshChart because populateChart writes into it.
        dataSetMap = new HashMap<>();

        setupChart();
        refreshChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comparative_view, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // A zero-height bar gets no marker, which also removes any marker left from an earlier
        // selection.
        if (e.getY() == 0) {
            barChart.setMarker(null);
        } else {
            // Same label lookup as the axis labels in populateChart: a translation that still
            // contains _year_ is replaced by the raw x value.
            String key = "API_Comparative_" + energyElement.getTitle() + "_" + energyElement.getxAxis().get((int) e.getX());
            String entryTitle = TranslationManager.getInstance().translate(key);

            if (entryTitle.contains("_year_")) {
                entryTitle = energyElement.getxAxis().get((int) e.getX());
            }
            // Series keys in map iteration order; the highlight's data set index is looked up
            // here, which relies on populateChart having added data sets in that same order.
            ArrayList<String> entriesList = new ArrayList<>(energyElement.getIntervalDataMap().keySet());
            // The series name is appended unless it equals the x label, and the estimated series
            // gets the translated estimated word instead of its raw key; e.g. series 2020 at label
            // Jan gives the translated Jan title followed by " 2020".
            if (!entriesList.get(h.getDataSetIndex()).equalsIgnoreCase(energyElement.getxAxis().get((int) e.getX()))) {
                if (entriesList.get(h.getDataSetIndex()).equalsIgnoreCase(estimatedKey)) {
                    entryTitle = entryTitle.concat(" " + TranslationManager.getInstance().translate("API_Comparative_estimated"));
                } else {
                    entryTitle = entryTitle.concat(" " + entriesList.get(h.getDataSetIndex()));
                }
            }

            // The marker gets the selected series' color and falls back to the raw x value when
            // the title is empty.
            EnergyMarkerView markerView = new EnergyMarkerView(
                    getContext(),
                    R.layout.marker_view,
                    energyElement,
                    barChart.getData().getDataSetByIndex(h.getDataSetIndex()).getColor(),
                    entryTitle.isEmpty() ? energyElement.getxAxis().get((int) e.getX()) : entryTitle);

            markerView.setCallback(colorProvider);

            markerView.setViewPortHandler(barChart.getViewPortHandler());

            barChart.setMarker(markerView);
        }
    }

    /**
     * Returns without change when there is no element or the fragment is not active. It edits the
     * element's x-axis list and interval maps in place, so a later call works on data already
     * trimmed and padded.
     */
    public void populateChart() {

        if (energyElement == null || !AndroidUiUtils.isFragmentActive(this)) {
            return;
        }

        loadGraphColors();

        // A US locale with no grouping lets Float.parseFloat read the text back; values are
        // rounded to at most two decimals, e.g. 12.345678 becomes 12.35.
        NumberFormat fmt = NumberFormat.getInstance(Locale.US);
        fmt.setGroupingUsed(false);
        fmt.setMaximumFractionDigits(2);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        //Get colors values
        int colorIndex = energyElement.getIntervalDataMap().size() - 1;
        // colorIndex is the top color index for the non-estimated series, and diff is how many of
        // them exceed five; e.g. 7 series plus estimated give colorIndex 6, capped to 4, and diff
        // 2, while 3 series give colorIndex 2 and a negative diff.
        int diff = energyElement.getIntervalDataMap().size() - 5;
        if (energyElement.getIntervalDataMap().containsKey(estimatedKey)) {
            colorIndex = colorIndex - 1;
            diff = diff - 1;
        }

        if (colorIndex > 4) {
            colorIndex = 4;
        }

        Iterator iter = energyElement.getIntervalDataMap().entrySet().iterator();
        // Drops the first diff series in map order, each with the x-axis entry equal to its key.
        // The map is changed directly rather than through the iterator, so a fresh iterator is
        // taken after each removal to avoid a ConcurrentModificationException.
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                Map.Entry legendDataEntry = (Map.Entry) iter.next();
                energyElement.getxAxis().remove(legendDataEntry.getKey());

                if (energyElement.getIntervalDataMap().remove(legendDataEntry.getKey()) != null) {
                    iter = energyElement.getIntervalDataMap().entrySet().iterator();
                }
            }
        }

        // Pads each series that starts later than the x axis by giving every label before its
        // string-sorted first timestamp a 0 value; e.g. x axis [a, b, c, d] and series {c, d} give
        // index 2, so a and b are added as 0. A series whose first timestamp is not on the axis
        // gets index -1 and is left as it is.
        for (Map.Entry<String, Map<String, Float>> dataEntry : energyElement.getIntervalDataMap().entrySet()) {
            TreeSet<String> tSet = new TreeSet<String>(dataEntry.getValue().keySet());
            int index = tSet.isEmpty() ? -1 : energyElement.getxAxis().indexOf(tSet.first());
            if (dataEntry.getValue().size() < energyElement.getxAxis().size() && index > 0) {
                for (int i = 0; i < index; i++) {
                    dataEntry.getValue().put(energyElement.getxAxis().get(i), 0f);
                }
            }
        }

        // handle estimated extra time stamps.
        Map<String, Float> estimated = energyElement.getIntervalDataMap().get(estimatedKey);
        // Removes estimated entries in iteration order until there are no more entries than x-axis
        // labels; e.g. 6 entries against 4 labels drop the first two visited.
        if (estimated != null && estimated.size() > energyElement.getxAxis().size()) {
            Iterator<Map.Entry<String, Float>> it = estimated.entrySet().iterator();
            while (it.hasNext()) {
                it.next();
                if (estimated.size() > energyElement.getxAxis().size()) {
                    it.remove();
                }
            }
        }

        // One label per x-axis value, translated from the prefix, chart title and value; a
        // translation containing _year_ falls back to the raw value.
        int left = energyElement.getxAxis().size();
        List<String> chartLabels = new ArrayList<>();
        for (int i = 0; i < left; i++) {

            //Build x axis label.
            String key = comparativePrefix + energyElement.getTitle() + "_" + energyElement.getxAxis().get(i);
            String entryTitle = TranslationManager.getInstance().translate(key);
            if (entryTitle.contains("_year_")) {
                entryTitle = energyElement.getxAxis().get(i);
            }
            chartLabels.add(entryTitle);
        }

        // The legend is rebuilt from scratch together with the data sets.
        legendLayout.removeAllViews();

        for (Map.Entry<String, Map<String, Float>> dataEntry : energyElement.getIntervalDataMap().entrySet()) {
            //create bar data set
            List<BarEntry> intervalDataEntries = new ArrayList<>();
            String key = dataEntry.getKey();

            // Timestamps are sorted as strings, and each bar's x is the timestamp's position in
            // the x axis, or -1 if it is absent.
            TreeSet<String> sortedTimeStamps = new TreeSet<>(dataEntry.getValue().keySet());
            ArrayList<String> arrayList = new ArrayList<>(sortedTimeStamps);
            for (String timeStamp : arrayList) {
                int index = energyElement.getxAxis().indexOf(timeStamp);
                String ts = fmt.format(dataEntry.getValue().get(timeStamp));
                Float val = Float.parseFloat(ts);
                intervalDataEntries.add(new BarEntry(index, val));
            }

            BarDataSet barDataSet = new BarDataSet(intervalDataEntries, "");
            barDataSet.setLabel(key);
            dataSetMap.put(key, barDataSet);

            barDataSet.setDrawValues(false);
            // The estimated series always uses its own color; every other series, even an empty
            // one, takes graphColors at colorIndex and moves the index down by one.
            if (key.equalsIgnoreCase(estimatedKey)) {
                barDataSet.setColor(getResources().getColor(R.color.graph_compare_estimated));
            } else {
                barDataSet.setColor(graphColors[colorIndex]);
                colorIndex--;
            }

            barDataSet.setHighlightEnabled(interactive);

            // Series with no entries are left out of both the chart and the legend.
            if (intervalDataEntries.size() > 0) {
                dataSets.add(barDataSet);

                if (key.equalsIgnoreCase(estimatedKey)) {
                    addLegendItem(barDataSet.getColor(), TranslationManager.getInstance().translate(comparativePrefix + estimatedKey));
                } else {
                    addLegendItem(barDataSet.getColor(), key);
                }
            }
        }
        // A single series gets a zero-valued companion set with one entry per label, so the groups
        // are laid out for two sets.
        if (dataSets.size() == 1) {
            addDummyDataSet(dataSets, chartLabels.size());
        }
        // Each set takes 0.80/n of a unit, and each bar takes that minus the 0.03 bar space, so n
        // sets plus the 0.20 group space span exactly 1.0; e.g. 3 sets give 0.2667 per set and a
        // bar width of 0.2367.
        float groupSpace = 0.80f / (Math.max(dataSets.size(), 2));
        float barSpace = 0.03f;
        float barWidth = groupSpace - 0.03f;
        BarData mBarData = new BarData(dataSets);
        mBarData.setBarWidth(barWidth);

        // With no data sets the chart keeps its no-data text and the unit label is hidden.
        if (mBarData.getDataSetCount() == 0) {
            unitView.setVisibility(View.GONE);
            return;
        }

        barChart.setData(mBarData);
        barChart.getXAxis().setLabelCount(chartLabels.size());
        barChart.getXAxis().setAxisMinimum(0);
        // Group width times label count, e.g. 1.0 × 4 = 4 for four labels, so each label's group
        // fills its own unit from 0.
        barChart.getXAxis().setAxisMaximum(barChart.getBarData().getGroupWidth(0.20f, barSpace) * chartLabels.size());
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(chartLabels));
        // Must come after setData and use the same 0.20 and 0.03 spaces as the width calculation
        // above, or the groups would not line up with the centered labels.
        barChart.groupBars(0, 0.20f, 0.03f);
        barChart.invalidate();
    }

    /**
     * isIndicativeView is stored as the interactive flag and is unboxed, so it must not be null.
     */
    public static ComparativeChartFragment newInstance(
            CompareEnergyElement energyElement,
            Boolean isIndicativeView,
            int fragmentPosition) {

        ComparativeChartFragment fragment = new ComparativeChartFragment();
        Bundle args = new Bundle();
        args.putParcelable("comparative_energy", energyElement);
        args.putBoolean("is_interactive", isIndicativeView);
        args.putInt("comparative_fragment_position", fragmentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the switcher's second child, then either runs a 1 s X and 1.5 s Y animation or just
     * redraws.
     */
    public void animateChart(boolean animate) {

        if (chartSwitcher.getDisplayedChild() != 1) {
            chartSwitcher.setDisplayedChild(1);
        }

        if (animate) {
            barChart.animateXY(1000, 1500, Easing.EaseInOutSine, Easing.EaseInOutQuart);
        } else {
            barChart.invalidate();
        }
    }

    /**
     * Called from onCreateView, before onActivityCreated builds the chart, because setupChart,
     * populateChart and addLegendItem use these views. The progress bar is hidden up front.
     */
    private void bindViews(View view) {

        chartHead = view.findViewById(R.id.comparative_chart_head);
        chartSwitcher = view.findViewById(R.id.comparative_graph_viewSwitcher);

        TextView error = view.findViewById(R.id.comparative_graph_err);
        progressBar = view.findViewById(R.id.comparative_graph_progress);
        legendLayout = view.findViewById(R.id.comparative_chart_legend);
        LinearLayout graphsWrapper = view.findViewById(R.id.comparative_graphs_wrapper);

        unitView = view.findViewById(R.id.comparative_unit);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds dataSize zero-height bars at x positions 0 to dataSize-1, with the data set's default
     * color and no value text.
     */
    private void addDummyDataSet(ArrayList<IBarDataSet> dataSets, int dataSize) {
        ArrayList<BarEntry> dummySet = new ArrayList<>();
        for (int i = 0; i < dataSize; i++) {
            dummySet.add(i, new BarEntry(i, 0));
        }

        BarDataSet set = new BarDataSet(dummySet, "dummy");
        set.setDrawValues(false);
        dataSets.add(set);
    }

    private void addLegendItem(int color, String legend) {

        Context context = getContext();
        // Skips the item when the fragment has no context, which happens when it is detached.
        if (context == null) {
            return;
        }
        TextView legendItem = new TextView(context);
        legendItem.setText(legend);
        legendItem.setTextColor(ContextCompat.getColor(getContext(), R.color.text_tertiary));
        legendItem.setTextSize(10f);
        legendItem.setCompoundDrawablePadding((int) AndroidUiUtils.dpToPx(4, getContext()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);

        // The triangle is used when the legend text equals estimatedKey, ignoring case, or its
        // translated label. Other items get a 10dp rounded square in the series color.
        if (estimatedKey.equalsIgnoreCase(legend)
                || TranslationManager.getInstance().translate(comparativePrefix + estimatedKey).equals(legend)) {
            Drawable estimatedDrawable = getResources().getDrawable(R.drawable.estimated_triangle);
            legendItem.setCompoundDrawablesWithIntrinsicBounds(estimatedDrawable, null, null, null);
        } else {
            float dpToPx = AndroidUiUtils.dpToPx(2, getContext());
            float[] outerRadii = new float[]{dpToPx, dpToPx, dpToPx, dpToPx, dpToPx, dpToPx, dpToPx, dpToPx};
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            shape.getPaint().setColor(color);
            shape.getPaint().setStrokeJoin(Paint.Join.ROUND);
            shape.setIntrinsicHeight((int) AndroidUiUtils.dpToPx(10, getContext()));
            shape.setIntrinsicWidth((int) AndroidUiUtils.dpToPx(10, getContext()));
            legendItem.setCompoundDrawablesWithIntrinsicBounds(shape, null, null, null);
        }
        legendLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        legendLayout.addView(legendItem, params);
    }

    public void setPositionListener(ComparativeChartListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Receives the position given to newInstance when a non-interactive chart is tapped.
     */
    public interface ComparativeChartListener {

        void onPositionClick(int fragmentPosition);
    }
}
