/*
 * Dialog-styled screen where the user picks a load-control timer for one reporter: no timer, 30,
 * 60, 90 or 120 minutes, or a custom hours-and-minutes value, returned to the caller in the result
 * intent. The last choice per reporter is read from a JSON map in SharedPreferences and
 * highlighted in onResume. A ten-second countdown then runs on that option's progress bar; if it
 * runs out with no selection, the same option is clicked in code so it is applied automatically.
 * Each confirmed choice goes through finishWithTimer and saveSelectedTimer. progressTimer carries
 * the remaining countdown across rotation, and onStop resets it when the screen really leaves.
 */
package com.evnelio.homeautomation.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnelio.common.ui.ViewFonts.TextViewFonts.OpenSansBoldTextView;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.HashMap;
import java.util.Map;

public class LoadControlTimerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances. It is true only between onResume and
     * onPause/onStop, and auto-selection fires only while it is true.
     */
    public static boolean isForeground;
    /**
     * Only one countdown exists at a time. startCountdown cancels the previous one, and
     * onBackPressed, onPause and onStop cancel it so its onFinish cannot auto-select later.
     */
    public CountDownTimer countDownTimer;
    /**
     * Set once the custom option is tapped; it keeps the countdown's onFinish from applying a
     * preset afterward.
     */
    boolean customTimerSelected = false;
    /**
     * True after any option is tapped; onFinish checks it so an auto-selection never follows a
     * manual one.
     */
    boolean selectionMade = false;
    private Tracker analyticsTracker;
    private FirebaseAnalytics firebaseAnalytics;
    private TextView headlineText;
    private LinearLayout timerWrapper;
    private ImageView noTimerImage;
    private ImageView image30Min;
    private ImageView image60Min;
    private ImageView image90Min;
    private ImageView image120Min;
    private ImageView customTimerImage;
    private TextView noTimerText;
    private TextView text30Min;
    private TextView text60Min;
    private TextView text90Min;
    private TextView text120Min;
    private TextView customTimerText;
    private LinearLayout noTimerWrapper;
    private LinearLayout wrapper30Min;
    private LinearLayout wrapper60Min;
    private LinearLayout wrapper90Min;
    private LinearLayout wrapper120Min;
    private LinearLayout customWrapper;
    /**
     * Sent as the analytics value and label; the intent default is 0 when no site_id extra is
     * given.
     */
    private Long siteId;
    /**
     * Key of this reporter's entry in the saved timer map; it defaults to 0 without a reporter_id
     * extra.
     */
    private Long reporterId;
    private LinearLayout customActionButton;
    private LinearLayout pickersWrapper;
    private NumberPicker hourPicker;
    private NumberPicker minutesPicker;
    /**
     * Position from the launching intent, echoed back in every result so the caller can match the
     * answer to its row; -1 if absent.
     */
    private int position;
    private OpenSansBoldTextView customCancelButton;
    private OpenSansBoldTextView customSetButton;
    private OpenSansBoldTextView cancelButton;
    private LinearLayout customViewWrapper;
    /**
     * Minutes of the chosen timer, with -1 meaning no timer; any value other than -1, 30, 60, 90
     * or 120 is treated as custom by showSelectedTimer.
     */
    private Integer selectedTimer;
    /**
     * Milliseconds left in the auto-select countdown. 10000 means a full, unstarted countdown, and
     * the preset branches of onClick log a MANUAL event only when the value differs from 10000.
     */
    private Integer progressTimer;

    /**
     * Converts the pickers to total minutes, for example 1 hour and 30 minutes gives 90, within a
     * range of 0 to 1439. A custom 90 is stored like the 90-minute preset and is later shown as
     * that preset.
     */
    private Integer getPickedMinutes() {
        return hourPicker.getValue() * 60 + minutesPicker.getValue();
    }

    private void initViews() {
        position = getIntent().getIntExtra("position", -1);
        siteId = getIntent().getLongExtra("site_id", 0L);
        reporterId = getIntent().getLongExtra("reporter_id", 0L);
        timerWrapper = (LinearLayout) findViewById(ViewIds.load_timer_wrapper);
        // Dialog width is the screen width minus a pixel margin, 200 in portrait and 600 in
        // landscape; a 1080-pixel-wide portrait screen gives 880.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            timerWrapper.getLayoutParams().width = AndroidUiUtils.getScreenWidth((Context) this) - 200;
        } else {
            timerWrapper.getLayoutParams().width = AndroidUiUtils.getScreenWidth((Context) this) - 600;
        }
        noTimerImage = (ImageView) findViewById(ViewIds.load_timer_image_no_timer);
        image30Min = (ImageView) findViewById(ViewIds.load_timer_image_30_min);
        image60Min = (ImageView) findViewById(ViewIds.load_timer_image_60_min);
        image90Min = (ImageView) findViewById(ViewIds.load_timer_image_90_min);
        image120Min = (ImageView) findViewById(ViewIds.load_timer_image_120_min);
        customTimerImage = (ImageView) findViewById(ViewIds.load_timer_image_custom_timer);
        noTimerText = (TextView) findViewById(ViewIds.load_timer_text_no_timer);
        text30Min = (TextView) findViewById(ViewIds.load_timer_text_30_min);
        text60Min = (TextView) findViewById(ViewIds.load_timer_text_60_min);
        text90Min = (TextView) findViewById(ViewIds.load_timer_text_90_min);
        text120Min = (TextView) findViewById(ViewIds.load_timer_text_120_min);
        customTimerText = (TextView) findViewById(ViewIds.load_timer_text_custom_timer);
        customCancelButton = (OpenSansBoldTextView) findViewById(ViewIds.load_timer_custom_cancel_button);
        customSetButton = (OpenSansBoldTextView) findViewById(ViewIds.load_timer_custom_set_button);
        customCancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        customSetButton.setText(TranslationManager.getInstance().translate("API_LoadControl_Timer_Set_Timer"));
        cancelButton = (OpenSansBoldTextView) findViewById(ViewIds.load_timer_cancel_button);
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        pickersWrapper = (LinearLayout) findViewById(ViewIds.load_timer_pickers_wrapper);
        customActionButton = (LinearLayout) findViewById(ViewIds.load_timer_custom_action_button);
        customViewWrapper = (LinearLayout) findViewById(ViewIds.load_timer_custom_view_wrapper);
        headlineText = (TextView) findViewById(ViewIds.load_control_timer_headline);

        noTimerWrapper = (LinearLayout) findViewById(ViewIds.load_timer_no_timer_wrapper);
        wrapper30Min = (LinearLayout) findViewById(ViewIds.load_timer_30_min_wrapper);
        wrapper60Min = (LinearLayout) findViewById(ViewIds.load_timer_60_min_wrapper);
        wrapper90Min = (LinearLayout) findViewById(ViewIds.load_timer_90_min_wrapper);
        wrapper120Min = (LinearLayout) findViewById(ViewIds.load_timer_120_min_wrapper);
        customWrapper = (LinearLayout) findViewById(ViewIds.load_timer_custom_wrapper);

        hourPicker = (NumberPicker) this.findViewById(ViewIds.load_timer_hour_picker);
        // Hours run 0 to 23 and minutes 0 to 59, both wrap around, and both format with two
        // digits, so 5 shows as 05.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        minutesPicker = (NumberPicker) this.findViewById(ViewIds.load_timer_minutes_picker);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setWrapSelectorWheel(true);
        minutesPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });
        // localize uses the text views found above, so it must run after them.
        localize();
    }

    /**
     * Reads the saved map from the "timer;" key and takes this reporter's entry. An empty
     * preference, unparsable JSON or a missing entry all leave -1, which the countdown then
     * auto-applies as no timer.
     */
    private void loadSavedTimer() {
        SharedPreferences sharedPref = this.getSharedPreferences("SavedSelectedTimer", Context.MODE_PRIVATE);
        Integer timer = -1;
        Gson gson = new Gson();
        // The key, including its semicolon, must match the one written in saveSelectedTimer.
        String json = sharedPref.getString("timer;", "");
        try {
            if (!TextUtils.isEmpty(json)) {
                Map<Long, Integer> timers = gson.fromJson(json, new TypeToken<Map<Long, Integer>>() {
                }.getType());
                if (null != timers || !json.equalsIgnoreCase("")) {
                    if (null != timers.get(reporterId)) {
                        timer = timers.get(reporterId);
                    }
                }
            }
        } catch (Exception ignored) {

        }
        selectedTimer = timer;
    }

    /**
     * Puts the five preset options back to their idle drawable and gray text and hides their
     * progress bars; the custom option is left as it is.
     */
    private void resetTimerIcons() {
        noTimerImage.setImageDrawable(getResources().getDrawable(DrawableIds.timer_up));
        noTimerText.setTextColor(getResources().getColor(ColorResources.darker_label_text_gray));

        image30Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_30_up));
        text30Min.setTextColor(getResources().getColor(ColorResources.darker_label_text_gray));

        image60Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_60_up));
        text60Min.setTextColor(getResources().getColor(ColorResources.darker_label_text_gray));

        image90Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_90_up));
        text90Min.setTextColor(getResources().getColor(ColorResources.darker_label_text_gray));

        image120Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_120_up));
        text120Min.setTextColor(getResources().getColor(ColorResources.darker_label_text_gray));

        findViewById(ViewIds.progressbar_no_timer).setVisibility(View.GONE);
        findViewById(ViewIds.progressbar_30_min).setVisibility(View.GONE);
        findViewById(ViewIds.progressbar_60_min).setVisibility(View.GONE);
        findViewById(ViewIds.progressbar_90_min).setVisibility(View.GONE);
        findViewById(ViewIds.progressbar_120_min).setVisibility(View.GONE);
    }

    /**
     * Fills the headline and option labels from TranslationManager; the four durations share one
     * format key with the minute count as its argument.
     */
    private void localize() {
        TranslationManager tr = TranslationManager.getInstance();
        headlineText.setText(tr.translate("API_LoadControl_Timer_Set_Timer"));
        noTimerText.setText(tr.translate("API_LoadControl_Timer_No_Timer"));
        text30Min.setText(tr.format("API_LoadControl_Timer_MINUTES_DURATION", Integer.toString(30)));
        text60Min.setText(tr.format("API_LoadControl_Timer_MINUTES_DURATION", Integer.toString(60)));
        text90Min.setText(tr.format("API_LoadControl_Timer_MINUTES_DURATION", Integer.toString(90)));
        text120Min.setText(tr.format("API_LoadControl_Timer_MINUTES_DURATION", Integer.toString(120)));
        customTimerText.setText(tr.translate("API_LoadControl_Timer_Custom_Timer"));
    }

    /**
     * Grows the view's height from its current value to 150 dp, converted to pixels by
     * AndroidUiUtils.dpToPx, over 100 ms. When the animation starts, the bottom cancel button is
     * hidden and the pickers and their cancel/set row appear.
     */
    public void expandNumberPicker(final View v) {
        final int viewHeight = v.getHeight();
        final int numpickerFinalHeight = (int) AndroidUiUtils.dpToPx(150.0F, getBaseContext());
        ValueAnimator mAnimator = createHeightAnimator(viewHeight, numpickerFinalHeight, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                cancelButton.setVisibility(View.GONE);
                pickersWrapper.setVisibility(View.VISIBLE);
                customActionButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        mAnimator.start();
    }

    @Override
    public void onBackPressed() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", position);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != ViewIds.load_timer_custom_cancel_button && v.getId() != ViewIds.load_timer_cancel_button) {
            if (AndroidUiUtils.notifyNoInternetDefault()) {
                return;
            }
        }
        if (v.getId() == ViewIds.load_timer_no_timer_wrapper) {
            // Countdown ticks lower progressTimer below 10000, so a tap during the countdown logs
            // MANUAL. The auto path resets it to 10000 first and logs AUTO instead.
            if (progressTimer != 10000) {
                EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                e.setLabel("MANUAL");
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "MANUAL");
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Timer", bundle);
            }
            selectionMade = true;
            // finish only schedules teardown, so the save on the next line still runs. -1 is
            // stored for no timer, while the result simply has no timer extra.
            finishWithTimer(null);
            saveSelectedTimer(-1);
            customTimerSelected = false;
        } else if (v.getId() == ViewIds.load_timer_30_min_wrapper) {
            if (progressTimer != 10000) {
                EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                e.setLabel("MANUAL");
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "MANUAL");
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Timer", bundle);
            }
            selectionMade = true;
            finishWithTimer(30);
            saveSelectedTimer(30);
            customTimerSelected = false;
        } else if (v.getId() == ViewIds.load_timer_60_min_wrapper) {
            if (progressTimer != 10000) {
                EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                e.setLabel("MANUAL");
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "MANUAL");
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Timer", bundle);
            }
            selectionMade = true;
            finishWithTimer(60);
            saveSelectedTimer(60);
            customTimerSelected = false;
        } else if (v.getId() == ViewIds.load_timer_90_min_wrapper) {
            if (progressTimer != 10000) {
                EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                e.setLabel("MANUAL");
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "MANUAL");
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Timer", bundle);
            }
            selectionMade = true;
            finishWithTimer(90);
            saveSelectedTimer(90);
            customTimerSelected = false;
        } else if (v.getId() == ViewIds.load_timer_120_min_wrapper) {
            if (progressTimer != 10000) {
                EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                e.setLabel("MANUAL");
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", "MANUAL");
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Timer", bundle);
            }
            selectionMade = true;
            finishWithTimer(120);
            saveSelectedTimer(120);
            customTimerSelected = false;
        } else if (v.getId() == ViewIds.load_timer_custom_wrapper) {
            selectionMade = true;
            customTimerSelected = true;
            customTimerImage.setImageDrawable(getResources().getDrawable(DrawableIds.timer_custom_active));
            customTimerText.setTextColor(getResources().getColor(ColorResources.action_red));
            resetTimerIcons();
            expandNumberPicker(customViewWrapper);
            selectedTimer = getPickedMinutes();
        } else if (v.getId() == ViewIds.load_timer_custom_set_button) {
            cancelButton.setVisibility(View.GONE);
            selectedTimer = getPickedMinutes();
            // A zero duration is rejected with a message and the dialog stays open for another
            // choice.
            if (selectedTimer == 0) {
                AppLogger.showMessage(this, "Timer must be greater than zero");
                return;
            } else {
                // Custom values are logged after saving, under their own event with the minutes as
                // the action.
                finishWithTimer(selectedTimer);
                saveSelectedTimer(selectedTimer);
                EventBuilder e = new EventBuilder("Home Automation", "Set Custom Timer");
                e.setLabel(selectedTimer.toString());
                e.setValue(siteId);
                analyticsTracker.send(e.build());

                Bundle bundle = new Bundle();
                bundle.putString("action", selectedTimer.toString());
                bundle.putString("label", "" + siteId);
                firebaseAnalytics.logEvent("HA_Set_Custom_Timer", bundle);
            }
        } else if (v.getId() == ViewIds.load_timer_custom_cancel_button) {
            onBackPressed();
        } else if (v.getId() == ViewIds.load_timer_cancel_button) {
            onBackPressed();
        }
        // Every handled click, including a cancel, resets the countdown to its full length.
        progressTimer = 10000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window has no title. FLAG_NOT_TOUCH_MODAL lets touches outside reach the windows
        // behind, and FLAG_WATCH_OUTSIDE_TOUCH delivers them as ACTION_OUTSIDE so onTouchEvent can
        // close the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activity_load_timer_dialog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // initViews must run before the listeners are attached, since it looks up every view used
        // below.
        initViews();
        selectionMade = false;
        analyticsTracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        noTimerWrapper.setOnClickListener(this);
        wrapper30Min.setOnClickListener(this);
        wrapper60Min.setOnClickListener(this);
        wrapper90Min.setOnClickListener(this);
        wrapper120Min.setOnClickListener(this);
        customWrapper.setOnClickListener(this);
        customCancelButton.setOnClickListener(this);
        customSetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // After a rotation, the remaining milliseconds and the choice come back from the bundle so
        // the countdown resumes rather than restarts. A fresh start uses the full 10 seconds and
        // the persisted choice.
        if (savedInstanceState != null) {
            progressTimer = savedInstanceState.getInt("progressTimer");
            selectedTimer = savedInstanceState.getInt("selected_timer", -1);
        } else {
            progressTimer = 10000;
            loadSavedTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here keeps the countdown from finishing while another screen covers this one;
        // progressTimer keeps the value of its last tick.
        isForeground = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the remaining milliseconds and the chosen minutes that onCreate reads back after
        // a configuration change.
        outState.putInt("progressTimer", progressTimer);
        outState.putInt("selected_timer", selectedTimer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Highlights the saved option and, for a preset, starts the countdown from progressTimer.
        if (null != selectedTimer) {
            showSelectedTimer(selectedTimer);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        // Only a real stop resets the countdown, so returning from the background shows a full 10
        // seconds while a rotation keeps the remaining time.
        if (!isChangingConfigurations())
            progressTimer = 10000;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the dialog window closes it
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            onBackPressed();
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Presets get their active icon, red text and a countdown on their own progress bar. Any other
     * value is a custom timer, shown by opening the pickers at its hours and minutes (135 gives 2
     * and 15) with no countdown, so a saved custom timer is never applied automatically.
     */
    private void showSelectedTimer(final Integer selectedTimer) {
        switch (selectedTimer) {
            case -1: {
                noTimerImage.setImageDrawable(getResources().getDrawable(DrawableIds.timer_active));
                noTimerText.setTextColor(getResources().getColor(ColorResources.action_red));
                startCountdown(ViewIds.progressbar_no_timer, selectedTimer);
                break;
            }
            case 30: {
                image30Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_30_active));
                text30Min.setTextColor(getResources().getColor(ColorResources.action_red));
                startCountdown(ViewIds.progressbar_30_min, selectedTimer);
                break;
            }
            case 60: {
                image60Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_60_active));
                text60Min.setTextColor(getResources().getColor(ColorResources.action_red));
                startCountdown(ViewIds.progressbar_60_min, selectedTimer);
                break;
            }
            case 90: {
                image90Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_90_active));
                text90Min.setTextColor(getResources().getColor(ColorResources.action_red));
                startCountdown(ViewIds.progressbar_90_min, selectedTimer);
                break;
            }
            case 120: {
                image120Min.setImageDrawable(getResources().getDrawable(DrawableIds.timer_120_active));
                text120Min.setTextColor(getResources().getColor(ColorResources.action_red));
                startCountdown(ViewIds.progressbar_120_min, selectedTimer);
                break;
            }

            default: {
                expandNumberPicker(customViewWrapper);
                customTimerImage.setImageDrawable(getResources().getDrawable(DrawableIds.timer_custom_active));
                customTimerText.setTextColor(getResources().getColor(ColorResources.action_red));
                hourPicker.setValue(selectedTimer / 60);
                minutesPicker.setValue(selectedTimer % 60);
                break;
            }
        }
    }

    /**
     * Returns result code 2 with the position. A null timer leaves out the "timer" extra, which is
     * how no timer is reported.
     */
    private void finishWithTimer(Integer timer) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position", position);
        if (timer != null) {
            returnIntent.putExtra("timer", timer);
        }
        setResult(2, returnIntent);
        finish();
    }

    /**
     * Each frame writes the animated value into the view's layout height and reassigns the params
     * so the view is laid out again.
     */
    private ValueAnimator createHeightAnimator(final int start, final int end, final View view) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final int value = (Integer) animation.getAnimatedValue();
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Shows the option's progress bar with 1000 steps and starts a countdown of progressTimer
     * milliseconds that ticks every 100 ms.
     */
    private void startCountdown(final Integer progressId, final Integer selectedTimer) {
        final ProgressBar progressBar = ((ProgressBar) findViewById(progressId));
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(1000);
        progressBar.setMax(1000);
        progressBar.setIndeterminate(false);

        // Only one countdown may run, or an older one could auto-select a different option.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(progressTimer, 100L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Stored so a rotation can resume from here. Progress is the milliseconds divided
                // by 10, so 7500 ms left shows 750 of 1000.
                progressTimer = (int) millisUntilFinished;
                progressBar.setProgress(Math.round(progressTimer / 10));
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the preselected timer automatically when the user made no choice in time
                        if (!customTimerSelected && !selectionMade && isForeground) {
                            EventBuilder e = new EventBuilder("Home Automation", "Set Timer");
                            e.setLabel("AUTO");
                            e.setValue(siteId);
                            analyticsTracker.send(e.build());

                            Bundle bundle = new Bundle();
                            bundle.putString("action", "AUTO");
                            bundle.putString("label", "" + String.valueOf(siteId));
                            firebaseAnalytics.logEvent("HA_Set_Timer", bundle);

                            // Resetting to 10000 before the simulated click makes onClick skip the
                            // MANUAL event, since AUTO was just logged.
                            progressTimer = 10000;
                            switch (selectedTimer) {
                                case -1: {
                                    onClick(noTimerWrapper);
                                    break;
                                }
                                case 30: {
                                    onClick(wrapper30Min);
                                    break;
                                }
                                case 60: {
                                    onClick(wrapper60Min);
                                    break;
                                }
                                case 90: {
                                    onClick(wrapper90Min);
                                    break;
                                }
                                case 120: {
                                    onClick(wrapper120Min);
                                    break;
                                }
                                // A custom value never starts a countdown, so nothing is clicked
                                // here.
                                default:
                                    break;

                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Read-modify-write of the whole map: other reporters' entries are kept and only this
     * reporter's entry is replaced, then the map is written synchronously with commit. It also
     * updates the in-memory selectedTimer. If the stored JSON cannot be parsed, the exception is
     * swallowed and nothing is written.
     */
    private synchronized void saveSelectedTimer(final Integer selectedTimer) {
        this.selectedTimer = selectedTimer;
        SharedPreferences sharedPref = this.getSharedPreferences("SavedSelectedTimer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        Map<Long, Integer> timers = new HashMap<>();
        String json = sharedPref.getString("timer;", "");
        try {
            if (!TextUtils.isEmpty(json)) {
                timers = gson.fromJson(json, new TypeToken<Map<Long, Integer>>() {
                }.getType());
                if (null == timers) {
                    timers = new HashMap<>();
                }
            }
            timers.put(reporterId, selectedTimer);
            editor.putString("timer;", gson.toJson(timers));
            editor.commit();
        } catch (Exception ignored) {
        }

    }
}
