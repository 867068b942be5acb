/*
 * Last with-plug installation screen: it shows a translated title, body and Continue button, and
 * moves on to the setup video screen. That screen is the same destination the without-plug screen
 * opens. The site id, site name and edit flag are read from the launching intent and forwarded
 * unchanged.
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

public class SelreRoInstallWithPlugPart4Activity extends AppCompatActivity
{
    private long siteId = -999L;
    private String siteName;
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_install_with_plug_part_4);

        siteName = getIntent().getStringExtra("site_name");
        // Falls back to -999 when the intent has no site_id.
        siteId = getIntent().getLongExtra("site_id", -999L);
        isEditMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up acts as Back, returning to part 3.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // A non-empty site name replaces the logo; otherwise the logo stays visible.
        if (!TextUtils.isEmpty(siteName))
        {
            findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(siteName);
        }
    }

    private void setupViews()
    {
        TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
        TextView bodyTextView = (TextView) findViewById(R.id.body_text_view);
        Button continueButton = (Button) findViewById(R.id.continue_button);

        // The texts are overwritten from the translation table rather than taken from the layout.
        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_4_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_4_Body__MAX_300"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends the four-part with-plug sequence. This screen stays on the back stack, so
                // Back from the setup video returns here.
                Intent intent = new Intent(SelreRoInstallWithPlugPart4Activity.this, SelreRoSetupVideoActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", isEditMode);
                startActivity(intent);
            }
        });
    }
}
