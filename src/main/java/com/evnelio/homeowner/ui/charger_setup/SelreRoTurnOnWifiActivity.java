/*
 * Shows the charger-setup step asking the user to turn on the charger's Wi-Fi, with a looping GIF
 * and translated texts. onCreate reads the site id, site name and edit flag from the intent before
 * building the toolbar and views, and the continue button forwards those three extras to
 * SelreRoConnectingActivity.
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

import app.chart.TranslationManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Setup step that asks the user to turn on the charger's Wi-Fi. Continue always opens
 * SelreRoConnectingActivity without checking permissions or location.
 */
public class SelreRoTurnOnWifiActivity extends AppCompatActivity {

    private long siteId;
    private String siteName;
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_turn_on_wifi);

        // -999 and false apply when the launching intent lacks the extra; the values are passed on
        // unchanged.
        siteId = getIntent().getLongExtra("site_id", -999);
        siteName = getIntent().getStringExtra("site_name");
        editMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);


        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The AppCompat toolbar becomes the support action bar so its up arrow reaches
        // onOptionsItemSelected as android.R.id.home and acts like back.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTextView = toolbar.findViewById(R.id.toolbar_title);
        // The site name replaces the logo only when non-empty; a missing extra leaves the logo in
        // place.
        if (!TextUtils.isEmpty(siteName)) {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(siteName);
        }
    }


    private void setupViews() {
        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView bodyTextView = findViewById(R.id.body_text_view);
        Button continueButton = findViewById(R.id.continue_button);
        GifImageView gifImageView =  findViewById(R.id.image);

        // The cast assumes the layout gives the image view a GifDrawable; any other drawable
        // throws ClassCastException, and no drawable throws NullPointerException at setLoopCount.
        GifDrawable drawable = (GifDrawable) gifImageView.getDrawable();
        drawable.setLoopCount(65535);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Wifi_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Charger_Wifi_Body__MAX_100"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the fields at click time, so it sends the values stored in
                // onCreate.
                Intent intent = new Intent(SelreRoTurnOnWifiActivity.this, SelreRoConnectingActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", editMode);
                startActivity(intent);
            }
        });
    }

}
