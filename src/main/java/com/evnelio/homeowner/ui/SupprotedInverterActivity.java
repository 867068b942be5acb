/*
 * Shows a translated screen for a supported inverter with two actions. The top button logs an
 * analytics event, returns result code 121 to the caller and closes. The bottom button logs a
 * different event and takes the normal back path, which sets no result. Every close that goes
 * through finish, including the toolbar arrow, plays the slide-down animation.
 */
package com.evnelio.homeowner.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

public class SupprotedInverterActivity extends AppCompatActivity {

    private TextView titleText;
    private TextView topBodyText;
    private TextView topButton;
    private TextView buttonSectionBody;
    private TextView bottomButton;
    private FirebaseAnalytics firebaseAnalytics;

    private void setupClickListeners() {
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("Inverter_Supported_Go_Back_To_Dashboard", bundle);
                // Only this button sets 121, so the caller can tell this exit apart from back and
                // the toolbar arrow.
                setResult(121);
                finish();
            }
        });
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("Inverter_Supported_Back_To_Scan", bundle);
                onBackPressed();
            }
        });
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar arrow closes without logging or setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.titleText = (TextView) findViewById(R.id.supported_inverter_Title);
        this.topBodyText = (TextView) findViewById(R.id.supported_inverter_top_section_body);
        this.topButton = (TextView) findViewById(R.id.supported_inverter_top_section_button);
        this.buttonSectionBody = (TextView) findViewById(R.id.supported_inverter_button_section_body);
        this.bottomButton = (TextView) findViewById(R.id.supported_inverter_button_section_button);

        // The texts come from TranslationManager keys rather than string resources, so they follow
        // the loaded translations.
        this.titleText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Supported_Inverter_Title__MAX_50"));
        this.topBodyText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Supported_Inverter_Top_Body__MAX_200"));
        this.topButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Supported_Inverter_Top_Button__MAX_50"));
        this.buttonSectionBody.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Supported_Inverter_Bottom_Body__MAX_200"));
        this.bottomButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Supported_Inverter_Botton_button__MAX_50"));
    }

    /**
     * Overridden so every path that calls finish, including the toolbar and the top button, gets
     * the hold and slide-down transition.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.hold, R.anim.slide_down_from_top);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_supported_inverter);
        // Analytics and the views must exist before the click listeners are attached, because the
        // listeners use both.
        initViews();
        setupClickListeners();
    }
}
