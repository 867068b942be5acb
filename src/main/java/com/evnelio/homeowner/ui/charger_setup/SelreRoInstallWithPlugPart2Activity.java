/*
 * Second with-plug installation screen: it shows a title, two translated body paragraphs and a
 * Continue button that opens part 3. The site id, site name and edit flag from the launching
 * intent are stored in fields and forwarded unchanged. The toolbar shows the site name in place of
 * the logo when one is given.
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

public class SelreRoInstallWithPlugPart2Activity extends AppCompatActivity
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
        setContentView(R.layout.activity_ev_charger_install_with_plug_part_2);

        // Falls back to -999 when the intent carries no site_id, and that value is forwarded as
        // is.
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
                // Up acts as Back, returning to part 1, which is still on the back stack.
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
        // With an empty or missing site name, the layout's default logo stays visible.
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
        TextView body1TextView = (TextView) findViewById(R.id.body1_text_view);
        TextView body2TextView = (TextView) findViewById(R.id.body2_text_view);
        Button continueButton = (Button) findViewById(R.id.continue_button);

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_2_Title__MAX_40"));
        // The two body paragraphs are separate translation keys, each allowing a longer text than
        // the title.
        body1TextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_2_Body1__MAX_300"));
        body2TextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Part_2_Body2__MAX_300"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This screen stays on the back stack, so Back from part 3 returns here.
                Intent intent = new Intent(SelreRoInstallWithPlugPart2Activity.this, SelreRoInstallWithPlugPart3Activity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", isEditMode);
                startActivity(intent);
            }
        });
    }
    // endregion
}
