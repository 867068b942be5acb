/*
 * Shows one pager page of dashboard energy and power charts for a site and period, together with a
 * utilization widget. onCreate reads the arguments written by newInstance, and onCreateView builds
 * the line and bar chart cards. onActivityCreated either restores a DashboardCharts from
 * DashboardChartCache or requests one from the API. The response callback parses the JSON, caches
 * the result by time unit and binds it, which marks the charts ready. setUserVisibleHint then
 * flips the ViewSwitcher from its loading child to the charts through showChart.
 */
package com.evnelio.common.ui.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.ChartDataSetVisibilityMap;
import com.evnelio.common.models.DashboardCharts;
import com.evnelio.common.models.DateSeries;
import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.PowerEnergyCategory;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.UtilizationElement;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.common.utils.DateUtils2;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.DashboardBarChartCard;
import app.chart.DashboardChartCache;
import app.chart.EnergyChartCard;
import app.chart.EnergyGraphController;
import app.push.UtilizationWidget;

import java.io.Serializable;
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

public class ChartFragment extends Fragment {

	/**
	 * Child 0 is the loading view and child 1 the charts; requestChartData switches to 0 and
	 * showChart switches to 1.
	 */
	private ViewSwitcher viewSwitcher;
	private UtilizationWidget utilizationWidget;
	private SolarField solarField;
	private EnergySpanInfo energySpanInfo;
	/**
	 * Comes from "is_interactive". When false, tapping a chart reports this page's pager position
	 * to positionListener. When true, the widget container is hidden in landscape.
	 */
	private boolean interactive;
	/**
	 * Set only by bindChartData; setUserVisibleHint waits for it before showing the chart.
	 */
	private boolean chartsReady;
	/**
	 * Holds the last visibility hint, so showChart fires only when the page changes from hidden to
	 * visible. graphShown is cleared by each request and set by showChart.
	 */
	private boolean userVisible;
	private EnergyGraphController settings;
	private boolean consumptionSite = false;
	private View widgetContainer;
	private boolean graphShown = false;
	private int pagerPosition;
	private PositionListener positionListener;
	private DashboardCharts dashboardCharts;
	private EnergyChartCard lineChartManager;
	private DashboardBarChartCard barChartManager;
	/**
	 * Set by requestChartData and read by the response callback to pick a cache slot. Custom
	 * periods go to the lifetime slot whatever their unit.
	 */
	private String timeUnit;
	private boolean customPeriod;
	private Map<String, ChartDataSetVisibilityMap> visibleLineDataMap;
	private Map<String, ChartDataSetVisibilityMap> visibleBarDataMap;
	private BillingCycleData billingCycleData;

