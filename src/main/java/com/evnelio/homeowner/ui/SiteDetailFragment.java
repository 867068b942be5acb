/*
 * Shows one site's dashboard: a header, the current power, production or consumption widgets,
 * power flow, a comparative chart and the energy graph. onCreate builds the graph controller and
 * tracker, and onCreateView inflates and binds the views and attaches that controller.
 * onActivityCreated then fills the widgets, either from saved state or from the arguments,
 * choosing the widget set by whether the site type is CONSUMPTION, and calls loadSiteData.
 * loadSiteData enqueues the current-power and site-overview requests, and an overview holding
 * field data flows through onSolarFieldLoaded to power flow, comparison and benefits.
 * lastRefreshTime is shared with onStart, which reloads once more than REFRESH_TIME has passed.
 */
package com.evnelio.homeowner.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.WeatherData;
import com.evnelio.common.models.fieldOverview.BillingPeriodFieldOverview;
import com.evnelio.common.models.fieldOverview.FieldOverviewResponse;
import com.evnelio.common.models.response.CurrentPowerResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.RatingPrompter;
import com.evnelio.common.utils.UnitFormatter;
import com.evnelio.common.views.NonSwipeViewPager;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.chart.AnalyticsTracker;
import app.chart.EnergyGraphController;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.api.CallUtils;
import app.api.ApiServices;

import java.text.NumberFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the GraphHost for EnergyGraphController: the controller finds its views through the
 * getters below and asks this fragment to open the charts or billing screens.
 */
public class SiteDetailFragment extends Fragment implements EnergyGraphController.GraphHost {

	/**
	 * Keys shared between saved state and arguments; ARG_SOLAR_FIELD and ARG_BILLING_CYCLE_DATA
	 * are also the intent extra keys sent to ChartsActivity and BillingCycleActivity.
	 */
	private static final String ARG_LAST_TIME_REFRESHED = "ARG_LAST_TIME_REFRESHED";
	/**
	 * In milliseconds, so 300000 is five minutes; isRefreshDue compares it with the time since the
	 * last loadSiteData.
	 */
	public static final long REFRESH_TIME = 300000;
	private static final String ARG_CURRENT_POWER = "arg_current_power";
	private static final String ARG_WEATHER_DATA = "arg_weather_data";
	private static final String ARG_SOLAR_FIELD = "solar_field";
	private static final String ARG_BILLING_CYCLE_DATA = "billing_cycle_data";
	private Typeface regularFont;
	private Typeface boldFont;
	private TextView energyPowerLabel;
	private TextView energyPowerValue;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Assigned in onCreateView; every GraphHost getter searches it on each call, so none may run
	 * before the view is inflated.
	 */
	private View rootView;

	/**
	 * The getters below do no caching: each call runs findViewById again and casts to the type the
	 * layout must hold under that id.
	 */
	@Override
	public TextView getGraphTitle() {
		return (TextView) rootView.findViewById(R.id.energy_view_title);
	}

	@Override
	public TextView getEmptyText() {
		return (TextView) rootView.findViewById(R.id.detail_graph_no_data);
	}

	@Override
	public TabLayout getTabLayout() {
		return (TabLayout) rootView.findViewById(R.id.time_interval_tabs);
	}

	@Override
	public ImageView getPreviousButton() {
		return (ImageView) rootView.findViewById(R.id.btn_previous_period);
	}

	@Override
	public TextView getDateText() {
		return (TextView) rootView.findViewById(R.id.detail_graph_period);
	}

	@Override
	public ImageView getNextButton() {
		return (ImageView) rootView.findViewById(R.id.btn_next_period);
	}

	@Override
	public LinearLayout getDatePickerButton() {
		return (LinearLayout) rootView.findViewById(R.id.detail_graph_wrapper);
	}

	@Override
	public NonSwipeViewPager getViewPager() {
		return (NonSwipeViewPager) rootView.findViewById(R.id.graph_pager);
	}

	@Override
	public View getLoadingView() {
		return rootView.findViewById(R.id.chart_card);
	}

