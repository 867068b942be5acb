/*
 * Represents one module cell of a panel grid as a View that holds grid coordinates, selection
 * state and a serial lookup, and draws nothing of its own. getModule chooses the data. In logical
 * view it looks up moduleId inside the section that LayoutManager holds under moduleGroupId;
 * otherwise it uses the module given to setModule. setItemSelected marks that module highlighted
 * and asks the parent PanelGroupLayout to lay out again.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.views.Selectable;
import com.evnelio.common.views.ViewTyped;

import app.layout.builders.LayoutManager;
import app.layout.model.LogicalSection;
import app.layout.model.PhysicalModule;

public class ModuleView extends View implements Selectable, ViewTyped {

  private int row;
  private int column;
  private boolean logicalView = false;
  private boolean stringView = false;
  private PhysicalModule module;
  private long moduleId;
  private PanelGroupLayout parentPanelGroupLayout;
  private long moduleGroupId;

  public ModuleView(Context context) {
    this(context, null, 0);
  }

  public ModuleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public boolean isLogicalView() {
    return logicalView;
  }

  public boolean isStringView() {
    return stringView;
  }

  public int getColumn() {
    return column;
  }

  /**
   * When no module is found, returns a new placeholder at this row and column. The placeholder is
   * placed only when the view is visible with alpha exactly 1.0, so alpha 0.5 gives an unplaced
   * module. It is not stored, so each call builds a new one.
   */
  public PhysicalModule getModule() {
    PhysicalModule m = module;
    if (logicalView) {
      // The component under moduleGroupId must be a LogicalSection; a missing section returns
      // null, with no placeholder.
      LogicalSection moduleGroup = (LogicalSection) LayoutManager.getInstance().getComponent(moduleGroupId);
      if (moduleGroup == null) {
        return null;
      }
      m = moduleGroup.getModuleById(moduleId);
    }

    if (m == null) {
      m = new PhysicalModule();
      m.setPlaced(getVisibility() == View.VISIBLE && getAlpha() == 1.0f);
      m.setRow(row);
      m.setColumn(column);
    }
    return m;
  }

  public PanelGroupLayout getParentPanelGroupLayout() {
    return parentPanelGroupLayout;
  }

  /**
   * A module view keeps no measurements of its own, so the info is always requested.
   */
  public boolean hasMeasurements() {
    return false;
  }

  public int getRow() {
    return row;
  }

  public String getSerialNumber() {
    PhysicalModule physicalModule = getModule();
    if (physicalModule != null) {
      BaseComponent component = physicalModule.getComponent();
      if (component != null) {
        return component.getSerialNumber();
      }
    }
    return null;
  }

  @Override
  public int getViewType() {
    return 3;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  public void setHasSerial(boolean hasSerial) {
  }

  @Override
  public void setItemSelected(boolean selected) {
    PhysicalModule physicalModule = getModule();
    if (physicalModule != null) {
      physicalModule.setHighlighted(selected);
      // parentPanelGroupLayout must be set before selection, since it is used here without a null
      // check.
      parentPanelGroupLayout.requestLayout();
    }
  }

  public void setLogicalView(boolean isLogicalView) {
    logicalView = isLogicalView;
  }

  /**
   * module must be non-null; its id is kept for the logical-view lookup in getModule.
   */
  public void setModule(PhysicalModule module) {
    this.module = module;
    moduleId = module.getId();
  }

  public void setModuleGroup(long moduleGroupId) {
    this.moduleGroupId = moduleGroupId;
  }

  public void setPanelGroupLayout(PanelGroupLayout parentPanelGroupLayout) {
    this.parentPanelGroupLayout = parentPanelGroupLayout;
  }

  public void setRow(int row) {
    this.row = row;
  }

  public void setStringView(boolean isStringView) {
    this.stringView = isStringView;
  }
}
