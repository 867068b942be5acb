// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each line data set as a path (straight, stepped or curved), with an optional fill down
 * to the axis base and circles at the points; highlights get indicator lines.
 */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;

        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
        mCirclePaintInner.setColor(Color.WHITE);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /**
     * Pixel positions (x, y pairs) of the entries drawn for the current animation phase.
     */
    protected float[] pointsOf(ILineDataSet dataSet) {
        int count = visibleCount(dataSet);
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        float[] pts = pointsOf(dataSet);
        int count = pts.length / 2;
        if (count == 0) {
            return;
        }

        Path line = buildPath(dataSet, pts);

        if (dataSet.isDrawFilledEnabled() && count > 1) {
            Path fill = new Path(line);
            // MPAndroidChart takes this base from the data set's fill formatter; this stub derives
            // it from the axis bounds instead.
            float base = fillBasePixel(dataSet);
            fill.lineTo(pts[(count - 1) * 2], base);
            fill.lineTo(pts[0], base);
            fill.close();
            drawFill(c, dataSet, fill);
        }

        if (count > 1) {
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getLineWidth()));
            mRenderPaint.setColor(dataSet.getColor());
            c.drawPath(line, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
        }

        if (dataSet.isDrawCirclesEnabled()) {
            drawCircles(c, dataSet, pts);
        }
    }

    protected Path buildPath(ILineDataSet dataSet, float[] pts) {
        int count = pts.length / 2;
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        LineDataSet.Mode mode = dataSet.getMode();
        float intensity = dataSet.getCubicIntensity();

        for (int i = 1; i < count; i++) {
            float prevX = pts[(i - 1) * 2];
            float prevY = pts[(i - 1) * 2 + 1];
            float curX = pts[i * 2];
            float curY = pts[i * 2 + 1];

            if (mode == LineDataSet.Mode.STEPPED) {
                path.lineTo(curX, prevY);
                path.lineTo(curX, curY);
            } else if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (prevX + curX) / 2f;
                path.cubicTo(midX, prevY, midX, curY, curX, curY);
            } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, count - 1);
                float cp1x = prevX + (curX - pts[before * 2]) * intensity;
                float cp1y = prevY + (curY - pts[before * 2 + 1]) * intensity;
                float cp2x = curX - (pts[after * 2] - prevX) * intensity;
                float cp2y = curY - (pts[after * 2 + 1] - prevY) * intensity;
                path.cubicTo(cp1x, cp1y, cp2x, cp2y, curX, curY);
            } else {
                path.lineTo(curX, curY);
            }
        }
        return path;
    }

    /**
     * Pixel y the fill reaches down (or up) to: 0 when the axis spans it, else the nearer bound.
     */
    protected float fillBasePixel(ILineDataSet dataSet) {
        YAxis axis = mChart.getAxis(dataSet.getAxisDependency());
        float base = 0f;
        if (axis != null) {
            if (axis.getAxisMinimum() > 0f) {
                base = axis.getAxisMinimum();
            } else if (axis.getAxisMaximum() < 0f) {
                base = axis.getAxisMaximum();
            }
        }
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        return trans.yToPixel(base);
    }

    protected void drawFill(Canvas c, ILineDataSet dataSet, Path fill) {
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            int save = c.save();
            c.clipPath(fill);
            RectF content = mViewPortHandler.getContentRect();
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            int color = dataSet.getFillColor();
            int alpha = Math.max(0, Math.min(255, dataSet.getFillAlpha()));
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            c.drawPath(fill, mRenderPaint);
        }
    }

    protected void drawCircles(Canvas c, ILineDataSet dataSet, float[] pts) {
        float radius = Utils.convertDpToPixel(dataSet.getCircleRadius());
        float holeRadius = Utils.convertDpToPixel(dataSet.getCircleHoleRadius());
        boolean drawHole = dataSet.isDrawCircleHoleEnabled() && holeRadius < radius;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

        for (int i = 0; i < pts.length / 2; i++) {
            float x = pts[i * 2];
            float y = pts[i * 2 + 1];
            if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) {
                continue;
            }
            mRenderPaint.setColor(dataSet.getCircleColor(i));
            c.drawCircle(x, y, radius, mRenderPaint);
            if (drawHole) {
                c.drawCircle(x, y, holeRadius, mCirclePaintInner);
            }
        }
    }

    /**
     * No max visible count check here, unlike MPAndroidChart, which skips value labels once the
     * data has too many entries for the current zoom.
     */
    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!shouldDrawValues(set) || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            ValueFormatter formatter = formatterOf(set);
            float[] pts = pointsOf(set);
            // The library lifts labels by 1.75 times the circle radius, halved without circles;
            // this stub uses the radius plus 4 dp.
            float lift = Utils.convertDpToPixel(set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f)
                    + Utils.convertDpToPixel(4f);
            for (int i = 0; i < pts.length / 2; i++) {
                float x = pts[i * 2];
                float y = pts[i * 2 + 1];
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                drawValue(c, formatter.getPointLabel(set.getEntryForIndex(i)), x, y - lift, set.getValueTextColor());
            }
        }
    }

    /**
     * Empty here; MPAndroidChart draws the point circles in this pass, whereas this stub draws
     * them inside drawDataSet.
     */
    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency())
                    .getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            float x = (float) pix.x;
            float y = (float) pix.y;
            MPPointD.recycleInstance(pix);
            high.setDraw(x, y);
            drawHighlightLines(c, x, y, set);
        }
    }

    /**
     * Lines are always solid here; MPAndroidChart also applies the set's highlight dash effect.
     */
    protected void drawHighlightLines(Canvas c, float x, float y, ILineDataSet set) {
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
        if (set.isVerticalHighlightIndicatorEnabled()) {
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mHighlightPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mHighlightPaint);
        }
    }
}
