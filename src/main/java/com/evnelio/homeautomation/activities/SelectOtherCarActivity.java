/*
 * Collects a user-entered vehicle (make, model, name, year, energy efficiency and an optional
 * licence plate) and sends it to the home-automation API, either as a new "VEHICLE" appliance for
 * a site or as an update to an existing one. onCreate reads the site id and edit flag from the
 * intent, binds views, builds the year list, wires the save button and text watchers, and in edit
 * mode prefills the form from the passed Appliance. Every text change and year pick recomputes the
 * same rule that enables Save. On save the efficiency value is divided by 1000 and, for metric
 * users, multiplied by 0.6213712 before it is sent; prefill applies the inverse. A successful add
 * opens a confirmation screen whose OK result closes this one, while a successful update closes at
 * once; both return RESULT_OK.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.Appliance;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.models.SaveApplianceDetailsResult;
import com.evnelio.common.ui.period.FirstItemDisabledAdapter;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.views.FloatingLabelInSpinner;
import com.evnelio.homeautomation.models.definedSiteApplianceRequest;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State shared between listeners lives in fields. selectedYear is written by the year listener and
 * read by the Save-enabling rule and the save handler. isFromEdit and appliance are set once in
 * onCreate and choose between the add call and the update call.
 */
public class SelectOtherCarActivity extends HomeAutomationBaseActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LinearLayout fieldsWrapper;
    private EditText makeInput;
    private EditText modelInput;
    private EditText nameInput;
    private EditText milesPerKwhInput;
    private EditText licensePlateInput;
    private FloatingLabelInSpinner yearSpinner;
    private Button saveButton;
    /**
     * 0 means no year chosen. Both the initial state and a hint-text row leave it at 0, which
     * keeps Save disabled and makes the save handler reject the form.
     */
    private Integer selectedYear = 0;
    /**
     * Defaults to 0 when the intent has no "site_id" extra. It is sent with both the add and the
     * update call and is used as the value and label of error analytics events.
     */
    private long siteId;
    /**
     * Server id of the car created by the most recent successful add, taken from the PASSED
     * result.
     */
    private String savedCarId;
    private Tracker analyticsTracker;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Read from "is_from_edit_appliance". When true, Save goes to the update endpoint and
     * fillFieldsForEdit prefills the form.
     */
    private boolean isFromEdit=false;
    /**
     * Read from the intent only when isFromEdit is true and otherwise stays null, so only the edit
     * paths dereference it.
     */
    private Appliance appliance;

    /**
     * Turns a spinner pick into selectedYear. Position 0 is the hint entry: it only clears the
     * floating label and returns, leaving selectedYear unchanged. For other positions the year is
     * parsed from the first child TextView of the selected row, so the row layout must keep that
     * TextView first and show the year as plain digits for Integer.valueOf.
     */
    private AdapterView.OnItemSelectedListener yearSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                yearSpinner.setLabel("");
                return;
            }
            LinearLayout spinnerSelection = ((LinearLayout) view);

            if (spinnerSelection != null) {
                TextView textView = (TextView) spinnerSelection.getChildAt(0);
                // A row whose text equals the translated hint counts as no year, even at a
                // non-zero position.
                if(textView.getText().toString().equals(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Year"))){
                    selectedYear = 0;
                }
                else {
                    selectedYear = Integer.valueOf(textView.getText().toString());
                    yearSpinner.setLabel(TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Year"));
                    // Same enable rule as every text watcher: a non-zero year, plus make, model
                    // and name that are non-blank after trimming, and an efficiency field that
                    // parses to a Float. Re-running it here matters because picking a year does
                    // not fire any text watcher.
                    boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                    setViewEnabledState(saveButton, isEnabled);
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Validation order on click: efficiency first, then licence plate, then name, model, year and
     * make. The first failing check shows a message and stops. If all pass, isFromEdit picks the
     * add or the update request.
     */
    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                String make = getMakeText().trim();
                String model = getModelText().trim();
                Integer year = selectedYear;
                String name = getNameText().trim();
                Float milesPerKwh = getMilesPerKwhValue();
                String licensePlate = getLicensePlateText().trim();
                // A null here means the efficiency field is empty. A non-empty field that is not a
                // number has already thrown NumberFormatException inside getMilesPerKwhValue.
                if(milesPerKwh != null && !AndroidUiUtils.containsEmoji(String.valueOf(milesPerKwh)) && !TextUtils.isEmpty(String.valueOf(milesPerKwh))){
                    // The licence plate may be empty but, after trimming, must be at most 20
                    // characters and contain no emoji; otherwise the else branch further down
                    // shows the licence plate message.
                    if(!AndroidUiUtils.containsEmoji(licensePlate) && licensePlate.length() <= 20){
                        if(TextUtils.isEmpty(name)){
                            AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));
                            return;
                        } else if (TextUtils.isEmpty(model)){
                            AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));
                            return;
                        } else if (selectedYear == 0){
                            AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));
                            return;
                        }
                        else if (TextUtils.isEmpty(make)){
                            AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                        setViewEnabledState(saveButton, true);
                        if(!isFromEdit) {
                            // Conversion, worked through: an imperial input of 4 becomes 4 / 1000
                            // = 0.004 and is sent as is. A metric input of 6 becomes 0.006 ×
                            // 0.6213712 ≈ 0.003728. fillFieldsForEdit multiplies by 1000, then by
                            // 1.609344 for metric, to show the original figure again.
                            Float kmPerKwh = Float.valueOf((milesPerKwh / 1000));
                            // A missing unit setting counts as imperial. bindViews and
                            // fillFieldsForEdit use the same test, so the field hint, the
                            // prefilled value and the sent value all use one unit.
                            boolean isImperial = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()) == null || SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()).equals("Imperial");
                            if (!isImperial) {
                                milesPerKwh = Float.valueOf(kmPerKwh * 0.6213712f);
                            } else {
                                milesPerKwh = kmPerKwh;
                            }
                            // Creates a new vehicle appliance under siteId. The built request goes
                            // through CallUtils.enqueue, and its outcome arrives in one of the two
                            // callback methods below.
                            CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2()
                                            .saveApplianceInventoryModel(new definedSiteApplianceRequest(make, year, model, name, licensePlate,
                                                    new definedSiteApplianceRequest.OverriddenDetailRequest(milesPerKwh), "VEHICLE"), Long.valueOf(siteId)),
                                    new Callback<SaveApplianceDetailsResult>() {
                                        @Override
                                        public void onFailure(Call<SaveApplianceDetailsResult> call, Throwable throwable) {
                                            AppLogger.showMessage(SelectOtherCarActivity.this, throwable.getMessage());
                                            Tracker tracker = analyticsTracker;
                                            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Error", "Update Car Details");
                                            builder.setLabel(throwable.getMessage());
                                            builder.setValue(siteId);
                                            tracker.send(builder.build());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("info", throwable.getMessage());
                                            bundle.putString("label", siteId + "");
                                            firebaseAnalytics.logEvent("Error_Update_Car_Details", bundle);
                                            showProgress(false);
                                        }

                                        @Override
                                        public void onResponse(Call<SaveApplianceDetailsResult> call, Response<SaveApplianceDetailsResult> response) {
                                            // An HTTP success is not enough on its own. The body
                                            // must also be non-null with status "PASSED", or the
                                            // save error message is shown.
                                            if (response.isSuccessful()) {
                                                progressBar.setVisibility(View.GONE);
                                                SaveApplianceDetailsResult result = response.body();
                                                if (result != null && result.getStatus().equals("PASSED")) {
                                                    AppLogger.showErrorMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Schedule_Saving_Toast"));
                                                    savedCarId = result.getId();
                                                    // RESULT_OK lets the calling screen know a car was
                                                    // added. The "car reported" screen is shown first;
                                                    // its result (request code 3) closes this one.
                                                    setResult(Activity.RESULT_OK);
                                                    Bundle bundle = new Bundle();
                                                    firebaseAnalytics.logEvent("User_Defined_Car_Added", bundle);
                                                    // Request code 3 must match the check in
                                                    // onActivityResult. That screen's RESULT_OK is what
                                                    // finishes this one.
                                                    startActivityForResult(new Intent(SelectOtherCarActivity.this, OtherCarReportedActivity.class), 3);
                                                } else {
                                                    AppLogger.showErrorMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                                    showProgress(false);
                                                }
                                            } else {
                                                // Non-successful HTTP response: shows the same save
                                                // error as a non-PASSED body, plus analytics that
                                                // carry response.message() instead of a throwable
                                                // message.
                                                AppLogger.showErrorMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                                showProgress(false);
                                                Tracker tracker = analyticsTracker;
                                                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Error", "Update Car Details");
                                                builder.setLabel(response.message());
                                                builder.setValue(siteId);
                                                tracker.send(builder.build());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("info", response.message());
                                                bundle.putString("label", siteId + "");
                                                firebaseAnalytics.logEvent("Error_Update_Car_Details", bundle);
                                            }
                                        }
                                    });
                        }else {
                            // Same unit conversion as the add path, so an edited car is stored in
                            // the same form as a new one.
                            Float kmPerKwh = Float.valueOf((milesPerKwh / 1000));
                            boolean isImperial = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()) == null || SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()).equals("Imperial");
                            if (!isImperial) {
                                milesPerKwh = Float.valueOf(kmPerKwh * 0.6213712f);
                            } else {
                                milesPerKwh = kmPerKwh;
                            }
                            // The update targets the existing record through appliance.getId(), so
                            // this path depends on appliance having been read in onCreate. Its
                            // callbacks receive an HAValidationResult rather than a
                            // SaveApplianceDetailsResult.
                            CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2()
                                            .updateApplianceInventoryModel(new definedSiteApplianceRequest(make, year, model, name, licensePlate,
                                                    new definedSiteApplianceRequest.OverriddenDetailRequest(milesPerKwh), "VEHICLE"), Long.valueOf(siteId),appliance.getId()),
                                    new Callback<HAValidationResult>() {
                                        @Override
                                        public void onFailure(Call<HAValidationResult> call, Throwable throwable) {
                                            AppLogger.showMessage(SelectOtherCarActivity.this, throwable.getMessage());
                                            Tracker tracker = analyticsTracker;
                                            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Error", "Update Car Details");
                                            builder.setLabel(throwable.getMessage());
                                            builder.setValue(siteId);
                                            tracker.send(builder.build());
                                            Bundle bundle = new Bundle();
                                            bundle.putString("info", throwable.getMessage());
                                            bundle.putString("label", siteId + "");
                                            firebaseAnalytics.logEvent("Error_Update_Car_Details", bundle);
                                            showProgress(false);
                                        }

                                        @Override
                                        public void onResponse(Call<HAValidationResult> call, Response<HAValidationResult> response) {
                                            if (response.isSuccessful()) {
                                                HAValidationResult result = response.body();
                                                // A successful update closes immediately with
                                                // RESULT_OK and skips the confirmation screen that
                                                // the add path opens.
                                                if (result != null && result.getStatus().equals("PASSED")) {
                                                    setResult(Activity.RESULT_OK);
                                                    Bundle bundle = new Bundle();
                                                    firebaseAnalytics.logEvent("User_Defined_Car_Updated", bundle);
                                                    finish();
                                                } else {
                                                    AppLogger.showErrorMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                                    showProgress(false);
                                                }
                                            } else {
                                                AppLogger.showErrorMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Save_Error"));
                                                showProgress(false);
                                                Tracker tracker = analyticsTracker;
                                                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Error", "Update Car Details");
                                                builder.setLabel(response.message());
                                                builder.setValue(siteId);
                                                tracker.send(builder.build());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("info", response.message());
                                                bundle.putString("label", siteId + "");
                                                firebaseAnalytics.logEvent("Error_Update_Car_Details", bundle);
                                            }
                                        }
                                    });
                            }
                        }
                    else {
                        // Reached when the trimmed licence plate contains emoji or is longer than
                        // 20 characters.
                        AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_License_Plate_Message__MAX_50"));
                    }
                } else {
                    // Reached when the efficiency field is empty.
                    AppLogger.showMessage(SelectOtherCarActivity.this, TranslationManager.getInstance().translate("API_SelreRo_Car_Details__Invalid_Miles_Per_KWh_Message__MAX_50"));

                }
            }
        });
    }

    /**
     * Attaches one watcher to each text field. Each recomputes the shared Save-enabling rule in
     * onTextChanged, so the button follows every edit. onCreate calls this before
     * fillFieldsForEdit, so text set during prefill also fires these watchers.
     */
    private void setupValidationWatchers() {
        makeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads every field rather than just this one, since any field can be the last one
                // to be filled in.
                boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                setViewEnabledState(saveButton, isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        modelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                setViewEnabledState(saveButton, isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                setViewEnabledState(saveButton, isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        milesPerKwhInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                setViewEnabledState(saveButton, isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        licensePlateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The licence plate is not part of the rule, but editing it still refreshes the
                // button state from the other fields.
                boolean isEnabled = selectedYear != null && selectedYear != 0 && getMakeText().trim()!= null && !getMakeText().trim().equals("") && getModelText().trim()!= null && !getModelText().trim().equals("") &&  getNameText().trim()!= null && !getNameText().trim().equals("") && getMilesPerKwhValue() != null && !getMilesPerKwhValue().equals("");

                setViewEnabledState(saveButton, isEnabled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the year choices starting one year after the current calendar year and stepping back
     * a year at a time until 1999 is reached. With current year Y the list is Y+1, Y, …, 2000,
     * newest first. The translated "Year" hint is then inserted at index 0, which moves every year
     * down one position.
     */
    private void setupYearSpinner() {
        List<String> valueArray = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        // years from next year down to 2000, newest first
        while (calendar.get(Calendar.YEAR) != 1999) {
            valueArray.add(calendar.get(Calendar.YEAR) + "");
            calendar.add(Calendar.YEAR, -1);
        }
        valueArray.add(0,TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Year"));

        populateYearSpinner(valueArray);
        // The listener is attached after the adapter is installed, and it reads rows built from
        // this list.
        yearSpinner.setOnItemSelectedListener(yearSelectedListener);
    }

    /**
     * Turns on the toolbar's up arrow, which onOptionsItemSelected maps to back. It must run after
     * bindViews, because it uses the toolbar assigned there.
     */
    private void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_Cars_User_Defined_Car_Title__MAX_60"));
    }

    /**
     * Looks up the views into fields and picks the efficiency hint by unit setting. It must run
     * before any other setup method, since they all dereference these fields.
     */
    private void bindViews() {
        toolbar = findViewById(ViewIds.toolbar_select_other_car);
        toolbar.setTitleTextColor(getResources().getColor(ColorResources.primary_blue));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_Cars_User_Defined_Car_Title__MAX_60"));
        progressBar = findViewById(ViewIds.select_other_car_loading_progress);
        fieldsWrapper = findViewById(ViewIds.select_other_car_fields_wrapper);
        TextView subtitle = findViewById(ViewIds.other_car_details_body);
        makeInput = findViewById(ViewIds.other_car_make);
        modelInput = findViewById(ViewIds.other_car_model);
        nameInput = findViewById(ViewIds.other_car_name);
        milesPerKwhInput = findViewById(ViewIds.other_car_miles_per_kwh);
        licensePlateInput = findViewById(ViewIds.other_car_license_plate);
        yearSpinner = findViewById(ViewIds.other_car_year_floating_spinner);
        saveButton = findViewById(ViewIds.save_other_car_button);
        TextInputLayout makeLabel = findViewById(ViewIds.other_car_make_label);
        TextInputLayout modelLabel = findViewById(ViewIds.other_car_model_label);
        TextInputLayout nameLabel = findViewById(ViewIds.other_car_name_label);
        final TextInputLayout milesPerKwhLabel = findViewById(ViewIds.other_car_miles_per_kwh_label);
        TextInputLayout licensePlateLabel = findViewById(ViewIds.other_car_license_plate_label);

        // A missing setting counts as imperial, as in the save and prefill paths.
        boolean isImperial = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()) == null || SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()).equals("Imperial");
        if (!isImperial) {
            String ImperialMetrics = TranslationManager.getInstance().translate("API_SelreRo_Car_Details_KM_Per_KWh__MAX_25");
            milesPerKwhLabel.setHint(ImperialMetrics);
        } else {
            String ImperialMetrics = TranslationManager.getInstance().translate("API_SelreRo_Car_Details_Miles_Per_KWh__MAX_25");
            milesPerKwhLabel.setHint(ImperialMetrics);
        }


        // Starts the spinner on the hint entry at position 0.
        yearSpinner.setSelection(0);

        saveButton.setText(TranslationManager.getInstance().translate("API_Save"));

    }

    /**
     * Edit mode only. It rebuilds the same year list as setupYearSpinner, without the hint, to
     * find the appliance's year, selects that year, then fills the text fields from the appliance.
     */
    private void fillFieldsForEdit() {
        if (isFromEdit) {
            List<String> valueArray = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            while (calendar.get(Calendar.YEAR) != 1999) {
                valueArray.add(calendar.get(Calendar.YEAR) + "");
                calendar.add(Calendar.YEAR, -1);
            }
            // Compared as strings. A null year becomes "null" through String.valueOf, matches no
            // entry and falls back to the hint.
            Integer yearFromTmp = appliance.getManufacturerYear();
            // spinner positions are shifted by one because of the hint item
            int positionInLoop = 1;
            boolean yearFound = false;
            // Example: if the appliance year is the second entry (index 1), positionInLoop has
            // reached 2, which is that year's spinner position after the hint.
            for (int i = 0; i < valueArray.size(); i++) {
                if (valueArray.get(i).equals(String.valueOf(yearFromTmp))) {
                    int positionInLoop_tmp = positionInLoop;
                    yearFound = true;
                    final int selectedPosition = positionInLoop_tmp;
                    // Posted to the spinner's queue so it runs after onCreate's setup finishes.
                    // The selection then fires yearSelectedListener, which is what sets
                    // selectedYear and the label in edit mode.
                    yearSpinner.post(new Runnable() {
                        @Override
                        public void run() {
                            yearSpinner.setSelection(selectedPosition);
                        }
                    });
                    break;
                }
                positionInLoop++;
            }
            // A year outside the list leaves the hint selected. selectedYear then stays 0 and Save
            // stays disabled until the user picks a year.
            if (!yearFound) {
                yearSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        yearSpinner.setSelection(0);
                    }
                });
            }

            // Inverse of the save conversion: a stored value of 0.004 shows as 4.0 for imperial,
            // or 4.0 × 1.609344 ≈ 6.437 for metric. The value goes through toString and
            // Float.valueOf, so getEnergyDistance must return a non-null number.
            Float milesPerKwh = Float.valueOf(Float.valueOf(appliance.getEnergyDistance().toString()) * 1000);
            String milesPerKwhStr = String.valueOf(milesPerKwh);
            boolean isImperial = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()) == null || SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext()).equals("Imperial");
            if (!isImperial) {
                milesPerKwhStr = String.valueOf(Float.valueOf(milesPerKwhStr) * 1.609344f);
            }
            // Each setText fires the watchers from setupValidationWatchers. Until the posted year
            // selection runs, selectedYear is still 0, so those checks leave Save disabled.
            makeInput.setText(appliance.getManufacturer());
            modelInput.setText(appliance.getModel());
            nameInput.setText(appliance.getAlias());
            milesPerKwhInput.setText(milesPerKwhStr);
            licensePlateInput.setText(appliance.getLicensePlate());


        }
    }

    /**
     * Unlike the other text getters, this returns null rather than an empty string when the
     * field's Editable is null.
     */
    public String getLicensePlateText() {
        if (licensePlateInput.getText() != null) {
            return licensePlateInput.getText().toString();
        }
        return null;
    }

    /**
     * Returns an empty string instead of null, so callers can trim the result directly.
     */
    public String getMakeText() {
        if (makeInput.getText() != null) {
            return makeInput.getText().toString();
        }
        return "";
    }

    /**
     * Returns null for an empty field; otherwise the text goes through Float.valueOf, which throws
     * NumberFormatException for text that is not a number, such as a lone ".". Every enable check
     * and the save handler call this.
     */
    public Float getMilesPerKwhValue() {
        if (milesPerKwhInput.getText() != null && !TextUtils.isEmpty(milesPerKwhInput.getText())) {
            return Float.valueOf(milesPerKwhInput.getText().toString());
        }
        return null;
    }

    public String getModelText() {
        if (modelInput.getText() != null) {
            return modelInput.getText().toString();
        }
        return "";
    }

    public String getNameText() {
        if (nameInput.getText() != null) {
            return nameInput.getText().toString();
        }
        return "";
    }

    /**
     * Closes this screen with RESULT_OK only when the confirmation screen, started with request
     * code 3, returns RESULT_OK. Any other result keeps the form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    /**
     * Setup order matters: extras and the appliance are read first, views are bound before any
     * setup touches them, and the year adapter and text watchers are in place before
     * fillFieldsForEdit sets text and posts the year selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_select_other_car);
        // Falls back to 0 when the caller gives no site id.
        siteId = getIntent().getLongExtra("site_id", 0);
        getIntent().getStringExtra("selrero_id");
        getIntent().getLongExtra("device_id", 0);
        getIntent().getStringExtra("site_country");
        isFromEdit = getIntent().getBooleanExtra("is_from_edit_appliance",false);
        if(isFromEdit){
            // The "SITE_APPLIANCE" parcelable is read only in edit mode; the update request and
            // prefill need it.
            appliance =  getIntent().getParcelableExtra("SITE_APPLIANCE");
        }
        // Both trackers must be ready before any request can complete, since every error callback
        // logs to both.
        analyticsTracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bindViews();
        setupActionBar();
        setupYearSpinner();
        setupSaveButton();
        setupValidationWatchers();
        fillFieldsForEdit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled like the system back action.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows or hides the progress bar and dims or restores the form. Every error outcome in both
     * sets of callbacks calls it with false.
     */
    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        fieldsWrapper.setAlpha(show ? 0.5f : 1f);
    }

    /**
     * The adapter gets the hint at index 0 and uses the same row layout for dropdown rows.
     * yearSelectedListener reads the first child of that row layout.
     */
    private void populateYearSpinner(List<String> valueArray) {
        final ArrayAdapter<String> spinnerAdapter = new FirstItemDisabledAdapter(this, LayoutRes.car_spinner_item, ViewIds.car_spinner_text_view, valueArray);
        spinnerAdapter.setDropDownViewResource(LayoutRes.car_spinner_item);
        yearSpinner.setHintSpinnerAdapter(spinnerAdapter);
    }

    /**
     * Enabled, clickable and alpha change together, so a disabled view is both dimmed and inert.
     * Buttons also swap their background between the on and disabled shapes.
     */
    private void setViewEnabledState(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
        view.setClickable(isEnabled);
        view.setAlpha(isEnabled ? 1f : 0.5f);
        if (view instanceof Button) {
            if (isEnabled) {
                view.setBackground(getResources().getDrawable(DrawableIds.ev_button_shape_on));
            } else {
                view.setBackground(getResources().getDrawable(DrawableIds.ev_button_shape_disable));
            }
        }
    }
}
