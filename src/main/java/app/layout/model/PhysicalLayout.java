/*
 * Builds the physical view of a site from the layout response: it wraps each group and inverter
 * response, counts distinct inverter ids and applies site default dimensions. placeModules lays
 * each group's modules into its row-and-column grid and registers groups by group and module id in
 * LayoutManager. It also fills empty cells with unplaced filler modules. applyInverterEnergy
 * attaches energy figures and logical groups to the inverters. Both methods find components only
 * for ids already registered in LayoutManager.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.layout.PhysicalGroupResponse;
import com.evnelio.common.models.layout.PhysicalInverterResponse;
import com.evnelio.common.models.layout.PhysicalLayoutResponse;

import app.layout.builders.DimensionDefaults;
import app.layout.builders.LayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhysicalLayout implements LayoutSource {

    private PhysicalLayoutResponse response = new PhysicalLayoutResponse();

    private List<PhysicalGroup> groups;

    private List<PhysicalInverter> inverters;

    /**
     * Number of distinct inverter ids, which can be smaller than the inverters list when the
     * response repeats an id.
     */
    private int inverterCount = 0;

    public PhysicalLayout() {

        new DimensionDefaults();

        groups = new ArrayList<>();
        inverters = new ArrayList<>();
    }

    public List<PhysicalGroup> getGroups() {
        return groups;
    }

    public List<PhysicalInverter> getInverters() {
        return inverters;
    }

    public int getInverterCount() {
        return inverterCount;
    }

    public PhysicalLayoutResponse getResponse() {
        return response;
    }

    public int getModuleCount() {
        int count = 0;

        // Sums the module lists as they stand; after placeModules these include filler modules, so
        // a full 2 by 3 grid counts 6 however many modules came from the response.
        for(PhysicalGroup group : groups) {
            List<PhysicalModule> modules = group.getModules();
            if(modules != null) {
                count  = count +  group.getModules().size();
            }
        }

        return count;
    }

    public PhysicalLayout(PhysicalLayoutResponse response) {
        this();
        this.response = response;

        if(this.response.getGroups() != null) {
            for(PhysicalGroupResponse group : this.response.getGroups()) {
                groups.add(new PhysicalGroup(group));
            }
        }

        if(this.response.getInverters() != null) {
            // Example: inverter ids 5, 5 and 7 give three list entries but a count of 2.
            Set<Long> inverterIds = new HashSet();
            for(PhysicalInverterResponse inverter : this.response.getInverters()) {
                inverters.add(new PhysicalInverter(inverter));
                inverterIds.add(inverter.getId());
            }

            inverterCount = inverterIds.size();
        }

        if(this.response.getSiteDefaultDimension() != null) {
            new DimensionDefaults(this.response.getSiteDefaultDimension());
        }
    }

    public void placeModules(Map<Long, ComponentEnergy> energyData) {

        for(PhysicalGroup group : groups) {

            // The group is registered under its own id here and under each placed module's id
            // below, so either id leads back to the group.
            LayoutManager.getInstance().putPhysicalGroup(group.getId(), group);
            int rows = group.getRows();
            int cols = group.getColumns();
            boolean found = false;
            // Each cell scans the whole module list, so the work grows as rows times columns times
            // modules.
            for(int r = 0; r < rows; r++) {
                for(int c = 0; c < cols; c++) {
                    found = false;
                    final int row = r;
                    final int col = c;

                    List<PhysicalModule> modules = group.getModules();

                    PhysicalModule module = null;
                    if(modules != null) {
                        for (PhysicalModule item : group.getModules()) {
                            // The first module with a matching row and column wins; other modules
                            // on the same cell are not put into the grid.
                            if (item.getRow() == row && item.getColumn() == col) {
                                found = true;
                                LayoutManager.getInstance().putPhysicalGroup(item.getId(), group);
                                group.setModule(row, col, item);
                                group.incrementPlaced();
                                item.setPlaced(true);
                                item.setHidden(false);

                                final BaseComponent component = LayoutManager.getInstance().getComponent(item.getId());

                                if(component != null) {
                                    // Energy is copied only when the map has an entry under the
                                    // component's id; otherwise the component keeps its previous
                                    // energy.
                                    if(energyData != null && energyData.containsKey(component.getId())) {
                                        component.setComponentEnergy(energyData.get(component.getId()));
                                    }

                                    if(component != null) {
                                        item.setComponent(component);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // empty grid cells get an unplaced filler module
                    if(!found) {
                        // The filler goes into the group's module list as well as the grid: a 2 by
                        // 3 grid with 4 matched modules gets 2 fillers, and placedCount stays 4.
                        module = new PhysicalModule();
                        module.setColumn(col);
                        module.setRow(row);
                        module.setPlaced(false);
                        module.setHidden(false);
                        group.getModules().add(module);
                        group.setModule(row, col, module);
                    }

                }
            }
        }
    }

    public void applyInverterEnergy(Map<Long,ComponentEnergy> energyData) {


        for(PhysicalInverter inverter : inverters) {
            Long id;
            id = inverter.getId();
            // Inverters are matched to registry components by inverter id, and ids with no
            // registered component are skipped.
            final BaseComponent component = LayoutManager.getInstance().getComponent(id);

            if(component != null) {
                if(energyData != null && energyData.containsKey(component.getId())) {
                    component.setComponentEnergy(energyData.get(component.getId()));
                }
                // Only LogicalGroup entries replace the inverter's group; other component types
                // just receive energy.
                if(component instanceof LogicalGroup) {
                    inverter.setGroup((LogicalGroup) component);
                }
            }
        }
    }


}
