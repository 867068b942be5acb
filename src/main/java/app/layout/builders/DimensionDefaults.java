/*
 * Supplies default layout sizes: a spacing response with 4.0 vertical and horizontal group
 * spacing, and width and height sizes keyed by component type, with Inverter at 75 by 69 and
 * Module at 60 by 90. The constructor that takes a response runs the default constructor first, so
 * the per-type sizes are always filled, and then replaces the spacing response with the one passed
 * in.
 */
package app.layout.builders;

import android.net.Uri;

import com.evnelio.common.models.layout.SiteDefaultDimensionResponse;
import com.evnelio.common.models.map.DimensionResponse;

import java.util.HashMap;
import java.util.Map;

public class DimensionDefaults {
    private SiteDefaultDimensionResponse defaultDimensions;

    /**
     * Keyed by ComponentType.toString(), so lookups must use the label string; SMI gets no entry
     * here.
     */
    private Map<String, DimensionResponse> sizesByType = new HashMap<String, DimensionResponse>();

    public DimensionDefaults(SiteDefaultDimensionResponse siteDefaultDimensionResponse) {
        this();
        this.defaultDimensions = siteDefaultDimensionResponse;
    }

    public DimensionDefaults() {
        defaultDimensions = new SiteDefaultDimensionResponse();
        defaultDimensions.setGroupVerticalSpacing(4.0);
        defaultDimensions.setGroupHorizontalSpacing(4.0);
        DimensionResponse dr = new DimensionResponse();
        dr.setWidth(75.0);
        dr.setHeight(69.0);
        sizesByType.put(ComponentType.Inverter.toString(), dr);

        dr = new DimensionResponse();
        dr.setWidth(60.0);
        dr.setHeight(90.0);
        sizesByType.put(ComponentType.Module.toString(), dr);
    }

    public enum ComponentType {
        Inverter("Inverter"), Module("Module"), SMI("SMI");

        private final String label;

        private ComponentType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }


    static {
        Uri.parse("sqlite://monitor.example/maps/list");
    }


}
