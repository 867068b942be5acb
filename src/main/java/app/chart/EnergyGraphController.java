/*
 * Drives one dashboard energy chart whose period is picked from five tabs, coded 0 day, 1 week, 2
 * month, 3 year and 4 billing cycle. The host hands over its views through a GraphHost in
 * attachView. requestEnergySpan then fetches the site's data span, and its callback restores the
 * period saved for that site and builds the pager. Each period change goes through periodSelector,
 * which rebuilds a PeriodPagerAdapter, jumps to its last page, logs analytics and saves the code
 * per site as JSON in shared preferences. Picker dialogs turn a chosen date into a pager index.
 * The billing path first widens the billing span to whole chunks, and saveState and restoreState
 * carry pager and span state across recreation.
 */
package app.chart;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.fieldOverview.BillingPeriodFieldOverview;
import com.evnelio.common.models.response.EnergySpanResponse;
import com.evnelio.common.ui.fragments.ChartFragment;
import com.evnelio.common.ui.period.PeriodPagerAdapter;
import com.evnelio.common.ui.period.YearListAdapter;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.DateUtils2;
import com.evnelio.common.utils.RatingPrompter;
import com.evnelio.common.views.Checkable;
import com.evnelio.common.views.NonSwipeViewPager;
import com.evnelio.common.views.PeriodPickerDialog;

import app.api.ApiServices;
import app.api.CallUtils;
import app.core.AppSession;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.core.StringResources;
import app.resources.ViewIds;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Checkable by reporting whether the chart page now shown sits at its default zoom.
 */
public class EnergyGraphController implements Checkable {

    /**
     * Holds both period codes, the time period and the displayed one, plus the data span dates.
     * Every new adapter is built from it. setEnergySpanInfo, restoreState and applyEnergySpan
     * replace or fill it.
     */
    private EnergySpanInfo energySpanInfo;

    private SolarField solarField;

    /**
     * Only the month and year pickers are kept here, so refreshYearDialog and clearViews can reach
     * them. The day and week pickers are fragments and are not stored.
     */
    private PeriodPickerDialog dialog;

    private TabLayout tabLayout;

    /**
     * Starts at -1, so the first selection copies -1 into previousTimePeriod. After that,
     * previousTimePeriod keeps the last non-billing code that was active before a switch.
     */
    private int currentTimePeriod = -1;
    private int previousTimePeriod;
    private NonSwipeViewPager viewPager;
    private PeriodPagerAdapter adapter;
    private YearListAdapter yearAdapter;

    private LinearLayout datePickerButton;

    private TextView dateText;

    private ImageView previousButton;
    private ImageView nextButton;
    private TextView graphTitle;

    private AppCompatActivity activity;
    private View loadingView;
    private TextView emptyText;

    /**
     * Set after an empty span. It is saved and restored so a recreated screen shows the empty
     * state instead of an empty pager.
     */
    private boolean noDataShown;

    /**
     * The day, week and month calendars remember the date each picker opens on. updateTitleForPage
     * overwrites them with the start of the page shown, so a reopened picker starts at that page.
     */
    private Calendar monthCalendar;
    private Calendar dayCalendar;
    private Calendar weekCalendar;
    /**
     * Copied from the span info on every date-picker click. The day and week pickers take their
     * zone and upper limit from it.
     */
    private Calendar realTimeEndDate;

    private boolean isUserSite;
    /**
     * Start millis of the billing page last titled. It stays 0 until a billing page is shown, and
     * the billing picker button writes it back into billingCycleData.
     */
    private long billingPeriodStart;
    /**
     * The span request in flight. A new request cancels it, and both callback methods ignore
     * canceled calls, so only the newest response is applied.
     */
    private Call<EnergySpanResponse> energySpanCall;
    /**
     * Stays null until a caller supplies it, and applyBillingOverview creates an empty one even
     * for a null overview. Many code-4 branches test it for null and fall back to the month chart.
     */
    private BillingCycleData billingCycleData;
    private final FirebaseAnalytics firebaseAnalytics;
    private FragmentManager fragmentManager;
    private LinearLayoutManager yearLayoutManager;

    private Tracker analyticsTracker;

    private List<String> yearLabels;

    /**
     * Only the three-argument constructor sets this. It lets restoreSavedTimePeriod replace a
     * saved billing code with day once.
     */
    private boolean firstLoad = false;
    /**
     * A value of -1 means no position is pending. A pending position is applied only after
     * updateAdapter, because that method always resets the pager to its last page.
     */
    private int pendingPagerPosition = -1;
    /**
     * When true, scrollToPage lands on the last billing page. Codes 0 to 3 set it true, and the
     * billing picker button sets it false.
     */
    private boolean showLastPage = true;
    /**
     * Both flags are static, so every instance shares them. The short constructor re-arms the
     * tooltip flag and showTooltip clears it.
     */
    private static boolean sBillingTooltipPending = false;
    /**
     * Allows one billing-graph request without billing data per site. setSolarField re-arms it and
     * the code-4 fallback clears it.
     */
    private static boolean sBillingLoadPending = true;


    /**
     * Returns -1 before attachView has supplied a pager.
     */
    public int getCurrentPage() {
        return viewPager != null ? viewPager.getCurrentItem() : -1;
    }

    public NonSwipeViewPager getPager() {
        return viewPager;
    }


    /**
     * Delegates with no field and no billing data, then marks this as a first load. It also
     * re-arms the static tooltip flag, which affects every instance.
     */
    public EnergyGraphController(AppCompatActivity activity, FragmentManager fragmentManager, boolean isUserSite) {
        this(activity, fragmentManager, isUserSite, null, null);
        firstLoad = true;
        sBillingTooltipPending = true;
    }

