/*
 * Third with-plug installation screen: it shows a translated title, body and Continue button, and
 * opens part 4 when the button is pressed. The site id, site name and edit flag arrive as intent
 * extras, are kept in fields, and are forwarded unchanged to the next screen. The toolbar swaps
 * its logo for the site name when a non-empty name is given.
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

public class SelreRoInstallWithPlugPart3Activity extends AppCompatActivity
{
    // region Members
    private long siteId = -999L;
    private String siteName;
    private boolean isEditMode = false;
    // endregion

    // region Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_install_with_plug_part_3);

        // Falls back to -999 when site_id is absent; the value is not checked here and is
        // forwarded as is.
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
            case android.R.id.home:
                // Up acts as Back, returning to part 2 on the back stack.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // endregion

    // region Init & Setup
    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Only a non-empty site name hides the logo; otherwise the layout defaults stay.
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

        // Every text comes from the translation table, so the layout's own strings are
        // overwritten.
        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_3_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_3_Body__MAX_300"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Part 3 is not finished, so Back from part 4 comes back to it.
                Intent intent = new Intent(SelreRoInstallWithPlugPart3Activity.this, SelreRoInstallWithPlugPart4Activity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", isEditMode);
                startActivity(intent);
            }
        });
    }
    // endregion
}
