/*
 * Lets the user choose the weekdays on which an excess-solar-power schedule applies for one
 * device, then returns that choice to the screen that started it. onCreate reads the device name,
 * position and scheduled-day list from saved state, or from the launching intent on a first start,
 * and builds seven day toggles from that list. Apply returns RESULT_OK with the checked days as
 * upper-case English day names. Cancel, back and the toolbar home arrow return RESULT_CANCELED
 * with only the position. onSaveInstanceState captures the current toggles so a recreated screen
 * restores unapplied edits.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.evnelio.common.utils.AndroidUiUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ExcessSolarPowerActivity extends HomeAutomationBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private String deviceName;
    private int position;
    /**
     * Upper-case English full day names such as "MONDAY", the same strings used as toggle tags;
     * onCreate replaces a missing list with an empty one, so the list is never null after that.
     */
    private ArrayList<String> scheduledDays;

    private Locale locale;

    private TextView daysLabel;

    private TextView excessSolarLabel;
    private Button moreInfoButton;

    private Button cancelButton;
    private Button applyButton;

    private Tracker analytics;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * One toggle per weekday; index 0 is the locale's first day of the week, not necessarily
     * Sunday.
     */
    private ToggleButton[] dayToggles = new ToggleButton[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locale = SettingsPrefs.getInstance().getLocaleObject(this);
        analytics = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Saved state is read before the intent so that edits captured in onSaveInstanceState
        // survive recreation instead of being reset to the caller's original list.
        if (savedInstanceState != null) {
            deviceName = savedInstanceState.getString("device name");
            position = savedInstanceState.getInt("position", 0);
            scheduledDays = savedInstanceState.getStringArrayList("ARG_SCHEDULED_DAYS");
        } else {
            deviceName = getIntent().getStringExtra("device name");
            position = getIntent().getIntExtra("position", 0);
            scheduledDays = getIntent().getStringArrayListExtra("ARG_SCHEDULED_DAYS");
        }
        // Either source may lack the list; an empty list simply starts with every day unchecked.
        if (scheduledDays == null) {
            scheduledDays = new ArrayList<>();
        }

        setContentView(LayoutRes.activity_load_control_excess_solar_power);

        excessSolarLabel = findViewById(ViewIds.excess_solar_power_label);
        excessSolarLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Excess_Solar_Power_Label").toUpperCase());

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so getSupportActionBar is used without a null check;
        // only the title call below checks the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (toolbar != null) {
            toolbar.setTitle(deviceName);
        }

        moreInfoButton = (Button) findViewById(ViewIds.excess_solar_power_more_info_button);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Home Automation", "Excess Info Clicked")
                        .build());

                final Bundle params = new Bundle();
                firebaseAnalytics.logEvent("HA_Excess_Info_Clicked", params);

                // The tooltip closes on a touch inside or outside it, or after 15 * 1000L = 15000
                // ms, and its width is capped at 300 dp converted to pixels for this screen.
                Tooltip.Builder builder = new Tooltip.Builder(101);
                builder.anchor(moreInfoButton, Tooltip.Gravity.BOTTOM);
                Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
                config.insidePolicy(true, false);
                config.outsidePolicy(true, false);
                builder.closePolicy(config, 15 * 1000L);
                builder.text(TranslationManager.getInstance().translate("API_LoadControl_Excess_Solar_Power_Tooltip_Text"));
                builder.withArrow(true);
                builder.maxWidth((int) AndroidUiUtils.dpToPx(300.0F, ExcessSolarPowerActivity.this));
                builder.withOverlay(true);
                builder.withStyleId(StyleIds.loadControlToolTip);
                builder.withCallback((Tooltip.Callback) null);
                builder.build();
                Tooltip.make(ExcessSolarPowerActivity.this, builder).show();
            }
        });

        daysLabel = (TextView) findViewById(ViewIds.load_control_days_label);
        // Must run after daysLabel is assigned, because setupDayToggles calls onCheckedChanged,
        // which can clear the error on daysLabel.
        setupDayToggles();

        cancelButton = (Button) findViewById(ViewIds.excess_solar_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        applyButton = (Button) findViewById(ViewIds.excess_solar_save);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check returns true the click stops here: no result is set and the
                // activity stays open.
                if (AndroidUiUtils.notifyNoInternetDefault()) {
                    return;
                }
                // Days come back in toggle order, starting at the locale's first weekday; for
                // example, a Monday-first locale with Monday and Friday checked gives ["MONDAY",
                // "FRIDAY"].
                scheduledDays = collectDayTags();

                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("ARG_SCHEDULED_DAYS", scheduledDays);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        localize();
    }

    /**
     * Reads each checked toggle's tag, set in setupDayToggles, and returns the English day names;
     * getCheckedDays does the same for saved state.
     */
    private ArrayList<String> collectDayTags() {
        ArrayList<String> collectedDayValues = new ArrayList<>();
        for (ToggleButton toggle : dayToggles) {
            if (toggle.isChecked()) {
                collectedDayValues.add((String) toggle.getTag());
            }
        }
        return collectedDayValues;
    }

    /**
     * Walks a calendar forward one day per toggle from the locale's first weekday, giving each
     * toggle a short label in the user's locale and an English tag used for matching and results.
     */
    private void setupDayToggles() {
        Calendar calendar = Calendar.getInstance(locale);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", locale);
        SimpleDateFormat onChartDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        // Moves to the first day of the current week; in a US locale toggle 0 becomes Sunday, and
        // in a Monday-first locale it becomes Monday.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        this.dayToggles[0] = (ToggleButton) findViewById(ViewIds.day1_toggle);
        this.dayToggles[1] = (ToggleButton) findViewById(ViewIds.day2_toggle);
        this.dayToggles[2] = (ToggleButton) findViewById(ViewIds.day3_toggle);
        this.dayToggles[3] = (ToggleButton) findViewById(ViewIds.day4_toggle);
        this.dayToggles[4] = (ToggleButton) findViewById(ViewIds.day5_toggle);
        this.dayToggles[5] = (ToggleButton) findViewById(ViewIds.day6_toggle);
        this.dayToggles[6] = (ToggleButton) findViewById(ViewIds.day7_toggle);
        // Labels use the user's locale; tags hold the English day name used for the schedule
        for (ToggleButton toggle : this.dayToggles) {
            String day = dayFormat.format(calendar.getTime()).toUpperCase();
            toggle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Semibold.ttf"));
            toggle.setTextOff(day);
            toggle.setTextOn(day);
            // Matching uses the English name with Locale.US upper-casing, so a stored "WEDNESDAY"
            // is found whatever language the labels use.
            toggle.setChecked(scheduledDays.contains(onChartDayFormat.format(calendar.getTime()).toUpperCase(Locale.US)));
            // The listener is attached only on the next line, so the checked or unchecked colour
            // is applied here by calling it directly.
            this.onCheckedChanged(toggle, toggle.isChecked());
            toggle.setOnCheckedChangeListener(this);
            // collectDayTags and getCheckedDays cast this tag to String; it must stay the English
            // upper-case day name.
            toggle.setTag(onChartDayFormat.format(calendar.getTime()).toUpperCase(Locale.US));
            // Advances one calendar day, so seven passes cover one full week from the first
            // weekday.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    private ArrayList<String> getCheckedDays() {
        ArrayList<String> checkedDays = new ArrayList<>();
        for (ToggleButton toggle : dayToggles) {
            if (toggle.isChecked()) {
                checkedDays.add((String) toggle.getTag());
            }
        }
        return checkedDays;
    }

    /**
     * Needs cancelButton and applyButton to be bound already, so it is called last in onCreate.
     */
    private void localize() {
        ((TextView) findViewById(ViewIds.load_control_days_label)).setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Days_Title"));
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        applyButton.setText(TranslationManager.getInstance().translate("API_Apply"));
    }

    /**
     * Toggle changes are discarded; the caller gets only the position back.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            daysLabel.setError(null);
            buttonView.setTextColor(getResources().getColor(ColorResources.primary));
        } else {
            buttonView.setTextColor(getResources().getColor(ColorResources.load_control_dark_gray_label));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("device name", deviceName);
        outState.putInt("position", position);

        // Keeps the field in step with the toggles, so onCreate restores the current selection
        // after recreation.
        scheduledDays = getCheckedDays();
        outState.putStringArrayList("ARG_SCHEDULED_DAYS", scheduledDays);
    }

}
