/*
 * Places one ProductionMeterView for an InverterGroup at a given origin in the ZoomableMapLayout.
 * The constructor only stores the geometry values. build() passes them to setConnectorGeometry,
 * registers the view on the model and records the origin in the model's rectangle. It then adds a
 * fixed 76×90 view pivoting on its centre, raises the LayoutManager resize counter and widens the
 * shared extents.
 */
package app.layout.builders;

import android.content.Context;
import android.widget.RelativeLayout;

import app.layout.model.InverterGroup;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.views.ProductionMeterView;
import com.evnelio.layout.views.ZoomableMapLayout;

public class MeterBuilder implements ModuleBuilder {

    private Context context;
    private float originX;
    private float originY;
    private ZoomableMapLayout container;
    private InverterGroup meterModel;
    private int viewId;

    private float maxValue = 0;
    private int phaseCount = 0;
    private int typeCode = 0;
    private float amplitude = 0;
    private float offset = 0;
    private int channel = 0;

    /**
     * Arguments arrive as channel, maxValue, amplitude, offset, phaseCount, typeCode; build()
     * passes them in setConnectorGeometry's different order, so callers must follow this
     * constructor's order.
     */
    public MeterBuilder(Context context, double originX, double originY, ZoomableMapLayout container, InverterGroup meterModel, int channel, float maxValue, float amplitude, float offset, int phaseCount, int typeCode) {
        this.context = context;
        this.originX = (float) originX;
        this.originY = (float) originY;
        this.container = container;
        this.viewId = AndroidUiUtils.nextRequestCode();
        this.maxValue = maxValue;
        this.amplitude = amplitude;
        this.offset = offset;
        this.phaseCount = phaseCount;
        this.typeCode = typeCode;
        this.channel = channel;
        this.meterModel = meterModel;
    }

    @Override
    public void build() {

        ProductionMeterView meterView = new ProductionMeterView(context, container);
        meterView.setConnectorGeometry(maxValue, phaseCount, typeCode, amplitude, offset, channel);
        meterModel.setView(meterView);
        meterView.setProductionMeter(meterModel.getId());
        meterView.setGestureCallback(container);

        meterModel.getRectangle().setOriginX(originX);
        meterModel.getRectangle().setOriginY(originY);
        meterView.setId(viewId);
        meterView.setX(originX);
        meterView.setY(originY);

        // The view size is fixed whatever the rectangle holds, while the extent checks below still
        // use the rectangle's width and height.
        double height = 90;
        double width = 76;

        meterView.setPivotX(((float)width)/2);
        meterView.setPivotY(((float)height)/2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);

        container.addView(meterView, params);

        // Raised once for every meter built.
        LayoutManager.getInstance().incrementResizeCount();

        if(LayoutManager.getInstance().getColumnCount() < originY + meterModel.getRectangle().getHeight())
            LayoutManager.getInstance().setColumnCount((int) (originY + meterModel.getRectangle().getHeight()));
        if(LayoutManager.getInstance().getRowCount() < originX + meterModel.getRectangle().getWidth())
            LayoutManager.getInstance().setRowCount((int) (originX + meterModel.getRectangle().getWidth()));
    }
}
