/*
 * A plain BaseComponent subtype built from another component; LogicalSection registers one for
 * each leaf node of a section.
 */
package app.layout.model;

import com.evnelio.common.models.layout.BaseComponent;

public class LayoutDataComponent extends BaseComponent {

    public LayoutDataComponent(BaseComponent component) {
        super(component);
    }
}
