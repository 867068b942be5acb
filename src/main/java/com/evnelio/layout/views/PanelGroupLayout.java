/*
 * Draws one group of solar modules on a map and turns taps on it into selections. The group is
 * either a physical group, read from LayoutManager as a PhysicalGroup grid, or a logical section,
 * drawn as one column of fixed 90x60 modules. onMeasure sizes the view from that model, and onDraw
 * paints each module through drawModule and drawModuleLabels, then reports the group as drawn to
 * the parent ZoomableMapLayout. Touches go through a GestureDetector whose listener selects either
 * the whole group or a hit-tested child ModuleView, depending on the expanded flag, and notifies
 * the SelectionListener. All instances share static paints and colours, filled in by the first
 * constructor.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.layout.PhysicalGroupResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.views.Selectable;
import com.evnelio.common.views.ViewTyped;
import com.evnelio.layout.utils.EnergyUnitUtils;

import app.core.AppSession;
import app.core.StyleableResources;
import app.resources.ColorResources;
import app.layout.builders.LayoutBuilder;
import app.layout.builders.LayoutManager;
import app.layout.builders.SelectionListener;
import app.layout.builders.StateListener;
import app.layout.model.LogicalGroup;
import app.layout.model.LogicalSection;
import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalModule;

import java.util.ArrayList;
import java.util.List;

/**
 * In a logical layout this class represents a string of panels and can be treated as a normal panel
 * In a physical layout this class represents the panel group, and all the modules in the group are children of this class
 */
public class PanelGroupLayout extends GridLayout implements ViewTyped, Selectable, LayoutBuilder {


    /**
     * Alpha for modules that are not placed; LIGHT_ALPHA restores full opacity for placed ones.
     * drawModule applies one of them after the colour is set.
     */
    private static final int DARK_ALPHA = 80;
    private static final int LIGHT_ALPHA = 255;

    /**
     * Paints and colours are static and shared by every instance. drawModule and drawModuleLabels
     * change colour, alpha or text size on some of them while drawing, so each draw sets what it
     * needs before use.
     */
    private static Paint backgroundPaint;
    private static Paint fillPaint;
    private static Paint separatorPaint;
    private static Paint modulePaint;
    private static Paint moduleBorderPaint;
    private static Paint highlightPaint;
    private static Paint highlightBorderPaint;
    private static Paint barPaint;
    private static Paint rimPaint;
    private static Paint cornerPaint;
    private static Paint textPaint;
    private static int highlightColor;
    private static int moduleBackgroundColor;
    private static int moduleBorderColor;
    private static int fillColor;
    private static int rimColor;
    private static int barColor;
    /**
     * Set by the first constructor after readStyleAttributes and updatePaintColors, so later
     * instances reuse the colours read from that first context.
     */
    private static boolean initialized;
    /**
     * One dp in pixels, used to paint the background and highlight one unit past each edge of the
     * view.
     */
    private static int dpUnit;
    private boolean pendingTap = false;
    private long groupId;
    private GestureDetectorCompat gestureDetector;
    private SelectionListener gestureCallback;
    private StateListener additionalInfoHandler;
    /**
     * Scratch array that isInViewport fills from the view matrix.
     */
    private float[] matrixValues = new float[9];
    private boolean drawing = false;
    private boolean showHidden;
    private boolean itemSelected = false;
    private boolean logical = false;
    private int connectedInverterIndex = 0;
    private long stringIndex = 0L;
    /**
     * When true the modules are drawn in detail and taps are hit-tested against children; when
     * false the whole group acts as one selectable item.
     */
    private boolean expanded = false;
    /**
     * While true, setExpand changes only the flag (no count updates, no relayout) and double taps
     * are ignored.
     */
    public boolean expandLocked = false;
    private boolean allModulesInitialized = false;
    private boolean mirrored = false;
    /**
     * Zero means not yet computed; drawModuleLabels fits the size on first use and caches it with
     * titleBounds, and subtitleTextSize works the same way.
     */
    private int titleTextSize = 0;
    private Rect titleBounds = null;
    private int subtitleTextSize = 0;
    private Rect subtitleBounds = null;
    /**
     * Null when built with the three-argument constructor; isInViewport then treats the group as
     * visible.
     */
    private ZoomableMapLayout parentHandler;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        /**
         *Not used
         */
        @Override
        public void onLongPress(MotionEvent e) {

        }

