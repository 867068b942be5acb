/*
 * Tracks a single selected view for the logical view and a short list of layout builders.
 * Selecting removes the previous view's highlight before marking the new one, and each builder is
 * built when it is added and reset when it is removed.
 */
package app.layout.builders;

import android.view.View;

import com.evnelio.common.views.Selectable;

import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalInverter;

import java.util.ArrayList;
import java.util.Collection;

public class LogicalSelection {
    private View selectedView;
    private int selectedPosition;
    private int rowCount = 0;
    private int columnCount = 0;
    private ArrayList<LayoutBuilder> items = new ArrayList<>();

    /**
     * Views passed in must implement Selectable or the cast throws; null clears the selection.
     */
    public void select(View view, int position) {
        if (selectedView != null) ((Selectable) selectedView).setItemSelected(false);
        selectedView = view;
        selectedPosition = position;
        if (selectedView != null) ((Selectable) selectedView).setItemSelected(true);
    }

    public View getSelectedView() {
        return selectedView;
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
     * Null is ignored. reset runs even when the item was not in the list.
     */
    public void removeItem(LayoutBuilder item) {
        if (item != null) {
            items.remove(item);
            item.reset();
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void addItem(LayoutBuilder item) {
        // Trims only when more than five are held, so the list can reach six; adding a seventh
        // first resets and drops the oldest.
        if (items.size() > 5) {
            removeItem(items.get(0));
        }
        items.add(item);
        item.build();
    }

    public void offsetItems(int dx, int dy, Collection<PhysicalInverter> inverters, Collection<PhysicalGroup> groups) {
        // Logical view items are not repositioned
    }
}
