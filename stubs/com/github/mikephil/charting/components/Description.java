// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

/**
 * Text drawn in the chart's bottom-right corner (nothing when empty).
 */
public class Description extends ComponentBase {

    private String mText = "Description Label";

    public Description() {
        super();
        mTextSize = Utils.convertDpToPixel(8f);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
