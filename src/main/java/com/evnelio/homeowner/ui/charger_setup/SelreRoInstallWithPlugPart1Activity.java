/*
 * First of the four with-plug installation screens: it shows translated title, body and button
 * texts, cues an installation video in an embedded YouTube player, and opens part 2 when Continue
 * is pressed. The site id, site name and edit flag from the launching intent are forwarded
 * unchanged. The activity extends YouTubeBaseActivity, which YouTubePlayerView requires, so the
 * toolbar uses the platform Toolbar and action bar rather than the AppCompat ones.
 */
package com.evnelio.homeowner.ui.charger_setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.evnelio.homeowner.R;

import app.chart.TranslationManager;

public class SelreRoInstallWithPlugPart1Activity extends YouTubeBaseActivity
{
    // region Members
    private long siteId = -999L;
    /**
     * Null when the extra is missing; in that case the toolbar keeps its logo.
     */
    private String siteName;
    private boolean isEditMode = false;
    // endregion

    // region Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charger_install_with_plug_part_1);

        siteId = getIntent().getLongExtra("site_id", -999L);
        siteName = getIntent().getStringExtra("site_name");
        // Read before setupToolbar and setupViews, since the toolbar title and the Continue
        // handler use these values.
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
                // Up acts as Back. The forward steps do not finish, so this returns to the
                // previous screen.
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
        // setActionBar must come before getActionBar, or getActionBar returns no toolbar-backed
        // bar to configure.
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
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

        titleTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Title__MAX_40"));
        bodyTextView.setText(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Installation_With_Plug_Body__MAX_100"));
        continueButton.setText(TranslationManager.getInstance().translate("API_Continue__max_30"));

        // Youtube
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization is asynchronous; one of the two listener methods is called once the
        // player is ready or has failed.
        youTubePlayerView.initialize(getString(R.string.google_places_key),new YouTubePlayer.OnInitializedListener()
        {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored)
            {
                // cueVideo loads the video without starting playback. It is skipped when the
                // player was restored, so a restore keeps its existing state instead of being
                // reset.
                if (!wasRestored)
                {
                    // The video ID is looked up through the translation table rather than fixed in
                    // code.
                    youTubePlayer.cueVideo(TranslationManager.getInstance().translate("API_MyEvneLio_EVSA_Youtube_Installation_Video_ID"));
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult)
            {

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // startActivity without finish keeps this screen on the back stack, so Back from
                // part 2 returns here.
                Intent intent = new Intent(SelreRoInstallWithPlugPart1Activity.this, SelreRoInstallWithPlugPart2Activity.class);
                intent.putExtra("site_id", siteId);
                intent.putExtra("site_name", siteName);
                intent.putExtra("evsa_is_edit_mode", isEditMode);
                startActivity(intent);
            }
        });
    }
    // endregion
}
