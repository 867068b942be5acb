/*
 * Turns a logical layout tree from the layout response into LogicalGroup, PhysicalInverter and
 * InverterGroup objects, reusing any component already held in the LayoutManager registry under
 * the same id. buildTree walks the root's children through processNode, which sends meter nodes to
 * addMeterGroup and other typed nodes to addLogicalGroup. A meter processes its children first, so
 * their inverters exist before it looks them up. Inverters and meter groups are kept in lists and
 * in maps by id, and the counts come from the maps. A separate default inverter carries the total
 * set by updateTotal.
 */
package app.layout.model;

import android.util.Log;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.models.layout.LayoutDataType;
import com.evnelio.common.models.layout.LogicalLayoutResponse;
import com.evnelio.common.models.layout.LogicalTreeNode;

import app.layout.builders.LayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutBuilder implements LayoutSource {

    private LogicalLayoutResponse response = new LogicalLayoutResponse();
    /**
     * Filled only by addLogicalGroup and keyed by the group's component id; addMeterGroup reads it
     * to link inverters to meters.
     */
    private Map<Long, PhysicalInverter> inverterById = new HashMap<>();

    private List<PhysicalInverter> inverters = new ArrayList<>();

    private Map<Long, InverterGroup> groupById = new HashMap<>();
    private List<InverterGroup> groups = new ArrayList<>();

    private PhysicalInverter defaultInverter;

    public LayoutBuilder(LogicalLayoutResponse response) {
        this();
        this.response = response;
    }

    public PhysicalInverter getDefaultInverter() {
        if(defaultInverter == null) {

            // Created lazily with the fixed id 999; the PhysicalInverter id constructor also
            // registers an empty LogicalGroup under that id in LayoutManager.
            defaultInverter = new PhysicalInverter(999);
        }
        return defaultInverter;
    }

    public void addMeterGroup(BaseComponent component, List<LogicalTreeNode> childs, int position) {

        boolean isnew = false;

        // If the registry holds a different type under this id, the cast throws
        // ClassCastException.
        InverterGroup group = (InverterGroup)LayoutManager.getInstance().getComponent(component.getId());

        if(group == null) {
            group = new InverterGroup(component);
            LayoutManager.getInstance().putComponent(group.getId(), group);
            isnew = true;
        }

        // Emptied on each call so that reprocessing the same meter replaces its inverter list
        // rather than extending it.
        group.clear();
        group.setPosition(position);
        if(childs != null) {
            for(LogicalTreeNode node : childs) {
                // Processing the child first lets addLogicalGroup register its inverter, so the
                // lookup below can find it. A child that is itself a meter, or has no inverter,
                // yields null, which addInverter ignores.
                processNode(node);
                BaseComponent data = node.getData();

                if(data != null) {
                    group.addInverter(inverterById.get(data.getId()));
                }
            }
            // A newly created group is listed in groups and groupById only when childs is
            // non-null; an already registered group is never listed twice.
            if(isnew) {
                groupById.put(group.getId(), group);
                groups.add(group);
            }
        }
    }


    public List<String> getHierarchyColors() {
        return response.getHierarchyColors();
    }

    public Collection<PhysicalInverter> getInverters() {
        return inverters;
    }

    public Collection<PhysicalGroup> getGroups() {
        return null;
    }

    public LogicalLayoutResponse getResponse() {
        return response;
    }

    public int getInverterCount() {
        return inverterById.size();
    }

    public int getInverterGroupCount() {
        return groupById.size();
    }

    public Collection<InverterGroup> getInverterGroups() {
        return groups;
    }

    public Map<Long, ComponentEnergy> getEnergyData() {
        return  response.getReportersData();
    }

    public Boolean isExpanded() {
        return response.isExpanded();
    }

    public void rebuild() {
        buildTree(this);
    }

    public LayoutBuilder() {
        super();
    }


    public void addLogicalGroup(BaseComponent component, List<LogicalTreeNode> childs, int level) {

          boolean isnew = false;

        LogicalGroup group = (LogicalGroup)LayoutManager.getInstance().getComponent(component.getId());

          if(group == null) {
              group = new LogicalGroup(component);
              LayoutManager.getInstance().putComponent(group.getId(), group);

              isnew = true;
          }
          // level is the value processNode computed from the node's child counts.
          group.setLevel(level);
          if(childs != null) {
              group.addNodes(childs);
          }
          // This only ever switches expansion on; a collapsed response leaves the group's current
          // state unchanged.
          if(response != null && response.isExpanded()) {
              group.setExpanded(response.isExpanded());

          }
          // A new group gets a fresh PhysicalInverter indexed by the group id, and on later passes
          // the existing inverter is pointed at the group again. When the group is already
          // registered but this builder holds no inverter for it, only a debug log is written and
          // no inverter is created.
          if(isnew) {
              PhysicalInverter physicalInverter = new PhysicalInverter(group);
              inverterById.put(group.getId(), physicalInverter);
              this.inverters.add(physicalInverter);
          } else {
              PhysicalInverter physicalInverter = inverterById.get(group.getId());
              if(physicalInverter != null) {
                  physicalInverter.setGroup(group);
              }else {
                  Log.d("TESTTT", " physical inverter missing:   id:" + group.getId());
              }
          }

    }

    public void updateTotal(String unit, float energy, String displayName) {

        PhysicalInverter defaultInverter = getDefaultInverter();

        // The total goes into the default inverter's group, which the id constructor created, so
        // this has an effect even before any tree is built.
        LogicalGroup group =  defaultInverter.getGroup();

        if(group != null) {
            group.setDisplayName(displayName);
            ComponentEnergy energyData = group.getComponentEnergy();
            energyData.setEnergy(energy);
            energyData.setUnits(unit);
        }
    }


    public void buildTree(LayoutBuilder layoutBuilder) {
        if(layoutBuilder == null || layoutBuilder.getResponse() == null)
            return;

        // Only the root's children are processed; the root node's own data is not turned into a
        // component.
        LogicalTreeNode node = layoutBuilder.getResponse().getLogicalTree();
        if(node != null) {
            List<LogicalTreeNode> childs = node.getChildren();

            if(childs != null) {
                for(LogicalTreeNode child : childs) {
                    processNode(child);
                }
            }
        }
    }

    private void processNode(LogicalTreeNode node) {
        List<LogicalTreeNode> childs = node.getChildren();
        // Takes the larger of the two child counts, e.g. 3 children in the list and 5 child ids
        // give 5; for meters this becomes the position.
        int level = Math.max(node.getNumberOfChilds(), node.getChildIdsSize());
        BaseComponent component = node.getData();
        // Nodes without data are skipped together with their whole subtree, while nodes with data
        // but no type are only passed through to their children.
        if(component != null) {

            LayoutDataType type = node.getData().getType();
            if(type != null) {
                if(type == LayoutDataType.METER) {

                    addMeterGroup(node.getData(), childs, level);
                } else {
                    addLogicalGroup(node.getData(),childs,level);
                }
            } else {
                if(childs != null) {
                    for(LogicalTreeNode child : childs) {
                        processNode(child);
                    }
                }
            }
        }
    }
}
