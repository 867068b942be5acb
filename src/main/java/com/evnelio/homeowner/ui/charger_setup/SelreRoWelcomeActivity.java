/*
 * Shows the charger welcome screen with login and sign-up entry points, and jumps ahead to the
 * barcode-scan instructions when CookieStore already holds a session cookie. onCreate reads the
 * site id, runs the session check, then sets the layout and calls bindViews. bindViews fills every
 * visible text from TranslationManager and wires the two buttons to their registration screens.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnelio.common.registration.LoginActivityHO;
import com.evnelio.common.registration.SignUpVerificationActivity;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;

import app.chart.CookieStore;
import app.chart.TranslationManager;

public class SelreRoWelcomeActivity extends AppCompatActivity {

    /**
     * Read only so it can be forwarded to the scan screen; it is -999L when the intent has no
     * site_id.
     */
    private long siteId;

    private void bindViews() {

        TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
        TextView bodyTextView = (TextView) findViewById(R.id.body_text_view);
        TextView logInButtonTextView = (TextView) findViewById(R.id.log_in_button_text);
        TextView txtAllRightReserved = (TextView) findViewById(R.id.txt_all_right_reserved);
        FrameLayout logInButton = (FrameLayout) findViewById(R.id.log_in_button);
        Button signUpButton = (Button) findViewById(R.id.sign_up_button);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Welcome_Title__MAX_60"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Welcome_Body__MAX_200"));
        txtAllRightReserved.setText(TranslationManager.getInstance().format("API_Evnelio_Base_rights__MAX_60", "2020"));
        logInButtonTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Login_Button__MAX_30"));
        signUpButton.setText(TranslationManager.getInstance().translate("API_SignUp__MAX_20"));

        final TextView termsAndConditions = findViewById(R.id.txt_terms_and_conditions);
        final TextView privacyPolicy = findViewById(R.id.txt_privacy_policy);
        // Each translated link label is wrapped in a white font tag before parseHtml.
        // LinkMovementMethod then makes any links in the parsed text respond to taps.
        String termsString = "<font color='#FFFFFF'>" + TranslationManager.getInstance().translate("API_MyEvneLio_Terms_Link__MAX_40") + "</font>";
        String privacyString = "<font color='#FFFFFF'>" + TranslationManager.getInstance().translate("API_MyEvneLio_Privacy_Link__MAX_40") + "</font>";
        termsAndConditions.setText(AndroidUiUtils.parseHtml(termsString));
        privacyPolicy.setText(AndroidUiUtils.parseHtml(privacyString));
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());


        // Both buttons set is_from_ev_welcome_screen to true and do not finish this activity, so
        // back from login or sign-up returns here.
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelreRoWelcomeActivity.this, LoginActivityHO.class);
                intent.putExtra("is_from_ev_welcome_screen", true);
                startActivity(intent);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelreRoWelcomeActivity.this, SignUpVerificationActivity.class);
                intent.putExtra("is_from_ev_welcome_screen", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        siteId = getIntent().getLongExtra("site_id", -999L);

        // With a session, the scan screen gets the site id, an empty site name and edit mode
        // false, and this activity finishes so back skips it.
        if (CookieStore.getInstance().hasSessionCookie()) {
            Intent intent = new Intent(SelreRoWelcomeActivity.this, SelreRoScanBarcodeInstructionsActivity.class);
            intent.putExtra("site_id", siteId);
            intent.putExtra("site_name", "");
            intent.putExtra("evsa_is_edit_mode", false);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_ev_charger_welcome);

        bindViews();
    }
}
