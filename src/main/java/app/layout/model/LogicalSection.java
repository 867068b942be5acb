/*
 * Holds the modules of one section of a logical group: a single column of rows under a hidden
 * header module that stands for the section itself. addNodes turns child tree nodes into
 * PhysicalModule entries, reusing registry components and existing modules by component id.
 * getModuleById finds a module through the map or by scanning the list. The expanded flag is
 * mirrored onto the attached view when there is one, and compareTo orders sections for
 * LogicalGroup's sort.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.LogicalTreeNode;

import app.layout.builders.LayoutManager;
import com.evnelio.layout.views.PanelGroupLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicalSection  extends BaseComponent implements Comparable<LogicalSection> {

    private List<PhysicalModule> modules = new ArrayList<>();

    private Map<Long, PhysicalModule> moduleById = new HashMap<>();

    private PanelGroupLayout view;

    private boolean expanded;

    /**
     * Highest row handed out so far, which lets row numbers keep growing across repeated addNodes
     * calls.
     */
    private int lastRow;

    public LogicalSection(BaseComponent component) {
        super(component);
    }

    public void addNodes(List<LogicalTreeNode> childs) {
        // i counts only the children that carry data, starting at 1.
        int i = 1;
        for(LogicalTreeNode node : childs) {
            BaseComponent component = node.getData();
            if(component != null) {
                LayoutDataComponent module = (LayoutDataComponent) LayoutManager.getInstance().getComponent(component.getId());
                if(module == null)  {
                    module = new LayoutDataComponent(component);
                    LayoutManager.getInstance().putComponent(module.getId(), module);
                }

                PhysicalModule physicalModule = moduleById.get(component.getId());
                if(physicalModule == null) {
                    physicalModule = new PhysicalModule();
                    physicalModule.setColumn(1);
                    // Rows never repeat: a first call numbers modules 1, 2 and 3, and a later call
                    // adding one new module after lastRow 3 gives max(1, 4) = 4.
                    lastRow = Math.max(i, lastRow + 1);
                    physicalModule.setRow(lastRow);
                    physicalModule.setPlaced(true);
                    physicalModule.setHidden(false);
                    modules.add(physicalModule);
                    moduleById.put(component.getId(), physicalModule);
                }

                // Existing modules keep their row but get their id and component refreshed from
                // the registry entry.
                physicalModule.setId(module.getId());
                physicalModule.setComponent(module);
                i++;
            }
        }
    }

    public List<PhysicalModule> getModules() {
        return modules;
    }

    public PanelGroupLayout getView() {
        return view;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Without a view only the flag changes; with one, the view is expanded or collapsed and
        // its selection is cleared.
        if(view != null) {
            view.setExpand(this.expanded);
            view.clearSelection();
        }
    }

    public void setView(PanelGroupLayout view) {
        this.view = view;
    }

    public void addHeaderModule() {
        PhysicalModule physicalModule = new PhysicalModule();
        // The header's component is the section itself, with row and column -1 and hidden set, so
        // it sits first in the list apart from the numbered rows.
        physicalModule.setComponent(this);
        physicalModule.setRow(-1);
        physicalModule.setColumn(-1);
        physicalModule.setId(getId());
        physicalModule.setHidden(true);
        physicalModule.setPlaced(true);
        // The header is not put into moduleById, so getModuleById reaches it only through the list
        // scan.
        modules.add(0, physicalModule);
    }

    public PhysicalModule getModuleById(long moduleId) {
        if(modules == null) return null;

        // The map covers modules made by addNodes; the loop below also finds the header, whose id
        // is the section id.
        if(moduleById != null) {
            PhysicalModule module =  moduleById.get(moduleId);
            if(module != null)
                return module;
        }
        for(PhysicalModule module : modules) {
            if(module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    @Override
    public int compareTo(LogicalSection another) {
        // Orders by ascending relative order; equal orders compare as 0.
        if (this.getRelativeOrder() > another.getRelativeOrder())
            return 1;
        else if (this.getRelativeOrder() < another.getRelativeOrder())
            return -1;
        else
            return 0;
    }
}