        /**
         * Handling double tap on a physical/logical pv string
         * @param e the motion event
         * @return boolean
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap reaches the callback only for an unlocked, collapsed group. In every
            // case the tap is reported as handled.
            if(!expandLocked) {
                if (expanded == false) {
                    if (gestureCallback != null)
                        gestureCallback.onItemTouched(PanelGroupLayout.this, getViewType(), e);
                }
            }
            return true;
        }

        /**
         * When an item is tapped
         * @param e the motion event
         * @return boolean
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleTap(e);

            // Returning false leaves the single tap unconsumed by the detector, which onTouchEvent
            // inverts.
            return false;
        }

        // Picks the tapped view, clears a stale module selection if needed, then selects either
        // every view of one physical panel, a single module or the whole group.
        private void handleTap(MotionEvent event) {
            View view;

            // Expanded groups hit-test children with the event's local coordinates; collapsed
            // groups always select themselves.
            if (expanded) {
                // hit test to see if the panel group or module has been tapped
                view = findChildAt(PanelGroupLayout.this, event.getX(), event.getY());
            } else {
                view = PanelGroupLayout.this;
            }

            // An expanded group tapped between children selects nothing.
            if (view == null)
                return;

            if(gestureCallback != null) {

                if (expanded) {
                    //here when the group is expanded and any module in the group is tapped
                    View selected = LayoutManager.getInstance().getSelectedView();
                    if (selected != null) {
                        // Tapping the view that is already selected changes nothing and sends no
                        // callback.
                        if (selected == view) { //already selected - we are done
                            return;
                        } else if (!((view instanceof ModuleView) && ((ModuleView) view).getModule().isPlaced())) {
                            //if the user is switching to a different module, de-select the current one
                            if (selected instanceof ModuleView) {
                                selected.setSelected(false);
                                LayoutManager.getInstance().select((View) null, -1); //de-select the module which is currently selected
                                additionalInfoHandler.onStart();
                            }
                        }
                    }

                   // A placed module whose physical id appears on more than one child ModuleView
                   // stands for a panel split over several views, so all of them are selected
                   // together and reported with onItemsSelected.
                   if (( (view instanceof ModuleView))) {
                       ModuleView moduleView = (ModuleView) view;
                       PhysicalModule physicalModule = moduleView.getModule();
                       if (physicalModule.isPlaced()) { //if a tap was made on a placed module
                           long moduleId = moduleView.getModule().getId(); //get its PHYSICAL id
                           List<View> modules = findModulesInGroup(moduleId); //find all modules that belong to this physical panel
                           if (modules.size() > 1) {
                               //select all modules belonging to this physical panel
                               LayoutManager.getInstance().select(modules, ((ViewTyped) modules.get(0)).getViewType());

                               gestureCallback.onItemsSelected(modules, ((ViewTyped) modules.get(0)).getViewType());

                               return;
                           }
                       }
                   }
                }

                //If view is a module (ModuleView) within an expanded group assign to view and notify callback
                //If not, simply notify callback
                if (view instanceof ModuleView) {
                    // Modules are selectable only when placed or hidden; other module taps do
                    // nothing.
                    PhysicalModule module = ((ModuleView) view).getModule();
                    if ((module != null && module.isPlaced()) || (module.isHidden())) {
                        LayoutManager.getInstance().select(view, ((ViewTyped)view).getViewType());
                        gestureCallback.onItemSelected(view, ((ViewTyped)view).getViewType());
                    }
                } else {
                    // A collapsed group, or any non-module child, is selected as a single view.
                    LayoutManager.getInstance().select(view, ((ViewTyped)view).getViewType());
                    gestureCallback.onItemSelected(view, ((ViewTyped)view).getViewType());
                }
            }
        }
    };

    static {
        // Runs before any instance exists, while the colour fields still hold 0; the first
        // constructor then pushes real colours in through updatePaintColors.
        initPaints();
    }

    // Simulates a double tap on this group
    public void triggerDoubleTap() {
        // The null event is passed on unchanged to onItemTouched.
        gestureListener.onDoubleTap(null);
    }

    public int getConnectedInverterIndex() {

        return connectedInverterIndex;
    }

    /**
     * Returns the four corners in parent coordinates, clockwise from top-left, by mapping the
     * local corners through getViewMatrix and adding the view's position.
     */
    public PointF[] getCorners() {
        PointF[] corners = new PointF[4];

        Matrix m = getViewMatrix();
        float[] pts = new float[2];

        pts[0] = 0;
        pts[1] = 0;
        m.mapPoints(pts);
        corners[0] = new PointF(getX() + pts[0], getY() + pts[1]);

        pts[0] = getWidth();
        pts[1] = 0;
        m.mapPoints(pts);
        corners[1] = new PointF(getX() + pts[0], getY() + pts[1]);

        pts[0] = getWidth();
        pts[1] = getHeight();
        m.mapPoints(pts);
        corners[2] = new PointF(getX() + pts[0], getY() + pts[1]);

        pts[0] = 0;
        pts[1] = getHeight();
        m.mapPoints(pts);
        corners[3] = new PointF(getX() + pts[0], getY() + pts[1]);

        return corners;
    }

