// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Chart with an x axis and a left and right y axis. It lays out the content area inside the
 * axis labels, draws grid, data, highlights, axes, labels, legend and marker, and handles taps
 * (highlight or click), horizontal pinch/double-tap zoom and dragging while zoomed.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mAxisPaint;
    protected Paint mLabelPaint;

    protected boolean mDrawGridBackground = false;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    /**
     * This flag is only stored and returned. The pinch handler below zooms x alone whatever it
     * says, whereas in the library turning pinch zoom on lets two fingers scale both axes
     * together.
     */
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected float mMinOffset = 15f;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private Highlight mLastHighlighted;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mHighlighter = new ChartHighlighter<BarLineChartBase<?>>(this);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);

        mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setStyle(Paint.Style.STROKE);

        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // --- data and layout ---

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            invalidate();
            return;
        }
        if (mRenderer != null) {
            mRenderer.initBuffers();
        }
        calcMinMax();
        calculateOffsets();
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /**
     * Computes label values, then the content area left inside the labels, then the
     * value-to-pixel mapping.
     */
    @Override
    protected void calculateOffsets() {
        mXAxis.computeAxisValues();
        mAxisLeft.computeAxisValues();
        mAxisRight.computeAxisValues();

        float left = 0f;
        float right = 0f;
        float top = 0f;
        float bottom = 0f;

        if (mAxisLeft.needsOffset()) {
            left += mAxisLeft.getRequiredWidthSpace(mLabelPaint);
        }
        if (mAxisRight.needsOffset()) {
            right += mAxisRight.getRequiredWidthSpace(mLabelPaint);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextSize(mXAxis.getTextSize());
            float labelHeight = Utils.calcTextHeight(mLabelPaint, "Q") + mXAxis.getYOffset() * 2f;
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom += labelHeight;
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelHeight;
            }
        }
        if (mLegend.isEnabled() && mData != null && mData.getDataSetCount() > 0) {
            mLabelPaint.setTextSize(mLegend.getTextSize());
            bottom += Utils.getLineHeight(mLabelPaint) + mLegend.getYOffset() * 2f;
        }

        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top),
                Math.max(minOffset, right), Math.max(minOffset, bottom));
        prepareValuePxMatrix();
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixOffset(mAxisRight.isInverted());
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixOffset(mAxisLeft.isInverted());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mData != null) {
            calculateOffsets();
        }
    }

    // --- drawing ---

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mViewPortHandler.hasChartDimens()) {
            return;
        }
        // Axis bounds may have been set after the data; recompute the layout for this frame.
        calcMinMax();
        calculateOffsets();

        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        drawGridLines(canvas);

        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            if (valuesToHighlight()) {
                mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            }
        }
        canvas.restoreToCount(save);

        if (mRenderer != null) {
            mRenderer.drawExtras(canvas);
            mRenderer.drawValues(canvas);
        }
        drawAxisLines(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft, mLeftAxisTransformer);
        drawYLabels(canvas, mAxisRight, mRightAxisTransformer);
        drawLegend(canvas);
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private void applyLinePaint(int color, float width) {
        mAxisPaint.setColor(color);
        mAxisPaint.setStrokeWidth(width);
    }

    protected void drawGridLines(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            applyLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth());
            for (float value : mXAxis.mEntries) {
                float x = mLeftAxisTransformer.xToPixel(value);
                if (x >= mViewPortHandler.contentLeft() && x <= mViewPortHandler.contentRight()) {
                    c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisPaint);
                }
            }
        }
        drawYGridLines(c, mAxisLeft, mLeftAxisTransformer);
        drawYGridLines(c, mAxisRight, mRightAxisTransformer);
    }

    private void drawYGridLines(Canvas c, YAxis axis, Transformer trans) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        applyLinePaint(axis.getGridColor(), axis.getGridLineWidth());
        for (float value : axis.mEntries) {
            float y = trans.yToPixel(value);
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisPaint);
            }
        }
    }

    protected void drawAxisLines(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            applyLinePaint(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth());
            XAxis.XAxisPosition position = mXAxis.getPosition();
            if (position != XAxis.XAxisPosition.TOP && position != XAxis.XAxisPosition.TOP_INSIDE) {
                c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                        mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisPaint);
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.TOP_INSIDE
                    || position == XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                        mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            applyLinePaint(mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth());
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            applyLinePaint(mAxisRight.getAxisLineColor(), mAxisRight.getAxisLineWidth());
            c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisPaint);
        }
    }

    private void applyLabelPaint(AxisBase axis, Paint.Align align) {
        mLabelPaint.setTypeface(axis.getTypeface());
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(align);
    }

    /**
     * X labels through the axis formatter, at their (possibly centered) positions.
     */
    protected void drawXLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        applyLabelPaint(mXAxis, Paint.Align.CENTER);
        float textHeight = Utils.calcTextHeight(mLabelPaint, "Q");
        XAxis.XAxisPosition position = mXAxis.getPosition();
        float[] positions = mXAxis.isCenterAxisLabelsEnabled() ? mXAxis.mCenteredEntries : mXAxis.mEntries;

        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            float x = mLeftAxisTransformer.xToPixel(positions[i]);
            if (!mViewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i], mXAxis);
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            if (position == XAxis.XAxisPosition.BOTTOM || position == XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawText(label, x, mViewPortHandler.contentBottom() + mXAxis.getYOffset() + textHeight, mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.TOP || position == XAxis.XAxisPosition.BOTH_SIDED) {
                c.drawText(label, x, mViewPortHandler.contentTop() - mXAxis.getYOffset(), mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                c.drawText(label, x, mViewPortHandler.contentBottom() - mXAxis.getYOffset(), mLabelPaint);
            }
            if (position == XAxis.XAxisPosition.TOP_INSIDE) {
                c.drawText(label, x, mViewPortHandler.contentTop() + mXAxis.getYOffset() + textHeight, mLabelPaint);
            }
        }
    }

    /**
     * Y labels through the axis formatter, beside the content area.
     */
    protected void drawYLabels(Canvas c, YAxis axis, Transformer trans) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float x;
        Paint.Align align;
        if (left) {
            align = outside ? Paint.Align.RIGHT : Paint.Align.LEFT;
            x = outside ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentLeft() + axis.getXOffset();
        } else {
            align = outside ? Paint.Align.LEFT : Paint.Align.RIGHT;
            x = outside ? mViewPortHandler.contentRight() + axis.getXOffset() : mViewPortHandler.contentRight() - axis.getXOffset();
        }
        applyLabelPaint(axis, align);
        float halfText = Utils.calcTextHeight(mLabelPaint, "A") / 2f;

        for (int i = 0; i < axis.mEntries.length; i++) {
            float y = trans.yToPixel(axis.mEntries[i]);
            if (!mViewPortHandler.isInBoundsY(y)) {
                continue;
            }
            c.drawText(axis.getFormattedLabel(i), x, y + halfText + axis.getYOffset(), mLabelPaint);
        }
    }

    /**
     * One color square and label per data set, in a row under the content area.
     */
    protected void drawLegend(Canvas c) {
        // Entries are always drawn as filled squares in one row starting at the content's left
        // edge. The library's legend renderer also follows the legend's form, alignment,
        // orientation and wrapping settings.
        if (!mLegend.isEnabled() || mData == null) {
            return;
        }
        mLabelPaint.setTypeface(mLegend.getTypeface());
        mLabelPaint.setTextSize(mLegend.getTextSize());
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float form = Utils.convertDpToPixel(mLegend.getFormSize());
        float gap = Utils.convertDpToPixel(6f);
        float baseline = getHeight() - mLegend.getYOffset() - fm.descent;
        float x = mViewPortHandler.contentLeft();

        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            String label = set.getLabel();
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            formPaint.setColor(set.getColor());
            float formTop = baseline - (fm.descent - fm.ascent) / 2f - form / 2f + fm.descent / 2f;
            c.drawRect(x, formTop, x + form, formTop + form, formPaint);
            x += form + gap / 2f;
            c.drawText(label, x, baseline, mLabelPaint);
            x += mLabelPaint.measureText(label) + gap;
        }
    }

    // --- touch ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(event);
        }
        // This runs even when no data is set and then returns true. The library's chart returns
        // false without handling the event when its data is null.
        ensureDetectors();
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            disallowParentIntercept(false);
        }
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void ensureDetectors() {
        if (mGestureDetector != null) {
            return;
        }
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mHighLightPerTapEnabled && mData != null) {
                    performHighlight(getHighlightByTouchPoint(e.getX(), e.getY()));
                } else {
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleTapToZoomEnabled && mData != null && mData.getEntryCount() > 0) {
                    // This zooms x alone by 1.4 and ignores the scale flags. The library's double
                    // tap zooms each axis by 1.4 only where that axis's scaling is enabled, so by
                    // default x and y grow together.
                    mViewPortHandler.zoomX(1.4f, e.getX());
                    invalidate();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mDragEnabled && !mViewPortHandler.isFullyZoomedOut()) {
                    disallowParentIntercept(true);
                    mViewPortHandler.translateX(-distanceX);
                    invalidate();
                    return true;
                }
                if (mHighlightPerDragEnabled && mData != null) {
                    Highlight h = getHighlightByTouchPoint(e2.getX(), e2.getY());
                    if (h != null && !h.equalTo(mLastHighlighted)) {
                        mLastHighlighted = h;
                        highlightValue(h, true);
                    }
                    return true;
                }
                return false;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleXEnabled || mData == null) {
                    return false;
                }
                disallowParentIntercept(true);
                // Only x is scaled, centred on the focus, even when y scaling or pinch zoom is on.
                // The library's pinch can also zoom y.
                mViewPortHandler.zoomX(detector.getScaleFactor(), detector.getFocusX());
                invalidate();
                return true;
            }
        });
    }

    /**
     * A tap on the highlighted value (or on nothing) clears the highlight; otherwise the tapped
     * value is highlighted. The listener is told either way.
     */
    protected void performHighlight(Highlight h) {
        if (h == null || h.equalTo(mLastHighlighted)) {
            mLastHighlighted = null;
            highlightValue(null, true);
        } else {
            mLastHighlighted = h;
            highlightValue(h, true);
        }
    }

    // --- settings ---

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    /**
     * Only horizontal zoom is done here; the flag is kept.
     */
    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setMinOffset(float minOffsetDp) {
        mMinOffset = minOffsetDp;
    }

    public void fitScreen() {
        mViewPortHandler.resetZoom();
        invalidate();
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY and y are ignored, so only the horizontal zoom happens. The library's zoom scales
        // both axes about the given pixel point.
        mViewPortHandler.zoomX(scaleX, x);
        invalidate();
    }

    // --- axes and mapping ---

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        return getAxis(axis).isInverted();
    }

    @Override
    public float getYChartMin() {
        return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    @Override
    public float getYChartMax() {
        return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum);
    }

    @Override
    public float getLowestVisibleX() {
        float x = mLeftAxisTransformer.pixelToX(mViewPortHandler.contentLeft());
        return Math.max(mXAxis.mAxisMinimum, x);
    }

    @Override
    public float getHighestVisibleX() {
        float x = mLeftAxisTransformer.pixelToX(mViewPortHandler.contentRight());
        return Math.min(mXAxis.mAxisMaximum, x);
    }
}
