// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.highlight;

public interface IHighlighter {

    /**
     * The highlight for a touch at pixel (x, y), or null when nothing is there.
     */
    Highlight getHighlight(float x, float y);
}
