/*
 * Compound view that shows one load-device schedule as a row: weekday labels with the scheduled
 * days highlighted, a time range or smart-saver summary, a smart-saver icon, an edit button and an
 * enable toggle. The constructor inflates the layout and wires the listeners once. bind must then
 * be called with a LoadDeviceTrigger before the toggle is used, because the label updates and the
 * toggle handler both read the stored schedule. Taps on the first row, the time area, the days
 * area and the edit button all reach onEditClickedListener; the toggle instead dims or restores
 * the details, notifies onScheduleStateChangedListener and records analytics.
 */
package com.evnelio.homeautomation.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.LoadDeviceTrigger;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoadControlScheduleView extends LinearLayout implements View.OnClickListener {

    /**
     * updateDayLabels fills this array in display order, starting from the first day of the week
     * for the settings locale rather than always from Sunday.
     */
    private TextView[] dayLabels = new TextView[7];
    private LinearLayout scheduleViewLayout;
    private LinearLayout firstRowLayout;
    private ImageView smartSaverImage;
    /**
     * Rebuilt on every updateTimeLabel call, so it follows the system's current 12/24-hour
     * setting.
     */
    private SimpleDateFormat timeFormat;
    private TextView timeLabel;
    private ImageButton editButton;
    private ToggleButton toggleButton;
    /**
     * Set by bind and null until then.
     */
    private LoadDeviceTrigger schedule;
    private Locale locale;
    private View.OnClickListener onEditClickedListener;
    private OnScheduleStateChangedListener onScheduleStateChangedListener;

    private FirebaseAnalytics firebaseAnalytics;

    public LoadControlScheduleView(Context context) {
        super(context);
        initViews();
    }

    public LoadDeviceTrigger getSchedule() {
        return schedule;
    }

    public View getScheduleViewLayout() {
        return scheduleViewLayout;
    }

    public ToggleButton getToggleButtonView() {
        return toggleButton;
    }

    /**
     * Shared handler for the row, the time wrapper, the days layout and the edit button. It passes
     * this whole view to the listener, not the child that was tapped.
     */
    @Override
    public void onClick(View view) {
        if (onEditClickedListener != null)
        onEditClickedListener.onClick(this);
    }

    public void setOnEditClickedListener(View.OnClickListener clickListener) {
        onEditClickedListener = clickListener;
    }

    public void setOnScheduleStateChangedListener(OnScheduleStateChangedListener listener) {
        onScheduleStateChangedListener = listener;
    }

    private void initViews() {
        firebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getContext());

        // Because inflate is given this view as root, it attaches the layout and returns the root,
        // so scheduleViewLayout is this LoadControlScheduleView itself.
        scheduleViewLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(LayoutRes.load_control_schedule_view, this);

        firstRowLayout = (LinearLayout) scheduleViewLayout.findViewById(ViewIds.first_row_layout);
        firstRowLayout.setOnClickListener(this);

        View smartSaverAndTimeLayout = scheduleViewLayout.findViewById(ViewIds.smartsaver_and_time_wrapper);
        smartSaverAndTimeLayout.setOnClickListener(this);

        View excessActiveDaysLayout = scheduleViewLayout.findViewById(ViewIds.excess_active_days_layout);
        excessActiveDaysLayout.setOnClickListener(this);

        editButton = (ImageButton) scheduleViewLayout.findViewById(ViewIds.schedule_edit_button);
        editButton.setOnClickListener(this);

        // The toggle is created in code, sized from the toggle dimension resources and appended to
        // the end of the first row. Its on/off text is empty, so only the background drawable
        // shows its state.
        toggleButton = new ToggleButton(getContext());
        LinearLayout.LayoutParams params = new LayoutParams((int) getResources().getDimension(DimenRes.load_control_toggle_width), (int) getResources().getDimension(DimenRes.load_control_toggle_height));
        toggleButton.setLayoutParams(params);
        toggleButton.setTextOff("");
        toggleButton.setTextOn("");
        toggleButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.schedule_toggle));
        toggleButton.setGravity(Gravity.CENTER_VERTICAL);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled schedule shows its details at 30% opacity. bind applies the same
                // rule, so the state at bind time matches the state after a tap.
                scheduleViewLayout.findViewById(ViewIds.smartsaver_and_time_wrapper).setAlpha(toggleButton.isChecked() ? 1.0f : 0.3f);
                scheduleViewLayout.findViewById(ViewIds.excess_active_days_layout).setAlpha(toggleButton.isChecked() ? 1.0f : 0.3f);
            if (onScheduleStateChangedListener != null) {
                // schedule.getId() needs bind to have run first.
                onScheduleStateChangedListener.onStateChanged(schedule.getId(), toggleButton.isChecked());
            }

                // add event to HA analytics
                Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Home Automation", "Change Schedule State");
                builder.setLabel(toggleButton.isChecked() ? "ENABLE" : "DISABLE");
                tracker.send(builder.build());

                Bundle analytics = new Bundle();
                analytics.putString("action", toggleButton.isChecked() ? "ENABLE" : "DISABLE");
                firebaseAnalytics.logEvent("HA_Change_Schedule_State", analytics);
            }
        });
        firstRowLayout.addView(toggleButton);

        smartSaverImage = (ImageView) scheduleViewLayout.findViewById(ViewIds.schedule_smart_saver_image);
        // The locale comes from the app settings, not necessarily the device default, and it
        // controls weekday names and time formats.
        locale = SettingsPrefs.getInstance().getLocaleObject(getContext());
        timeLabel = (TextView) scheduleViewLayout.findViewById(ViewIds.schedule_time_label);
    }

    private void updateDayLabels() {
        // Example: for a Monday-first locale, cal moves to this week's Monday, and the loop labels
        // MON through SUN, moving forward one day per label.
        Calendar cal = Calendar.getInstance(locale);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", locale);
        // Scheduled days are compared as uppercased US English full names whatever the display
        // locale, so on Wednesday the check is contains("WEDNESDAY").
        SimpleDateFormat daysOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // The ids are looked up again on each call; findViewById searches this view's own
        // hierarchy.
        dayLabels[0] = (TextView) findViewById(ViewIds.day1_schedule);
        dayLabels[1] = (TextView) findViewById(ViewIds.day2_schedule);
        dayLabels[2] = (TextView) findViewById(ViewIds.day3_schedule);
        dayLabels[3] = (TextView) findViewById(ViewIds.day4_schedule);
        dayLabels[4] = (TextView) findViewById(ViewIds.day5_schedule);
        dayLabels[5] = (TextView) findViewById(ViewIds.day6_schedule);
        dayLabels[6] = (TextView) findViewById(ViewIds.day7_schedule);

        for (TextView dayView : dayLabels) {
            dayView.setText(dateFormat.format(cal.getTime()).toUpperCase());
            // Only days found in getScheduledDays get the active color and bold style.
            if (schedule.getScheduledDays().contains(daysOfWeekFormat.format(cal.getTime()).toUpperCase(Locale.US))) {
                dayView.setTextColor(ContextCompat.getColor(AppSession.getInstance().getContext(), ColorResources.load_control_active_day));
                dayView.setTypeface(null, Typeface.BOLD);
            }
            // Adding to DAY_OF_WEEK rolls over into the next week when needed, so the seven labels
            // show seven consecutive, distinct days.
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    /**
     * Schedule times are minutes after midnight. For example, endTime 1050 gives 1050/60 = 17
     * hours and 1050%60 = 30 minutes, shown as 17:30 or 05:30 PM.
     */
    private void updateTimeLabel() {
        if (android.text.format.DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            timeFormat = new SimpleDateFormat("HH:mm", locale);
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a", locale);
        }
        // Only the hour and minute are set on today's calendar; the date does not matter because
        // only the time is formatted.
        Calendar cal = Calendar.getInstance();
        // Smart saver: the label is a translated template filled with the minimum on-duration
        // split into hours and minutes (150 gives "2" and "30") and with the formatted end time,
        // which is passed twice.
        if (schedule.getSmartSaver()) {
            int onDurationHours = schedule.getMinOnDuration() / 60;
            int onDurationMinutes = schedule.getMinOnDuration() % 60;
            int endHours = schedule.getEndTime() / 60;
            int endMinutes = schedule.getEndTime() % 60;
            cal.set(Calendar.HOUR_OF_DAY, endHours);
            cal.set(Calendar.MINUTE, endMinutes);
            timeLabel.setText(TranslationManager.getInstance()
                    .format("API_LoadControl_Schedule_Smart_Saver_Time_Description", Integer.toString(onDurationHours), Integer.toString(onDurationMinutes),
                            timeFormat.format(cal.getTime()), timeFormat.format(cal.getTime())));
        } else {
            // Regular schedule: the start time is written first with a trailing dash, then the end
            // time is appended, for example 08:00 - 17:30.
            int startHours = schedule.getStartTime() / 60;
            int startMinutes = schedule.getStartTime() % 60;
            cal.set(Calendar.HOUR_OF_DAY, startHours);
            cal.set(Calendar.MINUTE, startMinutes);
            timeLabel.setText(timeFormat.format(cal.getTime()) + " - ");
            int endHours = schedule.getEndTime() / 60;
            int endMinutes = schedule.getEndTime() % 60;
            cal.set(Calendar.HOUR_OF_DAY, endHours);
            cal.set(Calendar.MINUTE, endMinutes);
            timeLabel.setText(timeLabel.getText() + timeFormat.format(cal.getTime()));
        }
    }

    /**
     * Stores the schedule and refreshes every part of the view from it. hideButton hides the whole
     * first row, and that row holds the toggle.
     */
    public void bind(LoadDeviceTrigger schedule, String applianceDisplayName, boolean hideButton) {
        this.schedule = schedule;
        // setChecked does not fire the toggle's OnClickListener, so binding sends no state-change
        // callback and no analytics.
        toggleButton.setChecked(schedule.getEnable());
        firstRowLayout.setVisibility(hideButton ? GONE : VISIBLE);
        scheduleViewLayout.findViewById(ViewIds.smartsaver_and_time_wrapper).setAlpha(toggleButton.isChecked() ? 1.0f : 0.3f);
        scheduleViewLayout.findViewById(ViewIds.excess_active_days_layout).setAlpha(toggleButton.isChecked() ? 1.0f : 0.3f);
        smartSaverImage.setImageResource(schedule.getSmartSaver() ? DrawableIds.smart_active : DrawableIds.smart_inactive);
        updateDayLabels();
        updateTimeLabel();
    }

    /**
     * Called after each user tap with the schedule id and the toggle's new checked state.
     */
    public interface OnScheduleStateChangedListener {
        void onStateChanged(int scheduleId, Boolean isChecked);
    }

}
