/*
 * Confirms that the charger has joined the home network and shows that network's name from the
 * "connection_name" extra. Continue chooses the next step. In edit mode it clears the task and
 * opens SiteListActivity. Otherwise it passes the site details and the charger serials and version
 * to the registration form when there is no site (siteId of -999), or to the registering screen
 * when there is one. The button reads Done or Continue depending on the edit flag. Back returns to
 * the scan-barcode instructions screen.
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
import com.evnelio.homeowner.ui.SiteListActivity;

import app.chart.TranslationManager;

public class SelreRoConnectedToNetworkActivity extends AppCompatActivity {

    private long siteId = -999;
    private String siteName;
    private boolean editMode = false;
    /**
     * These three values are only read from the intent and passed on in the non-edit path; this
     * screen never displays them.
     */
    private String evsaSerial;
    private String portiaSerial;
    private String portiaVersion;
    /**
     * Displayed in the network name view; it is not passed to any later screen.
     */
    private String connectionName;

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
        TextView networkNameTextView = findViewById(R.id.network_name_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        Button continueButton = findViewById(R.id.continue_button);

        networkNameTextView.setText(connectionName);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // CLEAR_TASK together with NEW_TASK empties the whole task before SiteListActivity
                // starts, so this screen and the earlier setup screens are removed without a
                // finish() call.
                if (editMode) {
                    intent = new Intent(SelreRoConnectedToNetworkActivity.this, SiteListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Without a site the charger has to be registered through the form first
                    intent = new Intent(SelreRoConnectedToNetworkActivity.this,
                            siteId == -999 ? SelreRoRegisterChargerFormActivity.class : SelreRoRegisteringChargerActivity.class);
                    // Carries the whole set of site and charger values forward. finish() is not
                    // called here, so this screen stays under the next one.
                    intent.putExtra("site_id", siteId);
                    intent.putExtra("site_name", siteName);
                    intent.putExtra("evsa_is_edit_mode", editMode);
                    intent.putExtra("evsa_serial", evsaSerial);
                    intent.putExtra("portia_serial", portiaSerial);
                    intent.putExtra("portia_version", portiaVersion);
                    startActivity(intent);
                }
            }
        });

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connected_To_Network_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connected_To_Network_Body__MAX_100"));
        // The label is fixed when the screen is built, since editMode comes only from the intent:
        // true shows "API_Done", false shows "API_Continue__max_30".
        continueButton.setText(TranslationManager.getInstance().translate(editMode ? "API_Done" : "API_Continue__max_30"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SelreRoConnectedToNetworkActivity.this, SelreRoScanBarcodeInstructionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_connected_to_network);

        // A missing extra becomes -999, which sends a non-edit Continue to the registration form.
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);
        evsaSerial = getIntent().getStringExtra("evsa_serial");
        portiaSerial = getIntent().getStringExtra("portia_serial");
        portiaVersion = getIntent().getStringExtra("portia_version");
        connectionName = getIntent().getStringExtra("connection_name");

        setupToolbar();
        setupContent();
    }
}
