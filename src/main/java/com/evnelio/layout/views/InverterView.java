/*
 * Draws one inverter as a custom view and turns taps into selection in the layout. The view stores
 * only an inverter id and fetches the model from LayoutManager on each draw, plus layout numbers
 * set by configure or the setters. onDraw paints the selection frame and the body (a master
 * drawable, or a rim with energy fill and symbols). When interactive it also paints connector
 * lines to children and parent, then the text, and reports the id to the ZoomableMapLayout. Paints
 * and colors are static and shared by all instances, loaded once by the first view constructed.
 * Touches go through a GestureDetectorCompat to the listener at the bottom, which updates
 * LayoutManager's selection and the SelectionListener.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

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
import app.layout.builders.LayoutBuilder;
import app.layout.builders.LayoutManager;
import app.layout.builders.SelectionListener;
import app.layout.builders.StateListener;
import app.layout.model.LogicalGroup;

public class InverterView extends TouchAwareView implements Selectable, LayoutBuilder {

  // styled attributes
  private static int rimColor;
  /**
   * Default energy fill, used whenever the component energy has no color string; onDraw resets the
   * shared paint to it on each draw.
   */
  private static int inverterStateColor;
  private static int borderColor;
  private static int selectedColor;
  private static int masterBackgroundColor;

  /**
   * Only takes visible effect on non-master views; a master never draws the selected frame.
   */
  private boolean itemSelected = false;

  private static Paint selectedPaint;
  private static Paint rimPaint;
  private static Paint energyPaint;
  private static Paint backgroundPaint;
  private static Paint masterBackgroundPaint;
  /**
   * Half-width of the horizontal connector bar, measured each way from the horizontal center of
   * the view.
   */
  private float logicalStringWidth = 0;
  /**
   * Number of vertical string drops drawn under an expanded non-master view, spaced 170 px apart.
   */
  private int numOfVisibleChildren;
  private int numOfChildren;
  /**
   * Vertical gap below the view where the horizontal connector sits; string drops extend one more
   * childOffset below it.
   */
  private float childOffset = 0;
  /**
   * Length of the connector drawn upward above the top of a non-master interactive view.
   */
  private float topOffset = 0;
  private static Paint childPaint;
  private Drawable inverterSymbols;
  private Drawable masterInverterBackground;
  private boolean interactive = false;
  /**
   * Static, so style attributes are read only from the first view constructed in the process;
   * attrs passed to later views are not read.
   */
  private static boolean stylesLoaded;
  private long inverterId;
  /**
   * Only assigned by the four-argument constructor; onDraw calls it on every draw that finds its
   * inverter.
   */
  private ZoomableMapLayout selectionListener;
  private SelectionListener gestureCallback;
  private static Paint textPaint;
  private boolean master = false;
  private boolean expanded = false;
  /**
   * Standalone views expand as soon as configure runs, and setExpand never adjusts LayoutManager
   * component counts for them.
   */
  private boolean standalone = true;
  /**
   * Zero means not yet fitted; drawInverterText fits it once and keeps it for the life of the
   * view.
   */
  private int nameTextSize = 0;
  private Rect nameBounds = null;
  private int serialTextSize = 0;
  private Rect serialBounds = null;
  /**
   * Reused across draws for the rim's top oval, so onDraw does not allocate it.
   */
  private RectF energyRect;
  private float cellWidth;
  private float cellHeight;
  private float borderWidth;
  private StateListener infoHandler;
  private androidx.core.view.GestureDetectorCompat gestureDetector;

  static {
    // Runs before any style is loaded, so the paints hold the color fields' default values until
    // refreshColors copies in the loaded ones.
    initPaints();
  }

  /**
   * Takes the additional-info handler from the listener; handleTap starts it when a master view
   * replaces an existing selection.
   */
  public InverterView(Context context, ZoomableMapLayout listener, boolean interactive, boolean master) {
    this(context, null, 0, interactive, master);
    loadDrawables(context);
    this.selectionListener = listener;
    infoHandler = selectionListener.getAdditionalInfoHandler();
  }

  public InverterView(Context context, AttributeSet attrs, int defStyle, boolean interactive, boolean master) {
    super(context, attrs, defStyle);
    this.interactive = interactive;
    this.master = master;
    loadDrawables(context);

    // Clears the skip-drawing flag so that onDraw is called.
    setWillNotDraw(false);

    // Colors are loaded once for all views; refreshColors must follow the load because initPaints
    // ran before the color fields were set.
    if (!stylesLoaded) {
      loadStyleAttributes(context, attrs);
      refreshColors();
      stylesLoaded = true;
    }

    energyRect = new RectF();

    // Starting values only; onDraw recomputes cellWidth and cellHeight from the view size on each
    // draw.
    cellWidth = 4;
    cellHeight = 16;
    // How far the selection frame reaches beyond the view bounds on each side.
    borderWidth = 4;

    // Long press is enabled so that onLongPress selects the view the same way a single tap does.
    gestureDetector = new androidx.core.view.GestureDetectorCompat(context, gestureListener);
    gestureDetector.setIsLongpressEnabled(true);
  }

  private static void initPaints() {
    energyPaint = new Paint();
    energyPaint.setColor(inverterStateColor);
    energyPaint.setAntiAlias(true);
    energyPaint.setStyle(Paint.Style.FILL);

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

    masterBackgroundPaint = new Paint();
    masterBackgroundPaint.setColor(masterBackgroundColor);
    masterBackgroundPaint.setStyle(Paint.Style.FILL);

    textPaint = new Paint();
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    textPaint.setStrokeWidth(0);

    childPaint = new Paint();
    childPaint.setColor(borderColor);
    childPaint.setStyle(Paint.Style.FILL);
  }

  /**
   * Copies the loaded static colors into the shared paints; textPaint gets its color only here.
   */
  private static void refreshColors() {
    backgroundPaint.setColor(Color.parseColor("#FAFAFA"));
    energyPaint.setColor(inverterStateColor);
    rimPaint.setColor(rimColor);
    childPaint.setColor(borderColor);
    selectedPaint.setColor(selectedColor);
    masterBackgroundPaint.setColor(masterBackgroundColor);
    textPaint.setColor(Color.WHITE);
  }

  /**
   * Runs the double-tap path with a null event, which is passed on unchanged to
   * gestureCallback.onItemTouched.
   */
  public void simulateDoubleTap() {
    gestureListener.onDoubleTap(null);
  }

  /**
   * Looked up on each call, so the result follows LayoutManager and is null when the id is unknown
   * there.
   */
  public LogicalGroup getInverter() {
    return LayoutManager.getInstance().getLayout(inverterId);
  }

  public String getSerialNumber() {
    String serialNumber = null;

    if (getInverter() != null) {
      serialNumber = getInverter().getSerialNumber();
    }

    return serialNumber;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Example: a 150 x 69 view gives cellWidth round(150 / 18.75) = 8 and cellHeight round(69 /
    // 4.3125) = 16.
    cellWidth = Math.round(getWidth() / 18.75f);
    cellHeight = Math.round(getHeight() / 4.3125f);
    String inverterName;
    String energyValue = "";
    String energyUnit = "";

    BaseComponent inverter = getInverter();

    // Without model data the view draws nothing and is not reported to the listener.
    if (inverter == null) {
      // invalid inverter view
      return;
    }

    // The paint is shared by all inverter views, so it is reset before each draw to keep one
    // view's energy color from carrying into the next.
    energyPaint.setColor(inverterStateColor);
    ComponentEnergy energy = inverter.getComponentEnergy();
    if (energy != null) {
      String strColor = energy.getColor();
      if (!TextUtils.isEmpty(strColor)) {
        energyPaint.setColor(Color.parseColor(strColor));
      }
    }

    // The frame extends beyond the bounds by borderWidth on every side; masters always get the
    // background frame.
    if (itemSelected && !master) {
      canvas.drawRect(-borderWidth, -borderWidth, getWidth() + borderWidth, getHeight() + borderWidth, selectedPaint);
    }
    else {
      canvas.drawRect(-borderWidth, -borderWidth, getWidth() + borderWidth, getHeight() + borderWidth, backgroundPaint);
    }

    if (interactive && master) {
      // Insets for the master drawable: for a 140 px wide view, 7 px on the left, top and right
      // and 20 px at the bottom. This local shadows the borderWidth field.
      int borderWidth = getWidth() / 20;
      int bottomBorderWidth = getWidth() / 7;
      canvas.drawRect(0, 0, getWidth(), getHeight(), masterBackgroundPaint);
      masterInverterBackground.setBounds(borderWidth, borderWidth, getWidth() - borderWidth,
          getHeight() - bottomBorderWidth);
      masterInverterBackground.draw(canvas);
    }
    else {
      // The rim is a rectangle from half the oval height down to the bottom, capped by an oval of
      // height 0.7 x cellHeight (11.2 px for cellHeight 16). The energy fill sits inside, inset
      // cellWidth at the sides and ending cellHeight above the bottom.
      energyRect.set(0, 0, getWidth(), cellHeight * 0.7f);
      // draw rim
      canvas.drawRect(0, cellHeight * 0.7f / 2, getWidth(), getHeight(), rimPaint);
      canvas.drawOval(energyRect, rimPaint);
      // draw energy
      canvas.drawRect(cellWidth, cellHeight * 0.7f / 2 + (cellWidth / 2), getWidth() - cellWidth, getHeight() - cellHeight,
          energyPaint);

      // Symbols span the middle half horizontally and run from one eighth to one quarter of the
      // canvas height, for example 16 to 32 px on a 128 px canvas.
      int mSymbolsLeftBound = canvas.getWidth() / 4;
      int mSymbolsTopBound = canvas.getHeight() / 8;
      int mSymbolsRightBound = canvas.getHeight() / 8;
      inverterSymbols.setBounds(mSymbolsLeftBound, mSymbolsRightBound, canvas.getWidth() - mSymbolsLeftBound,
          mSymbolsTopBound + mSymbolsRightBound);
      inverterSymbols.draw(canvas);
    }
    // Without energy data both strings stay empty, and the text helpers then skip the energy
    // lines.
    if (inverter.getComponentEnergy() != null) {
      energyValue = AndroidUiUtils.formatNumber(inverter.getComponentEnergy().getEnergy(), false);
      energyUnit = inverter.getComponentEnergy().getUnits();
    }

    if (interactive) {
      if (master) {
        // A 2 px vertical line runs down childOffset from the bottom center, then a horizontal bar
        // spans logicalStringWidth on each side of center.
        if (numOfChildren > 0) {
          canvas.drawRect(getWidth() / 2, getHeight(), getWidth() / 2 + 2, getHeight() + childOffset, childPaint);
          canvas.drawRect(-logicalStringWidth + (getWidth() / 2.0f), getHeight() + childOffset, (getWidth() / 2.0f) + logicalStringWidth,
              getHeight() + childOffset + 2, childPaint);
        }
        inverterName = inverter.getDisplayName();
        drawMasterText(canvas, inverterName, energyUnit, energyValue);
      }
      else {
        // Connector up to the parent, drawn topOffset above the top of the view.
        canvas.drawRect(getWidth() / 2, -topOffset, getWidth() / 2 + 2, 0, childPaint);
        if (numOfVisibleChildren > 0 && expanded) {
          // draw parent-children vertical connector
          canvas.drawRect(getWidth() / 2, getHeight(), getWidth() / 2 + 2, getHeight() + childOffset, childPaint);
          // draw horizontal strings connector
          canvas.drawRect(-logicalStringWidth + (getWidth() / 2), getHeight() + childOffset,
              getWidth() / 2.0f + logicalStringWidth, getHeight() + childOffset + 2, childPaint);
          // draw strings connectors
          int x = (int) (-logicalStringWidth + (getWidth() / 2));
          // Example: width 150 and logicalStringWidth 170 start x at -170 + 75 = -95, so drops
          // fall at -95, 75, 245 and so on, each one childOffset long.
          for (int i = 0; i < numOfVisibleChildren; i++) {
            canvas.drawRect(x, getHeight() + childOffset, x + 2, (getHeight() + (childOffset * 2)), childPaint);
            x += 170;
          }
        }
        inverterName = inverter.getDisplayName();
        drawInverterText(canvas, inverterName, energyUnit, energyValue);
      }
      // Interactive views are reported as logical inverters; non-interactive ones go through
      // addInverterDrawn instead.
      selectionListener.addLogicalInverterDrawn(inverterId);
    }
    else {
      selectionListener.addInverterDrawn(inverterId);
      inverterName = inverter.getDisplayName();
      drawInverterText(canvas, inverterName, energyUnit, energyValue);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returns true whether or not the detector handled the event, so every touch is consumed and
    // the detector sees each gesture from down to up.
    boolean eventHandled = gestureDetector.onTouchEvent(event);
    if (eventHandled) {
      return true;
    }
    return !eventHandled;
  }

  /**
   * Keeps the view flag and the model's expanded flag in step. For non-standalone views it also
   * adds or removes the inverter's counts in LayoutManager, so expand and collapse calls need to
   * alternate to keep those counts balanced. Layout is requested even when the inverter is
   * missing.
   */
  public void setExpand(boolean expand) {
    expanded = expand;
    LogicalGroup inverter = getInverter();
    if (inverter != null) {
      inverter.setExpanded(expand);
      if (!standalone) {
        if (expand) {
          LayoutManager.getInstance().addComponentCounts(inverter);
        }
        else {
          LayoutManager.getInstance().removeComponentCounts(inverter);
        }
      }
    }
    requestLayout();
  }

  public void setGestureCallback(SelectionListener callback) {
    this.gestureCallback = callback;
  }

  /**
   * Stores only the id; the model is fetched from LayoutManager on each use.
   */
  public void setInverter(long inverter) {
    this.inverterId = inverter;
  }

  @Override
  public void setItemSelected(boolean selected) {
    itemSelected = selected;
    // Invalidation is posted for the next animation frame, so the new frame color shows on the
    // following draw.
    ViewCompat.postInvalidateOnAnimation(this);
  }

  public void setLogicalStringWidth(float width) {
    logicalStringWidth = width;
  }

  public void setNumOfChildren(int num) {
    numOfChildren = num;
  }

  public void setNumOfVisibleChildren(int num) {
    numOfVisibleChildren = num;
  }

  /**
   * The master background is loaded only for master views, and onDraw uses it only when the view
   * is also interactive.
   */
  private void loadDrawables(Context context) {
    inverterSymbols = ContextCompat.getDrawable(context, DrawableIds.inverter_symbols);
    if (master) {
      masterInverterBackground = ContextCompat.getDrawable(context, DrawableIds.master_inverter_background);
    }
  }

  /**
   * Uses fixed sizes: 18 for energy value and unit, 14 for the name. The name is measured at 18
   * and cut to its first 14 characters only when it is at least 115 px wide and longer than 14
   * characters. For example, a 20-character name measuring 130 px is drawn as its first 14.
   * Setting the size on textPaint changes the paint for every view.
   */
  private void drawMasterText(Canvas canvas, String inverternName, String energyUnitStr, String energyStr) {
    Paint text = textPaint;
    text.setTextSize(18);
    Paint serialPaint = new Paint(textPaint);
    serialPaint.setTextSize(14);

    // Energy value at one third of the height, with the unit 20 px lower.
    float x = canvas.getWidth() / 2;

    if (!TextUtils.isEmpty(energyStr) && !TextUtils.isEmpty(energyUnitStr)) {
      canvas.drawText(energyStr, x, canvas.getHeight() / 3, text);
      canvas.drawText(energyUnitStr, x, canvas.getHeight() / 3 + 20, text);
    }
    if (!TextUtils.isEmpty(inverternName)) {
      Rect nameBounds = new Rect();
      text.getTextBounds(inverternName, 0, inverternName.length(), nameBounds);
      String s = inverternName;
      if (nameBounds.width() >= 115 && inverternName.length() > 14) {
        s = inverternName.substring(0, 14) + "";
      }

      canvas.drawText(s, x, canvas.getHeight() - 3, serialPaint);
    }
  }

  public boolean isExpanded() {
    return expanded;
  }

  public boolean isInteractive() {
    return interactive;
  }

  public boolean isMaster() {
    return master;
  }

  @Override
  public int getViewType() {
    return 0;
  }

  /**
   * Text sizes start at 27 and 18 and are fitted once by EnergyUnitUtils.fitTextSize to the width
   * and height limits passed, then cached, so a later resize does not refit them. The name is
   * fitted with serialPaint against 80% of the width and cellHeight - 7.
   */
  private void drawInverterText(Canvas canvas, String name, String unit, String energyValue) {

    Paint text = textPaint;
    if (nameTextSize == 0) {
      nameTextSize = 27;
      nameBounds = new Rect();
      nameTextSize = EnergyUnitUtils.fitTextSize(text, "", nameTextSize, nameBounds,
          getWidth() * 0.9, getHeight() / 3);
    }
    text.setTextSize(nameTextSize);
    // A copy, so the name size does not change the shared textPaint.
    Paint serialPaint = new Paint(textPaint);
    if (serialTextSize == 0) {
      serialTextSize = 18;
      serialBounds = new Rect();
      serialTextSize = EnergyUnitUtils.fitTextSize(serialPaint, name, serialTextSize, serialBounds,
          getWidth() * 0.8, cellHeight - 7);
    }
    serialPaint.setTextSize(serialTextSize);

    // The energy value sits on the vertical center. The unit baseline is one name-bounds height
    // below nameY, which is the center plus a sixth of that height.
    float energyY = getHeight() / 2;
    float nameY = energyY + nameBounds.height() / 6;

    float centerX = canvas.getWidth() / 2;

    if (!TextUtils.isEmpty(energyValue) && !TextUtils.isEmpty(unit)) {
      canvas.drawText(energyValue, centerX, energyY, text);
      canvas.drawText(unit, centerX, nameY + nameBounds.height(), text);
    }

    if (!TextUtils.isEmpty(name)) {
      canvas.drawText(name, centerX, canvas.getHeight() - 3, serialPaint);
    }
  }

  /**
   * Collapses the view; for non-standalone views this also removes its counts from LayoutManager.
   */
  @Override
  public void reset() {
    setExpand(false);
  }

  /**
   * Rim and border both read Module_rimColor but fall back differently: to black for the rim and
   * to module_border_normal_state for the border.
   */
  private void loadStyleAttributes(Context context, AttributeSet attrs) {
    final TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.Module);
    try {
      // rim color
      rimColor = a.getColor(StyleableResources.Module_rimColor, Color.BLACK);
      // energy color
      inverterStateColor = ContextCompat.getColor(context, ColorResources.inverter_sn_state);
      // selected color
      selectedColor = Color.parseColor("#2196F3");

      masterBackgroundColor = Color.parseColor("#37474F");
      // border color
      borderColor = a.getColor(StyleableResources.Module_rimColor, ContextCompat.getColor(context,
          ColorResources.module_border_normal_state));
    }
    finally {
      // The TypedArray is recycled after reading, even when a lookup throws.
      a.recycle();
    }
  }

  /**
   * Sets the layout data of the view (children counts, connector offsets) and marks it interactive.
   */
  public void configure(float logicalStringWidth, int numOfVisibleChildren, int numOfAllChildren,
                        float childOffset, float topOffset, int columnIndex, boolean standalone) {
    // Turns on interactive drawing whatever the constructor received.
    this.interactive = true;
    this.logicalStringWidth = logicalStringWidth;
    this.numOfVisibleChildren = numOfVisibleChildren;
    this.numOfChildren = numOfAllChildren;
    this.childOffset = childOffset;
    this.topOffset = topOffset;
    this.standalone = standalone;

    // Only standalone views expand here; others stay as they are until build or setExpand.
    if (this.standalone) {
      setExpand(true);
    }
  }

  @Override
  public void build() {
    setExpand(true);
  }

  /**
   * Confirmed single taps and long presses both select the view. A double tap is passed to
   * gestureCallback only for interactive, non-standalone, non-master views.
   */
  private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

    @Override
    public void onLongPress(MotionEvent e) {
      handleTap(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (interactive && !standalone && !master) {
        if (gestureCallback != null) {
          gestureCallback.onItemTouched(InverterView.this, getViewType(), e);
        }
      }

      return true;
    }

    // Tapping a non-master view whose inverter is already selected does nothing. Otherwise the
    // previous selection is cleared in its view and in LayoutManager, and a master also starts the
    // info handler. This view then becomes selected. gestureCallback must be set by then, since it
    // is called without a null check.
    private void handleTap(MotionEvent e) {
      View previous = LayoutManager.getInstance().getSelectedView();
      if (previous != null) {
        if (previous instanceof InverterView && !isMaster()) {
          BaseComponent inverter = ((InverterView) previous).getInverter();
          BaseComponent inverter1 = getInverter();
          if (inverter != null && inverter1 != null && inverter.getId() == inverter1.getId()) {
            return;
          }
        }

        previous.setSelected(false);
        LayoutManager.getInstance().select((View) null, -1);
        if (isMaster()) {
          infoHandler.onStart();
        }
      }
      LayoutManager.getInstance().select(InverterView.this, getViewType());
      gestureCallback.onItemSelected(InverterView.this, getViewType());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      handleTap(e);
      return true;
    }

  };
}
