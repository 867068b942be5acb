/*
 * Central state for the layout editor, reached through one lazily created synchronized instance.
 * Static maps hold components, groups and per-module reference counts that every caller shares,
 * and reset clears them along with the time span, mode and changed flag. Selection calls go to a
 * physical or a logical selection object according to the current mode, so setMode must come
 * before select, addItem or row and column calls meant for that view. Moving and reorienting
 * update both the model rectangles and the Android views on the map.
 */
package app.layout.builders;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.EnergyTimeSpan;
import com.evnelio.common.models.layout.PhysicalGroupResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.views.InverterView;
import com.evnelio.layout.views.LayoutContainer.ViewMode;
import com.evnelio.layout.views.PanelGroupLayout;
import com.evnelio.layout.views.ProductionMeterView;
import com.evnelio.layout.views.ZoomableMapLayout;

import app.layout.model.InverterGroup;
import app.layout.model.LogicalGroup;
import app.layout.model.LogicalSection;
import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalInverter;
import app.layout.model.PhysicalModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutManager {
    /**
     * Static and public, so every instance and any outside code see the same contents; reset
     * empties all four maps.
     */
    public static Map<Long, BaseComponent> components = new HashMap<Long, BaseComponent>();
    public static Map<Long, PhysicalGroup> logicalGroups = new HashMap<Long, PhysicalGroup>();
    public static Map<Long, PhysicalGroup> physicalGroups = new HashMap<Long, PhysicalGroup>();
    /**
     * Maps each module id to the number of times addComponentCounts has added it; an id disappears
     * once its count would drop to zero.
     */
    public static Map<Long, Integer> componentCounts = new HashMap<Long, Integer>();

    /**
     * Created on the first getInstance call; the public constructor still allows separate
     * instances, which share the static maps but keep their own selections and mode.
     */
    private static LayoutManager instance;
    private boolean changed;
    private EnergyTimeSpan timeSpan;
    private ViewMode mode;
    private PhysicalSelection physicalSelection;
    private LogicalSelection logicalSelection;
    private int rotateCount;
    private int scaleCount;
    private int alignCount;
    private int groupCount;
    private int resizeCount;

    public LayoutManager() {
        super();
        changed = false;
        rotateCount = 0;
        scaleCount = 0;
        alignCount = 0;
        groupCount = 0;
        resizeCount = 0;
        this.mode = ViewMode.PHYSICAL;
        this.timeSpan = EnergyTimeSpan.DAY;
        physicalSelection = new PhysicalSelection();
        logicalSelection = new LogicalSelection();
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances.
     */
    public static synchronized LayoutManager getInstance() {
        if (null == instance) {
            instance = new LayoutManager();

        }
        return instance;
    }

    public void putLogicalGroup(Long key, PhysicalGroup value) {
        logicalGroups.put(key, value);
    }

    public PhysicalGroup getPhysicalGroup(long id) {
        return physicalGroups.get(id);
    }

    /**
     * Reads from the selection that matches the current mode, so the value changes when setMode
     * switches views.
     */
    public int getColumnCount() {
        if (mode == ViewMode.PHYSICAL)
            return physicalSelection.getColumnCount();
        else
            return logicalSelection.getColumnCount();
    }

    public View getSelectedView() {
        if (mode == ViewMode.PHYSICAL)
            return physicalSelection.getSelectedView();
        else
            return logicalSelection.getSelectedView();
    }

    public int getSelectedPosition() {
        if (mode == ViewMode.PHYSICAL)
            return physicalSelection.getSelectedPosition();
        else
            return logicalSelection.getSelectedPosition();
    }

    public int getRowCount() {
        if (mode == ViewMode.PHYSICAL)
            return physicalSelection.getRowCount();
        else
            return logicalSelection.getRowCount();
    }

    /**
     * Returns a copy, so callers can change the list without touching the counts; the order
     * follows the HashMap and is not stable.
     */
    public List<Long> getComponentIds() {
        return new ArrayList<Long>(componentCounts.keySet());
    }

    public boolean isChanged() {
        return changed;
    }

    public void incrementAlignCount() {
        alignCount++;
    }

    public void incrementGroupCount() {
        groupCount++;
    }

    public void incrementResizeCount() {
        resizeCount++;
    }

    public void incrementRotateCount() {
        rotateCount++;
    }

    public void incrementScaleCount() {
        scaleCount++;
    }

    public void putPhysicalGroup(long key, PhysicalGroup value) {
        physicalGroups.put(key, value);
    }

    public BaseComponent getComponent(Long key) {
        return components.get(key);
    }

    public PhysicalGroup getLogicalGroup(Long key) {
        return logicalGroups.get(key);
    }

    public void setRowCount(int rowCount) {
        if (mode == ViewMode.PHYSICAL) {
           physicalSelection.setRowCount(rowCount);
        } else {
            logicalSelection.setRowCount(rowCount);
        }
    }

    public void putComponent(Long id, BaseComponent rectangle) {
        components.put(id, rectangle);
    }

    /**
     * Casts the stored component, so an id mapped to any other type throws ClassCastException; an
     * unknown id returns null.
     */
    public InverterGroup getModuleComponent(long id) {
        return (InverterGroup) components.get(id);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }


    /**
     * Any index outside 0 to 4 leaves the current time span unchanged.
     */
    public void setTimeSpanIndex(int index) {
        switch (index) {
            case 0: {
                timeSpan = EnergyTimeSpan.DAY;
                break;
            }
            case 1: {
                timeSpan = EnergyTimeSpan.WEEK;
                break;
            }
            case 2: {
                timeSpan = EnergyTimeSpan.MONTH;
                break;
            }
            case 3: {
                timeSpan = EnergyTimeSpan.YEAR;
                break;
            }
            case 4: {
                timeSpan = EnergyTimeSpan.ALL;
                break;
            }
        }
    }

    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    public EnergyTimeSpan getTimeSpan() {
        return timeSpan;
    }

    public void select(View view, int position) {
        if (mode == ViewMode.PHYSICAL)
            physicalSelection.select(view, position);
        else
            logicalSelection.select(view, position);
    }

    /**
     * Gathers the modules of every section and decrements each one once; a group whose section
     * list is null changes nothing.
     */
    public void removeComponentCounts(LogicalGroup logicalGroup) {
        List<PhysicalModule> all = new ArrayList<>();
        List<LogicalSection> sections = logicalGroup.getSections();
        if (sections != null) {
            for (LogicalSection section : sections) {
                all.addAll(section.getModules());
            }
        }
        removeComponentCounts(all);
    }

    // Multiple selection is only supported in the physical view
    public void select(List<View> views, int position) {
        if (mode == ViewMode.PHYSICAL)
            physicalSelection.select(views, position);
    }

    /**
     * Model rectangles are offset only in physical mode, because the logical selection ignores
     * offsets. After that, every inverter, panel group and production meter view on the map is
     * shifted by dx and dy in either mode, not just the selected ones.
     */
    public void moveSelection(int dx, int dy, ZoomableMapLayout mapLayout, Collection<PhysicalInverter> inverters, Collection<PhysicalGroup> groups) {
        if (mode == ViewMode.PHYSICAL)
            physicalSelection.offsetItems(dx, dy, inverters, groups);
        else
            logicalSelection.offsetItems(dx, dy, inverters, groups);

        for (int i = 0; i < mapLayout.getChildCount(); i++) {
            View child = mapLayout.getChildAt(i);
            if (child instanceof InverterView ||
                    child instanceof PanelGroupLayout ||
                    child instanceof ProductionMeterView) {
                child.setX(child.getX() + dx);
                child.setY(child.getY() + dy);
            }
        }

    }

    /**
     * Reference-count decrement: a module added twice has count 2, one removal leaves 1 and a
     * second removal deletes the key; ids that were never counted are skipped, so counts never go
     * below zero.
     */
    public void removeComponentCounts(List<PhysicalModule> layouts) {
        for (PhysicalModule pm : layouts) {
            Integer count = componentCounts.get(pm.getId());
            if (count == null) {
                continue;
            }
            if (count <= 1) {
                componentCounts.remove(pm.getId());
            } else {
                componentCounts.put(pm.getId(), count - 1);
            }
        }
    }

    public void removeItem(LayoutBuilder item) {
        if (mode == ViewMode.PHYSICAL)
            physicalSelection.removeItem(item);
        else
            logicalSelection.removeItem(item);
    }

    /**
     * Union of the hit rectangles, in parent coordinates, of all inverter, panel group and
     * production meter children. Rect.union adopts the first non-empty rectangle whole, and with
     * no such children the result stays empty at 0,0,0,0.
     */
    public Rect getBoundingRect(ZoomableMapLayout layout) {
        Rect boundingRect = new Rect();
        Rect viewRect = new Rect();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof InverterView ||
                    child instanceof PanelGroupLayout ||
                    child instanceof ProductionMeterView) {
                child.getHitRect(viewRect);
                boundingRect.union(viewRect);
            }
        }
        return boundingRect;
    }

    public void setColumnCount(int columnCount) {
        if (mode == ViewMode.PHYSICAL) {
            physicalSelection.setColumnCount(columnCount);
        } else {
            logicalSelection.setColumnCount(columnCount);
        }
    }

    /**
     * Deselection runs first, through whichever selection matches the mode in effect at that
     * moment, before the mode is put back to physical.
     */
    public void reset() {
        LayoutManager.getInstance().select((View) null, -1);
        components.clear();
        logicalGroups.clear();
        physicalGroups.clear();
        componentCounts.clear();
        timeSpan = EnergyTimeSpan.DAY;
        mode = ViewMode.PHYSICAL;
        changed = false;
        AndroidUiUtils.numberFormat = null;
    }

    /**
     * Mirror of the LogicalGroup removal: each module in every section gains one count, so adding
     * the same group twice counts its modules twice.
     */
    public void addComponentCounts(LogicalGroup logicalGroup) {
        List<PhysicalModule> all = new ArrayList<>();
        List<LogicalSection> sections = logicalGroup.getSections();
        if (sections != null) {
            for (LogicalSection section : sections) {
                all.addAll(section.getModules());
            }
        }
        addComponentCounts(all);
    }

    /**
     * A missing id starts from 0, so the first add stores 1.
     */
    public void addComponentCounts(List<PhysicalModule> layouts) {
        for (PhysicalModule pm : layouts) {
            Integer count = componentCounts.get(pm.getId()) != null ? componentCounts.get(pm.getId()) : 0;
            componentCounts.put(pm.getId(), count + 1);
        }
    }

    public void addItem(LayoutBuilder item) {
        if (mode == ViewMode.PHYSICAL)
            physicalSelection.addItem(item);
        else
            logicalSelection.addItem(item);
    }

    /**
     * Same cast rule as getModuleComponent: only ids stored with a LogicalGroup are valid here.
     */
    public LogicalGroup getLayout(long id) {
        return (LogicalGroup) components.get(id);
    }

    public void applyOrientation(final View view, int viewType, final PhysicalGroupResponse.ModuleOrientation newValue) {
        // Type 2 is a panel group view
        if (viewType != 2) return;
        PanelGroupLayout panelGroupLayout = (PanelGroupLayout) view;

        final PhysicalGroup group = panelGroupLayout.getGroup();
        final PhysicalGroupResponse.ModuleOrientation oldValue = group.getModuleOrientation();
        // Nothing happens when the orientation is unchanged. Otherwise the model is updated and a
        // relayout is requested, and the view's new size is only known after that layout pass,
        // hence the global layout listener.
        if (oldValue != newValue) {
            group.setModuleOrientation(newValue);
            view.requestLayout();
            ViewGroup parent = (ViewGroup) view.getParent();
            ViewCompat.postInvalidateOnAnimation(parent);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the adjustment runs once
                    // per orientation change; older platforms only offer the deprecated removal
                    // method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    float angle = view.getRotation();

                    // Copies the measured size into the model so the stored rectangle matches the
                    // new orientation, for example 60 by 90 becoming 90 by 60.
                    group.getRectangle().setHeight(view.getHeight());
                    group.getRectangle().setWidth(view.getWidth());

                    // The pivot moves to the new centre, (45, 30) for a 90 by 60 group, so the
                    // restored angle turns the view about its middle.
                    view.setPivotX((float) (group.getRectangle().getWidth() / 2.0d));
                    view.setPivotY((float) (group.getRectangle().getHeight() / 2.0d));
                    view.setRotation(0);

                    view.setX((float) group.getRectangle().getOriginX());
                    view.setY((float) group.getRectangle().getOriginY());

                    // The angle read before resizing is put back after x and y are set from the
                    // model origin, so the rotation survives the change.
                    view.setRotation(angle);
                }
            });
        }

    }

    /**
     * Energy units whose toString gives the lowercase label and whose getDisplayName gives the
     * usual capitalisation, for example KWH as "kwh" and "kWh".
     */
    public static enum EnergyUnit {
        WH("wh"), KWH("kwh"), MWH("mwh"), GWH("gwh"), TWH("twh"), PWH("pwh");

        private final String label;

        private EnergyUnit(String label) {
            this.label = label;
        }

        public String getDisplayName() {
            if (WH.toString().equalsIgnoreCase(label)) {
                return "Wh";
            } else if (KWH.toString().equalsIgnoreCase(label)) {
                return "kWh";
            } else if (MWH.toString().equalsIgnoreCase(label)) {
                return "MWh";
            } else if (GWH.toString().equalsIgnoreCase(label)) {
                return "GWh";
            } else if (TWH.toString().equalsIgnoreCase(label)) {
                return "TWh";
            } else if (PWH.toString().equalsIgnoreCase(label)) {
                return "PWh";
            }
            return label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

}
