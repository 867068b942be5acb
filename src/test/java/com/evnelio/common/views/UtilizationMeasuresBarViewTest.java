/*
 * Checks how UtilizationMeasuresBarView shares its bar between the left, right and unknown parts
 * through LinearLayout weights, and what the left percentage label shows.
 */
package com.evnelio.common.views;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;
import app.resources.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilizationMeasuresBarViewTest {

    /**
     * Reads the weight the bar gave the child with this id; the cast needs that child's layout
     * params to be LinearLayout's.
     */
    private static float weight(UtilizationMeasuresBarView bar, int id) {
        return ((LinearLayout.LayoutParams) bar.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void unknownPartTakesWhatLeftAndRightLeave() {
        UtilizationMeasuresBarView bar = new UtilizationMeasuresBarView(RuntimeEnvironment.getApplication());
        // With left 40 and right 30, the unknown part gets 100 - 40 - 30 = 30 and the left label
        // shows 40%. Then 70 and 30 fill the bar and leave 0. Disabled, the whole 100 goes to the
        // unknown part and the left part gets 0.
        bar.setWeights(40, 30, 10);
        assertEquals(30f, weight(bar, ViewIds.unknown_part), 0.001f);
        assertEquals("40%", ((TextView) bar.findViewById(ViewIds.left_value_perc_text_view)).getText().toString());

        bar.setLeftRightWeights(70, 30);
        assertEquals(0f, weight(bar, ViewIds.unknown_part), 0.001f);

        bar.setEnabled(false);
        assertEquals(100f, weight(bar, ViewIds.unknown_part), 0.001f);
        assertEquals(0f, weight(bar, ViewIds.left_part), 0.001f);
    }
}
