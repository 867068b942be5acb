/*
 * Lets the user pick a car by year, make and model from a server catalogue, edit its name,
 * distance per kWh and license plate, and save it as a site appliance. loadCarManufacturers parses
 * the catalogue into carManufacturers and carYears and fills the spinners, then
 * loadApplianceDetails may copy an existing appliance into the form. Each spinner choice refills
 * the next spinner, and a model choice resolves carYearId and the default energyDistance and
 * unlocks the fields and the save button. Intent flags choose between creating, updating, or
 * creating then linking to a charger. A static helper decides from shared preferences when to show
 * a reminder.
 */
package com.evnelio.homeautomation.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evnelio.common.models.Appliance;
import com.evnelio.common.models.AppliancesResponse;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.SaveApplianceDetailsResult;
import com.evnelio.common.models.selreRo.CarManufacturer;
import com.evnelio.common.models.selreRo.CarYear;
import com.evnelio.common.ui.period.FirstItemDisabledAdapter;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.views.FloatingLabelInSpinner;
import com.evnelio.homeautomation.models.siteApplianceRequest;

import app.core.AppSession;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectCarActivity extends HomeAutomationBaseActivity {
    /**
     * Catalogue keyed by make name; each CarManufacturer maps model name to the CarYear entries
     * parsed for that model.
     */
    private HashMap<String, CarManufacturer> carManufacturers;
    private FloatingLabelInSpinner makeSpinner, yearSpinner, modelSpinner;
    private Button saveCarButton, remindLaterButton, carNotListedButton;
    private long siteId;
    private String siteCountry;
    private String selreRoId;
    private Long selreRoLongId;
    private LinearLayout fieldsWrapper;
    private ProgressBar loadingProgress;
    List<Appliance> appliances;
    private int appliancePosition;
    private String myPrefix = "";
    /**
     * Working copy that the spinner listeners and the save button fill in; its make, model and
     * year drive which rows the spinner helpers reselect after a list rebuild.
     */
    private Appliance selectedCar = new Appliance();
    /**
     * Stays null until applyAppliance loads an existing appliance, so its presence tells the save
     * analytics an edit from an initial entry.
     */
    private Appliance originalCar;
    /**
     * One CarYear per distinct year string across the whole catalogue; only its year strings feed
     * the year spinner.
     */
    private List<CarYear> carYears = new ArrayList<>();
    private List<String> yearLabels = new ArrayList<>();
    private String carYearId;
    private String oldManufacturer, oldModel;
    private String defaultFriendlyName = "";
    private String defaultMilesPerKwh = "0.0";
    private String defaultLicensePlate = "";
    /**
     * Default distance per kWh for the chosen model, already multiplied by 1000 and in the
     * imperial unit; the reset button and the distance field watcher convert it for display.
     */
    private Float energyDistance = 0F;
    /**
     * Trimmed and validated values built by the save button; licensePlateInput is also preset by
     * applyAppliance from the loaded appliance.
     */
    private String friendlyNameInput = "", milesPerKwhInput = "", licensePlateInput = "";
    private EditText friendlyNameField, milesPerKwhField, licensePlateField;
    private ImageView resetButton;
    private TextView resetTextView;
    private String currentFriendlyName;
    private Boolean isInitialLoad = true;
    private Tracker analyticsTracker = AnalyticsTracker.getInstance().getTracker();
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set once from intent extras in onCreate and read by the listeners, the save path and the
     * back handling.
     */
    private boolean fromSelreRoActivation = false, fromEmptySelreRoList = false, fromEditAppliance = false;
    private String savedFriendlyName = "", savedApplianceId = "";
    /**
     * First step of the spinner cascade: a real year stores the year on selectedCar and rebuilds
     * the make list for that year, locking the model spinner and the save button until a model is
     * chosen again.
     */
    private AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the translated hint that populateYears puts first; choosing it clears
            // the floating label and locks make and model, so no make can be picked without a
            // year.
            if (position == 0) {
                yearSpinner.setLabel("");
                makeSpinner.setSpinnerState(false);
                modelSpinner.setSpinnerState(false);
                return;
            }
            // With no row view the event is ignored; otherwise the year text is read from the
            // row's first child.
            LinearLayout row = (LinearLayout) view;
            if (row == null) {
                return;
            }
            String year = ((TextView) row.getChildAt(0)).getText().toString();
            if (selectedCar != null)
                selectedCar.setManufacturerYear(Integer.valueOf(year));
            yearSpinner.setLabel(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Year"));
            // Rebuilding the make list can itself select a lone make or the make already stored on
            // selectedCar, which runs makeSelectedListener next.
            populateMakes(carManufacturers, year);
            makeSpinner.setSpinnerState(true);
            modelSpinner.setSpinnerState(false);
            setViewEnabled(saveCarButton, false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Second step of the cascade: a real make is stored, the make-based default name is updated,
     * and the model list is rebuilt for this make and the stored year.
     */
    private AdapterView.OnItemSelectedListener makeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                makeSpinner.setLabel("");
                // The reset to the model hint is posted so it runs after the current selection
                // event; when a model was chosen, that selection runs modelSelectedListener's
                // position-0 branch, which locks the text fields.
                modelSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        modelSpinner.setSelection(0);
                    }
                });
                modelSpinner.setSpinnerState(false);

                return;
            }
            LinearLayout row = (LinearLayout) view;
            if (row == null) {
                return;
            }
            String make = ((TextView) row.getChildAt(0)).getText().toString();
            // The previous make and model are captured before overwriting, so the model listener
            // can tell whether the model changed and the name check below can compare with the old
            // default name.
            oldManufacturer = selectedCar.getManufacturer();
            oldModel = selectedCar.getModel();
            AppLogger.debug("oldCarModel" + oldModel);
            selectedCar.setManufacturer(make);
            myPrefix = "My ";
            defaultFriendlyName = myPrefix + make;
            currentFriendlyName = getFriendlyName().trim();
            // The name is replaced only while it still equals the old default. Example: old make
            // Alpha with field "My Alpha", new make Beta, the field becomes "My Beta"; a custom
            // name such as "Family car" is kept.
            if (currentFriendlyName.equals(myPrefix + oldManufacturer)) {
                friendlyNameField.setText(defaultFriendlyName);
            }
            // The stored year is an Integer, so String.valueOf gives text such as "2021" to match
            // the catalogue's year keys.
            populateModels(carManufacturers, make, String.valueOf(selectedCar.getManufacturerYear()));
            // In the edit flow the make is locked again right after it is applied, so the loaded
            // values cannot be changed.
            if (fromEditAppliance) {
                makeSpinner.setSpinnerState(false);
            }
            makeSpinner.setLabel(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Make"));
            modelSpinner.setSpinnerState(true);
            setViewEnabled(saveCarButton, false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Final step of the cascade: a real model is stored, its catalogue entry is looked up, and the
     * name, distance and plate fields and the save button are unlocked; position 0 locks the
     * fields and hides the reset controls.
     */
    private AdapterView.OnItemSelectedListener modelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                modelSpinner.setLabel("");
                setViewEnabled(friendlyNameField, false);
                setViewEnabled(milesPerKwhField, false);
                setViewEnabled(licensePlateField, false);
                resetTextView.setVisibility(View.INVISIBLE);
                resetButton.setVisibility(View.INVISIBLE);
                return;
            }
            LinearLayout row = (LinearLayout) view;
            if (row == null) {
                return;
            }
            String model = ((TextView) row.getChildAt(0)).getText().toString();
            if (selectedCar != null) {
                selectedCar.setModel(model);
                String make = selectedCar.getManufacturer();
                // Walks every make to find the one whose name matches, then the model key, then
                // the CarYear whose year string equals the selected year; when none match,
                // carYearId and energyDistance keep their earlier values.
                for (Map.Entry<String, CarManufacturer> entry : carManufacturers.entrySet()) {
                    Map<String, List<CarYear>> carModel = entry.getValue().getModels();
                    if (entry.getValue().getName().equals(make)) {

                        for (Map.Entry<String, List<CarYear>> yearEntry : carModel.entrySet()) {
                            if (yearEntry.getKey().equals(model)) {
                                for (CarYear value : yearEntry.getValue()) {
                                    if (value.getYear().equals(String.valueOf(selectedCar.getManufacturerYear()))) {
                                        carYearId = value.getId();
                                        energyDistance = value.getEnergyDistance();
                                        // The catalogue value is scaled by 1000 to the figure
                                        // shown in the field, and saving divides by 1000 again.
                                        // Example: 0.004 becomes about 4.0.
                                        energyDistance = energyDistance * 1000;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (fromEditAppliance) {
                makeSpinner.setSpinnerState(false);
                modelSpinner.setSpinnerState(false);
            }

            AppLogger.debug("oldCarModel2" + oldModel);

            // The default distance is written into the field when the field is empty or "0.0", or
            // when the model differs from the one before the last make change; otherwise a value
            // the user typed survives choosing the same model again.
            if (getMilesPerKwh().equals("0.0") || getMilesPerKwh().equals("") ||
                    !selectedCar.getModel().equals(oldModel)) {
                // callOnClick runs the reset listener directly, which converts energyDistance to
                // the user's unit and fills the field.
                resetButton.callOnClick();
                resetButton.setVisibility(View.VISIBLE);
                resetTextView.setVisibility(View.VISIBLE);
            }
            // currentFriendlyName is assigned only in the make listener, so this step is skipped
            // until a make has been picked on this screen; an empty name also gets the make-based
            // default.
            if (currentFriendlyName != null) {
                if (currentFriendlyName.equals(myPrefix + oldManufacturer) || currentFriendlyName.equals(""))
                    friendlyNameField.setText(defaultFriendlyName);
            }
            modelSpinner.setLabel(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Model"));
            setViewEnabled(friendlyNameField, true);
            setViewEnabled(milesPerKwhField, true);
            setViewEnabled(licensePlateField, true);
            // Saving becomes possible only here, once year, make and model are all chosen.
            setViewEnabled(saveCarButton, true);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //from select other car page
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //if from ev activation we must not allow user to get back
        if (!fromSelreRoActivation) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_select_car);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The flags pick the flow: activation blocks going back and shows the remind-later button,
        // empty-list links the saved car to a charger, and edit updates an existing appliance with
        // the spinners locked.
        fromSelreRoActivation = getIntent().getBooleanExtra("is_from_ev_charger_activation", false);
        fromEmptySelreRoList = getIntent().getBooleanExtra("is_from_ev_charger_empty_list", false);
        if (fromEmptySelreRoList) {
            // selreRoLongId is set only in the empty-list flow and stays null otherwise,
            // including when it is passed on as "device_id".
            selreRoLongId = getIntent().getLongExtra("selrero_id", 0);
        }
        fromEditAppliance = getIntent().getBooleanExtra("is_from_edit_appliance", false);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // No up arrow in the activation flow, matching the block in onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!fromSelreRoActivation);
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_SelreRo_Car_Details"));
        siteId = getIntent().getLongExtra("site_id", 0);
        siteCountry = getIntent().getStringExtra("site_country");
        selreRoId = getIntent().getStringExtra("selrero_id");
        // Views must be bound before the listeners below are attached and before any restored
        // state is pushed into them.
        bindViews();

        // Restores the catalogue default for the current model. energyDistance is in the imperial
        // unit and already scaled by 1000, so metric users get it times 1.609344. Example: 4.25
        // shows as "4.25" in imperial and about 6.84 in metric.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (energyDistance != null) {
                    /*
                     * Update distance by energy according to miles or km.
                     */
                    String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
                    // A null units setting is treated as imperial, the same rule the save path and
                    // the distance watcher use.
                    if (metrics == null || metrics.equals("Imperial")) {
                        milesPerKwhField.setText(String.valueOf(energyDistance));
                    } else {
                        milesPerKwhField.setText(String.valueOf(energyDistance * 1.609344f));

                    }

                } else {
                    // With no default distance the field shows "0.0".
                    milesPerKwhField.setText(String.valueOf(0.0));
                }
            }
        });
        // Validates name, distance and plate in that order and stops at the first bad one with a
        // message, copies the values into selectedCar, logs analytics, then sends an update in the
        // edit flow or a create otherwise. The loading indicator stays on until a response
        // arrives.
        saveCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendlyNameInput = getFriendlyName().trim();
                // The emoji check runs on the typed name before any default is put in, so an empty
                // name passes this check and then becomes defaultFriendlyName.
                if (containsEmoji(friendlyNameInput)) {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_Name_Message"));
                    return;
                }
                if (TextUtils.isEmpty(friendlyNameInput)) {
                    friendlyNameInput = defaultFriendlyName;
                }

                savedFriendlyName = friendlyNameInput;
                selectedCar.setAlias(savedFriendlyName);

                milesPerKwhInput = getMilesPerKwh().trim();
                if (TextUtils.isEmpty(milesPerKwhInput)) {
                    milesPerKwhInput = defaultMilesPerKwh;
                }
                // The field shows the value times 1000, so it is divided back; text that
                // Float.valueOf cannot parse, such as "4,5", stops the save with the distance
                // message. Example: "4.25" becomes 0.00425.
                try {
                    milesPerKwhInput = String.valueOf(Float.valueOf(milesPerKwhInput) / 1000.0f);
                } catch (NumberFormatException e) {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_Miles_Per_KWh_Message__MAX_50"));
                    return;
                }
                String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
                // Metric entries are turned back into the imperial unit before sending. Example:
                // 6.84 km per kWh becomes 0.00684 and then about 0.00425.
                if (metrics != null && !metrics.equals("Imperial")) {

                    milesPerKwhInput = String.valueOf(Float.valueOf(milesPerKwhInput) * 0.6213712f);
                }
                if (containsEmoji(milesPerKwhInput)) {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_Miles_Per_KWh_Message__MAX_50"));

                    return;
                }
                licensePlateInput = getLicensePlate().trim();
                // The plate is checked after trimming and is rejected above 20 characters; an
                // empty plate falls back to defaultLicensePlate.
                if (containsEmoji(licensePlateInput) || licensePlateInput.length() > 20) {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));

                    return;
                }
                if (TextUtils.isEmpty(licensePlateInput)) {
                    licensePlateInput = defaultLicensePlate;
                }

                // selectedCar now carries the scaled-down imperial value that both request bodies
                // send as the overridden detail.
                selectedCar.setEnergyDistance(Float.valueOf(milesPerKwhInput));
                selectedCar.setLicensePlate(licensePlateInput);


                //track saving car
                analyticsTracker
                        .send(new HitBuilders.EventBuilder("EV Charger", "Save Car Details").setLabel(originalCar == null ? "Initial" : "EDIT").build());
                // The label depends on originalCar, which only applyAppliance sets, so it
                // separates a first entry from an edit.
                Bundle params = new Bundle();
                params.putString("action", originalCar == null ? "Initial" : "EDIT");
                firebaseAnalytics.logEvent("EV_Save_Car_Details", params);


                // A name that differs from the make-based default, ignoring case, is logged as a
                // renamed car.
                if (!friendlyNameInput.equalsIgnoreCase(defaultFriendlyName)) {
                    //track name change
                    analyticsTracker
                            .send(new HitBuilders.EventBuilder("EV Charger", "Change Car Name").build());
                    Bundle params2 = new Bundle();
                    firebaseAnalytics.logEvent("EV_Change_Car_Name", params2);
                }
                // Dims the form while the request runs; each error path below clears it again.
                showLoading(true);
                // Updating needs the loaded appliance's own id and site-appliance UUID; creating
                // instead sends carYearId, the catalogue entry the model listener chose, with an
                // empty UUID.
                if (fromEditAppliance) {
                    CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateAppliance(
                            new siteApplianceRequest(friendlyNameInput, selectedCar.getId(), "VEHICLE",
                                    new siteApplianceRequest.OverriddenDetailRequest(selectedCar.getEnergyDistance()), selectedCar.getSiteApplianceUUID(), selectedCar.getLicensePlate()),
                            siteId), new Callback<HAValidationResult>() {
                        @Override
                        public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                            if (response.isSuccessful()) {
                                HAValidationResult result = response.body();
                                // Only a body whose status is "PASSED" counts as saved; any other
                                // status, or an empty body, shows the save error and clears the
                                // loading state.
                                if (result != null && result.getStatus().equals("PASSED")) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    AppLogger.showErrorMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                    showLoading(false);
                                }


                            } else {
                                AppLogger.showErrorMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                showLoading(false);

                                // HTTP errors go to both analytics services with the response
                                // message and the site id, besides the message on screen.
                                analyticsTracker
                                        .send(new HitBuilders.EventBuilder("Error", "Update Car Details")
                                                .setLabel(response.message())
                                                .setValue(siteId)
                                                .build());

                                Bundle params = new Bundle();
                                params.putString("info", response.message());
                                params.putString("label", siteId + "");
                                firebaseAnalytics.logEvent("Error_Update_Car_Details", params);

                            }
                        }

                        @Override
                        public void onFailure(Call<HAValidationResult> call, Throwable t) {
                            // Network failures show the throwable's own message and are logged the
                            // same way as HTTP errors.
                            AppLogger.showMessage(SelectCarActivity.this, t.getMessage());
                            showLoading(false);

                            analyticsTracker
                                    .send(new HitBuilders.EventBuilder("Error", "Update Car Details")
                                            .setLabel(t.getMessage())
                                            .setValue(siteId)
                                            .build());
                            Bundle params = new Bundle();
                            params.putString("info", t.getMessage());
                            params.putString("label", siteId + "");
                            firebaseAnalytics.logEvent("Error_Update_Car_Details", params);
                        }
                    });

                } else {
                    // Creates a new vehicle appliance for the site from the chosen catalogue
                    // entry.
                    CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().saveAppliance(siteId,
                            new siteApplianceRequest(friendlyNameInput, carYearId, "VEHICLE", new siteApplianceRequest.OverriddenDetailRequest(selectedCar.getEnergyDistance()), "",
                                    selectedCar.getLicensePlate())),
                            new Callback<SaveApplianceDetailsResult>() {
                                @Override
                                public void onResponse(Call<SaveApplianceDetailsResult> call, Response<SaveApplianceDetailsResult> response) {
                                    if (response.isSuccessful()) {
                                        SaveApplianceDetailsResult result = response.body();
                                        if (result != null && result.getStatus().equals("PASSED")) {
                                            // The saving message is shown in every flow except
                                            // activation.
                                            if (!fromSelreRoActivation)
                                                AppLogger.showErrorMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Schedule_Saving_Toast"));
                                            // The new appliance id returned by the server is what
                                            // the charger link uses.
                                            savedApplianceId = result.getId();

                                            //if got here from an empty ev charger list, link the saved car to the ev charger
                                            if (fromEmptySelreRoList) {
                                                // In the empty-list flow, closing the screen is left
                                                // to linkApplianceToSelreRo, and the loading state
                                                // stays on until that reply arrives.
                                                linkApplianceToSelreRo(savedApplianceId);
                                            } else {
                                                setResult(RESULT_OK);
                                                finish();
                                            }


                                        } else {
                                            AppLogger.showErrorMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                            showLoading(false);
                                        }


                                    } else {
                                        AppLogger.showErrorMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                        showLoading(false);

                                        analyticsTracker
                                                .send(new HitBuilders.EventBuilder("Error", "Update Car Details")
                                                        .setLabel(response.message())
                                                        .setValue(siteId)
                                                        .build());

                                        Bundle params = new Bundle();
                                        params.putString("info", response.message());
                                        params.putString("label", siteId + "");
                                        firebaseAnalytics.logEvent("Error_Update_Car_Details", params);

                                    }
                                }

                                @Override
                                public void onFailure(Call<SaveApplianceDetailsResult> call, Throwable t) {
                                    AppLogger.showMessage(SelectCarActivity.this, t.getMessage());
                                    showLoading(false);

                                    analyticsTracker
                                            .send(new HitBuilders.EventBuilder("Error", "Update Car Details")
                                                    .setLabel(t.getMessage())
                                                    .setValue(siteId)
                                                    .build());
                                    Bundle params = new Bundle();
                                    params.putString("info", t.getMessage());
                                    params.putString("label", siteId + "");
                                    firebaseAnalytics.logEvent("Error_Update_Car_Details", params);
                                }
                            });
                }

            }
        });

        // Skips entering a car but still reports success, so the caller carries on with its flow.
        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


        carNotListedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the site and charger identifiers on, so the other screen can complete the
                // same flow.
                Intent intent = new Intent(SelectCarActivity.this, SelectOtherCarActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("selrero_id", selreRoId);
                intent.putExtra("device_id", selreRoLongId);
                intent.putExtra("site_country", siteCountry);
                // The result comes back through onActivityResult under request code 2.
                startActivityForResult(intent, 2);
            }
        });

        // After recreation the catalogue and the selection come from the bundle instead of the
        // network; if either one is missing, the catalogue is fetched again.
        if (savedInstanceState != null) {
            selectedCar = (Appliance) savedInstanceState.getParcelable("selected_car");
            carManufacturers = (HashMap<String, CarManufacturer>) savedInstanceState.getSerializable("car_manufacturers");
            carYears = (List<CarYear>) savedInstanceState.getSerializable("car_manufacturers_years");
            defaultFriendlyName = savedInstanceState.getString("default_friendly_name");
            defaultMilesPerKwh = savedInstanceState.getString("default_miles_per_kwh");
            // populateYears sorts carYears in place into spinner order, so the index search below
            // lines up with spinner positions.
            populateYears(carYears);
            if (carManufacturers != null && selectedCar != null) {
                if (selectedCar.getManufacturerYear() != 0) {
                    List<String> labelsList = new ArrayList<>();
                    for (int i = 0; i < carYears.size(); i++) {
                        labelsList.add(carYears.get(i).getYear());
                    }
                    Integer year = selectedCar.getManufacturerYear();
                    boolean existYear = false;
                    // Spinner positions start at 1 because 0 is the hint. Example: labels 2021,
                    // 2020, 2019 with year 2020 give position 2; a year not in the list selects
                    // the hint.
                    int position = 1;
                    for (int i = 0; i < labelsList.size(); i++) {
                        if (labelsList.get(i).equals(String.valueOf(year))) {
                            final int yearPosition = position;
                            yearSpinner.post(new Runnable() {

                                @Override
                                public void run() {
                                    yearSpinner.setSelection(yearPosition);
                                }
                            });
                            existYear = true;
                            break;
                        }
                        position++;
                    }
                    if (!existYear) {
                        yearSpinner.post(new Runnable() {

                            @Override
                            public void run() {
                                yearSpinner.setSelection(0);
                            }
                        });
                    }
                    // Make and model lists are rebuilt for the saved year; their spinner helpers
                    // reselect the saved make and model by name.
                    populateMakes(carManufacturers, String.valueOf(selectedCar.getManufacturerYear()));
                    populateModels(carManufacturers, selectedCar.getManufacturer(), String.valueOf(selectedCar.getManufacturerYear()));
                    friendlyNameField.setText(selectedCar.getAlias());
                    // onSaveInstanceState stored the field's text under this key, so the user's
                    // typed distance comes back here.
                    milesPerKwhField.setText(String.valueOf(defaultMilesPerKwh));
                    fieldsWrapper.setVisibility(View.VISIBLE);
                    showLoading(false);
                } else {
                    populateYears(carYears);
                    populateMakes(carManufacturers, String.valueOf(selectedCar.getManufacturerYear()));
                    populateModels(carManufacturers, selectedCar.getManufacturer(), String.valueOf(selectedCar.getManufacturerYear()));
                }
                fieldsWrapper.setVisibility(View.VISIBLE);
                showLoading(false);
            } else {
                // Without both the catalogue and the selection nothing can be restored, so the
                // screen starts as on a first launch.
                loadCarManufacturers();
            }
        } else {
            loadCarManufacturers();
        }
        // In the edit flow all three spinners stay locked, whichever path filled them.
        if (fromEditAppliance) {
            yearSpinner.setSpinnerState(false);
            makeSpinner.setSpinnerState(false);
            modelSpinner.setSpinnerState(false);
        }
        // Keeps the reset controls in step with the distance field: shown dimmed and not clickable
        // while the field equals the default, fully active once it differs.
        milesPerKwhField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The default is recomputed in the user's unit on each change, from energyDistance
                // as the model listener or applyAppliance last set it.
                float energyDistance1 = energyDistance;
                String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
                if (metrics != null && !metrics.equals("Imperial")) {
                    energyDistance1 = energyDistance * 1.609344f;
                }
                //Change energy distance scale according to Miles and Kilometers
                DecimalFormat df = new DecimalFormat("##.###");
                df.setRoundingMode(RoundingMode.DOWN);
                // The pattern keeps at most three decimals, drops trailing zeros and truncates
                // instead of rounding. Example: 4.25 gives "4.25", and 6.839712 gives "6.839".
                String energy = df.format(energyDistance1);
                // Nothing changes while the field is empty or holds one of the two translated hint
                // texts.
                if (getMilesPerKwh().trim() != null && !getMilesPerKwh().trim().equals(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_KM_Per_KWh__MAX_25"))
                        && !getMilesPerKwh().trim().equals(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Miles_Per_KWh__MAX_25"))
                        && !getMilesPerKwh().trim().equals("")) {
                    // Example: an imperial default of 4.25 with field "4.25" shows the controls
                    // dimmed; with field "5" they are clickable.
                    if (getMilesPerKwh() != null && getMilesPerKwh().trim().equals(String.valueOf(energy))) {
                        resetButton.setVisibility(View.VISIBLE);
                        resetTextView.setVisibility(View.VISIBLE);
                        resetButton.setClickable(false);
                        resetButton.setAlpha(0.5f);
                        resetTextView.setClickable(false);
                        resetTextView.setAlpha(0.5f);
                    } else {
                        resetButton.setVisibility(View.VISIBLE);
                        resetTextView.setVisibility(View.VISIBLE);
                        resetButton.setClickable(true);
                        resetButton.setAlpha(1f);
                        resetTextView.setClickable(true);
                        resetTextView.setAlpha(1f);

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the block in the activation flow
        // applies to it too.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty name is stored as a null alias.
        selectedCar.setAlias(getFriendlyName().equals("") ? null : getFriendlyName());
        // defaultMilesPerKwh is overwritten with the current field text so that onCreate can put
        // the typed value back.
        defaultMilesPerKwh = getMilesPerKwh().trim();

        outState.putParcelable("selected_car", selectedCar);
        // carYears is always built as an ArrayList in this class, which is Serializable, so the
        // cast holds.
        outState.putSerializable("car_manufacturers_years", (Serializable) carYears);
        outState.putSerializable("car_manufacturers", carManufacturers);
        outState.putString("default_friendly_name", defaultFriendlyName);
        outState.putString("default_miles_per_kwh", defaultMilesPerKwh);
        outState.putString("default_license_plate", defaultLicensePlate);
    }

    /**
     * Fetches the vehicle catalogue and turns it into carManufacturers and carYears. On success it
     * fills the spinners and then loads the site's vehicles; on failure it shows a loading error
     * and logs it to both analytics services.
     */
    private void loadCarManufacturers() {

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getAppliances("VEHICLE"), new Callback<JsonObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    carManufacturers = new HashMap<>();
                    Gson gson = new Gson();
                    JsonObject resp = response.body();
                    // Expected shape: manufacturers, then make, then an object whose keys are not
                    // used, then model, then yearsOfManufacture, then year, then the CarYear
                    // fields.
                    Set<Map.Entry<String, JsonElement>> manufacturers = resp.getAsJsonObject("manufacturers").entrySet();
                    yearLabels = new ArrayList<>();
                    carYears = new ArrayList<>();

                    for (Map.Entry<String, JsonElement> m : manufacturers) {
                        CarManufacturer cm = new CarManufacturer();
                        cm.setName(m.getKey());
                        Map<String, List<CarYear>> models = new HashMap<>();
                        JsonElement obj = m.getValue();

                        Set<Map.Entry<String, JsonElement>> caraModelObj1 = obj.getAsJsonObject().entrySet();
                        for (Map.Entry<String, JsonElement> obj1 : caraModelObj1) {


                            JsonElement obj2 = obj1.getValue();
                            Set<Map.Entry<String, JsonElement>> obj3 = obj2.getAsJsonObject().entrySet();
                            for (Map.Entry<String, JsonElement> obje : obj3) {
                                // A model with yearsOfManufacture gets its CarYear list; one
                                // without it ends the screen as handled in the else branch.
                                if (obje.getValue().getAsJsonObject().get("yearsOfManufacture") != null) {
                                    Set<Map.Entry<String, JsonElement>> objec = obje.getValue().getAsJsonObject().get("yearsOfManufacture").getAsJsonObject().entrySet();
                                    List<CarYear> years = new ArrayList<>();
                                    for (Map.Entry<String, JsonElement> mys : objec) {
                                        CarYear carYear = gson.fromJson(mys.getValue().getAsJsonObject(), new TypeToken<CarYear>() {
                                        }.getType());
                                        // The year is the JSON key, not a field of the object, so
                                        // it is copied onto the parsed CarYear.
                                        carYear.setYear(mys.getKey());
                                        years.add(carYear);
                                    }
                                    for (CarYear year : years) {
                                        // yearLabels removes duplicates across all makes and
                                        // models; only the first CarYear seen for each year goes
                                        // into carYears.
                                        if (!yearLabels.contains(year.getYear())) {
                                            yearLabels.add(year.getYear());
                                            carYears.add(year);
                                        }
                                    }
                                    models.put(obje.getKey(), years);
                                } else {
                                    // A model without years ends the screen with RESULT_FIRST_USER
                                    // and an intent naming CarsActivity as the result for the
                                    // caller.
                                    Intent intent = new Intent(SelectCarActivity.this, CarsActivity.class);
                                    setResult(RESULT_FIRST_USER, intent);
                                    finish();
                                }
                            }

                        }
                        cm.setModels(models);
                        carManufacturers.put(m.getKey(), cm);

                    }
                    // Only the edit flow reads which appliance to load; other flows keep position
                    // 0.
                    if (fromEditAppliance) {
                        appliancePosition = getIntent().getIntExtra("APPLIANCE_POSITION", 0);

                    }
                    // The spinners first get every year, every make (a null year) and an empty
                    // model list, before any appliance data arrives.
                    populateYears(carYears);
                    populateMakes(carManufacturers, null);
                    populateModels(carManufacturers, null, null);
                    // Appliance details are requested only after the catalogue exists, because
                    // applyAppliance needs carYears to place the year.
                    loadApplianceDetails(appliancePosition);


                } else {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));

                    analyticsTracker
                            .send(new HitBuilders.EventBuilder("Error", "Get Car Models")
                                    .setLabel(response.message())
                                    .setValue(siteId)
                                    .build());
                    Bundle params = new Bundle();
                    params.putString("info", response.message());
                    params.putString("label", siteId + "");
                    firebaseAnalytics.logEvent("Error_Get_Car_Models", params);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));
                analyticsTracker
                        .send(new HitBuilders.EventBuilder("Error", "Get Car Models")
                                .setLabel(t.getMessage())
                                .setValue(siteId)
                                .build());
                Bundle params = new Bundle();
                params.putString("info", t.getMessage());
                params.putString("label", siteId + "");
                firebaseAnalytics.logEvent("Error_Get_Car_Models", params);
            }
        });
    }

    /**
     * Looks up every view, sets translated texts and hints, hides the reset controls until a model
     * is chosen, and shows either the remind-later or the car-not-listed button depending on the
     * activation flow.
     */
    private void bindViews() {
        getSharedPreferences("sp_user_details", Context.MODE_PRIVATE);

        fieldsWrapper = (LinearLayout) findViewById(ViewIds.select_car_fields_wrapper);
        loadingProgress = (ProgressBar) findViewById(ViewIds.select_car_loading_progress);
        makeSpinner = (FloatingLabelInSpinner) findViewById(ViewIds.car_make_floating_spinner);
        modelSpinner = (FloatingLabelInSpinner) findViewById(ViewIds.car_model_floating_spinner);
        yearSpinner = (FloatingLabelInSpinner) findViewById(ViewIds.car_year_floating_spinner);
        friendlyNameField = (EditText) findViewById(ViewIds.ev_details_car_friendly_name);
        milesPerKwhField = (EditText) findViewById(ViewIds.ev_details_car_miles_per_kwh);
        licensePlateField = (EditText) findViewById(ViewIds.ev_details_car_license_plate);

        resetButton = (ImageView) findViewById(ViewIds.reset_to_default);
        resetTextView = (TextView) findViewById(ViewIds.reset_to_default_text);
        resetTextView.setText(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Reset_To_Default__MAX_25"));
        resetButton.setVisibility(View.INVISIBLE);
        resetTextView.setVisibility(View.INVISIBLE);

        // Tints each field's background drawable with the divider colour.
        friendlyNameField.getBackground().setColorFilter(getResources().getColor(ColorResources.list_divider), PorterDuff.Mode.SRC_IN);
        milesPerKwhField.getBackground().setColorFilter(getResources().getColor(ColorResources.list_divider), PorterDuff.Mode.SRC_IN);
        licensePlateField.getBackground().setColorFilter(getResources().getColor(ColorResources.list_divider), PorterDuff.Mode.SRC_IN);

        saveCarButton = (Button) findViewById(ViewIds.save_car_button);
        remindLaterButton = (Button) findViewById(ViewIds.remind_me_later_button);
        carNotListedButton = (Button) findViewById(ViewIds.car_not_listed_button);
        TextInputLayout tfFriendlyName = (TextInputLayout) findViewById(ViewIds.car_details_friendly_name_label);
        TextInputLayout tfMilesPerKwh = (TextInputLayout) findViewById(ViewIds.car_details_miles_per_kwh_label);
        TextInputLayout tfLicensePlate = (TextInputLayout) findViewById(ViewIds.car_details_license_plate_label);
        //set listener on name for done click
        friendlyNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action on the name field runs the same save path as the button,
                // with all of its validation.
                return saveCarButton.callOnClick();
            }
        });
        //set text in buttons
        saveCarButton.setText(TranslationManager.getInstance().translate("API_Done"));

        remindLaterButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Remind_Later"));
        carNotListedButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Car_Not_Listed_Button"));
        tfFriendlyName.setHint(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Name"));
        tfLicensePlate.setHint(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_License_Plate__MAX_25"));

        // A null units setting gets the miles hint, the same rule the conversions use.
        String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());
        if (metrics == null || metrics.equals("Imperial")) {
            tfMilesPerKwh.setHint(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Miles_Per_KWh__MAX_25"));
        } else {
            tfMilesPerKwh.setHint(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_KM_Per_KWh__MAX_25"));
        }


        // Exactly one of these two buttons is visible: remind-later in the activation flow,
        // car-not-listed otherwise.
        remindLaterButton.setVisibility(fromSelreRoActivation ? View.VISIBLE : View.GONE);
        carNotListedButton.setVisibility(fromSelreRoActivation ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns "" rather than null when the field has no text.
     */
    public String getFriendlyName() {
        return friendlyNameField.getText() != null ? friendlyNameField.getText().toString() : "";
    }

    /**
     * Unlike getFriendlyName, this returns null when the field has no text.
     */
    public String getMilesPerKwh() {
        return milesPerKwhField.getText() != null ? milesPerKwhField.getText().toString() : null;
    }

    public String getLicensePlate() {
        return licensePlateField.getText() != null ? licensePlateField.getText().toString() : null;
    }

    /**
     * Installs the model list and reselects the model stored on selectedCar, matched ignoring
     * case, through a posted selection that fires modelSelectedListener; with no match and a
     * single model, meaning the hint plus one entry, that model is selected.
     */
    private void populateModelSpinner(List<String> labels) {

        ArrayAdapter<String> adapter = new FirstItemDisabledAdapter(this, LayoutRes.car_spinner_item, ViewIds.car_spinner_text_view, labels);
        adapter.setDropDownViewResource(LayoutRes.car_spinner_item);
        modelSpinner.setHintSpinnerAdapter(adapter);

        if (selectedCar.getModel() != null) {
            for (int i = 0; i < labels.size(); i++) {
                if (selectedCar.getModel().equalsIgnoreCase(labels.get(i))) {
                    final int modelPosition = i;
                    modelSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            modelSpinner.setSelection(modelPosition);
                        }
                    });
                    return;
                }
            }
        }
        if (labels.size() == 2) {
            modelSpinner.post(new Runnable() {
                @Override
                public void run() {
                    modelSpinner.setSelection(1);
                }
            });
        }

    }

    /**
     * Only installs the adapter; populateYears attaches the year listener afterwards.
     */
    private void populateYearSpinner(List<String> labels) {
        ArrayAdapter<String> adapter = new FirstItemDisabledAdapter(this, LayoutRes.car_spinner_item, ViewIds.car_spinner_text_view, labels);
        adapter.setDropDownViewResource(LayoutRes.car_spinner_item);
        yearSpinner.setHintSpinnerAdapter(adapter);
    }

    /**
     * Dims the form to half opacity while a request runs instead of hiding it.
     */
    private void showLoading(boolean showLoading) {
        loadingProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        fieldsWrapper.setAlpha(showLoading ? 0.5f : 1f);
    }

    /**
     * Scans the UTF-16 chars and returns true at the first char in the listed ranges, at any char
     * followed by U+20E3, or at a surrogate pair whose combined code point falls in the range
     * checked below.
     */
    private boolean containsEmoji(String source) {

        int len = source.length();

        for (int i = 0; i < len; i++) {

            char codePoint = source.charAt(i);

            // A high surrogate is combined with the char after it into one code point.
            if (codePoint >= 0xd800 && codePoint <= 0xdbff) {
                // combine the surrogate pair into a single code point
                int fullCodePoint = ((codePoint - 0xd800) * 0x400) + (source.charAt(i + 1) - 0xdc00) + 0x10000;
                // Example: 0xD83D followed by 0xDE00 gives (0x3D × 0x400) + 0x200 + 0x10000 =
                // 0x1F600, which is inside the range, so the method returns true.
                if (fullCodePoint >= 0x1d000 && fullCodePoint <= 0x1f77f) {
                    return true;
                }
            } else if (i + 1 < len && source.charAt(i + 1) == 0x20e3) {
                // Any char followed by U+20E3 matches, whatever that char is.
                return true;
            } else if ((codePoint >= 0x2100 && codePoint <= 0x27ff) || (codePoint >= 0x2b05 && codePoint <= 0x2b07)
                    || (codePoint >= 0x2934 && codePoint <= 0x2935)
                    || (codePoint >= 0x3297 && codePoint <= 0x3299)
                    || codePoint == 0xa9 || codePoint == 0xae || codePoint == 0x303d || codePoint == 0x3030
                    || codePoint == 0x2b55 || codePoint == 0x2b1c || codePoint == 0x2b1b
                    || codePoint == 0x2b50) {
                // Single chars in these blocks or equal to these values, such as 0xA9 and 0xAE,
                // match without needing a following char.
                return true;
            }

        }

        // An empty string, or one with only ordinary letters, digits and punctuation, returns
        // false.
        return false;
    }


    /**
     * Installs the make list and reselects the make stored on selectedCar, matched ignoring case,
     * through a posted selection that fires makeSelectedListener and so rebuilds the model list.
     */
    private void populateMakeSpinner(List<String> labels) {
        ArrayAdapter<String> adapter = new FirstItemDisabledAdapter(this, LayoutRes.car_spinner_item, ViewIds.car_spinner_text_view, labels);
        adapter.setDropDownViewResource(LayoutRes.car_spinner_item);
        makeSpinner.setHintSpinnerAdapter(adapter);

        if (selectedCar.getManufacturer() != null) {
            for (int i = 0; i < labels.size(); i++) {
                if (selectedCar.getManufacturer().equalsIgnoreCase(labels.get(i))) {
                    final int makePosition = i;
                    makeSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            makeSpinner.setSelection(makePosition);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Builds the year labels newest first with the hint in front and installs them. The list
     * passed in is sorted in place, so carYears itself ends up in spinner order; a null or empty
     * list gives no labels, not even the hint.
     */
    private void populateYears(List<CarYear> carsYears) {

        List<String> labelsList = new ArrayList<>();
        List<CarYear> years = carsYears;

        if (years == null) {
            years = new ArrayList<>();
        }

        if (years.size() > 0) {
            List<String> model = new ArrayList<>();
            // Years are compared as strings, which for four-digit years matches numeric order.
            // Example: 2019, 2021, 2020 sort to 2019, 2020, 2021 and reverse to 2021, 2020, 2019,
            // giving labels hint, 2021, 2020, 2019.
            Collections.sort(years, new Comparator<CarYear>() {
                @Override
                public int compare(CarYear lhs, CarYear rhs) {
                    return lhs.getYear().compareToIgnoreCase(rhs.getYear());
                }
            });
            Collections.reverse(years);
            labelsList.add(0, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Year"));
        }

        for (CarYear year : years) {
            labelsList.add(year.getYear());
        }
        // After a year list rebuild no model is chosen, so the text fields are locked until
        // modelSelectedListener unlocks them.
        setViewEnabled(friendlyNameField, false);
        setViewEnabled(milesPerKwhField, false);
        setViewEnabled(licensePlateField, false);
        populateYearSpinner(labelsList);
        // The listener is attached after the adapter is set.
        yearSpinner.setOnItemSelectedListener(yearSelectedListener);

    }

    /**
     * Links the newly created appliance to the charger given by selreRoLongId, sending the alias
     * and carYearId without distance details.
     */
    private void linkApplianceToSelreRo(String applianceId) {

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().connectAppliance(selreRoLongId,
                new siteApplianceRequest(selectedCar.getAlias(), carYearId, "VEHICLE", null, applianceId, ""), siteId), new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                // A successful link sets RESULT_OK before trying to leave the screen.
                if (response.isSuccessful()) {
                    setResult(RESULT_OK);
                    // This closes through onBackPressed, which does nothing while
                    // fromSelreRoActivation is set. An unsuccessful response shows an error and
                    // stops loading.
                    onBackPressed();
                    showLoading(false);
                } else {
                    // A rejected link leaves the car already created and the screen open with the
                    // loading state cleared.
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));
                    showLoading(false);
                }
            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                // Failures show a generic message and are logged to both analytics services with
                // the site id.
                AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"));

                analyticsTracker
                        .send(new HitBuilders.EventBuilder("Error", "Error_Connect_Car")
                                .setLabel(t.getMessage())
                                .setValue(siteId)
                                .build());
                Bundle params = new Bundle();
                params.putString("info", t.getMessage());
                params.putString("label", siteId + "");
                firebaseAnalytics.logEvent("Error_Connect_Car", params);
            }
        });

    }

    /**
     * Enables or disables a view together with its clickability and dims it to half opacity when
     * off; buttons also switch between the on and the disabled background drawables.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
        if (view instanceof Button) {
            ((Button) view).setBackground(enabled ? getResources().getDrawable(DrawableIds.ev_button_shape_on) : getResources().getDrawable(DrawableIds.ev_button_shape_disable));
        }
    }

    /**
     * Removes in place every appliance whose manufacturer is "Default". Stepping i back after a
     * removal rechecks the element that shifted into that index. Example: Default, Default, A
     * loses index 0, i returns to 0, loses it again, and leaves A.
     */
    public void removeDefaultAppliances(List<Appliance> appliances) {
        for (int i = 0; i < appliances.size(); i++) {
            if (appliances.get(i).getManufacturer().equals("Default"))
                appliances.remove(i--);
        }
    }

    /**
     * Fetches the site's vehicle appliances. In the edit flow the one at position is applied to
     * the form; otherwise the year list is rebuilt for a blank form. On success the fields are
     * shown and the progress indicator is hidden.
     */
    private void loadApplianceDetails(final int position) {

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getVehicleAppliances(siteId), new Callback<AppliancesResponse>() {
            @Override
            public void onResponse(Call<AppliancesResponse> call, Response<AppliancesResponse> response) {
                if (response.isSuccessful()) {
                    AppliancesResponse appliancesResponse = response.body();
                    Appliance appliance = null;
                    appliances = appliancesResponse.getAppliances() == null || appliancesResponse.getAppliances().isEmpty() ? null : appliancesResponse.getAppliances();
                    if (appliances != null)
                        removeDefaultAppliances(appliances);
                    if (appliancesResponse.getAppliances() != null && appliancesResponse.getAppliances().size() > 0)
                        appliance = appliancesResponse.getAppliances().get(position);
                    // Outside the edit flow any fetched appliance is dropped, so a new car starts
                    // from a blank form.
                    if (!fromEditAppliance) {
                        appliance = null;
                    }
                    appliances = appliancesResponse.getAppliances() != null && appliancesResponse.getAppliances().size() > 0 ? appliancesResponse.getAppliances() : null;
                    // applyAppliance needs the catalogue already in carYears, which
                    // loadCarManufacturers guarantees by calling this only after parsing.
                    if (appliance != null) {
                        applyAppliance(appliance);
                    } else {
                        populateYears(carYears);
                    }
                    // The form is shown at full opacity here whichever branch ran above.
                    fieldsWrapper.setVisibility(View.VISIBLE);
                    fieldsWrapper.setAlpha(1f);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));
                    analyticsTracker
                            .send(new HitBuilders.EventBuilder("Error", "Get Car Details")
                                    .setLabel(response.message())
                                    .setValue(siteId)
                                    .build());
                    Bundle params = new Bundle();
                    params.putString("info", response.message());
                    params.putString("label", siteId + "");
                    firebaseAnalytics.logEvent("Error_Get_Car_Details", params);
                }
            }

            @Override
            public void onFailure(Call<AppliancesResponse> call, Throwable t) {
                AppLogger.showMessage(SelectCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Loading_Error"));
                analyticsTracker
                        .send(new HitBuilders.EventBuilder("Error", "Get Car Details")
                                .setLabel(t.getMessage())
                                .setValue(siteId)
                                .build());
                Bundle params = new Bundle();
                params.putString("info", t.getMessage());
                params.putString("label", siteId + "");
                firebaseAnalytics.logEvent("Error_Get_Car_Details", params);
            }
        });
    }

    /**
     * Copies an appliance into selectedCar and originalCar, selects its year, and fills name,
     * distance and plate in the user's unit while locking the spinners. Make and model are
     * reselected once the year selection rebuilds their lists, by the spinner helpers matching
     * selectedCar's values.
     */
    public void applyAppliance(Appliance appliance) {
        String metrics = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());

        boolean isImperial = metrics == null || metrics.equals("Imperial") ? true : false;

        if (appliance != null) {
            // In the activation flow a loaded vehicle means the screen reports success and closes,
            // while the rest of this method still fills the form.
            if (fromSelreRoActivation) {
                setResult(RESULT_OK);
                finish();
            }

            // Two separate objects: selectedCar is the one being edited, and originalCar stays as
            // loaded and marks saves as edits for analytics.
            selectedCar = new Appliance(appliance);
            originalCar = new Appliance(appliance);
            if (selectedCar.getManufacturerYear() != null) {
                List<String> labelsList = new ArrayList<>();
                for (int i = 0; i < carYears.size(); i++) {
                    labelsList.add(carYears.get(i).getYear());
                }
                Integer year = selectedCar.getManufacturerYear();
                boolean existYear = false;
                // Same search as in onCreate: position starts at 1 because the hint takes 0, and a
                // year not found selects the hint.
                int position = 1;
                for (int i = 0; i < labelsList.size(); i++) {
                    if (labelsList.get(i).equals(String.valueOf(year))) {
                        final int yearPosition = position;
                        yearSpinner.post(new Runnable() {

                            @Override
                            public void run() {
                                yearSpinner.setSelection(yearPosition);
                            }
                        });
                        existYear = true;
                        break;
                    }
                    position++;
                }
                if (!existYear) {
                    yearSpinner.post(new Runnable() {

                        @Override
                        public void run() {
                            yearSpinner.setSelection(0);
                        }
                    });
                }
            }
            // Same scale by 1000 as in the model listener, so the reset button restores this
            // appliance's own value.
            energyDistance = appliance.getEnergyDistance() *
                    1000;
            // All spinners are locked, so a loaded car keeps its year, make and model.
            makeSpinner.setSpinnerState(false);
            yearSpinner.setSpinnerState(false);
            modelSpinner.setSpinnerState(false);
            defaultFriendlyName = selectedCar.getAlias();
            // An alias of "default" in any case is treated as no name: the name field starts
            // empty, and the make and model lists are rebuilt while the year list is emptied.
            if (defaultFriendlyName.equalsIgnoreCase("default")) {
                defaultFriendlyName = "";
                populateMakes(carManufacturers, String.valueOf(appliance.getManufacturerYear()));
                populateModels(carManufacturers, "", String.valueOf(appliance.getManufacturerYear()));
                populateYears(null);
            }
            defaultMilesPerKwh = String.valueOf(selectedCar.getEnergyDistance() *
                    1000);

            if (defaultMilesPerKwh == null) {
                defaultMilesPerKwh = "0.0";
                populateMakes(carManufacturers, String.valueOf(appliance.getManufacturerYear()));
                populateModels(carManufacturers, "", String.valueOf(appliance.getManufacturerYear()));
                populateYears(null);
            }

            // savedFriendlyName matches the name shown on load.
            friendlyNameField.setText(defaultFriendlyName);
            savedFriendlyName = defaultFriendlyName;
            if (isInitialLoad) {
                makeSpinner.setSpinnerState(false);
                yearSpinner.setSpinnerState(false);
                modelSpinner.setSpinnerState(false);
            }
            if (selectedCar.getLicensePlate() != null) {
                licensePlateInput = selectedCar.getLicensePlate();
            }
            // Converted to km for metric users after scaling. Example: 0.00425 becomes about
            // "4.25" and then about 6.84.
            if (!isImperial) {
                defaultMilesPerKwh = String.valueOf(Float.valueOf(defaultMilesPerKwh) * 1.609344f);
            }
            milesPerKwhField.setText(defaultMilesPerKwh);
            licensePlateField.setText(licensePlateInput);
        }
    }

    /**
     * Lists each make with at least one model offered in year, without duplicates, or every make
     * when year is null; sorts them, puts the hint first, selects a lone make, and attaches the
     * make listener.
     */
    private void populateMakes(Map<String, CarManufacturer> manufacturersMap, String year) {

        List<String> manufacturers = new ArrayList<>();

        for (Map.Entry<String, CarManufacturer> e : manufacturersMap.entrySet()) {
            Map<String, List<CarYear>> yearsMap = e.getValue().getModels();
            for (Map.Entry<String, List<CarYear>> y : yearsMap.entrySet()) {
                for (int i = 0; i < y.getValue().size(); i++) {
                    if (y.getValue().get(i).getYear().equals(year)) {
                        if (!manufacturers.contains(e.getValue().getName()))
                            manufacturers.add(e.getValue().getName());
                    }
                }
            }
        }
        if (year == null) {
            manufacturers = new ArrayList<>(manufacturersMap.keySet());
        }
        // Plain String order, which is case-sensitive, unlike the case-insensitive model order.
        Collections.sort(manufacturers);
        manufacturers.add(0, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Make"));
        // The hint plus one make means that make is selected after a posted step, which runs
        // makeSelectedListener.
        if (manufacturers.size() == 2) {
            makeSpinner.post(new Runnable() {
                @Override
                public void run() {
                    makeSpinner.setSelection(1);
                }
            });
        }
        populateMakeSpinner(manufacturers);
        makeSpinner.setOnItemSelectedListener(makeSelectedListener);
    }

    /**
     * Lists model names of make that are offered in year, sorted ignoring case, with the hint
     * first. A make not present as a key in the map, including null or "", gives only the hint.
     */
    private void populateModels(Map<String, CarManufacturer> manufacturersMap, String make, String year) {

        List<String> nameList = new ArrayList<>();
        if (manufacturersMap != null && manufacturersMap.get(make) == null) {
            nameList = new ArrayList<>();
        } else {
            for (Map.Entry<String, CarManufacturer> e : manufacturersMap.entrySet()) {
                if (e.getValue().getName().equals(make)) {
                    Map<String, List<CarYear>> model = e.getValue().getModels();
                    //iterate on model
                    for (Map.Entry<String, List<CarYear>> z : model.entrySet()) {
                        for (int i = 0; i < z.getValue().size(); i++) {
                            if (z.getValue().get(i).getYear().equals(year)) {
                                if (!nameList.contains(e.getValue().getName()))
                                    nameList.add(z.getKey());
                            }
                        }
                    }
                }
            }
        }
        // Model names are ordered ignoring case, so names that differ only in case sort next to
        // each other.
        Collections.sort(nameList, new CaseInsensitiveComparator());
        nameList.add(0, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Model"));
        // The hint plus one model means that model is selected after a posted step, which runs
        // modelSelectedListener and unlocks the fields.
        if (nameList.size() == 2) {
            modelSpinner.post(new Runnable() {
                @Override
                public void run() {
                    modelSpinner.setSelection(1);
                }
            });
        }
        populateModelSpinner(nameList);
        modelSpinner.setOnItemSelectedListener(modelSelectedListener);
    }

    /**
     * Returns true if the reminder to fill in the car details should be shown for the site.
     */
    public static boolean shouldShowCarReminder(Context context, long siteId) {
        // Reminder state lives in its own preferences file, and each key carries the site id, so
        // sites are tracked separately.
        SharedPreferences preferences = context.getSharedPreferences("sp_select_car_reminder", Context.MODE_PRIVATE);
        if (preferences.getBoolean("dont_notify_user_" + siteId, false)) {
            //user asked not to be notified again
            return false;
        }
        // Both timestamps are epoch milliseconds, with -1 meaning nothing has been stored yet.
        long lastAttempt = preferences.getLong("last_car_details_attempt_" + siteId, -1);
        long firstAttempt = preferences.getLong("first_car_details_attempt_" + siteId, -1);
        long now = new Date().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstAttempt);
        // Calendar date arithmetic in the device's time zone: one date 30 days after the first
        // attempt, and two dates 1 and 8 days after the last attempt.
        calendar.add(Calendar.DAY_OF_YEAR, 30);
        Date thirtyDaysAfterFirst = calendar.getTime();
        calendar.setTimeInMillis(lastAttempt);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date nextRemindTomorrow = calendar.getTime();
        calendar.setTimeInMillis(lastAttempt);
        calendar.add(Calendar.DAY_OF_YEAR, 8);
        Date nextRemindWeekAfter = calendar.getTime();
        // If either timestamp is missing the reminder shows.
        if (firstAttempt == -1 || lastAttempt ==
                -1) {
            //if never saved any date show it
            return true;
        } else {
            // Example: first attempt on day 0, last on day 35 and now day 40 is past 30 days, but
            // last plus 8 is day 43, so the result is false until after day 43. Now day 12 with
            // the last attempt on day 10 is within 30 days and past last plus 1, so true.
            if (!new Date(now).before(thirtyDaysAfterFirst)) {
                //30 days or more after the first attempt - remind a week after the last one
                if (now > thirtyDaysAfterFirst.getTime() && now > nextRemindWeekAfter.getTime()) {
                    return true;
                } else {
                    //we still need to wait
                    return false;
                }
            } else {
                //within 30 days of the first attempt - remind a day after the last one
                if (now > nextRemindTomorrow.getTime()) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Orders strings by their lowercased form; both arguments must be Strings, or the cast throws
     * ClassCastException.
     */
    public class CaseInsensitiveComparator implements java.util.Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            return ((String) lhs).toLowerCase().compareTo(((String) rhs).toLowerCase());
        }

    }
}
