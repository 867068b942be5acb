/*
 * Installation screen for the case without a plug: it shows translated title and body text, a
 * caution heading with a shock warning, and a connect button that opens the setup video screen
 * directly. It skips the four with-plug steps but reaches the same screen they end on. The site
 * id, site name and edit flag from the launching intent are forwarded unchanged.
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

public class SelreRoInstallWithoutPlugActivity extends AppCompatActivity
{
    private long siteId = -999L;
    private String siteName;
    private boolean isEditMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_install_without_plug);

        // Falls back to -999 when site_id is missing, and that value is forwarded as is.
        siteId = getIntent().getLongExtra("site_id", -999L);
        siteName = getIntent().getStringExtra("site_name");
        isEditMode = getIntent().getBooleanExtra("evsa_is_edit_mode", false);

        setupToolbar();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up acts as Back, returning to whichever screen launched this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The site name replaces the logo only when it is non-empty.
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
        TextView cautionTitleTextView = (TextView) findViewById(R.id.caution_title_text_view);
        TextView cautionBodyTextView = (TextView) findViewById(R.id.caution_body_text_view);
        Button connectButton = (Button) findViewById(R.id.connect_button);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_Without_Plug_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_Without_Plug_Body__MAX_200"));
        // The caution heading and shock warning use their own translation keys with short length
        // limits.
        cautionTitleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_Without_Plug_Caution__MAX_30"));
        cautionBodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_Without_Plug_Risk_Of_Shock__MAX_40"));
        connectButton.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Connect_To_EV_Button__MAX_30"));

        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same destination and extras as with-plug part 4. This screen is not finished, so
                // Back from the video returns here.
                Intent intent = new Intent(SelreRoInstallWithoutPlugActivity.this, SelreRoSetupVideoActivity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", isEditMode);
                startActivity(intent);
            }
        });
    }
}
