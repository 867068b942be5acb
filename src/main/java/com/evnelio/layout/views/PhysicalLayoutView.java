/*
 * Adds nothing to ZoomableMapLayout but constructors; the shorter ones chain to the three-argument
 * form with null attributes and style 0.
 */
package com.evnelio.layout.views;

import android.content.Context;
import android.util.AttributeSet;

public class PhysicalLayoutView extends ZoomableMapLayout {
  public PhysicalLayoutView(final Context context) {
    this(context, null);
  }

  public PhysicalLayoutView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PhysicalLayoutView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

  }
}
