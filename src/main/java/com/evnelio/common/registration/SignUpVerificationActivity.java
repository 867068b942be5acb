/*
 * Shows a clarification screen with translated text and two choices: go to login or continue with
 * sign-up. onCreate reads whether the user came from the welcome screen and creates the analytics
 * instance. It then binds the views before the click listeners, because the listeners attach to
 * buttons that bindViews looks up. Each button logs its own analytics event and starts the chosen
 * activity, passing the welcome-screen flag on unchanged.
 */
package com.evnelio.common.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.chart.TranslationManager;

public class SignUpVerificationActivity extends AppCompatActivity {

    private TextView titleText;
    private TextView topSectionTitle;
    private TextView topSectionBody;
    private TextView bottomSectionTitle;
    private TextView bottomSectionBody;
    private TextView bottomSectionSecondBody;
    private TextView logInButton;
    private TextView signUpButton;
    /**
     * Read once from the launching intent and forwarded to whichever screen opens next.
     */
    private boolean fromWelcomeScreen = false;

    private FirebaseAnalytics analytics;

    private void bindClickListeners() {

        // Opens login on top of this screen without finishing it, so back returns here.
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle analyticsParam = new Bundle();
                // The event carries no parameters; the bundle stays empty.
                analytics.logEvent("Log_In_From_Clarification", analyticsParam);
                final Intent loginIntent = new Intent(SignUpVerificationActivity.this, LoginActivityHO.class);
                loginIntent.putExtra("is_from_ev_welcome_screen", fromWelcomeScreen);
                startActivity(loginIntent);
            }
        });

        // Follows the same flow as login, with its own event name and target activity.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle analyticsParam = new Bundle();
                analytics.logEvent("Continue_Sign_Up_From_Clarification", analyticsParam);
                final Intent signUpIntent = new Intent(SignUpVerificationActivity.this, SignUpActivity.class);
                signUpIntent.putExtra("is_from_ev_welcome_screen", fromWelcomeScreen);
                startActivity(signUpIntent);
            }
        });
    }

    private void bindViews(){
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's up arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpVerificationActivity.this.onBackPressed();
            }
        });
        this.titleText = findViewById(ViewIds.sign_up_verification_title);
        this.topSectionTitle = findViewById(ViewIds.top_section_title);
        this.topSectionBody = findViewById(ViewIds.top_section_body);
        this.bottomSectionTitle = findViewById(ViewIds.bottom_section_title);
        this.bottomSectionBody = findViewById(ViewIds.bottom_section_body);
        this.bottomSectionSecondBody = findViewById(ViewIds.bottom_section_second_body);
        this.logInButton = findViewById(ViewIds.sign_up_verification_btn_login);
        this.signUpButton = findViewById(ViewIds.sign_up_verification_btn_sign_up);

        // Every text comes from a TranslationManager key and is set after its view is found.
        titleText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Title__MAX_50"));
        topSectionTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Top_Section_Title__MAX_80"));
        topSectionBody.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Top_Section_Body__MAX_100"));
        bottomSectionTitle.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Bottom_Section_Title__MAX_60"));
        bottomSectionBody.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Bottom_Section_Body__MAX_150"));
        bottomSectionSecondBody.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_verification_Bottom_Section_Second_Body__MAX_150"));
        logInButton.setText(TranslationManager.getInstance().translate("API_Login_Login"));
        signUpButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Continue_To_SignUp__MAX_50"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent.
        this.fromWelcomeScreen = getIntent().getBooleanExtra("is_from_ev_welcome_screen", false);
        this.analytics = FirebaseAnalytics.getInstance(this);

        setContentView(LayoutRes.activity_sign_up_verification);
        // bindViews must run first, because bindClickListeners dereferences the buttons it
        // assigns.
        bindViews();
        bindClickListeners();
    }
}
