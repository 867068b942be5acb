/*
 * Line chart that replaces its renderer with CustomLineChartRenderer in init, after the base init
 * has created the animator and viewport handler it needs.
 */
package com.evnelio.common.utils.barchart;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {
    public CustomLineChart(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CustomLineChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
