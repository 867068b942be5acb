// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /**
     * True when the entry exists and lies within the part of the set drawn so far (phaseX).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected boolean isInBoundsX(Entry e, IDataSet set) {
        if (e == null || set == null) {
            return false;
        }
        int index = set.getEntryIndex(e);
        return index >= 0 && index < set.getEntryCount() * mAnimator.getPhaseX();
    }

    /**
     * Number of entries drawn for the current phaseX.
     */
    protected int visibleCount(IDataSet<?> set) {
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        return Math.min(count, set.getEntryCount());
    }
}
