// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

/**
 * A marker built from a layout. It is never attached to a window: refreshContent measures and
 * lays it out, and draw paints it onto the chart's canvas at the highlighted point.
 */
public class MarkerView extends RelativeLayout implements IMarker {

    private MPPointF mOffset = new MPPointF();
    private WeakReference<Chart<?>> mWeakChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        setupLayoutResource(layoutResource);
    }

    private void setupLayoutResource(int layoutResource) {
        LayoutInflater.from(getContext()).inflate(layoutResource, this);
        measureAndLayout();
    }

    private void measureAndLayout() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setOffset(MPPointF offset) {
        mOffset = offset != null ? offset : new MPPointF();
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffset = new MPPointF(offsetX, offsetY);
    }

    @Override
    public MPPointF getOffset() {
        return mOffset;
    }

    public void setChartView(Chart<?> chart) {
        mWeakChart = new WeakReference<Chart<?>>(chart);
    }

    public Chart<?> getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    /**
     * The offset, shifted so the marker stays inside the chart view when one is set.
     */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float x = offset.x;
        float y = offset.y;
        Chart<?> chart = getChartView();
        if (chart != null) {
            if (posX + x < 0) {
                x = -posX;
            } else if (posX + getWidth() + x > chart.getWidth()) {
                x = chart.getWidth() - posX - getWidth();
            }
            if (posY + y < 0) {
                y = -posY;
            } else if (posY + getHeight() + y > chart.getHeight()) {
                y = chart.getHeight() - posY - getHeight();
            }
        }
        return new MPPointF(x, y);
    }

    /**
     * Subclasses set their texts first and then call this to re-measure the view.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
