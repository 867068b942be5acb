/*
 * Asks a new user to confirm their email, showing the address from the "sign_up_model" extra, and
 * offers three actions handled in onClick: go back to change the address, resend the confirmation
 * email, or jump to a fresh login task. Resends are throttled to one per five seconds. Each resend
 * sends the Base64-encoded address and the model's language through the permitted-actions API and
 * shows a loading state, which resendCallback clears on every outcome. The callback then rewrites
 * the on-screen text for a passed or a failed resend.
 */
package com.evnelio.common.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.utils.AndroidUiUtils;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.TranslationManager;

import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the launching intent and expected to be present, since both onCreate and the
     * resend path read its email.
     */
    private SignUpModel signUpModel;

    private TextView titleText;
    private TextView emailText;
    private TextView subtitleText;
    private TextView emailLabelText;
    private Button logInButton;
    private Button notMyEmailButton;
    private Button resendButton;

    private View wrapper;
    private ProgressBar progressBar;

    // Time of the last resend request, used to throttle repeated clicks
    private long lastResendTime = 0L;

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.button_not_my_email) {
            onBackPressed();
        }
        if (id == ViewIds.button_resend_email) {
            // ignore clicks within five seconds of the last resend
            if (SystemClock.elapsedRealtime() - lastResendTime < 5000) {
                return;
            }
            // elapsedRealtime counts from boot and ignores wall-clock changes. For example, after
            // a click at 10000 ms, a click at 13000 ms is ignored and one at 15500 ms goes
            // through. The timestamp is taken before the call, so a slow or failing request still
            // starts the five-second window.
            lastResendTime = SystemClock.elapsedRealtime();
            AndroidUiUtils.toggleLoading(true, progressBar, wrapper);
            final String emailInBase64 = signUpModel.getEmail();
            // The model's plain email is encoded here. Base64.DEFAULT ends its output with a
            // newline, which trim removes before the value is sent.
            final String email = new String(Base64.encode(emailInBase64.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)).trim();
            CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi().resendOwnerEmail(email, signUpModel.getLanguage()), resendCallback);
        }
        if (id == ViewIds.b_log_in) {
            // open the login screen with no back stack
            final Intent intent = new Intent(this, LoginActivityHO.class);
            // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private Callback<ActivationResponse> resendCallback = new Callback<ActivationResponse>() {
        @Override
        public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
            // Loading is turned off before any check, so every response restores the screen.
            AndroidUiUtils.toggleLoading(false, progressBar, wrapper);
            // An HTTP error or an empty body leaves the screen unchanged and shows no message.
            if (!response.isSuccessful()) {
                return;
            }
            final ActivationResponse body = response.body();
            if (body == null) {
                return;
            }
            // The status match ignores case; any other status, including null, counts as a
            // failure.
            if ("PASSED".equalsIgnoreCase(body.getStatus())) {
                // update status: resent was successful
                subtitleText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Resent_Subtitle__MAX_200"));
            } else {
                // update status: resend failed
                subtitleText.setVisibility(View.GONE);
                // On failure, the address and the not-my-email option are hidden, and the body
                // label shows the failure message instead.
                emailText.setVisibility(View.GONE);
                notMyEmailButton.setVisibility(View.GONE);
                emailLabelText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Resent_Failed_Subtitle__MAX_200"));
            }
        }

        @Override
        public void onFailure(Call<ActivationResponse> call, Throwable t) {
            // A network failure only clears loading; the text stays as it was.
            AndroidUiUtils.toggleLoading(false, progressBar, wrapper);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_verify_email);

        if (getIntent() != null) {
            // Read before the views are bound, because onCreate fills the email text from it.
            signUpModel = getIntent().getParcelableExtra("sign_up_model");
        }
        final Toolbar mToolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // There is no up arrow, so the user leaves through the buttons or the system back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        titleText = findViewById(ViewIds.tv_title);
        subtitleText = findViewById(ViewIds.tv_subtitle);
        emailLabelText = findViewById(ViewIds.tv_sub_email_label);
        emailText = findViewById(ViewIds.tv_email);
        notMyEmailButton = findViewById(ViewIds.button_not_my_email);
        logInButton = findViewById(ViewIds.b_log_in);
        resendButton = findViewById(ViewIds.button_resend_email);

        wrapper = findViewById(ViewIds.wrapper);
        progressBar = findViewById(ViewIds.pb_loading);

        logInButton.setOnClickListener(this);
        notMyEmailButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        // Shows the address as stored, before any encoding.
        emailText.setText(signUpModel.getEmail());

        titleText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Title__MAX_80"));
        subtitleText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Subtitle__MAX_200"));
        emailLabelText.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_body__MAX_300"));
        logInButton.setText(TranslationManager.getInstance().translate("API_Login_Login"));
        notMyEmailButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Not_My_Email__MAX_200"));
        resendButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Verify_Email_Screen_Resend_Email__MAX_30"));

    }
}
