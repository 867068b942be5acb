package com.evnelio.homeowner.ui.charger_setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.CreateHOSiteRequest;
import com.evnelio.common.models.Location;
import com.evnelio.common.models.SolarSite2;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.widget.PlaceAutocomplete;

import java.util.Arrays;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.TranslationManager;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For a user without a site: the new site's name and its address, picked through Google Places
 * (autocomplete, then the place's details through RegisterChargerFormPlaceCallback). Continue
 * creates the site and goes on to register the charger on it.
 */
public class SelreRoRegisterChargerFormActivity extends AppCompatActivity {

    private static final int PLACE_REQUEST = 31;

    /** The address picked for the site, null until Places gave its details. */
    Place selectedPlace;
    View progressBar;

    private String siteName;
    private boolean editMode;
    private String evsaSerial;
    private String portiaSerial;
    private String portiaVersion;
    private EditText siteNameInput;
    private TextView addressView;
    private TextView errorView;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_register_form);

        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);
        evsaSerial = getIntent().getStringExtra("evsa_serial");
        portiaSerial = getIntent().getStringExtra("portia_serial");
        portiaVersion = getIntent().getStringExtra("portia_version");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.title_text_view)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Register_Charger_Title__MAX_40"));
        ((TextView) findViewById(R.id.body_text_view)).setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Register_Charger_Body__MAX_100"));
        ((TextView) findViewById(R.id.tv_site_name_title)).setText(TranslationManager.getInstance().translate("API_Site_Name"));
        ((TextView) findViewById(R.id.tv_address_title)).setText(TranslationManager.getInstance().translate("API_Address"));
        siteNameInput = findViewById(R.id.et_site_name);
        addressView = findViewById(R.id.tv_address);
        progressBar = findViewById(R.id.progress_bar);
        errorView = findViewById(R.id.tv_form_error);
        continueButton = findViewById(R.id.continue_button);
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));
        if (!TextUtils.isEmpty(siteName)) {
            siteNameInput.setText(siteName);
        }

        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), getString(R.string.google_places_key));
        }

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another address: the picker opens again, and the chosen address stays until the
                // picker returns a new one.
                Place previous = selectedPlace;
                selectedPlace = null;
                launchAutocomplete();
                selectedPlace = previous;
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSite();
            }
        });
    }

    /**
     * Opens the Places address picker while no address is chosen.
     */
    void launchAutocomplete() {
        if (selectedPlace != null) {
            return;
        }
        Intent intent = PlaceAutocomplete.INSTANCE.createIntent(this, builder -> Unit.INSTANCE);
        startActivityForResult(intent, PLACE_REQUEST);
    }

    /**
     * Shows the chosen place's address.
     */
    void applyPlaceDetails() {
        addressView.setText(selectedPlace.getFormattedAddress());
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PLACE_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        AutocompletePrediction prediction = PlaceAutocomplete.getPredictionFromIntent(data);
        if (prediction == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(),
                Arrays.asList(Place.Field.ID, Place.Field.FORMATTED_ADDRESS, Place.Field.ADDRESS_COMPONENTS, Place.Field.LOCATION));
        Places.createClient(this).fetchPlace(request).addOnCompleteListener(new RegisterChargerFormPlaceCallback(this));
    }

    private void createSite() {
        final String name = siteNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name) || selectedPlace == null) {
            errorView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Register_Charger_Missing_Details__MAX_100"));
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);

        Call<SolarSite2> call = ApiServices.getInstance().getProfileApi()
                .createHomeOwnerSite(new CreateHOSiteRequest(name, location(selectedPlace)));
        CallUtils.enqueue(call, new Callback<SolarSite2>() {
            @Override
            public void onResponse(Call<SolarSite2> call, Response<SolarSite2> response) {
                progressBar.setVisibility(View.GONE);
                continueButton.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    Intent intent = new Intent(SelreRoRegisterChargerFormActivity.this, SelreRoRegisteringChargerActivity.class);
                    intent.putExtra("site_id", response.body().getSiteId());
                    intent.putExtra("site_name", response.body().getName());
                    intent.putExtra("evsa_is_edit_mode", editMode);
                    intent.putExtra("evsa_serial", evsaSerial);
                    intent.putExtra("portia_serial", portiaSerial);
                    intent.putExtra("portia_version", portiaVersion);
                    startActivity(intent);
                    finish();
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<SolarSite2> call, Throwable t) {
                AppLogger.debug("createHomeOwnerSite failed: " + (t != null ? t.getMessage() : "not successful"));
                progressBar.setVisibility(View.GONE);
                continueButton.setEnabled(true);
                errorView.setText(TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /** The site's address from the place's address components. */
    private static Location location(Place place) {
        String country = null;
        String state = null;
        String city = null;
        String zip = null;
        if (place.getAddressComponents() != null) {
            for (AddressComponent c : place.getAddressComponents().asList()) {
                if (c.getTypes().contains("country")) {
                    country = c.getName();
                } else if (c.getTypes().contains("administrative_area_level_1")) {
                    state = c.getName();
                } else if (c.getTypes().contains("locality")) {
                    city = c.getName();
                } else if (c.getTypes().contains("postal_code")) {
                    zip = c.getName();
                }
            }
        }
        return new Location(country, state, city, zip, place.getFormattedAddress());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
