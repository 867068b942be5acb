/*
 * Lets the user choose a billing provider from the list already held in BillingManager, with the
 * caller's current provider passed in as the initial selection. The list is built once in
 * onCreate, and nothing here fetches providers from the network. The adapter tracks the user's
 * choice. On back, the chosen provider is returned with RESULT_OK, or the screen closes normally
 * if there is no selection.
 */
package com.evnelio.homeautomation.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.BillingProvider;

import app.resources.ViewIds;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.LayoutRes;

import app.ui.adapters.BillingProviderAdapter;
import app.store.BillingManager;

import java.util.ArrayList;

public class BillingProvidersActivity extends HomeAutomationBaseActivity {

    private RecyclerView recyclerView;
    private BillingProviderAdapter adapter;
    /**
     * Read from the intent in onCreate; getParcelableExtra returns null when the caller passed no
     * provider, and the adapter then starts with no selection.
     */
    private BillingProvider selectedProvider;
    private ArrayList<BillingProvider> providers;
    private TextView headerText;

    /**
     * The activity ignores selection events because onBackPressed reads the choice straight from
     * the adapter.
     */
    BillingProviderAdapter.OnProviderSelectedListener listener = new BillingProviderAdapter.OnProviderSelectedListener() {
        @Override
        public void onProviderSelected(BillingProvider provider) {
        }
    };

    public BillingProvidersActivity() {
        AnalyticsTracker.getInstance().getTracker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_billing_providers);

        FirebaseAnalytics.getInstance(this);

        selectedProvider = getIntent().getParcelableExtra("selected_billing_provider");
        bindViews();
        setupToolbar();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        if(adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, DrawableIds.horizontal_scenario_icon_divider));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setHasFixedSize(true);

            // The list is whatever BillingManager holds when the screen is created, so it must be
            // filled before this activity starts for any providers to appear.
            adapter = new BillingProviderAdapter(this, BillingManager.getInstance().getBillingProviders(), selectedProvider, listener);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setProviders(providers);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings_Providers_Title__MAX_40"));
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // A static header above the list explains the choice, and its translated text is set
        // below.
        headerText = (TextView) findViewById(ViewIds.recycler_view_static_header);

        recyclerView = (RecyclerView) findViewById(ViewIds.recycler_view);

        headerText.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings_Providers_Body__MAX_50"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed so it returns the selection just like the
            // back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // A selected provider is returned with RESULT_OK. Without one, the default back handling
        // finishes with no result set, which Android reports to the caller as RESULT_CANCELED.
        if(adapter != null && adapter.getSelectedProvider() != null) {
            Intent data = new Intent();
            data.putExtra("selected_billing_provider", adapter.getSelectedProvider());
            setResult(RESULT_OK, data);
            finish();
        }
        else
            super.onBackPressed();
    }
}
