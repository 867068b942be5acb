// Stand-in for MPAndroidChart (not served here): only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bar data sets plus the bar width (in x units) and side-by-side grouping.
 */
public class BarData extends ChartData<IBarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData() {
        super();
    }

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Width of one group: every set's bar plus its space, plus the space between groups.
     */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Places the i-th entry of every set side by side in group i. Group i starts at
     * fromX + i * groupWidth; half the group space sits on each side of the group, and each bar
     * is centered in its own slot of barWidth + barSpace. Entries' x values are overwritten.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mDataSets.size() <= 1) {
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }
        IBarDataSet largest = getMaxEntryCountSet();
        int groupCount = largest.getEntryCount();
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        float slot = mBarWidth + barSpace;

        for (int i = 0; i < groupCount; i++) {
            float start = fromX + i * groupWidth + groupSpace / 2f;
            for (int s = 0; s < mDataSets.size(); s++) {
                IBarDataSet set = mDataSets.get(s);
                if (i < set.getEntryCount()) {
                    BarEntry e = set.getEntryForIndex(i);
                    if (e != null) {
                        e.setX(start + s * slot + slot / 2f);
                    }
                }
            }
        }
        notifyDataChanged();
    }
}
