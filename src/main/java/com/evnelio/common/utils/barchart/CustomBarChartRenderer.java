/*
 * Draws highlight rectangles for a bar chart, replacing the base renderer's version. For each
 * Highlight it finds the entry, then either covers the whole bar from 0 to the entry's value or,
 * for a stacked entry, only the segment from the highlighter's range at the highlight's stack
 * index. The rectangle is built in value space, transformed to pixels and drawn with the data
 * set's highlight colour and alpha.
 */
package com.evnelio.common.utils.barchart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Highlights the stack segment of a stacked bar with the ranges that the chart's
 * StackedBarHighlighter builds, so the drawn segment is the one that the touch picked.
 */
public class CustomBarChartRenderer extends BarChartRenderer {

    private final StackedBarHighlighter highlighter;

    public CustomBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler,
                                  StackedBarHighlighter highlighter) {
        super(chart, animator, viewPortHandler);
        this.highlighter = highlighter;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();
        if (barData == null) {
            return;
        }
        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());
            // Data sets that are missing or have highlighting turned off draw nothing.
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());
            // Entries outside the visible x range are skipped so no rectangle is drawn off the
            // chart.
            if (!isInBoundsX(e, set)) {
                continue;
            }
            // Plain bars have no ranges, so they keep the whole-bar default below.
            Range[] ranges = e.isStacked() ? highlighter.getStackRanges(e) : null;
            float y1 = e.getY();
            // With y2 at 0 the rectangle spans the bar from the baseline to its value.
            float y2 = 0f;
            // An out-of-range stack index, e.g. −1 for a tap on the bar as a whole, falls back to
            // the whole bar. With ranges [0,3] and [3,5], index 1 draws 3 to 5.
            if (ranges != null && high.getStackIndex() >= 0 && high.getStackIndex() < ranges.length) {
                y1 = ranges[high.getStackIndex()].from;
                y2 = ranges[high.getStackIndex()].to;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            // Half the bar width on each side of the entry's x gives a rectangle as wide as the
            // bar.
            prepareBarHighlight(e.getX(), y1, y2, barData.getBarWidth() / 2f, trans);
            // Stores where the highlight was drawn on the Highlight, so markers can be placed at
            // it.
            setHighlightDrawPos(high, mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }
}
