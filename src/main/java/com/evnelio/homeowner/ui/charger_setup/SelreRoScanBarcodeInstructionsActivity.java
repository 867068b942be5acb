/*
 * Shows the translated instructions and keeps the site id, site name and edit mode from the
 * intent, passing them on to the scanner step when the button is tapped. An instance already in
 * the task receives onNewIntent instead of onCreate. Both paths use readExtras, so the fields hold
 * the latest values that came with a site_id.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

/**
 * First step of EV charger setup: tells the user to find the charger's QR code, then opens
 * SelreRoScanBarcodeActivity with the site id, site name and edit mode it was given. Later steps
 * come back here (CLEAR_TOP | SINGLE_TOP) to start over.
 */
public class SelreRoScanBarcodeInstructionsActivity extends AppCompatActivity {

    /**
     * -999 when the launching intent has no site_id.
     */
    private long siteId;
    private String siteName;
    /**
     * false when the intent carries no evsa_is_edit_mode.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_scan_instructions);
        readExtras(getIntent());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.title_text_view);
        TextView body = findViewById(R.id.body_text_view);
        Button scanButton = findViewById(R.id.btn_scan_barcode);
        title.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Title__MAX_40"));
        body.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Scanner_Body__MAX_100"));
        scanButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Scan_Barcode_Continue_QR__MAX_50"));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so values updated by onNewIntent are the ones
                // sent on.
                Intent intent = new Intent(SelreRoScanBarcodeInstructionsActivity.this, SelreRoScanBarcodeActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", editMode);
                startActivity(intent);
            }
        });
    }

    /**
     * A return from a later step (no extras) keeps the values of the first start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only site_id is checked here. When it is present, a missing name or mode still replaces
        // the old value with null or false.
        if (intent.hasExtra("site_id")) {
            readExtras(intent);
        }
    }

    /**
     * Overwrites all three fields together from one intent.
     */
    private void readExtras(Intent intent) {
        siteId = intent.getLongExtra("site_id", -999L);
        siteName = intent.getStringExtra("site_name");
        editMode = intent.getBooleanExtra("evsa_is_edit_mode", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This class does not override onBackPressed, so the up arrow acts like the system
            // back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
