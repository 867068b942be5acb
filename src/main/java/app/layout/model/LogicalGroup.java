/*
 * Holds one non-meter node of the logical tree as a sorted list of LogicalSection objects, each
 * built from a child node and holding that child's modules. addNodes creates or reuses sections
 * through the LayoutManager registry. setExpanded pushes one flag to every section, and getModules
 * flattens the sections' modules into a new list. level is set by LayoutBuilder and summed by
 * InverterGroup.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.LogicalTreeNode;

import app.layout.builders.LayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicalGroup extends BaseComponent {


    private List<LogicalSection> sections = new ArrayList<>();
    private Map<Long, LogicalSection> sectionsById = new HashMap<>();

    private int level;

    private boolean expanded = false;

    public LogicalGroup(long id) {
        super(id);
    }

    public void addNodes(List<LogicalTreeNode> nodes) {

        for(LogicalTreeNode node : nodes) {
          BaseComponent component = node.getData();

          List<LogicalTreeNode> childs = node.getChildren();
          if(component != null) {
              // Sections are shared by id through the registry, so a section built on an earlier
              // pass is reused and only receives its new child nodes.
              LogicalSection section = (LogicalSection)LayoutManager.getInstance().getComponent(component.getId());
              if(section == null) {
                  section = new LogicalSection(component);
                  sectionsById.put(component.getRelativeOrder(), section);
                  sections.add(section);
                  LayoutManager.getInstance().putComponent(section.getId(), section);
                  // The header is added once, when the section is created, so repeated passes do
                  // not stack headers.
                  section.addHeaderModule();

                  // Sorting after each insert keeps sections ordered by relative order through
                  // LogicalSection.compareTo; sections with equal order keep insertion order
                  // because the sort is stable.
                  Collections.sort(sections);
              }
              if(childs != null && section != null) {
                  section.addNodes(childs);
              }
          }
        }
    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for(LogicalSection section : sections) {
            section.setExpanded(this.expanded);
        }
    }

    public int getLevel() {
        return level;
    }

    public List<LogicalSection> getSections() {
        return sections;
    }

    public List<PhysicalModule> getModules() {
        // Returns a new list on each call, in section order with each section's header module
        // first; changes to it do not affect the sections.
        List<PhysicalModule> modules = new ArrayList<>();

        List<LogicalSection> sections = getSections();

        if(sections != null) {
            for(LogicalSection section : sections) {
                modules.addAll(section.getModules());
            }
        }
        return modules;

    }

    /**
     * Colour used until setColor assigns another.
     */
    private String color = "#000000";

    public LogicalGroup(BaseComponent component) {
        super(component);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
