/*
 * Touch highlighter for bar charts that resolves a touch to a single stack segment. getHighlight
 * defers to BarHighlighter only when the chart has data. For stacked entries, getStackedHighlight
 * rebuilds segment ranges with getStackRanges, picks a segment with getClosestStackIndex and
 * anchors the highlight at that segment's top in pixels.
 */
package com.evnelio.common.utils.barchart;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.BarHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointD;

public class StackedBarHighlighter extends BarHighlighter {

    public StackedBarHighlighter(BarDataProvider chart) {
        super(chart);
    }

    /**
     * Positive values stack up from zero, and negative values fill upward from the negated
     * negative sum; values [-2, 3, -1] give (-3,-1), (0,3) and (-1,0).
     */
    public Range[] getStackRanges(BarEntry barEntry) {

        Range[] ranges = barEntry.getRanges();
        float[] values = barEntry.getYVals();

        // Non-stacked or empty entries return the entry's own ranges unchanged.
        if (values == null || values.length == 0) {
            return ranges;
        } else {

            ranges = new Range[values.length];

            float negRemain = -barEntry.getNegativeSum();
            // positive values stack upward from zero
            float posRemain = 0.0f;

            for (int i = 0; i < ranges.length; i++) {

                float value = values[i];

                if (value < 0) {
                    ranges[i] = new Range(negRemain, negRemain + Math.abs(value));
                    negRemain += Math.abs(value);
                } else {
                    ranges[i] = new Range(posRemain, posRemain + value);
                    posRemain += value;
                }
            }
        }
        return ranges;
    }

    @Override
    protected int getClosestStackIndex(Range[] ranges, float value) {
        // With no ranges segment 0 is chosen; with no range holding the value, the nearest one.
        if (ranges == null || ranges.length == 0) {
            return 0;
        }
        for (int i = 0; i < ranges.length; i++) {
            Range range = ranges[i];

            if (range.contains(value)) {
                return i;
            }
        }

        // When no range holds the value, the nearest range by gap wins, and ties keep the earlier
        // index; ranges (0,3) and (3,5) with value 6 give gaps 3 and 1, so index 1 is chosen.
        int closest = 0;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < ranges.length; i++) {
            float distance = value < ranges[i].from ? ranges[i].from - value : value - ranges[i].to;
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = i;
            }
        }
        return closest;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        ChartData chartData = mChart.getBarData();
        //get value for touch coordinates
        double val = getValsForTouch(x, y).y;

        // Returns null when the chart has no bar data or no data sets.
        if (chartData != null && chartData.getDataSetCount() != 0) {
            return super.getHighlight(x, y);
        }

        return null;
    }

    @Override
    public Highlight getStackedHighlight(Highlight high, IBarDataSet set, float xVal, float yVal) {

        BarEntry entry = set.getEntryForXValue(xVal, yVal);

        if (entry == null)
            return null;

        // not stacked
        if (entry.getYVals() == null) {
            // Entries without stacked values keep the incoming highlight unchanged.
            return high;
        } else {
            Range[] ranges = getStackRanges(entry);
            if (ranges.length > 0) {
                int stackIndex = getClosestStackIndex(ranges, yVal);
                // The pixel position is the top of the chosen segment, so the marker appears
                // there.
                MPPointD pixels = mChart.getTransformer(set.getAxisDependency())
                        .getPixelForValues(high.getX(), ranges[stackIndex].to);
                // The highlight keeps the entry's total y but carries the chosen segment index.
                Highlight stackedHighlight = new Highlight(
                        entry.getX(), entry.getY(),
                        (float) pixels.x, (float) pixels.y,
                        high.getDataSetIndex(), stackIndex, high.getAxis());

                // The pooled point is returned only after its coordinates have been copied.
                MPPointD.recycleInstance(pixels);
                return stackedHighlight;
            } else {
                // An empty range array yields no highlight.
                return null;
            }
        }
    }

}