	/**
	 * setupWidgets attaches this same listener to both chart cards.
	 */
	private View.OnClickListener chartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (positionListener != null) {
				if (!interactive) {
					positionListener.onPositionChanged(pagerPosition);
				}
			}
		}
	};

	private Callback<JsonObject> dashboardChartCallback = new Callback<JsonObject>() {
		@Override
		public void onFailure(Call<JsonObject> call, Throwable t) {
			// Failures are only logged, so the switcher stays on the loading child that
			// requestChartData selected.
			AppLogger.debug("dashboard chart call failed");
		}

		@Override
		public void onResponse(Call<JsonObject> call,
				Response<JsonObject> response) {
			Gson gson = new Gson();
			// Unsuccessful or empty responses change nothing, so any earlier dashboardCharts stays
			// in place.
			if (response.isSuccessful() && response.body() != null) {
				dashboardCharts = new DashboardCharts();
				Map<String, PowerEnergyCategory> graphEnergyPowerMap = new HashMap<>();
				boolean hasConsumption = false;
				for (Map.Entry<String, JsonElement> entry : response.body().entrySet()) {
					switch (entry.getKey()) {
						case "fieldStartDate":
							// JSON null dates are skipped, leaving that field at whatever
							// DashboardCharts holds by default.
							if (!JsonNull.INSTANCE.equals(entry.getValue())) {
								dashboardCharts.setFieldStartDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
							}
							break;
						case "fieldEndDate":
							if (!JsonNull.INSTANCE.equals(entry.getValue())) {
								dashboardCharts.setFieldEndDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
							}
							break;
						case "dataStartDate":
							if (!JsonNull.INSTANCE.equals(entry.getValue())) {
								dashboardCharts.setDataStartDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
							}
							break;
						case "dataEndDate":
							if (!JsonNull.INSTANCE.equals(entry.getValue())) {
								dashboardCharts.setDataEndDate(DateUtils2.parseTimestamp(entry.getValue().getAsString()));
							}
							break;
						case "measurementUnit":
							dashboardCharts.setMeasurementUnit(entry.getValue().getAsString());
							break;
						case "isMSCMode":
							dashboardCharts.setMSCMode(entry.getValue().getAsBoolean());
							break;
						case "utilizationMeasures":
							Map<String, UtilizationElement> utilizationElementMap = new HashMap<>();

							for (Map.Entry<String, JsonElement> element : entry
									.getValue().getAsJsonObject()
									.entrySet()) {
								if (element
										.getKey().equals(
												"unknownProductionPercentage")
										|| element
										.getKey().equals(
												"unknownConsumptionPercentage")) {
									// The two unknown-percentage keys hold a bare number; a JSON
									// null becomes -1.0f.
									Float unknownPercentage = element
											.getValue() != null && !element.getValue().isJsonNull()
											? element
											.getValue().getAsFloat()
											: -1.0f;
									UtilizationElement utilizationElement = new UtilizationElement(unknownPercentage);
									utilizationElementMap.put(element
											.getKey(), utilizationElement);
								} else {
									// Every other measure holds an object with value, unit and
									// percentage. A JSON null object is left out of the map, and a
									// missing percentage becomes -1f.
									JsonObject values = element
											.getValue().isJsonNull() ? null : element.getValue().getAsJsonObject();
									if (values != null) {
										Float value = gson.fromJson(
												values.get("value"), Float.class);
										String unit = gson.fromJson(
												values.get("unit"), String.class);
										Float percentage = gson.fromJson(
												values.get("percentage"), Float.class);
										if (percentage == null) {
											percentage = -1f;
										}
										UtilizationElement utilizationElement = new UtilizationElement(value, unit, percentage);
										utilizationElementMap.put(element
												.getKey(), utilizationElement);
									}
								}
							}
							// Consumption-only sites drop the "production" element.
							if ("CONSUMPTION".equalsIgnoreCase(solarField.getSiteType())) {
								utilizationElementMap.remove("production");
							}
							dashboardCharts.setUtilizationElementMap(utilizationElementMap);
							break;
						default:
							// Any other top-level key is read as a chart series: an object whose
							// entries are arrays of {date, value} points. For example,
							// [{"date":d1,"value":null},{"date":d2,"value":3.2}] gives two points
							// valued -1f and 3.2.
							PowerEnergyCategory category = new PowerEnergyCategory();
							category.setMeasurementName(entry.getKey());
							for (Map.Entry<String, JsonElement> power : entry
									.getValue().getAsJsonObject()
									.entrySet()) {
								int size = power.getValue().getAsJsonArray()
										.size();
								List<DateSeries> dateSeries = new ArrayList<>();
								for (int i = 0; i < size; i++) {
									String dateString = gson.fromJson(power.getValue().getAsJsonArray().get(i)
											.getAsJsonObject().get("date"),
											String.class);
									Float value = gson.fromJson(power.getValue().getAsJsonArray().get(i)
											.getAsJsonObject().get("value"), Float.class);
									GregorianCalendar date = DateUtils2.parseDate(dateString);
									dateSeries.add(new DateSeries(date, value != null ? value : -1f));
									// hasConsumption latches true at the first solarProduction
									// point that has a non-null value. In the example above it is
									// false after d1 and true after d2, and later nulls cannot
									// reset it.
									if ("solarProduction".equalsIgnoreCase(entry.getKey())
											&& !hasConsumption) {
										hasConsumption = value != null;
									}
								}
								category.setDateSeries(dateSeries);
							}
							graphEnergyPowerMap.put(entry.getKey(), category);
							break;
					}
				}
				// System production is dropped once solar production carries values
				if (graphEnergyPowerMap.containsKey("solarProduction") && graphEnergyPowerMap.containsKey("systemProduction") && hasConsumption) {
					graphEnergyPowerMap.remove("systemProduction");
				}
				dashboardCharts.setPowerEnergyIntervals(graphEnergyPowerMap);
				// The MSC mode from this response is passed to expand before the data is bound.
				utilizationWidget.expand(dashboardCharts.getMSCMode());
				// The slot is chosen by timeUnit, while restoreChartData looks charts up by pager
				// position and period code. A unit other than DAY, WEEK, MONTH or YEAR caches
				// nothing here.
				if (customPeriod) {
					DashboardChartCache.getInstance().putLifetimeCharts(dashboardCharts, pagerPosition);
				} else {
					switch (timeUnit) {
						case "DAY":
							DashboardChartCache.getInstance().putDailyCharts(dashboardCharts, pagerPosition);
							break;
						case "MONTH":
							DashboardChartCache.getInstance().putMonthlyCharts(dashboardCharts, pagerPosition);
							break;
						case "YEAR":
							DashboardChartCache.getInstance().putYearlyCharts(dashboardCharts, pagerPosition);
							break;
						case "WEEK":
							DashboardChartCache.getInstance().putWeeklyCharts(dashboardCharts, pagerPosition);
							break;
					}
				}
				// The response can arrive after the fragment is detached. bindChartData calls
				// getActivity(), so binding is skipped then, though the result is still cached.
				if (isAdded()) {
					bindChartData();
				}
			}
		}
	};

	/**
	 * Builds the request from the period code in energySpanInfo and sends it asynchronously;
	 * results land in dashboardChartCallback.
	 */
	private void requestChartData() {
		if (viewSwitcher.getDisplayedChild() != 0) {
			viewSwitcher.setDisplayedChild(0);
		}
		timeUnit = null;
		customPeriod = false;
		long startDate = 0;
		long endDate = 0;
		boolean fetchLifetimeCharts = false;
		// Codes 0 to 4 map to DAY, WEEK, MONTH, YEAR and custom; any other code leaves timeUnit
		// null and both dates at 0. For example, code 2 calls getEnergyDashboardChart(site,
		// "MONTH", endMillis as a decimal string), and the reply goes to putMonthlyCharts.
		switch (energySpanInfo.getTimePeriod()) {
			case 0:
				startDate = energySpanInfo.getPeriodStartDate()
						.getTimeInMillis();
				endDate = energySpanInfo.getPeriodEndDate()
						.getTimeInMillis();
				timeUnit = "DAY";
				// The day view uses the power chart endpoint, which takes only the end date.
				fetchLifetimeCharts = true;
				break;
			case 1:
				startDate = energySpanInfo.getPeriodStartDate()
						.getTimeInMillis();
				endDate = energySpanInfo.getPeriodEndDate()
						.getTimeInMillis();
				timeUnit = "WEEK";
				break;
			case 2:
				startDate = energySpanInfo.getPeriodStartDate()
						.getTimeInMillis();
				endDate = energySpanInfo.getPeriodEndDate()
						.getTimeInMillis();
				timeUnit = "MONTH";
				break;
			case 3:
				startDate = energySpanInfo.getPeriodStartDate()
						.getTimeInMillis();
				endDate = energySpanInfo.getPeriodEndDate()
						.getTimeInMillis();
				timeUnit = "YEAR";
				break;
			case 4:
				customPeriod = true;
				startDate = energySpanInfo.getPeriodStartDate()
						.getTimeInMillis();
				endDate = energySpanInfo.getPeriodEndDate()
						.getTimeInMillis();
				// A custom period takes its unit from the billing cycle, or MONTH when no billing
				// cycle was passed.
				timeUnit = billingCycleData != null ? billingCycleData.getTimeUnit() : "MONTH";
				break;
		}
		// The GMT calendars are used only by the custom branch, which sends both bounds as
		// "yyyy-MM-dd HH:mm:ss" strings in GMT.
		Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		Calendar endCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		startCal.setTimeInMillis(startDate);
		endCal.setTimeInMillis(endDate);

		// Cleared so that the next visibility hint can show the chart again once the new data is
		// bound.
		graphShown = false;

		if (fetchLifetimeCharts) {
			CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi()
					.getPowerDashboardChart(Long.valueOf(solarField.getSiteId()), timeUnit, Long.toString(endDate)), dashboardChartCallback);
		} else if (customPeriod) {
			String startDateString = DateUtils2.formatDateInZone(getContext(), startCal, "yyyy-MM-dd HH:mm:ss", "GMT");
			String endDateString = DateUtils2.formatDateInZone(getContext(), endCal, "yyyy-MM-dd HH:mm:ss", "GMT");
			CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi()
					.getCustomEnergyDashboardChart(Long.valueOf(solarField.getSiteId()), timeUnit, false, startDateString, endDateString), dashboardChartCallback);
		} else {
			CallUtils.enqueue(ApiServices.getInstance().getPermittedActionsApi()
					.getEnergyDashboardChart(Long.valueOf(solarField.getSiteId()), timeUnit, Long.toString(endDate)), dashboardChartCallback);
		}
	}

	private void restoreChartData() {
		// A cache hit binds at once with no network call; otherwise a fresh request is sent.
		if (DashboardChartCache.getInstance().hasCharts(pagerPosition, energySpanInfo.getTimePeriod())) {
			dashboardCharts = DashboardChartCache.getInstance().getCharts(pagerPosition, energySpanInfo.getTimePeriod());
			utilizationWidget.expand(dashboardCharts.getMSCMode());
			bindChartData();
		} else {
			requestChartData();
		}
	}

	private void bindChartData() {
		// Needs the chart cards built in onCreateView. The bar card receives the billing period
		// and period bounds before its data.
		lineChartManager.updateCharts(dashboardCharts);
		barChartManager.setBillingPeriod(billingCycleData, energySpanInfo.getPeriodStartDate().getTimeInMillis(), energySpanInfo.getPeriodEndDate().getTimeInMillis());
		barChartManager.updateCharts(dashboardCharts);
		utilizationWidget.updateData(dashboardCharts.getUtilizationElementMap());
		chartsReady = true;

		// Releases an enter transition the activity may have postponed;
		// startPostponedEnterTransition exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().startPostponedEnterTransition();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView has created the cards and views that binding
		// needs.
		restoreChartData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can arrive before onCreateView has set widgetContainer.
		if (widgetContainer == null) {
			return;
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && interactive) {
			widgetContainer.setVisibility(View.GONE);
		} else {
			widgetContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments come from newInstance; solarField must be present, because its site id and
		// type are read below.
		energySpanInfo = getArguments().getParcelable("energy_span_info");
		solarField = getArguments().getParcelable("solar_field");
		interactive = getArguments().getBoolean("is_interactive", false);
		pagerPosition = getArguments().getInt("pager_position");
		visibleLineDataMap = (Map<String, ChartDataSetVisibilityMap>) getArguments().getSerializable("visible_line_data_map");
		visibleBarDataMap = (Map<String, ChartDataSetVisibilityMap>) getArguments().getSerializable("visible_bar_data_map");
		billingCycleData = getArguments().getParcelable("billing_cycle_data");
		// settings is read here, so setSettings must run before onCreate for the widget to receive
		// it.
		utilizationWidget = new UtilizationWidget(getContext(), solarField.getSiteId(), settings);
		chartsReady = false;
		consumptionSite = "CONSUMPTION"
				.equalsIgnoreCase(solarField.getSiteType());
		// Null maps from the arguments are replaced with empty ones, so the chart cards always get
		// a map.
		if (visibleLineDataMap == null) {
			visibleLineDataMap = new HashMap<>();
		}
		if (visibleBarDataMap == null) {
			visibleBarDataMap = new HashMap<>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_graph_view, container, false);
		bindViews(view);
		lineChartManager = new EnergyChartCard(view, getContext(), interactive, energySpanInfo, true);
		barChartManager = new DashboardBarChartCard(view, getContext(), interactive, energySpanInfo, consumptionSite);
		setupWidgets(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Non-interactive pages collapse the utilization widget each time they start.
		if (!interactive) {
			if (utilizationWidget != null) {
				utilizationWidget.collapse(false);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public UtilizationWidget getUtilizationWidget() {
		return utilizationWidget;
	}

	public boolean isAtDefaultZoom() {
		// Day periods use the line chart and all others use the bar chart, matching showChart. A
		// horizontal scale of exactly 1 means the chart is not zoomed.
		if (energySpanInfo.getTimePeriod() == 0) {
			return lineChartManager.getChart().getViewPortHandler()
					.getScaleX() == 1f;
		} else {
			return barChartManager.getChart().getViewPortHandler()
					.getScaleX() == 1f;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// userVisible is updated only after this check. The chart is therefore shown on a change
		// from hidden to visible, once charts are bound and not yet shown.
		if (isVisibleToUser && chartsReady && !userVisible && !graphShown) {
			showChart(false);
		}
		userVisible = isVisibleToUser;
	}

	private void bindViews(View root) {
		viewSwitcher = (ViewSwitcher) root
				.findViewById(ViewIds.graph_viewSwitcher);
		widgetContainer = root.findViewById(ViewIds.um_widget_layout_container);
		LinearLayout graphsOuterContainer = (LinearLayout) root.findViewById(ViewIds.graphs_wrapper);
		// Applies the same rule as onConfigurationChanged, using the orientation at creation time.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& interactive) {
			widgetContainer.setVisibility(View.GONE);
		} else {
			widgetContainer.setVisibility(View.VISIBLE);
		}
	}

	public void setSettings(EnergyGraphController settings) {
		this.settings = settings;
	}

	public static ChartFragment newInstance(
			EnergySpanInfo energySpanInfo,
			SolarField solarField,
			boolean isInteractive,
			int pagerPosition,
			Map<String, ChartDataSetVisibilityMap> lineVisibleMaps,
			Map<String, ChartDataSetVisibilityMap> barVisibleMaps,
			BillingCycleData billingCycleData) {

		ChartFragment fragment = new ChartFragment();
		Bundle args = new Bundle();
		args.putParcelable("energy_span_info", energySpanInfo);
		args.putParcelable("solar_field", solarField);
		args.putBoolean("is_interactive", isInteractive);
		args.putInt("pager_position", pagerPosition);
		// The maps are cast to Serializable for the bundle; onCreate reads them back with an
		// unchecked cast.
		args.putSerializable("visible_line_data_map", (Serializable) lineVisibleMaps);
		args.putSerializable("visible_bar_data_map", (Serializable) barVisibleMaps);
		args.putParcelable("billing_cycle_data", billingCycleData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Switches to the chart child and marks it shown. With enableXRangeSelect, a bar chart
	 * animates over 1000 ms on X and 1500 ms on Y; otherwise the chart is just redrawn.
	 */
	public void showChart(boolean enableXRangeSelect) {
		if (viewSwitcher.getDisplayedChild() != 1) {
			viewSwitcher.setDisplayedChild(1);
		}
		graphShown = true;
		if (energySpanInfo.getTimePeriod() == 0) {
			if (enableXRangeSelect) {
				lineChartManager.getChart().invalidate();
			} else {
				lineChartManager.getChart().invalidate();
			}
		} else {
			if (enableXRangeSelect) {
				barChartManager.getChart().animateXY(1000, 1500,
						Easing.EaseInOutSine, Easing.EaseInOutQuart);
			} else {
				barChartManager.getChart().invalidate();
			}
		}
	}

	private void setupWidgets(View rootView) {
		// Each card gets its own visibility map, and the widget is told whether the site is
		// consumption-only.
		lineChartManager.bind(chartClickListener, visibleLineDataMap);
		barChartManager.initChart(chartClickListener, visibleBarDataMap);
		utilizationWidget.bindViews(rootView, interactive, "CONSUMPTION"
				.equalsIgnoreCase(solarField.getSiteType()));
	}

	public void setPositionListener(PositionListener positionListener) {
		this.positionListener = positionListener;
	}

	/**
	 * The host implements this to learn which page a non-interactive chart tap came from.
	 */
	public interface PositionListener {
		void onPositionChanged(int pagerPosition);
	}
}
