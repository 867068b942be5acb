/*
 * Shows a translated notice with a title, a body and an OK button under a toolbar titled with the
 * car details text. The OK button, the toolbar's up arrow and the back key all end in
 * onBackPressed, so the caller always receives RESULT_OK.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class OtherCarReportedActivity extends HomeAutomationBaseActivity implements View.OnClickListener {


    /**
     * Must run after setContentView, since the toolbar is looked up in the inflated layout; the up
     * arrow it enables is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String actionBarTitle = TranslationManager.getInstance().translate("API_SelreRo_Car_Details");
        getSupportActionBar().setTitle(actionBarTitle);
    }

    /**
     * All three texts come from TranslationManager keys, and the OK button is this activity's only
     * click target.
     */
    private void setupViews(){
        TextView title = findViewById(ViewIds.other_car_reported_title);
        TextView content = findViewById(ViewIds.other_car_reported_content);
        Button okButton = findViewById(ViewIds.other_car_reported_ok_button);

        title.setText(TranslationManager.getInstance().translate("API_SelreRo_Other_Car_Reported_Title"));
        content.setText(TranslationManager.getInstance().translate("API_SelreRo_Other_Car_Reported_Body"));
        okButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Other_Car_Reported_Button"));

        okButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_other_car_reported);

        setupViews();
        setupToolbar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.other_car_reported_ok_button) {
            onBackPressed();
        }
    }

    /**
     * Overridden so that leaving by any route reports RESULT_OK rather than a cancel.
     */
    @Override
    public void onBackPressed(){
        setResult(Activity.RESULT_OK);
        finish();
    }
}
