package app.layout.model;

import java.util.Collection;

/**
 * The common view of the physical layout (PhysicalLayout) and the logical one (LayoutBuilder):
 * both hand out the inverters and module groups that the map places.
 */
public interface LayoutSource {

    Collection<PhysicalInverter> getInverters();

    /**
     * May be null when the source has no physical groups (the logical layout).
     */
    Collection<PhysicalGroup> getGroups();

    int getInverterCount();
}
