/*
 * Collects a network SSID and password for a home gateway or repeater, validates them and
 * registers the result with HomeGatewayManager. The device kind arrives as a serializable intent
 * extra in onCreate. It selects the sticker image, the analytics label and the screen that follows
 * a save. Texts come from TranslationManager in onStart through updateViewTexts, which reuses the
 * static applyLocalizedText helper. The save handler checks the SSID and then the password, and
 * stops at the first failure with an error on that field; only when both pass is a HomeGatewayData
 * built, stored, reported to two analytics sinks and handed on.
 */
package com.evnelio.setapp_lib.Activity.HomeGateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.QrUtils;
import app.resources.LayoutRes;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import com.evnelio.setapp_lib.device.HomeGatewayData;
import com.evnelio.setapp_lib.device.HomeGatewayManager;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

import java.util.Locale;

public class HomeGatewayEnterCredentialsActivity extends BaseHomeGatewayActivity {

    /**
     * Read from the intent in onCreate and stays null when no extra was passed; getScreenName
     * substitutes an empty name in that case.
     */
    private HomeGatewayManager.DeviceKind deviceType;

    private TextView      titleView;
    private EditText      ssidInput;
    private TextInputLayout ssidLayout;
    private EditText      passwordInput;
    private TextInputLayout passwordLayout;

    private Button         saveButton;

    /**
     * Static, so the same text assignment works for any matching set of views: save label, both
     * field hints and the title, each from a translation key.
     */
    public static void applyLocalizedText(TextView titleView, Button saveButton, TextInputLayout passwordLayout, TextInputLayout ssidLayout) {
        saveButton.setText(TranslationManager.getInstance().translate("API_Save"));
        passwordLayout.setHint(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Wifi_Password__MAX_35"));
        ssidLayout.setHint(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Network_Ssid__MAX_35"));
        titleView.setText(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Title__MAX_40"));
    }
    private void showInvalidSsidError() {
        this.ssidLayout.setError(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Invalid_SSID__MAX_35"));
    }

    private void showInvalidPasswordError() {
        this.passwordLayout.setError(TranslationManager.getInstance().translate("API_Activator_Gateway_Enter_Credentials_Invalid_Password__MAX_35"));
    }

    /**
     * Runs the base class's text update first, then fills this screen's views; it is called from
     * onStart, so translations are reapplied each time the screen becomes visible.
     */
    @Override
    protected void updateViewTexts() {
        super.updateViewTexts();

        applyLocalizedText(this.titleView, this.saveButton, this.passwordLayout, this.ssidLayout);
    }

    /**
     * With a null deviceType the format yields " Enter Credentials" with a leading space; for
     * GATEWAY it yields "GATEWAY Enter Credentials".
     */
    @Override
    protected String getScreenName() {
        return String.format(
                Locale.getDefault(),
                "%s Enter Credentials",
                this.deviceType != null ? this.deviceType.name() : ""
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout is set before super.onCreate, so the base setup runs with these views already
     * inflated; the intent is read last, after all listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutRes.activity_type_home_gateway_credentials);

        super.onCreate(savedInstanceState);

        ImageView stickerImage = findViewById(ViewIds.sticker_image);
        this.titleView  = findViewById(ViewIds.title);
        this.ssidInput  = findViewById(ViewIds.ssid_input);
        this.ssidLayout = findViewById(ViewIds.ssid_input_layout);
        this.passwordLayout = findViewById(ViewIds.password_input_layout);
        this.passwordInput  = findViewById(ViewIds.password_input);


        // AllCaps converts characters to upper case as they enter the field.
        this.ssidInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        this.ssidInput.setText("");
        this.ssidInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // A length is never negative, so this branch runs on every edit and any SSID error
                // disappears as soon as the user types.
                if (length >= 0) {
                    ssidLayout.setError(null);
                }
            }
        });
        this.passwordInput.setText("");
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Same pattern for the password: any edit clears its error.
                if (length >= 0) {
                    passwordLayout.setError(null);
                }
            }
        });

        this.saveButton = (Button) findViewById(ViewIds.save_button);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Errors from an earlier attempt are cleared first, so only the current failure,
                // if any, is shown.
                ssidLayout.setError(null);
                passwordLayout.setError(null);

                final String ssid = ssidInput.getText().toString();
                // The SSID is checked first; a bad SSID returns before the password is read, so at
                // most one field shows an error per click.
                if(!HomeGatewayData.isValidSsid(ssid)) {

                    AppLogger.debug("Invalid SSID entered: " + ssid);
                    ssidLayout.setError(null);

                    showInvalidSsidError();
                    return;
                }

                final String password = passwordInput.getText().toString();
                // The password must pass QrUtils.isValidActivationCode; failing it marks only the
                // password field.
                if(!QrUtils.isValidActivationCode(password)) {

                    passwordLayout.setError(null);
                    AppLogger.debug("Invalid Password entered");

                    showInvalidPasswordError();
                    return;
                }

                // The device kind is stored as its enum ordinal, so reordering the DeviceKind
                // constants changes the stored value.
                final HomeGatewayData gatewayData = HomeGatewayData.create(
                        ssid.toUpperCase(),
                        password,
                        deviceType.ordinal()
                );

                // The device is registered with the shared manager before analytics and before any
                // navigation.
                HomeGatewayManager.getInstance().addDevice(deviceType, gatewayData);

                // The same save event goes to the Google Analytics tracker and to the inherited
                // analytics logger, both labelled with the device kind's name.
                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder(
                        "ACTION",
                        "Home Gateway Credentials Save"
                );
                hitBuilder.setLabel(deviceType.name());
                tracker.send(hitBuilder.build());

                Bundle bundle = new Bundle();
                bundle.putString(
                        "label",
                        deviceType.name()
                );
                analytics.logEvent("Action_HG_Credentials_Save", bundle);

                // Only a GATEWAY entered while the manager is in HOME_GATEWAY scan mode continues
                // through proceedWithScannedDevice. Every other combination, such as a REPEATER in
                // any mode, goes to launchScannedDevice with the new data and a true flag.
                if(
                    HomeGatewayManager.getInstance().getScanMode() ==
                    HomeGatewayManager.ScanMode.HOME_GATEWAY &&
                    deviceType == HomeGatewayManager.DeviceKind.GATEWAY
                ) {
                    proceedWithScannedDevice();

                } else {

                    launchScannedDevice(gatewayData, deviceType, true);
                }
            }
        });

        // The extra's key is the DeviceKind class name; any kind other than GATEWAY, null
        // included, gets the repeater sticker.
        final Intent intent = getIntent();
        if(intent != null) {
            this.deviceType = (HomeGatewayManager.DeviceKind) intent.getSerializableExtra(HomeGatewayManager.DeviceKind.class.getName());

            stickerImage.setImageResource(
                this.deviceType == HomeGatewayManager.DeviceKind.GATEWAY ?
                    DrawableIds.gateway_sticker_credentials :
                    DrawableIds.repeater_sticker_credentials
            );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Texts are refreshed here rather than in onCreate, so every return to this screen reapplies
     * them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        updateViewTexts();
    }
}
