/*
 * Edits one schedule entry (a LoadDeviceTrigger) of a SelreRo passed in the launching intent, or
 * builds a new entry when the intent's POSITION is -1. onCreate picks the entry and turns its
 * minutes-since-midnight times into hour and minute fields. setupViews then finds the views, tags
 * and labels the seven day buttons by the locale's first weekday, and wires every listener. The
 * time-picker and day listeners write the shared fields and enable or dim the save button by
 * comparing them with the stored entry. Save copies the fields into a new entry, returns it in the
 * result intent and finishes.
 */
package com.evnelio.homeautomation.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.models.selreRo.SelreRo;
import com.evnelio.homeautomation.views.TextToggleView;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.StyleIds;
import app.resources.ViewIds;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every listener below is an anonymous class that closes over these fields, so all of them read
 * and write the same state.
 */
public class CarPreferredTimesActivity extends HomeAutomationBaseActivity {

    /**
     * A new schedule starts at 23:00 and ends at 07:00; onCreate overwrites these from the stored
     * entry or from saved state. position is the index into the SelreRo's trigger list, and -1
     * means a new entry.
     */
    private int startHour = 23, startMinute = 0, endHour = 7, endMinute = 0, position = 0;

    private Locale locale;
    /**
     * Comes from the intent and is handed back in the save result.
     */
    private SelreRo selreRo;
    /**
     * deviceTrigger is the stored entry being edited and stays null for a new one; every
     * comparison that decides the save button's state reads it. editedTrigger is built only when
     * save is pressed.
     */
    private LoadDeviceTrigger deviceTrigger, editedTrigger;
    private ToggleButton toggleButton;
    /**
     * Read once in onCreate from the device setting; it picks the picker mode and the display
     * format in updateTimeDisplay.
     */
    private boolean is24Hour;
    private TextView startTextView, endTextView, nextDayTextView, toolbarTitleView;
    private EditText startEditText, endEditText;
    private Button saveButton;
    private ImageButton backButton;
    private TextToggleView sunButton, monButton, tueButton, wedButton, thuButton, friButton, satButton;
    private LinearLayout daysSelectorLayout, toggleLayout;
    private FirebaseAnalytics analytics;
    /**
     * Fetched from the AnalyticsTracker singleton when the activity object is constructed, before
     * onCreate runs.
     */
    private Tracker tracker = AnalyticsTracker.getInstance().getTracker();
    /**
     * Replaced in setupViews with the seven day views in screen order. Until then it is empty, so
     * hasSelectedDay returns false and the day loops do nothing.
     */
    private List<TextToggleView> dayToggles = new ArrayList<>();
    /**
     * Guards updateTimeDisplay so the initial day selection is applied once per activity instance;
     * later calls only refresh the time text.
     */
    private boolean daysApplied;



    /**
     * Left empty so the system back key does nothing. The screen is left only through the toolbar
     * back button or save, and onOptionsItemSelected routes the home item here as well.
     */
    @Override
    public void onBackPressed() {
        // never go back on back pressed on this activity
    }

