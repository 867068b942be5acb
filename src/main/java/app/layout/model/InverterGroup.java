/*
 * Groups the inverters that sit below one meter node. LayoutBuilder.addMeterGroup clears it, sets
 * its position and adds the inverter of each child node. getModuleCount then sums the levels of
 * those inverters' logical groups. Inverters are kept both in a list for ordered iteration and in
 * a map by inverter id, and the drawing code attaches a view and reads the rectangle.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;

import app.geometry.Rectangle;
import com.evnelio.layout.views.ProductionMeterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InverterGroup extends BaseComponent {
    /**
     * Holds inverters in the order of the meter's children; the same inverter added twice appears
     * twice here but only once in the map.
     */
    private List<PhysicalInverter> inverters = new ArrayList();

    private Map<Long, PhysicalInverter> inverterById = new HashMap<>();

    private int position;

    private Rectangle rectangle = new Rectangle();

    public void addInverter(PhysicalInverter inverter) {
        // Null is ignored, which happens when a child node has no matching inverter in the
        // builder.
        if(inverter == null)
            return;
        inverterById.put(inverter.getId(), inverter);
        inverters.add(inverter);
    }

    public List<PhysicalInverter> getInverters() {
        return inverters;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The strings expected below this meter: the levels of its inverters' groups added up.
     */
    public int getModuleCount() {
        // Example: inverters whose groups have levels 3 and 4 give 7; an inverter with no group
        // adds nothing.
        int count = 0;
        for(PhysicalInverter inverter : inverters) {
            LogicalGroup group = inverter.getGroup();
            if(group != null) {
                count += group.getLevel();
            }
        }
        return count;
    }

    public ProductionMeterView getView() {
        return view;
    }

    private ProductionMeterView view;

    public InverterGroup(BaseComponent component) {
        super(component);
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setView(ProductionMeterView view) {
        this.view = view;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    public void clear() {
        // Called before refilling so a rebuilt layout does not repeat inverters; both collections
        // are emptied together to stay in step.
        inverters.clear();
        inverterById.clear();
    }
}