    /**
     * Returns the physical group instance
     * @return the physical group associated with this view
     */
    public PhysicalGroup getGroup() {

        return LayoutManager.getInstance().getPhysicalGroup(groupId);
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Returns the logical group associated with this view
     */
    public LogicalSection getLogicalGroup() {
        return (LogicalSection) LayoutManager.getInstance().getComponent(groupId);
    }

    public long getStringIndex() {
        return stringIndex;
    }

    /**
     * Create and returns the composite transformation matrix of this object. This matrix
     * represents the translational, rotational and scaling effects that need
     * to be applied to a view to achieve its visual effect.
     *
     * @return The composite matrix containing all required transformations (T*S*R)
     */
    public Matrix getViewMatrix() {
        // Builds the matrix in three steps: rotation about the pivot, scaling that keeps the pivot
        // fixed, then the view's translation.
        Matrix m = new Matrix();

        Camera cam = new Camera();

        float width = getWidth();
        float height = getHeight();
        float px = getPivotX();
        float py = getPivotY();
        float rotateX = getRotationX();
        float rotateY = getRotationY();
        float rotateZ = getRotation();

        // Camera rotates about the origin; pre-translating by -pivot and post-translating by
        // +pivot moves the rotation centre to the pivot. Z rotation is negated to match the
        // direction the view itself uses.
        if (rotateX != 0 || rotateY != 0 || rotateZ != 0) {
            cam.save();
            cam.rotateX(rotateX);
            cam.rotateY(rotateY);
            cam.rotateZ(-rotateZ);
            cam.getMatrix(m);
            cam.restore();

            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // The extra translation keeps the pivot in place. For example, width 100, pivot 50 and
        // scale 2 give -(50/100)*(200-100) = -50, so the pivot maps to 50*2-50 = 50.
        if (scaleX != 1.0f || scaleY != 1.0f) {
            m.postScale(scaleX, scaleY);
            m.postTranslate(-(px / width) * ((scaleX * width) - width), -(py / height) * ((scaleY * height) - height));
        }

        m.postTranslate(getTranslationX(), getTranslationY());

        return m;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent must implement SelectionListener. Any callback given through
        // setGestureCallback is replaced here when the view is attached.
        gestureCallback = (SelectionListener) getParent();
    }

    private boolean isInViewport() {
        if (parentHandler == null) {
            return true;
        }

        // Maps this view's drawing rect through its own matrix into parent coordinates, then asks
        // the map whether that region is visible.
        android.graphics.Matrix attMatrix = this.getMatrix();
        attMatrix.getValues(matrixValues);

        Rect drawingRect = new Rect();
        this.getDrawingRect(drawingRect);
        RectF mapRect = new RectF(drawingRect);

        attMatrix.mapRect(mapRect);
        return parentHandler.isRegionVisible(mapRect.left, mapRect.top, (int) mapRect.width(),(int) mapRect.height());
    }

    /**
     * General draw method - first checks to see if the panel group is visible in the layout view, if so
     * its modules are drawn with drawModule. The group is then reported to the parent as drawn.
     * @param canvas The canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing of its own while the backing model is missing; a logical view needs its
        // LogicalSection and a physical view its PhysicalGroup.
        PhysicalGroup pg = null;
        LogicalSection logicalSection = null;
        if (isLogical()) {
            logicalSection = getLogicalGroup();
            if (logicalSection == null) {
                super.onDraw(canvas);
                return;
            }
        } else {
            pg = getGroup();
            if (pg == null) {
                super.onDraw(canvas);
                return;
            }
        }

        int moduleIndex = 0;
        drawing = false;
        // Groups with id 0 or outside the viewport are not painted, but are still reported as
        // drawn below.
        if (!drawing && groupId != 0 && isInViewport()) {
            GroupMetrics gp = new GroupMetrics();
            gp.computeLayout(pg, logicalSection);
            int columns, rows, hs, vs;
            PhysicalGroupResponse.ModuleOrientation mo;
            int moduleWidth, moduleHeight;

            columns = gp.columns;
            rows = gp.rows;
            hs = gp.gapX;
            vs = gp.gapY;
            mo = gp.orientation;
            moduleWidth = gp.moduleWidth;
            moduleHeight = gp.moduleHeight;

            //clear the complete string
            canvas.drawRect(-dpUnit, -dpUnit, getWidth() + dpUnit, getHeight() + dpUnit, backgroundPaint);

            boolean expand = expanded;
            int size = 0;

            // A logical section draws its modules only when expanded; collapsed, only the
            // background is shown.
            if (logical) {
                if(expand) {
                    List<PhysicalModule> modules = logicalSection.getModules();
                    if (modules != null)
                        size = modules.size();
                    // Before drawing the modules of the logical group,
                    // draw a line to act as separation between each logical group.
                    if (size > 0) {
                        // A 2-pixel strip from the centre of the first module down to the bottom
                        // of the view joins the modules of the section.
                        canvas.drawRect(moduleWidth/2, moduleHeight/2,  moduleWidth/2+2, getHeight(), separatorPaint);
                        for (PhysicalModule m : modules) {
                            drawModule(canvas, m, expand, moduleIndex, 0, vs, hs, moduleWidth, moduleHeight, mo);
                            moduleIndex++;
                        }
                    }
                }
            } else {
                // Selection of a physical group fills the whole view with the highlight colour
                // under its modules.
                if(itemSelected) {
                    canvas.drawRect(- dpUnit, - dpUnit, getWidth() + dpUnit, getHeight() + dpUnit, highlightPaint);
                }
                // Visits every grid cell; cells with no module are skipped inside drawModule.
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        PhysicalModule m = pg.getModule(x, y);
                        drawModule(canvas, m, expand, x, y, vs, hs, moduleWidth, moduleHeight, mo);
                    }
                }
            }
        }
        // Requires parentHandler, so this needs the two-argument constructor.
        if (isLogical()) {
            parentHandler.addLogicalGroupDrawn(groupId);
        } else {
            parentHandler.addGroupDrawn(groupId);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes only from the model and ignores the parent's specs.
        PhysicalGroup pg = null;
        LogicalSection logicalSection = null;
        int w = 0;
        int h = 0;
        if (logical) {
            logicalSection = getLogicalGroup();
            if (logicalSection == null) {
                setMeasuredDimension(0, 0);
                return;
            }

            List<PhysicalModule> modules = logicalSection.getModules();
            // Fixed sizes that match GroupMetrics for logical sections. For example, 3 modules
            // give a width of 90 and a height of 3*60 + 2*10 = 200.
            w = 90;
            h = modules.size() * 60 + (modules.size() - 1) * 10;
        } else {
            pg = getGroup();
            if (pg == null) {
                setMeasuredDimension(0, 0);
                return;
            }
            // Cells plus the gaps between them. For example, 3 columns of breadth 100 with spacing
            // 5 give 3*100 + 2*5 = 310.
            w = (int) ((pg.getColumns() * pg.getModuleBreadth()) + ((pg.getColumns() - 1) * pg.getHorizontalSpacing()));
            h = (int) ((pg.getRows() * pg.getModuleLength()) + ((pg.getRows() - 1) * pg.getVerticalSpacing()));
        }
        int childWidthSize;
        int childHeightSize;
        int parentWidthSize;
        int parentHeightSize;
        int parentWidthMode;
        int parentHeightMode;

        parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with the parent's size and mode unchanged.
        childWidthSize = parentWidthSize;
        childHeightSize = parentHeightSize;

        int cwMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, parentWidthMode);
        int chMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, parentHeightMode);
        measureChildren(cwMeasureSpec, chMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result inverts the detector's: events it does not consume are claimed here, so later
        // events in the gesture keep coming. With pendingTap set, ACTION_UP clears it and returns
        // false, and other consumed events return true.
        boolean ret = gestureDetector.onTouchEvent(event);

        if (pendingTap && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
            pendingTap = false;
            return false;
        }

        if (ret && pendingTap) {
            return true;
        }

        return !ret;
    }

    public void setAllModulesInitialized(boolean initialized) {
        this.allModulesInitialized = initialized;
    }

    public void setExpand(boolean expand) {
        // The flag is set even while locked. Otherwise the group's modules are added to or removed
        // from LayoutManager's component counts, and the view is laid out again.
        expanded = expand;
        if(!expandLocked) {
            PhysicalGroup pg = getGroup();
            if(pg != null) {
                if (expand){
                    LayoutManager.getInstance().addComponentCounts(pg.getModules());
                } else {
                    LayoutManager.getInstance().removeComponentCounts(pg.getModules());
                }
            }
            requestLayout();
        }
    }

    public void setGestureCallback(SelectionListener callback) {
        gestureCallback = callback;
    }

    public void setGroup(Long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void setItemSelected(boolean isItemSelected){
        itemSelected = isItemSelected;
        // Relayout also leads to a redraw, which applies or removes the highlight in onDraw.
        requestLayout();

    }

    public void setOrientation(PhysicalGroupResponse.ModuleOrientation orientation) {
        // Orientation is applied by LayoutManager at its currently selected position, not stored
        // here.
        LayoutManager.getInstance().applyOrientation(this, LayoutManager.getInstance().getSelectedPosition(), orientation);
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Runs from the static block, before any colour is read, so colours set here are placeholders
     * until updatePaintColors. textPaint gets its colour only there.
     */
    private static void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        modulePaint = new Paint();
        modulePaint.setColor(moduleBackgroundColor);
        modulePaint.setAntiAlias(true);
        modulePaint.setStyle(Paint.Style.FILL);

        moduleBorderPaint = new Paint();
        moduleBorderPaint.setColor(moduleBorderColor);
        moduleBorderPaint.setAntiAlias(true);
        moduleBorderPaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint();
        highlightPaint.setColor( highlightColor);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);

        highlightBorderPaint = new Paint();
        highlightBorderPaint.setStrokeWidth(6);
        highlightBorderPaint.setColor( highlightColor);
        highlightBorderPaint.setStyle(Paint.Style.STROKE);
        highlightBorderPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);

