/*
 * Reads the site and charger details from the launching intent and sends them with the profile
 * API's addSelreRo call, first from onCreate and again on each retry. A spinner shows until the
 * callback hands showResult a pass or fail, which sets the texts and brings back the single
 * button. The registered flag is written only by showResult, and it decides what that button does
 * next. Back and the toolbar's up arrow both bring the scan instructions step to the top with
 * CLEAR_TOP and SINGLE_TOP, then finish this screen.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.ActivationResponse;
import com.evnelio.common.models.PostSelreRoToSiteRequest;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.SplashScreenActivity;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.TranslationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The last step of the charger setup: adds the charger to the site (site_id) with the serials and
 * version read from it, then leads on to the user's sites. A failure offers to try again.
 */
public class SelreRoRegisteringChargerActivity extends AppCompatActivity {

    private long siteId;
    private String siteName;
    private String evsaSerial;
    private String portiaSerial;
    private String portiaVersion;
    private TextView titleTextView;
    private TextView bodyTextView;
    private View progressBar;
    private Button continueButton;
    /**
     * Starts false and is rewritten by every result, so after a failure following a success the
     * button goes back to retrying.
     */
    private boolean registered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_registering);

        // -999 stands for a missing site_id; it is sent to the API as it is, with no check here.
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        evsaSerial = getIntent().getStringExtra("evsa_serial");
        portiaSerial = getIntent().getStringExtra("portia_serial");
        portiaVersion = getIntent().getStringExtra("portia_version");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        // Without a site name the toolbar keeps the logo, and the title view stays as the layout
        // defines it.
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(siteName);
        }

        titleTextView = findViewById(R.id.title_text_view);
        bodyTextView = findViewById(R.id.body_text_view);
        progressBar = findViewById(R.id.progress_bar);
        continueButton = findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the button always follows the most recent showResult.
                if (registered) {
                    // The sites are read again, so the new charger's site opens as any site does.
                    SplashScreenActivity.routeToSiteList(SelreRoRegisteringChargerActivity.this, false);
                } else {
                    register();
                }
            }
        });

        register();
    }

    /**
     * Puts the screen back into its loading state before each attempt. Hiding the button means a
     * retry cannot be started while a request is still running, since onCreate and the button are
     * the only callers.
     */
    private void register() {
        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Registering_Charger_Title__MAX_40"));
        // Clears the failure text of the previous attempt so only the registering title shows.
        bodyTextView.setText("");
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);

        // Every attempt sends the same three values from the intent, and null extras are passed on
        // unchanged.
        Call<ActivationResponse> call = ApiServices.getInstance().getProfileApi()
                .addSelreRo(siteId, new PostSelreRoToSiteRequest(evsaSerial, portiaSerial, portiaVersion));
        CallUtils.enqueue(call, new Callback<ActivationResponse>() {
            @Override
            public void onResponse(Call<ActivationResponse> call, Response<ActivationResponse> response) {
                // A non-2xx response or an empty body gives a null status, which fails the check
                // below.
                String status = response.isSuccessful() && response.body() != null ? response.body().getStatus() : null;
                // A warning still adds the charger; only FAILED, BUSY or no answer leave it out.
                showResult("PASSED".equals(status) || "WARNING".equals(status));
            }

            @Override
            public void onFailure(Call<ActivationResponse> call, Throwable t) {
                // A network error or other thrown failure leads to the same Retry screen as a
                // rejected status.
                showResult(false);
            }
        });
    }

    private void showResult(boolean success) {
        // Set before the texts change so the next button click acts on this outcome.
        registered = success;
        progressBar.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        if (success) {
            titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Registered_Title__MAX_40"));
            bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Registered_Body__MAX_100"));
            continueButton.setText(TranslationManager.getInstance().translate("API_Done"));
        } else {
            titleTextView.setText(TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
            bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Not_Registered_Body__MAX_100"));
            continueButton.setText(TranslationManager.getInstance().translate("API_Retry"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the onBackPressed override, so it leads to the scan
            // instructions as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns to the scan instructions, as from the other steps.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SelreRoScanBarcodeInstructionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
