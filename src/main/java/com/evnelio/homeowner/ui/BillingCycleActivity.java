/*
 * Lets the user choose how a site's billing period is split (calendar months, rolling months or
 * rolling days), its start date and its length, then posts the choice to the server and returns it
 * to the caller. Three collapsible panels hold the type radios, a date picker and an interval
 * list; their full heights are measured once and reused for expand animations. The shared
 * BillingCycleData object is edited in place by the listeners and helpers, and after a successful
 * save it is handed back in the result intent. Selection, start date and panel visibility are kept
 * across recreation through the saved-state bundle.
 */
package com.evnelio.homeowner.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.fieldOverview.BillingPeriodFieldOverview;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.adapters.BillingIntervalAdapter;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.AnalyticsTracker;
import app.chart.ToastHelper;
import app.chart.TranslationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingCycleActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Keys shared by the launching intent and the saved-state bundle. The intent supplies
     * ARG_ENERGY_SPAN, ARG_SITE_ID and ARG_BILLING_CYCLE_DATA; the bundle stores the span under
     * ARG_ENERGY_SPAN_INFO instead. ARG_BILLING_CYCLE_DATA is also the extra name in the result
     * intent.
     */
    private static final String ARG_BILLING_CYCLE_DATA = "billing_cycle_data";
    private static final String ARG_BILLING_STATE = "billing_state";
    private static final String ARG_BILLING_CALENDAR = "time_picker";
    private static final String ARG_EVERY_INTERVAL = "every_time_interval";
    private static final String ARG_ENERGY_SPAN = "arg_energy_span";
    private static final String ARG_ENERGY_SPAN_INFO = "energy_span_info";
    private static final String ARG_SITE_ID = "site_id";

    /**
     * Keys for whether each panel was open, written in onSaveInstanceState and read only by
     * setupViews on the restore path.
     */
    private static final String ARG_OPTIONS_BILLING_OPTIONS_VISIBLE = "billing_options_visibility";
    private static final String ARG_OPTIONS_STARTS_OPTIONS_VISIBLE = "stars_options_visibility";
    private static final String ARG_OPTIONS_EVERY_OPTIONS_VISIBLE = "every_options_visibility";

    /**
     * One of "calendarMonths", "rollingMonths" or "rollingDays"; every branch in the class
     * compares against these exact strings, and it is replaced by the state stored in
     * billingCycleData when one is passed in.
     */
    private String billingState = "calendarMonths";
    /**
     * The chosen start of the period, kept in GMT so the date picker fields, the formatted label
     * and the millis sent to the server agree on the same calendar day.
     */
    private Calendar startPeriodCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private EnergySpanInfo energySpanInfo;
    private Long siteId;
    private BillingCycleData billingCycleData;
    /**
     * Set only after the server accepts the save; onBackPressed uses it to decide whether to
     * attach the edited data to the result.
     */
    private boolean saveSucceeded = false;

    private LinearLayout pageWrapper;
    private ProgressBar progressBar;
    private TextView saveButton;

    private LinearLayout firstOptionWrapper;
    private LinearLayout secondOptionWrapper;
    private LinearLayout thirdOptionWrapper;
    private LinearLayout billingOptionsWrapper;
    private ImageView firstSelectionRadio;
    private ImageView secondSelectionRadio;
    private ImageView thirdSelectionRadio;
    private TextView billingCycleValue;

    private LinearLayout startsOptionsWrapper;
    private TextView startsValue;
    private DatePicker datePicker;

    private LinearLayout everyOptionsWrapper;
    private TextView everyValue;
    private RecyclerView everyRecyclerView;
    /**
     * Display labels for the interval list; index i stands for a length of i + 1 units, so the
     * chunk size maps to index chunkSize - 1.
     */
    private ArrayList<String> everyIntervals;
    private LinearLayoutManager layoutManager;

    /**
     * Full heights of the three panels, measured once on a fresh start. Being static, they outlive
     * a recreated activity, which is why the restore path collapses panels without measuring again
     * and still expands them to these heights.
     */
    private static int billingOptionsHeight;
    private static int startsOptionsHeight;
    private static int everyOptionsHeight;

    private com.google.android.gms.analytics.Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_cycle);

        analyticsTracker = AnalyticsTracker.getInstance().getTracker();

        // On recreation everything comes from the bundle, and the "Tab Pressed" analytics hit is
        // sent only on a fresh start. getLong returns 0 if the site id key is absent.
        if (savedInstanceState != null) {
            billingState = savedInstanceState.getString(ARG_BILLING_STATE);
            startPeriodCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            startPeriodCalendar.setTimeInMillis(savedInstanceState.getLong(ARG_BILLING_CALENDAR));
            everyIntervals = savedInstanceState.getStringArrayList(ARG_EVERY_INTERVAL);
            energySpanInfo = savedInstanceState.getParcelable(ARG_ENERGY_SPAN_INFO);
            billingCycleData = savedInstanceState.getParcelable(ARG_BILLING_CYCLE_DATA);
            siteId = savedInstanceState.getLong(ARG_SITE_ID);
        } else {
            com.google.android.gms.analytics.HitBuilders.EventBuilder events = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Tabs", "Tab Pressed");
            events.setLabel("Billing Cycle");
            analyticsTracker.send(events.build());

            // energySpanInfo is dereferenced without a null check in initDatePicker and
            // updateSpanDates, so the launching intent must carry it.
            energySpanInfo = getIntent().getParcelableExtra(ARG_ENERGY_SPAN);
            siteId = getIntent().getLongExtra(ARG_SITE_ID,0);
            billingCycleData = getIntent().getParcelableExtra(ARG_BILLING_CYCLE_DATA);
        }
        // setupViews runs after the fields above are filled because it reads billingCycleData and
        // billingState to draw the initial selection.
        setupViews(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_BILLING_STATE, billingState);
        // Only the millis are saved; onCreate rebuilds a GMT Calendar around them.
        outState.putLong(ARG_BILLING_CALENDAR, startPeriodCalendar.getTimeInMillis());
        outState.putStringArrayList(ARG_EVERY_INTERVAL, everyIntervals);
        outState.putParcelable(ARG_ENERGY_SPAN_INFO, energySpanInfo);
        outState.putParcelable(ARG_BILLING_CYCLE_DATA, billingCycleData);
        outState.putLong(ARG_SITE_ID, siteId);

        // A panel counts as open if its current height is above zero, so one caught mid-animation
        // is saved as open.
        outState.putBoolean(ARG_OPTIONS_BILLING_OPTIONS_VISIBLE, billingOptionsWrapper.getHeight() > 0);
        outState.putBoolean(ARG_OPTIONS_STARTS_OPTIONS_VISIBLE, startsOptionsWrapper.getHeight() > 0);
        outState.putBoolean(ARG_OPTIONS_EVERY_OPTIONS_VISIBLE, everyOptionsWrapper.getHeight() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is RESULT_OK in both cases; the caller can tell a saved change only by the
        // presence of the billing cycle extra.
        if (saveSucceeded) {
            intent.putExtra(ARG_BILLING_CYCLE_DATA, billingCycleData);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tapping a header toggles its own panel and collapses the other two, so at most one panel
        // is left open. Tapping a type option changes the state and rebuilds the dependent views.
        switch (v.getId()) {
            case R.id.billing_wrapper:
                toggleOptions(billingOptionsWrapper, billingOptionsHeight, billingOptionsWrapper.getHeight() > 0, null, null);

                if (startsOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(startsOptionsWrapper, 200, null);
                }

                if (everyOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(everyOptionsWrapper, 200, null);
                }
                break;
            case R.id.starts_wrapper:
                toggleOptions(startsOptionsWrapper, startsOptionsHeight, startsOptionsWrapper.getHeight() > 0, null, null);

                if (billingOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(billingOptionsWrapper, 200, null);
                }

                if (everyOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(everyOptionsWrapper, 200, null);
                }
                break;
            case R.id.every_wrapper:
                // Only the interval panel passes a listener, which scrolls the list to the current
                // selection after it expands.
                toggleOptions(everyOptionsWrapper, everyOptionsHeight, everyOptionsWrapper.getHeight() > 0, scrollToEndListener, null);

                if (billingOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(billingOptionsWrapper, 200, null);
                }

                if (startsOptionsWrapper.getHeight() > 0) {
                    AndroidUiUtils.collapseView(startsOptionsWrapper, 200, null);
                }
                break;
            case R.id.billing_cycle_options_one_wrapper:
                // The steps run in this order on purpose: resetSelections reads the new
                // billingState to pick the default chunk size, applyBillingState marks the option
                // and reinitialises the date picker, populateEveryList builds the list using that
                // chunk size as its selected index, and updateStartsText reads the reinitialised
                // picker. Resetting the chunk size first also keeps the index inside the
                // three-entry rolling-months list, which would otherwise fail on a previous size
                // such as 12.
                billingState = "calendarMonths";
                resetSelections();
                applyBillingState();
                populateEveryList();
                updateStartsText();
                break;
            case R.id.billing_cycle_options_two_wrapper:
                billingState = "rollingMonths";
                resetSelections();
                applyBillingState();
                populateEveryList();
                updateStartsText();
                break;
            case R.id.billing_cycle_options_three_wrapper:
                billingState = "rollingDays";
                resetSelections();
                applyBillingState();
                populateEveryList();
                updateStartsText();
                break;
            case R.id.save_billing_cycle:
                saveBillingCycle();
                break;
        }
    }

    /**
     * Builds the analytics label from the saved data. For rollingMonths with a start on the 15th
     * and a chunk size of 2 it yields "15 Every 2 Months". It needs a non-null start period date,
     * which saveBillingCycle sets through updateStartPeriod before calling this.
     */
    private String describeBillingState() {
        switch (billingCycleData.getBillingState()) {
            case "calendarMonths":
                return billingCycleData.getChunkSize() + " Months";
            case "rollingMonths":
                return billingCycleData.getStartPeriodDate().get(Calendar.DAY_OF_MONTH) + " Every " +
                        billingCycleData.getChunkSize() + " Months";
            case "rollingDays":
                return (billingCycleData.getChunkSize()) + " Days";
        }
        return "";
    }

    /**
     * Callback from the interval adapter; the argument is the zero-based position of the tapped
     * row.
     */
    public interface ChunkSizeListener {
        void onChunkSizeSelected(int chunkSize);
    }

    private AnimatorListenerAdapter scrollToEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Scrolls to the row of the current chunk size, e.g. size 30 targets position 29. It
            // fires when the animation it is attached to ends.
            everyRecyclerView.smoothScrollToPosition(billingCycleData.getChunkSize() - 1);
        }
    };

    private ChunkSizeListener chunkSizeListener = new ChunkSizeListener() {
        @Override
        public void onChunkSizeSelected(int chunkSize) {
            // Position 2 shows the third label ("3 Months" or "3 Days") and stores a chunk size of
            // 3.
            everyValue.setText(everyIntervals.get(chunkSize));
            billingCycleData.setChunkSize(chunkSize + 1);
        }
    };

    private void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(
                TranslationManager.getInstance().translate("API_BillingCycle_Page_Title"));

        // Header rows that open and close the panels below them; they are only needed for their
        // click listeners, so they are kept in locals.
        LinearLayout billingWrapper = (LinearLayout) findViewById(R.id.billing_wrapper);
        LinearLayout startsWrapper = (LinearLayout) findViewById(R.id.starts_wrapper);
        LinearLayout everyWrapper = (LinearLayout) findViewById(R.id.every_wrapper);

        TextView billingCycleDescription = (TextView) findViewById(R.id.billing_cycle_description);
        TextView billingCycleLabel = (TextView) findViewById(R.id.billing_cycle_label);
        TextView billingFirstSelectionTitle = (TextView) findViewById(R.id.billing_first_selection_title);
        TextView billingFirstSelectionDescription = (TextView) findViewById(R.id.billing_first_selection_description);
        TextView billingSecondSelectionTitle = (TextView) findViewById(R.id.billing_second_selection_title);
        TextView billingSecondSelectionDescription = (TextView) findViewById(R.id.billing_second_selection_description);
        TextView billingThirdSelectionTitle = (TextView) findViewById(R.id.billing_third_selection_title);
        TextView billingThirdSelectionDescription = (TextView) findViewById(R.id.billing_third_selection_description);
        TextView startsLabel = (TextView) findViewById(R.id.starts_label);
        TextView everyLabel = (TextView) findViewById(R.id.every_label);

        billingCycleDescription.setText(TranslationManager.getInstance().translate("API_BillingCycle_Description"));
        billingCycleLabel.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Title"));
        billingFirstSelectionTitle.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Calendar_Months"));
        billingFirstSelectionDescription.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Calendar_Months_Description"));
        billingSecondSelectionTitle.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Months"));
        billingSecondSelectionDescription.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Months_Description"));
        billingThirdSelectionTitle.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Days"));
        billingThirdSelectionDescription.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Days_Description"));
        startsLabel.setText(TranslationManager.getInstance().translate("API_BillingCycle_Start_Date_Title"));
        everyLabel.setText(TranslationManager.getInstance().translate("API_BillingCycle_Duration_Title"));

        pageWrapper = (LinearLayout) findViewById(R.id.page_wrapper);
        progressBar = (ProgressBar) findViewById(R.id.billing_cycle_progress);
        saveButton = (TextView) findViewById(R.id.save_billing_cycle);
        firstOptionWrapper = (LinearLayout) findViewById(R.id.billing_cycle_options_one_wrapper);
        secondOptionWrapper = (LinearLayout) findViewById(R.id.billing_cycle_options_two_wrapper);
        thirdOptionWrapper = (LinearLayout) findViewById(R.id.billing_cycle_options_three_wrapper);
        billingOptionsWrapper = (LinearLayout) findViewById(R.id.billing_cycle_options_wrapper);
        firstSelectionRadio = (ImageView) findViewById(R.id.billing_first_selection_radio);
        secondSelectionRadio = (ImageView) findViewById(R.id.billing_second_selection_radio);
        thirdSelectionRadio = (ImageView) findViewById(R.id.billing_third_selection_radio);
        billingCycleValue = (TextView) findViewById(R.id.billing_cycle_value);
        startsOptionsWrapper = (LinearLayout) findViewById(R.id.starts_options_wrapper);
        startsValue = (TextView) findViewById(R.id.starts_value);
        datePicker = (DatePicker) findViewById(R.id.starts_date_picker);
        everyOptionsWrapper = (LinearLayout) findViewById(R.id.every_options_wrapper);
        everyValue = (TextView) findViewById(R.id.every_value);
        everyRecyclerView = (RecyclerView) findViewById(R.id.every_recycler_view);

        billingWrapper.setOnClickListener(this);
        startsWrapper.setOnClickListener(this);
        everyWrapper.setOnClickListener(this);
        firstOptionWrapper.setOnClickListener(this);
        secondOptionWrapper.setOnClickListener(this);
        thirdOptionWrapper.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // On restore the panels come back expanded from the layout, and each one that was closed
        // is collapsed at once with no animation. On a fresh start the panels are measured first
        // and then collapsed.
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean(ARG_OPTIONS_BILLING_OPTIONS_VISIBLE)) {
                AndroidUiUtils.collapseView(billingOptionsWrapper, 0, null);
            }

            if (!savedInstanceState.getBoolean(ARG_OPTIONS_STARTS_OPTIONS_VISIBLE)) {
                AndroidUiUtils.collapseView(startsOptionsWrapper, 0, null);
            }

            if (!savedInstanceState.getBoolean(ARG_OPTIONS_EVERY_OPTIONS_VISIBLE)) {
                AndroidUiUtils.collapseView(everyOptionsWrapper, 0, null);
            }
        } else {
            captureOptionsHeight(billingOptionsWrapper);
            captureOptionsHeight(startsOptionsWrapper);
            captureOptionsHeight(everyOptionsWrapper);
        }

        // The custom manager only changes smooth-scroll speed, which LinearSmoothScroller measures
        // in milliseconds per pixel. At 320 dpi this gives 10 / 320 = 0.03125 ms per pixel.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(BillingCycleActivity.this) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Scroll speed per pixel
                        return 10f / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // With no incoming data a new object starts at chunk size 1 with the default billing
        // state; otherwise the state stored in the data drives the screen.
        if (billingCycleData == null) {
            billingCycleData = new BillingCycleData();
            billingCycleData.setChunkSize(1);
            billingCycleData.setBillingState(billingState);
        } else {
            billingState = billingCycleData.getBillingState();
        }

        // applyBillingState must come before updateStartsText because it initialises the date
        // picker whose fields updateStartsText reads.
        applyBillingState();
        updateStartsText();
        populateEveryList();
    }

    /**
     * Waits for the first layout pass in which the panel has a real height, then removes the
     * listener so it runs once, stores that height in the matching static field and collapses the
     * panel instantly. Layout passes that report a height of 0 are ignored.
     */
    private void captureOptionsHeight(final View target) {
        target.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (target.getHeight() != 0) {
                            // removeOnGlobalLayoutListener exists from Jelly Bean on; older
                            // releases only have removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            switch (target.getId()) {
                                case R.id.billing_cycle_options_wrapper:
                                    billingOptionsHeight = target.getHeight();
                                    break;
                                case R.id.starts_options_wrapper:
                                    startsOptionsHeight = target.getHeight();
                                    break;
                                case R.id.every_options_wrapper:
                                    everyOptionsHeight = target.getHeight();
                                    break;
                            }

                            AndroidUiUtils.collapseView(target, 0, null);
                        }
                    }
                });
    }

    /**
     * shouldClose is computed by the caller from the current height. Collapse runs only when the
     * panel is taller than 100 px and expand only when it is at exactly 0, so a panel whose height
     * lies between those (for example mid-animation) is left alone.
     */
    private void toggleOptions(final LinearLayout wrapper,
                               int animationHeight,
                               boolean shouldClose,
                               AnimatorListenerAdapter onStartAnimationListener,
                               AnimatorListenerAdapter onEndAnimationListener) {
        if (shouldClose) {
            if (wrapper.getHeight() > 100) {
                AndroidUiUtils.collapseView(wrapper, 200, onEndAnimationListener);
            }
        } else {
            if (wrapper.getHeight() == 0) {
                // animationHeight is the value recorded by captureOptionsHeight, so an expanded
                // panel returns to its measured size.
                AndroidUiUtils.expandView(wrapper, animationHeight, 200, onStartAnimationListener);
            }
        }
    }

    /**
     * Builds the label list for the current state: 24 entries (1 to 24 months) for calendarMonths,
     * 3 entries for rollingMonths, and 120 entries (1 to 120 days) for rollingDays, which is the
     * fallback for any other state. The first entry uses a singular translation key and the rest a
     * plural one.
     */
    private void populateEveryList() {
        if (billingState.equalsIgnoreCase("calendarMonths")) {
            everyIntervals = new ArrayList(Collections.singletonList(TranslationManager.getInstance().format("API_Single_Month", String.valueOf(1))));
            for (int index = 2; index <= 24; index++) {
                everyIntervals.add(TranslationManager.getInstance().format("API_Plural_Months", String.valueOf(index)));
            }
        } else if (billingState.equalsIgnoreCase("rollingMonths")) {
            everyIntervals = new ArrayList(Collections.singletonList(TranslationManager.getInstance().format("API_Single_Month", String.valueOf(1))));
            for (int index = 2; index <= 3; index++) {
                everyIntervals.add(TranslationManager.getInstance().format("API_Plural_Months", String.valueOf(index)));
            }
        } else {
            everyIntervals = new ArrayList(Collections.singletonList(TranslationManager.getInstance().format("API_Single_Day", String.valueOf(1))));
            for (int index = 2; index <= 120; index++) {
                everyIntervals.add(TranslationManager.getInstance().format("API_Plural_Days", String.valueOf(index)));
            }
        }

        androidx.recyclerview.widget.DividerItemDecoration lineDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this, layoutManager.getOrientation());
        // The adapter's selected position is chunkSize - 1, so the chunk size must lie between 1
        // and the list length, e.g. 30 for rollingDays selects "30 Days" at index 29.
        BillingIntervalAdapter adapter = new BillingIntervalAdapter(everyIntervals, chunkSizeListener, billingCycleData.getChunkSize() - 1);

        everyRecyclerView.addItemDecoration(lineDecoration);
        everyRecyclerView.setAdapter(adapter);
        everyRecyclerView.setLayoutManager(layoutManager);
        everyValue.setText(everyIntervals.get(billingCycleData.getChunkSize() - 1));
    }

    /**
     * Sets the picker's date, mode and limits for the current state. The start date is taken from
     * the saved data if there is one; otherwise it is the earlier of the span end and now. Its
     * hour, minute and second are then set to zero. Calendar months fix the day to 1 and hide the
     * day field; the other states let the user pick any day.
     */
    private void initDatePicker() {

        // The minimum date is the span start when known; with no span start the picker gets no
        // lower bound.
        Calendar minCalendar = null;
        if (energySpanInfo.getEnergySpanStartDate() != null) {
            minCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            minCalendar.setTimeInMillis(energySpanInfo.getEnergySpanStartDate().getTimeInMillis());
        }

        if (billingCycleData.getStartPeriodDate() != null) {
            startPeriodCalendar.setTimeInMillis(billingCycleData.getStartPeriodDate().getTimeInMillis());
        } else {
            startPeriodCalendar.setTimeInMillis(energySpanInfo.getEnergySpanEndDate() != null &&
                    energySpanInfo.getEnergySpanEndDate().getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ?
                    energySpanInfo.getEnergySpanEndDate().getTimeInMillis() :
                    Calendar.getInstance().getTimeInMillis());
        }

        startPeriodCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startPeriodCalendar.set(Calendar.MINUTE, 0);
        startPeriodCalendar.set(Calendar.SECOND, 0);

        boolean isShowMonthOnly = false;
        if (billingState.equalsIgnoreCase("calendarMonths")) {
            isShowMonthOnly = true;
            startPeriodCalendar.set(Calendar.DAY_OF_MONTH, 1);

            // In month-only mode the listener ignores dayOfMonth and always stores day 1.
            datePicker.init(startPeriodCalendar.get(Calendar.YEAR), startPeriodCalendar.get(Calendar.MONTH),
                    1, new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            startPeriodCalendar.set(Calendar.DAY_OF_MONTH, 1);
                            startPeriodCalendar.set(Calendar.MONTH, monthOfYear);
                            startPeriodCalendar.set(Calendar.YEAR, year);
                            updateStartsText();
                        }
                    });

        } else {
            datePicker.init(startPeriodCalendar.get(Calendar.YEAR), startPeriodCalendar.get(Calendar.MONTH),
                    startPeriodCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            startPeriodCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            startPeriodCalendar.set(Calendar.MONTH, monthOfYear);
                            startPeriodCalendar.set(Calendar.YEAR, year);
                            updateStartsText();
                        }
                    });
        }

        // The upper bound uses the same rule as the default start date: the span end if it is set
        // and already past, else the current time. For example, a span ending last week caps the
        // picker at last week's date.
        Calendar maxCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        maxCalendar.setTimeInMillis(energySpanInfo.getEnergySpanEndDate() != null &&
                energySpanInfo.getEnergySpanEndDate().getTimeInMillis() < Calendar.getInstance().getTimeInMillis() ?
                energySpanInfo.getEnergySpanEndDate().getTimeInMillis() :
                Calendar.getInstance().getTimeInMillis());
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());

        if (minCalendar != null) {
            datePicker.setMinDate(minCalendar.getTimeInMillis());
        }

        hideDayField(isShowMonthOnly);
    }

    /**
     * Only marks the chosen option; clearing the others is left to resetSelections, which the
     * click handler calls first. The time unit is "MONTH" for calendarMonths and "DAY" for the
     * other two states. An unknown state leaves the radios and time unit untouched but is still
     * stored.
     */
    private void applyBillingState() {
        if (billingState.equalsIgnoreCase("calendarMonths")) {
            firstSelectionRadio.setVisibility(View.VISIBLE);
            firstOptionWrapper.setBackgroundColor(getResources().getColor(R.color.billing_cycle_selected_blue));

            billingCycleData.setTimeUnit("MONTH");
            billingCycleValue.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Calendar_Months"));
        } else if (billingState.equalsIgnoreCase("rollingMonths")) {
            secondSelectionRadio.setVisibility(View.VISIBLE);
            secondOptionWrapper.setBackgroundColor(getResources().getColor(R.color.billing_cycle_selected_blue));

            billingCycleData.setTimeUnit("DAY");
            billingCycleValue.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Months"));

        } else if (billingState.equalsIgnoreCase("rollingDays")) {
            thirdSelectionRadio.setVisibility(View.VISIBLE);
            thirdOptionWrapper.setBackgroundColor(getResources().getColor(R.color.billing_cycle_selected_blue));

            billingCycleData.setTimeUnit("DAY");
            billingCycleValue.setText(TranslationManager.getInstance().translate("API_BillingCycle_Type_Rolling_Days"));
        }
        billingCycleData.setBillingState(billingState);
        // Reinitialising the picker here switches it between month-only and full-date mode
        // whenever the state changes.
        initDatePicker();
    }

    private void resetSelections() {
        firstSelectionRadio.setVisibility(View.INVISIBLE);
        secondSelectionRadio.setVisibility(View.INVISIBLE);
        thirdSelectionRadio.setVisibility(View.INVISIBLE);

        firstOptionWrapper.setBackgroundColor(getResources().getColor(R.color.White));
        secondOptionWrapper.setBackgroundColor(getResources().getColor(R.color.White));
        thirdOptionWrapper.setBackgroundColor(getResources().getColor(R.color.White));

        //reset chunksize
        billingCycleData.setChunkSize(billingState.equalsIgnoreCase("rollingDays")? 30 :1);
    }

    /**
     * Reads the date from the picker itself rather than from listener arguments, so it shows what
     * the picker holds. For calendar months the day stays 1 and the label shows month and year
     * only. For the rolling states the picker's day is copied in and shown too.
     */
    private void updateStartsText() {
        startPeriodCalendar.set(datePicker.getYear(), datePicker.getMonth(), 1);
        String dateFormat = "MMMM yyyy";
        if (!billingState.equalsIgnoreCase("calendarMonths")) {
            startPeriodCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            dateFormat = "MMMM. dd, yyyy";
        }

        startsValue.setText(DateUtils2.formatDateInZone(this, startPeriodCalendar, dateFormat, "GMT"));
    }

    private void saveBillingCycle() {
        // Rolling months may not start on the 29th, 30th or 31st. Such a choice only shows a toast
        // and returns before anything is dimmed or sent.
        if (billingState.equalsIgnoreCase("rollingMonths") && startPeriodCalendar.get(Calendar.DAY_OF_MONTH) > 28 &&
                startPeriodCalendar.get(Calendar.DAY_OF_MONTH) <= 31) {
            ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_BillingCycle_Invalid_Day_Picker_Selection"), 1);
            return;
        }

        // The page is dimmed and the spinner shown until one of the request callbacks restores
        // them.
        pageWrapper.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);

        // Both updates must run before the analytics label and request body are built, since
        // describeBillingState and the payload read the start period date from billingCycleData.
        updateSpanDates();
        updateStartPeriod();

        com.google.android.gms.analytics.HitBuilders.EventBuilder events = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Billing Settings", billingCycleData.getBillingState());
        events.setLabel(describeBillingState());
        // The event value is the chunk size times 30, e.g. 3 gives 90 and a rolling-days size of
        // 30 gives 900.
        events.setValue(billingCycleData.getChunkSize() * 30);

        analyticsTracker.send(events.build());

        // The request body carries only the billing state, the chunk size and the start date in
        // epoch millis.
        BillingPeriodFieldOverview billingPeriodFieldOverview = new BillingPeriodFieldOverview(billingCycleData.getBillingState(),
                billingCycleData.getChunkSize(), billingCycleData.getStartPeriodDate().getTimeInMillis());

        CallUtils.enqueue(ApiServices.getInstance()
                        .getPermittedActionsApi()
                        .postBillingPeriod(siteId,
                                billingPeriodFieldOverview),
                new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        pageWrapper.setAlpha(1f);
                        progressBar.setVisibility(View.GONE);

                        // On success the flag is set before onBackPressed so that the result
                        // intent carries the edited data. On a rejected or failed request the
                        // screen stays open with a toast and an error event whose label is the
                        // response message or exception message.
                        if (response.isSuccessful()) {
                            saveSucceeded = true;
                            onBackPressed();
                        } else {
                            ToastHelper.getInstance().showToast(
                                    TranslationManager.getInstance().translate("API_BillingCycle_Save_Error"), Toast.LENGTH_LONG);

                            com.google.android.gms.analytics.HitBuilders.EventBuilder events = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Error", "Error_Update_Billing_Period");
                            events.setLabel(response.message());

                            analyticsTracker.send(events.build());
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        pageWrapper.setAlpha(1f);
                        progressBar.setVisibility(View.GONE);

                        ToastHelper.getInstance().showToast(
                                TranslationManager.getInstance().translate("API_BillingCycle_Save_Error"), Toast.LENGTH_LONG);

                        com.google.android.gms.analytics.HitBuilders.EventBuilder events = new com.google.android.gms.analytics.HitBuilders.EventBuilder("Error", "Error_Update_Billing_Period");
                        events.setLabel(t.getMessage());

                        analyticsTracker.send(events.build());
                    }
                });
    }

    /**
     * Copies the span bounds into the data, falling back to the current time for either bound that
     * is unknown. It then sets hour, minute and second to zero on the start span date held by
     * billingCycleData.
     */
    private void updateSpanDates() {
        Calendar spanEnd = energySpanInfo.getEnergySpanEndDate() != null ? energySpanInfo.getEnergySpanEndDate() : Calendar.getInstance();
        billingCycleData.setEndSpanDate(spanEnd.getTimeInMillis());

        Calendar spanStart = energySpanInfo.getEnergySpanStartDate() != null ? energySpanInfo.getEnergySpanStartDate() : Calendar.getInstance();
        billingCycleData.setStartSpanDate(spanStart.getTimeInMillis());

        billingCycleData.getStartSpanDate().set(Calendar.HOUR_OF_DAY, 0);
        billingCycleData.getStartSpanDate().set(Calendar.MINUTE, 0);
        billingCycleData.getStartSpanDate().set(Calendar.SECOND, 0);
    }

    private void updateStartPeriod() {
        // Stores the picker-driven calendar as millis; the start of the period changes only here,
        // at save time.
        billingCycleData.setStartPeriodDate(startPeriodCalendar.getTimeInMillis());
    }

    /**
     * Shows or hides the day field of the date picker.
     *
     * @param visibility true to hide the day field
     */
    private void hideDayField(boolean visibility) {
        // From Lollipop on, the day spinner is looked up through the system resource id "day"; an
        // id of 0 means the platform defines none and nothing is changed. On older releases the
        // picker's own fields named mDayPicker or mDaySpinner are read through reflection and
        // their visibility is set directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(visibility ? View.GONE : View.VISIBLE);
                }
            }
        } else {
            Field[] f = datePicker.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(visibility?View.GONE:View.VISIBLE);
                }
            }

        }
    }
}
