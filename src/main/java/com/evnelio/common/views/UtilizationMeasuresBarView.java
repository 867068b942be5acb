/*
 * Shows a bar split into left, right and unknown parts, whose LinearLayout weights are given as
 * percentages, plus texts for the left and right percentages. setWeights tops up the unknown part
 * to 100 when the three values fall short, and setLeftRightWeights derives the unknown part from
 * the other two. Disabling the view gives the whole weight to the unknown part and hides both
 * percentage texts.
 */
package com.evnelio.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ViewIds;
import app.resources.LayoutRes;

public class UtilizationMeasuresBarView extends LinearLayout  {


    private View leftPart;
    private View rightPart;
    private View unknownPart;

    private TextView leftValueText;
    private TextView rightValueText;

    public UtilizationMeasuresBarView(Context context) {
        super(context);
        initViews();
    }

    public UtilizationMeasuresBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UtilizationMeasuresBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The part views are cast to LinearLayout.LayoutParams in setWeights, so the inflated layout
     * must place them in a LinearLayout.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(LayoutRes.um_bar_view, this);
        leftPart = root.findViewById(ViewIds.left_part);
        rightPart = root.findViewById(ViewIds.right_part);
        unknownPart = root.findViewById(ViewIds.unknown_part);
        leftValueText = root.findViewById(ViewIds.left_value_perc_text_view);
        rightValueText = root.findViewById(ViewIds.right_value_perc_text_view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling only shows the texts again. The weights stay at 0, 0 and 100 from a disable
        // until setWeights or setLeftRightWeights runs.
        if (enabled) {
            leftValueText.setVisibility(VISIBLE);
            rightValueText.setVisibility(VISIBLE);
        } else {
            setWeights(0, 0, 100f);

            leftValueText.setVisibility(GONE);
            rightValueText.setVisibility(GONE);
        }
    }

    public void setPartColors(int leftColor, int rightColor, int unknownColor) {
        leftPart.setBackgroundColor(leftColor);
        rightPart.setBackgroundColor(rightColor);
        unknownPart.setBackgroundColor(unknownColor);
    }

    public void setWeights(float leftWeight, float rightWeight, float unknownWeight) {
        // A total below 99.9 leaves a gap that goes to the unknown part. Left 30, right 50 and
        // unknown 10 add up to 90, so unknown becomes 20. Totals of 99.9 or more are used as
        // given.
        if (leftWeight + rightWeight + unknownWeight < 99.9) {
            unknownWeight = 100 - leftWeight - rightWeight;
        }

        ((LinearLayout.LayoutParams) leftPart.getLayoutParams()).weight = leftWeight;
        ((LinearLayout.LayoutParams) rightPart.getLayoutParams()).weight = rightWeight;
        ((LinearLayout.LayoutParams) unknownPart.getLayoutParams()).weight = unknownWeight;

        // Percentages are rounded to whole numbers, so 33.4 shows as "33%".
        leftValueText.setText(String.format("%1$.0f%%", leftWeight));
        rightValueText.setText(String.format("%1$.0f%%", rightWeight));
    }

    public void setLeftRightWeights(float leftWeight, float rightWeight) {
        // Left 40 and right 45 give unknown 15. Left 40 and right 70 add up to 110, so unknown is
        // 0 and the two parts share the bar 40 to 70.
        if (leftWeight + rightWeight < 99.9) {
            setWeights(leftWeight, rightWeight, 100 - leftWeight - rightWeight);
        } else {
            setWeights(leftWeight, rightWeight, 0);
        }
    }
}