    /**
     * The single path for period changes, whether they come from the tab listener, applyTimePeriod
     * or restoreSavedTimePeriod. It updates the codes and the title, rebuilds the pager once an
     * adapter exists, logs the action and saves the code.
     */
    private TimePeriodSelector periodSelector = new TimePeriodSelector() {
        @Override
        public void onTimePeriodSelected(int timePeriod) {
            String eventAction =  "";
            // Code 4 is never stored as the previous code, so pause(true) can fall back to a real
            // chart. Trace: day, then billing, then month gives previous 0 then current 4. The
            // month step skips the store because current is 4, so previous stays 0.
            if (previousTimePeriod != currentTimePeriod){
                if (currentTimePeriod != 4) { //Check if selected option was Billing Cycle, no need to store it
                    previousTimePeriod = currentTimePeriod;
                }
            }
            currentTimePeriod = timePeriod;
            // Codes 0 to 3 set both the time period and the displayed code to the same value. Code
            // 4 leaves them to setBillingCycle or to the fallback. Any other code only changes
            // currentTimePeriod, then still rebuilds the pager and saves.
            switch (currentTimePeriod) {
                case 0:
                    showLastPage = true;
                    energySpanInfo.setTimePeriod(0);
                    energySpanInfo.setDisplayedTimePeriod(0);
                    graphTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphTitle_Day"));
                    eventAction = "Today";
                    break;
                case 1:
                    showLastPage = true;
                    energySpanInfo.setTimePeriod(1);
                    energySpanInfo.setDisplayedTimePeriod(1);
                    graphTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphTitle_Week"));
                    eventAction = "Last Week";
                    break;
                case 2:
                    showLastPage = true;
                    energySpanInfo.setTimePeriod(2);
                    energySpanInfo.setDisplayedTimePeriod(2);
                    graphTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphTitle_Month"));
                    eventAction = "Last Month";
                    break;
                case 3:
                    showLastPage = true;
                    energySpanInfo.setTimePeriod(3);
                    energySpanInfo.setDisplayedTimePeriod(3);
                    graphTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphTitle_Year"));
                    eventAction = "Last Year";
                    break;
                case 4:
                    graphTitle.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphTitle_BillingCycle"));
                    eventAction = "Billing Cycle";
                    // Without billing data, the method recurses with code 2 so a month chart is
                    // built and logged. It then marks the displayed code as 4 so the billing tab
                    // is what gets saved. The return skips the tail, which the recursive call has
                    // already run.
                    if (billingCycleData == null) {
                        onTimePeriodSelected(2);
                        energySpanInfo.setDisplayedTimePeriod(4);
                        persistTimePeriod();
                        if (sBillingLoadPending) {
                            sBillingLoadPending = false;
                            // Asks the host for billing data for this site. Because of the flag,
                            // this happens at most once until setSolarField runs again.
                            host.requestBillingGraph(solarField.getSiteId(), energySpanInfo, billingCycleData);
                        }
                        return;
                    } else {
                        // With billing data present, setBillingCycle sets both codes to 4, widens
                        // the span and rebuilds the pager. The -1 target makes scrollToPage use
                        // its computed page, and its 100 ms delayed move runs after the second
                        // rebuild below.
                        setBillingCycle(billingCycleData, -1);

                    }
                    break;
            }
            // Before the span arrives there is no adapter, so only the codes and the title change
            // and the selection is saved.
            if (adapter != null) {
                updateAdapter();
                // updateAdapter always jumps to adapter.getCount() - 1. A pending position must therefore
                // be applied after it, or it would be overwritten.
                if (pendingPagerPosition >= 0) {
                    viewPager.setCurrentItem(pendingPagerPosition, false);
                    pendingPagerPosition = -1;
                }

                // When adapter.getCount() exceeds 1 the arrows are shown. Otherwise the title is set for
                // index adapter.getCount() - 1, and both arrows are hidden but keep their layout space.
                if (adapter.getCount() > 1) { //it is range
                    nextButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    updateTitleForPage(adapter.getCount() - 1);
                    nextButton.setVisibility(View.INVISIBLE);
                    previousButton.setVisibility(View.INVISIBLE);
                }
                // Both analytics events carry the action label. The site id is sent as the numeric
                // value to the tracker and as a string to the analytics bundle.
                analyticsTracker.send(
                        new HitBuilders.EventBuilder("Ui Action", "Chart Action")
                                .setLabel(eventAction)
                                .setValue(solarField.getSiteId())
                                .build());

                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("action", eventAction);
                firebaseBundle.putString("label", ""+solarField.getSiteId());
                firebaseAnalytics.logEvent("Ui_Chart_Action", firebaseBundle);
            }
            // Every selection, including ones made by tab restores, rewrites the saved per-site
            // code.
            persistTimePeriod();
        }
    };

    /**
     * Rebuilds an open year picker so its list and highlighted year match the current span and
     * page. The month picker and a closed dialog are left alone.
     */
    public void refreshYearDialog() {
        if (dialog != null && dialog.isShowing() && dialog.getPeriod() == PeriodPickerDialog.Period.YEAR) {
            dialog.dismiss();
            showYearPicker();
        }
    }

    /**
     * Builds one label per calendar year from the span start year to the end year, both included.
     * A start year Y and end year Y + 2 give three labels, and an end year before the start gives
     * an empty list. Both span dates must be non-null.
     */
    public List<String> getYearLabels() {
        int yearEnd = energySpanInfo.getEnergySpanEndDate().get(Calendar.YEAR);
        int yearStart = energySpanInfo.getEnergySpanStartDate().get(Calendar.YEAR);
        List<String> yearList = new ArrayList<>();
        try {
            while (yearStart <= yearEnd) {
                yearList.add(Integer.toString(yearStart));
                yearStart = yearStart + 1;
            }
        } catch (Exception e) {
            AppLogger.showMessage(activity, e.toString());
        }
        return yearList;
    }

    /**
     * Clears every cached chart first, even when no field is set. It then cancels any earlier call
     * so a slower old response cannot overwrite the new span.
     */
    public void requestEnergySpan() {
        DashboardChartCache.getInstance().clearAll();
        if (solarField != null) {
            if (energySpanCall != null) {
                energySpanCall.cancel();
            }
            energySpanCall = ApiServices.getInstance().getTokenApi().getDataTimeSpan(solarField.getSiteId());
            CallUtils.enqueue(energySpanCall, energySpanCallback);
        }
    }

    /**
     * Stores the displayed code as it stands, without the billing fallback that pause(true)
     * applies.
     */
    public void persistTimePeriod() {
        savePeriodPreferences(false);
    }

    /**
     * The dashboard reloads its graph from a fresh span, which drops the cached pages.
     */
    public void reloadCharts() {
        requestEnergySpan();
    }

    /**
     * Called when the host stops: the period is stored, the billing period without billing data
     * as the period shown before it when retrievePreviousIfBilling.
     */
    public void pause(boolean retrievePreviousIfBilling) {
        savePeriodPreferences(retrievePreviousIfBilling);
    }