        separatorPaint = new Paint();
        separatorPaint.setColor(rimColor);
        separatorPaint.setStyle(Paint.Style.FILL);

        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        rimPaint = new Paint();
        rimPaint.setStrokeWidth(2);
        rimPaint.setColor(rimColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setStrokeWidth(0);
        textPaint.setAntiAlias(true);

        cornerPaint = new Paint();
        cornerPaint.setColor(moduleBorderColor);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Copies the current static colours into the shared paints. The constructor calls it once,
     * after readStyleAttributes.
     */
    private static void updatePaintColors() {
        backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
        modulePaint.setColor(moduleBackgroundColor);
        moduleBorderPaint.setColor(moduleBorderColor);
        highlightPaint.setColor( highlightColor);
        highlightBorderPaint.setColor( highlightColor);
        fillPaint.setColor(fillColor);

        separatorPaint.setColor(rimColor);

        barPaint.setColor(barColor);

        rimPaint.setColor(rimColor);

        textPaint.setColor(Color.WHITE);
        cornerPaint.setColor(moduleBorderColor);
    }

    public boolean isAllModulesInitialized() {
        return this.allModulesInitialized;
    }

    /**
     * Acts only when collapsed: if the selected view is a ModuleView of this group, the selection
     * is cleared and the info handler restarted. Requires additionalInfoHandler, which only the
     * two-argument constructor sets.
     */
    public void clearSelection() {
        if (!expanded) {
            View selected = LayoutManager.getInstance().getSelectedView();
            if (selected != null && selected instanceof ModuleView && ((ModuleView)selected).getParentPanelGroupLayout() == this){
                LayoutManager.getInstance().select((View) null, -1);
                additionalInfoHandler.onStart();
            }
        }
    }

    public boolean isExpanded(){
        return expanded;
    }

    public boolean isLogical() {
        return logical;
    }

    // Grid dimensions, spacing, orientation and module size used to draw the group
    private class GroupMetrics {
        public int columns;
        public int rows;
        public int gapX;
        public int gapY;
        public PhysicalGroupResponse.ModuleOrientation orientation;
        public int moduleWidth;
        public int moduleHeight;

        public void computeLayout(PhysicalGroup group, LogicalSection logicalSection) {
            if (logical) {
                columns = logicalSection.getModules().size();
                rows = 1;
                gapX = 4;
                gapY = 10;
                orientation = PhysicalGroupResponse.ModuleOrientation.HORIZONTAL;
                moduleWidth = 90;
                moduleHeight = 60;
            } else {
                // columns takes the group's row count and rows its column count. onDraw's outer
                // index therefore runs over group rows, and drawModule places that index
                // vertically and the inner one horizontally.
                columns = group.getRows();
                rows = group.getColumns();
                gapX = (int) group.getHorizontalSpacing();
                gapY = (int) group.getVerticalSpacing();
                orientation = group.getModuleOrientation();
                moduleWidth = (int) group.getModuleBreadth();
                moduleHeight = (int) group.getModuleLength();
            }
        }
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        // Called only by the first constructor, so the static colours come from the first context
        // and attributes seen.
        dpUnit = (int) AndroidUiUtils.dpToPx(1f, getContext());
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.Module);

        moduleBackgroundColor = ContextCompat.getColor(context, ColorResources.module_background_sn_state);
        moduleBorderColor = ContextCompat.getColor(context, ColorResources.module_border_sn_state);
        // Fill and rim colours may come from the Module styleable attributes, with resource
        // colours as fallbacks; the other colours are fixed.
        fillColor = typedArray.getColor(StyleableResources.Module_fillColor, ContextCompat.getColor(context, ColorResources.module_background_normal_state));
        rimColor = typedArray.getColor(StyleableResources.Module_rimColor, ContextCompat.getColor(context, ColorResources.module_border_normal_state));
        // Recycled as soon as both attributes are read; the array must not be used after this.
        typedArray.recycle();
        barColor = Color.parseColor("#333333");
        highlightColor = Color.parseColor("#2196F3");
    }
    @Override
    public void build() {
        // build and reset map onto expanding and collapsing the group, with the count updates done
        // in setExpand.
        setExpand(true);
    }

