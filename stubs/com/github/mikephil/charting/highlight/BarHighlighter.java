// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * Bar highlighter: for stacked sets it also picks the touched stack segment.
 */
public class BarHighlighter extends ChartHighlighter<BarDataProvider> {

    public BarHighlighter(BarDataProvider chart) {
        super(chart);
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        Highlight high = super.getHighlight(x, y);
        if (high == null) {
            return null;
        }
        MPPointD pos = getValsForTouch(x, y);
        BarData barData = mChart.getBarData();
        IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
        Highlight result = high;
        if (set != null && set.isStacked()) {
            result = getStackedHighlight(high, set, (float) pos.x, (float) pos.y);
        }
        MPPointD.recycleInstance(pos);
        return result;
    }

    /**
     * The highlight of the stack segment holding yVal, placed at the top of that segment.
     */
    public Highlight getStackedHighlight(Highlight high, IBarDataSet set, float xVal, float yVal) {
        BarEntry entry = set.getEntryForXValue(xVal, yVal);
        if (entry == null) {
            return null;
        }
        if (entry.getYVals() == null) {
            return high;
        }
        Range[] ranges = entry.getRanges();
        if (ranges == null || ranges.length == 0) {
            return null;
        }
        int stackIndex = getClosestStackIndex(ranges, yVal);
        MPPointD pixels = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(high.getX(), ranges[stackIndex].to);
        Highlight stacked = new Highlight(entry.getX(), entry.getY(), (float) pixels.x, (float) pixels.y,
                high.getDataSetIndex(), stackIndex, high.getAxis());
        MPPointD.recycleInstance(pixels);
        return stacked;
    }

    /**
     * Index of the range holding value; values above all ranges give the last, below all the
     * first.
     */
    protected int getClosestStackIndex(Range[] ranges, float value) {
        if (ranges == null || ranges.length == 0) {
            return 0;
        }
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(value)) {
                return i;
            }
        }
        int last = ranges.length - 1;
        return value > ranges[last].to ? last : 0;
    }

    @Override
    protected ChartData<?> getData() {
        return mChart.getBarData();
    }
}
