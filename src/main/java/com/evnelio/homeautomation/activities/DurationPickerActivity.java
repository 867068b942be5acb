/*
 * Lets the user pick hours and minutes on two NumberPickers, preset from the caller's "Hour" and
 * "Minute" extras, which default to 0 when absent. Cancel finishes with RESULT_CANCELED and no
 * data. Set reads both pickers at the moment of the click and returns them.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * Picks a duration in hours (0-23) and minutes (0-59), starting from the "Hour" and "Minute"
 * extras; Set returns them under the same keys (RESULT_OK).
 */
public class DurationPickerActivity extends HomeAutomationBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_duration_picker);

        final NumberPicker hours = findViewById(ViewIds.load_timer_hour_picker);
        final NumberPicker minutes = findViewById(ViewIds.load_timer_minutes_picker);
        // The ranges must be set before setValue below, so the incoming values land inside 0–23
        // and 0–59.
        hours.setMinValue(0);
        hours.setMaxValue(23);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        hours.setValue(getIntent().getIntExtra("Hour", 0));
        minutes.setValue(getIntent().getIntExtra("Minute", 0));

        Button cancel = findViewById(ViewIds.secondary_action_button);
        cancel.setText(TranslationManager.getInstance().translate("API_Cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button set = findViewById(ViewIds.primary_action_button);
        set.setText(TranslationManager.getInstance().translate("API_Done"));
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The two values are returned separately, e.g. 1 and 30 for ninety minutes;
                // combining them is left to the caller.
                data.putExtra("Hour", hours.getValue());
                data.putExtra("Minute", minutes.getValue());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
