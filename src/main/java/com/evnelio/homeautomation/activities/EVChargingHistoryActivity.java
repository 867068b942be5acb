/*
 * Shows an EV charger's charging history as a pager of week, month or year periods, with tabs to
 * pick the period length and arrows and date pickers to move between pages. onCreate reads the
 * site, the charger id and the first session time from the intent, builds an EnergySpanInfo from
 * that time to now, and then either restores saved state or selects the Month tab and builds the
 * pager. Each tab change, picker choice or page swipe feeds back through refreshPagerAdapter,
 * getPageForDate, updatePageTitle and updateNavArrows, which share energySpanInfo, pagerAdapter
 * and the pending page index. The options menu exports the shown page to CSV or opens an expense
 * report for its dates.
 */
package com.evnelio.homeautomation.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.ChargingHistoryTimeSpan;
import com.evnelio.common.ui.period.YearListAdapter;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.common.views.Checkable;
import com.evnelio.common.views.NonSwipeViewPager;
import com.evnelio.common.views.PeriodPickerDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.core.AppSession;
import app.resources.ViewIds;
import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;
import app.resources.LayoutRes;
import app.resources.MenuIds;

import app.ui.adapters.EnergySpanPagerAdapter;
import app.downloads.ui.FileDownloadedDialog;
import app.export.ChargingHistoryExporter;
import app.store.ChargingHistoryCache;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Hosts the charging history pages and answers the pages' host callbacks, including refreshHeader,
 * setAppBarVisible and the isChecked query.
 */
