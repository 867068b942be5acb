/*
 * A RelativeLayout that pans and zooms its content through one Matrix, transform, which onDraw
 * concatenates onto the canvas. Touches feed a ScaleGestureDetector for pinch zoom and a
 * GestureDetector for scroll, fling, long press and tap. Each handler edits transform, clamps it
 * against contentRect (content size in map units) and viewRect (view size in pixels), then posts a
 * redraw and asks every child to lay out again. Flings, centerOn and animated zooms run through
 * scrollRunnable, which steps the OverScroller and InterpolatedTween and reposts itself while
 * either changes anything. matrixValues is shared scratch storage that most methods fill from
 * transform before reading it.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import app.layout.builders.LayoutManager;
import app.layout.builders.SelectionListener;
import app.layout.builders.StateListener;
import app.geometry.InterpolatedTween;

import androidx.core.view.ScaleGestureDetectorCompat;
import androidx.core.view.ViewCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZoomableMapLayout extends RelativeLayout implements SelectionListener {

    /**
     * Called from onScaleBegin when a pinch starts, only if a callback has been set.
     */
    public interface MapCallbacks {
        void onInteractionStart();
    }

    /**
     * Cleared by each confirmed single tap and set by suppressTaps; the tap handler runs 10 ms
     * later, so a suppressTaps call in that gap cancels the selection reset and the onStart call.
     */
    private boolean tapSuppressed = false;
    private int originalMapHeight = 0;
    /**
     * Replaced in onSizeChanged by the visible size of the view, always with its origin at 0,0.
     */
    private RectF viewRect = new RectF(0, 0, 1, 1); // Start with something non-zero
    private ScaleGestureDetector scaleDetector;
    private androidx.core.view.GestureDetectorCompat gestureDetector;
    /**
     * Content bounds in unscaled map units, set through setContentBounds; clamping and flinging
     * multiply its size by the current scale.
     */
    private Rect contentRect = new Rect();
    /**
     * Scale already applied by the zoom animation; scrollRunnable divides each new animated value
     * by it to get the step factor, so zoomToFit and animateZoomToFit reload it from the matrix
     * before starting the animator.
     */
    private float currentScale = 1;
    private float maxZoom = 15;
    /**
     * Focus of the current and previous onScale calls; their difference adds a pan so fingers drag
     * the map while pinching, and lastFocusX and lastFocusY are also the pivot clampScale scales
     * about.
     */
    private float focusX, focusY, lastFocusX, lastFocusY;
    private boolean gesturesEnabled = true;
    /**
     * Pivot for animated zoom, set to the negated translation before each animated zoom starts.
     */
    private PointF zoomPivot = new PointF();
    private OverScroller scroller;
    private InterpolatedTween zoomAnimator;
    /**
     * Set when a pinch begins and cleared by the next onDown; while set, a double-tap ACTION_UP is
     * not consumed.
     */
    private boolean scaleInProgress = false;
    private MapCallbacks mapCallbacks;
    private StateListener additionalInfoHandler;
    private SelectionListener gestureCallbacks;
    // Double tap zoom is turned off
    private boolean tapToZoomEnabled = false;

    /**
     * Distinct ids recorded by the add...Drawn methods; the getters return only set sizes, so
     * adding the same id twice does not raise a count.
     */
    private Set<Long> groupsDrawn = new HashSet<>();
    private Set<Long> logicalGroupsDrawn = new HashSet<>();
    private Set<Long> invertersDrawn = new HashSet<>();
    private Set<Long> logicalInvertersDrawn = new HashSet<>();
    private Set<Long> productionMetersDrawn = new HashSet<>();

    public ZoomableMapLayout(Context context) {
        this(context, null);
    }

    public ZoomableMapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateListener getAdditionalInfoHandler() {
        return additionalInfoHandler;
    }

    public Rect getContentRect() {
        return contentRect;
    }

    /**
     * Maps the view into map units: with translation (-300, -100), scale 2 and a 1000x800 view,
     * left is 150, top 50, width 500 and height 400. A positive translation counts as 0, and a
     * zero scale becomes 0.01 so the divisions stay finite.
     */
    public RectF getCurrentlyVisibleRect() {


        transform.getValues(matrixValues);
        float Ty = matrixValues[Matrix.MTRANS_Y];
        float Tx = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];

        if (scale == 0) {
            scale = 0.01f;
        }
        float mapHeight = viewRect.height() / scale;
        float mapWidth = viewRect.width() / scale;


        float relativeLeft = Math.abs(Math.min(Tx, 0) / scale);
        float relativeTop = Math.abs(Math.min(Ty, 0) / scale);
        float relativeRight = relativeLeft + mapWidth;
        float relativeBottom = relativeTop + mapHeight;

        return new RectF(relativeLeft, relativeTop, relativeRight, relativeBottom);

    }


    public SelectionListener getGestureCallbacks() {
        return gestureCallbacks;
    }

    public int getGroupsDrawn() {
        return groupsDrawn.size();
    }

    public int getInvertersDrawn() {
        return invertersDrawn.size();
    }

    public int getLogicalGroupsDrawn() {
        return logicalGroupsDrawn.size();
    }

    public int getLogicalInvertersDrawn() {
        return logicalInvertersDrawn.size();
    }

    public MapCallbacks getMapCallbacks() {
        return mapCallbacks;
    }

    /**
     * Returns the shared array itself, holding whatever values were last read from transform.
     */
    public float[] getMatrixValues() {
        return matrixValues;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public int getOriginalMapHeight() {
        return originalMapHeight;
    }

    public int getProductionMetersDrawn() {
        return productionMetersDrawn.size();
    }

    /**
     * Reads only the horizontal scale; every scaling step in this class passes the same factor for
     * both axes.
     */
    public float getScale() {

        transform.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        canvas.concat(transform);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        // Both detectors see each event before any child does, so pinches and drags are recognized
        // even when they start on a child; the gesture detector's result decides whether the
        // stream is taken from the children.
        scaleDetector.onTouchEvent(ev);
        boolean result = gestureDetector.onTouchEvent(ev);
        transform.getValues(matrixValues);
        // Converts the event to unscaled content coordinates for the children: subtract the
        // translation, then divide by the scale. With scale 2 and translation (100, 50), a touch
        // at (300, 250) becomes (200, 200) and then (100, 100).
        ev.offsetLocation(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);

        // Translate the events into zoomed device coordinates.
        ev.offsetLocation(-ev.getX() + ev.getX() / matrixValues[Matrix.MSCALE_X],
                -ev.getY() + ev.getY() / matrixValues[Matrix.MSCALE_Y]);


        return (result);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);


        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        // The size of the locally visible rectangle is used rather than the raw width and height.
        viewRect.set(0, 0, rect.width(), rect.height());
        ViewCompat.postInvalidateOnAnimation(this);
        requestChildrenLayout();

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        awakenScrollBars();

        transform.getValues(matrixValues);

        // Mark that a touch is in progress.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Multiplies by the scale and adds the translation, the inverse of the conversion in
            // onInterceptTouchEvent, so the detectors work in view coordinates here.
            touching = true;
            // Translate the event's drawn coordinates into device
            // coordinates.
            ev.offsetLocation(-ev.getX() + ev.getX() * matrixValues[Matrix.MSCALE_X],
                    -ev.getY() + ev.getY() * matrixValues[Matrix.MSCALE_Y]);
            ev.offsetLocation(matrixValues[Matrix.MTRANS_X],
                    matrixValues[Matrix.MTRANS_Y]);

        }

        // Pass the touch event to the scaleDetector
        boolean scaleTouched = scaleDetector.onTouchEvent(ev);

        // Pass the touch event to the gesture detector, except for ACTION_DOWN.
        boolean dragTouched;
        // onInterceptTouchEvent already feeds ACTION_DOWN to the gesture detector, so passing it
        // again here would give the detector a second down for the same touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragTouched = false;
        } else {
            dragTouched = gestureDetector.onTouchEvent(ev);
        }

        // Set touching flag by watching for UP.
        if (touching && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            touching = false;
        }

        // Pass the touch event to our super's handler.
        boolean superTouched = super.onTouchEvent(ev);

        // Consume the event, if we have done anything.
        return dragTouched || scaleTouched || superTouched;

    }

    public void setAdditionalInfoHandler(StateListener additionalInfoHandler) {
        this.additionalInfoHandler = additionalInfoHandler;
    }

    public void setGestureCallbacks(SelectionListener gestureCallbacks) {
        this.gestureCallbacks = gestureCallbacks;
    }

    public void setMapCallbacks(MapCallbacks mapCallbacks) {
        this.mapCallbacks = mapCallbacks;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Zero, negative or unchanged heights are ignored; otherwise the content becomes getRowCount()
     * wide and the new height tall.
     */
    public void setOriginalMapHeight(int height) {
        if (height > 0 && height != originalMapHeight) {
            originalMapHeight = height;
            setContentBounds(0, 0, LayoutManager.getInstance().getRowCount(), originalMapHeight);
        }
    }

    private float[] matrixValues = new float[9];
    private Matrix transform;
    /**
     * Bound to the looper of the thread that builds the view; scheduleAnimation posts
     * scrollRunnable through it.
     */
    private Handler uiHandler = new Handler();
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (!gesturesEnabled) {
                return false;
            }

            // Zoom around the gesture focus
            Matrix trans = new Matrix();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            // The step moves the focus to the origin, scales, and moves it back plus the focus
            // motion since the last call. A focus moving from (100,100) to (110,100) at factor 1.1
            // keeps (110,100) fixed and then shifts the map 10 px right.
            trans.postTranslate(-focusX, -focusY);
            trans.postScale(detector.getScaleFactor(), detector.getScaleFactor());

            float dx = (focusX - lastFocusX);
            float dy = (focusY - lastFocusY);
            trans.postTranslate(focusX + dx, focusY + dy);

            // postConcat applies the step after the existing transform, so it works in view
            // pixels.
            transform.postConcat(trans);

            lastFocusX = focusX;
            lastFocusY = focusY;

            // The scale is clamped first because it changes the map size that clampTranslation
            // bounds against.
            clampScale();
            clampTranslation();

            ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
            requestChildrenLayout();

            return (true);

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            if (!gesturesEnabled) {
                return false;
            }

            if (mapCallbacks != null) {
                mapCallbacks.onInteractionStart();
            }

            scaleInProgress = true;
            // Seeding the last focus makes the first onScale add no pan, since dx and dy start at
            // zero.
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return (true);

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            super.onScaleEnd(detector);

        }

    };
    private boolean touching;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            // Recreate the scale detector with quick scale disabled.
            scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                scaleDetector.setQuickScaleEnabled(false);
            ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);

            if (!tapToZoomEnabled) {
                return (false);
            }

            if (gesturesEnabled && !scaleInProgress) {
                if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
                    return (true);
                }
            }

            return (false);

        }

        @Override
        public boolean onDown(MotionEvent event) {

            if (!gesturesEnabled) {
                return false;
            }

            // Clear the 'scaleInProgress' flag just in case.
            scaleInProgress = false;

            // Always cancel any current scroller action.
            scroller.forceFinished(true);

            // Stopping the scroller lets the finger take over a fling or centerOn scroll;
            // scrollRunnable then finds computeScrollOffset false and stops moving the map.
            ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
            requestChildrenLayout();

            return (false);

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            if (!gesturesEnabled) {
                return false;
            }

            // Have the scroller handle the fling with inverted velocity.
            startFling((int) -velocityX, (int) -velocityY);

            return (true);

        }

        @Override
        public void onLongPress(final MotionEvent e) {

            // Convert the long press to a single tap.
            onSingleTapConfirmed(e);

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            if (!gesturesEnabled) {
                return false;
            }

            // Move the map by the scrolled distance.
            transform.postTranslate(-distanceX, -distanceY);
            clampTranslation();

            // Request a redraw.
            ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
            requestChildrenLayout();

            return (true);

        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event) {

            tapSuppressed = false;
            // The handler uses the current thread's looper; the 10 ms delay leaves room for
            // suppressTaps to cancel this tap.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handleSingleTap(event);
                }
            }, 10);
            return (true);

        }


        // Converts the event to content coordinates as onInterceptTouchEvent does, then undoes it
        // at the end. additionalInfoHandler must be set before a tap reaches this point, since it
        // is called without a null check.
        private synchronized void handleSingleTap(MotionEvent event) {


            transform.getValues(matrixValues);
            event.offsetLocation(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);

            // Translate the events into zoomed device coordinates.
            event.offsetLocation(-event.getX() + event.getX() / matrixValues[Matrix.MSCALE_X],
                    -event.getY() + event.getY() / matrixValues[Matrix.MSCALE_Y]);


            if (!isTapSuppressed()) {

                //If current view is selected, reset it
                View currentSelected = LayoutManager.getInstance().getSelectedView();
                if (currentSelected != null) {
                    // Clears the view's own selected state, then clears LayoutManager's selection
                    // with no view and NO_ID.
                    currentSelected.setSelected(false);
                    LayoutManager.getInstance().select((View) null, View.NO_ID);

                }

                additionalInfoHandler.onStart();

            }
            // Restore the event's coordinates to drawn coordinates.
            event.offsetLocation(-event.getX() + event.getX() * matrixValues[Matrix.MSCALE_X],
                    -event.getY() + event.getY() * matrixValues[Matrix.MSCALE_Y]);

            event.offsetLocation(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);

        }

    };
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {

            // Double-check that we need to alter the scroll before doing so.
            boolean changed = false;
            if (scroller.computeScrollOffset()) {

                float currentX = scroller.getCurrX();
                float currentY = scroller.getCurrY();
                transform.getValues(matrixValues);
                float Ty = -matrixValues[Matrix.MTRANS_Y];
                float Tx = -matrixValues[Matrix.MTRANS_X];
                // The scroll position is the negated translation, so this sets the translation to
                // -currentX: from translation -300 with the scroller at 320, it posts -20 and ends
                // at -320.
                transform.postTranslate(Tx - currentX, Ty - currentY);
                clampTranslation();
                changed = true;

            }

            // Check to see if the zoomAnimator has made changes.
            if (zoomAnimator.isRunning()) {

                // Update state.
                zoomAnimator.update();

                // Update the transform.
                transform.postScale(zoomAnimator.getValue() / currentScale, zoomAnimator.getValue() / currentScale,
                        zoomPivot.x, zoomPivot.y);
                clampTranslation();
                currentScale = zoomAnimator.getValue();

                changed = true;

            }

            // Only touch the display if we have changed stuff.
            if (changed) {

                // Schedule another pass so that running actions keep moving.
                scheduleAnimation();
                // Reposting only when something changed ends the loop once the scroller and the
                // animator are both finished.
                ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
                requestChildrenLayout();

            }

        }

    };

    /**
     * Lets a map edge sit at most 200 px inside the view and centers an axis where the scaled map
     * is smaller than the view.
     */
    protected void clampTranslation() {

        transform.getValues(matrixValues);

        float Ty = matrixValues[Matrix.MTRANS_Y];
        float Tx = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];
        float mapHeight = contentRect.height() * scale;
        float mapWidth = contentRect.width() * scale;
        RectF currentRect = new RectF(Tx, Ty, Tx + mapWidth, Ty + mapHeight);

        float clampedX = 0, clampedY = 0;
        final float extraPadding = 200;


        // Clamp each side of the rectangle that is off-screen.
        float top = Math.min(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
        float bottom = Math.max(viewRect.bottom - currentRect.bottom, viewRect.top - currentRect.top);
        float left = Math.min(viewRect.left - currentRect.left, viewRect.right - currentRect.right);
        float right = Math.max(viewRect.left - currentRect.left, viewRect.right - currentRect.right);


        if (top > extraPadding)
            clampedY = top - extraPadding;

        if (bottom < -extraPadding)
            clampedY += bottom + extraPadding;

        if (left > extraPadding)
            clampedX = left - extraPadding;

        if (right < -extraPadding)
            clampedX += right + extraPadding;


        // When the map is smaller than the view, center it.
        if (mapWidth < viewRect.width()) {
            // These replace any edge clamp, so the translation ends at exactly half the spare
            // space: a 600 px map in a 1000 px view gets translation 200.
            clampedX = -Tx + (viewRect.width() - mapWidth) / 2;
        }
        if (mapHeight < viewRect.height()) {
            clampedY = -Ty + (viewRect.height() - mapHeight) / 2;
        }

        transform.postTranslate(clampedX, clampedY);

    }

    /**
     * The minimum is the scale at which the map fills half the view in a dimension: a 1000 px view
     * and a 250-unit map give 2. The smaller of the two minima is used, and the minimum not raised
     * stays at the current scale, so scale rises only when both dimensions are below half the
     * view. Above that, maxZoom caps the scale. Returns true whenever a rescale was posted, even
     * one of factor 1.
     */
    private boolean clampScale() {

        transform.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_X];

        float mapWidth = contentRect.width();
        float mapHeight = contentRect.height();

        float minX = scaleX;
        float minY = scaleY;

        if (viewRect.width() > (mapWidth * 2) * scaleX) {
            minX = viewRect.width() / (mapWidth * 2);
        }

        if (viewRect.height() > (mapHeight * 2) * scaleY) {
            minY = viewRect.height() / (mapHeight * 2);
        }

        if (minX > scaleX || minY > scaleY) {
            float minScale = Math.min(minX, minY);
            transform.postScale(minScale / scaleX, minScale / scaleY, lastFocusX, lastFocusY);
            return true;
        }

        if (maxZoom < scaleX) {
            transform.postScale(maxZoom / scaleX, maxZoom / scaleY, lastFocusX, lastFocusY);
            return true;
        }

        return false;
    }

    @Override
    public void onItemSelected(View item, int id) {
        // Selection events are passed on only when gestureCallbacks is set; otherwise they are
        // dropped.
        if (gestureCallbacks != null) {
            gestureCallbacks.onItemSelected(item, id);
        }
    }

    @Override
    public void onItemsSelected(List<View> item, int id) {
        if (gestureCallbacks != null) {
            gestureCallbacks.onItemsSelected(item, id);
        }
    }
    @Override
    public void onItemTouched(View touched, int location, MotionEvent ev) {

        if (gestureCallbacks != null) {
            gestureCallbacks.onItemTouched(touched, location, ev);
        }
    }
    public ZoomableMapLayout(Context context, AttributeSet attrs, int defStyle) {
        // Field initializers run before this body, so scaleListener and gestureListener already
        // exist when the detectors are built; the shorter constructors reach them through this
        // one.
        super(context, attrs, defStyle);
        // Lets children draw outside their own bounds.
        setClipChildren(false);
        setStaticTransformationsEnabled(true);

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            scaleDetector.setQuickScaleEnabled(false);
        gestureDetector = new androidx.core.view.GestureDetectorCompat(context, gestureListener);
        scroller = new OverScroller(context);
        zoomAnimator = new InterpolatedTween(context);
        transform = new Matrix();
        groupsDrawn = new HashSet<Long>();
        logicalGroupsDrawn = new HashSet<Long>();

    }

    public void setContentBounds(int left, int top, int right, int bottom) {

        // Re-lays out this view and its children and redraws, since clamping and scale limits
        // depend on contentRect.
        contentRect.set(left, top, right, bottom);
        requestLayout();
        ViewCompat.postInvalidateOnAnimation(this);
        requestChildrenLayout();

    }


    public void growMapHeight(int rowCount) {

        // Reads matrixValues as last filled elsewhere and does nothing until a positive Y scale
        // has been read. 500 view pixels become map units: at scale 2 that is 250, so rowCount 40
        // gives 290, stored with setColumnCount and used as the content bottom.
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        if (scaleY > 0) {

            final float extraPadding = 500;
            int columnCount = (int) (rowCount + extraPadding / scaleY);

            if (rowCount > 0 && columnCount != rowCount) {
                LayoutManager.getInstance().setColumnCount(columnCount);
                setContentBounds(0, 0, LayoutManager.getInstance().getRowCount(), columnCount);
            }

        }

    }

    private void scheduleAnimation() {

        // Removing before posting keeps at most one pending run of scrollRunnable.
        uiHandler.removeCallbacks(scrollRunnable);
        uiHandler.post(scrollRunnable);

    }

    public void zoomToFit() {

        // Animate the zoom so that the layout fits the view at half size.
        zoomAnimator.setFinished(true);
        transform.getValues(matrixValues);
        zoomPivot.set(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
        currentScale = matrixValues[Matrix.MSCALE_X];
        // Fits twice the row count across and twice the column count down, so the content fills at
        // most half the view: view 1000x800, 50 rows and 20 columns give min(10, 20) = 10.
        float idealScale = Math.min(viewRect.width() / (LayoutManager.getInstance().getRowCount() * 2.0f), viewRect.height() / (LayoutManager.getInstance().getColumnCount() * 2.0f));
        zoomAnimator.start(currentScale, idealScale, 350);

        // Ensure our animator gets called again.
        centerOn(0, 0);
        scheduleAnimation();
        ViewCompat.postInvalidateOnAnimation(ZoomableMapLayout.this);
        requestChildrenLayout();

    }

    public void zoomToFitIfLarger() {

        transform.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        // Zooms only when the scaled content is under half the view in both dimensions.
        if((viewRect.width() > contentRect.width() * scale * 2) &&
                (viewRect.height() > contentRect.height() * scale * 2))

            zoomToFit();

    }

    /**
     * Synchronized like the other adds, so concurrent calls do not interleave on the sets.
     */
    public synchronized void addLogicalGroupDrawn(long groupId) {

        logicalGroupsDrawn.add(groupId);

    }

    public synchronized void addLogicalInverterDrawn(long inverterId) {

        logicalInvertersDrawn.add(inverterId);

    }

    public synchronized void addProductionMetersDrawn(long production) {

        productionMetersDrawn.add(production);

    }

    public synchronized void addInverterDrawn(long inverterId) {

        invertersDrawn.add(inverterId);

    }

    public void animateZoomToFit() {

        // Make sure we can always at least see the layout with good spacing;
        zoomAnimator.setFinished(true);
        transform.getValues(matrixValues);
        zoomPivot.set(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
        currentScale = matrixValues[Matrix.MSCALE_X];
        // Uses a 1.2 divisor, so the content fills most of the view, over 1000 ms; centerOn
        // schedules the frames that drive this animation.
        float idealScale = Math.min(viewRect.width() / (LayoutManager.getInstance().getRowCount() * 1.2f), viewRect.height() / (LayoutManager.getInstance().getColumnCount() * 1.2f));
        zoomAnimator.start(currentScale, idealScale, 1000);
        centerOn(0, 0);

    }

    public void suppressTaps() {

        tapSuppressed = true;

    }

    public void requestChildrenLayout() {
        int childCount = getChildCount();
        // Each child re-lays itself out after every transform change.
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            childView.requestLayout();
        }

    }

    private void startFling(int velocityX, int velocityY) {

        scroller.forceFinished(true);
        transform.getValues(matrixValues);
        float Ty = matrixValues[Matrix.MTRANS_Y];
        float Tx = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];
        float mapHeight = contentRect.height() * scale;
        float mapWidth = contentRect.width() * scale;

        // Halve the fling velocity.
        velocityX /= 2;
        velocityY /= 2;

        final int padding = 200;
        // The scroll position may range from -200 to the scaled size minus the view plus 200: a
        // 3000 px map in a 1000 px view gives 2200, and a map smaller than the view keeps the
        // range at -200.
        int maxX = (int) Math.max(mapWidth - viewRect.width() + padding, -padding);
        int maxY = (int) Math.max(mapHeight - viewRect.height() + padding, -padding);

        scroller.fling((int) -Tx, (int) -Ty, velocityX, velocityY, -padding, maxX, -padding, maxY);

        // Set the animation into motion.
        scheduleAnimation();

    }

    public synchronized void addGroupDrawn(long groupId) {

        groupsDrawn.add(groupId);

    }

    // Scrolls so that the given content point ends up in the center of the view.
    public void centerOn(int x, int y) {


        scroller.forceFinished(true);
        transform.getValues(matrixValues);
        float Ty = matrixValues[Matrix.MTRANS_Y];
        float Tx = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];
        // Computes the content point now at the view center, then the pixel offset that brings the
        // target there. With translation -100, scale 2 and width 1000 that point is 300; for
        // target 0 the scroll moves by -600 in 1 ms, leaving translation 500, where content x 0
        // lands on pixel 500.
        float scaleXPadding = Tx * -1 + viewRect.centerX();
        float scaleYPadding = Ty * -1 + viewRect.centerY();
        float originalX = scaleXPadding / scale;
        float originalY = scaleYPadding / scale;
        originalX -= x;
        originalY -= y;
        scaleXPadding = originalX * -1 * scale;
        scaleYPadding = originalY * -1 * scale;
        int newX = (int) scaleXPadding;
        int newY = (int) scaleYPadding;
        scroller.startScroll((int) -Tx, (int) -Ty, newX, newY, 1);
        scheduleAnimation();

    }

    /**
     * Converts the view rectangle to map units, keeping positive translations unlike
     * getCurrentlyVisibleRect, and tests overlap; a region that only touches an edge counts as
     * visible.
     */
    public boolean isRegionVisible(float left, float top, int width, int height) {
        transform.getValues(matrixValues);
        float Ty = matrixValues[Matrix.MTRANS_Y];
        float Tx = matrixValues[Matrix.MTRANS_X];
        float scale = matrixValues[Matrix.MSCALE_X];
        float mapTopdrawn = Ty * -1;
        float mapLeftdrawn = Tx * -1;
        float scaledRight = mapLeftdrawn + viewRect.right;
        float scaledBottom = mapTopdrawn + viewRect.bottom;
        float originalRight = scaledRight / scale;
        float originalBottom = scaledBottom / scale;
        float originalLeft = mapLeftdrawn / scale;
        float originalTop = mapTopdrawn / scale;

        RectF mapRect = new RectF(originalLeft, originalTop, originalRight, originalBottom);

        RectF childRect = new RectF(left, top, left + width, top + height);

        return (mapRect.right >= childRect.left) && (mapRect.left <= childRect.right) &&
                (mapRect.bottom >= childRect.top) && (mapRect.top <= childRect.bottom);
    }

    public boolean isTapSuppressed() {
        return tapSuppressed;
    }
}
