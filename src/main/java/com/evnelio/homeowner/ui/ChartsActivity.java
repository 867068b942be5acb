/*
 * Hosts a detailed energy graph screen whose tabs, period arrows, title, date picker and pager are
 * driven by an EnergyGraphController. The activity supplies those views through the GraphHost
 * getters and forwards lifecycle events to the controller. onCreate reads the site, span info and
 * billing cycle from the intent, builds the controller, and then either restores the controller's
 * saved state or asks it to load the span. Back and Up both call returnWithResult, which hands the
 * span info and current page back to the caller. The controller calls back through
 * requestBillingGraph and requestGraphData, and the billing screen's answer arrives in
 * onActivityResult.
 */
package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;
import com.evnelio.common.views.NonSwipeViewPager;
import com.evnelio.homeowner.R;
import app.chart.EnergyGraphController;

public class ChartsActivity extends AppCompatActivity implements ConnectivityListener, EnergyGraphController.GraphHost {

    /**
     * Created in onCreate and used by the later lifecycle callbacks; onConnected and
     * onConfigurationChanged still null-check it.
     */
    private EnergyGraphController pagerController;
    /**
     * Read from the intent in onCreate and not reassigned anywhere else in this class, so
     * returnWithResult sends back the value that came in, even after a restore.
     */
    private EnergySpanInfo energySpanInfo;
    /**
     * Starts as the intent's billing cycle and is replaced when BillingCycleActivity returns a new
     * one.
     */
    private BillingCycleData billingCycleData;

    private void returnWithResult() {
        Intent data = new Intent();
        data.putExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO", energySpanInfo);
        data.putExtra("com.evnelio.evnelio.ui.ARG_PAGER_POSITION", pagerController.getCurrentPage());
        // The billing cycle is attached only when the span's time period is 4; for any other
        // period the caller gets no billing_cycle_data extra.
        if(energySpanInfo.getTimePeriod() == 4) {
            data.putExtra("billing_cycle_data", billingCycleData);
        }
        // The extras are sent with RESULT_CANCELED, so a caller has to read them without relying
        // on RESULT_OK.
        setResult(RESULT_CANCELED, data);
        finish();
        // Called after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void requestBillingGraph(long siteId, EnergySpanInfo energySpanInfo, BillingCycleData billingCycle) {
        Intent intent = new Intent(this, BillingCycleActivity.class);
        intent.putExtra("arg_energy_span", energySpanInfo);
        intent.putExtra("billing_cycle_data", billingCycle);
        intent.putExtra("site_id", siteId);
        // Request code 7 is the only one onActivityResult acts on.
        startActivityForResult(intent, 7);
    }

    @Override
    public void onConnected() {
        if(null != pagerController) {
            // Each reconnect while the activity is started asks the controller to request the span
            // again.
            pagerController.requestEnergySpan();
        }
    }

    // GraphHost //////////////////////////////////////////////

    @Override
    public TabLayout getTabLayout() {
        // Each GraphHost getter looks up its view with findViewById on every call, so it returns
        // null before setContentView has run in onCreate and whenever the layout lacks that id.
        return  (TabLayout) findViewById(R.id.time_interval_tabs);
    }

    @Override
    public TextView getGraphTitle() {
        return (TextView) findViewById(R.id.energy_view_title);
    }

    @Override
    public TextView getEmptyText() {
        return (TextView) findViewById(R.id.detail_graph_no_data);
    }

    @Override
    public ImageView getPreviousButton() {
        return (ImageView) findViewById(R.id.btn_previous_period);
    }

    @Override
    public ImageView getNextButton() {
        return (ImageView) findViewById(R.id.btn_next_period);
    }

    @Override
    public TextView getDateText() {
        return (TextView) findViewById(R.id.detail_graph_period);
    }

    @Override
    public View getLoadingView() {
        return findViewById(R.id.chart_card);
    }

    @Override
    public LinearLayout getDatePickerButton() {
        return (LinearLayout) findViewById(R.id.detail_graph_wrapper);
    }

    @Override
    public NonSwipeViewPager getViewPager() {
        return (NonSwipeViewPager) findViewById(R.id.graph_pager);
    }

    // Lifecycle ////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null data intent is ignored whatever the request code, and resultCode is never
        // checked.
        if (data != null) {
            if( requestCode == 7) {
                // A returned cycle replaces the stored one and is passed on with -1; when the
                // extra is absent, the controller shows its tooltip instead.
                BillingCycleData bcData = data.getParcelableExtra("billing_cycle_data");
                if(bcData != null) {
                    billingCycleData = bcData;
                    pagerController.setBillingCycle(billingCycleData, -1);
                } else {
                    pagerController.showTooltip();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        returnWithResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(pagerController != null) {
            // The year dialog is refreshed before the controller handles the new configuration.
            pagerController.refreshYearDialog();
            pagerController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // The site must be present, because its name is read below without a null check; a missing
        // solar_field extra throws there.
        SolarField site = getIntent().getParcelableExtra("solar_field");
        energySpanInfo = getIntent().getParcelableExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO");
        billingCycleData = getIntent().getParcelableExtra("billing_cycle_data");



        title.setVisibility(View.VISIBLE);
        title.setText(site.getName());

        pagerController = new EnergyGraphController(this, getSupportFragmentManager(), true, site, billingCycleData);
        // A missing pager position extra defaults to -1.
        pagerController.attachViewAtPosition(findViewById(R.id.charts_wrapper), getIntent().getIntExtra("com.evnelio.evnelio.ui.ARG_PAGER_POSITION", -1), this);

        // On recreation the controller restores its own saved state and no span request is made;
        // only a fresh start passes the intent's span and requests it.
        if(savedInstanceState != null) {
            pagerController.restoreState(savedInstanceState);
        } else {
            pagerController.setEnergySpanInfo(energySpanInfo);
            pagerController.requestEnergySpan();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                returnWithResult();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        pagerController.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity callbacks arrive only between onStart and onStop.
        ConnectivityMonitor.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ConnectivityMonitor.getInstance().removeListener(this);
    }

    @Override
    public void requestGraphData(int pagerPosition, SolarField site, EnergySpanInfo energySpanInfo, BillingCycleData billingCycleData) {
        // Opens another ChartsActivity for the chosen page with request code 5; onActivityResult
        // here reads only code 7, so this result's extras go unused.
        Intent chartDetailActivityIntent = new Intent(this, ChartsActivity.class);
        chartDetailActivityIntent.putExtra("solar_field", site);
        chartDetailActivityIntent.putExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO", energySpanInfo);
        chartDetailActivityIntent.putExtra("billing_cycle_data", billingCycleData);
        chartDetailActivityIntent.putExtra("com.evnelio.evnelio.ui.ARG_PAGER_POSITION", pagerPosition);
        startActivityForResult(chartDetailActivityIntent, 5);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