    /**
     * Before a configuration change: a picker dialog laid out for the old configuration is closed.
     */
    public void clearViews() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Tabs are added in code order 0 to 4, and a tab's getPosition() value is passed as the period code.
     * Reordering the tabs changes what each one selects.
     */
    public void setupTabs() {
        // Portrait uses scrollable tabs and landscape uses fixed tabs. onConfigurationChanged
        // repeats this rule on rotation.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        TabLayout.Tab today = tabLayout.newTab();
        today.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_Today"));
        tabLayout.addTab(today);
        TabLayout.Tab week = tabLayout.newTab();
        week.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastWeek"));
        tabLayout.addTab(week);
        TabLayout.Tab month = tabLayout.newTab();
        month.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastMonth"));
        tabLayout.addTab(month);
        TabLayout.Tab year = tabLayout.newTab();
        year.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastYear"));
        tabLayout.addTab(year);
        TabLayout.Tab billingPeriod = tabLayout.newTab();
        billingPeriod.setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_BillingCycle"));
        tabLayout.addTab(billingPeriod);

        // Selection runs the period selector with the tab index. Reselection is ignored, so
        // tapping the current tab does not rebuild the pager.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                periodSelector.onTimePeriodSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Re-runs the selector for the stored time period, and codes outside 0 to 4 do nothing. It
     * reads the time period, not the displayed code, so after a billing fallback (time period 2,
     * displayed 4) it applies the month chart.
     */
    public void applyTimePeriod() {
        switch (energySpanInfo.getTimePeriod()) {
            case 0: //DAY
                periodSelector.onTimePeriodSelected(0);
                break;
            case 1: //WEEK
                periodSelector.onTimePeriodSelected(1);
                break;
            case 2: //MONTH
                periodSelector.onTimePeriodSelected(2);
                break;
            case 3: //YEAR
                periodSelector.onTimePeriodSelected(3);
                break;
            case 4: //BILLING_PERIOD
                periodSelector.onTimePeriodSelected(4);
                break;
        }
    }

    /**
     * Read by scrollToPage when it chooses the billing page to land on.
     */
    public void setShowLastPage(boolean show) {
        this.showLastPage = show;
    }

    /**
     * Both codes start at day (0), and no view is touched until attachView. The activity must be
     * non-null because the analytics instance is taken from it. Field and billing data may be null
     * here.
     */
    public EnergyGraphController(AppCompatActivity activity, FragmentManager fragmentManager, boolean isUserSite, SolarField solarField, BillingCycleData billingCycleData) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.solarField = solarField;
        this.isUserSite = isUserSite;
        noDataShown = false;
        energySpanInfo = new EnergySpanInfo();
        energySpanInfo.setTimePeriod(0);
        energySpanInfo.setDisplayedTimePeriod(0);
        Calendar startOfMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar endOfMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        analyticsTracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        startOfMonth.set(Calendar.DATE, 1);
        startOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        startOfMonth.set(Calendar.MINUTE, 0);
        startOfMonth.set(Calendar.SECOND, 0);
        endOfMonth.set(Calendar.DATE, endOfMonth.getActualMaximum(Calendar.DATE));
        endOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        endOfMonth.set(Calendar.MINUTE, 0);
        endOfMonth.set(Calendar.SECOND, 0);
        this.billingCycleData = billingCycleData;

    }

    /**
     * Given to every adapter. It forwards a chart page's position to the host together with the
     * current field, span and billing data.
     */
    private ChartFragment.PositionListener chartListener = new ChartFragment.PositionListener() {
        @Override
        public void onPositionChanged(int position) {
            host.requestGraphData(position, solarField, energySpanInfo, billingCycleData);
        }
    };