	/**
	 * Implemented by the hosting activity; loadSiteData casts the activity to this type when no
	 * callbacks were set.
	 */
	public interface SiteDetailCallbacks {
		void onRefreshRequested();

		void onDataLoaded();
	}

	/**
	 * Only CHARTS_ACTIVITY_REQUEST is handled here; BILLING_CYCLE_REQUEST is started through the
	 * activity, so its result goes there.
	 */
	public static final int CHARTS_ACTIVITY_REQUEST = 5;
	public static final int BILLING_CYCLE_REQUEST = 7;
	/**
	 * Used as an extra in both directions: sent to ChartsActivity as the page to open and read
	 * back from its result.
	 */
	public static final String ARG_PAGER_POSITION = "com.evnelio.evnelio.ui.ARG_PAGER_POSITION";
	private DetailsHeaderView siteHeaderView;
	private SiteDetailCallbacks callbacks;

	private EnergyGraphController chartController;
	private Tracker analyticsTracker;

	private SolarField solarField;
	private WeatherData weatherData;
	private float currentPower;
	private BillingPeriodFieldOverview billingPeriod;
	private SiteImageCallback siteImageCallback;
	private FrameLayout graphPagerWrapper;
	private EnergyConsumptionView consumptionDetailView;
	/**
	 * -1 means no load has happened yet, which keeps isRefreshDue false until loadSiteData first
	 * runs.
	 */
	private long lastRefreshTime = -1;

	private EnvironmentBenefitsView environmentBenefitsView;
	private LinearLayout widgetsWrapper;
	private PowerFlowView powerFlowView;
	private ComparativeChartView comparativeChart;

	private EnergyProductionView solarFieldView;

