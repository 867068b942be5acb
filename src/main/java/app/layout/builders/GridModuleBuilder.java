/*
 * Renders a PhysicalGroup as a rows × columns PanelGroupLayout of ModuleViews in the
 * ZoomableMapLayout, placed at a fixed origin and rotated to the group's azimuth. build() first
 * fills every grid cell with an invisible placeholder. It then binds each module with a
 * non-negative row and column to its cell, shows only placed ones, and counts placed and
 * serial-bearing modules in LayoutManager. Next it positions the panel, copies the origin into the
 * group's rectangle, optionally plays an entry animation and widens the shared extents. Rotation,
 * pivot and mirroring are applied in a one-shot layout listener once the panel has a size.
 */
package app.layout.builders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;

import androidx.core.view.ViewCompat;

import app.layout.model.PhysicalGroup;
import app.layout.model.PhysicalModule;

import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.layout.views.ModuleView;
import com.evnelio.layout.views.PanelGroupLayout;
import com.evnelio.layout.views.ZoomableMapLayout;

public class GridModuleBuilder implements ModuleBuilder {

    private Context context;
    private float originX;
    private float originY;
    private ZoomableMapLayout container;
    private PhysicalGroup layoutModel;
    private int viewId;

    /**
     * When set, build() adds 180 degrees to the rectangle's azimuth before rotating the panel.
     */
    private boolean flipped = false;
    private boolean animated = false;
    private boolean highlighted = true;

    public GridModuleBuilder(Context context, double originX, double originY, ZoomableMapLayout container, PhysicalGroup layoutModel, boolean flipped, int group, boolean highlighted) {
        this.context = context;
        this.originX = (float) originX;
        this.originY = (float) originY;
        this.container = container;
        this.flipped = flipped;
        this.viewId = AndroidUiUtils.nextRequestCode();
        this.layoutModel = layoutModel;
        this.highlighted = highlighted;
    }

    @Override
    public void build() {
        final PanelGroupLayout panel = new PanelGroupLayout(context, container);
        panel.setRowCount(layoutModel.getRows());
        panel.setColumnCount(layoutModel.getColumns());
        panel.setGroup(layoutModel.getId());
        panel.setId(viewId);
        panel.setLocked(highlighted);
        panel.setGestureCallback(container);

        layoutModel.view = panel;

        // Casting truncates fractional spacing, so 7.8 becomes 7.
        int spacingHorizontal = (int) layoutModel.getHorizontalSpacing();
        int spacingVertical = (int) layoutModel.getVerticalSpacing();

        GridLayout.LayoutParams params;

        // Cells are added row by row, so the child index of cell (row, column) is row * columns +
        // column, which the module loop below relies on.
        for(int row = 0; row < layoutModel.getRows(); ++row)
            for(int column = 0; column < layoutModel.getColumns(); ++column) {
                params = new GridLayout.LayoutParams();
                params.height = (int) layoutModel.getModuleLength();
                params.width = (int) layoutModel.getModuleBreadth();
                // Right and bottom margins are dropped on the last column and last row, so gaps
                // appear only between cells.
                params.setMargins(0, 0, (column == layoutModel.getColumns() - 1) ? 0 : spacingHorizontal, (row == layoutModel.getRows() - 1) ? 0 : spacingVertical);

                ModuleView view = new ModuleView(context);
                view.setModuleGroup(layoutModel.getId());
                view.setVisibility(View.INVISIBLE);
                view.setRow(row);
                view.setColumn(column);
                view.setPanelGroupLayout(panel);
                panel.addView(view, params);
            }

        for(PhysicalModule module : layoutModel.getModules()) {
            // Modules with a negative row or column have no cell and are skipped; all others must
            // lie inside the grid. With 3 columns, row 1 column 2 maps to child 5, and a column of
            // 3 or more would land in a cell of the next row.
            if(module.getRow() < 0 || module.getColumn() < 0)
                continue;

            ModuleView view = (ModuleView) panel.getChildAt(module.getRow() * layoutModel.getColumns() + module.getColumn());
            // Unplaced modules are still bound to their cell but stay invisible; only placed ones
            // become visible and raise the group count.
            if(module.isPlaced()) {
                view.setVisibility(View.VISIBLE);
                LayoutManager.getInstance().incrementGroupCount();
            }
            view.setModule(module);

            if(module.getComponent() != null && !TextUtils.isEmpty(module.getComponent().getSerialNumber())) {
                LayoutManager.getInstance().incrementScaleCount();
                view.setHasSerial(true);
            }

            // Schedules a redraw of the cell on the next animation frame so the newly bound module
            // is drawn.
            ViewCompat.postInvalidateOnAnimation(view);
        }

        panel.setX(originX);
        panel.setY(originY);
        // Keeps the model rectangle's origin equal to the panel's position.
        layoutModel.getRectangle().setOriginX(originX);
        layoutModel.getRectangle().setOriginY(originY);

        container.addView(panel);

        if(animated) {
            // Runs once because the listener removes itself before the first frame is drawn. It
            // then fades the panel in from transparent while shrinking it from three times its
            // size to normal. It returns true so that frame is still drawn.
            panel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    panel.getViewTreeObserver().removeOnPreDrawListener(this);

                    ViewCompat.postInvalidateOnAnimation(container);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(ObjectAnimator.ofFloat(panel, "alpha", 0f, 1f),
                            ObjectAnimator.ofFloat(panel, "scaleX", 3f, 1f),
                            ObjectAnimator.ofFloat(panel, "scaleY", 3f, 1f));
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The container is invalidated on both end and cancel, so it redraws
                            // with the panel in its final state either way.
                            ViewCompat.postInvalidateOnAnimation(container);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            ViewCompat.postInvalidateOnAnimation(container);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                    animatorSet.start();

                    return true;
                }
            });
        }

        // Same running maximum as the other builders: the bottom edge goes into the column count
        // and the right edge into the row count, both taken from the rectangle's size.
        if(LayoutManager.getInstance().getColumnCount() < originY + layoutModel.getRectangle().getHeight())
            LayoutManager.getInstance().setColumnCount((int) (originY + layoutModel.getRectangle().getHeight()));
        if(LayoutManager.getInstance().getRowCount() < originX + layoutModel.getRectangle().getWidth())
            LayoutManager.getInstance().setRowCount((int) (originX + layoutModel.getRectangle().getWidth()));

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

                // Example: azimuth 30 with flipped set gives 210, which lies between 90 and 270,
                // so the panel is mirrored; without flipped it is 30 and not mirrored.
                float rotation = (float) ((flipped?180f:0f) + layoutModel.getRectangle().getAzimuth());
                panel.setRotation(rotation);

                // content is mirrored while the group is upside down
                float rotation360 = rotation%360;
                panel.setMirrored((rotation360 > 90f) && (rotation360 < 270f));
            }
        });
    }

    /**
     * animated is read only inside build(), so this must be called before build() to have any
     * effect.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
