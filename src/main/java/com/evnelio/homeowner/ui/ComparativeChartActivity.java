/*
 * Full-screen host for a ComparativeChartView. onCreate reads the comparison data, starting tab
 * position and site name from the intent, sets the toolbar title and hands the data to the view.
 * On back or Up it returns the view's current tab position to the caller and picks either a
 * transition-aware finish or a plain one.
 */
package com.evnelio.homeowner.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.common.models.ComparetiveChart.EnergyCompare;
import com.evnelio.homeowner.R;

public class ComparativeChartActivity extends AppCompatActivity {

    private EnergyCompare energyCompare;
    private String siteName;
    private ComparativeChartView chartView;
    private int fragmentPosition;


    private void updateChartView() {

        if(chartView != null) {
            chartView.initWithActivity(this, energyCompare, fragmentPosition, siteName);
            chartView.initView();
        }
    }

    private void setupViews() {
        
        chartView = findViewById(R.id.activity_comparative_chart_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_title);

        energyCompare = getIntent().getParcelableExtra("comparative_energy");
        // Defaults to tab 0 when the extra is missing; onBackPressed compares it with the tab
        // shown at exit.
        fragmentPosition = getIntent().getIntExtra("comparative_fragment_position",0);
        siteName = getIntent().getStringExtra("site_name");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        title.setVisibility(View.VISIBLE);
        title.setText(siteName);
    }

    //region Activity LC

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("comparative_fragment_position", chartView.getPosition());
        // The position is sent with RESULT_CANCELED, so the caller reads the extra without relying
        // on RESULT_OK.
        setResult(RESULT_CANCELED, resultIntent);

        // finishAfterTransition needs API 21 or later. It is used only when the tab is unchanged
        // and SiteDetailActivity reports itself alive; otherwise a plain finish skips the return
        // transition.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && fragmentPosition == chartView.getPosition() && SiteDetailActivity.isActivityAlive) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparative_chart);
        // setupViews must run first, because it finds chartView and reads the intent extras that
        // updateChartView passes on.
        setupViews();
        updateChartView();
        // The restore must come after updateChartView, because the view's restoreState does
        // nothing until a controller exists.
        if (savedInstanceState != null) {
            chartView.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        chartView.saveState(outState);
    }
    //endregion
}
