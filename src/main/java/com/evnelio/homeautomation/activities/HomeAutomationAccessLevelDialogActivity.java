/*
 * Shows a confirmation screen that asks the user to accept an access-level warning and hands the
 * answer back to the activity that started it for a result. onCreate calls bindViews, which
 * inflates the layout, fills the title, warning, body and button labels with translated text, and
 * wires the two buttons. Cancel finishes with RESULT_CANCELED and no data. Continue finishes with
 * RESULT_OK and an Intent whose boolean extra "ARG_ACCESS_GRANTED" is true.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class HomeAutomationAccessLevelDialogActivity extends AppCompatActivity {

    private TextView topText;
    private TextView bottomText;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleView;

    private void bindViews() {
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(LayoutRes.home_automation_access_level_dialog_activity);
        negativeButton = (TextView) findViewById(ViewIds.access_level_dialog_negative_button);
        positiveButton = (TextView) findViewById(ViewIds.access_level_dialog_positive_button);
        bottomText = (TextView) findViewById(ViewIds.access_level_dialog_text_bottom);
        bottomText.setText(TranslationManager.getInstance().translate(TranslationManager.accessLevelDialogText));
        topText = (TextView) findViewById(ViewIds.access_level_dialog_text_top);
        topText.setText(TranslationManager.getInstance().translate(TranslationManager.accessLevelDialogWarning));
        titleView = (TextView) findViewById(ViewIds.access_level_dialog_title);
        titleView.setText(TranslationManager.getInstance().translate(TranslationManager.accessLevelDialogTitle).toUpperCase());

        negativeButton.setText(TranslationManager.getInstance().translate("API_Cancel").toUpperCase());
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        positiveButton.setText(TranslationManager.getInstance().translate(TranslationManager.accessLevelDialogContinue).toUpperCase());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads this key. The gain-control dialog uses the same key, so one
                // result handler can serve both screens.
                intent.putExtra("ARG_ACCESS_GRANTED", true);
                setResult(RESULT_OK, intent);
                finish();
            }

        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }
}
