/*
 * A zoomable map view with fixed column and row positions for the logical layout. clampScale
 * returns false until setInitialized(true) is called.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.util.AttributeSet;

public class LogicalLayoutView extends ZoomableMapLayout {
  /**
   * The derived constants are computed once at class load from 200: columnX1 320, columnX2 460,
   * columnGap1 50, columnGap2 44, rowY1 320, rowY2 460, rowY3 600, columnGap3 50. Assigning
   * baseSpacing later changes none of them.
   */
  public static float baseSpacing = 200;
  public static final float columnX1 = baseSpacing + 70 + 50;
  public static final float columnX2 = columnX1 + 90 + 50;
  public static final float columnGap1 = columnX1 - (baseSpacing + 70);
  public static final float columnGap2 = columnX2 - (columnX1 + 90) - 6;

  public static final float rowY1 = columnX1;
  public static final float rowY2 = rowY1 + 90 + 50;
  public static final float rowY3 = rowY2 + 90 + 50;
  public static final float columnGap3 = rowY2 - (rowY1 + 90);

  private boolean initialized = false;

  /**
   * The shorter constructors chain to the three-argument one with null attributes and style 0.
   */
  public LogicalLayoutView(final Context context) {
    this(context, null);
  }

  public LogicalLayoutView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LogicalLayoutView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    scheduleAnimation();
  }

  private void scheduleAnimation() {
  }

  public boolean clampScale() {
    return initialized;
  }

  public void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }
}
