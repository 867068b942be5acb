package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.registration.SignUpVerificationActivity;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;

import app.chart.TranslationManager;
import app.core.AppStrings;

/**
 * Signed-out welcome screen: log in or sign up. SplashScreenActivity opens it without a session,
 * and with "is_callback_failed" when the start-up requests could not be completed.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        TextView txtAllRightReserved = findViewById(R.id.txt_all_right_reserved);
        TextView termsAndConditions = findViewById(R.id.txt_terms_and_conditions);
        TextView privacyPolicy = findViewById(R.id.txt_privacy_policy);
        Button logInButton = findViewById(R.id.log_in_button);
        Button signUpButton = findViewById(R.id.sign_up_button);

        TranslationManager tm = TranslationManager.getInstance();
        titleTextView.setText(tm.translate("API_MyEvneLio_Welcome_Title__MAX_60"));
        bodyTextView.setText(tm.translate("API_MyEvneLio_Welcome_Body__MAX_200"));
        txtAllRightReserved.setText(tm.format("API_Evnelio_Base_rights__MAX_60", "2020"));
        logInButton.setText(tm.translate("API_Login_Login"));
        signUpButton.setText(tm.translate("API_SignUp__MAX_20"));
        termsAndConditions.setText(AndroidUiUtils.parseHtml(tm.translate("API_MyEvneLio_Terms_Link__MAX_40")));
        privacyPolicy.setText(AndroidUiUtils.parseHtml(tm.translate("API_MyEvneLio_Privacy_Link__MAX_40")));
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivityHO.class));
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, SignUpVerificationActivity.class));
            }
        });

        // Start-up could not reach the server (translations or the site list): say so once.
        if (savedInstanceState == null && getIntent().getBooleanExtra("is_callback_failed", false)) {
            Toast.makeText(this, AppStrings.lbl_err_no_connection, Toast.LENGTH_LONG).show();
        }
    }
}
