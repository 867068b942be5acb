/*
 * Shows the confirmation screen after the phone has reached the charger, with the charger's serial
 * number taken from the shared SetappCredentials instance. Continue passes the site id, site name
 * and edit-mode flag to SelreRoConnectingToNetworkActivity and closes this screen. onCreate reads
 * those three values from the intent before building the toolbar and content, because both setup
 * methods read the fields. Back, from either the hardware key or the toolbar arrow, returns to
 * SelreRoScanBarcodeInstructionsActivity.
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

import com.evnelio.homeowner.R;
import com.evnelio.setapp_lib.SetappCredentials;

import app.chart.TranslationManager;

public class SelreRoConnectedActivity extends AppCompatActivity {

    private long siteId = -999;
    private String siteName;
    /**
     * Taken from the "evsa_is_edit_mode" extra and passed on unchanged; this screen does not
     * change its own behaviour on it.
     */
    private boolean editMode = false;

    /**
     * The logo gives way to the site name only when the name is non-empty; a null or empty name
     * leaves the logo and the title view untouched. getSupportActionBar is called only after
     * setSupportActionBar has installed the toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(siteName);
        }
    }

    private void setupContent() {
        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView serialTextView = findViewById(R.id.serial_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        Button continueButton = findViewById(R.id.continue_button);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connected_To_Charger_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connected_To_Charger_Body__MAX_100"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));
        serialTextView.setText("SN: " + SetappCredentials.getInstance().getSerialNumber());

        // The next screen gets the same three extras under the same keys this screen read.
        // finish() removes this screen, so Back from the next screen does not come back here.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelreRoConnectedActivity.this, SelreRoConnectingToNetworkActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", editMode);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both ways out use the same
        // navigation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SelreRoConnectedActivity.this, SelreRoScanBarcodeInstructionsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if the instructions screen is already in the back stack,
        // everything above it is removed and that instance receives the intent instead of a new
        // copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_connected);

        // -999 is the value SelreRoConnectedToNetworkActivity checks to mean "no site", so the
        // default here must stay equal to that check and to the field default.
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

        // Must run after the extras are read: the toolbar needs siteName and the Continue listener
        // captures all three fields.
        setupToolbar();
        setupContent();
    }
}
