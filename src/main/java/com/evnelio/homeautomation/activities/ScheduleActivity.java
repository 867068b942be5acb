/*
 * Lets the user create or edit one device schedule trigger and returns it to the calling screen as
 * an activity result. onCreate takes the trigger from saved state or the launching intent, or
 * builds a default one. It then wires the day toggles, the start and end pickers, the smart saver
 * switch and the cancel, save and delete buttons. While editing, the values live in fields: the
 * end time, a pair that holds either a start time or a duration, and the checked day toggles. They
 * flow back into the trigger only when buildTrigger runs, on save, on delete or when state is
 * saved.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.utils.AndroidUiUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.chart.SettingsPrefs;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.EnvironmentConfig;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleActivity extends HomeAutomationBaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by setupDayToggles in the locale's week order, starting from its first day; each
     * toggle's tag holds the uppercase English day name that buildTrigger stores.
     */
    private ToggleButton[] dayToggles = new ToggleButton[7];
    private Locale locale;
    private ToggleButton smartSaverToggle;
    private Button cancelButton;
    private Button deleteButton;
    private Button saveButton;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Set in setupTimePickers to "HH:mm" or "hh:mm aa" according to the device's 24-hour setting;
     * every picker callback formats with it.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Holds the start time while smart saver is off and the run duration while it is on; the smart
     * saver toggle listener converts between the two meanings.
     */
    private int durationHour;
    private int durationMinute;
    private TextView smartSaverLabel;
    private TextView startLabel;
    private TextView endLabel;
    private TextView daysLabel;
    private TextView endTimeNextDayNotice;
    private LoadDeviceTrigger deviceTrigger;
    /**
     * List position passed in by the caller (0 when absent), echoed back on save, cancel and back.
     */
    private int position;
    /**
     * End or "ready by" time of day, hour 0 to 23, with endMinute 0 to 59.
     */
    private int endHour;
    private int endMinute;
    private Button smartSaverInfoButton;
    private Tracker analyticsTracker;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Becomes false only when onCreate has to build a default trigger; the delete button is then
     * hidden and analytics log an add instead of an edit.
     */
    private Boolean isEditMode = true;

    /**
     * Treats the duration fields as a length, subtracts it from the end time, and writes the
     * resulting start time back into the same fields. The Calendar wraps across midnight: end
     * 00:30 with a 2 h duration gives 22:30 on the previous day, whose HOUR_OF_DAY is 22.
     */
    private void updateStartTimeFromDuration() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, endHour);
        cal.set(Calendar.MINUTE, endMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.HOUR_OF_DAY, -durationHour);
        cal.add(Calendar.MINUTE, -durationMinute);
        durationHour = cal.get(Calendar.HOUR_OF_DAY);
        durationMinute = cal.get(Calendar.MINUTE);

        startTimeView.setText(timeFormat.format(cal.getTime()));
    }

    /**
     * Inverse of updateStartTimeFromDuration: reads the fields as a start time, measures forward
     * to the end time, and stores the difference as hours and minutes. Start 22:00 with end 06:00
     * puts the end first, so a day is added and the result is 8 h 0 min; equal times give 0 h 0
     * min.
     */
    private void updateDurationFromTimes() {
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Calendar.HOUR_OF_DAY, endHour);
        cal1.set(Calendar.MINUTE, endMinute);
        // Seconds and milliseconds are cleared on both calendars so the current clock time does
        // not enter the difference.
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.HOUR_OF_DAY, durationHour);
        cal2.set(Calendar.MINUTE, durationMinute);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        // An end earlier than the start means the end falls on the next day.
        if (cal1.before(cal2)) {
            cal1.add(Calendar.DATE, 1);
        }

        int duration = (int) (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / 1000;
        durationHour = duration / 3600;
        durationMinute = (duration % 3600) / 60;

        // The translated duration pattern is filled with the hour and minute counts and shown
        // uppercased.
        startTimeView.setText(TranslationManager.getInstance().format("API_LoadControl_Schedule_Duration_Time", String.valueOf(durationHour), String.valueOf(durationMinute)).toUpperCase());
    }

    /**
     * Returns true once any day toggle is checked; otherwise it puts a translated error on the
     * days label and returns false. onCheckedChanged clears that error as soon as a day is
     * checked.
     */
    private boolean validateDaysSelected() {
        boolean daySelected = false;

        for (ToggleButton dayToggle : dayToggles) {
            if (dayToggle.isChecked()) {
                daySelected = true;
                break;
            }
        }

        if (!daySelected) {
            daysLabel.setError(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"));
            return false;
        }

        return true;
    }

    /**
     * Compares the start-or-duration fields with the end time, both as minutes since midnight.
     * Start 22:00 (1320) against end 06:00 (360) shows the notice, and start 05:00 (300) hides it.
     * In smart saver mode the same test runs on the duration, so 8 h (480) against 06:00 (360)
     * also shows it. INVISIBLE keeps the notice's layout space.
     */
    private void updateEndNextDayNotice() {
        int durationMinutes = (durationHour * 60) + durationMinute;
        int endMinutes = (endHour * 60) + endMinute;

        if (durationMinutes >= endMinutes) {
            endTimeNextDayNotice.setVisibility(View.VISIBLE);
        } else {
            endTimeNextDayNotice.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Labels the toggles with localized short weekday names but matches and tags them with full
     * US-English names, so stored days do not depend on the display language. With a Monday-first
     * locale, the first toggle shows the abbreviation for Monday and carries the tag "MONDAY".
     */
    private void setupDayToggles() {
        Calendar calendar = Calendar.getInstance(locale);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        SimpleDateFormat dayDisplayFormat = new SimpleDateFormat("EEEE", Locale.US);
        // Moves the calendar to the locale's first weekday in the current week; the loop then
        // advances one day per toggle.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        dayToggles[0] = (ToggleButton) findViewById(ViewIds.day1_toggle);
        dayToggles[1] = (ToggleButton) findViewById(ViewIds.day2_toggle);
        dayToggles[2] = (ToggleButton) findViewById(ViewIds.day3_toggle);
        dayToggles[3] = (ToggleButton) findViewById(ViewIds.day4_toggle);
        dayToggles[4] = (ToggleButton) findViewById(ViewIds.day5_toggle);
        dayToggles[5] = (ToggleButton) findViewById(ViewIds.day6_toggle);
        dayToggles[6] = (ToggleButton) findViewById(ViewIds.day7_toggle);

        for (ToggleButton toggle : dayToggles) {
            String dayString = weekdayFormat.format(calendar.getTime()).toUpperCase();
            toggle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans_Semibold.ttf"));
            toggle.setTextOff(dayString);
            toggle.setTextOn(dayString);
            // Stored days are compared as uppercase US-English names, the form written by
            // buildTrigger and by the default in onCreate.
            toggle.setChecked(deviceTrigger.getScheduledDays().contains(dayDisplayFormat.format(calendar.getTime()).toUpperCase(Locale.US)));
            // Called by hand because setChecked runs before the listener is attached, so the
            // checked or unchecked colour is applied here; it also touches daysLabel, which must
            // already be found.
            onCheckedChanged(toggle, toggle.isChecked());
            toggle.setOnCheckedChangeListener(ScheduleActivity.this);
            // The English day name is what gets stored in the trigger
            toggle.setTag(dayDisplayFormat.format(calendar.getTime()).toUpperCase(Locale.US));
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /**
     * Splits the trigger's minutes-since-midnight values into hour and minute fields, shows them,
     * and attaches click handlers that open either the duration picker activity or a time picker
     * dialog. A stored 390 becomes 6 h 30 min.
     */
    private void setupTimePickers() {
        if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            timeFormat = new SimpleDateFormat("HH:mm", locale);
        } else {
            timeFormat = new SimpleDateFormat("hh:mm aa", locale);
        }

        Calendar cal = Calendar.getInstance();

        // In smart saver mode the start view shows the minimum on duration as a duration;
        // otherwise it shows the start time as a clock time.
        if (deviceTrigger.getSmartSaver()) {
            durationHour = deviceTrigger.getMinOnDuration() / 60;
            durationMinute = deviceTrigger.getMinOnDuration() % 60;
            startTimeView.setText(TranslationManager.getInstance().format("API_LoadControl_Schedule_Duration_Time", String.valueOf(durationHour), String.valueOf(durationMinute)).toUpperCase());
        } else {
            durationHour = deviceTrigger.getStartTime() / 60;
            durationMinute = deviceTrigger.getStartTime() % 60;
            cal.set(Calendar.HOUR_OF_DAY, durationHour);
            cal.set(Calendar.MINUTE, durationMinute);
            startTimeView.setText(timeFormat.format(cal.getTime()));
        }

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from the toggle at click time, so the picker follows the user's
                // current choice rather than the loaded trigger.
                if (smartSaverToggle.isChecked()) {
                    // The chosen duration comes back through onActivityResult.
                    Intent intent = new Intent(ScheduleActivity.this, DurationPickerActivity.class);
                    intent.putExtra("Hour", durationHour);
                    intent.putExtra("Minute", durationMinute);
                    startActivityForResult(intent, 0);
                } else {
                    Calendar.getInstance();
                    TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            durationHour = hourOfDay;
                            durationMinute = minute;

                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, durationHour);
                            cal.set(Calendar.MINUTE, minute);
                            startTimeView.setText(timeFormat.format(cal.getTime()));
                            updateEndNextDayNotice();
                        }
                    }, durationHour, durationMinute, DateFormat.is24HourFormat(AppSession.getInstance().getContext()));

                    timePicker.setTitle(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Set_Start_Time_Title"));
                    // The "startPicker" and "endPicker" tags let onCreate find a picker restored
                    // after recreation and reattach its listener.
                    timePicker.show(ScheduleActivity.this.getSupportFragmentManager(), "startPicker");
                }
            }
        });

        endHour = deviceTrigger.getEndTime() / 60;
        endMinute = deviceTrigger.getEndTime() % 60;

        // Reuses the calendar from above, changing only hour and minute.
        cal.set(Calendar.HOUR_OF_DAY, endHour);
        cal.set(Calendar.MINUTE, endMinute);
        endTimeView.setText(timeFormat.format(cal.getTime()));
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar.getInstance();
                TimePickerDialog timePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        endHour = hourOfDay;
                        endMinute = minute;

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, endHour);
                        cal.set(Calendar.MINUTE, endMinute);
                        endTimeView.setText(timeFormat.format(cal.getTime()));
                        updateEndNextDayNotice();
                    }
                }, endHour, endMinute, DateFormat.is24HourFormat(AppSession.getInstance().getContext()));

                timePicker.setTitle(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Set_End_Time_Title"));
                timePicker.show(ScheduleActivity.this.getSupportFragmentManager(), "endPicker");
            }
        });

        // Runs once here so the notice matches the loaded trigger before any edit.
        updateEndNextDayNotice();
    }

    /**
     * Copies the screen state into deviceTrigger itself and returns that same object, so every
     * caller alters the shared trigger. In smart saver mode the duration is stored as both minimum
     * and maximum on duration and the start time is cleared; otherwise the start time is stored
     * and both durations are cleared. Times are minutes since midnight, so 07:15 becomes 435.
     */
    private LoadDeviceTrigger buildTrigger() {
        deviceTrigger.setSmartSaver(smartSaverToggle.isChecked());
        deviceTrigger.setEndTime((endHour * 60) + endMinute);
        if (smartSaverToggle.isChecked()) {
            deviceTrigger.setMinOnDuration((durationHour * 60) + durationMinute);
            deviceTrigger.setMaxOnDuration((durationHour * 60) + durationMinute);
            deviceTrigger.setStartTime(null);
        } else {
            deviceTrigger.setStartTime((durationHour * 60) + durationMinute);
            deviceTrigger.setMinOnDuration(null);
            deviceTrigger.setMaxOnDuration(null);
        }

        // Days are collected from the toggles' tags in on-screen order, which follows the locale's
        // week start.
        ArrayList<String> scheduledDays = new ArrayList<String>();

        for (ToggleButton dayToggle : dayToggles) {
            if (dayToggle.isChecked()) {
                scheduledDays.add((String) dayToggle.getTag());
            }
        }

        deviceTrigger.setScheduledDays(scheduledDays);

        return deviceTrigger;
    }

    /**
     * The buttons and the notice must already be found, so onCreate calls this last.
     */
    private void localize() {
        ((TextView) findViewById(ViewIds.load_control_hours_label)).setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Hours_Title"));
        ((TextView) findViewById(ViewIds.load_control_days_label)).setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Days_Title"));
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        deleteButton.setText(TranslationManager.getInstance().translate("API_Delete"));
        saveButton.setText(TranslationManager.getInstance().translate("API_Apply"));
        endTimeNextDayNotice.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_End_Time_Next_Day"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            durationHour = data.getIntExtra("Hour", 0);
            durationMinute = data.getIntExtra("Minute", 0);
            startTimeView.setText(TranslationManager.getInstance().format("API_LoadControl_Schedule_Duration_Time", String.valueOf(durationHour), String.valueOf(durationMinute)).toUpperCase());
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with the position, as the cancel button does.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = SettingsPrefs.getInstance().getLocaleObject(this);
        analyticsTracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // After recreation the saved trigger takes precedence over the intent extra, so edits made
        // before recreation are kept.
        if (savedInstanceState != null) {
            deviceTrigger = (LoadDeviceTrigger) savedInstanceState.getSerializable("device_trigger");
            // The end picker is looked up first; only one restored picker gets a listener.
            Fragment picker = getSupportFragmentManager().findFragmentByTag("endPicker");

            if (picker == null) {
                picker = getSupportFragmentManager().findFragmentByTag("startPicker");
            }

            // Reattach listeners to a time picker restored after recreation
            if (picker != null && picker instanceof TimePickerDialog) {
                TimePickerDialog timePicker = (TimePickerDialog) picker;

                // These listeners repeat the ones built in setupTimePickers. timeFormat is
                // assigned later in onCreate, and the listeners only run on a later user action.
                if (timePicker.getTag().equals("startPicker")) {
                    timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            durationHour = hourOfDay;
                            durationMinute = minute;

                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, durationHour);
                            cal.set(Calendar.MINUTE, minute);
                            startTimeView.setText(timeFormat.format(cal.getTime()));
                            updateEndNextDayNotice();
                        }
                    });
                } else {
                    timePicker.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            endHour = hourOfDay;
                            endMinute = minute;

                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, endHour);
                            cal.set(Calendar.MINUTE, endMinute);
                            endTimeView.setText(timeFormat.format(cal.getTime()));
                            updateEndNextDayNotice();
                        }
                    });
                }
            }
        } else {
            deviceTrigger = (LoadDeviceTrigger) getIntent().getSerializableExtra("device_trigger");
        }

        // The position is always read from the intent, even after recreation.
        position = getIntent().getIntExtra("position", 0);

        // Without a trigger, a default is built: a one-hour smart saver schedule on every day,
        // starting at the next full hour. At 14:xx the start is 15:00 (900) and the end 16:00
        // (960). At 22:xx the start is 23:00 and the end wraps to 00:00 (0). At 23:xx the hour is
        // not advanced, so the start is 23:00 and the end 00:00.
        if (deviceTrigger == null) {
            deviceTrigger = new LoadDeviceTrigger();
            Calendar calendar = Calendar.getInstance();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            if (hour != 23) {
                hour++;
            }

            deviceTrigger.setStartTime(hour * 60);

            if (hour == 23) {
                hour = -1;
            }

            hour++;
            deviceTrigger.setEndTime(hour * 60);
            deviceTrigger.setMinOnDuration(60);
            deviceTrigger.setMaxOnDuration(24 * 60);
            deviceTrigger.setSmartSaver(true);
            deviceTrigger.setEnable(true);
            // Uses the uppercase English names, the same form as the toggles' tags.
            ArrayList<String> days = new ArrayList<String>(Arrays.asList("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"));
            deviceTrigger.setScheduledDays(days);
            isEditMode = false;
        }

        // Every findViewById below depends on this layout being set first.
        setContentView(LayoutRes.activity_load_control_edit_schedule);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        String deviceName = getIntent().getStringExtra("device name");

        if (deviceName != null)
            deviceName = deviceName.concat(" " + TranslationManager.getInstance().translate("API_LoadControl_Schedule_Schedule"));

        // The logo replaces the title when there is no toolbar or the default environment is
        // viebrockhaus.
        if (toolbar == null || EnvironmentConfig.defaultEnvironment.equals(EnvironmentConfig.Environment2.viebrockhaus)) {
            getSupportActionBar().setLogo(DrawableIds.logo_toolbar);
            getSupportActionBar().setTitle("");
        } else {
            TextView titile = (TextView) toolbar.findViewById(ViewIds.toolbar_title);

            // The custom title view is used only when it exists and the session's user token
            // equals this literal; otherwise the action bar's own title shows the device name.
            if (titile != null && "myEvneLioApplication".equalsIgnoreCase(AppSession.getInstance().getUserToken())) {
                titile.setVisibility(View.VISIBLE);
                titile.setText(deviceName);
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(deviceName);
            }
        }

        // Must be found before setupDayToggles, whose onCheckedChanged calls use it.
        daysLabel = (TextView) findViewById(ViewIds.load_control_days_label);

        setupDayToggles();

        // These views, the labels and the notice must be assigned before setupTimePickers and
        // updateSmartSaverState run.
        startTimeView = (TextView) findViewById(ViewIds.start_schedule_time);
        endTimeView = (TextView) findViewById(ViewIds.end_schedule_time);

        smartSaverToggle = (ToggleButton) findViewById(ViewIds.smart_saver_toggle);

        smartSaverLabel = (TextView) findViewById(ViewIds.smart_saver_label);
        // Caps the label at three fifths of the screen width, dividing first: 1080 px gives 216 *
        // 3 = 648 px.
        smartSaverLabel.setMaxWidth((AndroidUiUtils.getScreenWidth((Context) this) / 5) * 3);

        smartSaverInfoButton = (Button) findViewById(ViewIds.smart_saver_more_info_button);
        smartSaverInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap logs the same event to both analytics services before the tooltip
                // opens.
                analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Home Automation", "Smart Info Clicked").build());
				final Bundle params = new Bundle();
               	firebaseAnalytics.logEvent("HA_Smart_Info_Clicked", params);

                // Builds a tooltip anchored below the info button, showing the translated smart
                // saver description with an arrow, an overlay and a width of at most 300 dp
                // converted to pixels.
                Tooltip.Builder tooltipBuilder = new Tooltip.Builder(101)
                        .anchor(smartSaverInfoButton, Tooltip.Gravity.BOTTOM);

                Tooltip.ClosePolicy blind = new Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false);

                tooltipBuilder.closePolicy(blind, 15000L);
                tooltipBuilder.text(TranslationManager.getInstance().translate("API_LoadControl_SmartSaver_Description"));
                tooltipBuilder.withArrow(true);
                tooltipBuilder.maxWidth((int) (AndroidUiUtils.dpToPx(300.0F, ScheduleActivity.this)));
                tooltipBuilder.withOverlay(true);
                tooltipBuilder.withStyleId(StyleIds.loadControlToolTip);
                tooltipBuilder.withCallback((Tooltip.Callback) null);
                tooltipBuilder.build();

                Tooltip.make(ScheduleActivity.this, tooltipBuilder).show();
            }
        });

        startLabel = (TextView) findViewById(ViewIds.start_schedule_label);
        endLabel = (TextView) findViewById(ViewIds.end_schedule_label);

        endTimeNextDayNotice = (TextView) findViewById(ViewIds.end_time_next_day_notice);

        setupTimePickers();
        // The initial state is applied before the toggle's listener is attached, so loading does
        // not convert between start time and duration.
        updateSmartSaverState(deviceTrigger.getSmartSaver());
        smartSaverToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSmartSaverState(isChecked);

                // Against the current end time, switching on turns the start time into a duration,
                // and switching off turns the duration back into a start time. Start 22:00 with
                // end 06:00 becomes 8 h, and switching off again gives 22:00.
                if (isChecked) {
                    updateDurationFromTimes();
                } else {
                    updateStartTimeFromDuration();
                }
            }
        });

        cancelButton = (Button) findViewById(ViewIds.schedule_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        saveButton = (Button) findViewById(ViewIds.schedule_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving stops when no day is selected or when notifyNoInternetDefault returns
                // true, and the screen stays open.
                if (validateDaysSelected()) {
                    if (AndroidUiUtils.notifyNoInternetDefault()) {
                        return;
                    }

                    // The analytics label comes from the trigger just rebuilt, so it reflects the
                    // mode chosen on screen.
                    LoadDeviceTrigger trigger = buildTrigger();

                    String eventText = isEditMode ? "Edit Schedule" : "Add Schedule";
                    analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Home Automation", eventText).setLabel(trigger.getSmartSaver() ? "SMART" : "SIMPLE").build());
					final Bundle params = new Bundle();
               		params.putString("action", trigger.getSmartSaver() ? "SMART" : "SIMPLE");
               		firebaseAnalytics.logEvent(isEditMode ? "HA_Edit_Schedule" : "HA_Add_Schedule", params);

                    Intent intent = new Intent();
                    intent.putExtra("device_trigger", trigger);
                    intent.putExtra("position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        deleteButton = (Button) findViewById(ViewIds.schedule_delete);

        // Hidden for a newly built default trigger.
        deleteButton.setVisibility(!isEditMode ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidUiUtils.notifyNoInternetDefault()) {
                    return;
                }

                // The trigger is rebuilt and analytics are logged on the tap, before the
                // confirmation, so the delete event is logged even if the user then cancels.
                LoadDeviceTrigger trigger = buildTrigger();
                analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder("Home Automation", "Delete Schedule").setLabel(trigger.getSmartSaver() ? "SMART" : "SIMPLE").build());
				final Bundle params = new Bundle();
               	params.putString("action", trigger.getSmartSaver() ? "SMART" : "SIMPLE");
               	firebaseAnalytics.logEvent("HA_Delete_Schedule", params);

                AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
                builder.setMessage(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Delete_Confirmation"))
                        .setPositiveButton(TranslationManager.getInstance().translate("API_Delete"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                // deviceTrigger already holds the values written by buildTrigger
                                // above; this result carries no position extra.
                                intent.putExtra("device_trigger", deviceTrigger);
                                // Result code 43 tells the caller the trigger was deleted
                                setResult(43, intent);
                                finish();
                            }
                        })
                        .setNegativeButton(TranslationManager.getInstance().translate("API_Cancel"), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        localize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the trigger built from the current screen under the key onCreate reads back;
        // building it also updates deviceTrigger.
        savedInstanceState.putSerializable("device_trigger", buildTrigger());
    }

    /**
     * Sets the toggle and switches the labels between smart saver wording (duration, ready by,
     * grey status) and plain wording (start time, end time, red status). It leaves the time fields
     * as they are; the toggle listener converts them.
     */
    private void updateSmartSaverState(Boolean state) {
        smartSaverToggle.setChecked(state);

        if (state) {
            smartSaverLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Smart_On"));
            smartSaverLabel.setTextColor(getResources().getColor(ColorResources.load_control_dark_gray_label));
            startLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Duration"));
            endLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Ready_By"));
        } else {
            smartSaverLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Turn_Smart_Off"));
            smartSaverLabel.setTextColor(getResources().getColor(ColorResources.action_red));
            startLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Start_Time"));
            endLabel.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_End_Time"));
        }

    }
}