    @Override
    public void reset() {
        setExpand(false);
    }

    public PanelGroupLayout(Context context, ZoomableMapLayout parent) {
        this(context, null, 0);
        this.parentHandler = parent;
        // The only place parentHandler and additionalInfoHandler are set; onDraw, handleTap and
        // clearSelection rely on them.
        additionalInfoHandler = parentHandler.getAdditionalInfoHandler();
    }

    public PanelGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw unless this flag is cleared. Disabling child clipping lets
        // children draw outside the group's bounds.
        setWillNotDraw(false);
        setClipChildren(false);

        if (!initialized) {
            readStyleAttributes(context, attrs);

            updatePaintColors();
            initialized = true;
        }

        // The detector feeds gestureListener; onTouchEvent passes every event to it.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
    }

    public void setPosition(int position, boolean isReverse) {
        // Besides positioning, this sets the expanded flag directly, without the count updates of
        // setExpand.
        setX(position);
        expanded = isReverse;
    }

    /**
     * Handles drawing of the module together with its content. This method is called from onDraw.
     * @param canvas The canvas.
     * @param module The module to be drawn.
     * @param isReverse Boolean variable to handle the drawing.
     * @param x The x index of the module.
     * @param y The y index of the module.
     * @param vs The vertical spacing.
     * @param hs The horizontal spacing.
     * @param moduleWidth The module preferred width.
     * @param moduleHeight The module preferred height.
     * @param moduleOrientation The module orientation type.
     */
    private void drawModule(Canvas canvas, PhysicalModule module, boolean isReverse, int x, int y,
                            int vs, int hs, int moduleWidth, int moduleHeight, PhysicalGroupResponse.ModuleOrientation moduleOrientation) {
        if (module != null) {
            Log.d("PanelGroupLayout", "module.getId() = " + module.getId() + "    module.getInverterId() = " + module.getInverterId());
        }

        // Local aliases of the static paints; changing them changes the paints for every instance.
        Paint modulePaint = this.modulePaint;
        Paint moduleBorderPaint = this.moduleBorderPaint;

        // Unplaced modules are drawn only while showHidden is set.
        if ((module != null) && (module.isPlaced()  || showHidden)) {
            // The paint is shared by every module, so each one starts from the plain module colour.
            modulePaint.setColor(moduleBackgroundColor);

            float left, top, right, bottom;

            // Row index x moves down and column index y moves right. For example, x=1, y=2, module
            // 100x60, hs=4, vs=10 gives left = 2*100 + 2*4 = 208 and top = 1*60 + 1*10 = 70.
            int vOffset = (x) * vs;
            int hOffset = (y) * hs;

            left = y * moduleWidth + hOffset;
            top = x * moduleHeight + vOffset;

            if (module.isHidden()) {
                // Hidden modules get two thin L-shaped strips along the top and left edges, offset
                // by 6 and 3 pixels, so they look stacked.
                canvas.drawRect(left - 6f, top - 6f, left + moduleWidth - 6, top - 4f, cornerPaint);
                canvas.drawRect(left - 6f, top - 6f, left - 4f, top + moduleHeight - 6, cornerPaint);
                canvas.drawRect(left - 3f, top - 3f, left + moduleWidth - 3, top - 1f, cornerPaint);
                canvas.drawRect(left - 3f, top - 3f, left - 1f, top + moduleHeight - 3, cornerPaint);
            }

            right = left + moduleWidth;
            bottom = top + moduleHeight;

            // Background under the module, so a translucent module colour blends with it and not
            // with earlier drawing.
            canvas.drawRect(left, top, right, bottom, backgroundPaint);

            BaseComponent component = null;
            // On a changed physical layout the module takes the colour of the logical group named
            // by its inverter id. Otherwise it takes its component's colour, or in collapsed
            // physical mode the inverter's group colour. With no colour found it keeps the plain
            // module colour.
            if(!logical && (LayoutManager.getInstance().isChanged())) {
                LogicalGroup logicalGroup = (LogicalGroup) LayoutManager.getInstance().getComponent(module.getInverterId());
                String color = logicalGroup != null ? logicalGroup.getColor() : null;
                if(!TextUtils.isEmpty(color)) {
                    modulePaint.setColor(Color.parseColor(color));
                }
            } else {
                //set panel color according to string/panel group color
                component = module.getComponent();

                if (component != null) {
                    applyComponentColor(modulePaint, component, false);
                } else if (!logical && !isExpanded()) { //physical collapsed mode - set by group color
                    BaseComponent inverter = LayoutManager.getInstance().getComponent(module.getInverterId());
                    if (inverter != null) {
                        applyComponentColor(modulePaint, inverter, true);
                    }
                }
            }
            // After the colour, which sets the alpha too.
            if (!module.isPlaced()) {
                modulePaint.setAlpha(DARK_ALPHA);
            } else {
                modulePaint.setAlpha(LIGHT_ALPHA);
            }

            canvas.drawRect(left, top, right, bottom, modulePaint);

            // Grid lines, bar, rim and labels are drawn only in expanded mode and only for placed
            // modules.
            if (isReverse) {
                if (module.isPlaced()) {
                    boolean h = moduleOrientation == PhysicalGroupResponse.ModuleOrientation.HORIZONTAL;
                    // Horizontal modules get a quarter-height bar and a 3x5 cell grid; others get
                    // a fifth-height bar and a 4x4 grid. For example, moduleHeight 60 horizontal
                    // gives barHeight 15 and lines at 15 and 30. Integer division may leave a gap
                    // before the bar.
                    int barHeight = moduleHeight / (h ? 4 : 5);
                    if (h) {
                        for (int j = 0; j < 2; j++) {
                            canvas.drawLine(left, top + (moduleHeight - barHeight) / 3 * (j + 1), right, top + (moduleHeight - barHeight) / 3 * (j + 1), moduleBorderPaint);
                        }
                        for (int j = 0; j < 4; j++) {
                            canvas.drawLine(left + moduleWidth / 5 * (j + 1), top, left + moduleWidth / 5 * (j + 1), top + moduleHeight - barHeight, moduleBorderPaint);
                        }
                        canvas.drawRect(left, top + moduleHeight - barHeight, right, bottom, barPaint);
                    } else {
                        for (int j = 0; j < 3; j++) {
                            canvas.drawLine(left, top + (moduleHeight - barHeight) / 4 * (j + 1), right, top + (moduleHeight - barHeight) / 4 * (j + 1), moduleBorderPaint);
                        }
                        for (int j = 0; j < 3; j++) {
                            canvas.drawLine(left + moduleWidth / 4 * (j + 1), top, left + moduleWidth / 4 * (j + 1), top + moduleHeight - barHeight, moduleBorderPaint);
                        }
                        canvas.drawRect(left, top + moduleHeight - barHeight, right, bottom, barPaint);
                    }

                    // Hidden modules keep only their corner strips, without the rim.
                    if (!module.isHidden())
                        canvas.drawRect(left, top, right, bottom, rimPaint);

                    if (module.isHighlighted()) {
                        canvas.drawRect(left + 4, top + 4, right - 4, bottom - 4, highlightBorderPaint);
                    }

                    // component stays null when the changed-layout branch chose the colour, so no
                    // name or energy text is drawn then.
                    String line1 = "";
                    String line2 = "";
                    String line4 = "";
                    if (component != null) {
                        line4 = component.getDisplayName();
                        ComponentEnergy ce = component.getComponentEnergy();
                        if (ce != null) {
                            float value = ce.getEnergy();
                            // Physical views show the per-module energy when present; logical ones
                            // show the component's energy.
                            if (!logical && ce.getModuleEnergy() != null) {
                                value = ce.getModuleEnergy().floatValue();
                            }
                             String val = AndroidUiUtils.formatNumber(value, false);
                            line1 = val;
                            line2 = ce.getUnits();
                        }
                    }
                    String  pos;

                    // The serial number only decides whether drawModuleLabels adds the unit
                    // marker; it is not drawn as text.
                    if(module != null && module.getComponent() != null && module.getComponent().getSerialNumber() != null) {
                        pos = module.getComponent().getSerialNumber();
                    } else {
                        pos = "";
                    }
                    // Row and column are passed swapped, so inside drawModuleLabels x is the
                    // column and y the row.
                    drawModuleLabels(canvas, moduleOrientation, pos, line1, line2, line4, moduleWidth, moduleHeight, hOffset, vOffset, y, x, barHeight);
                }
            }
        }
    }

    private void applyComponentColor(Paint modulePaint, BaseComponent component, boolean isGroup) {
        // Group colours are used for inverters in collapsed mode, own colours otherwise. A missing
        // energy record or an empty colour leaves the paint as it was.
        if (component == null) return;
        ComponentEnergy ce = component.getComponentEnergy();
        if (ce == null) return;
        String color = isGroup ? ce.getGroupColor() : ce.getColor();
        if (!TextUtils.isEmpty(color)) modulePaint.setColor(Color.parseColor(color));
    }

    /**
     * Handles drawing the module texts: a unit marker in the corner when the serial number is one of the
     * custom unit names, the energy value and its units, and the module name
     * @param canvas The canvas.
     * @param moduleOrientation The module orientation type.
     * @param line Handles the serial number.
     * @param line1 Handles the formatted energy value
     * @param line2 Handles the energy units
     * @param line4 Handles the module name
     * @param moduleWidth The module preferred width.
     * @param moduleHeight The module preferred height.
     * @param hOffset The horizontal position of the module.
     * @param vOffset The vertical position of the module.
     * @param x The horizontal index of the module.
     * @param y The vertical index of the module.
     * @param barHeight The height of the bar at the bottom of the module.
     */
    private void drawModuleLabels(Canvas canvas, PhysicalGroupResponse.ModuleOrientation moduleOrientation, String
            line, String line1, String line2, String line4, int moduleWidth, int moduleHeight, int
                                  hOffset, int vOffset, int x, int y, int barHeight) {
        // Text sizes are fitted once per view, using the first module's size and bar height, and
        // reused for every module afterwards.
        final int smallPadding = moduleHeight / 20;

        // Shared static paint, so the title size set on it also holds for later draws and other
        // instances.
        Paint typePaint = textPaint;

        if(titleTextSize == 0)  {
            titleTextSize = 27;
            titleBounds = new Rect();
            titleTextSize = EnergyUnitUtils.fitTextSize(typePaint, "", titleTextSize, titleBounds, 0.9 * moduleWidth, moduleHeight / 3);
        }

        typePaint.setTextSize(titleTextSize);

        // Private copy, so the subtitle size does not change the shared paint.
        Paint textPaint = new Paint(this.textPaint);

        if(subtitleTextSize == 0) {
            subtitleTextSize = 18;
            subtitleBounds = new Rect();
            subtitleTextSize = EnergyUnitUtils.fitTextSize(textPaint, "", subtitleTextSize, subtitleBounds, 0.7 * moduleWidth, Math.max(barHeight - 6, 5));
        }

        textPaint.setTextSize(subtitleTextSize);

        // When mirrored, each text is rotated 180 degrees and its offsets are flipped with this
        // sign, so the text still reads upright on a flipped map.
        float scaleFacor = mirrored ? -1 : 1;

        List<String> unitNames = EnergyUnitUtils.getUnitNames();
        // Serial numbers matching a custom unit name get a coloured "A" marker in a module corner.
        if (unitNames != null && EnergyUnitUtils.getUnitNames().contains(line)) { //handle custom energy units
            Paint customTypePaint = new Paint(this.textPaint);
            customTypePaint.setColor(Color.parseColor("#" + EnergyUnitUtils.getValidColorHex()));
            customTypePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            float p = AndroidUiUtils.dpToPx(1, AppSession.getInstance().getContext());
            Rect bounds = new Rect();
            customTypePaint.getTextBounds("A", 0, 1, bounds);

            // Top-right corner normally; bottom-left when mirrored, where the 180-degree rotation
            // puts it back at the visual top-right.
            int pX = (x + 1) * moduleWidth + hOffset - bounds.width() / 2;
            int pY = y * moduleHeight + vOffset + bounds.height();

            if (mirrored) {
                pX = x * moduleWidth + hOffset + bounds.width() / 2;
                pY = (y+1) * moduleHeight + vOffset - bounds.height() * 2;
            }
            canvas.save();
            // Shifted one dp inward, in the direction that matches the mirroring.
            canvas.translate(pX - p * scaleFacor, pY + p * scaleFacor);
            canvas.rotate(mirrored ? 180 : 0);
            canvas.drawText("A", 0, 0, customTypePaint);
            canvas.restore();
        }

        // Horizontal centre and top edge of the module; text is drawn centred because textPaint
        // aligns to centre.
        int pX = x * moduleWidth + hOffset + moduleWidth/2;
        int pY = y * moduleHeight + vOffset;

        // Value and units are drawn only as a pair, one just above and one just below the middle
        // of the area above the bar.
        if(!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line2)) {
            int topOffset = (moduleHeight - barHeight)/2 + pY;

            canvas.save();
            canvas.translate(pX, topOffset - titleBounds.height()/2 - titleBounds.height()/6 + titleBounds.height() * scaleFacor/2);
            canvas.rotate(mirrored ? 180 : 0);
            // Mirroring swaps the two lines, so the value still reads first after the 180-degree
            // rotation.
            canvas.drawText(mirrored ? line2 : line1, 0, 0, typePaint);
            canvas.restore();

            canvas.save();
            canvas.translate(pX, topOffset + titleBounds.height() / 2 + titleBounds.height()/6 + titleBounds.height() * scaleFacor/2);
            canvas.rotate(mirrored ? 180 : 0);
            canvas.drawText(mirrored ? line1 : line2, 0, 0, typePaint);
            canvas.restore();
        }

        if (!TextUtils.isEmpty(line4)) {
            canvas.save();
            // The module name is centred vertically in the bottom bar.
            canvas.translate(pX, pY + moduleHeight - (barHeight-subtitleBounds.height() * scaleFacor)/2 - scaleFacor*2/2);
            canvas.rotate(mirrored ? 180 : 0);
            canvas.drawText(line4, 0, 0, textPaint);
            canvas.restore();
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    public String getSerialNumber() {
        return null;
    }

    private List<View> findModulesInGroup(Long id) {
        // Collects the child ModuleViews whose module has the given physical id, in child order.
        // Children without a module are skipped.
        List<View> ret = new ArrayList<>();
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ModuleView) {
                PhysicalModule module = ((ModuleView) child).getModule();
                if (module != null) {
                    if (module.getId() == id) {
                        ret.add(child);
                    }
                }
            }
        }

        return ret;
    }

    public void setLockedExpand(boolean lock, boolean expand) {
        // Locking forces the expanded state and marks the modules as initialized; unlocking
        // applies the given expand flag without count updates or relayout.
        expandLocked = lock;
        if(lock) {
            expanded = true;
            allModulesInitialized = true;
        } else {
            expanded = expand;
        }
    }

    public void setLocked(boolean lock) {
        // Unlike setLockedExpand, unlocking here leaves the expanded flag as it was.
        expandLocked = lock;
        if (lock) {
            expanded = true;
            allModulesInitialized = true;
        }
    }

    /**
     * Returns the first child, in child order, whose hit rectangle contains the point, or null.
     * The point must be in vg's own coordinates, since hit rectangles are in the parent's space.
     */
    public static View findChildAt(ViewGroup vg, float x, float y) {
        int count = vg.getChildCount();
        Rect rect = new Rect();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            v.getHitRect(rect);
            if(rect.contains((int) x, (int) y)){
                return v;
            }
        }
        return null;
    }

    public void setLogicalGroup(int connectedInverterIndex, long inverterId, long stringIndex) {
        // Makes the view logical for good, since nothing here resets the flag. From then on it
        // measures and draws from the LogicalSection with the same id as groupId.
        logical = true;
        this.connectedInverterIndex = connectedInverterIndex;
        this.stringIndex = stringIndex;
    }
}
