// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * Row of color squares with data set labels under the chart.
 */
public class Legend extends ComponentBase {

    private float mFormSize = 8f;

    public Legend() {
        super();
        mYOffset = Utils.convertDpToPixel(3f);
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float sizeDp) {
        mFormSize = sizeDp;
    }
}
