/*
 * Uses the platform sans-serif family at normal weight, set after super so it overrides any
 * typeface from XML attributes.
 */
package com.evnelio.common.ui.ViewFonts.TextViewFonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's regular text face.
 */
public class OpenSansRegularTextView extends TextView {

    public OpenSansRegularTextView(Context context) {
        // Delegates with null attributes so both paths set the typeface.
        this(context, null);
    }

    public OpenSansRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
    }
}
