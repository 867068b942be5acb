// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the value under a touch: the entry whose x is nearest the touched x, over all visible,
 * highlight-enabled sets; among sets with an equally near x, the one drawn nearest the touch.
 */
public class ChartHighlighter<T extends BarLineScatterCandleBubbleDataProvider> implements IHighlighter {

    protected T mChart;
    protected List<Highlight> mHighlightBuffer = new ArrayList<>();

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        MPPointD pos = getValsForTouch(x, y);
        float xVal = (float) pos.x;
        MPPointD.recycleInstance(pos);
        return getHighlightForX(xVal, x, y);
    }

    /**
     * The chart values (left axis) under the pixel (x, y).
     */
    protected MPPointD getValsForTouch(float x, float y) {
        return mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(x, y);
    }

    protected Highlight getHighlightForX(float xVal, float x, float y) {
        List<Highlight> candidates = getHighlightsAtXValue(xVal, x, y);
        if (candidates.isEmpty()) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        // This stub picks the smallest horizontal pixel gap, with the vertical gap only as a
        // tie-break and no distance limit; MPAndroidChart takes the straight-line pixel distance
        // and returns null beyond the chart's maximum highlight distance.
        for (Highlight h : candidates) {
            float dx = Math.abs(h.getXPx() - x);
            float dy = Math.abs(h.getYPx() - y);
            if (best == null || dx < bestDx || (dx == bestDx && dy < bestDy)) {
                best = h;
                bestDx = dx;
                bestDy = dy;
            }
        }
        return best;
    }

    protected List<Highlight> getHighlightsAtXValue(float xVal, float x, float y) {
        mHighlightBuffer.clear();
        ChartData<?> data = getData();
        if (data == null) {
            return mHighlightBuffer;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            if (set == null || !set.isVisible() || !set.isHighlightEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Entry e = set.getEntryForXValue(xVal, Float.NaN);
            if (e == null) {
                continue;
            }
            MPPointD px = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY());
            mHighlightBuffer.add(new Highlight(e.getX(), e.getY(), (float) px.x, (float) px.y, i, set.getAxisDependency()));
            MPPointD.recycleInstance(px);
        }
        return mHighlightBuffer;
    }

    protected ChartData<?> getData() {
        return mChart.getData();
    }
}
