/*
 * Shows a confirmation screen for gaining control, with a translated body that may contain HTML
 * links, and returns the user's choice to the activity that started it for a result. onCreate
 * calls bindViews, which inflates the layout, sets the upper-cased title and button labels, and
 * renders the body through AndroidUiUtils.parseHtml. Back finishes with RESULT_CANCELED. The
 * positive button finishes with RESULT_OK and the boolean extra "ARG_ACCESS_GRANTED" set to true,
 * the same contract as the access-level dialog.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evnelio.common.utils.AndroidUiUtils;

import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class HomeAutomationGainControlDialogActivity extends AppCompatActivity {

    private TextView backButton;
    private TextView positiveButton;
    private TextView textView;
    private TextView titleView;

    private void bindViews() {
        setContentView(LayoutRes.home_automation_gain_control_activity);
        backButton = (TextView) findViewById(ViewIds.gain_access_back_button);
        positiveButton = (TextView) findViewById(ViewIds.gain_access_positive_button);
        textView = (TextView) findViewById(ViewIds.gain_access_text);
        titleView = (TextView) findViewById(ViewIds.gain_access_title);

        titleView.setText(TranslationManager.getInstance().translate(TranslationManager.gainAccessDialogWarning).toUpperCase());
        textView.setText(AndroidUiUtils.parseHtml(TranslationManager.getInstance().translate(TranslationManager.gainAccessDialogText)));
        // Links in the parsed HTML only react to taps once this movement method is set; without it
        // they render as plain styled text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The link colour comes from a color resource, resolved through ContextCompat so it works
        // on every API level.
        textView.setLinkTextColor(ContextCompat.getColor(this, ColorResources.load_control_gain_control_terms_link_color));

        backButton.setText(TranslationManager.getInstance().translate("API_Cancel").toUpperCase());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        positiveButton.setText(TranslationManager.getInstance().translate(TranslationManager.gainAccessDialogGainAccess).toUpperCase());
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Callers check this extra together with RESULT_OK.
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
