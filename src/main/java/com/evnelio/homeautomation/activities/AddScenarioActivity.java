/*
 * Lets the user create or edit a scenario (a name, an icon and a list of operations) for one site,
 * then hands the result back to the activity that launched it. The caller may pass a Parcelable
 * "scenario" and a "site_id"; with no scenario the screen is in create mode and starts from a new
 * Scenario. Child screens for actions and icons are launched for result, and onActivityResult
 * merges what they return into the shared scenario field before refreshViews redraws everything
 * from it. Save returns the scenario with RESULT_OK, a confirmed delete returns result code 199,
 * and back returns the scenario only after an edit-mode server request has started. The scenario,
 * edit mode, site id and pending flag are saved in onSaveInstanceState and restored in onCreate.
 */
package com.evnelio.homeautomation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.HAValidationResult;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeautomation.models.Scenario;
import com.evnelio.homeautomation.models.response.CreateScenarioResponse;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.chart.TranslationManager;
import app.core.AppSession;
import app.chart.NetworkUtils;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import app.resources.LayoutRes;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddScenarioActivity extends AppCompatActivity {

    /**
     * True when the caller supplied a scenario. It shows the delete button, picks the analytics
     * event name on save, and makes action changes go to the server at once.
     */
    private boolean editMode;

    private ProgressBar progressBar;
    private FrameLayout scenarioIconWrapper;
    private ImageView scenarioIconImageView;
    private TextView scenarioIconEmptyView;
    private Button deleteButton;
    private LinearLayout locationActivationWrapper;
    private TextView locationBasedStatusTextView;

    private EditText scenarioNameEditText;
    private LinearLayout actionsWrapper;

    private Scenario scenario;
    /**
     * Stays -1 when the launching intent carries no "site_id" extra. It is forwarded unchanged to
     * the child screens and to the create request.
     */
    private long siteId;
    /**
     * Set once an edit-mode request is sent after actions change, and kept across recreation.
     * While set, back returns RESULT_OK with the scenario instead of RESULT_CANCELED, so the
     * caller picks up the change already posted.
     */
    private boolean requestPending = false;

    private TextView numberOfActionsTextView;
    private ImageButton backButton;
    private TextView titleTextView;
    private Button saveButton;
    private TextView turnOnListTextView;
    private TextView turnOffListTextView;
    private FirebaseAnalytics firebaseAnalytics;

    private void updateLocationActivationState() {
        // The location row is usable only when the scenario has at least one operation and the
        // name field is not empty. Both the name watcher and refreshViews call this.
        boolean enableLocationActivation = scenario.getScenarioOperations() != null
            && !scenario.getScenarioOperations().isEmpty()
            && !scenarioNameEditText.getText().toString().isEmpty();

        if (enableLocationActivation) {
            locationActivationWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddScenarioActivity.this, CreateLocationAutomationActivity.class);
                    startActivityForResult(intent, 125);
                }
            });
            locationActivationWrapper.setAlpha(1);
            locationActivationWrapper.setBackgroundColor(getResources().getColor(ColorResources.White));
            locationBasedStatusTextView.setVisibility(View.VISIBLE);
        }
        else {
            // Removing the listener, not just dimming the row, is what stops taps from opening the
            // location screen while the conditions are unmet.
            locationActivationWrapper.setOnClickListener(null);
            locationActivationWrapper.setAlpha(0.5f);
            locationActivationWrapper.setBackgroundColor(getResources().getColor(ColorResources.scenario_inactive_bg));
            locationBasedStatusTextView.setVisibility(View.GONE);
        }
    }

    private void setupNameWatcher() {
        scenarioNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the translated default name in the toolbar, matching the
                // name that save stores when nothing is typed.
                if (editable.toString().isEmpty()) {
                    titleTextView.setText(TranslationManager.getInstance().translate("API_Scenarios_Scenario_Default_Name__MAX_20"));
                }
                else {
                    titleTextView.setText(editable);
                }
                // Both the location row and the save button depend on the name being non-empty, so
                // every edit re-checks them.
                updateLocationActivationState();
                updateSaveButtonState();
            }
        });
    }

    private void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The button can still receive this click after setOnClickListener, which makes a
                // view clickable again, so the check for at least one operation is repeated here.
                // Without operations, a toast is shown and the screen stays open.
                if (scenario.getScenarioOperations() == null || scenario.getScenarioOperations().isEmpty()) {
                    Toast.makeText(AddScenarioActivity.this, TranslationManager.getInstance().translate("API_Scenarios_Actions_Error_No_Actions_Set__MAX_70"), Toast.LENGTH_SHORT).show();
                } else {
                    firebaseAnalytics.logEvent(editMode ? "Scenarios_Edit_Scenario" : "Scenarios_Create_Scenario", bundle);
                    // An empty name is replaced by the translated default name before the scenario
                    // is returned.
                    scenario.setScenarioName(scenarioNameEditText.getText().toString().isEmpty() ?
                        TranslationManager.getInstance().translate("API_Scenarios_Scenario_Default_Name__MAX_20") :
                        scenarioNameEditText.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("scenario", scenario);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        backButton = findViewById(ViewIds.toolbar_back_button);
        titleTextView = findViewById(ViewIds.toolbar_title_text_view);
        saveButton = findViewById(ViewIds.toolbar_save_button);
        // Every view looked up here is used by listeners and refresh code, so initViews must run
        // before refreshViews or any listener can fire.
        scenarioNameEditText = findViewById(ViewIds.scenario_name_edit_text);
        actionsWrapper = findViewById(ViewIds.actions_wrapper);
        numberOfActionsTextView = findViewById(ViewIds.number_of_actions_text_view);
        turnOnListTextView = findViewById(ViewIds.turn_on_list_text_view);
        turnOffListTextView = findViewById(ViewIds.turn_off_list_text_view);
        LinearLayout scheduledActivationWrapper = findViewById(ViewIds.scheduled_activation_wrapper);
        locationActivationWrapper = findViewById(ViewIds.location_activation_wrapper);
        TextView locationBasedTitleTextView = findViewById(ViewIds.location_based_title_text_view);
        locationBasedStatusTextView = findViewById(ViewIds.location_based_status_text_view);
        TextView locationBasedActivationTextView = findViewById(ViewIds.location_based_activation_text_view);
        progressBar = findViewById(ViewIds.add_scenario_progress);
        scenarioIconWrapper = findViewById(ViewIds.scenario_icon_wrapper);
        scenarioIconImageView = findViewById(ViewIds.scenario_icon_image_view);
        scenarioIconEmptyView = findViewById(ViewIds.scenario_icon_empty_view);
        TextView actionsTextView = findViewById(ViewIds.actions_text_view);
        deleteButton = findViewById(ViewIds.delete_scenario_button);

        scenarioNameEditText.setHint(TranslationManager.getInstance().translate("API_Scenarios_Scenario_Name_Hint__MAX_30"));
        actionsTextView.setText(TranslationManager.getInstance().translate("API_Scenarios_Actions_Title__MAX_20"));
        scenarioIconEmptyView.setText(TranslationManager.getInstance().translate("API_Scenarios_Select_Icon__MAX_15"));
        deleteButton.setText(TranslationManager.getInstance().translate("API_Scenarios_Delete_Scenario__MAX_30"));

        // The watcher is registered before any scenario text is set, so the later setText in
        // refreshViews already updates the title, location row and save button.
        setupNameWatcher();

        setupClickListeners();

        actionsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addActionsIntent = new Intent(AddScenarioActivity.this, AddScenarioActionsActivity.class);
                addActionsIntent.putExtra("site_id", siteId);
                // The raw ArrayList cast assumes the operations list is an ArrayList or null. The
                // current operations go out so the actions screen can start from them, and request
                // code 123 routes the answer back to the first case of onActivityResult.
                addActionsIntent.putParcelableArrayListExtra("scenario_actions", (ArrayList) scenario.getScenarioOperations());
                startActivityForResult(addActionsIntent, 123);
            }
        });

        scenarioIconWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectScenarioIconIntent = new Intent(AddScenarioActivity.this, SelectScenarioIconActivity.class);
                selectScenarioIconIntent.putExtra("site_id", siteId);
                // The current icon name is passed so the picker can mark it. Request code 124
                // routes the result to the icon case of onActivityResult.
                selectScenarioIconIntent.putExtra("selected_icon", scenario.getIconName());
                startActivityForResult(selectScenarioIconIntent, 124);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddScenarioActivity.this);
                builder.setMessage(TranslationManager.getInstance().translate("API_Scenarios_Delete_Confirmation__MAX_50"))
                    .setPositiveButton(TranslationManager.getInstance().translate("API_Delete"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion only happens on the positive button, and it ends the screen
                            // with result code 199 and no data intent. Cancel just dismisses the
                            // dialog.
                            setResult(199);
                            finish();
                        }
                    }).setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void refreshViews() {
        // Redraws every view from the scenario field. Because setText on the name field triggers
        // the watcher, callers that want to keep a typed name must read it first and set it again
        // afterwards.
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        scenarioNameEditText.setText(scenario.getScenarioName());
        loadIcon(scenario.getIconName());
        // The on and off lists are rendered as HTML. An empty string hides the matching view so no
        // blank row remains.
        if (!scenario.getOnListAsString().isEmpty()) {
            turnOnListTextView.setText(Html.fromHtml(scenario.getOnListAsString()));
            turnOnListTextView.setVisibility(View.VISIBLE);
        }
        else {
            turnOnListTextView.setVisibility(View.GONE);
        }

        if (!scenario.getOffListAsString().isEmpty()) {
            turnOffListTextView.setText(Html.fromHtml(scenario.getOffListAsString()));
            turnOffListTextView.setVisibility(View.VISIBLE);
        }
        else {
            turnOffListTextView.setVisibility(View.GONE);
        }

        final boolean isScenarioNoActions = scenario.getScenarioOperations() == null
            || scenario.getScenarioOperations().isEmpty();

        // With no operations the count shows the translated "none" text in grey; otherwise the
        // list size in dark black, for example "3" for three operations.
        numberOfActionsTextView.setText(isScenarioNoActions ? TranslationManager.getInstance().translate(TranslationManager.smartHomeAccessListNone) : String.valueOf(scenario.getScenarioOperations().size()));
        numberOfActionsTextView.setTextColor(getResources().getColor(isScenarioNoActions ? ColorResources.ev_gray : ColorResources.dark_black));
        updateLocationActivationState();
    }

    private void clearNameFocus() {
        // Posted rather than run directly, so it executes after the current UI callbacks. Focus is
        // then handed to a separate layout, so the name field does not keep the cursor.
        scenarioNameEditText.post(new Runnable() {
            @Override
            public void run() {
                //Remove focus from name text field
                scenarioNameEditText.clearFocus();
                findViewById(ViewIds.request_focus_layout).requestFocus();
            }
        });
    }

    public void updateSaveButtonState() {
        // All four conditions must hold: a non-empty name, a chosen icon, and an operations list
        // that is non-null and non-empty. Otherwise the button is greyed and made non-clickable.
        if (!scenarioNameEditText.getText().toString().isEmpty()
            && scenario.getIconName() != null
            && scenario.getScenarioOperations() != null
            && !scenario.getScenarioOperations().isEmpty()) {
            saveButton.setTextColor(getResources().getColor(ColorResources.accent));
            saveButton.setClickable(true);
        } else {
            saveButton.setTextColor(getResources().getColor(ColorResources.very_light_grey));
            saveButton.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                // Only an OK result that carries "scenario_actions" replaces the operations.
                // Cancelling the actions screen leaves the scenario unchanged.
                if (resultCode == RESULT_OK && data.hasExtra("scenario_actions")) {
                    ArrayList updatedOperations = data.getParcelableArrayListExtra("scenario_actions");
                    scenario.setScenarioOperations(updatedOperations);

                    // refreshViews overwrites the field with the scenario's stored name, so the
                    // typed name is captured here and put back right after.
                    String currentName = scenarioNameEditText.getText().toString();

                    refreshViews();

                    scenarioNameEditText.setText(currentName);

                    // In edit mode the whole updated scenario is posted immediately.
                    // requestPending is set before the reply arrives, so pressing back even while
                    // loading reports the scenario as changed.
                    if (editMode) {
                        progressBar.setVisibility(View.VISIBLE);
                        requestPending = true;

                        HomeAutomationClient.getInstance().getApi2().createScenario(siteId, scenario).enqueue(new Callback<CreateScenarioResponse>() {
                            @Override
                            public void onResponse(Call<CreateScenarioResponse> call, Response<CreateScenarioResponse> response) {
                                progressBar.setVisibility(View.GONE);
                                // A successful reply only hides the progress bar. An unsuccessful
                                // HTTP status goes through reportResponseError under the
                                // "Error_Post_Scenario" event.
                                if (!response.isSuccessful()) {
                                    reportResponseError(response, "Error_Post_Scenario");
                                }
                            }

                            @Override
                            public void onFailure(Call<CreateScenarioResponse> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);

                                Bundle bundle = new Bundle();
                                bundle.putString("info", t.getMessage());
                                firebaseAnalytics.logEvent("Error_Post_Scenario", bundle);

                                // Transport failures are logged with the exception message. The
                                // toast then tells a missing network connection apart from any
                                // other failure.
                                if (!NetworkUtils.getInstance().isConnected(AppSession.getInstance().getContext())) {
                                    Toast.makeText(AddScenarioActivity.this, TranslationManager.getInstance().translate("API_List_No_Internet_Connection"), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(AddScenarioActivity.this, TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }

                // These run for every result of the actions screen, including a cancel, so the
                // save button and focus are always re-evaluated on return.
                updateSaveButtonState();
                clearNameFocus();
                break;

            case 124:
                if (resultCode == RESULT_OK) {
                    scenario.setIconName(data.getStringExtra("selected_icon"));
                    String currentName = scenarioNameEditText.getText().toString();
                    // A name the user already typed wins. Only an empty field takes the name
                    // suggested by the icon picker.
                    String newName = TextUtils.isEmpty(currentName) ? data.getStringExtra("selected_icon_name") : currentName;

                    refreshViews();

                    scenarioNameEditText.setText(newName);

                    // After an icon is chosen, the name field gets focus and the keyboard so the
                    // suggested name can be edited directly.
                    showKeyboard(scenarioNameEditText);

                    updateSaveButtonState();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A RESULT_OK with data here does not mean the user saved. It only signals that a server
        // request was already made while editing actions.
        if (requestPending) {
            Intent data = new Intent();
            data.putExtra("scenario", scenario);
            setResult(RESULT_OK, data);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_add_scenario);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initViews();

        // Saved state takes precedence over the launching intent, so a recreated screen keeps the
        // user's unsaved edits rather than reloading the original scenario.
        if (savedInstanceState != null) {
            scenario = savedInstanceState.getParcelable("scenario");
            editMode = savedInstanceState.getBoolean("is_edit_mode");
            siteId = savedInstanceState.getLong("site_id");
            requestPending = savedInstanceState.getBoolean("request_pending");
        }
        else {
            scenario = getIntent().getParcelableExtra("scenario");
            siteId = getIntent().getLongExtra("site_id", -1);
            // Edit mode is decided only by whether a scenario arrived in the intent. On recreation
            // it comes from the saved flag, because by then scenario is always non-null.
            editMode = scenario != null;
        }

        // A missing scenario starts a blank one and opens the keyboard for the name. An existing
        // scenario is shown with focus moved away from the field.
        if (scenario == null) {
            scenario = new Scenario();
            refreshViews();

            showKeyboard(scenarioNameEditText);
        }
        else {
            refreshViews();
            clearNameFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate. The scenario is stored with its
        // current operations and icon, but the name field text is left to the view's own state.
        outState.putParcelable("scenario", scenario);
        outState.putBoolean("is_edit_mode", editMode);
        outState.putLong("site_id", siteId);
        outState.putBoolean("request_pending", requestPending);
    }

    /**
     * Show soft keyboard for EditText
     */
    private void showKeyboard(final EditText editText) {
        editText.requestFocus();
        // The cursor goes to the end of the existing text. The keyboard request is delayed 100 ms
        // so it runs after the focus request has taken effect.
        editText.setSelection(editText.getText().length());
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    private void loadIcon(String iconName){
        // A non-empty icon name hides the "select icon" placeholder text. An empty or null name
        // shows that text and makes the image invisible, so it still keeps its layout space.
        if (!TextUtils.isEmpty(iconName)) {

            scenarioIconEmptyView.setVisibility(View.INVISIBLE);
            scenarioIconImageView.setVisibility(View.VISIBLE);

            Map<String, String> icons = Scenario.icons;
            // Only names found in the static Scenario.icons map are fetched remotely. The last "/"
            // of the client's base URL is removed and the mapped path appended, giving the address
            // that Picasso loads into the image view.
            if (icons != null && icons.containsKey(iconName)) {
                String path = HomeAutomationClient.getInstance().baseUrl;

                path = AndroidUiUtils.replaceLastOccurrence(path, "/", "");
                String fullImagePath = path + Scenario.icons.get(iconName);

                RequestCreator requestCreator = ApiServices.getPicasso().load(fullImagePath);
                requestCreator.placeholder(DrawableIds.smart_home_list);
                requestCreator.fit();
                requestCreator.centerInside();
                requestCreator.into(scenarioIconImageView);
            }
            else {
                // Unknown icon names fall back to the bundled default drawable, which is also the
                // placeholder shown while a remote icon loads.
                scenarioIconImageView.setImageResource(DrawableIds.smart_home_list);
            }
        }
        else {
            scenarioIconEmptyView.setVisibility(View.VISIBLE);
            scenarioIconImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always logs an analytics event with the HTTP status message and shows a toast. When the body
     * carries error messages, only the first message's code is put into the text.
     */
    private void reportResponseError(Response<? extends HAValidationResult> response, String name) {
        String info = response.message();
        String message = TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong");
        if (response != null &&
            response.body() != null &&
            response.body().getErrorMessages() != null &&
            !response.body().getErrorMessages().isEmpty()) {

            // Only the first entry of the error list is looked at. If it has a message code, for
            // example 42, that code is formatted into the translated "with error code" template;
            // otherwise the generic message stays.
            if (response.body().getErrorMessages().get(0).getMessageCode() != null) {
                message = TranslationManager.getInstance().format(
                        "API_Error_Something_Went_Wrong_With_Error_Code__MAX_70",
                        "" + response.body().getErrorMessages().get(0).getMessageCode());
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        firebaseAnalytics.logEvent(name, bundle);
    }
}