    /**
     * Returns true at the first toggled day view. With no views in dayToggles, or none toggled, it
     * returns false.
     */
    private boolean hasSelectedDay()
    {
        for (TextToggleView view : dayToggles)
        {
            if (view.isToggled())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the current start or end time differs from the stored trigger.
     */
    private boolean timesDiffer()
    {
        // Requires deviceTrigger to be non-null. Example: 23:30 gives 23*60 + 30 = 1410, so a
        // stored start of 1410 counts as unchanged.
        return startHour * 60 + startMinute != deviceTrigger.getStartTime()
                || endHour * 60 + endMinute != deviceTrigger.getEndTime();
    }

    /**
     * True when any day toggle differs from the stored trigger's days.
     */
    private boolean daysDiffer()
    {
        for (TextToggleView view : dayToggles)
        {
            // A null stored day list counts as empty, so any toggled view then counts as a
            // difference. The tag compared is the day name given in setupViews.
            boolean stored = deviceTrigger.getScheduledDays() != null && deviceTrigger.getScheduledDays().contains(view.getTag());
            if (view.isToggled() != stored)
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Must run after onCreate has set locale, is24Hour, deviceTrigger, saveButton and backButton,
     * because it uses all of them and attaches listeners to the two buttons.
     */
    private void setupViews() {
        TextView toggleButtonText = findViewById(ViewIds.toggle_button_text);
        toggleButton = findViewById(ViewIds.toggle_button);
        startTextView = findViewById(ViewIds.start_text_view);
        startEditText = findViewById(ViewIds.start_edit_text);
        endTextView = findViewById(ViewIds.end_text_view);
        endEditText = findViewById(ViewIds.end_edit_text);
        nextDayTextView = findViewById(ViewIds.next_day_text_view);
        sunButton = findViewById(ViewIds.sun_button);
        monButton = findViewById(ViewIds.mon_button);
        tueButton = findViewById(ViewIds.tue_button);
        wedButton = findViewById(ViewIds.wed_button);
        thuButton = findViewById(ViewIds.thu_button);
        friButton = findViewById(ViewIds.fri_button);
        satButton = findViewById(ViewIds.sat_button);

        // Uses the app's chosen locale, so both the first weekday and the short day names follow
        // the app setting rather than the device default.
        Calendar calendar = Calendar.getInstance(locale);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", locale);

        int firstDay = calendar.getFirstDayOfWeek();

        // The calendar starts at Monday when the week starts on Monday and at Sunday otherwise, and
        // the loop below labels the seven buttons in that order. The tags must follow the same
        // order so that a button's label and its stored day name agree.
        calendar.set(Calendar.DAY_OF_WEEK, firstDay == Calendar.MONDAY ? Calendar.MONDAY : Calendar.SUNDAY);
        // Any first weekday other than Monday, for example Saturday, falls back to the
        // Sunday-first order for both the calendar and the tags.
        if ( firstDay == Calendar.MONDAY ){
            sunButton.setTag("MONDAY");
            monButton.setTag("TUESDAY");
            tueButton.setTag("WEDNESDAY");
            wedButton.setTag("THURSDAY");
            thuButton.setTag("FRIDAY");
            friButton.setTag("SATURDAY");
            satButton.setTag("SUNDAY");
        }
        else {
            sunButton.setTag("SUNDAY");
            monButton.setTag("MONDAY");
            tueButton.setTag("TUESDAY");
            wedButton.setTag("WEDNESDAY");
            thuButton.setTag("THURSDAY");
            friButton.setTag("FRIDAY");
            satButton.setTag("SATURDAY");
        }

        // Added in screen order, which is the order the labels and tags follow and the order in
        // which save writes the selected days.
        dayToggles = new ArrayList<>();
        dayToggles.add(sunButton);
        dayToggles.add(monButton);
        dayToggles.add(tueButton);
        dayToggles.add(wedButton);
        dayToggles.add(thuButton);
        dayToggles.add(friButton);
        dayToggles.add(satButton);

        // Each view gets the short name of the calendar's current day, then the calendar moves one
        // day on. Example in a Monday-first locale: the first view gets MON and the seventh gets
        // SUN.
        for (TextToggleView v: dayToggles ) {
            v.setText(dateFormat.format(calendar.getTime()).toUpperCase());
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }


        daysSelectorLayout = findViewById(ViewIds.days_selector_layout);
        toggleLayout = findViewById(ViewIds.toggle_layout);
        // The row holding the enable toggle is hidden here; the toggle's checked state is still
        // read when saving.
        toggleLayout.setVisibility(View.GONE);


        toggleButtonText.setText(TranslationManager.getInstance().translate("API_SelreRo_Schedule_Body__MAX_150"));
        startTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_Start_Time"));
        endTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_End_Time"));
        nextDayTextView.setText(TranslationManager.getInstance().translate("API_LoadControl_Schedule_End_Time_Next_Day"));


        // Not focusable, so no keyboard appears. Setting a click listener below makes the fields
        // clickable again, so a tap opens a time picker instead.
        startEditText.setFocusable(false);
        startEditText.setClickable(false);
        endEditText.setFocusable(false);
        endEditText.setClickable(false);

        startEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The calendar only carries the current start hour and minute into the picker; its
                // date is never used.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, startHour);
                calendar.set(Calendar.MINUTE, startMinute);

                // The picker opens at the current start time, in 12- or 24-hour mode to match
                // is24Hour.
                TimePickerDialog dialog = new TimePickerDialog(CarPreferredTimesActivity.this, StyleIds.DialogTheme, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                        // The fields are written before the display refresh and the comparison,
                        // since both read them.
                        startHour = hourOfDay;
                        startMinute = minutes;
                        updateTimeDisplay();
                        // A new schedule has nothing to compare with, so the save button keeps its
                        // state.
                        if (deviceTrigger != null)
                        {
                            // Stored times are minutes since midnight. For example, 1410 gives
                            // 1410/60 = 23 and 1410 - 23*60 = 30, which is 23:30. Save is disabled
                            // when the start, the end and the days all equal the stored schedule.
                            if (!timesDiffer() && !daysDiffer())
                            {
                                saveButton.setEnabled(false);
                                saveButton.setAlpha(0.2f);

                            }
                            else
                            {
                                saveButton.setEnabled(true);
                                saveButton.setAlpha(1f);
                            }
                        }
                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour);
                // The picker's text sizes are changed before the dialog is shown.
                enlargeTimePickerText(dialog);
                dialog.show();
            }
        });

        endEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, endHour);
                calendar.set(Calendar.MINUTE, endMinute);

                TimePickerDialog dialog = new TimePickerDialog(CarPreferredTimesActivity.this, StyleIds.DialogTheme, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                        // Unlike the start picker, the comparison here runs before the display
                        // refresh. Both orders give the same result because updateTimeDisplay
                        // never changes the time fields.
                        endHour = hourOfDay;
                        endMinute = minutes;
                        if (deviceTrigger != null)
                        {
                            // Same check as for the start time. For example, a stored end of
                            // 420 is 07:00.
                            if (!timesDiffer() && !daysDiffer())
                            {
                                saveButton.setEnabled(false);
                                saveButton.setAlpha(0.2f);

                            }
                            else
                            {
                                saveButton.setEnabled(true);
                                saveButton.setAlpha(1f);
                            }
                        }

                        updateTimeDisplay();
                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Hour);

                enlargeTimePickerText(dialog);
                dialog.show();
            }
        });

        // This first call also applies the initial day selection, so it must follow the building
        // of dayToggles. The comparisons in later listeners rely on those selections.
        updateTimeDisplay();

        // A null enable value leaves the toggle unchecked; a new schedule keeps the toggle's
        // layout state.
        if (deviceTrigger != null) {
            toggleButton.setChecked(deviceTrigger.getEnable() != null && deviceTrigger.getEnable());
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only switching on can show the notice; switching off does nothing here.
                if (toggleButton.isChecked())
                {
                    // The notice shows unless an earlier OK stored false under
                    // show_schedule_dialog; a missing key counts as true.
                    final SharedPreferences prefs = getSharedPreferences("scheduleState", Context.MODE_PRIVATE);
                    if (prefs.getBoolean("show_schedule_dialog", true)) {
                        // A plain Dialog with a custom layout. Its title bar is removed before
                        // setContentView, which requestWindowFeature requires.
                        final Dialog dialog = new Dialog(CarPreferredTimesActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(LayoutRes.schedule_dialog_view);
                        dialog.getWindow().getAttributes().windowAnimations = StyleIds.scaleDialogAnimation;

                        TextView title = dialog.findViewById(ViewIds.schedule_dialog_title);
                        TextView body = dialog.findViewById(ViewIds.schedule_dialog_body);
                        TextView ok = dialog.findViewById(ViewIds.ok_close_dialog);
                        final AppCompatCheckBox checkBox = dialog.findViewById(ViewIds.excess_pv_show_again_checkbox);

                        title.setText(TranslationManager.getInstance().translate("API_SelreRo_Schedule_Conflicting_Alert_Title"));
                        body.setText(TranslationManager.getInstance().translate("API_SelreRo_Schedule_Conflicting_Alert_Body"));
                        ok.setText(TranslationManager.getInstance().translate("API_Dialog_OK"));
                        checkBox.setText(TranslationManager.getInstance().translate("API_Dialog_Dont_Show_Again"));

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharedPreferences.Editor editor = prefs.edit();
                                // Stores the opposite of the check box, so ticking it stores false
                                // and hides the notice on later switch-ons. Closing the dialog any
                                // other way leaves the preference unchanged.
                                editor.putBoolean("show_schedule_dialog", !checkBox.isChecked());
                                // commit writes the preference synchronously, before the dialog
                                // closes.
                                editor.commit();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        daysSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an existing schedule has stored days and times to compare with; for a new
                // one this tap changes nothing.
                if (deviceTrigger != null) {
                    for (TextToggleView view : dayToggles) {

                        // Save becomes enabled when the times differ or at the first day whose
                        // toggle state differs from the stored schedule. Otherwise the last pass
                        // leaves save disabled.
                        if (timesDiffer() || (view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag()))) {

                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }

                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }

                }
            }
        });



        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends true when some day differs from the stored days or when there is no stored
                // schedule, and false when every day matches.
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    // The enable and dim calls inside the loop only set a first state; the checks
                    // after the loop may override it.
                    for (TextToggleView view: dayToggles)
                    {

                        // Same per-day test as daysDiffer: a toggled day missing from the stored
                        // list, or a stored day left untoggled.
                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                // With at least one day selected, save is enabled if the days differ, the times
                // differ, or there is no stored schedule; otherwise the loop's dimmed state
                // stands. Because canExitIf stays true whenever deviceTrigger is null, the
                // short-circuit keeps timesDiffer from reading a null trigger. Example: days
                // unchanged but the end moved from 07:00 to 07:30 gives canExitIf false and
                // timesDiffer true, so save is enabled.
                if (sunButton.isToggled() || hasSelectedDay() ){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    // With no day selected, save is dimmed and a notice is shown, whatever the
                    // times are.
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });

        // Same checks as the sunButton listener, applied after a tap on the view held in
        // monButton.
        monButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (monButton.isToggled() || hasSelectedDay()){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });
        // Repeats the sunButton listener's checks; only the view tested first in the selection
        // check differs.
        tueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (tueButton.isToggled() || hasSelectedDay()){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });
        // Repeats the sunButton listener's checks for the view held in wedButton.
        wedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (wedButton.isToggled() || hasSelectedDay() ){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });
        // Repeats the sunButton listener's checks for the view held in thuButton.
        thuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (thuButton.isToggled() || hasSelectedDay()){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });
        // Repeats the sunButton listener's checks for the view held in friButton.
        friButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (friButton.isToggled() || hasSelectedDay()){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }

        });

        // Repeats the sunButton listener's checks for the view held in satButton.
        satButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean canExitIf = true;

                if (deviceTrigger != null)
                {
                    for (TextToggleView view: dayToggles)
                    {

                        if ((view.isToggled() && !deviceTrigger.getScheduledDays().contains(view.getTag())) ||
                                (!view.isToggled() && deviceTrigger.getScheduledDays().contains(view.getTag())))
                        {
                            canExitIf = true;
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1f);
                            break;
                        }
                        canExitIf = false;
                        saveButton.setEnabled(false);
                        saveButton.setAlpha(0.2f);
                    }
                }

                if (satButton.isToggled() || hasSelectedDay()){
                    if (canExitIf || timesDiffer())
                    {
                        saveButton.setEnabled(true);
                        saveButton.setAlpha(1f);
                    }
                }else {
                    saveButton.setEnabled(false);
                    saveButton.setAlpha(0.2f);
                    ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_LoadControl_Schedule_No_Days_Selected"), Toast.LENGTH_LONG);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Equal start and end are not saved. Instead the start moves one minute later,
                // wrapping at midnight, the display refreshes, and the user must press save again.
                // Example: 23:59 gives 1439 + 1 = 1440, and 1440 % 1440 = 0, which is 0:00.
                if ((startHour == endHour) && (startMinute == endMinute))
                {
                    int startTime = startHour * 60 + startMinute;
                    startTime = (startTime + 1) % (24 * 60);

                    startHour = startTime / 60;
                    // Splits the minutes back into hour and minute. For 0 this gives hour 0 and
                    // minute 0.
                    startMinute = startTime - startHour * 60;

                    updateTimeDisplay();
                    return;
                }

                // Only the start, end, enable flag and day list are set below; every other field
                // comes from what the copy constructor takes from the stored entry, or from the
                // no-argument constructor for a new schedule.
                if (deviceTrigger != null)
                {
                    editedTrigger = new LoadDeviceTrigger(deviceTrigger);
                }
                else
                {
                    editedTrigger = new LoadDeviceTrigger();
                }

                // Times go back to minutes since midnight. Example: 23:30 becomes 30 + 23*60 =
                // 1410.
                editedTrigger.setStartTime(startMinute + startHour * 60);
                editedTrigger.setEndTime(endMinute + endHour * 60);
                editedTrigger.setEnable(toggleButton.isChecked());

                // An enable change is reported only when editing an existing entry; a new schedule
                // sends no event.
                if (editedTrigger.getEnable() != null && deviceTrigger != null && !editedTrigger.getEnable().equals(deviceTrigger.getEnable())){

                    // The same action label goes to the tracker as an event label and to Firebase
                    // under EV_Schedule_Change.
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("EV Charger", "Schedule Change");
                    eventBuilder.setLabel(editedTrigger.getEnable() ? "Enable" : "Disable");
                    tracker.send(eventBuilder.build());
                    Bundle params = new Bundle();
                    params.putString("action", editedTrigger.getEnable() ? "Enable" : "Disable");
                    analytics.logEvent("EV_Schedule_Change", params);
                }
                // A changed start or end on an existing entry sends a Change Period event. One
                // save can send both this event and the enable event.
                if (editedTrigger != null && deviceTrigger != null &&
                        (!editedTrigger.getStartTime().equals(deviceTrigger.getStartTime())
                                || !editedTrigger.getEndTime().equals(deviceTrigger.getEndTime())))
                {
                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("EV Charger", "Schedule Change");
                    eventBuilder.setLabel("Change Period");
                    tracker.send(eventBuilder.build());
                    Bundle params = new Bundle();
                    params.putString("action", "Change Period");
                    analytics.logEvent("EV_Schedule_Change", params);
                }

                // The day list is rebuilt from scratch, so it holds only the days toggled now, in
                // dayToggles order. Example in a Sunday-first locale with Monday and Friday on:
                // MONDAY, FRIDAY.
                editedTrigger.setScheduledDays( new ArrayList<String>());
                for( TextToggleView b: dayToggles)
                {
                    if( b.isToggled())
                        editedTrigger.getScheduledDays().add((String)b.getTag());
                }

                // The caller receives the SelreRo, the edited entry, whether
                // LoadDeviceTrigger.equals finds it different from the stored one, the position
                // (-1 for a new entry) and CANCEL false. For a new entry the comparison is against
                // null.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("arg_ev_charger", selreRo );
                returnIntent.putExtra("schedule_modify", editedTrigger);
                returnIntent.putExtra("shouldSaveChanges", !editedTrigger.equals(deviceTrigger));
                returnIntent.putExtra("POSITION", position );
                returnIntent.putExtra("CANCEL", false );
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });


        // Back also returns RESULT_OK with no other extras, so the caller tells a cancel apart
        // only by CANCEL being true.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("CANCEL", true );
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Writes both time fields, sets the next-day hint, and applies day selections on its first
     * call. It runs after every time change, not only at setup.
     */
    private void updateTimeDisplay() {
        // Every value is built from the four time fields; nothing here changes them.
        String startHourString, startMinString, endHourString, endMinString, startTimeString, endTimeString;

        // In 24-hour mode only the minutes are zero-padded, so 7:05 shows rather than 07:05.
        if (is24Hour) {
            startHourString = String.valueOf(startHour);
            startMinString = String.format("%02d", startMinute);
            endHourString = String.valueOf(endHour);
            endMinString = String.format("%02d", endMinute);
            startEditText.setText(startHourString + ":" + startMinString);
            endEditText.setText(endHourString + ":" + endMinString);
        } else {

            // Hours 0 to 11 get the translated AM label and hours 12 to 23 the PM label.
            if (startHour < 12 && startHour >= 0)
                startTimeString = TranslationManager.getInstance().translate("API_Am__MAX_10");
            else
                startTimeString = TranslationManager.getInstance().translate("API_Pm__MAX_10");

            if (endHour < 12 && endHour >= 0)
                endTimeString = TranslationManager.getInstance().translate("API_Am__MAX_10");
            else
                endTimeString = TranslationManager.getInstance().translate("API_Pm__MAX_10");

            // In 12-hour mode, hours above 12 drop by 12 (13:05 shows "1:05 PM"). Hour 12 stays 12
            // with PM, and hour 0 shows as 12 with AM.
            startHourString = String.valueOf(startHour % 12 == 0 ? 12 : startHour % 12);
            startMinString = String.format("%02d", startMinute);
            endHourString = String.valueOf(endHour % 12 == 0 ? 12 : endHour % 12);
            endMinString = String.format("%02d", endMinute);
            startEditText.setText(startHourString + ":" + startMinString + " " + startTimeString);
            endEditText.setText(endHourString + ":" + endMinString + " " + endTimeString);
        }

        // The next-day hint shows only when the start is later than the end. Example: 23:00 to
        // 07:00 gives 1380 > 420, so it shows; equal times keep it hidden.
        nextDayTextView.setVisibility(startHour * 60 + startMinute <= endHour * 60 + endMinute ? View.INVISIBLE : View.VISIBLE);



        // Selections are only ever switched on here, never off, and only on the first call. For an
        // existing schedule its stored days are set on. For a new schedule today's day is set on.
        if (daysApplied)
        {
            return;
        }
        daysApplied = true;
        if (deviceTrigger != null)
        {

            // A stored day that matches no view's tag is ignored.
            if (deviceTrigger.getScheduledDays() != null)
            {
                for (String day : deviceTrigger.getScheduledDays())
                {
                    for (TextToggleView view : dayToggles ){
                        if (day.equals(view.getTag()))
                        {
                            view.setToggle(true);
                        }
                    }
                }
            }
        }
        else
        {
            // Today's weekday is mapped to the same day name used as a tag, so the matching view
            // is found whichever order the buttons were tagged in.
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

            String dayString = "";

            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    dayString = "SUNDAY";
                    break;
                case Calendar.MONDAY:
                    dayString = "MONDAY";
                    break;
                case Calendar.TUESDAY:
                    dayString = "TUESDAY";
                    break;
                case Calendar.WEDNESDAY:
                    dayString = "WEDNESDAY";
                    break;
                case Calendar.THURSDAY:
                    dayString = "THURSDAY";
                    break;
                case Calendar.FRIDAY:
                    dayString = "FRIDAY";
                    break;
                case Calendar.SATURDAY:
                    dayString = "SATURDAY";
                    break;
            }


            for (TextToggleView view : dayToggles )
            {
                if (dayString.equals(view.getTag()))
                {
                    view.setToggle(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_car_preferred_times);
        analytics = FirebaseAnalytics.getInstance(this);

        // is24Hour and locale are read before setupViews, which needs both.
        is24Hour = DateFormat.is24HourFormat(this);
        locale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
        // POSITION defaults to -1 when the extra is missing, which means a new schedule.
        selreRo = getIntent().getParcelableExtra("arg_ev_charger");
        position = getIntent().getIntExtra("POSITION",-1);

        if(position != -1)
        {
            // With no SelreRo or an empty trigger list, deviceTrigger stays null and the screen
            // behaves as it does for a new schedule, even when a position was given.
            if( selreRo != null && selreRo.getDeviceTriggers() != null && !selreRo.getDeviceTriggers().isEmpty())
                deviceTrigger = selreRo.getDeviceTriggers().get(position);
        }
        else
        {
            deviceTrigger = null;
        }

        if (deviceTrigger != null) {
            // Splits minutes since midnight. Example: 420 gives 420/60 = 7 and 420 - 7*60 = 0,
            // which is 07:00.
            startHour = deviceTrigger.getStartTime() / 60;
            startMinute = deviceTrigger.getStartTime() - startHour * 60;
            endHour = deviceTrigger.getEndTime() / 60;
            endMinute = deviceTrigger.getEndTime() - endHour * 60;

        }

        // After a recreation the saved times and position replace the values just derived. This
        // bundle holds only the four time values and the position.
        if (savedInstanceState != null) {
            startHour = savedInstanceState.getInt("start_time_hour");
            startMinute = savedInstanceState.getInt("start_time_min");
            endHour = savedInstanceState.getInt("end_time_hour");
            endMinute = savedInstanceState.getInt("end_time_min");
            position = savedInstanceState.getInt("POSITION");
        }


        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        // The title is set both on the action bar and on the toolbar's own title view.
        getSupportActionBar().setTitle(TranslationManager.getInstance().translate("API_SelreRo_Schedule"));

        toolbarTitleView = findViewById(ViewIds.toolbar_title_text_view);
        toolbarTitleView.setText(TranslationManager.getInstance().translate("API_SelreRo_Schedule"));

        // Both toolbar buttons are found here because setupViews attaches their listeners.
        saveButton = findViewById(ViewIds.toolbar_save_button);
        backButton = findViewById(ViewIds.toolbar_back_button);

        // When editing, save starts dimmed until something differs from the stored entry; a new
        // schedule keeps save enabled from the start.
        if (deviceTrigger != null)
        {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.2f);
        }
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled. It goes to onBackPressed, which does nothing in this
        // activity, and is reported as consumed.
        switch( item.getItemId() )
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads back from savedInstanceState.
        super.onSaveInstanceState(outState);
        outState.putInt("start_time_hour", startHour);
        outState.putInt("start_time_min", startMinute);
        outState.putInt("end_time_hour", endHour);
        outState.putInt("end_time_min", endMinute);
        outState.putInt("POSITION", position);
    }

    /**
     * Walks private fields by name through reflection: the dialog's mTimePicker, that picker's
     * mDelegate, then the delegate's hour, minute and separator views, each set to 60 dp text. A
     * lookup that finds nothing leaves the later steps skipped, so the dialog keeps its default
     * text.
     */
    private void enlargeTimePickerText(TimePickerDialog timePickerDialog)
    {
        // getDeclaredFields lists only the fields declared on the exact runtime class, not
        // inherited ones.
        Field f[] = timePickerDialog.getClass().getDeclaredFields();
        Object dpt = null;
        Object delegate = null;
        for (Field field : f) {
            if (field.getName().equals("mTimePicker"))
            {
                field.setAccessible(true);
                try {
                    dpt = field.get(timePickerDialog);
                } catch (IllegalAccessException e) {
                    // An access failure is printed and the walk goes on with a null value, which
                    // skips the later steps.
                    e.printStackTrace();
                }
                break;
            }
        }
        if (dpt != null)
        {
            f = dpt.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDelegate")) {
                    field.setAccessible(true);
                    try {
                        delegate = field.get(dpt);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        if (delegate != null)
        {
            f = delegate.getClass().getDeclaredFields();
            for (Field field : f) {
                // All three names are checked in one pass, so each matching view is resized on its
                // own.
                if (field.getName().equals("mHourView") || field.getName().equals("mMinuteView") || field.getName().equals("mSeparatorView")) {
                    field.setAccessible(true);
                    try {
                        TextView tv = (TextView) field.get(delegate);
                        // COMPLEX_UNIT_DIP makes 60 a density-independent size, so it scales with
                        // screen density.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
