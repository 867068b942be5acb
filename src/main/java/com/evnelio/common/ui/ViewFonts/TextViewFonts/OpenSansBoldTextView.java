/*
 * Uses the platform sans-serif family in bold, set after super so it overrides any typeface from
 * XML attributes.
 */
package com.evnelio.common.ui.ViewFonts.TextViewFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold text face.
 */
public class OpenSansBoldTextView extends TextView {

    public OpenSansBoldTextView(Context context) {
        // Delegates with null attributes so both paths set the typeface.
        this(context, null);
    }

    public OpenSansBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
    }
}
