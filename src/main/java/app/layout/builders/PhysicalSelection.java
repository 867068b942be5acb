/*
 * Tracks the physical view's selection, which may hold several views, and a capped list of layout
 * builders that are built when added and reset when removed. The single-view select wraps its
 * argument in a one-element list, so both paths share the highlight logic. offsetItems moves
 * inverter and group rectangles in the model.
 */
package app.layout.builders;

import android.view.View;

import com.evnelio.common.views.Selectable;

import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalInverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhysicalSelection {
    /**
     * Null when nothing is selected; getSelectedView reports the first element as the selection.
     */
    private List<View> selectedViews;
    private int selectedPosition;
    private int rowCount = 0;
    private int columnCount = 0;
    private ArrayList<LayoutBuilder> items = new ArrayList<>();


    public PhysicalSelection() {
        super();
    }

    public void select(View view, int position) {
        List<View> views = null;
        if (view != null) {
            views = new ArrayList<>();
            views.add(view);
        }
        select(views, position);
    }

    public View getSelectedView() {
        if (selectedViews != null && selectedViews.size() > 0)
            return selectedViews.get(0);
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Unhighlights every previously selected view before storing the new list; the list is kept by
     * reference, and every view in it must implement Selectable.
     */
    public void select(List<View> views, int position) {
        if (selectedViews != null) {
            for (View view: selectedViews) {
                ((Selectable) view).setItemSelected(false);
            }
        }
        selectedViews = views;
        selectedPosition = position;
        if (selectedViews != null) {
            for (View view: selectedViews) {
                ((Selectable) view).setItemSelected(true);
            }
        }
    }

    /**
     * reset is called on the item whether or not it was in the list.
     */
    public void removeItem(LayoutBuilder item) {
        items.remove(item);
        item.reset();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Holds at most five items: once five are held, the oldest is removed and gets reset
     * before the new one is added.
     */
    public void addItem(LayoutBuilder item) {
        if (items.size() >= 5) {
            removeItem(items.get(0));
        }
        items.add(item);
        item.build();
    }

    /**
     * Moves each rectangle's origin by dx and dy, so origin (10, 20) with dx 5 and dy -3 becomes
     * (15, 17); a null collection is skipped.
     */
    public void offsetItems(int dx, int dy, Collection<PhysicalInverter> inverters, Collection<PhysicalGroup> groups) {
        if (inverters != null) {
            for (PhysicalInverter inverter : inverters) {
                inverter.getRectangle().setOriginX(inverter.getRectangle().getOriginX() + dx);
                inverter.getRectangle().setOriginY(inverter.getRectangle().getOriginY() + dy);
            }
        }

        if (groups != null) {
            for (PhysicalGroup group : groups) {
                group.getRectangle().setOriginX(group.getRectangle().getOriginX() + dx);
                group.getRectangle().setOriginY(group.getRectangle().getOriginY() + dy);
            }
        }
    }
}
