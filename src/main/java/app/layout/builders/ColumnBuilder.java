/*
 * Turns a LogicalSection's module list into a single-column PanelGroupLayout of ModuleViews,
 * placed at a fixed origin inside the ZoomableMapLayout. The constructor only stores settings and
 * reserves a view id. build() creates the panel and adds one cell per module in list order. It
 * then hands the panel back to the section through setView, adds it to the container and widens
 * the shared LayoutManager extents. A one-shot layout listener then centres the panel's pivot once
 * its size is known.
 */
package app.layout.builders;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import app.layout.model.LogicalSection;
import app.layout.model.PhysicalModule;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.views.ModuleView;
import com.evnelio.layout.views.PanelGroupLayout;
import com.evnelio.layout.views.ZoomableMapLayout;

/**
 * Builds a one-column panel for a LogicalSection, one 90×60 cell per module with 10 between cells.
 * Unlike the grid builder, it applies no rotation.
 */
public class ColumnBuilder implements ModuleBuilder {

    private Context context;
    private float originX;
    private float originY;
    private ZoomableMapLayout container;
    private LogicalSection layoutModel;
    private long timestamp;
    private long duration;
    private int mode;
    private long groupId = 0;
    private boolean highlighted = true;
    /**
     * Taken from AndroidUiUtils.nextRequestCode() in the constructor and set as the panel's view
     * id in build().
     */
    private int viewId;

    public ColumnBuilder(Context context, double originX, double originY, ZoomableMapLayout container, LogicalSection layoutModel, int group, int mode, long timestamp, long duration, Boolean highlighted) {
        this.context = context;
        this.originX = (float) originX;
        this.originY = (float) originY;
        this.container = container;
        this.viewId = AndroidUiUtils.nextRequestCode();
        this.layoutModel = layoutModel;
        this.groupId = layoutModel.getId();
        this.timestamp = timestamp;
        this.mode = mode;
        this.duration = duration;
        // Unboxes the Boolean argument, so passing null throws NullPointerException here.
        this.highlighted = highlighted;
    }


    @Override
    public void build() {
        int moduleCountExpanded = layoutModel.getModules().size();
        int verticalSpacing = 10;
        int moduleLength = 60;
        // Total panel height, with a gap only between neighbouring modules: 4 modules give 4*60 +
        // 3*10 = 270.
        int groupLength = moduleCountExpanded * moduleLength + (moduleCountExpanded - 1) * verticalSpacing;

        final PanelGroupLayout panel = new PanelGroupLayout(context, container);
        panel.setRowCount(moduleCountExpanded);
        panel.setColumnCount(1);
        panel.setGroup(groupId);
        panel.setId(viewId);

        panel.setLogicalGroup(mode, timestamp, duration);
        panel.setLockedExpand(highlighted, layoutModel.isExpanded());
        panel.setGestureCallback(container);

        GridLayout.LayoutParams params;
        int i = 0;
        for(PhysicalModule module : layoutModel.getModules()) {

            BaseComponent component = module.getComponent();

            params = new GridLayout.LayoutParams();
            params.height = moduleLength;
            params.width = 90;
            // Only the last cell gets no bottom margin, so the summed cell heights and gaps equal
            // groupLength.
            params.setMargins(0, 0, 0, (i == moduleCountExpanded - 1) ? 0 : verticalSpacing);

            ModuleView view = new ModuleView(context);
            view.setModuleGroup(layoutModel.getId());
            view.setVisibility(View.VISIBLE);
            view.setRow(i);
            view.setColumn(0);
            view.setPanelGroupLayout(panel);
            view.setStringView(module.isHidden());
            view.setLogicalView(true);
            view.setModule(module);
            // TextUtils.isEmpty is true for null as well as "", so the serial flag is set only for
            // a component with a non-empty serial number.
            if(component != null && !TextUtils.isEmpty(component.getSerialNumber()))
                view.setHasSerial(true);
            panel.addView(view, params);
            i++;
        }

        panel.setX(originX);
        panel.setY(originY);

        layoutModel.setView(panel);

        container.addView(panel);

        // LayoutManager keeps a running maximum over everything built so far and only ever raises
        // it. The column count tracks the lowest bottom edge (originY + groupLength) and the row
        // count the rightmost edge (originX + 90). Example: originY 100 with 3 modules gives 100 +
        // 200 = 300. The int cast drops any fraction.
        if(LayoutManager.getInstance().getColumnCount() < originY + groupLength) {
            LayoutManager.getInstance().setColumnCount((int) (originY + groupLength));
        }
        if(LayoutManager.getInstance().getRowCount() < originX + 90)
            LayoutManager.getInstance().setRowCount((int) (originX + 90));

        // Width and height are 0 until the panel is laid out, so the pivot is set from this
        // listener. It removes itself on the first call, using the API 16+ method where available,
        // so it runs once.
        panel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    panel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                panel.setPivotX(panel.getWidth() / 2);
                panel.setPivotY(panel.getHeight() / 2);
            }
        });
    }

    public void onSelectionChanged(boolean selected) {
    }
}
