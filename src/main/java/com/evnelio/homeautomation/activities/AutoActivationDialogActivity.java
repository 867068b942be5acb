/*
 * Shows a dialog-sized screen that offers two auto-activation choices for one device and returns
 * the choice to its caller. The device position arrives in the launching intent, is kept across
 * recreation, and is echoed back unchanged with the chosen option key as RESULT_OK. The cancel
 * button instead returns RESULT_CANCELED without data. The window width is set in onCreate to a
 * fraction of the screen width.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.common.utils.AndroidUiUtils;

import app.chart.TranslationManager;
import app.resources.ViewIds;
import app.resources.LayoutRes;

public class AutoActivationDialogActivity extends AppCompatActivity {

    /**
     * -1 means no position was supplied. Whatever value is held is sent back untouched, so the
     * caller can match the answer to the list item that opened this screen.
     */
    private int devicePosition = -1;

    private TextView titleTextView;
    private LinearLayout setSchedulesLayout;
    private LinearLayout freePowerLayout;
    private TextView setSchedulesTitleTextView;
    private TextView setSchedulesTextView;
    private TextView useFreePowerTitleTextView;
    private TextView useFreePowerTextView;
    private TextView moreOptionsLabel;
    private TextView cancelButton;

    private void initViews(){
        // The content view is set here rather than in onCreate, so initViews must be the first
        // thing onCreate does before any view is read.
        setContentView(LayoutRes.activity_load_control_auto_activation_activity);
        cancelButton = findViewById(ViewIds.auto_activation_cancel_button);
        setSchedulesLayout = findViewById(ViewIds.auto_activation_set_schedules_layout);
        freePowerLayout = findViewById(ViewIds.auto_activation_free_power_layout);
        titleTextView = findViewById(ViewIds.auto_activation_title);
        setSchedulesTitleTextView = findViewById(ViewIds.auto_activation_set_schedules_title);
        setSchedulesTextView = findViewById(ViewIds.auto_activation_set_schedules_text);
        useFreePowerTitleTextView = findViewById(ViewIds.auto_activation_use_free_power_title);
        useFreePowerTextView = findViewById(ViewIds.auto_activation_use_free_power_text);
        moreOptionsLabel = findViewById(ViewIds.auto_activation_more_options_label);

        titleTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Set_Auto_Activation_Title"));
        setSchedulesTitleTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Set_Schedules_Title"));
        setSchedulesTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Set_Schedules_Text"));
        useFreePowerTitleTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Use_Free_Power_Title"));
        useFreePowerTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Use_Free_Power_Text"));
        moreOptionsLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Auto_Activation_Additional_Options_Text"));
        // The translated cancel label is upper-cased in code, not in the layout.
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel").toUpperCase());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling puts no extras in the result, so the caller gets neither an option
                // nor a device position.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        setSchedulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both options reply with the same two extra keys and differ only in the option
                // string. The caller tells them apart by that value, not by the result code.
                intent.putExtra("AUTO_ACTIVATION_OPTION_SELECTED", "AUTO_ACTIVATION_OPTION_SET_SCHEDULED");
                intent.putExtra("AUTO_ACTIVATION_DEVICE_POSITION", devicePosition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        freePowerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("AUTO_ACTIVATION_OPTION_SELECTED", "AUTO_ACTIVATION_OPTION_FREE_POWER");
                intent.putExtra("AUTO_ACTIVATION_DEVICE_POSITION", devicePosition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initViews();

        // A fresh launch reads the position from the intent; a recreated screen reads the value
        // saved in onSaveInstanceState. Both fall back to -1 when the key is absent.
        if(savedInstance == null){
            devicePosition = getIntent().getIntExtra("AUTO_ACTIVATION_DEVICE_POSITION", -1);
        } else {
            devicePosition = savedInstance.getInt("AUTO_ACTIVATION_DEVICE_POSITION", -1);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics != null) {
            float x = 0.8F;
            // The dialog covers 80% of the screen width on phones and 60% on tablets. For example,
            // a 1080 px wide phone gives int(1080 × 0.8) = 864 px, and a 1600 px wide tablet gives
            // 960 px. The height wraps its content.
            if (AndroidUiUtils.isTablet(getApplicationContext())) {
                x = 0.6F;
            }
            int width = (int)(metrics.widthPixels * x);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the intent extra, so onCreate reads both sources the same way.
        outState.putInt("AUTO_ACTIVATION_DEVICE_POSITION", devicePosition);
        super.onSaveInstanceState(outState);
    }
}
