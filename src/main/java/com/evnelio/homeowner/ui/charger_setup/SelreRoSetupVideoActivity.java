/*
 * Shows a charger-setup step with a cued YouTube video and a continue button, and moves on to
 * SelreRoConnectingActivity only once location permission is held and location is enabled.
 * onCreate reads the site id, site name and edit flag from the launching intent, then builds the
 * toolbar and views; the same three extras are forwarded unchanged to the next screen. When
 * permission is missing, a confirm dialog asks for it, and a granted result re-clicks continue so
 * the checks run again. When location is off, a dialog offers the system location settings if that
 * screen can be resolved.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeowner.R;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import app.chart.ToastHelper;
import app.chart.TranslationManager;

public class SelreRoSetupVideoActivity extends YouTubeBaseActivity {

    /**
     * -999 is kept when the launching intent has no site_id extra; onCreate overwrites it and the
     * value is passed on as is.
     */
    private long siteId = -999;
    private String siteName;
    /**
     * Read from evsa_is_edit_mode and forwarded to the next activity; stays false when the extra
     * is absent.
     */
    private boolean editMode = false;
    private Button continueButton;
    /**
     * Held in a field so showLocationSettingsDialog can skip building a second dialog while one is
     * showing, and so the button listeners can dismiss it.
     */
    private Dialog locationDialog;


    public SelreRoSetupVideoActivity() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_install_with_plug_part_1);

        // Read before setupToolbar, which decides from siteName whether to show the title; the
        // continue listener reads these fields at click time.
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The up arrow enabled in setupToolbar arrives here and behaves like back.
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // location permission request
            case 57: {
                // A cancelled request can deliver an empty grantResults, so the length is checked
                // before reading index 0. On grant, performClick re-runs the continue listener,
                // which now passes the permission check and tests location next; on denial the
                // user simply stays on this screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    continueButton.performClick();
                }
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //region UI functions

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The framework Toolbar becomes the action bar so its up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
        // Example: with site_name absent, TextUtils.isEmpty(null) is true, so the logo stays; with
        // a name, the logo is hidden and the name is shown instead.
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(siteName);
        }
    }


    private void setupViews() {
        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        continueButton = findViewById(R.id.continue_button);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_view);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Setup_Video_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Setup_Video_Body__MAX_100"));
        continueButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connect_To_EV_Button__MAX_30"));

        youTubePlayerView.initialize(getString(R.string.google_places_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player already holds its state, so cueing is skipped; cueVideo loads
                // the video without starting playback, and its id comes from a translation key.
                if (!wasRestored) {
                    player.cueVideo(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Youtube_Setup_Video_ID"));
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permission is checked first, then the location service; each failing check shows
                // its own dialog and keeps the user here. Example: permission held but location
                // off leads to the settings dialog.
                if (AndroidUiUtils.hasLocationPermissions(SelreRoSetupVideoActivity.this)) {
                    if (WifiUtils.isLocationEnabled()) {
                        Intent intent = new Intent(SelreRoSetupVideoActivity.this, SelreRoConnectingActivity.class);
                        intent.putExtra("site_id", siteId);
                        intent.putExtra("site_name", siteName);
                        intent.putExtra("evsa_is_edit_mode", editMode);
                        startActivity(intent);
                    } else {
                        showLocationSettingsDialog();
                    }
                } else {
                    showLocationPermissionDialog();
                }
            }
        });
    }

    private void showLocationPermissionDialog() {
        // Only the positive button triggers the system permission request; its result comes back
        // through onRequestPermissionsResult.
        AndroidUiUtils.showConfirmDialog(TranslationManager.getInstance().translate("API_MyEvneLio_Connect_To_Device_Location_Permission_is_required__MAX_80"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AndroidUiUtils.requestLocationPermissions(SelreRoSetupVideoActivity.this);
                }
            }
        }, this);
    }


    private void showLocationSettingsDialog() {
        // Prevents stacking dialogs when continue is tapped repeatedly while location is off.
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        final Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        boolean isActivitySettingsAvailable = false;
        //Check if Intent Settings.ACTION_LOCATION_SOURCE_SETTINGS is available, crash prevention
        try {
            // resolveActivityInfo gives null when no activity handles the intent, and an
            // unexported activity cannot be launched from this app, so both count as unavailable;
            // any exception is logged to AppLogger and Crashlytics and also counts as unavailable.
            ActivityInfo activityInfo = settingsIntent.resolveActivityInfo(getPackageManager(), settingsIntent.getFlags());
            if (activityInfo != null && activityInfo.exported) {
                isActivitySettingsAvailable = true;
            } else {
                isActivitySettingsAvailable = false;
            }
        } catch (Exception e) {
            String message = "Exception trying to resolve activity Settings.ACTION_LOCATION_SOURCE_SETTINGS: " + e.getMessage();
            AppLogger.debug(message);
            Crashlytics.logException(new Exception(message));
            isActivitySettingsAvailable = false;
        }
        // isActivitySettingsAvailable is assigned more than once, so it is not effectively final;
        // this copy is what the anonymous click listener can capture.
        boolean canOpen = isActivitySettingsAvailable;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.setapp_basic_dialog, null);
        builder.setView(view);

        locationDialog = builder.create();
        // With both set, the dialog closes only through its buttons.
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setCancelable(false);

        TextView dialogTitleTextView = view.findViewById(R.id.dialog_title);
        dialogTitleTextView.setText(TranslationManager.getInstance().translate("API_Activator_Location_Services_Not_Enabled"));

        TextView dialogBodyTextView = view.findViewById(R.id.dialog_text);
        dialogBodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_Connect_To_Device_Enable_Location_In_Phone_Settings_Body__MAX_110"));

        Button firstButton = view.findViewById(R.id.first_button);
        firstButton.setVisibility(View.VISIBLE);
        // When settings are available the first button opens them and a Cancel button is shown
        // beside it; otherwise the first button is a plain OK and the second is hidden.
        firstButton.setText((isActivitySettingsAvailable) ? TranslationManager.getInstance().translate("API_Activator_Open_Location_Settings") : TranslationManager.getInstance().translate("API_Dialog_OK"));
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the settings screen can still throw after resolution succeeded; the
                // exception is logged and a toast tells the user the link failed. The dialog is
                // dismissed whether or not the start worked.
                try {
                    if (canOpen)
                        startActivity(settingsIntent);
                } catch (Exception e) {
                    String message = "Exception trying to start activity Settings.ACTION_LOCATION_SOURCE_SETTINGS: " + e.getMessage();
                    AppLogger.debug(message);
                    Crashlytics.logException(new Exception(message));
                    ToastHelper.getInstance().showToastIfActive(TranslationManager.getInstance().translate("API_Activator_Location_Services_Not_Enabled__Settings_Location_Link_Not_Working"), Toast.LENGTH_LONG, false);
                }
                locationDialog.dismiss();
            }
        });
        Button secondButton = view.findViewById(R.id.second_button);
        secondButton.setVisibility((isActivitySettingsAvailable) ? View.VISIBLE : View.GONE);
        secondButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
        locationDialog.show();
    }
    //endregion

}
