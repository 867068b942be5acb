/*
 * Describes one cell of a panel grid or one row of a logical section. The id, row, column and
 * inverter id live in the response object, while the placed, hidden and highlight flags and the
 * linked component are kept locally. Unless set directly, the component is resolved lazily from
 * the LayoutManager registry by id.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.PhysicalModuleResponse;

import app.layout.builders.LayoutManager;

public class PhysicalModule {
    private PhysicalModuleResponse response = new PhysicalModuleResponse();

    /**
     * Set by placeModules and LogicalSection; false marks filler cells made for empty grid
     * positions.
     */
    private boolean placed;

    private boolean highlighted = false;

    private boolean hidden = false;

    private BaseComponent component = null;

    public void setId(long id) {
        response.setId(id);
    }

    public void setRow(int row) {
        response.setRow(row);
    }

    public PhysicalModule() {
        hidden = false;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    public int getColumn() {
        return response.getColumn();
    }

    public long getId() {
        return response.getId();
    }

    public long getInverterId() {
        return response.getInverterId();
    }

    public int getRow() {
        return response.getRow();
    }

    public boolean isPlaced() {
        return placed;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public BaseComponent getComponent() {

        if(component != null) return component;

        // A null lookup is not cached, so a component registered later is found on a following
        // call.
        component = LayoutManager.getInstance().getComponent(getId());

        return component;
    }

    /**
     * True when a component stands behind this cell; grid fillers have none.
     */
    public boolean hasInfo() {
        return getComponent() != null;
    }

    public void setColumn(int column) {
        response.setColumn(column);
    }

    public PhysicalModule(PhysicalModuleResponse response) {
        this();
        // Replaces the default response, so the id, row and column come from the given module
        // data.
        this.response = response;

    }

    public void setComponent(BaseComponent component) {
        this.component = component;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
