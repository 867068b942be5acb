/*
 * Draws one production meter as a custom view on the layout map: a round dial with a rim, a fill
 * colored from the meter's energy data, a meter icon, the energy value and units, the display
 * name, and connector lines above and below. The meter is not held; each draw looks it up by id in
 * LayoutManager, and nothing is painted until setProductionMeter gives an id that lookup resolves.
 * Paints and colors are static and shared by every instance, with colors read from the first
 * constructed view's attributes. Taps and long presses go through a gesture detector that hands
 * this view to LayoutManager.select and notifies the SelectionListener.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.evnelio.common.models.layout.BaseComponent;
import com.evnelio.common.models.layout.ComponentEnergy;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.views.Selectable;
import com.evnelio.common.views.TouchAwareView;
import com.evnelio.layout.utils.EnergyUnitUtils;

import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.core.StyleableResources;
import app.layout.builders.LayoutManager;
import app.layout.builders.SelectionListener;
import app.layout.model.InverterGroup;

public class ProductionMeterView extends TouchAwareView implements Selectable {

    /**
     * All paints here are static, so a color or text size set by one instance is seen by every
     * other instance that draws after it; onDraw and drawDisplayName therefore set the color and
     * size they need before each use.
     */
    private static Paint backgroundPaint;
    private static int accentColor;
    private static int selectedColor;
    private static Paint accentPaint;
    private static Paint textPaint;
    private static Paint linePaint;

    private static int borderColor;
    private static int rimColor;
    private static int fillColor;

    /**
     * Guards the one-time load of the static colors: only the first view constructed reads its
     * AttributeSet, and later views, even with different attributes, reuse those colors.
     */
    private static boolean stylesLoaded = false;
    private Drawable meterIcon;
    private static Paint fillPaint;
    private static Paint rimPaint;
    private static Paint selectedPaint;

    /**
     * Copies the static color fields into the shared paints; it must run after
     * loadStyleAttributes, because initPaints runs in the static block before any colors are read,
     * when those fields still hold 0.
     */
    private static void updatePaintColors() {
        backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
        fillPaint.setColor(fillColor);
        rimPaint.setColor(rimColor);
        selectedPaint.setColor(selectedColor);
        accentPaint.setColor(accentColor);
        textPaint.setColor(Color.WHITE);
        linePaint.setColor(borderColor);
    }

    static {
        // Runs once when the class loads, so the paints exist before any constructor or onDraw
        // touches them.
        initPaints();
    }

    /**
     * Told after each completed draw which meter id was drawn; onDraw calls it for every meter it
     * paints, and only the two-argument constructor sets it.
     */
    private ZoomableMapLayout meterCallback;

    /**
     * Delegates to the three-argument constructor with no attributes, so if this is the first view
     * created, the shared colors come from the theme or the fallbacks in loadStyleAttributes.
     */
    public ProductionMeterView(Context context, ZoomableMapLayout meterCallback) {
        this(context, null, 0);
        initIcon();
        this.meterCallback = meterCallback;
        meterCallback.getAdditionalInfoHandler();

    }

    /**
     * The flag passed on is not used by setSelectedIcon, so the same icon shows whether or not the
     * view is selected.
     */
    private void initIcon() {
        setSelectedIcon(isSelected);
    }

    /**
     * unitSize is recomputed from the width on every draw and sets the rim thickness and halo
     * margin; outlineWidth stays 4 and sets how far the unselected background reaches past the
     * view bounds.
     */
    private float unitSize;
    private float outlineWidth;
    /**
     * Meter id resolved through LayoutManager on each use; 0 until setProductionMeter is called.
     */
    private long productionMeterId;

    public ProductionMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcon();

        // Clearing the will-not-draw flag makes the framework call onDraw even if the superclass
        // set it.
        setWillNotDraw(false);

        if (!stylesLoaded) {
            loadStyleAttributes(context, attrs);
            updatePaintColors();
            stylesLoaded = true;
        }

        // Starting values only; onDraw replaces unitSize before any drawing.
        unitSize = 4;
        outlineWidth = 4;

        // gestureListener3 is a field initializer, which has already run when the constructor body
        // reaches this line, so the detector gets a non-null listener.
        gestureDetector3 = new GestureDetectorCompat(context, gestureListener3);
        // With long press on, onLongPress selects the meter the same way a single tap does.
        gestureDetector3.setIsLongpressEnabled(true);
    }

    private GestureDetectorCompat gestureDetector3;

    /**
     * Rim and fill colors come from the Module styleable with fallbacks; borderColor reads the
     * same rimColor attribute but falls back to a different resource, so it matches the rim only
     * when the attribute is set. Selected and accent colors are fixed and ignore attributes.
     */
    private void loadStyleAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.Module);

        try {
            rimColor = a.getColor(StyleableResources.Module_rimColor, Color.BLACK);
            fillColor = a.getColor(StyleableResources.Module_fillColor, ContextCompat.getColor(context,ColorResources.inverter_normal_state));
            selectedColor = Color.parseColor("#2196F3");
            accentColor = Color.parseColor("#FF9800");
            borderColor = a.getColor(StyleableResources.Module_rimColor, ContextCompat.getColor(context, ColorResources.module_border_normal_state));

        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }

    }
    /**
     * handleTap calls this listener without a null check, so it must be set before the first tap
     * or long press reaches the view.
     */
    private SelectionListener gestureCallback;

    /**
     * Single tap and long press share handleTap; double tap only forwards the event to the
     * listener and leaves the selection as it is.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener3 = new GestureDetector.SimpleOnGestureListener() {
        private void handleTap(MotionEvent e) {
            View selectedView = LayoutManager.getInstance().getSelectedView();
            if (selectedView != null) {
                // Tapping while a meter with the same group id is already selected returns early,
                // so repeated taps do not fire onItemSelected again.
                if(selectedView instanceof ProductionMeterView) {
                    BaseComponent selectedInverterGroup = ((ProductionMeterView)selectedView).getProductionMeter();
                    InverterGroup inverterGroup = getProductionMeter();
                    if(selectedInverterGroup != null && inverterGroup != null && selectedInverterGroup.getId() == inverterGroup.getId()) {
                        // this meter is already the selected one
                        return;
                    }
                }

                // The old view's own flag and the LayoutManager entry are cleared before this view
                // is registered.
                selectedView.setSelected(false);
                LayoutManager.getInstance().select((View) null, -1);
            }

            // getViewType supplies the type code LayoutManager and the listener receive together
            // with this view.
            LayoutManager.getInstance().select(ProductionMeterView.this, getViewType());
            gestureCallback.onItemSelected(ProductionMeterView.this, getViewType());
        }

        @Override
        public void onLongPress(MotionEvent e) {
            handleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            handleTap(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onItemTouched(ProductionMeterView.this, getViewType(), e);
            }

            return true;
        }
    };



    public void setGestureCallback(SelectionListener gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    @Override
    public void setItemSelected(boolean selected) {
        // Only the flag changes; postInvalidateOnAnimation schedules a redraw on the next frame so
        // onDraw adds or drops the halo, and it may be called off the UI thread.
        isSelected = selected;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private boolean isSelected = false;

    /**
     * Connector geometry from the parent layout: logicalStringWidth is the half-width of the bar
     * under the meter, bottomOffset the length of the line below it, topOffset the length of the
     * line above it.
     */
    private float logicalStringWidth = 0;
    private float bottomOffset = 0;
    private float topOffset = 0;

    @Override
    public int getViewType() {
        return 4;
    }

    /**
     * Looked up anew on each call, so the view reflects whatever LayoutManager holds for the id at
     * that moment.
     */
    public InverterGroup getProductionMeter() {
        return LayoutManager.getInstance().getModuleComponent(productionMeterId);
    }

    /**
     * Cached size for the display name; 0 means not yet fitted, and once set it is kept even if
     * the name or view size changes.
     */
    private int infoTextSize = 0;
    private Rect infoTextBounds = null;

    @Override
    public void onDraw( Canvas canvas) {
        // Rim thickness scales with the width: a 150 px wide view gives 150 / 18.75 = 8, so the
        // rim ring and the selection halo are 8 px.
        unitSize = Math.round((getWidth() / 18.75f));

        BaseComponent productionMeter = getProductionMeter();
        if (productionMeter == null)
            return;

        // The shared fillPaint is reset to the default fill on every draw, so a color set for
        // another meter does not carry over; a non-empty color string in the energy data then
        // overrides it.
        int fillColor = ProductionMeterView.fillColor;
        fillPaint.setColor(fillColor);
        ComponentEnergy componentEnergy = productionMeter.getComponentEnergy();
        if(componentEnergy != null) {
            String fillColorString = componentEnergy.getColor();
            if(!TextUtils.isEmpty(fillColorString)) {
                fillColor = Color.parseColor(fillColorString);
                fillPaint.setColor(fillColor);
            }
        }


        // top line
        int moduleWidth = 2;
        int adjustedWidth = 0;

        // The vertical connector is 2 px wide from the horizontal center; its top part runs from
        // -topOffset to 0, above the view's own top edge.
        int rightLeftShift = getWidth() / 2;
        canvas.drawRect(rightLeftShift, -topOffset, rightLeftShift + moduleWidth - adjustedWidth, 0, linePaint);

        // With visible children, the line continues bottomOffset px below the view and ends in a 2
        // px tall bar reaching logicalStringWidth to each side of the center, e.g. a width of 40
        // gives an 80 px bar.
        if (numOfVisibleChildren > 0) {

            // bottom long line

            canvas.drawRect(rightLeftShift,
                    getHeight(),
                    rightLeftShift + moduleWidth - adjustedWidth,
                    getHeight() + bottomOffset,
                    linePaint);

            // bottom short line

            canvas.drawRect(
                    rightLeftShift - logicalStringWidth,
                    getHeight() + bottomOffset,
                    rightLeftShift + logicalStringWidth,
                    getHeight() + bottomOffset + 2,
                    linePaint);
        }


        // The dial is a circle of radius half the width, centered that far from top and left, plus
        // a rim rectangle from that center down to the bottom: a 150x300 view gets a rim circle of
        // radius 75 at (75, 75), a fill circle of radius 75 - 8 = 67 and a rim rectangle from y 75
        // to 300.
        float circleOffset = getWidth() / 2;

        // boundaries highlighting
        if (isSelected) {
            // Drawn before the rim and fill, so only the unitSize margin around them stays visible
            // as a halo.
            canvas.drawCircle(getWidth() / 2, circleOffset, circleOffset + unitSize, selectedPaint);
            canvas.drawRect(-unitSize, circleOffset, getWidth() + unitSize, getHeight() + unitSize, selectedPaint);
        } else {
            // Fills the view plus outlineWidth on every side with the background paint.
            canvas.drawRect(-outlineWidth,
                    -outlineWidth,
                    getWidth() + outlineWidth,
                    getHeight() + outlineWidth,
                    backgroundPaint);
        }

        String unitsString = "";
        String energyValueString = "";

        // Without energy data, value and units stay empty and drawDisplayName skips both.
        if(productionMeter.getComponentEnergy() != null) {
            energyValueString = AndroidUiUtils.formatNumber(productionMeter.getComponentEnergy().getEnergy(), false);
            unitsString = productionMeter.getComponentEnergy().getUnits();
        }

        // rim
        canvas.drawCircle(getWidth() / 2, circleOffset, circleOffset, rimPaint);
        // rim under strings panel
        canvas.drawRect(0, circleOffset, getWidth(), getHeight(), rimPaint);
        // circle fill
        canvas.drawCircle(getWidth() / 2, circleOffset, circleOffset - unitSize, fillPaint);

        //draw icon
        int left = canvas.getWidth()/4;
        // The icon spans the middle half of the width and the second eighth of the height: on a
        // 150x300 canvas, left 37, top 37, right 113, bottom 74.
        int top = canvas.getHeight()/8;
        meterIcon.setBounds(left,  top,  canvas.getWidth() - left, top + canvas.getHeight()/8);
        meterIcon.draw(canvas);

        // The value text is laid out from this point down.
        int iconBottom = top + canvas.getHeight()/8;
        drawDisplayName(canvas, productionMeter.getDisplayName(), unitsString, energyValueString, iconBottom );
        // Reported only after a full draw; the early return for a missing meter skips it.
        meterCallback.addProductionMetersDrawn(productionMeterId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true either way, so the view consumes every touch event, including ones the
        // detector does not act on; that keeps the rest of each gesture coming to the detector so
        // it can recognise taps.
        boolean handled = gestureDetector3.onTouchEvent(event);
        if (handled) {
            return true;
        }

        return !handled;
    }

    public void setLogicalStringWidth(int logicalStringWidth) {
        this.logicalStringWidth = logicalStringWidth;
    }

    private int numOfVisibleChildren;

    /**
     * The total child count plays no part in drawing.
     */
    public void setNumOfChildren(int numOfChildren) {
        // Intentionally do nothing.
    }

    public void setNumOfVisibleChildren(int numOfVisibleChildren) {
        this.numOfVisibleChildren = numOfVisibleChildren;
    }

    public void setProductionMeter(long productionMeterId) {
        this.productionMeterId = productionMeterId;
    }

    /**
     * Sets all connector values at once; index and count are accepted but not stored.
     */
    public void setConnectorGeometry(float logicalStringWidth, int numOfVisibleChildren, int index, float bottomOffset, float topOffset, int count) {
        this.logicalStringWidth = logicalStringWidth;
        this.numOfVisibleChildren = numOfVisibleChildren;
        this.bottomOffset = bottomOffset;
        this.topOffset = topOffset;
    }

    /**
     * Always null for a meter view.
     */
    public String getSerialNumber() {
        return null;
    }

    private void setSelectedIcon(boolean selectedIcon) {
        // Loads the same drawable whatever the flag.
        meterIcon =  ContextCompat.getDrawable(getContext(), DrawableIds.ic_meter_symbol);
    }

    /**
     * Cached size and bounds for the value and units text; textBounds is created on the first draw
     * and its height spaces the two lines.
     */
    private Rect textBounds = null;
    private int textSize = 0;

    /**
     * Colors set here are the static fields' values at class load, still 0 apart from
     * backgroundPaint; updatePaintColors sets the loaded ones later.
     */
    private static void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        rimPaint = new Paint();
        rimPaint.setColor(rimColor);
        rimPaint.setStyle(Paint.Style.FILL);
        rimPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        accentPaint = new Paint();
        accentPaint.setColor(accentColor);
        accentPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        // Centered alignment makes drawText treat x as the middle of the text, which is why
        // drawDisplayName passes the canvas's horizontal center.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setStrokeWidth(0);
        linePaint = new Paint();
        linePaint.setColor(borderColor);
        linePaint.setStyle(Paint.Style.FILL);
    }


    /**
     * The value text size is fitted once, starting from 27 within 90% of the width and a third of
     * the height, through EnergyUnitUtils.fitTextSize, and reused on later draws.
     */
    private void drawDisplayName(Canvas canvas, String infoText, String unitsString, String energyValueString, int yTopPosition) {

        //Changing to fit text into boundaries:
        float textPaddingSize = 20;
        // Baseline of the value line: with the icon ending at 74 it is 94.
        float textHeight = yTopPosition + textPaddingSize;

        Paint textPaintTemp = textPaint;
        if (textSize == 0) {
            textSize = 27;
            textBounds = new Rect();
            double textCalculatedBoundWidth = getWidth() * 0.9;
            int textCalculatedBoundHeight = getHeight()/3;
            textSize = EnergyUnitUtils.fitTextSize(textPaintTemp, "", textSize, textBounds, textCalculatedBoundWidth, textCalculatedBoundHeight);
        }

        // textPaint is shared, so its size is set on every call before drawing.
        textPaintTemp.setTextSize(textSize);

        // The units baseline sits a sixth of the bound height plus one full bound height below the
        // value baseline: with a bound height of 24, the value is at 94 and the units at 94 + 4 +
        // 24 = 122.
        float unit_height = textHeight + textBounds.height()/6;

        float textX  = canvas.getWidth() / 2;
        // Value and units are drawn only as a pair; if either is empty, both are hidden.
        if (!TextUtils.isEmpty(energyValueString) && !TextUtils.isEmpty(unitsString)) {
            canvas.drawText(energyValueString, textX, textHeight, textPaintTemp);

            canvas.drawText(unitsString, textX, unit_height + textBounds.height(), textPaintTemp);
        }

        if(!TextUtils.isEmpty(infoText))
        {

            // The name size is fitted to the first name seen, within 90% of the width and a
            // quarter of the height.
            if (infoTextSize == 0) {
                infoTextSize = 27;
                infoTextBounds = new Rect();
                double textCalculatedBoundWidth = getWidth() * 0.9;
                int textCalculatedBoundHeight = getHeight()/4;
                infoTextSize = EnergyUnitUtils.fitTextSize(textPaintTemp, infoText, infoTextSize, infoTextBounds, textCalculatedBoundWidth, textCalculatedBoundHeight);
            }
            // A copy carries the name's own size so the shared paint keeps the value size.
            Paint currPaint = new Paint(textPaint);
            currPaint.setTextSize(infoTextSize);
            // Baseline 5 px above the bottom edge, over the rim rectangle.
            canvas.drawText(infoText, textX, canvas.getHeight() - 5, currPaint);
        }
    }

}
