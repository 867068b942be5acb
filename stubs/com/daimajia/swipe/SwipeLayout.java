// Stand-in for daimajia AndroidSwipeLayout (not served here): only what this app calls.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout whose last child (the surface) can be dragged sideways to show a bottom child
 * registered with {@link #addDrag}. Dragging the surface to the right shows the view of
 * {@link DragEdge#Left}; dragging it to the left shows the view of {@link DragEdge#Right}.
 * Listeners hear when the surface starts to open, is open, starts to close and is closed.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Left and Right exist here, so the surface moves only sideways; the library also has Top
     * and Bottom edges that open by vertical drags.
     */
    public enum DragEdge {
        Left,
        Right
    }

    /** LayDown: the bottom view stays put under the surface. PullOut: it slides in with it. */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum Status {
        Middle,
        Open,
        Close
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final int ANIMATION_DURATION_MS = 200;

    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;

    /** Horizontal offset of the surface: positive shows the Left view, negative the Right one. */
    private int offset;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attribute set goes only to FrameLayout here; the library also reads its own layout
        // attributes, such as the show mode, so in this stub the show mode and drag edges come
        // only from setShowMode and addDrag.
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    /**
     * Registers the bottom view shown when the surface is dragged away from that edge. A null
     * view removes the edge, so the surface can no longer be dragged that way.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        if (child == null) {
            dragEdges.remove(dragEdge);
        } else {
            dragEdges.put(dragEdge, child);
        }
        if ((offset > 0 && !dragEdges.containsKey(DragEdge.Left))
                || (offset < 0 && !dragEdges.containsKey(DragEdge.Right))) {
            cancelAnimation();
            setOffset(0);
        }
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return Math.abs(offset) == openDistance(offset > 0 ? DragEdge.Left : DragEdge.Right)
                ? Status.Open : Status.Middle;
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    /** Slides the surface away from the given edge until its bottom view shows fully. */
    public void open(boolean smooth, DragEdge edge) {
        int distance = openDistance(edge);
        if (distance == 0) {
            return;
        }
        moveTo(edge == DragEdge.Left ? distance : -distance, smooth);
    }

    // ---- layout ----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(offset);
        }
        layoutBottomViews();
        // A bottom view may have shrunk since the surface was moved.
        int clamped = clamp(offset);
        if (clamped != offset) {
            setOffset(clamped);
        }
    }

    /** Places the bottom views at their edges, moved along with the surface in PullOut mode. */
    private void layoutBottomViews() {
        int innerLeft = getPaddingLeft();
        int innerRight = getWidth() - getPaddingRight();
        View leftView = dragEdges.get(DragEdge.Left);
        if (leftView != null && leftView != getSurfaceView()) {
            int x = showMode == ShowMode.PullOut
                    ? innerLeft - leftView.getMeasuredWidth() + Math.max(offset, 0) : innerLeft;
            leftView.layout(x, leftView.getTop(), x + leftView.getMeasuredWidth(), leftView.getBottom());
        }
        View rightView = dragEdges.get(DragEdge.Right);
        if (rightView != null && rightView != getSurfaceView()) {
            int x = showMode == ShowMode.PullOut
                    ? innerRight + Math.min(offset, 0) : innerRight - rightView.getMeasuredWidth();
            rightView.layout(x, rightView.getTop(), x + rightView.getMeasuredWidth(), rightView.getBottom());
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int openDistance(DragEdge edge) {
        View view = dragEdges.get(edge);
        return view == null ? 0 : view.getMeasuredWidth();
    }

    private int clamp(int value) {
        return Math.max(-openDistance(DragEdge.Right), Math.min(openDistance(DragEdge.Left), value));
    }

    // ---- moving and callbacks ----

    private void moveTo(int target, boolean smooth) {
        cancelAnimation();
        target = clamp(target);
        if (!smooth || target == offset || !isLaidOut()) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Moves the surface and tells the listeners about every status change this causes. */
    private void setOffset(int newOffset) {
        newOffset = clamp(newOffset);
        if (newOffset == offset) {
            return;
        }
        Status before = getOpenStatus();
        int delta = newOffset - offset;
        offset = newOffset;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(delta);
        }
        layoutBottomViews();
        invalidate();
        Status after = getOpenStatus();

        List<SwipeListener> listeners = new ArrayList<>(swipeListeners);
        if (before == Status.Close && after != Status.Close) {
            for (SwipeListener listener : listeners) {
                listener.onStartOpen(this);
            }
        }
        if (before == Status.Open && after != Status.Open) {
            for (SwipeListener listener : listeners) {
                listener.onStartClose(this);
            }
        }
        int surfaceLeft = surface == null ? offset : surface.getLeft() - getPaddingLeft();
        int surfaceTop = surface == null ? 0 : surface.getTop() - getPaddingTop();
        for (SwipeListener listener : listeners) {
            listener.onUpdate(this, surfaceLeft, surfaceTop);
        }
        if (after == Status.Open && before != Status.Open) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onOpen(this);
            }
        }
        if (after == Status.Close && before != Status.Close) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                listener.onClose(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Finish at the target, so the open/close callbacks still arrive.
            ValueAnimator running = animator;
            animator = null;
            running.end();
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragEdges.isEmpty()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture(false);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || dragEdges.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                }
                if (dragging) {
                    float x = ev.getX();
                    setOffset(offset + Math.round(x - lastX));
                    lastX = x;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture(dragging);
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dragging || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return;
        }
        boolean canMove = dx > 0 ? offset < openDistance(DragEdge.Left) : offset > -openDistance(DragEdge.Right);
        if (!canMove) {
            return;
        }
        cancelAnimation();
        dragging = true;
        lastX = ev.getX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** After a drag, opens or closes the surface by its position and the release speed. */
    private void endGesture(boolean released) {
        float xvel = 0;
        float yvel = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000);
            xvel = velocityTracker.getXVelocity();
            yvel = velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
        if (!released) {
            return;
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            listener.onHandRelease(this, xvel, yvel);
        }
        if (offset == 0) {
            return;
        }
        DragEdge edge = offset > 0 ? DragEdge.Left : DragEdge.Right;
        float openingVelocity = edge == DragEdge.Left ? xvel : -xvel;
        boolean open;
        if (openingVelocity > minFlingVelocity) {
            open = true;
        } else if (openingVelocity < -minFlingVelocity) {
            open = false;
        } else {
            open = Math.abs(offset) * 2 >= openDistance(edge);
        }
        if (open) {
            open(true, edge);
        } else {
            close(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }
}
