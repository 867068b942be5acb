/*
 * Collects the owner's details, checks them locally one rule at a time, and sends one registration
 * request. The serial number is never typed into this form: it comes back from the scan screen in
 * onActivityResult, survives recreation through onSaveInstanceState under "request_serial", and
 * showSerial mirrors it into a label that is hidden while it is empty. attemptSignUp stores the
 * request model in sentModel before enqueueing, so registerCallback can forward that same object.
 * A single error line serves every message, and setError both fills it and hides it.
 */
package com.evnelio.common.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;

import app.api.ApiServices;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Self-registration form for a system owner: name, email, password and the inverter serial (taken
 * from SignUpScanSerialActivity). A "PASSED" answer from selfRegister opens VerifyEmailActivity with
 * the model that was sent.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The request code onActivityResult matches, so that only the serial screen's result is read.
     */
    private static final int REQUEST_SERIAL = 2;
    /**
     * The shortest password accepted; attemptSignUp applies it together with the
     * letters-and-digits check.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private TextView serialText;
    private CheckBox licenseCheck;
    private TextView errorText;
    private Button signUpButton;
    private ProgressBar progressBar;
    private View wrapper;

    /**
     * Null until the scan screen returns a serial or saved state restores one; attemptSignUp
     * refuses to send while it is empty.
     */
    private String serialNumber;
    /**
     * Read once from the launching intent and used only on success, where it is handed to
     * LoginActivityHO before the verify screen opens.
     */
    private boolean fromWelcomeScreen;
    /**
     * The exact model that was sent, kept so the success path forwards what was registered rather
     * than rebuilding it from the fields.
     */
    private SignUpModel sentModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        fromWelcomeScreen = getIntent().getBooleanExtra("is_from_ev_welcome_screen", false);
        // The serial has no input view to keep it, so it is restored by hand from the bundle that
        // onSaveInstanceState filled.
        if (savedInstanceState != null) {
            serialNumber = savedInstanceState.getString("request_serial");
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because the toolbar was set as the action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.tv_sign_up_title);
        firstNameField = findViewById(R.id.et_first_name);
        lastNameField = findViewById(R.id.et_last_name);
        emailField = findViewById(R.id.et_sign_up_email);
        passwordField = findViewById(R.id.et_sign_up_password);
        serialText = findViewById(R.id.tv_sign_up_serial);
        TextView scanSerial = findViewById(R.id.tv_scan_serial);
        TextView typeSerial = findViewById(R.id.tv_type_serial);
        licenseCheck = findViewById(R.id.cb_license);
        errorText = findViewById(R.id.tv_sign_up_error);
        signUpButton = findViewById(R.id.btn_sign_up_submit);
        progressBar = findViewById(R.id.pb_sign_up_loading);
        wrapper = findViewById(R.id.sign_up_wrapper);

        TranslationManager tm = TranslationManager.getInstance();
        title.setText(tm.translate("API_SignUp__MAX_20"));
        firstNameField.setHint(tm.translate("API_MyEvneLio_SignUp_First_Name__MAX_40"));
        lastNameField.setHint(tm.translate("API_MyEvneLio_SignUp_Last_Name__MAX_40"));
        emailField.setHint(tm.translate("API_Login_Email__MAX_40"));
        passwordField.setHint(tm.translate("API_Login_Password"));
        scanSerial.setText(tm.translate("API_MyEvneLio_SignUp_Scan_Serial_Screen_Title__MAX_40"));
        typeSerial.setText(tm.translate("API_MyEvneLio_SignUp_Type_In_Serial__MAX_40"));
        signUpButton.setText(tm.translate("API_SignUp__MAX_20"));
        // The license text carries the terms and privacy links as HTML anchors.
        licenseCheck.setText(AndroidUiUtils.parseHtml(tm.translate("API_MyEvneLio_SignUp_Agree_To_License__MAX_80")));
        // Without a link movement method, the anchors in the license text would show but not
        // respond to taps.
        licenseCheck.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs after the restore above, so a serial kept across recreation is visible at once.
        showSerial();

        scanSerial.setOnClickListener(this);
        typeSerial.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    private void showSerial() {
        serialText.setText(TextUtils.isEmpty(serialNumber) ? "" : serialNumber);
        serialText.setVisibility(TextUtils.isEmpty(serialNumber) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_scan_serial || id == R.id.tv_type_serial) {
            Intent intent = new Intent(this, SignUpScanSerialActivity.class);
            // Both entries open the same screen; the extra is true only for the type-in entry, so
            // tapping tv_type_serial starts it on manual entry.
            intent.putExtra("is_start_on_manual", id == R.id.tv_type_serial);
            startActivityForResult(intent, REQUEST_SERIAL);
        } else if (id == R.id.btn_sign_up_submit) {
            attemptSignUp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, leaves the previous serial and the current
        // error as they were.
        if (requestCode == REQUEST_SERIAL && resultCode == RESULT_OK && data != null) {
            serialNumber = data.getStringExtra("request_serial");
            showSerial();
            // Clears any earlier error, such as the missing-serial message, once a serial has
            // arrived.
            setError(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("request_serial", serialNumber);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one message shows at
     * a time; for example, a blank last name together with a bad email reports only the blank
     * field.
     */
    private void attemptSignUp() {
        TranslationManager tm = TranslationManager.getInstance();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        // Not trimmed, so leading or trailing spaces count toward the length and are sent as
        // typed.
        String password = passwordField.getText().toString();

        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
            setError(tm.translate("API_MyEvneLio_SignUp_Validation_Blank_Field__MAX_100"));
            return;
        }
        if (!AndroidUiUtils.isValidEmail(email)) {
            setError(tm.translate("API_MyEvneLio_SignUp_Validation_Email__MAX_100"));
            return;
        }
        // A seven-character password fails here whatever it contains.
        if (password.length() < MIN_PASSWORD_LENGTH || !AndroidUiUtils.containsLettersAndDigits(password)) {
            setError(tm.translate("API_MyEvneLio_SignUp_Validation_Password__MAX_100"));
            return;
        }
        if (TextUtils.isEmpty(serialNumber)) {
            setError(tm.translate("API_MyEvneLio_SignUp_Validation_Serial_Number__MAX_100"));
            return;
        }
        if (!licenseCheck.isChecked()) {
            setError(tm.translate("API_MyEvneLio_SignUp_Validation_License__MAX_100"));
            return;
        }
        // Returns before anything is disabled or sent, so the form stays usable when this check
        // returns true.
        if (AndroidUiUtils.notifyIfNoInternet(true)) {
            return;
        }

        setError(null);
        AndroidUiUtils.hideKeyboard(this);
        // The activation mail is written in the app's chosen locale.
        sentModel = new SignUpModel(firstName, lastName, email, password, serialNumber,
                SettingsPrefs.getInstance().getLocalePreference(this));
        // The button stays disabled and the loading view stays up until a callback runs; both
        // callback paths undo these first.
        signUpButton.setEnabled(false);
        AndroidUiUtils.toggleLoading(true, progressBar, wrapper);
        // Sent once, without the retrying wrapper: a repeated registration would not be idempotent.
        ApiServices.getInstance().getPermittedActionsApi().selfRegister(sentModel).enqueue(registerCallback);
    }

    private final Callback<ActivationResponse> registerCallback = new Callback<ActivationResponse>() {
        @Override
        public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
            AndroidUiUtils.toggleLoading(false, progressBar, wrapper);
            signUpButton.setEnabled(true);
            ActivationResponse body = response.body();
            // Anything other than a successful response whose body status is "PASSED", in any
            // letter case, goes to the failure message; a null body also counts as failure.
            if (response.isSuccessful() && body != null && "PASSED".equalsIgnoreCase(body.getStatus())) {
                LoginActivityHO.setFromWelcomeScreen(fromWelcomeScreen);
                Intent intent = new Intent(SignUpActivity.this, VerifyEmailActivity.class);
                intent.putExtra("sign_up_model", sentModel);
                startActivity(intent);
                // Finishing removes the form, so going back from the verify screen does not return
                // to it.
                finish();
            } else {
                setError(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Failed__MAX_100"));
            }
        }

        @Override
        public void onFailure(Call<ActivationResponse> call, Throwable t) {
            AndroidUiUtils.toggleLoading(false, progressBar, wrapper);
            signUpButton.setEnabled(true);
            // A cancelled call shows no message. When notifyIfNoInternet(false) returns true, the
            // generic failure line is skipped.
            if (!call.isCanceled() && !AndroidUiUtils.notifyIfNoInternet(false)) {
                setError(TranslationManager.getInstance().translate("API_MyEvneLio_SignUp_Failed__MAX_100"));
            }
        }
    };

    private void setError(String message) {
        errorText.setText(message);
        // A null or empty message hides the line, so setError(null) clears it.
        errorText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
