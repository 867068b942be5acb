/*
 * Places one InverterView for a PhysicalInverter at a given origin in the ZoomableMapLayout. The
 * constructor used selects the mode. The short one leaves hasDetails false and sizes the view from
 * the inverter's rectangle. The long one chains to it, sets hasDetails and the readings later
 * passed to configure(), and fixes the size by isSmall. build() creates and positions the view,
 * records the origin in the model's rectangle, counts plain inverters in LayoutManager and widens
 * its shared extents.
 */
package app.layout.builders;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import app.layout.model.PhysicalInverter;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.views.InverterView;
import com.evnelio.layout.views.ZoomableMapLayout;

public class InverterBuilder implements ModuleBuilder {

    private Context context;
    private float originX;
    private float originY;
    private ZoomableMapLayout container;
    private PhysicalInverter inverterModel;
    private int viewId;

    private boolean hasDetails = false;
    private float powerLevel = 0;
    private float voltage = 0;
    private float current = 0;
    private int statusCode = 0;
    private int errorCode = 0;
    private int slot = 0;
    private boolean isSmall = false;
    private boolean isAlternate;

    public InverterBuilder(Context context, double originX, double originY, ZoomableMapLayout container, PhysicalInverter inverterModel, boolean isAlternate) {
        this.context = context;
        this.originX = (float) originX;
        this.originY = (float) originY;
        this.container = container;
        this.inverterModel = inverterModel;
        this.viewId = AndroidUiUtils.nextRequestCode();
    }

    @Override
    public void build() {

        // Only the detailed mode configures the view with readings and registers it on the model;
        // the plain mode leaves the model's view unset.
        InverterView inverterView = new InverterView(context, container, hasDetails, isSmall);
        if(hasDetails) {
            inverterView.configure(powerLevel, statusCode, errorCode, voltage, current, slot, isAlternate);
            inverterModel.setView(inverterView);
        }
        inverterView.setInverter(inverterModel.getId());
        inverterView.setGestureCallback(container);

        inverterModel.getRectangle().setOriginX(originX);
        inverterModel.getRectangle().setOriginY(originY);
        inverterView.setId(viewId);
        inverterView.setX(originX);
        inverterView.setY(originY);

        // Plain mode keeps the rectangle's size, while detailed mode uses 120×70 when isSmall and
        // 76×90 otherwise. The pivot is the centre of whichever size applies.
        double width = inverterModel.getRectangle().getWidth();
        double height = inverterModel.getRectangle().getHeight();
        if(hasDetails) {
            if (isSmall) {
                width = 120.0;
                height = 70.0;
            } else {
                width = 76.0;
                height = 90.0;
            }
        }
        inverterView.setPivotX(((float)width)/2);
        inverterView.setPivotY(((float)height)/2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);

        container.addView(inverterView, params);
        // Counters are raised only for plain inverters: the align count every time, the rotate
        // count only when the group exists and has a non-empty serial number.
        if(!hasDetails) {
            LayoutManager.getInstance().incrementAlignCount();
            if (inverterModel.getGroup() != null && !TextUtils.isEmpty(inverterModel.getGroup().getSerialNumber()))
                LayoutManager.getInstance().incrementRotateCount();
        }

        // Extents come from the rectangle's size in both modes, not from the fixed detailed size.
        if(LayoutManager.getInstance().getColumnCount() < originY + inverterModel.getRectangle().getHeight())
            LayoutManager.getInstance().setColumnCount((int) (originY + inverterModel.getRectangle().getHeight()));
        if(LayoutManager.getInstance().getRowCount() < originX + inverterModel.getRectangle().getWidth())
            LayoutManager.getInstance().setRowCount((int) (originX + inverterModel.getRectangle().getWidth()));
    }

    /**
     * Chains to the short constructor first, which stores the origin, container and model and
     * takes the view id; the fields set afterwards replace its defaults.
     */
    public InverterBuilder(Context context, double originX, double originY, ZoomableMapLayout container, PhysicalInverter inverterModel, int slot, float powerLevel, float voltage, float current, int statusCode, int errorCode, boolean isSmall, boolean isAlternate) {
        this(context, originX, originY, container, inverterModel, false);
        this.hasDetails = true;
        this.powerLevel = powerLevel;
        this.voltage = voltage;
        this.current = current;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.slot = slot;
        this.isSmall = isSmall;
        this.inverterModel = inverterModel;
        this.isAlternate = isAlternate;
    }
}