    /**
     * On success with both dates, a review is requested when the span ends today and the success
     * counter is reset otherwise, then the span is applied. A missing body or date hides the
     * loading view and stops there.
     */
    private Callback<EnergySpanResponse> energySpanCallback = new Callback<EnergySpanResponse>() {
        @Override
        public void onResponse(Call<EnergySpanResponse> call, Response<EnergySpanResponse> response) {
            // A canceled call's response is dropped, so a superseded request never reaches
            // applyEnergySpan.
            if (response.isSuccessful() && !call.isCanceled()) {
                if (response.body() != null && response.body().getStartDate() != null && response.body().getEndDate() != null) {
                    if(isToday(response.body().getEndDate())){
                        RatingPrompter.getInstance().requestReview(null, true, activity);
                    }else {
                        RatingPrompter.getInstance().resetSuccessCounter();
                    }
                    applyEnergySpan(response.body().getStartDate().getTimeInMillis(), response.body().getEndDate().getTimeInMillis());
                } else {
                    loadingView.setVisibility(View.GONE);
                    RatingPrompter.getInstance().resetSuccessCounter();
                    return;
                }
            } else{
                RatingPrompter.getInstance().resetSuccessCounter();
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFailure(Call<EnergySpanResponse> call, Throwable t) {
            // Failures caused by cancel() stay silent. Other failures are only printed and leave
            // the views as they were.
            if (!call.isCanceled()) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Creates billing data even when the overview is null, so later null checks see an empty
     * object. Durations up to 120 are kept and larger ones become 1, so 3 stays 3 and 200 becomes
     * 1. The unit is MONTH only for calendarMonths, matched ignoring case, and DAY otherwise.
     */
    public void applyBillingOverview(BillingPeriodFieldOverview overview) {
        if (billingCycleData == null) {
            billingCycleData = new BillingCycleData();
        }
        if (overview != null) {
            billingCycleData.setStartPeriodDate(overview.getStartDate());
            billingCycleData.setChunkSize(overview.getDuration() <= 120 ? overview.getDuration() : 1);
            billingCycleData.setBillingState(overview.getBillingCycle());
            billingCycleData.setTimeUnit(overview.getBillingCycle().equalsIgnoreCase("calendarMonths") ? "MONTH" : "DAY");
            // Only notifies an existing adapter. The span is not widened and the pager is not
            // rebuilt here.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false before an adapter exists or when no fragment is found at the current page.
     */
    @Override
    public boolean isChecked() {
        ChartFragment currentView = getCurrentChartView();
        if (currentView != null) {
            return currentView.isAtDefaultZoom();
        } else {
            return false;
        }
    }

    /**
     * Attaches with no initial page, so the pager opens on its last page.
     */
    public void attachView(View view, GraphHost host) {
        attachViewAtPosition(view, -1, host);
    }

    /**
     * Must run before any method that touches views. An initial page is kept only when none is
     * pending yet, and it is applied after the next adapter build. setupTabs runs on every call.
     */
    public void attachViewAtPosition(View view, int initialPage, GraphHost host) {
        if (initialPage >= 0 && pendingPagerPosition < 0) {
            pendingPagerPosition = initialPage;
        }
        this.host = host;
        tabLayout = host.getTabLayout();
        viewPager = host.getViewPager();
        emptyText = host.getEmptyText();
        datePickerButton = host.getDatePickerButton();
        dateText = host.getDateText();
        loadingView = host.getLoadingView();
        previousButton = host.getPreviousButton();
        nextButton = host.getNextButton();
        graphTitle = host.getGraphTitle();
        setupTabs();
        previousButton.setOnClickListener(previousClickListener);
        nextButton.setOnClickListener(nextClickListener);
        // The loading view starts hidden and is shown again by the span callback.
        loadingView.setVisibility(View.GONE);
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker button does nothing until both span dates are known. It then opens
                // the picker for the selected tab and logs the choice.
                if (energySpanInfo != null && energySpanInfo.getEnergySpanStartDate() != null && energySpanInfo.getEnergySpanEndDate() != null) {
                    // Refreshed on every click because the day and week pickers take their zone
                    // and their max date from it.
                    realTimeEndDate = energySpanInfo.getRealTimeEndDate();
                    switch (tabLayout.getSelectedTabPosition()) {
                        case 0: //DAY
                            showDayPicker();
                            analyticsTracker.send(
                                    new HitBuilders.EventBuilder("Ui Action", "Date Picker")
                                            .setLabel("Day")
                                            .setValue(solarField.getSiteId())
                                            .build());
                            Bundle firebaseDayBundle = new Bundle();
                            firebaseDayBundle.putString("action", "Day");
                            firebaseDayBundle.putString("label", ""+solarField.getSiteId());
                            firebaseAnalytics.logEvent("Ui_Date_Picker", firebaseDayBundle);
                            break;
                        case 1: //WEEK
                            showWeekPicker();
                            analyticsTracker.send(
                                    new HitBuilders.EventBuilder("Ui Action", "Date Picker")
                                            .setLabel("Week")
                                            .setValue(solarField.getSiteId())
                                            .build());
                            Bundle firebaseweekbundle = new Bundle();
                            firebaseweekbundle.putString("action", "Week");
                            firebaseweekbundle.putString("label", ""+solarField.getSiteId());
                            firebaseAnalytics.logEvent("Ui_Date_Picker", firebaseweekbundle);
                            break;
                        case 2: //MONTH
                            showMonthPicker();
                            analyticsTracker.send(
                                    new HitBuilders.EventBuilder("Ui Action", "Date Picker")
                                            .setLabel("Month")
                                            .setValue(solarField.getSiteId())
                                            .build());
                            Bundle firebasemonthbundle = new Bundle();
                            firebasemonthbundle.putString("action", "Month");
                            firebasemonthbundle.putString("label", ""+solarField.getSiteId());
                            firebaseAnalytics.logEvent("Ui_Date_Picker", firebasemonthbundle);
                            break;
                        case 3: //YEAR
                            showYearPicker();
                            analyticsTracker.send(
                                    new HitBuilders.EventBuilder("Ui Action", "Date Picker")
                                            .setLabel("Year")
                                            .setValue(solarField.getSiteId())
                                            .build());
                            Bundle firebaseyearbundle = new Bundle();
                            firebaseyearbundle.putString("action", "Year");
                            firebaseyearbundle.putString("label", ""+solarField.getSiteId());
                            firebaseAnalytics.logEvent("Ui_Date_Picker", firebaseyearbundle);
                            break;
                        case 4: //BILLING_PERIOD
                            // Clearing showLastPage makes the next scrollToPage use its computed
                            // page. billingPeriodStart is non-zero only after a billing page has
                            // been titled, and it becomes the start sent with the request.
                            showLastPage = false;
                            if (billingPeriodStart != 0) {
                                billingCycleData.setStartPeriodDate(billingPeriodStart);
                            }
                            host.requestBillingGraph(solarField.getSiteId(), energySpanInfo, billingCycleData);
                            analyticsTracker.send(
                                    new HitBuilders.EventBuilder("Ui Action", "Date Picker")
                                            .setLabel("Billing Cycle")
                                            .setValue(solarField.getSiteId())
                                            .build());
                            Bundle firebasebcbundle = new Bundle();
                            firebasebcbundle.putString("action", "Billing Cycle");
                            firebasebcbundle.putString("label", ""+solarField.getSiteId());
                            firebaseAnalytics.logEvent("Ui_Date_Picker", firebasebcbundle);
                            break;
                    }
                    // The period is saved after any picker button press, whichever tab is
                    // selected.
                    persistTimePeriod();
                }
            }
        });

        viewPager.setController(this);
    }

    /**
     * Saves nothing before attachView. Each key here is read back by restoreState, and the date is
     * stored as the text shown.
     */
    public void saveState(Bundle outState) {
        if (viewPager != null) {
            outState.putInt("arg_pager_position", viewPager.getCurrentItem());
            outState.putInt("arg_period_type", tabLayout.getSelectedTabPosition());
            outState.putString("arg_graph_date", dateText.getText().toString());
            outState.putBoolean("arg_graph_no_data", noDataShown);
            outState.putBoolean("arg_show_last_graph_page", showLastPage);
            outState.putParcelable("arg_energy_span", energySpanInfo);
            outState.putParcelable("billing_cycle_data", billingCycleData);

        }
    }

    /**
     * Reads, changes and rewrites a JSON map from site id to code, so entries for other sites
     * survive. Gson writes the Long keys as strings and parses them back. Any exception, such as
     * unreadable JSON or a null field, is swallowed and leaves the stored map unchanged.
     */
    public void savePeriodPreferences(boolean retrievePreviousIfBilling) {
        SharedPreferences prefs = activity.getSharedPreferences("sp_selected_time_period", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        Map<Long, Integer> map = new HashMap<>();
        String json = prefs.getString("selected_time_period_per_site", "");
        try {
            if (!TextUtils.isEmpty(json)) {
                Type mapType = new TypeToken<Map<Long, Integer>>() {
                }.getType();
                map = gson.fromJson(json, mapType);
                if (map == null) {
                    map = new HashMap<>();
                }
            }
            // With pause(true), a displayed billing code that has no billing data is saved as
            // previousTimePeriod. A reopened screen then starts on a chart that can load.
            if (retrievePreviousIfBilling && billingCycleData == null && energySpanInfo.getDisplayedTimePeriod() == 4) {
                map.put(solarField.getSiteId(), previousTimePeriod);
            } else {
                map.put(solarField.getSiteId(), energySpanInfo.getDisplayedTimePeriod());
            }
            editor.putString("selected_time_period_per_site", gson.toJson(map));
            // commit writes synchronously before pause returns.
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the span info, then selects the tab for its displayed code. Selecting a different
     * tab fires the listener and so the selector. Selecting the tab already shown only reaches the
     * empty reselect callback. This needs attachView to have run first.
     */
    public void setEnergySpanInfo(EnergySpanInfo info) {
        energySpanInfo = info;
        switch (energySpanInfo.getDisplayedTimePeriod()) {
            case 0: //DAY
                tabLayout.getTabAt(0).select();
                break;
            case 1: //WEEK
                tabLayout.getTabAt(1).select();
                break;
            case 2: //MONTH
                tabLayout.getTabAt(2).select();
                break;
            case 3: //YEAR
                tabLayout.getTabAt(3).select();
                break;
            case 4: //BILLING_PERIOD
                tabLayout.getTabAt(4).select();
                break;
        }
    }

    /**
     * When the span has data, the empty view is hidden, missing billing span ends are filled and
     * the saved period is restored, which already rebuilds through the selector. setupViewPager
     * then rebuilds again and applies any pending page. Without data, the empty state is shown.
     */
    private void applyEnergySpan(long startTime, long endTime) {
        if (energySpanInfo == null) {
            energySpanInfo = new EnergySpanInfo();
        }
        energySpanInfo.setEnergySpanStartDate(startTime);
        energySpanInfo.setEnergySpanEndDate(endTime);
        if (energySpanInfo.isEnergyInfoAvailable()) {
            noDataShown = false;
            emptyText.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            fillBillingSpanDates();
            restoreSavedTimePeriod();
            setupViewPager();
        } else {
            noDataShown = true;
            showNoData();
        }
    }


    /**
     * Fills only the billing span ends that are missing from the data span. Ends already set, for
     * example restored from a bundle, are kept.
     */
    private void fillBillingSpanDates() {
        if (billingCycleData != null) {
            if (billingCycleData.getStartSpanDate() == null) {
                billingCycleData.setStartSpanDate(energySpanInfo.getEnergySpanStartDate().getTimeInMillis());
            }
            if (billingCycleData.getEndSpanDate() == null) {
                billingCycleData.setEndSpanDate(energySpanInfo.getEnergySpanEndDate().getTimeInMillis());
            }
        }
    }

    /**
     * Maps a picked date to a pager index counted back from the real-time end date. The adapter is
     * built first if it is missing, because every branch reads adapter.getCount().
     */
    private int pagePositionFor(int type, Calendar cal) {
        Calendar serverDate = energySpanInfo.getRealTimeEndDate();
        if (adapter == null) {
            updateAdapter();
        }
        switch (type) {
            case 0: { //DAY
                // days is the count minus one, so a count of 1 maps to the last index and a count
                // of 3 maps to adapter.getCount() - 3.
                int days = DateUtils2.countDaysInclusive(cal, serverDate) - 1;
                return adapter.getCount() - 1 - days;
            }
            case 1: { //WEEK
                // Cached weekly charts are cleared because the weekly end anchor set below can
                // move.
                DashboardChartCache.getInstance().clearWeeklyCharts();
                Calendar selectedWeek = Calendar.getInstance();
                selectedWeek.setTimeInMillis(cal.getTimeInMillis());
                // selectedWeek is the last day of the 7-day week that starts on the picked date.
                selectedWeek.add(Calendar.DATE, 6);
                int weeks;
                boolean isSameDay = (selectedWeek.get(Calendar.DAY_OF_WEEK) == serverDate.get(Calendar.DAY_OF_WEEK));
                if (isSameDay) {
                    //lets find how many weeks have passed
                    energySpanInfo.setEnergySpanEndPickerDate(null);
                    int differenceInDays = DateUtils2.countDaysInclusive(selectedWeek, serverDate);
                    weeks = differenceInDays / 7;
                } else { //find the last day of week of the selected day and then add the difference between week days
                    // Moves the end anchor forward to the weekday of selectedWeek. Thursday (5) on
                    // the server and Monday (2) selected give -3, which wraps to 4 days later.
                    long toAdd = selectedWeek.get(Calendar.DAY_OF_WEEK) - serverDate.get(Calendar.DAY_OF_WEEK);
                    if (toAdd < 0) {
                        toAdd = toAdd + 7;
                    }
                    //now add that amount to serverdate so basically it's a fake today but with the same weekday that the selected week's weekday
                    Calendar newEndDate = Calendar.getInstance();
                    newEndDate.setTimeInMillis(serverDate.getTimeInMillis());
                    newEndDate.add(Calendar.DATE, (int) toAdd);
                    energySpanInfo.setEnergySpanEndPickerDate(newEndDate.getTimeInMillis());
                    //now count weeks between selected and new end date
                    int daysNew = DateUtils2.countDaysInclusive(selectedWeek, energySpanInfo.getEnergySpanEndDate()) - 1;
                    int newWeeks = daysNew / 7;
                    // A partial week counts as a whole one, so 15 days gives 2 weeks with
                    // remainder 1 and therefore 3 weeks.
                    weeks = (daysNew % 7 > 0) ? newWeeks + 1 : newWeeks;
                }
                // Rebuilt because the new end anchor changes the set of weekly pages. The index is
                // then counted back from that adapter's last page.
                updateAdapter();
                return adapter.getCount() - 1 - weeks;
            }
            case 2: { //MONTH
                // Counts the picked month inclusively. With the server in June and March of the
                // same year picked, 0 * 12 + 3 + 1 = 4, which gives adapter.getCount() - 5.
                int monthsDiff = (serverDate.get(Calendar.YEAR) - cal.get(Calendar.YEAR)) * 12 +
                        (serverDate.get(Calendar.MONTH) - cal.get(Calendar.MONTH)) + 1;
                int position = adapter.getCount() - monthsDiff - 1;
                return position;
            }
            case 3: { //YEAR
                // The year pages end at the picked date, so the picked year is always the last
                // index.
                energySpanInfo.setEnergySpanEndPickerDate(cal.getTimeInMillis());
                adapter.notifyDataSetChanged();
                return adapter.getCount() - 1;
            }
        }
        // Any other type maps to the first page.
        return 0;
    }


    /**
     * Rebuilds the adapter, then applies a pending page with animation. The title and arrows are
     * set directly because the page may not change.
     */
    private void setupViewPager() {
        updateAdapter();
        if (pendingPagerPosition >= 0) {
            viewPager.setCurrentItem(pendingPagerPosition);
            pendingPagerPosition = -1;
        }
        // The listener is removed before it is added, so repeated calls keep a single
        // registration.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        updateTitleForPage(viewPager.getCurrentItem());
        updateNavigationButtons(viewPager.getCurrentItem());
    }

    /**
     * Keeps the date text, the picker calendars and the arrow states in step with every page
     * change, whether from a swipe, an arrow or a picker.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            updateTitleForPage(i);
            updateNavigationButtons(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops at page 0, so the previous arrow never moves below the first page.
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops at index adapter.getCount() - 1 and does nothing before an adapter exists.
            if (adapter != null) {
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }
        }
    };

    /**
     * Lists every year of the span and highlights the current pager item. The clicked list index
     * is used directly as the pager index.
     */
    private void showYearPicker() {
        dialog = new PeriodPickerDialog(activity, PeriodPickerDialog.Period.YEAR);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.year_selection_layout);
        final Button cancelButton = (Button) dialog.findViewById(ViewIds.year_selection_cancel_button);
        yearLayoutManager = new LinearLayoutManager(activity);
        yearLabels = getYearLabels();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!AndroidUiUtils.isTablet(AppSession.getInstance().getContext())) {
            // Phones with more than 3 years get 70% of the display height in landscape and 60% in
            // portrait. Tablets with more than 5 years get 65% and 40%. A 1000 px phone screen in
            // portrait with 5 years gives 600 px, and shorter lists wrap their content.
            if (yearLabels.size() > 3) {
                lp.height = (int) ((landscape) ? getDisplayHeight() * 0.7f : getDisplayHeight() * 0.6f);
            }
        } else {
            if (yearLabels.size() > 5) {
                lp.height = (int) ((landscape) ? getDisplayHeight() * 0.65f : getDisplayHeight() * 0.4f);
            }
        }
        dialog.getWindow().setAttributes(lp);
        YearListAdapter.YearClickListener yearClickListener = new YearListAdapter.YearClickListener() {
            @Override
            public void onYearClick(int i) {
                viewPager.setCurrentItem(i);
                dialog.dismiss();
            }
        };
        yearAdapter = new YearListAdapter(activity, yearLabels, viewPager.getCurrentItem(), yearClickListener);
        RecyclerView yearRecycler = (RecyclerView) dialog.findViewById(ViewIds.years_selection_recyclerview);
        yearRecycler.setLayoutManager(yearLayoutManager);
        yearRecycler.setAdapter(yearAdapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the default display's height in pixels, used to size the year picker.
     */
    private int getDisplayHeight() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    private void showWeekPicker() {
        if (weekCalendar == null) {
            // On first use the picker opens on the real-time end date. After that,
            // updateTitleForPage keeps this set to the start of the week shown.
            weekCalendar = Calendar.getInstance(realTimeEndDate.getTimeZone());
            weekCalendar.setTimeInMillis(realTimeEndDate.getTimeInMillis());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar selectedDay = Calendar.getInstance(realTimeEndDate.getTimeZone());
                // Only year, month and day are set, so the time of day stays at the moment the
                // calendar was created.
                selectedDay.set(year, monthOfYear, dayOfMonth);
                weekCalendar.setTimeInMillis(selectedDay.getTimeInMillis());
                // pagePositionFor rebuilds the adapter in the week case, and adapter.notifyDataSetChanged() runs on
                // that rebuilt adapter.
                int position = pagePositionFor(1, selectedDay);
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        }, weekCalendar.get(Calendar.YEAR),
                weekCalendar.get(Calendar.MONTH),
                weekCalendar.get(Calendar.DAY_OF_MONTH));
        // The latest selectable date is the real-time end day with its time fields cleared. The
        // earliest is the span start.
        Calendar endCal = Calendar.getInstance(realTimeEndDate.getTimeZone());
        endCal.setTimeInMillis(realTimeEndDate.getTimeInMillis());
        endCal.set(Calendar.HOUR, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.DAY_OF_MONTH, realTimeEndDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(energySpanInfo.getEnergySpanStartDate());
        datePickerDialog.setMaxDate(endCal);
        datePickerDialog.show(activity.getSupportFragmentManager(), null);
    }

    private void showMonthPicker() {
        dialog = new PeriodPickerDialog(activity, PeriodPickerDialog.Period.MONTH);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(energySpanInfo.getEnergySpanEndDate().getTimeInMillis());
        // Only the first use starts from the span end. Later the picker opens on the last picked
        // or shown month.
        if (monthCalendar == null) {
            monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(endCal.getTimeInMillis());
        }

        dialog.setContentView(LayoutRes.month_selection_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        Button okButton = (Button) dialog.findViewById(ViewIds.month_selection_ok_button);
        Button cancelButton = (Button) dialog.findViewById(ViewIds.month_selection_cancel_button);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(ViewIds.date_picker);
        // The picker is fixed to day 1 because only month and year matter.
        datePicker.init(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), 1, null);
        datePicker.setMaxDate(endCal.getTimeInMillis());
        datePicker.setMinDate(energySpanInfo.getEnergySpanStartDate().getTimeInMillis());
        // hide the day column so only month and year can be picked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
            if (dayId != 0) {
                View dayPicker = datePicker.findViewById(dayId);
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }
            }
        } else {
            Field[] fields = datePicker.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner")) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selectedDay = Calendar.getInstance();
                dialog.dismiss();
                // selectedDay lands one month after the picked month, because getMonth() is
                // zero-based and month holds it plus one. With the +1 in the month formula of
                // pagePositionFor, the picked month still comes out right. Example: server June,
                // March picked gives selectedDay April, monthsDiff 3 and index getCount() - 4,
                // which is three pages before June.
                Integer month = datePicker.getMonth();
                month = month + 1;
                Integer year = datePicker.getYear();
                selectedDay.set(year, month, 1);
                // monthCalendar keeps the picked month itself, so the picker reopens on it.
                monthCalendar.set(year, month - 1, 1);
                int position = pagePositionFor(2, selectedDay);
                viewPager.setCurrentItem(position);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    private void showDayPicker() {
        if (dayCalendar == null) {
            // On first use the picker opens on the real-time end date. After that,
            // updateTitleForPage keeps this set to the day shown.
            dayCalendar = Calendar.getInstance(realTimeEndDate.getTimeZone());
            dayCalendar.setTimeInMillis(realTimeEndDate.getTimeInMillis());
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar pickedDate = Calendar.getInstance(realTimeEndDate.getTimeZone());
                pickedDate.set(year, monthOfYear, dayOfMonth);
                int position = pagePositionFor(0, pickedDate);
                dayCalendar.setTimeInMillis(pickedDate.getTimeInMillis());
                viewPager.setCurrentItem(position);
            }
        }, dayCalendar.get(Calendar.YEAR),
                dayCalendar.get(Calendar.MONTH),
                dayCalendar.get(Calendar.DAY_OF_MONTH));
        // Limits match the week picker: the span start up to the real-time end day with its time
        // cleared.
        Calendar endCal = Calendar.getInstance(realTimeEndDate.getTimeZone());
        endCal.setTimeInMillis(realTimeEndDate.getTimeInMillis());
        endCal.set(Calendar.HOUR, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.DAY_OF_MONTH, realTimeEndDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(energySpanInfo.getEnergySpanStartDate());
        datePickerDialog.setMaxDate(endCal);
        datePickerDialog.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Builds a fresh adapter on every call and jumps to adapter.getCount() - 1 without animation. It does
     * nothing until span info exists, tabs are attached and a field is set.
     */
    public void updateAdapter() {
        if (energySpanInfo.isEnergyInfoAvailable() && tabLayout != null && solarField != null) {
            adapter = new PeriodPagerAdapter(
                    fragmentManager,
                    energySpanInfo,
                    solarField,
                    activity,
                    isUserSite,
                    billingCycleData, chartListener, EnergyGraphController.this);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(adapter.getCount() - 1, false);
        }
    }

    /**
     * Shows the billing tooltip once per arming and only while no billing data exists. It sits
     * below the picker button and closes on a touch inside or outside, or after 10 seconds. Its
     * width is capped at 300 dp converted to pixels.
     */
    public void showTooltip() {
        if (sBillingTooltipPending && billingCycleData == null) {
            sBillingTooltipPending = false;
            activity.getLayoutInflater();
            AppCompatActivity context = activity;
            Tooltip.Builder builder = new Tooltip.Builder(101);
            builder.anchor(datePickerButton, Tooltip.Gravity.BOTTOM);
            Tooltip.ClosePolicy policy = new Tooltip.ClosePolicy();
            policy.insidePolicy(true, false);
            policy.outsidePolicy(true, false);
            builder.closePolicy(policy, 10000L);
            builder.text(TranslationManager.getInstance().translate("API_BillingCycle_Tooltip__MAX_300"));
            builder.withArrow(true);
            builder.maxWidth((int) AndroidUiUtils.dpToPx(300f, activity));
            builder.withOverlay(true);
            builder.withStyleId(StringResources.billingCycleToolTip);
            builder.withCallback((Tooltip.Callback) null);
            builder.build();
            Tooltip.make(context, builder).show();
        }
    }

    /**
     * Rewrites the five tab labels in place, so setupTabs must already have added the tabs.
     */
    public void setTabTitles() {
        tabLayout.getTabAt(0).setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_Today"));
        tabLayout.getTabAt(1).setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastWeek"));
        tabLayout.getTabAt(2).setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastMonth"));
        tabLayout.getTabAt(3).setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_LastYear"));
        tabLayout.getTabAt(4).setText(TranslationManager.getInstance().translate("API_Dashboard_GraphSelector_BillingCycle"));
    }


    /**
     * Formats all dates in GMT and also stores the page start in the matching picker calendar. The
     * billing case records its start millis in billingPeriodStart. Nothing happens without an
     * adapter, an app context or period info for that page.
     */
    private void updateTitleForPage(int page) {
        if (adapter != null) {
            if (AppSession.getInstance().getContext() == null) {
                return;
            }
            EnergySpanInfo info = adapter.getPeriodInfo(page);
            if (info == null)
                return;
            final Context context = AppSession.getInstance().getContext();
            String timeZone = "GMT";
            switch (info.getTimePeriod()) {
                case 0: { //DAY
                    dateText.setText(DateUtils2.formatDateInZone(context, info.getPeriodStartDate(), DateUtils2.getDatePattern(context), timeZone));
                    dayCalendar = info.getPeriodStartDate();
                    break;
                }
                case 1: { //WEEK
                    weekCalendar = info.getPeriodStartDate();
                    updateTitleForInfo(info);
                    break;
                }
                case 2: { //MONTH
                    dateText.setText(DateUtils2.formatDateInZone(context, info.getPeriodStartDate(), DateUtils2.getMonthYearPattern(context), timeZone));
                    monthCalendar = info.getPeriodStartDate();
                    break;
                }
                case 3: { //YEAR
                    // The year page shows only the four-digit year and updates no picker calendar.
                    dateText.setText(DateUtils2.formatDateInZone(AppSession.getInstance().getContext(), info.getPeriodStartDate(), "yyyy", "GMT"));
                    break;
                }
                case 4: {
                    updateTitleForInfo(info);
                    billingPeriodStart = info.getPeriodStartDate().getTimeInMillis();
                    break;
                }
            }
        }
    }

    /**
     * Week and billing pages both show their period as a start to end range in GMT.
     */
    private void updateTitleForInfo(EnergySpanInfo info) {
        showPeriodRange(info, "GMT");
    }


    /**
     * Previous is disabled only on page 0, and next only on index adapter.getCount() - 1. With no
     * adapter, next stays enabled.
     */
    private void updateNavigationButtons(int pos) {
        if (pos == 0) {
            previousButton.setImageDrawable(activity.getResources().getDrawable(DrawableIds.previous_disabled_buttonm));
            previousButton.setEnabled(false);
        } else {
            previousButton.setImageDrawable(activity.getResources().getDrawable(DrawableIds.previous_enable_button));
            previousButton.setEnabled(true);
        }
        if (adapter != null) {
            if (pos == adapter.getCount() - 1) {
                nextButton.setImageDrawable(activity.getResources().getDrawable(DrawableIds.next_disabled_button));
                nextButton.setEnabled(false);
            } else {
                nextButton.setImageDrawable(activity.getResources().getDrawable(DrawableIds.next_enable_button));
                nextButton.setEnabled(true);
            }
        } else {
            nextButton.setImageDrawable(activity.getResources().getDrawable(DrawableIds.next_enable_button));
            nextButton.setEnabled(true);
        }
    }

    /**
     * The computed page counts back from the last pager index. With chunk 3 and countMonths giving
     * 12, 12 / 3 - 1 = 3, which lands on adapter.getCount() - 1 - 3. When showLastPage is set, the
     * computed value is ignored and the last index is used.
     */
    private void scrollToPage(int targetPage) {
        int page = 0;
        // The billing state must be set, and billingCycleData non-null, because the switch reads
        // it directly.
        switch (billingCycleData.getBillingState()) {
            case "calendarMonths":
                page = DateUtils2.countMonths(billingCycleData.getEndSpanDate(), billingCycleData.getStartPeriodDate())/billingCycleData.getChunkSize() - 1;
                break;
            case "rollingMonths":
                page = DateUtils2.countMonths(billingCycleData.getEndSpanDate(), billingCycleData.getStartPeriodDate())/billingCycleData.getChunkSize() - 1;
                // Rolling months with a chunk of 1 step back one more page when the result is
                // positive.
                if (page > 0 && billingCycleData.getChunkSize() == 1) {
                    page--;
                }
                break;
            case "rollingDays":
                // A partial chunk rounds up, and one page is taken back when the chunk exceeds 1.
                // 10 days with chunk 3 gives 3, then 4, then 3.
                int daysInSpan = DateUtils2.countDaysInclusive(billingCycleData.getStartPeriodDate(), billingCycleData.getEndSpanDate()) - 1;
                page = daysInSpan/billingCycleData.getChunkSize();
                page+= daysInSpan % billingCycleData.getChunkSize() > 0 ? 1 :0;
                if (page > 0 && billingCycleData.getChunkSize() > 1) {
                    page--;
                }
                break;
            default:
                page = 0;
        }
        // A positive target makes the final index equal the target: page = getCount() - 1 -
        // target, and the index is getCount() - 1 - page.
        if (targetPage > 0) {
            page = adapter.getCount() - 1 - targetPage;
        }
        final int pos = showLastPage ? 0 : page;
        // The move waits 100 ms, so it runs after the caller's stack finishes, including the
        // second updateAdapter in the billing selection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(adapter.getCount() - 1 - pos);
                updateTitleForPage(adapter.getCount() - 1 - pos);
            }
        }, 100);
    }

    /**
     * Shows today's date in the device zone and disables both the picker button and the tab strip.
     * The empty text replaces the pager.
     */
    private void showNoData() {
        String emptyDate = DateUtils.formatDateTime(AppSession.getInstance().getContext(), Calendar.getInstance().getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        dateText.setText(emptyDate);
        datePickerButton.setEnabled(false);
        tabLayout.setEnabled(false);
        emptyText.setText(TranslationManager.getInstance().translate("API_NO_DATA"));
        emptyText.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Restores the fields first, then rebuilds the pager or shows the empty state. The tab is
     * selected next, which can rerun the selector. The pager position is applied last so that
     * rebuild cannot override it. Without a pager, the position stays pending until attach and the
     * next build.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("arg_energy_span")) {
            energySpanInfo = savedInstanceState.getParcelable("arg_energy_span");
        }
        if (savedInstanceState.containsKey("arg_graph_date") && dateText != null) {
            dateText.setText(savedInstanceState.getString("arg_graph_date"));
        }
        if (savedInstanceState.containsKey("arg_graph_no_data")) {
            noDataShown = savedInstanceState.getBoolean("arg_graph_no_data");
        }
        if (savedInstanceState.containsKey("arg_show_last_graph_page")) {
            showLastPage = savedInstanceState.getBoolean("arg_show_last_graph_page");
        }
        if (savedInstanceState.containsKey("billing_cycle_data")) {
            billingCycleData = savedInstanceState.getParcelable("billing_cycle_data");
        }
        if (viewPager != null) {
            if (noDataShown) {
                showNoData();
            } else {
                setupViewPager();
            }
        }
        // The saved tab index is used only when it is within the tab count and the tab exists.
        if (savedInstanceState.containsKey("arg_period_type") && tabLayout != null && savedInstanceState.getInt("arg_period_type") < tabLayout.getTabCount() && tabLayout.getTabAt(savedInstanceState.getInt("arg_period_type")) != null) {
            tabLayout.getTabAt(savedInstanceState.getInt("arg_period_type")).select();
        }
        if (savedInstanceState.containsKey("arg_pager_position")) {
            pendingPagerPosition = savedInstanceState.getInt("arg_pager_position");
            if (viewPager != null) {
                viewPager.setCurrentItem(pendingPagerPosition, false);
                pendingPagerPosition = -1;
            }
        }
    }

    /**
     * A missing entry for the site falls back to day. An empty store selects nothing and leaves
     * the current codes in place. Any exception, such as a saved code with no matching tab, is
     * swallowed.
     */
    private void restoreSavedTimePeriod() {
        SharedPreferences prefs = activity.getSharedPreferences("sp_selected_time_period", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("selected_time_period_per_site", "");
        try {
            Map<Long, Integer> map;
            if (!TextUtils.isEmpty(json)) {
                Type mapType = new TypeToken<Map<Long, Integer>>() {
                }.getType();
                map = gson.fromJson(json, mapType);
                if (map != null || !json.equalsIgnoreCase("")) {
                    if (map.get(solarField.getSiteId()) != null) {
                        int value = map.get(solarField.getSiteId());
                        if (firstLoad && value == 4 && billingCycleData == null) {//on first load a saved billing cycle falls back to day while no billing data exists
                            firstLoad = false;
                            // Running the selector first and then selecting the tab runs the
                            // selector a second time through the tab listener when that tab was
                            // not already selected.
                            periodSelector.onTimePeriodSelected(0);
                            tabLayout.getTabAt(0).select();
                        } else {
                            periodSelector.onTimePeriodSelected(value);
                            tabLayout.getTabAt(value).select();
                        }
                    } else {
                        periodSelector.onTimePeriodSelected(0);
                        tabLayout.getTabAt(0).select();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Re-arms the shared billing request flag for the new site. It does not fetch a span, so
     * requestEnergySpan must follow.
     */
    public void setSolarField(SolarField currentField) {
        this.solarField = currentField;
        sBillingLoadPending = true;
    }

    /**
     * Needs non-null billing data with a start period and both span ends set, because
     * applyBillingCyclePeriod reads all of them.
     */
    public void setBillingCycle(BillingCycleData billingCycleData, int scrollTo) {
        energySpanInfo.setTimePeriod(4);
        energySpanInfo.setDisplayedTimePeriod(4);
        this.billingCycleData = billingCycleData;
        applyBillingCyclePeriod(scrollTo);
    }

    /**
     * Widens the billing span to whole chunks around the start period and clears the cached
     * lifetime charts. Rolling days step by days, and every other state steps by months.
     */
    private void applyBillingCyclePeriod(int scrollTo) {
        String billingCycle = billingCycleData.getBillingState();
        DashboardChartCache.getInstance().clearLifetimeCharts();
        Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        endCal.setTimeInMillis(billingCycleData.getStartPeriodDate().getTimeInMillis());
        // Steps forward from the start period until reaching the span end. With a start on the
        // 10th, a chunk of 1 month and an end on the 25th three months later, the walk stops on
        // the 10th four months after the start.
        while (endCal.getTimeInMillis() < billingCycleData.getEndSpanDate().getTimeInMillis()) {
            if (billingCycle.equalsIgnoreCase("rollingDays")) {
                endCal.add(Calendar.DATE, billingCycleData.getChunkSize());
            } else {
                endCal.add(Calendar.MONTH, billingCycleData.getChunkSize());
            }
        }
        // The end is pulled back one minute to sit just before the next period start. For rolling
        // months starting on day 1 the minute is added back.
        endCal.add(Calendar.MINUTE, -1);
        if (billingCycleData.getStartPeriodDate().get(Calendar.DAY_OF_MONTH) == 1 && billingCycleData.getBillingState().equalsIgnoreCase("rollingMonths")) {
            endCal.add(Calendar.MINUTE, 1);
        }
        billingCycleData.setEndSpanDate(endCal.getTimeInMillis());

        endCal.setTimeInMillis(billingCycleData.getStartPeriodDate().getTimeInMillis());
        // Steps backward from the start period until reaching the span start or earlier, so the
        // span starts on a chunk boundary.
        while (endCal.getTimeInMillis() > billingCycleData.getStartSpanDate().getTimeInMillis()) {
            if (billingCycle.equalsIgnoreCase("rollingDays")) {
                endCal.add(Calendar.DATE, billingCycleData.getChunkSize() * -1);
            } else {
                endCal.add(Calendar.MONTH, billingCycleData.getChunkSize() * -1);
            }
        }
        billingCycleData.setStartSpanDate(endCal.getTimeInMillis());
        // The adapter is rebuilt only after both span dates are final, so its pages use the new
        // boundaries. scrollToPage then reads adapter.getCount() from that rebuilt adapter.
        updateAdapter();
        adapter.notifyDataSetChanged();
        scrollToPage(scrollTo);
    }

    /**
     * Joins the start and end dates with " - ", each in the locale date pattern and the given
     * zone.
     */
    private void showPeriodRange(EnergySpanInfo info, String timezone) {
        final Context context = AppSession.getInstance().getContext();
        String text = DateUtils2.formatDateInZone(context, info.getPeriodStartDate(), DateUtils2.getDatePattern(context), timezone) +
                " - " + DateUtils2.formatDateInZone(context, info.getPeriodEndDate(), DateUtils2.getDatePattern(context), timezone);
        dateText.setText(text);
    }

    /**
     * Returns the fragment for the current pager item, or null before any adapter exists.
     */
    public ChartFragment getCurrentChartView() {
        if (adapter != null) {
            return adapter.getFragmentAt(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    public PeriodPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Changes only the tab mode, and does nothing before attachView.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (tabLayout != null) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
        }
    }

    /**
     * The end date is formatted in GMT, while the current time uses the formatter's default zone
     * and the app's locale. Both sides use the pattern yyyy/MM/dd.
     */
    private boolean isToday(GregorianCalendar gregorianCalendar) {
        final String COMMONS_DATE_FORMAT = "yyyy/MM/dd";
        String endDate = DateUtils2.formatDateInZone(activity, gregorianCalendar,
                COMMONS_DATE_FORMAT, "GMT");
        return (TextUtils.equals(new SimpleDateFormat(COMMONS_DATE_FORMAT,
                SettingsPrefs.getInstance().getLocaleObject(activity)).format(Calendar.getInstance()
                .getTime()), endDate));
    }

    /**
     * Receives a period code from 0 to 4.
     */
    public interface TimePeriodSelector {
        void onTimePeriodSelected(int timePeriod);
    }

    /**
     * Supplies the chart's views and handles data requests. attachViewAtPosition calls every
     * getter once per attach.
     */
    public interface GraphHost {
        void requestGraphData(int timePeriod, SolarField solarField, EnergySpanInfo energySpanInfo, BillingCycleData billingCycleData);

        void requestBillingGraph(long siteId, EnergySpanInfo energySpanInfo, BillingCycleData billingCycleData);

        TabLayout getTabLayout();

        TextView getGraphTitle();

        TextView getEmptyText();

        ImageView getPreviousButton();

        ImageView getNextButton();

        TextView getDateText();

        View getLoadingView();

        LinearLayout getDatePickerButton();

        NonSwipeViewPager getViewPager();
    }

    /**
     * Stays null until attachView. The chart listener and both billing request paths call it, so
     * they must not run before then.
     */
    private GraphHost host;
}
