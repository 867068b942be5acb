/*
 * Lets the user choose whether an automation triggers on entering or on exiting, and returns the
 * choice as the "selected_direction" int extra. Tapping either row sets direction and redraws both
 * radio images, and the save button stays dimmed and unclickable until one of the two is chosen.
 * The starting value comes from saved state first, then from the launching intent, and is
 * otherwise 0.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class SetAutomationDirectionActivity extends AppCompatActivity {
    // 0: none selected, 1: enter, 2: exit
    private int direction = 0;

    private TextView titleView;
    private Button saveButton;
    private ImageButton cancelButton;

    private TextView headerView;
    private LinearLayout enterWrapper;
    private ImageView enterRadioButton;
    private TextView enterTextView;
    private LinearLayout exitWrapper;
    private ImageView exitRadioButton;
    private TextView exitTextView;

    private void setupButtons() {
        TranslationManager translationManager = TranslationManager.getInstance();
        titleView.setText(translationManager.translate("API_Direction_Trigger_Title__MAX_30"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Save can only be clicked with direction 1 or 2, so the caller receives one of
                // those two values.
                data.putExtra("selected_direction", direction);

                setResult(RESULT_OK, data);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.toolbar_title_text_view);
        saveButton = findViewById(ViewIds.toolbar_save_button);
        cancelButton = findViewById(ViewIds.toolbar_cancel_button);

        headerView = findViewById(ViewIds.header_text_view);
        enterWrapper = findViewById(ViewIds.enter_wrapper);
        enterRadioButton = findViewById(ViewIds.enter_radio_button);
        enterTextView = findViewById(ViewIds.enter_text_view);
        exitWrapper = findViewById(ViewIds.exit_wrapper);
        exitRadioButton = findViewById(ViewIds.exit_radio_button);
        exitTextView = findViewById(ViewIds.exit_text_view);

        TranslationManager translationManager = TranslationManager.getInstance();
        headerView.setText(translationManager.translate("API_Direction_Trigger_Header__MAX_50"));
        enterTextView.setText(translationManager.translate("API_Direction_Trigger_Enter_Status__MAX_50"));
        exitTextView.setText(translationManager.translate("API_Direction_Trigger_Exit_Status__MAX_50"));

        // Tapping anywhere in a row selects it, not just the radio image.
        enterWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                direction = 1;
                updateSelection();
            }
        });

        exitWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                direction = 2;
                updateSelection();
            }
        });

        // setupButtons must run before updateSelection, because setOnClickListener makes the save
        // button clickable and updateSelection then disables it if nothing is chosen yet.
        setupButtons();
        updateSelection();
    }

    /**
     * Marks only the radio image that matches direction, e.g. direction 2 marks exit and clears
     * enter; with 0 neither is marked and save is shown at half opacity and cannot be clicked.
     */
    private void updateSelection() {
        enterRadioButton.setImageResource(direction == 1 ? DrawableIds.circle_radio_button_selected : DrawableIds.circle_radio_button_unselected);
        exitRadioButton.setImageResource(direction == 2 ? DrawableIds.circle_radio_button_selected : DrawableIds.circle_radio_button_unselected);

        saveButton.setAlpha(direction == 1 || direction == 2 ? 1f : 0.5f);
        saveButton.setClickable(direction == 1 || direction == 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_set_automation_direction);

        // Saved state wins over the intent, so a choice made before a rotation is kept; a caller
        // passing 1 or 2 opens the screen with that row already selected.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_direction")) {
            direction = savedInstanceState.getInt("selected_direction");
        } else if (getIntent().hasExtra("selected_direction")) {
            direction = getIntent().getIntExtra("selected_direction", 0);
        }

        bindViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when 0, so the restored screen starts with nothing selected instead of
        // reading the intent extra again.
        outState.putInt("selected_direction", direction);
    }
}