	/**
	 * Caches view references from the inflated layout; onCreate must already have made the fonts
	 * and siteImageCallback should be set before this runs, since the header takes it here.
	 */
	private void bindViews(View rootView) {

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		energyPowerLabel = (TextView) rootView.findViewById(R.id.lbl_detail_energy_production_power);
		energyPowerValue = (TextView) rootView.findViewById(R.id.detail_energy_production_power);
		environmentBenefitsView = (EnvironmentBenefitsView) rootView.findViewById(R.id.environment_benefits_view);
		powerFlowView = (PowerFlowView) rootView.findViewById(R.id.power_flow_view);
		graphPagerWrapper = (FrameLayout) rootView.findViewById(R.id.graph_pager_wrapper);
		comparativeChart = (ComparativeChartView) rootView.findViewById(R.id.comparative_chart_view);

		// Uses the field rather than the parameter; onCreateView assigns the field before calling
		// this, so both point to the same view.
		widgetsWrapper = (LinearLayout) this.rootView.findViewById(R.id.widgets_wrapper);

		energyPowerLabel.setTypeface(regularFont);
		energyPowerValue.setTypeface(boldFont);

		// The header and production views are built in code, not inflated; onActivityCreated
		// inserts them into widgetsWrapper by index.
		siteHeaderView = new DetailsHeaderView(getContext());
		siteHeaderView.setSiteImageLoadedCallback(siteImageCallback);

		solarFieldView = new EnergyProductionView(getContext());

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// In this mode the activity handles the refresh
				if (AndroidUiUtils.shouldDelegateRefresh()) {
					callbacks.onRefreshRequested();
					// The activity does the refresh in this mode, so the spinner is stopped at
					// once; otherwise the site-overview callback in loadSiteData stops it.
					if (refreshLayout != null) {
						refreshLayout.setRefreshing(false);
					}
				} else {
					loadSiteData();
				}
			}
		});

		// bindViews can be reached without an activity; the layout change below needs its
		// resources.
		if (getActivity() == null) {
			return;
		}

		// Online in portrait, the graph pager wrapper is stretched to fill its parent in both
		// directions.
		if (isOnline() && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			graphPagerWrapper.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			graphPagerWrapper.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			graphPagerWrapper.requestLayout();
		}

	}

	/**
	 * Two paths: with a saved solar field it restores state; otherwise it reads the site from the
	 * arguments. If neither holds a field, nothing is filled and no load starts.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// The host must be a SiteDetailActivity, or this cast throws.
		powerFlowView.setHomeAutomationFragment(((SiteDetailActivity) getActivity()).getSmartHomeFragment());

		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_SOLAR_FIELD)) {
			solarField = (SolarField) savedInstanceState.getParcelable(ARG_SOLAR_FIELD);
			solarFieldView.setSolarField(solarField);

			solarFieldView.refresh();

			// Index 1 requires widgets_wrapper to already hold at least one child; once the header
			// goes in at 0 below, this view moves to index 2, the same slot the arguments path
			// uses.
			if (!solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
				refreshComparativeChart();
				widgetsWrapper.addView(solarFieldView, 1);
			}

			if (savedInstanceState.containsKey(ARG_WEATHER_DATA)) {
				weatherData = (WeatherData) savedInstanceState.getParcelable(ARG_WEATHER_DATA);
			}

			if (savedInstanceState.containsKey(ARG_CURRENT_POWER)) {
				currentPower = savedInstanceState.getFloat(ARG_CURRENT_POWER, 0);
			}

			if (savedInstanceState.containsKey(ARG_LAST_TIME_REFRESHED)) {
				// Restoring the refresh time keeps the five-minute rule in onStart across
				// recreation.
				lastRefreshTime = savedInstanceState.getLong(ARG_LAST_TIME_REFRESHED, -1);
			}

			// Returns before the header and chart are set up when the context is gone.
			if (getContext() == null) {
				return;
			}

			siteHeaderView.setSiteAndTracker(solarField, analyticsTracker);
			refreshPowerDisplay();

			siteHeaderView.setFragment(this);
			widgetsWrapper.addView(siteHeaderView, 0);

			chartController.setSolarField(solarField);
			// Reads the keys that onSaveInstanceState wrote through chartController.saveState.
			chartController.restoreState(savedInstanceState);

			if (!solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
				comparativeChart.restoreState(savedInstanceState);
			}

			// Fresh data is always requested after a restore, on top of the saved values.
			loadSiteData();
		} else if (getArguments().containsKey(ARG_SOLAR_FIELD)) {
			solarField = getArguments().getParcelable(ARG_SOLAR_FIELD);
			// The billing period is optional; when present the controller starts with that
			// overview.
			billingPeriod = getArguments().getParcelable(ARG_BILLING_CYCLE_DATA);
			solarFieldView.setSolarField(solarField);

			chartController.setSolarField(solarField);

			if (billingPeriod != null) {
				chartController.applyBillingOverview(billingPeriod);
			}

			siteHeaderView.setSiteAndTracker(solarField, analyticsTracker);
			widgetsWrapper.addView(siteHeaderView, 0);
			// Consumption sites hide power flow, the comparison and benefits. The two added views
			// go in at index 1 in turn, so the order ends header, estimated PV, consumption. These
			// two views are only made on this path, so later calls skip them while they stay null.
			if (!TextUtils.isEmpty(solarField.getSiteType()) && solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
				if (powerFlowView != null) powerFlowView.hideAll();
				estimatedPvView = new EstimatedPvView(getContext());
				consumptionDetailView = new EnergyConsumptionView(getContext());
				if (comparativeChart != null) comparativeChart.hideView();
				environmentBenefitsView.setVisibility(View.GONE);
				widgetsWrapper.addView(consumptionDetailView, 1);
				widgetsWrapper.addView(estimatedPvView, 1);
			} else {
				widgetsWrapper.addView(solarFieldView, 2);
				refreshComparativeChart();
			}
			refreshPowerDisplay();

			siteHeaderView.setFragment(this);

			loadSiteData();
		}
	}

	/**
	 * Requires solarField to be set, since its name is passed to initWithFragment.
	 */
	private void refreshComparativeChart() {
		if (comparativeChart != null) {
			comparativeChart.initWithFragment(getActivity(), solarField.getName());
			comparativeChart.refreshChart();
		}
	}

	/**
	 * Formats the site's power using the unit divisor and symbol from UnitFormatter with at most
	 * two fraction digits in the user's locale; for example a divided value of 4.567 prints as
	 * 4.57. Does nothing without a solar field.
	 */
	private void refreshPowerDisplay() {
		NumberFormat numberFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getAppContext()));
		numberFormat.setMaximumFractionDigits(2);

		if (solarField != null) {
			siteHeaderView.showSiteDetails(this);
			solarFieldView.refresh();
			// The format takes the number as the first argument and, through the explicit 2$
			// index, the unit symbol as the second.
			energyPowerValue.setText(String.format("%s %2$s",
					numberFormat.format(solarField.getCurrentPower() / UnitFormatter.getUnitDivisor(solarField.getCurrentPower(), true)),
					UnitFormatter.getUnitSymbol(solarField.getCurrentPower(), true)));

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChartsActivity always answers RESULT_CANCELED with the span, page and (for the billing
		// period) the cycle it showed, so the dashboard's graph carries on from there.
		if (requestCode == CHARTS_ACTIVITY_REQUEST && data != null && chartController != null) {
			BillingCycleData billingCycleData = data.getParcelableExtra(ARG_BILLING_CYCLE_DATA);
			EnergySpanInfo energySpanInfo = data.getParcelableExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO");
			// A billing cycle takes priority over a span; the pager position defaults to -1 for a
			// cycle and to the current page for a span.
			if (billingCycleData != null) {
				chartController.setBillingCycle(billingCycleData, data.getIntExtra(ARG_PAGER_POSITION, -1));
			} else if (energySpanInfo != null) {
				chartController.setEnergySpanInfo(energySpanInfo);
				chartController.getPager().setCurrentItem(data.getIntExtra(ARG_PAGER_POSITION, chartController.getCurrentPage()), false);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Views are cleared before the controller handles the new configuration so it can rebuild
		// them for the new orientation.
		if (chartController != null) {
			chartController.clearViews();
			chartController.onConfigurationChanged(newConfig);

		}

		// Only low-cost sites reload power flow for the new orientation.
		if (powerFlowView != null && solarField != null && solarField.isLowCost()) {
			powerFlowView.loadLowCostAfterLayout(newConfig.orientation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fonts come from the app's assets and are applied to the power label and value in
		// bindViews.
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Medium.ttf");
		regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Regular.ttf");
		boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Bold.ttf");

		// Settings are loaded here because refreshPowerDisplay and the current-power callback read
		// the locale from them.
		SettingsPrefs.getInstance().load();

		if (getActivity() == null) {
			return;
		}

		// Created in onCreate so onCreateView can attach it; the false argument is passed as
		// given.
		chartController = new EnergyGraphController((AppCompatActivity) getActivity(), getChildFragmentManager(), false);
		analyticsTracker = AnalyticsTracker.getInstance().getTracker();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_site_details, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Translations are made ready before any view is inflated that may call translate.
		TranslationManager.getInstance().ensureLoaded(HomeOwnerApplication.getAppContext());

		rootView = inflater.inflate(R.layout.fragment_site_detail, container, false);
		bindViews(rootView);

		if (chartController != null) {
			// Passes this fragment as GraphHost, so the getters above resolve against the rootView
			// just assigned.
			chartController.attachView(rootView, this);
		}

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_share:
				// Without storage permission, it asks through the activity with request code 1 and
				// returns without sharing; the permission answer goes to the activity.
				if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
					return true;
				} else {
					shareSummary();
					return true;
				}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// State is saved only once a solar field exists, matching the containsKey check that
		// onActivityCreated restores on.
		if (solarField != null) {
			outState.putParcelable(ARG_SOLAR_FIELD, solarField);
			outState.putParcelable(ARG_WEATHER_DATA, weatherData);
			outState.putFloat(ARG_CURRENT_POWER, currentPower);
			outState.putLong(ARG_LAST_TIME_REFRESHED, lastRefreshTime);

			chartController.saveState(outState);

			// Comparative chart state is saved only for non-consumption sites, the same condition
			// under which onActivityCreated restores it.
			if (!solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
				comparativeChart.saveState(outState);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The header is reset each time the fragment becomes visible again.
		if (siteHeaderView != null) {
			siteHeaderView.resetViews();
		}
		// For example, a last refresh 301000 ms ago is past REFRESH_TIME, so a reload starts; a
		// fragment that never loaded is never reloaded here.
		if (isRefreshDue()) {
			loadSiteData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (powerFlowView != null) {
			powerFlowView.pause();
		}
		// Stops graph work while not visible; chartController comes from onCreate.
		chartController.pause(true);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Runs after onActivityCreated and re-reads the same keys, so the fields keep the saved
		// values.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(ARG_SOLAR_FIELD)) {
				solarField = savedInstanceState.getParcelable(ARG_SOLAR_FIELD);
			}

			if (savedInstanceState.containsKey(ARG_WEATHER_DATA)) {
				weatherData = savedInstanceState.getParcelable(ARG_WEATHER_DATA);
			}

			if (savedInstanceState.containsKey(ARG_CURRENT_POWER)) {
				currentPower = savedInstanceState.getFloat(ARG_CURRENT_POWER, 0);
			}
		}
	}

	public boolean isSiteImageLoaded() {
		return siteHeaderView.isSiteImageSaved();
	}

	public EnergyGraphController getChartController() {
		return chartController;
	}

	public ComparativeChartView getComparativeChart() {
		return comparativeChart;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Power flow runs only while the fragment is shown to the user, and is paused when it is
		// not.
		if (!isVisibleToUser) {
			if (powerFlowView != null) {
				powerFlowView.pause();
			}
		} else {
			if (powerFlowView != null) {
				powerFlowView.resume();
			}
		}
	}

	public boolean isOnline() {
		return AndroidUiUtils.isOnline(HomeOwnerApplication.getAppContext());
	}

	public boolean isRefreshDue() {
		// False while lastRefreshTime is -1; otherwise true only when strictly more than five
		// minutes have passed since the last load.
		return lastRefreshTime != -1 && System.currentTimeMillis() - lastRefreshTime > REFRESH_TIME;
	}

	/**
	 * Kept as one field reused by every loadSiteData call. On success the power is stored both
	 * here and in the solar field, and the text changes only while attached; any failure or
	 * unsuccessful reply sends an analytics event valued with the site id, or -1 without a site.
	 */
	private Callback<CurrentPowerResponse> currentPowerCallback = new Callback<CurrentPowerResponse>() {
		@Override
		public void onFailure(Call<CurrentPowerResponse> call, Throwable t) {
			t.printStackTrace();

			Tracker tracker = analyticsTracker;
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("SiteDetailFragment", "CurrentPower Failure");
			eventBuilder.setLabel(t.getMessage());
			eventBuilder.setValue(solarField != null ? solarField.getSiteId() : -1);
			tracker.send(eventBuilder.build());
		}

		@Override
		public void onResponse(Call<CurrentPowerResponse> call, Response<CurrentPowerResponse> response) {
			if (response.isSuccessful()) {
				NumberFormat numberFormat = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getAppContext()));
				numberFormat.setMaximumFractionDigits(2);

				// Stored separately so onSaveInstanceState can save it with the key
				// ARG_CURRENT_POWER.
				currentPower = response.body().getCurrentPower();

				solarField.setCurrentPower(response.body().getCurrentPower());

				if (getActivity() != null) {
					energyPowerValue.setText(String.format("%s %2$s", numberFormat
							.format(solarField.getCurrentPower() / UnitFormatter.getUnitDivisor(solarField.getCurrentPower(), true)),
							UnitFormatter.getUnitSymbol(currentPower, true)));

					energyPowerLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_CurrentPower"));
				}
			} else {

				Tracker t = analyticsTracker;
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("SiteDetailFragment", "CurrentPower Not Successful");
				eventBuilder.setLabel(response.message());
				eventBuilder.setValue((solarField != null) ? solarField.getSiteId() : -1);
				t.send(eventBuilder.build());

			}
		}
	};

	/**
	 * Needs solarField to be set, since the site id is read at once. Requests are only enqueued:
	 * onDataLoaded and the refresh time below happen right away, not when responses arrive.
	 */
	public void loadSiteData() {
		CallUtils.enqueue(ApiServices.getInstance().getTokenApi().getCurrentPower(solarField.getSiteId()), currentPowerCallback);

		// Site Image
		siteHeaderView.loadSiteImage(this);

		// Only consumption sites created in the arguments path have these views, so other sites
		// skip both loads.
		if (estimatedPvView != null) estimatedPvView.loadData();
		if (consumptionDetailView != null) consumptionDetailView.loadData();
		CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi().getSiteOverview(solarField.getSiteId()), new Callback<FieldOverviewResponse>() {
			@Override
			public void onFailure(Call<FieldOverviewResponse> call, Throwable t) {
				t.printStackTrace();

				Tracker tracker = analyticsTracker;
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Error", "Error_Get_Site_Field_Overview");
				eventBuilder.setLabel(t.getMessage());
				eventBuilder.setValue(solarField != null ? solarField.getSiteId() : -1);
				tracker.send(eventBuilder.build());

				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onResponse(Call<FieldOverviewResponse> call, Response<FieldOverviewResponse> response) {
				// The spinner stops on any reply, successful or not, and in onFailure too.
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
				if (response.isSuccessful() && !call.isCanceled()) {
					FieldOverviewResponse fieldOverview = response.body();
					// A reply without field data resets the rating prompter's success counter; one
					// with data is merged into the existing solar field and passed to
					// onSolarFieldLoaded.
					if (response.body().getFieldOverviewData() == null || response.body().getFieldOverviewData().getFieldOverviewData()
							.getSolarField() == null) {
						// the response holds no field data
						RatingPrompter.getInstance().resetSuccessCounter();
					} else {
						solarField.update(fieldOverview);
						onSolarFieldLoaded(solarField);
					}
				}
			}
		});

		chartController.requestEnergySpan();

		// When no callbacks were set, the activity is cast to SiteDetailCallbacks, so the host
		// must implement it.
		if (this.callbacks == null && getActivity() != null) {
			callbacks = (SiteDetailCallbacks) getActivity();
		}

		if (callbacks != null) {
			callbacks.onDataLoaded();
		}

		updateLastRefreshTime();

	}

	private void updateLastRefreshTime() {
		lastRefreshTime = System.currentTimeMillis();
	}

	/**
	 * Fills the translated template's %@ placeholders in order: the first gets last-day production
	 * and the second lifetime production. For example "A %@ B %@" becomes "A <day> B <lifetime>";
	 * spare tokens are dropped when the template has fewer placeholders.
	 */
	private String buildShareText() {
		String tweetTotalEnergy = TranslationManager.getInstance().translate("API_TWITTER_TOTAL_ENERGY");

		final String[] tokens = { UnitFormatter.formatWithUnit(solarField.getLastDayEnergyProduction(), false),
				UnitFormatter.formatWithUnit(solarField.getLifetimeEnergyProduction(), false) };

		for (String token : tokens) {
			tweetTotalEnergy = tweetTotalEnergy.replaceFirst("%@", token);
		}
		return tweetTotalEnergy.toString();
	}

	/**
	 * Sends a share intent with the summary text and, when capture succeeds, a bitmap of the
	 * details scroll view. The header buttons are hidden before the capture so they stay out of
	 * the image, and shown again after the chooser opens.
	 */
	public void shareSummary() {
		if (solarField == null) return;

		Tracker tracker = analyticsTracker;
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Ui Action", "Button Press");
		eventBuilder.setLabel("share");
		eventBuilder.setValue(solarField.getSiteId());
		tracker.send(eventBuilder.build());

		String shareText = buildShareText();

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		ArrayList<String> imageList = new ArrayList<>();
		imageList.add(shareText);

		if (siteHeaderView != null) {
			siteHeaderView.setButtonsVisible(false);
		}

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		if (getView() != null) {
			Bitmap imageBitmap = AndroidUiUtils.captureScrollView((NestedScrollView) getView().findViewById((R.id.details_scroll_view)));

			if (imageBitmap != null) {
				shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, AndroidUiUtils.getBitmapUri(getContext(), imageBitmap, "share_image"));
			}
		}

		startActivity(Intent.createChooser(shareIntent, null));

		if (siteHeaderView != null) {
			siteHeaderView.setButtonsVisible(true);
		}
	}

	/**
	 * Resumes power flow from outside, for example from the hosting activity.
	 */
	public void startPowerFlow() {
		if (powerFlowView != null) {
			powerFlowView.resume();
		}
	}

	/**
	 * Reloads the graph, then the widgets for the site type: consumption views for consumption
	 * sites, comparison and benefits for the rest.
	 */
	public void reloadCharts() {
		chartController.reloadCharts();
		if (solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
			if (estimatedPvView != null) estimatedPvView.loadData();
			if (consumptionDetailView != null) consumptionDetailView.loadData();
		} else {
			comparativeChart.loadCompareData(solarField.getSiteId());
			environmentBenefitsView.fetchBenefits(solarField.getSiteId());
		}

	}

	/**
	 * Takes a fresh solar field and fans it out: power flow visibility and comparison for
	 * non-consumption sites, low-cost power flow or a fetch only when power flow is active, then
	 * benefits, the spinner and the power text.
	 */
	public void onSolarFieldLoaded(SolarField solarField) {
		this.solarField = solarField;
		boolean lowCost = solarField.isLowCost();

		if (solarField.getSiteType().equalsIgnoreCase("CONSUMPTION")) {
			if (powerFlowView != null) powerFlowView.hideAll();
		} else {
			powerFlowView.setVisibilityState(!TextUtils.isEmpty(solarField.getPowerFlowUrl()), lowCost);
			comparativeChart.loadCompareData(this.solarField.getSiteId());
		}

		if (solarField.isLowCost()) {
			powerFlowView.setSiteIdAndLoadLowCost(this.solarField.getSiteId());
		} else if (powerFlowView.isActive()) {
			powerFlowView.fetchPowerFlow(this.solarField.getSiteId());
		}

		environmentBenefitsView.fetchBenefits(this.solarField.getSiteId());

		if (this.refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}

		refreshPowerDisplay();
	}

	/**
	 * Updates the header and power text from a given field without any network request.
	 */
	public void updateSolarField(SolarField solarField) {
		this.solarField = solarField;
		if (siteHeaderView != null) {
			siteHeaderView.setSiteAndTracker(this.solarField, analyticsTracker);
		}
		refreshPowerDisplay();
	}

	/**
	 * Stays null unless the arguments path set up a consumption site.
	 */
	private EstimatedPvView estimatedPvView;

	/**
	 * Setting this before loadSiteData means the activity is not cast to find callbacks.
	 */
	public void setCallbacks(SiteDetailCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Must be set before onCreateView, since bindViews passes it to the header.
	 */
	public void setSiteImageCallback(SiteImageCallback siteImageCallback) {
		this.siteImageCallback = siteImageCallback;
	}

	@Override
	public void requestBillingGraph(long siteId, EnergySpanInfo energySpanInfo, BillingCycleData billingCycleData) {
		Intent intent = new Intent(getActivity(), BillingCycleActivity.class);
		intent.putExtra("arg_energy_span", energySpanInfo);
		intent.putExtra(ARG_BILLING_CYCLE_DATA, billingCycleData);
		intent.putExtra("site_id", siteId);
		// Started through the activity, so the result reaches the activity's onActivityResult, not
		// this fragment's.
		getActivity().startActivityForResult(intent, BILLING_CYCLE_REQUEST);
	}

	@Override
	public void requestGraphData(int positionIndex, SolarField solarField, EnergySpanInfo energySpanInfo, BillingCycleData cycleData) {
		Intent intent = new Intent(getActivity(), ChartsActivity.class);
		intent.putExtra(ARG_SOLAR_FIELD, solarField);
		intent.putExtra("com.evnelio.evnelio.ui.ARG_ENERGY_SPAN_INFO", energySpanInfo);
		intent.putExtra(ARG_BILLING_CYCLE_DATA, cycleData);
		intent.putExtra(ARG_PAGER_POSITION, positionIndex);
		// Started from the fragment so the result comes back to onActivityResult here with
		// CHARTS_ACTIVITY_REQUEST; the fade replaces the default transition.
		startActivityForResult(intent, CHARTS_ACTIVITY_REQUEST);

		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
