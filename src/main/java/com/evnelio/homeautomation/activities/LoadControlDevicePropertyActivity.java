/*
 * Edits one load-control device's configuration (name, icon, rated power, minimum on-time) and
 * sends it to the server. onCreate reads the device, site id and view-only flag from the launching
 * Intent, fills the views, then calls localize for labels and the title. Save checks the name and
 * connectivity, then validateMinOnTime and validateRatedPower write the parsed values into
 * device.getConfig() before sendUpdate enqueues the request with updateCallback. Success returns
 * the device under "Device_Details" with RESULT_OK, a 403 response returns result code 100, and
 * other failures stay on screen with an error. The icon is picked in SelectDeviceIconActivity and
 * comes back through onActivityResult.
 */
package com.evnelio.homeautomation.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.ValidationResult;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.squareup.picasso.RequestCreator;

import app.core.AppSession;
import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.store.HaAnalyticsReporter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class LoadControlDevicePropertyActivity extends HomeAutomationBaseActivity implements View.OnClickListener {

    private EditText ratedPowerEdit;
    private EditText minOnDurationEdit;
    private EditText nameEdit;
    private ImageView iconView;
    /**
     * Device received under "Device_Details". Its config is changed in place during save, so
     * values written before the request stay in it if the request fails.
     */
    private LoadControlElement device;

    private TextView iconLabel;
    private TextView nameLabel;
    private TextView ratedPowerLabel;
    private TextView minOnDurationLabel;
    private TextView headerLabel;
    private TextView propertiesTitle;
    private TextView serialLabel;
    private TextView manufacturerLabel;
    private TextView modelLabel;
    private TextView typeLabel;

    /**
     * From the "site_id" extra, 0 when missing. Used as the API path argument and as the analytics
     * event value.
     */
    private Long siteId;

    private Toolbar toolbar;

    /**
     * Last values parsed by the validators; they are set before the range checks run.
     */
    private Float ratedPower;
    private Integer minOnTime;

    /**
     * Inclusive upper bound; accepted rated power is 1 to 100000.
     */
    private static final Integer MAX_RATED_POWER = 100000;
    /**
     * Shown just before sendUpdate, dismissed by updateCallback; the error branch sets it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Current icon tag: starts from the stored config, is replaced by a picker result, and is
     * copied into the config on save.
     */
    private String iconName;

    /**
     * From the "VIEW_ONLY_MODE" extra; when true, onCreate disables editing and hides the
     * save/cancel row.
     */
    private boolean viewOnlyMode;

    /**
     * Both analytics handles are assigned at the end of onCreate; the validators and
     * updateCallback use them only after a user action.
     */
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;


    /**
     * Receives the outcome of sendUpdate; it ends the screen only on success or a 403 response.
     */
    private Callback<ValidationResult> updateCallback = new Callback<ValidationResult>() {
        @Override
        public void onFailure(Call<ValidationResult> call, Throwable t) {
            final String defaultErrorMessage =
                TranslationManager.getInstance().translate("API_LoadControl_Activate_Failed_to_Change_Configuration");

            tracker.send(new HitBuilders.EventBuilder("Error", "Update Device Config").setLabel(t.getMessage()).setValue(siteId).build());
            Bundle bundle = new Bundle();
            bundle.putString("info", t.getMessage());
            bundle.putString("label", siteId + "");
            firebaseAnalytics.logEvent("Error_Update_Device_Config", bundle);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            AppLogger.showMessage(LoadControlDevicePropertyActivity.this, defaultErrorMessage);
        }

        @Override
        public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {

            // Generic message, used unless the error body supplies a localized description.
            String errorMessage = TranslationManager.getInstance().translate("API_LoadControl_Activate_Failed_to_Change_Configuration");
            if(response != null){
                if (response.isSuccessful()) {
                    // Completes the analytics action that sendUpdate began with startAction.
                    HaAnalyticsReporter.getInstance().reportAction();

                    device.updateConfigToModel();
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    // Returned under the same key the screen was launched with, so the caller can
                    // replace its copy of the device.
                    intent.putExtra("Device_Details", device);
                    setResult(AppCompatActivity.RESULT_OK, intent);
                    finish();
                    return;
                }
                else{

                    // Dismissing is guarded and any exception is swallowed; the field is cleared
                    // in the finally block whatever happens.
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e){

                    } finally {
                        progressDialog = null;
                    }

                    tracker.send(new HitBuilders.EventBuilder("Error", "Update Device Config").setLabel(response.message()).setValue(siteId).build());
                    Bundle bundle = new Bundle();
                    bundle.putString("info", response.message());
                    bundle.putString("label", siteId + "");
                    firebaseAnalytics.logEvent("Error_Update_Device_Config", bundle);

                    // A 403 sends result code 100 to the caller. Execution then still reaches the
                    // error message at the end of this method.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        setResult(100);
                        finish();
                    } else if (response.errorBody() != null) {
                        // The error body is converted into a ValidationResult with the Gson
                        // Retrofit converter; if conversion throws IOException, the generic
                        // message is kept.
                        Converter<ResponseBody, ValidationResult> converter = ApiServices.getInstance().getGsonRetrofit()
                                .responseBodyConverter(ValidationResult.class, new Annotation[0]);
                        try {
                            errorMessage = converter.convert(response.errorBody()).getLocalizedErrorDescription();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached for a null response, a 403, and every other unsuccessful response.
            AppLogger.showErrorMessage(LoadControlDevicePropertyActivity.this, errorMessage);
        }
    };

    /**
     * Parses the on-time field as an integer. Empty or non-numeric text makes parseInt throw, so
     * the catch marks the field and returns false. The value is written into the config before the
     * range check. For example, "1500" is stored and then rejected because it is above 1440 (24 ×
     * 60), while "90" passes.
     */
    private Boolean validateMinOnTime() {
        try {
            minOnTime = Integer.parseInt(minOnDurationEdit.getText().toString());

            // Analytics fire only when the value changed. A null stored on-time counts as changed.
            if (!minOnTime.toString().equalsIgnoreCase(String.valueOf(device.getConfig().getMinOnTime()))) {
                tracker.send(new HitBuilders.EventBuilder("Home Automation", "Edit Min Duration")
                    .setLabel(minOnTime.toString())
                    .setValue(siteId)
                    .build()
                );
                Bundle bundle = new Bundle();
                bundle.putString("value", minOnTime.toString());
                bundle.putString("label", siteId + "");
                firebaseAnalytics.logEvent("HA_Edit_Min_Duration", bundle);

            }

            device.getConfig().setMinOnTime(minOnTime);
        } catch (Exception e) {
            minOnDurationEdit.setError(TranslationManager.getInstance().translate("API_LoadControl_Details_RatedPower_Invalid_Min_On_Time"));
            return false;
        }

        if (minOnTime < 0 || minOnTime > 24 * 60) {
            minOnDurationEdit.setError(TranslationManager.getInstance().translate("API_LoadControl_Details_RatedPower_Invalid_Min_On_Time"));
            return false;
        }

        return true;
    }

    /**
     * Parses the rated power as a float, reports a change to analytics, and stores it in the
     * config before the range check. The rating must then be at least 1 and at most
     * MAX_RATED_POWER. For example, "0.5" and "200000" are stored and then rejected, while "1500"
     * passes.
     */
    private Boolean validateRatedPower() {
        try {
            ratedPower = Float.parseFloat(ratedPowerEdit.getText().toString());

            // Float.equals returns false when the stored value is null, so a missing stored rating
            // counts as a change.
            if (!ratedPower.equals(device.getConfig().getRatedPower())) {
                tracker.send(new HitBuilders.EventBuilder("Home Automation", "Edit Rated Power")
                    .setLabel(ratedPower.toString())
                    .setValue(siteId)
                    .build()
                );

                Bundle bundle = new Bundle();
                bundle.putString("value", ratedPower.toString());
                bundle.putString("label", siteId + "");
                firebaseAnalytics.logEvent("HA_Edit_Rated_Power", bundle);

            }

            device.getConfig().setRatedPower(ratedPower);
        } catch (Exception e) {
            ratedPowerEdit.setError(TranslationManager.getInstance().translate("API_LoadControl_Details_RatedPower_Invalid_Number"));
            return false;
        }

        if (ratedPower < 1 || ratedPower > MAX_RATED_POWER) {
            ratedPowerEdit.setError(TranslationManager.getInstance().translate("API_LoadControl_Details_RatedPower_Invalid_Number"));
            return false;
        }

        return true;
    }



    /**
     * Fills every label from the translation table. It needs the views bound and the device
     * loaded, so onCreate calls it near its end.
     */
    private void localize() {

        iconLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Icon"));
        nameLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Name"));
        ratedPowerLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Rated_Power"));
        minOnDurationLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Min_On_Duration"));
        propertiesTitle.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Properties_Title"));

        serialLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Serial"));
        manufacturerLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Manufacturer"));
        modelLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Device_Model"));
        typeLabel.setText(TranslationManager.getInstance().translate("API_LoacControl_Device_Type"));
        headerLabel.setText(TranslationManager.getInstance().translate(TranslationManager.detailsShortMinute));

        TextView toolbarTitle = toolbar.findViewById(ViewIds.toolbar_title);
        // When the toolbar has its own title view and the session token equals
        // "myEvneLioApplication" (case ignored), the page title goes into that view. Otherwise the
        // action bar's built-in title is switched on and used.
        if (toolbarTitle != null && "myEvneLioApplication".equalsIgnoreCase(AppSession.getInstance().getUserToken())){
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(TranslationManager.getInstance().format("API_LoadControl_Device_Properties_Page_Title", device.getDeviceName()));
        }
        else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(TranslationManager.getInstance().format("API_LoadControl_Device_Properties_Page_Title", device.getDeviceName()));
        }
    }


    /**
     * Opens an analytics action named "Device Settings Change", which updateCallback closes on
     * success. It then enqueues the settings update for this site and the device's reporter id
     * with the edited config, and the result arrives in updateCallback.
     */
    void sendUpdate() {

        HaAnalyticsReporter.getInstance().startAction(this, siteId, device.getDeviceName(), "Device Settings Change");

        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2()
                .updateLoadDeviceSettings(siteId, device.getReporterId(), device.getConfig()), updateCallback);
    }

    /**
     * The request code is not checked. Result code 43 passes the outer test but triggers nothing;
     * only RESULT_OK with a non-null "image_tag" changes the icon.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK || resultCode == 43) {
            if (resultCode == RESULT_OK) {
                iconName = data.getStringExtra("image_tag");

                if (iconName != null) {

                    // The picked icon goes into the config at once; save copies iconName into the
                    // config again, so both paths agree.
                    device.getConfig().setIconName(iconName);

                    // server URL without its trailing slash, followed by the icon path
                    String image = AndroidUiUtils.replaceLastOccurrence(HomeAutomationClient.getInstance().baseUrl, "/", "")
                            + LoadDeviceResponse.icons.get(iconName);

                    // The same loading recipe as onCreate: fit() scales the image to iconView's
                    // size, and device_ico shows while the image loads.
                    RequestCreator requestCreator = ApiServices.getPicasso().load(image);

                    requestCreator.fit();
                    requestCreator.placeholder(DrawableIds.device_ico);
                    requestCreator.centerInside();

                    requestCreator.into(iconView);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty Intent goes back with RESULT_CANCELED, so the caller keeps its own device
        // unchanged.
        setResult(RESULT_CANCELED, new Intent());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this plays the shared element transition back, using the
            // transition name set on iconView in onCreate.
            finishAfterTransition();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.load_device_option_choose_image) {
            // Stops here when notifyNoInternetDefault returns true, before the picker opens.
            if (AndroidUiUtils.notifyNoInternetDefault()) return;

            Intent intent = new Intent(this, SelectDeviceIconActivity.class);
            // The picker gets the current device; its answer comes back to onActivityResult with
            // request code 20.
            intent.putExtra("Device_Details", device);
            startActivityForResult(intent, 20);
        } else if (id == ViewIds.cancel_device_properties) {
            onBackPressed();
        } else if (id == ViewIds.save_device_properties) {

            // The name is trimmed, so a whitespace-only name counts as empty.
            String name = nameEdit.getText().toString().trim();
            if (name.isEmpty()) {
                // Clears the field so leftover spaces don't stay next to the error.
                nameEdit.setText(null);
                nameEdit.setError(TranslationManager.getInstance().translate(TranslationManager.detailsDeviceNameEmpty));

                return;
            }
            // Name and icon are written into the config before the connectivity check, so they are
            // set even if the save stops for lack of internet.
            device.getConfig().setDeviceName(name);
            device.getConfig().setIconName(iconName);

            if (AndroidUiUtils.notifyNoInternetDefault()) return;

            // The || short-circuits: when the on-time fails, rated power is not parsed and shows
            // no error until the next save.
            if (!validateMinOnTime() || !validateRatedPower()) {
                return;
            }

            // Non-cancelable in effect only through updateCallback, which is the one place that
            // dismisses it.
            progressDialog = ProgressDialog.show(this, "", TranslationManager.getInstance().translate("API_Updating"), true);

            sendUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_load_control_device_property);

        // toolbar
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The device extra is required; every later step reads device.getConfig().
        device = (LoadControlElement) getIntent().getSerializableExtra("Device_Details");
        viewOnlyMode = getIntent().getBooleanExtra("VIEW_ONLY_MODE", false);
        siteId = getIntent().getLongExtra("site_id", 0);

        iconLabel = (TextView) findViewById(ViewIds.load_device_details_device_icon_label);
        nameLabel = (TextView) findViewById(ViewIds.load_device_property_device_name);
        ratedPowerLabel = (TextView) findViewById(ViewIds.load_device_property_rated_power);
        minOnDurationLabel = (TextView) findViewById(ViewIds.load_device_property_min_on_duration);
        headerLabel = (TextView) findViewById(ViewIds.load_control_device_min_on_duration);
        propertiesTitle = (TextView) findViewById(ViewIds.load_device_property_text);

        serialLabel = (TextView) findViewById(ViewIds.edit_device_serial_number_label);
        manufacturerLabel = (TextView) findViewById(ViewIds.edit_device_manufacturer_label);
        modelLabel = (TextView) findViewById(ViewIds.edit_device_model_label);
        typeLabel = (TextView) findViewById(ViewIds.edit_device_model_type);

        TextView serial = (TextView) findViewById(ViewIds.edit_device_serial_number);
        TextView manufacturer = (TextView) findViewById(ViewIds.edit_device_manufacturer);
        TextView model = (TextView) findViewById(ViewIds.edit_device_model);
        TextView type = (TextView) findViewById(ViewIds.edit_device_type);


        LinearLayout chooseImage = (LinearLayout) findViewById(ViewIds.load_device_option_choose_image);
        ImageView chooseImageSelector = (ImageView) findViewById(ViewIds.load_device_option_choose_image_selector);

        Button cancel = (Button) findViewById(ViewIds.cancel_device_properties);
        Button save = (Button) findViewById(ViewIds.save_device_properties);

        LinearLayout cancelSaveLayout = (LinearLayout) findViewById(ViewIds.cancel_save_device_properties_layout);

        iconView = (ImageView) findViewById(ViewIds.load_device_icon);
        // Gives the icon a transition name so it can take part in a shared element transition,
        // which onBackPressed plays back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconView.setTransitionName("shared_element_load_control_image_edit");
        }

        ratedPowerEdit = (EditText) findViewById(ViewIds.edit_device_rated_power);
        minOnDurationEdit = (EditText) findViewById(ViewIds.edit_device_min_on_duration);
        nameEdit = (EditText) findViewById(ViewIds.load_device_name_edittext);

        // localization
        cancel.setText(TranslationManager.getInstance().translate("API_Cancel"));
        save.setText(TranslationManager.getInstance().translate("API_Save"));

        // custom toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        nameEdit.setText(device.getConfig().getDeviceName());
        iconName = device.getConfig().getIconName();
        if (iconName != null) {

            String image = AndroidUiUtils.replaceLastOccurrence(HomeAutomationClient.getInstance().baseUrl, "/", "")
                    + LoadDeviceResponse.icons.get(iconName);
            RequestCreator requestCreator = ApiServices.getPicasso().load(image);
            requestCreator.placeholder(DrawableIds.device_ico);
            requestCreator.fit();
            requestCreator.centerInside();
            requestCreator.into(iconView);
        }

        // In view-only mode, the three fields are disabled and lose their backgrounds, and the
        // separator, the save/cancel row and the icon selector are hidden.
        nameEdit.setEnabled(!viewOnlyMode);
        ratedPowerEdit.setEnabled(!viewOnlyMode);
        minOnDurationEdit.setEnabled(!viewOnlyMode);

        if (viewOnlyMode) {
            nameEdit.setBackground(null);
            ratedPowerEdit.setBackground(null);
            minOnDurationEdit.setBackground(null);
            findViewById(ViewIds.load_device_property_device_icon_separator).setVisibility(View.INVISIBLE);
        }

        cancelSaveLayout.setVisibility(viewOnlyMode ? View.GONE : View.VISIBLE);

        chooseImageSelector.setVisibility(viewOnlyMode ? View.GONE : View.VISIBLE);
        chooseImage.setEnabled(!viewOnlyMode);
        chooseImage.setOnClickListener(this);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);

        serial.setText(device.getSerialNumber());
        manufacturer.setText(device.getManufacturer());
        model.setText(device.getModel());
        type.setText(TranslationManager.getInstance().translate("API_LoadControl_DeviceType_" + device.getDeviceType()));
        if (device.getConfig().getRatedPower() != null) {
            // Only the integer part is shown, so a stored 1500.7 appears as "1500"; a null rating
            // shows "0".
            Integer integer = device.getConfig().getRatedPower().intValue();
            ratedPowerEdit.setText(integer != null ? integer.toString() : "0");
        } else {
            ratedPowerEdit.setText("0");
        }
        // A null stored on-time shows as "0".
        minOnDurationEdit.setText(device.getConfig().getMinOnTime() != null ? device.getConfig().getMinOnTime().toString() : "0");

        // Moves focus onto the icon label so that no edit field is focused when the screen opens.
        iconLabel.setFocusable(true);
        iconLabel.setFocusableInTouchMode(true);
        iconLabel.requestFocus();

        localize();

        // Assigned last; nothing reads these until a user action or a network callback.
        tracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back key, returning RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
