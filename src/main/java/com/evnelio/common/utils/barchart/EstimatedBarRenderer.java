/*
 * Bar renderer that draws data sets labelled "estimated" (in any case) as filled triangles instead
 * of rectangles, and highlights those bars with the same shape. drawDataSet fills the renderer's
 * bar buffer for such a set, converts it to pixels and draws one triangle for each visible bar;
 * other sets go to BarChartRenderer. drawHighlighted rebuilds each highlighted bar's rectangle and
 * draws a triangle or a rectangle depending on the set's label.
 */
package com.evnelio.common.utils.barchart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class EstimatedBarRenderer extends BarChartRenderer {

    /**
     * Compared with data set labels ignoring case; because it is public and not final, reassigning
     * it changes which sets are drawn as triangles.
     */
    public static String ESTIMATED_LABEL = "estimated";

    public EstimatedBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Draws a triangle with its apex at (x, y) that opens to the right edge between y ± 0.75 ×
     * width; for example, width 40 at (100, 300) gives (100,300), (140,330) and (140,270).
     */
    public void drawHatch(Canvas c, float width, float x, float y, Paint paint) {
        final float spaceHeight = 0.75f * width;
        final float space = Utils.convertDpToPixel(5);

        // Changes the style of the caller's paint, including mHighlightPaint when called from
        // drawHighlighted.
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        path.reset();

        path.moveTo(x, y);
        path.lineTo(x + width, y + spaceHeight);
        path.lineTo(x + width, y - spaceHeight);

        // This second subpath lies along the triangle's right edge and encloses no extra area.
        path.moveTo(x + width, y - spaceHeight);
        path.lineTo(x + width, y + spaceHeight);
        path.close();
        c.drawPath(path, paint);

        path.reset();
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        if (dataSet.getLabel().equalsIgnoreCase(ESTIMATED_LABEL)) {
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            mShadowPaint.setColor(dataSet.getBarShadowColor());
            mBarBorderPaint.setColor(dataSet.getBarBorderColor());
            mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

            final float phaseX = mAnimator.getPhaseX();
            final float phaseY = mAnimator.getPhaseY();

            // initialize the buffer
            BarBuffer buffer = mBarBuffers[index];
            buffer.setPhases(phaseX, phaseY);
            buffer.setDataSet(index);
            buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
            buffer.setBarWidth(mChart.getBarData().getBarWidth());

            // feed writes four floats for each bar (left, top, right, bottom) in value space; the
            // next line converts them to pixels in place.
            buffer.feed(dataSet);

            trans.pointValuesToPixel(buffer.buffer);
            mRenderPaint.setColor(dataSet.getColor());
            // Steps four floats at a time, one bar per step.
            for (int j = 0; j < buffer.size(); j += 4) {
                // Bars entirely left of the view are skipped, and the loop stops at the first bar
                // past the right edge.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                    continue;
                }

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                    break;
                }

                Paint p = new Paint();
                p.setColor(dataSet.getColor());
                // Width is capped at 40 px, and the apex sits at the bar's top-left corner.
                drawHatch(c, Math.min((buffer.buffer[j + 2] - buffer.buffer[j]), 40.0f), buffer.buffer[j], buffer.buffer[j + 1], p);
            }
        } else {
            super.drawDataSet(c, dataSet, index);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData barData = mChart.getBarData();

        for (Highlight high : indices) {
            IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }

            BarEntry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set)) {
                continue;
            }

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // Treated as stacked only when the highlight names a segment and the entry really has
            // stacked values.
            boolean isStack = high.getStackIndex() >= 0 && e.isStacked() ? true : false;

            final float y1;
            final float y2;

            if (isStack) {
                // With full-bar highlighting the span runs from the positive sum down to the
                // negated negative sum.
                if (mChart.isHighlightFullBarEnabled()) {
                    y1 = e.getPositiveSum();
                    y2 = -e.getNegativeSum();
                } else {
                    // Otherwise only the touched segment's range is highlighted.
                    Range range = e.getRanges()[high.getStackIndex()];
                    y1 = range.from;
                    y2 = range.to;
                }
            } else {
                // A plain bar spans from its value to zero.
                y1 = e.getY();
                y2 = 0.f;
            }

            // Fills mBarRect in pixels, with half the bar width on each side of x.
            prepareBarHighlight(e.getX(), y1, y2, barData.getBarWidth() / 2f, trans);

            // Records the draw position that the chart uses to place the marker.
            setHighlightDrawPos(high, mBarRect);
            if (set.getLabel().equalsIgnoreCase(ESTIMATED_LABEL)) {
                // Uses the same 40 px cap and top-left apex as drawDataSet, so the highlight
                // covers the drawn triangle.
                drawHatch(c, Math.min(mBarRect.width(), 40.0f), mBarRect.left, mBarRect.top, mHighlightPaint);
            } else {
                c.drawRect(mBarRect, mHighlightPaint);
            }
        }
    }
}
