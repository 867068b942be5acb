/*
 * Represents an inverter through its response data plus the LogicalGroup that holds its modules,
 * linked by a shared id. It can be built from a response, from a bare id (which also creates and
 * registers an empty group), or from a group. When no group is held, getGroup looks one up in the
 * LayoutManager registry under the inverter's id. Equality depends only on that id.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.PhysicalInverterResponse;

import app.geometry.Rectangle;
import app.layout.builders.LayoutManager;
import com.evnelio.layout.views.InverterView;

public class PhysicalInverter {

    private PhysicalInverterResponse response = new PhysicalInverterResponse();

    private InverterView view;

    private LogicalGroup group;

    public PhysicalInverter() {}

    public PhysicalInverter(long id) {
        this();
        response.setId(id);
        group = new LogicalGroup(id);
        LayoutManager.getInstance().putComponent(id, group);
    }

    public PhysicalInverter(PhysicalInverterResponse response) {
        this();
        this.response = response;
    }

    public long getId() {
        return response.getId();
    }

    public PhysicalInverter(LogicalGroup group) {
        this();
        setGroup(group);

    }

    public InverterView getView() {
        return view;
    }

    public LogicalGroup getGroup() {

        // A cached group is returned directly; otherwise a registry entry is cached only if it is
        // a LogicalGroup, so a miss is retried on the next call.
        if(group != null) return group;



        BaseComponent component = LayoutManager.getInstance().getComponent(getId());
        if(component instanceof LogicalGroup) {
            group = (LogicalGroup) component;
        }

        return group;
    }

    public Rectangle getRectangle() {
        return response.getRectangle();
    }

    @Override
    public boolean equals(Object object)
    {

        return object instanceof PhysicalInverter
               && ((PhysicalInverter) object).getId() == getId();
    }

    public void setGroup(LogicalGroup group) {
        this.group = group;

        // The group's id is copied only while the inverter's id is -1; an inverter that already
        // has an id keeps it when its group changes.
        if(getId() == -1) {
            if(this.group != null) {
                response.setId(this.group.getId());
            }
        }
    }

    public void setView(InverterView view) {
        this.view = view;
    }
}
