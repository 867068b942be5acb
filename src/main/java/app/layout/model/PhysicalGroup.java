/*
 * Wraps one physical panel group from the layout response, exposing its geometry and a
 * row-by-column grid of PhysicalModule cells. The constructor turns each module response into a
 * PhysicalModule. PhysicalLayout.placeModules then fills the grid through setModule and counts
 * matched modules with incrementPlaced. Until setModule is first called the grid does not exist,
 * so getModuleGrid and getModule return null. Length and breadth follow the module orientation.
 */
package app.layout.model;

import com.evnelio.common.models.layout.PhysicalGroupResponse;
import com.evnelio.common.models.layout.PhysicalGroupResponse.ModuleOrientation;
import com.evnelio.common.models.layout.PhysicalModuleResponse;

import app.geometry.Rectangle;
import com.evnelio.layout.views.PanelGroupLayout;

import java.util.ArrayList;
import java.util.List;

public class PhysicalGroup {
    /**
     * Counts modules matched to a grid cell; fillers created for empty cells are not counted.
     */
    private int placedCount = 0;

    private PhysicalGroupResponse response = new PhysicalGroupResponse();

    private List<PhysicalModule> modules = new ArrayList();

    private PhysicalModule[][] moduleGrid = null;

    public PanelGroupLayout view;

    public PhysicalGroup() { }


    public PhysicalGroup(PhysicalGroupResponse response) {
        this();

        this.response = response;
        if(this.response.getModules() != null) {
            for(PhysicalModuleResponse module : this.response.getModules()) {
                modules.add(new PhysicalModule(module));
            }
        }
    }

    public PhysicalModule getModule(int row, int col) {
        PhysicalModule[][] grid = getModuleGrid();
        // Negative or out-of-range indices, and a missing grid, give null instead of an exception.
        if(grid == null || row < 0 || col < 0 || row >= grid.length || col >= grid[row].length) {
            return null;
        }
        return grid[row][col];
    }

    public int getPlacedCount() {
        return placedCount;
    }

    public double getHorizontalSpacing() {
        return response.getHorizontalSpacing();
    }

    public Long getId() {
        return response.getId();
    }

    public List<Long> getInverterIds() {
        return response.getInvertersIds();
    }

    public double getModuleLength() {
        // Length runs along the orientation: VERTICAL takes the module height and any other
        // orientation takes the width, while getModuleBreadth takes the other dimension.
        return getModuleOrientation() == ModuleOrientation.VERTICAL
                ?   response.getModuleHeight()
                :   response.getModuleWidth();
    }

    public ModuleOrientation getModuleOrientation() {
        return response.getModuleOrientation();
    }

    public double getModuleTilt() {
        return response.getModuleTilt();
    }

    public double getModuleBreadth() {
        return getModuleOrientation() == ModuleOrientation.VERTICAL
                ?   response.getModuleWidth()
                :   response.getModuleHeight();
    }

    public List<PhysicalModule> getModules() {
        return modules;
    }

    public  PhysicalModule[][] getModuleGrid(){

        // Also null when the response lists no modules, even if a grid has been allocated.
        if(response == null || response.getModules() == null || moduleGrid == null) {
            return null;
        }
        return  moduleGrid;
    }

    public int getOptimizerCount() {
        return response.getNumOfOptimizers();
    }

    public Rectangle getRectangle() {
        return response.getRectangle();
    }

    public int getRows() {
        return response.getRows();
    }

    public double getVerticalSpacing() {
        return response.getVerticalSpacing();
    }

    public void incrementPlaced() {
       placedCount++;
    }

    public void setModule(int row, int col, PhysicalModule module){
        if(response == null)
            return;
        if(moduleGrid == null) {
            // The grid is sized once from the response's rows and columns; indices outside it
            // throw ArrayIndexOutOfBoundsException.
            moduleGrid = new PhysicalModule[response.getRows()][response.getColumns()];
        }
        moduleGrid[row][col] = module;
    }


    public void setModuleOrientation(ModuleOrientation orientation) {
        // Writes into the response, so getModuleLength and getModuleBreadth swap immediately.
        this.response.setModuleOrientation(orientation);
    }

    public int getColumns() {
        return response.getColumns();
    }
}