public class EVChargingHistoryActivity extends HomeAutomationBaseActivity implements Checkable, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback,
        ChargingHistoryFragment.ChargingHistoryHost {
    private static final String ARG_PAGER_POSITION = "arg_pager_position";
    private static final String ARG_PERIOD_TYPE = "arg_period_type";
    private static final String ARG_GRAPH_DATE = "arg_graph_date";
    private static final String ARG_GRAPH_NO_DATA = "arg_graph_no_data";
    private static final String ARG_ENERGY_SPAN = "arg_energy_span";
    private static final String ARG_IS_24_HOURS = "IS_24_HOURS";

    /**
     * Page index still to apply once the pager has an adapter; -1 means none is waiting, and each
     * place that applies it resets it to -1.
     */
    private int pendingPagerPosition = -1;
    private NonSwipeViewPager pager;
    private EnergySpanPagerAdapter pagerAdapter;
    private Calendar periodStartCalendar;
    private PeriodPickerDialog pickerDialog;
    private LinearLayoutManager yearLayoutManager;
    private List<String> years;
    private YearListAdapter yearAdapter;
    private Calendar monthCalendar;
    private Calendar dayCalendar;
    private TabLayout tabLayout;
    private FragmentManager fragmentManager;
    private Button periodButton;
    private EnergySpanInfo energySpanInfo;
    private SolarField solarField;
    private boolean noData;
    private TextView noDataText;
    private ImageView previousButton;
    private ImageView nextButton;
    private FirebaseAnalytics analytics;
    /**
     * Charger id read from the intent extra "selrero_id" (default -1); it is passed to every pager
     * adapter and to the expense report screen.
     */
    private long selreRoId;
    private ChargingHistoryTimeSpan timeSpan;
    /**
     * Start of the history span, read from the intent extra "time_span" (default -1); it is also
     * sent on to the expense report.
     */
    private long firstSessionStartTime;
    private boolean is24Hours;
    private MenuItem exportItem;
    //region Actions
    /**
     * Previous click listener
     */
    private View.OnClickListener previousClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Page 0 holds the oldest period, so there is nothing before it and the click is
            // ignored there.
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem((pager.getCurrentItem() - 1), true);
            }
        }
    };
    /**
     * Next click listener
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The pager has no adapter until span data is available, so the click does nothing
            // before then; the bound check stops a move past the newest page.
            if (pagerAdapter != null) {
                if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1), true);
                }
            }
        }
    };

    /**
     * Writes the charging history of the page being shown to a CSV file and, when the write
     * succeeds, logs the export and offers the file to the user.
     */
    private void exportCsv() {
        String path = ChargingHistoryExporter.getExportFilePath(this);
        ChargingHistoryFragment currentPeriod = getCurrentPeriod();
        if (currentPeriod == null) {
            return;
        }
        // Session times are written in the site's own time zone. A false result skips the
        // analytics and sharing steps, so a failed export leaves no trace for the user.
        if (ChargingHistoryExporter.exportChargingHistory(
                currentPeriod.getChargingHistory(),
                currentPeriod.getApplianceDetails(),
                path, solarField.getLocation().getTimeZone())) {
            // The same event goes to two analytics back ends, each labelled with the period name,
            // e.g. "Month".
            com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
            com.google.android.gms.analytics.HitBuilders.EventBuilder event = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
                    "EV Charger History", "Export To CSV");
            event.setLabel(getPeriodName());
            tracker.send(event.build());
            Bundle bundle = new Bundle();
            bundle.putString("action", getPeriodName());
            analytics.logEvent("EV_History_Export_To_CSV", bundle);
            // The file is handed on only after it has been written.
            shareFile(new File(path));
        }
    }

    /**
     * Exports at once when both storage permissions are already granted; otherwise asks for them,
     * and onRequestPermissionsResult picks up the answer.
     */
    private void checkPermissionsAndExport() {
        // onRequestPermissionsResult compares against the literal 900, so this value must stay the
        // same as that one.
        final int STORAGE_PERMISSION_REQUEST = 900;
        int readPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED
                && readPermission == PackageManager.PERMISSION_GRANTED) {
            exportCsv();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Maps time period codes to analytics labels: 1 gives "Week", 2 "Month", 3 "Year". Any other
     * code, or no span info, gives an empty label.
     */
    private String getPeriodName() {
        if (energySpanInfo != null) {
            switch (energySpanInfo.getTimePeriod()) {
                case 1:
                    return "Week";
                case 2:
                    return "Month";
                case 3:
                    return "Year";
            }
        }
        return "";
    }

    /**
     * Height of the default display in pixels. The year picker scales its dialog height from this
     * value.
     */
    private int getDisplayHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        return height;
    }

    //endregion


    /**
     * Setup pager
     */
    private void setupPager() {
        // Rebuilding the adapter moves the pager to its last page, so a pending page from the
        // intent or saved state is applied afterwards to win, and then cleared so it is used once
        // only.
        refreshPagerAdapter();
        if (pendingPagerPosition >= 0) {
            pager.setCurrentItem(pendingPagerPosition);
            pendingPagerPosition = -1;
        }
        // Keeps the period button text and the arrow visibility in step with whichever page
        // becomes current.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePageTitle(position);
                updateNavArrows(position);
            }
        });
        // The listener fires only on later changes, so the first page's title and arrows are set
        // here directly.
        updatePageTitle(pager.getCurrentItem());
        updateNavArrows(pager.getCurrentItem());
    }

    /**
     * Show month picker
     */
    private void showMonthPicker() {
        // Month and year pickers share the pickerDialog field, so refreshYearPicker can tell from
        // its period which kind of dialog is open.
        pickerDialog = new PeriodPickerDialog(this, PeriodPickerDialog.Period.MONTH);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar today = Calendar.getInstance();
        // The newest allowed month is the end of the whole span, not the page being shown.
        today.setTimeInMillis(energySpanInfo.getEnergySpanEndDate().getTimeInMillis());
        // Created only on first use; later updatePageTitle replaces it with the shown month's
        // start, so the picker opens on the month being viewed.
        if (monthCalendar == null) {
            monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(today.getTimeInMillis());
        }
        pickerDialog.setContentView(LayoutRes.month_selection_layout);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(pickerDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        Button okButton = (Button) pickerDialog.findViewById(ViewIds.month_selection_ok_button);
        Button cancelButton = (Button) pickerDialog.findViewById(ViewIds.month_selection_cancel_button);
        final DatePicker datePicker = (DatePicker) pickerDialog.findViewById(ViewIds.date_picker);
        // The day is fixed to 1 because only month and year matter here.
        datePicker.init(monthCalendar.get(Calendar.YEAR),
                monthCalendar.get(Calendar.MONTH), 1, null);
        // Limits the choice to months between the span's start and end dates.
        datePicker.setMaxDate(today.getTimeInMillis());
        datePicker.setMinDate(energySpanInfo.getEnergySpanStartDate().getTimeInMillis());
        // From Lollipop on, the day column is found by the platform's "day" view id and hidden.
        // Before that, it is reached through the picker's private fields named mDayPicker or
        // mDaySpinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (daySpinnerId != 0) {
                View daySpinner = datePicker.findViewById(daySpinnerId);
                if (daySpinner != null) {
                    daySpinner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reflection is needed on older platforms because the day spinner is not exposed
            // there.
            Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDayPicker") || datePickerDialogField.getName().equals("mDaySpinner")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = datePickerDialogField.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        // Turns the chosen month into a page index and jumps there.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                pickerDialog.dismiss();
                // DatePicker months are 0-based; adding 1 makes cal point one month after the
                // choice, which getPageForDate offsets with its own +1.
                Integer month = datePicker.getMonth() + 1;
                Integer year = datePicker.getYear();
                // Calendar is lenient here, so choosing December (month 11) gives month 12, which
                // rolls over to January of the next year. The month count stays right: December
                // 2023 against a March 2024 span end gives page count - 4.
                cal.set(year, month, 1);
                // Remembers the 0-based choice so the picker reopens on it.
                monthCalendar.set(year, (month - 1), 1);
                // Code 2 selects the month branch of getPageForDate.
                int index = getPageForDate(2, cal);
                pager.setCurrentItem(index);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();

            }
        });
        pickerDialog.show();
        // The width and height are applied after show().
        pickerDialog.getWindow().setAttributes(params);

    }

    /**
     * Uses the toolbar as the action bar with an up arrow and no built-in title; the translated
     * title goes into the toolbar's own text view instead.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarTitle = (TextView) toolbar.findViewById(ViewIds.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(TranslationManager.getInstance().translate("API_SelreRo_Charging_History"));
    }

    /**
     * Finds the pager, tabs, period button and arrows and wires their listeners. It must run
     * before restoreState and setSpanDates, which use these views.
     */
    private void setupViews() {

        // A page index passed in the intent is kept only if no other page is already waiting.
        int requestedPage = getIntent().getIntExtra(ARG_PAGER_POSITION, -1);
        if (requestedPage >= 0 && pendingPagerPosition < 0) {
            pendingPagerPosition = requestedPage;
        }

        // Tabs are built first so that tabLayout exists before refreshPagerAdapter checks it.
        setupTabs();
        FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.ev_history_pager_wrapper);
        pager = (NonSwipeViewPager) findViewById(ViewIds.graph_pager);
        noDataText = (TextView) findViewById(ViewIds.detail_graph_no_data);
        periodButton = (Button) findViewById(ViewIds.detail_graph_period);
        previousButton = (ImageView) findViewById(ViewIds.btn_previous_period);
        nextButton = (ImageView) findViewById(ViewIds.btn_next_period);

        previousButton.setOnClickListener(previousClickListener);
        nextButton.setOnClickListener(nextClickListener);

        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pickers need both span ends to set their limits, so the click is ignored
                // until they are known.
                if (energySpanInfo == null || energySpanInfo.getEnergySpanStartDate() == null
                        || energySpanInfo.getEnergySpanEndDate() == null) {
                    return;
                }
                // The day picker takes its time zone and its latest selectable day from this
                // value.
                periodStartCalendar = energySpanInfo.getRealTimeEndDate();

                // Tab 0 (week) opens a day picker, tab 1 a month picker and tab 2 the year list.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0: {
                        showDayPicker();
                        break;
                    }
                    case 1: {
                        showMonthPicker();
                        break;
                    }
                    case 2: {
                        showYearPicker();
                        break;
                    }
                }

            }
        });
        // Registers this activity as the pager's controller.
        pager.setController(this);
    }

    /**
     * Opens a calendar date picker limited to the history span. The chosen day is turned into a
     * week page index.
     */
    private void showDayPicker() {
        // Made on first use from the span's real end date. After that, updatePageTitle sets it to
        // the start of the week shown, so the picker opens there.
        if (dayCalendar == null) {
            dayCalendar = Calendar.getInstance(periodStartCalendar.getTimeZone());
            dayCalendar.setTimeInMillis(periodStartCalendar.getTimeInMillis());
        }

        // Rebuilds the pager on the new date, because getPageForDate's week branch may move the
        // span's picker end date, which changes the week boundaries.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The selected date keeps the span's time zone so the weekday comparisons in
                // getPageForDate match.
                Calendar selectedDate = Calendar.getInstance(periodStartCalendar.getTimeZone());
                selectedDate.set(year, monthOfYear, dayOfMonth);
                dayCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                final int index = getPageForDate(1, selectedDate);
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(index);
            }
        }, dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DAY_OF_MONTH));

        // The latest selectable day is the day of the real end date, with its time fields cleared.
        Calendar startDate = Calendar.getInstance(periodStartCalendar.getTimeZone());
        startDate.setTimeInMillis(periodStartCalendar.getTimeInMillis());
        startDate.set(Calendar.HOUR, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.DATE, periodStartCalendar.get(Calendar.DATE));

        // The earliest selectable day is the span's start date.
        datePickerDialog.setMinDate(energySpanInfo.getEnergySpanStartDate());
        datePickerDialog.setMaxDate(startDate);
        datePickerDialog.show(getSupportFragmentManager(), null);
    }


    /**
     * Show year picker
     */
    private void showYearPicker() {
        // Lists every year of the span in a dialog. A tap on an entry moves the pager to the page
        // given by the click callback.
        pickerDialog = new PeriodPickerDialog(this, PeriodPickerDialog.Period.YEAR);
        pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pickerDialog.setContentView(LayoutRes.year_selection_layout);
        Button cancelButton = (Button) pickerDialog.findViewById(ViewIds.year_selection_cancel_button);
        yearLayoutManager = new LinearLayoutManager(this);
        // One entry per calendar year from the span's start year to its end year.
        years = buildYearList();

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(pickerDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Configuration config = getResources().getConfiguration();
        // True only in landscape.
        boolean isLandscape = !(config.orientation != Configuration.ORIENTATION_LANDSCAPE);

        // Phones and tablets limit the dialog height with different ratios

        if (!AndroidUiUtils.isTablet(AppSession.getInstance().getContext())) {
            // Phones cap the dialog once more than 3 years are listed: 70% of the display height
            // in landscape, 60% in portrait. On a 2000 px portrait phone that is 1200 px. Shorter
            // lists keep WRAP_CONTENT.
            if (years.size() > 3) {
                // The float product is truncated to whole pixels.
                params.height = isLandscape ? (int) (getDisplayHeight() * 0.7F) : (int) (getDisplayHeight() * 0.6F);
            }
        } else {
            if (years.size() > 5) {
                params.height = isLandscape ? (int) (getDisplayHeight() * 0.65F) : (int) (getDisplayHeight() * 0.4F);
            }
        }
        pickerDialog.getWindow().setAttributes(params);

        // The current pager page is passed in as the entry to mark as selected.
        yearAdapter = new YearListAdapter(this, years, pager.getCurrentItem(),
                new YearListAdapter.YearClickListener() {

                    @Override
                    public void onYearClick(int year) {
                        // The value from the click is used as the pager's page index as it stands.
                        pager.setCurrentItem(year);
                        pickerDialog.dismiss();

                    }
                });
        RecyclerView yearList = (RecyclerView) pickerDialog.findViewById(ViewIds.years_selection_recyclerview);
        yearList.setLayoutManager(yearLayoutManager);
        yearList.setAdapter(yearAdapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pickerDialog.dismiss();
            }
        });
        // The window attributes were set before show() here, unlike the month picker.
        pickerDialog.show();
    }

    /**
     * Opens the expense report screen for the charger, with start and end times taken from the
     * page being shown and widened to whole days in GMT.
     */
    private void openExpenseReport() {

        long startDateMillis;
        long endDateMillis;

        // This expects energySpanInfo to be set, and it reads the page that is currently shown.
        // Without an adapter there is no page, so nothing is opened.
        if (pagerAdapter == null) {
            return;
        }
        // For year pages (code 3), the report covers the 3 months up to the end of the shown year,
        // or up to now for the current year.
        if (energySpanInfo.getTimePeriod() == 3) {

            EnergySpanInfo info = pagerAdapter.getPeriodInfo(pager.getCurrentItem());

            if (info == null) {
                return;
            }

            // The period end is capped at the current time, so the current year's range never runs
            // past today.
            long infoEndDate = info.getPeriodEndDate().getTimeInMillis();

            long currentTime = System.currentTimeMillis();

            // A year page whose end lies in the future is cut back to now.
            if (currentTime < infoEndDate) {
                infoEndDate = currentTime;
            }

            // The day bounds are set in GMT so they line up with the GMT-formatted page titles.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            calendar.setTimeInMillis(infoEndDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            endDateMillis = calendar.getTimeInMillis();

            // Going back 3 months and forward 1 day makes the range end-inclusive. For example, an
            // end of 15 June 23:59:59.999 gives a start of 16 March 00:00:00.000.
            calendar.add(Calendar.MONTH, -3);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDateMillis = calendar.getTimeInMillis();

        } else {
            // Week and month pages report their own period, from the start day at midnight to the
            // last millisecond of the end day.
            EnergySpanInfo info = pagerAdapter.getPeriodInfo(pager.getCurrentItem());

            if (info == null) {
                return;
            }

            long startDate = info.getPeriodStartDate().getTimeInMillis();
            long endDate = info.getPeriodEndDate().getTimeInMillis();

            // The end is pushed to 23:59:59.999 so sessions later on the last day are included.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(endDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            endDateMillis = calendar.getTimeInMillis();

            // The same calendar is reused, so the start is set only after the end millis are read.
            calendar.setTimeInMillis(startDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDateMillis = calendar.getTimeInMillis();
        }

        // The report screen receives the site id, charger id, range and first session time as
        // extras.
        Intent expenseReportIntent = new Intent(this, ExpenseReportSettingsActivity.class);
        expenseReportIntent.putExtra("site_id", solarField.getSiteId());
        expenseReportIntent.putExtra("ev_charger_id", selreRoId);
        expenseReportIntent.putExtra("start_time", startDateMillis);
        expenseReportIntent.putExtra("end_time", endDateMillis);
        expenseReportIntent.putExtra("first_session_start_time", firstSessionStartTime);

        startActivity(expenseReportIntent);
    }

    /**
     * Show no data
     */
    private void showNoData() {
        // Shows today's date on the disabled period button, disables the tabs and replaces the
        // pager with the "no data" text.
        periodButton.setText(DateUtils.formatDateTime(AppSession.getInstance().getContext(),
                Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        periodButton.setEnabled(false);

        // Disabling the tabs stops a period change that would try to build pages with no data.
        tabLayout.setEnabled(false);

        noDataText.setText(TranslationManager.getInstance().translate("API_NO_DATA"));
        noDataText.setVisibility(View.VISIBLE);

        pager.setVisibility(View.GONE);
    }

    /**
     * Returns the fragment for the page shown, or null while there is no adapter. Export and
     * isChecked both depend on it.
     */
    public ChargingHistoryFragment getCurrentPeriod() {

        if (pagerAdapter != null) {
            return pagerAdapter.getFragment(pager.getCurrentItem());
        }
        return null;

    }

    /**
     * Refresh year picker
     */
    public void refreshYearPicker() {
        // Rebuilds an open year dialog so that its height is worked out again for the new
        // orientation. Month dialogs and closed dialogs are left alone.
        if (pickerDialog != null && pickerDialog.isShowing()
                && pickerDialog.getPeriod() == PeriodPickerDialog.Period.YEAR) {
            pickerDialog.dismiss();
            showYearPicker();
        }
    }

    /**
     * Build year list
     */
    public List<String> buildYearList() {
        // Needs both span dates to be set. The result covers each year inclusively; for example, a
        // span from 2022 to 2024 gives "2022", "2023", "2024", and a start year after the end year
        // gives an empty list.
        int endYear = energySpanInfo.getEnergySpanEndDate().get(Calendar.YEAR);
        int startYear = energySpanInfo.getEnergySpanStartDate().get(Calendar.YEAR);
        List<String> tempYearsList = new ArrayList<String>();
        // The loop counts with startYear itself, so that local value ends one past endYear.
        for (; startYear <= endYear; startYear++) {
            try {
                String year = Integer.toString(startYear);
                tempYearsList.add(year);
            } catch (Exception ex) {
                break;
            }

        }
        return tempYearsList;
    }

    /**
     * Adds the three period tabs in the order week, month, year. Tab positions 0 to 2 map to time
     * period codes 1 to 3, the same mapping that applyTimePeriod selects by.
     */
    public void setupTabs() {
        tabLayout = (TabLayout) findViewById(ViewIds.time_interval_tabs);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastWeek"));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastMonth"));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastYear"));
        tabLayout.addTab(tab);

        // Assumes energySpanInfo is already set whenever a tab is selected, since the handler
        // writes the new period into it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each branch stores the period code and logs the tab press to both analytics back
                // ends, labelled as in getPeriodName.
                switch (tab.getPosition()) {
                    case 0: {
                        energySpanInfo.setTimePeriod(1);
                        com.google.android.gms.analytics.HitBuilders.EventBuilder analyticsAction = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
                                "EV Charger History", "Period Tab Pressed");
                        analyticsAction.setLabel("Week");
                        AnalyticsTracker.getInstance().getTracker().send(analyticsAction.build());

                        Bundle bundle = new Bundle();
                        bundle.putString("action", "Week");
                        analytics.logEvent("EV_History_Period_Tab_Pressed", bundle);
                        break;
                    }
                    case 1: {

                        energySpanInfo.setTimePeriod(2);
                        com.google.android.gms.analytics.HitBuilders.EventBuilder analyticsAction = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
                                "EV Charger History", "Period Tab Pressed");
                        analyticsAction.setLabel("Month");
                        AnalyticsTracker.getInstance().getTracker().send(analyticsAction.build());

                        Bundle bundle = new Bundle();
                        bundle.putString("action", "Month");
                        analytics.logEvent("EV_History_Period_Tab_Pressed", bundle);

                        break;
                    }
                    case 2: {
                        energySpanInfo.setTimePeriod(3);
                        com.google.android.gms.analytics.HitBuilders.EventBuilder analyticsAction = new com.google.android.gms.analytics.HitBuilders.EventBuilder(
                                "EV Charger History", "Period Tab Pressed");
                        analyticsAction.setLabel("Year");
                        AnalyticsTracker.getInstance().getTracker().send(analyticsAction.build());

                        Bundle bundle = new Bundle();
                        bundle.putString("action", "Year");
                        analytics.logEvent("EV_History_Period_Tab_Pressed", bundle);
                        break;
                    }
                }

                // Before the span data is available there is no adapter, so only the period code
                // changes. Once it exists, the adapter is rebuilt for the new period, which shows
                // the newest page, unless a pending page overrides that.
                if (pagerAdapter != null) {
                    refreshPagerAdapter();
                    if (pendingPagerPosition >= 0) {
                        pager.setCurrentItem(pendingPagerPosition, false);
                        pendingPagerPosition = -1;
                    }

                    // With one page or none, the title is set directly and both arrows are hidden,
                    // as there is nowhere to move.
                    if (pagerAdapter.getCount() <= 1) {
                        updatePageTitle(pagerAdapter.getCount() - 1);
                        nextButton.setVisibility(View.INVISIBLE);
                        previousButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {
            }
        });
    }

    /**
     * Makes a fresh adapter for the current period and span and shows the last, most recent page;
     * for example, 12 pages leave the pager on page 11. Nothing happens until span data is
     * available and the tabs exist.
     */
    public void refreshPagerAdapter() {
        // tabLayout is null until setupTabs has run in setupViews.
        if (energySpanInfo.isEnergyInfoAvailable() && tabLayout != null) {
            pagerAdapter = new EnergySpanPagerAdapter(
                    fragmentManager, energySpanInfo, solarField, this, false, selreRoId, is24Hours);
            pager.setAdapter(pagerAdapter);
            // Jumping to the last page here means callers who want another page must set it after
            // this call.
            pager.setCurrentItem(pagerAdapter.getCount() - 1, false);
        }
    }

    //region Lifecycle

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles configuration changes itself here, so an open year dialog is
        // rebuilt for the new screen shape.
        refreshYearPicker();
    }

    /**
     * Reads the intent, builds the views, then either restores saved state or starts a fresh Month
     * view over the span from the first session to now.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_evcharging_history);

        analytics = FirebaseAnalytics.getInstance(this);

        // The site record supplies the time zone for CSV export and the site id for the expense
        // report.
        solarField = getIntent().getParcelableExtra("solar_field");
        selreRoId = getIntent().getLongExtra("selrero_id", -1);
        is24Hours = getIntent().getBooleanExtra(ARG_IS_24_HOURS, Boolean.TRUE);
        // A missing extra leaves -1 as the span start.
        firstSessionStartTime = getIntent().getLongExtra("time_span", -1);
        timeSpan = new ChargingHistoryTimeSpan();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The span end is the current time.
        timeSpan.setEndDate(calendar.getTimeInMillis());
        timeSpan.setStartDate(firstSessionStartTime);

        // Kept in a field because every adapter rebuild needs it.
        fragmentManager = getSupportFragmentManager();
        setupToolbar();
        // Views must exist before restoreState or setSpanDates touch them.
        setupViews();

        // On a recreate, the saved span and page are used instead of building a new span.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // A fresh start drops all cached charging history.
            ChargingHistoryCache.getInstance().clearAll();
            energySpanInfo = new EnergySpanInfo();
            energySpanInfo.setTimePeriod(2);
            // Month is the default period. Selecting its tab runs the tab listener, which with no
            // adapter yet only stores the period and logs the press.
            applyTimePeriod(energySpanInfo);

            // The span is applied, and the pager built or the no-data view shown, only when both
            // dates are present.
            if (timeSpan != null && timeSpan.getStartDate() != null && timeSpan.getEndDate() != null) {
                setSpanDates(timeSpan.getStartDate(),
                        timeSpan.getEndDate());

            }
        }
    }

    /**
     * Inflates the export and expense report items with translated titles and keeps the export
     * item so setAppBarVisible can toggle it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuIds.menu_ev_history, menu);

        if (menu != null) {
            // AppCompat menus hide icons in the overflow by default; this turns them on.
            if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
                androidx.appcompat.view.menu.MenuBuilder menuBuilder = (androidx.appcompat.view.menu.MenuBuilder) menu;
                menuBuilder.setOptionalIconsVisible(true);
            }
            // setAppBarVisible checks for null because this item exists only after the menu is
            // created.
            exportItem = menu.findItem(ViewIds.export);
            exportItem.setTitle(TranslationManager.getInstance().translate("API_SelreRo_Export_Data_Title__MAX_30"));
            menu.findItem(ViewIds.expense_report).setTitle(TranslationManager.getInstance().translate("API_SelreRo_Expense_Report_Title__MAX_30"));
        }
        return true;
    }

    /**
     * The up arrow closes the screen; export and expense report go to their own handlers, and
     * anything else goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == ViewIds.export) {
            checkPermissionsAndExport();
            return true;
        }

        if (item.getItemId() == ViewIds.expense_report) {
            openExpenseReport();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only the storage request started by checkPermissionsAndExport.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 900) {
            return;
        }
        // The CSV goes to the app's external cache folder, which needs no permission, so the export
        // runs whatever the answer.
        exportCsv();
    }

    /**
     * Saves the page, selected tab, period button text, no-data flag and span info, but only once
     * the views exist.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before setupViews there is nothing to save.
        if (pager != null) {
            outState.putInt(ARG_PAGER_POSITION, pager.getCurrentItem());
            outState.putInt(ARG_PERIOD_TYPE, tabLayout.getSelectedTabPosition());
            outState.putString(ARG_GRAPH_DATE, periodButton.getText().toString());
            outState.putBoolean(ARG_GRAPH_NO_DATA, noData);
            outState.putParcelable(ARG_ENERGY_SPAN, energySpanInfo);
        }
    }

    /**
     * Tells every page in the adapter to refresh. Before the adapter exists the call does nothing.
     */
    @Override
    public void refreshHeader() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
        }
    }

    /**
     * Reports whether the page shown has its chart scaled. With no page this is false.
     */
    @Override
    public boolean isChecked() {
        // Get current fragment
        ChargingHistoryFragment fragment = getCurrentPeriod();
        return (fragment != null) && fragment.isChartScaled();
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last. A single page
     * hides both.
     */
    private void updateNavArrows(int position) {
        if (position == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        // Without an adapter, the next arrow stays visible.
        if (pagerAdapter != null && position == pagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    //endregion

    private void restoreState(Bundle savedInstanceState) {
        // The span is restored first, because setupPager and the tab listener both read it.
        if (savedInstanceState.containsKey(ARG_ENERGY_SPAN)) {
            energySpanInfo = savedInstanceState.getParcelable(ARG_ENERGY_SPAN);
        }

        if (savedInstanceState.containsKey(ARG_GRAPH_DATE) && periodButton != null) {
            String s = savedInstanceState.getString(ARG_GRAPH_DATE);
            periodButton.setText(s);
        }

        if (savedInstanceState.containsKey(ARG_GRAPH_NO_DATA)) {
            noData = savedInstanceState.getBoolean(ARG_GRAPH_NO_DATA);
        }

        // A span that had no data shows the no-data view again instead of building a pager.
        if (noData) {
            showNoData();
        } else {
            setupPager();
        }

        // Selecting the saved tab can run the tab listener, which rebuilds the adapter and jumps
        // to the last page. The saved page is therefore applied after this.
        if (savedInstanceState.containsKey(ARG_PERIOD_TYPE)) {
            int n = savedInstanceState.getInt(ARG_PERIOD_TYPE);
            tabLayout.getTabAt(n).select(); // Set the period
        }

        // The saved page is applied last so that it overrides the jumps made above.
        if (savedInstanceState.containsKey(ARG_PAGER_POSITION)) {
            pendingPagerPosition = savedInstanceState.getInt(ARG_PAGER_POSITION);
            if (pager != null) {
                pager.setCurrentItem(pendingPagerPosition, false);
                pendingPagerPosition = -1;
            }

        }
    }

    /**
     * Stores the span info and selects the tab that matches its period code: 1 gives tab 0, 2 tab
     * 1, 3 tab 2. Other codes leave the tab unchanged.
     */
    private void applyTimePeriod(EnergySpanInfo info) {
        energySpanInfo = info;
        switch (energySpanInfo.getTimePeriod()) {
            case 1:
                tabLayout.getTabAt(0).select();
                break;
            case 2:
                tabLayout.getTabAt(1).select();
                break;
            case 3:
                tabLayout.getTabAt(2).select();
                break;
        }
    }

    /**
     * Passes the exported file and a timestamped target in the public Downloads folder to the
     * download dialog.
     */
    private void shareFile(File file) {
        String fileName = ChargingHistoryExporter.getTimestampedCsvName("EV charging history");
        // The target name comes from the exporter, so each export gets its own name.
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        // The dialog is shown over the main layout with the export title.
        FileDownloadedDialog dialog = new FileDownloadedDialog(
                this, findViewById(ViewIds.main_layout),
                file, directory,
                TranslationManager.getInstance().translate("API_SelreRo_Export_Data_Title__MAX_30"), 0);
        dialog.show();
    }

    //region ChargingHistoryHost

    @Override
    public void setAppBarVisible(boolean visible) {
        // Only the export item is affected. Calls made before the menu exists are ignored.
        if (exportItem != null) {
            exportItem.setVisible(visible);
        }
    }

    //endregion

    private void setSpanDates(long startDate, long endDate) {
        // Creates the span info if none exists yet, so the dates always have somewhere to go.
        if (energySpanInfo == null) {
            energySpanInfo = new EnergySpanInfo();
        }

        energySpanInfo.setEnergySpanStartDate(startDate);
        energySpanInfo.setEnergySpanEndDate(endDate);
        // Whether data exists is judged by the span info itself after both dates are set. The
        // result picks the pager or the no-data view and is stored in noData for
        // onSaveInstanceState.
        if (energySpanInfo.isEnergyInfoAvailable()) {
            noData = false;
            noDataText.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            setupPager();
        } else {
            noData = true;
            showNoData();
        }
    }

    /**
     * Update page title
     */
    private void updatePageTitle(int position) {
        // Both the adapter and the application context are needed to format a title. If either is
        // missing, the button text stays as it is.
        if (pagerAdapter == null) {
            return;
        }

        // The date formatters take the context from AppSession rather than from this activity.
        if (AppSession.getInstance().getContext() == null) {
            return;
        }

        EnergySpanInfo info = pagerAdapter.getPeriodInfo(position);
        if (info == null) {
            return;
        }

        Context context = AppSession.getInstance().getContext();
        // Weeks show a start-to-end range, months a month-year label and years the 4-digit year,
        // all formatted in GMT.
        switch (info.getTimePeriod()) {
            case 1:
                // Keeps the day picker opening on the week being shown.
                dayCalendar = info.getPeriodStartDate();
                updateRangeTitle(info);
                break;
            case 2:
                // Also stores the month start so the month picker opens on the month shown.
                periodButton.setText(DateUtils2.formatDateInZone(context,
                        info.getPeriodStartDate(),
                        DateUtils2.getMonthYearPattern(context), "GMT"));
                monthCalendar = info.getPeriodStartDate();
                break;
            case 3:
                periodButton.setText(DateUtils2.formatDateInZone(AppSession.getInstance().getContext(),
                        info.getPeriodStartDate(),
                        "yyyy", "GMT"));
                break;
        }
    }

    /**
     * Update range title
     */
    private void updateRangeTitle(EnergySpanInfo info) {
        // Builds a "start - end" label from the locale's date pattern, in GMT like the other
        // titles.
        Context context = AppSession.getInstance().getContext();
        String sdfWeekly = DateUtils2.getDatePattern(context);
        String start = DateUtils2.formatDateInZone(context, info.getPeriodStartDate(),
                sdfWeekly, "GMT");
        String end = DateUtils2.formatDateInZone(context, info.getPeriodEndDate(),
                sdfWeekly, "GMT");
        // The two dates are joined with a spaced hyphen.
        String formatDate = start + " - " + end;
        periodButton.setText(formatDate);
    }

    /**
     * Converts a chosen date into a pager index, counting back from the last page, which holds the
     * period nearest the span's real end. Codes 1 to 3 match the time period codes and 0 counts
     * single days. Other codes give page 0.
     */
    private int getPageForDate(int selectedPeriod, Calendar startDate)

    {
        // All offsets are measured from the real end date, not from the chosen date.
        Calendar currentDate = energySpanInfo.getRealTimeEndDate();
        long days = 0, months = 0;

        // Builds the adapter first if needed, since each branch reads its page count.
        if (pagerAdapter == null) {
            refreshPagerAdapter();
        }
        switch (selectedPeriod) {
            // Counts whole days back from the last page. For example, 3 days earlier gives page
            // count - 4, and a part day is dropped by integer division.
            case 0:

                days = ((currentDate.getTimeInMillis() - startDate.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                return pagerAdapter.getCount() - 1
                        - (int) days;
            case 1: {
                // The cache is reset because a moved week boundary makes cached weeks wrong.
                ChargingHistoryCache.getInstance().reset();
                Calendar weekEnd = Calendar.getInstance();
                weekEnd.setTimeInMillis(startDate.getTimeInMillis());
                // The chosen day is taken as the first day of its week, so the week ends 6 days
                // later.
                weekEnd.add(Calendar.DAY_OF_MONTH, 6);
                int weeks;
                // If that end falls on the same weekday as the real end date, the weeks already
                // line up: the picker end date is cleared and the full weeks between the two are
                // counted.
                if (weekEnd.get(Calendar.DAY_OF_WEEK) == currentDate.get(Calendar.DAY_OF_WEEK)) {
                    energySpanInfo.setEnergySpanEndPickerDate(null);
                    weeks = DateUtils2.countDaysInclusive(weekEnd, currentDate) / 7;
                } else {
                    // Move the span end forward so that weeks end on the selected weekday
                    long dayShift = weekEnd.get(Calendar.DAY_OF_WEEK) - currentDate.get(Calendar.DAY_OF_WEEK);
                    // For example, a week ending Wednesday (4) against a real end on Monday (2)
                    // shifts the end by 2 days. Monday against Wednesday gives -2, which becomes
                    // 5.
                    if (dayShift < 0) {
                        dayShift += 7;
                    }
                    Calendar pickerEndDate = Calendar.getInstance();
                    pickerEndDate.setTimeInMillis(currentDate.getTimeInMillis());
                    pickerEndDate.add(Calendar.DAY_OF_MONTH, (int) dayShift);
                    energySpanInfo.setEnergySpanEndPickerDate(pickerEndDate.getTimeInMillis());
                    // Days from the chosen week's end to the span end, less one.
                    int daysToEnd = DateUtils2.countDaysInclusive(weekEnd, energySpanInfo.getEnergySpanEndDate()) - 1;
                    // Rounds up to whole weeks: 15 days gives 2 full weeks plus 1 partial, so 3.
                    weeks = daysToEnd / 7 + (daysToEnd % 7 > 0 ? 1 : 0);
                }
                // The adapter is rebuilt so its page count reflects the shifted end date.
                refreshPagerAdapter();
                return pagerAdapter.getCount() - 1 - weeks;
            }
            case 3:
                // For years, the chosen date becomes the picker end date and the last page is
                // returned.
                energySpanInfo.setEnergySpanEndPickerDate(startDate.getTimeInMillis());
                pagerAdapter.notifyDataSetChanged();
                return pagerAdapter.getCount() - 1;

            case 2:
                // Counts months from the chosen month to the real end month, plus 1, to offset the
                // +1 the month picker adds. For example, a March 2024 end against a February 2024
                // cal (January chosen) gives 0*12 + 2 - 1 + 1 = 2, so page count - 3.
                months = (currentDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12
                        + currentDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH) + 1;

                return pagerAdapter.getCount() - 1
                        - (int) months;
        }
        return 0;
    }
}
