/*
 * Collects an email address for a password reset and shows it on a two-page ViewSwitcher: page 0
 * holds the email form and page 1 the check-your-email message. onCreate fills the field from
 * saved settings, clears the field error as the user types, and routes the three buttons to
 * onClick. A valid address moves the switcher to page 1, and either back button leaves the screen.
 */
package com.evnelio.common.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.chart.SettingsPrefs;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Page 0 is the email form and page 1 the confirmation; onClick moves to page 1 once the
     * address validates.
     */
    private ViewSwitcher viewSwitcher;

    private TextInputLayout emailLayout;
    private EditText emailField;
    private Button resetButton;
    private Button backToLoginGrayButton;
    private Button backToLoginRedButton;

    private ProgressBar progressBar;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.btn_reset_password) {
            // An invalid address keeps the form on page 0 and puts the error on the layout; the
            // text watcher in onCreate clears it again.
            if (!AndroidUiUtils.isValidEmail(emailField.getText().toString())) {
                emailLayout.setError("Invalid email address");
                return;
            }
            // Loading is switched on and then off before the switcher moves to page 1, so the
            // progress bar is hidden when the confirmation shows.
            AndroidUiUtils.toggleLoading(true, progressBar, viewSwitcher);
            AndroidUiUtils.toggleLoading(false, progressBar, viewSwitcher);
            viewSwitcher.setDisplayedChild(1);
        }
        // The two back buttons, one on each page, close the screen the same way.
        if (id == ViewIds.btn_back_to_login_gray) {
            this.onBackPressed();
        }
        if (id == ViewIds.btn_back_to_login_red) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reset_password);

        viewSwitcher = findViewById(ViewIds.vs_reset_or_check);
        progressBar = findViewById(ViewIds.pb_loading);

        // first screen
        TextView passwordResetTitle = findViewById(ViewIds.tv_title_password_reset);
        TextView enterEmail = findViewById(ViewIds.tv_enter_email);
        emailLayout = findViewById(ViewIds.til_email);
        emailField = findViewById(ViewIds.et_email);
        resetButton = findViewById(ViewIds.btn_reset_password);
        backToLoginGrayButton = findViewById(ViewIds.btn_back_to_login_gray);

        // second screen
        TextView checkEmailTitle = findViewById(ViewIds.tv_title_check_email);
        TextView emailSent = findViewById(ViewIds.tv_email_sent);
        TextView emailReceived = findViewById(ViewIds.tv_email_received);
        backToLoginRedButton = findViewById(ViewIds.btn_back_to_login_red);

        // Fills the field with the email held in settings, so the stored address is ready to
        // submit.
        emailField.setText(SettingsPrefs.getInstance().getEmail(getApplicationContext()));
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error is cleared only once the field has text; emptying the field leaves any
                // error that is shown in place.
                if (s.length() > 0) {
                    emailLayout.setError(null);
                }
            }
        });

        // All three buttons share this activity's onClick, which branches on the view id.
        resetButton.setOnClickListener(this);
        backToLoginGrayButton.setOnClickListener(this);
        backToLoginRedButton.setOnClickListener(this);

    }

}
