/*
 * Builds and refreshes a dashboard panel that shows the site's current power flow between PV,
 * storage, load, grid and an EV charger. Callers hand in data with bind. attachTo then either
 * inflates the layout through createView, which caches the views, wires click listeners and runs
 * updateViews, or reruns updateViews on the existing views. updateViews reads the bound
 * SiteCurrentPowerFlow, shows or hides each element, picks icons by status and formats power
 * values through setPowerText. It then turns on the arrows named in the connection list, after
 * setArrowImages has hidden all eight of them. Battery device details come from the bound Storage
 * via loadDevices, which decides the offline state and the battery icon.
 */
package com.evnelio.homeowner.powerflow;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.evnelio.common.models.PowerFlowConnection;
import com.evnelio.common.models.PowerFlowElement.PowerWidgetStatus;
import com.evnelio.common.models.SiteCurrentPowerFlow;
import com.evnelio.common.models.SiteCurrentPowerFlow.LoadType;
import com.evnelio.common.models.selreRo.PowerFlowCharger;
import com.evnelio.homeautomation.models.Battery;
import com.evnelio.homeautomation.models.Inverter;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;

import app.homeautomation.HomeAutomationFragment;
import app.chart.TranslationManager;
import app.chart.SettingsPrefs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no data until bind is called, and every method that touches views needs createView to have
 * run first.
 */
public class PowerFlowWidget {

	private TextView storageTimeRemaining;
	private TextView storageStatus;
	private TextView storagePower;
	private View storageSeparator;
	private View storageContainer;
	private ImageView storageChargingIcon;
	private ImageView storageIcon;

	private View gridContainer;
	private ImageView gridIcon;
	private TextView gridPower;

	private View loadContainer;
	private ImageView loadIcon;
	private TextView loadPower;
	private View loadBackupContainer;
	private TextView loadBackupLabel;

	private TextView evChargingLabel;
	private TextView evChargingValue;
	private TextView pvPower;
	private ImageView pvIcon;

	private View chargerWrapper;

	private View pvContainer;

	private SiteCurrentPowerFlow powerFlow;
	private SiteCurrentPowerFlow.LoadType loadType;

	private ImageView storagePvArrow;
	private ImageView pvStorageArrow;
	private ImageView pvLoadArrow;
	private ImageView loadPvArrow;
	private ImageView loadStorageArrow;
	private ImageView storageLoadArrow;
	private ImageView gridLoadArrow;
	private ImageView loadGridArrow;
	private ImageView selreRoIcon;
	/**
	 * Recomputed at the start of each updateViews and shared by every icon choice in that update,
	 * including the battery icon drawn by loadDevices.
	 */
	private boolean useLegacyIcons;
	private Long siteId;
	private Context context;
	/**
	 * Percent charge copied from the storage element on each update; loadDevices reads it to pick
	 * the battery icon, so it must be set before loadDevices runs.
	 */
	private float batteryChargeLevel;
	private PowerFlowCharger charger;
	private View pvStorageGridContainer;
	/**
	 * Kept across updates so a running charging animation is not restarted; it is cleared when the
	 * charger leaves the CHARGING status.
	 */
	private AnimationDrawable chargerAnimation;
	private View rootView;
	private ConstraintLayout constraintLayout;
	private Battery primaryBattery;
	private Inverter primaryInverter;
	/**
	 * Filled from the bound Storage by loadDevices; batteryCount decides whether
	 * selectPrimaryDevices or updateBatteriesOffline runs.
	 */
	private List<Battery> batteries = new ArrayList<>();
	private List<Inverter> inverters = new ArrayList<>();
	private int batteryCount = 0;
	/**
	 * Not reset when storage data is missing, so it keeps the value from the last update that had
	 * storage data.
	 */
	private boolean batteriesOffline = false;
	private Storage storage;
	/**
	 * Default text colors captured in createView before any highlight, so updateViews can undo the
	 * red set by highlightCriticalStorage.
	 */
	private ColorStateList storageStatusColors;
	private ColorStateList storageTimeRemainingColors;

	public void setCallback(HomeAutomationFragment callback) {

	}

	/**
	 * Each listener broadcasts the same jump_to_tab action and differs only in the selected_tab
	 * extra; context is the one stored by createView.
	 */
	private View.OnClickListener smartHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("jump_to_tab");
			intent.putExtra("selected_tab", "smart_home");
			context.sendBroadcast(intent);
		}
	};

	private View.OnClickListener devicesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("jump_to_tab");
			intent.putExtra("selected_tab", "devices");
			context.sendBroadcast(intent);
		}
	};

	private View.OnClickListener storageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("jump_to_tab");
			intent.putExtra("selected_tab", "storage");
			context.sendBroadcast(intent);
		}
	};

	/**
	 * Reads battery and inverter lists from the bound Storage, sets batteriesOffline and then
	 * draws the battery icon. Example: two batteries that both report a non-ACTIVE status give
	 * counter 2 == batteryCount 2, so the icon becomes inactive. With zero batteries the count
	 * check also matches (0 == 0), so they count as offline.
	 */
	private void loadDevices() {

		if (storage != null && storage.getStorageInfo() != null) {
			batteries = storage.getDevicesByType().getBatteries();
			inverters = storage.getDevicesByType().getInverters();
			batteryCount = batteries.size();

			// Exactly one battery takes the primary-device path; zero or several use the
			// all-offline count.
			if (batteryCount != 1) {
				updateBatteriesOffline();
			} else {
				selectPrimaryDevices();
			}
			// The offline call still passes charge 0, but the offline flag then replaces that icon
			// with the inactive one.
			if (batteriesOffline) {
				setBatteryIcon(false, 0, true);
			} else {
				setBatteryIcon(useLegacyIcons, batteryChargeLevel, false);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void updateViews(boolean staticCharger) {

		// Below Lollipop the legacy dashboard drawables are used instead of the ic_/ico_ ones
		useLegacyIcons = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

		// Must run before the connection loop: it hides all eight arrows and resets their images,
		// so only connections in the current data stay visible.
		setArrowImages(useLegacyIcons);

		charger = powerFlow.getPowerFLowCharger();
		if (charger != null && charger.getStatus() != null) {
			chargerWrapper.setVisibility(View.VISIBLE);
			selreRoIcon.setVisibility(View.VISIBLE);
			evChargingLabel.setVisibility(View.VISIBLE);
			evChargingValue.setVisibility(View.VISIBLE);
			// Status strings are compared ignoring case.
			if (charger.getStatus().equalsIgnoreCase("CHARGING")) {
				if (!staticCharger) {
					// An animation that is already running is left alone, so repeated updates do
					// not restart it.
					if (chargerAnimation == null
							|| !chargerAnimation.isRunning()) {
						selreRoIcon.setAlpha(1.0f);
						// The drawable is cleared before the animation resource is set; the cast
						// below requires the chosen resource to be an AnimationDrawable.
						selreRoIcon.setImageResource(android.R.color.transparent);
						selreRoIcon.setImageResource(useLegacyIcons ? R.drawable.dashboard_ev_charger_animation_images : R.drawable.dashboard_ev_charger_animation);
						chargerAnimation = (AnimationDrawable) selreRoIcon
								.getDrawable();
						chargerAnimation.start();
					}
				} else {
					selreRoIcon.setAlpha(1.0f);
					selreRoIcon.setImageResource(android.R.color.transparent);
					selreRoIcon.setImageResource(useLegacyIcons ? R.drawable.dashboard_charging_4 : R.drawable.ic_charging_4);
				}
			} else {
				// A running animation is stopped and dropped so the next CHARGING status starts a
				// fresh one.
				if (chargerAnimation != null) {
					chargerAnimation.stop();
					chargerAnimation = null;
				}

				selreRoIcon.setBackground(null);
				selreRoIcon.setImageResource(useLegacyIcons ? R.drawable.dashboard_charging_off : R.drawable.ic_charging_off);
				// DISCONNECTED and UNKNOWN dim the icon to half opacity; any other non-charging
				// status keeps it fully opaque.
				selreRoIcon.setAlpha(charger.getStatus()
						.equalsIgnoreCase("DISCONNECTED")
						|| charger.getStatus().equalsIgnoreCase("UNKNOWN") ? 0.5f
						: 1.0f);
			}
			evChargingLabel.setText(charger.getLabel());
			// A fault label replaces the power value in smaller red text; otherwise the power is
			// shown at 14sp in dark gray.
			if (TextUtils.isEmpty(charger.getFaultLabel())) {
				setPowerText(evChargingValue, charger.getCurrentPower());
				evChargingValue.setTextColor(context.getResources().getColor(R.color.ev_charger_dark_gray));
				evChargingValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				evChargingValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				evChargingValue.setText(charger.getFaultLabel());
				evChargingValue.setTextColor(context.getResources().getColor(R.color.ev_charger_dark_red));
			}
		} else {
			chargerWrapper.setVisibility(View.GONE);
			selreRoIcon.setVisibility(View.GONE);
			evChargingLabel.setVisibility(View.GONE);
			evChargingValue.setVisibility(View.GONE);
		}

		// ACTIVE and DISABLED PV get their own icons; any other status shows the inactive one.
		if (powerFlow.getPvElement() == null) {
			pvContainer.setVisibility(View.GONE);
		} else {
			pvContainer.setVisibility(View.VISIBLE);
			if (PowerWidgetStatus.STATUS_DISABLED
					.equalsStatus(powerFlow.getPvElement().getStatus())) {
				pvIcon.setImageResource(useLegacyIcons ? R.drawable.pv_disabled : R.drawable.ico_pv_disabled);
			} else if (PowerWidgetStatus.STATUS_ACTIVE
					.equalsStatus(powerFlow.getPvElement().getStatus())) {
				pvIcon.setImageResource(useLegacyIcons ? R.drawable.pv_active : R.drawable.ico_pv_active);
			} else {
				pvIcon.setImageResource(useLegacyIcons ? R.drawable.pv_inactive : R.drawable.ico_pv_inactive);
			}

			setPowerText(pvPower, powerFlow.getPvElement().getCurrentPower());
		}

		// Without a storage element the storage views are hidden and the arrows are re-laid so the
		// PV-load arrows center vertically.
		if (powerFlow.getStorageElement() == null) {
			storageContainer.setVisibility(View.GONE);
			storageTimeRemaining.setVisibility(View.GONE);
			storageSeparator.setVisibility(View.GONE);
			pvStorageGridContainer.setVisibility(View.GONE);
			applyStorageLayout(false);
		} else {
			storageContainer.setVisibility(View.VISIBLE);
			// The small status icon starts hidden on each update and is shown again only for
			// charging, critical or backup storage.
			storageChargingIcon.setVisibility(View.GONE);
			applyStorageLayout(true);
			pvStorageGridContainer.setVisibility(View.VISIBLE);
			batteryChargeLevel = powerFlow.getStorageElement().getChargeLevel();
			this.loadDevices();
			// For INACTIVE or DISABLED storage the percent text is not rewritten and keeps its
			// previous contents. Example: charge 57.6 formats as "58% ".
			if (!(PowerWidgetStatus.STATUS_INACTIVE.equalsStatus(powerFlow.getStorageElement().getStatus()) || PowerWidgetStatus.STATUS_DISABLED.equalsStatus(powerFlow.getStorageElement().getStatus()))) {
				storageStatus.setText(String.format( "%.0f", batteryChargeLevel) + "% ");
			}
			// Only INACTIVE replaces the main battery icon here; other statuses keep the
			// charge-level icon chosen in loadDevices.
			if (PowerWidgetStatus.STATUS_INACTIVE
					.equalsStatus(powerFlow.getStorageElement().getStatus())) {
				storageIcon.setImageResource(useLegacyIcons ? R.drawable.bat_inactive : R.drawable.ico_bat_inactive);
			} else if (PowerWidgetStatus.STATUS_STORAGE_CHARGING
					.equalsStatus(powerFlow.getStorageElement().getStatus())) {

				storageChargingIcon.setImageResource(useLegacyIcons ? R.drawable.bat_charging : R.drawable.ico_bat_charging);
				storageChargingIcon.setVisibility(View.VISIBLE);
			}
			// timeLeft is read as minutes: 130 splits into 2 hours and 10 minutes, shown as
			// "~2:10h". A negative value hides the time and its separator.
			if (powerFlow.getStorageElement().getTimeLeft() >= 0) {
				storageTimeRemaining.setVisibility(View.VISIBLE);
				int hours = powerFlow.getStorageElement().getTimeLeft() / 60;
				int mins = powerFlow.getStorageElement().getTimeLeft() % 60;
				storageTimeRemaining.setText(String.format("~%d:%dh", hours, mins));
				storageSeparator.setVisibility(View.VISIBLE);
			} else {
				storageTimeRemaining.setVisibility(View.GONE);
				storageSeparator.setVisibility(View.GONE);
			}
			// Colors are reset to the captured defaults before the critical check, so red from an
			// earlier critical update does not linger.
			storageTimeRemaining.setTextColor(storageTimeRemainingColors);
			storageStatus.setTextColor(storageStatusColors);
			// Critical wins over house backup, and both overwrite the charging icon set above.
			if (powerFlow.getStorageElement().getCritical()){
				storageChargingIcon.setVisibility(View.VISIBLE);
				highlightCriticalStorage();
				storageChargingIcon.setImageResource(useLegacyIcons ? R.drawable.bat_low : R.drawable.ico_bat_low);
			}else if (powerFlow.getStorageElement().getHouseBackup()){
				storageChargingIcon.setVisibility(View.VISIBLE);
				storageChargingIcon.setImageResource(useLegacyIcons ? R.drawable.bat_backup : R.drawable.ico_bat_backup);
			}
			storagePower.setVisibility(View.VISIBLE);
			setPowerText(storagePower, powerFlow.getStorageElement()
					.getCurrentPower());
		}

		// loadType Residential selects the house icons; any other value, null included, selects
		// the commercial ones.
		if (powerFlow.getLoadElement() == null) {
			loadContainer.setVisibility(View.GONE);
		} else {
			loadContainer.setVisibility(View.VISIBLE);
			if (PowerWidgetStatus.STATUS_DISABLED
					.equalsStatus(powerFlow.getLoadElement().getStatus())) {
				loadIcon.setImageResource(loadType == LoadType.Residential ? (useLegacyIcons ? R.drawable.load_disabled : R.drawable.ic_load_disabled) : (useLegacyIcons ? R.drawable.commercial_disabled : R.drawable.ic_commercial_disabled));
			} else if (PowerWidgetStatus.STATUS_ACTIVE
					.equalsStatus(powerFlow.getLoadElement().getStatus())) {
				loadIcon.setImageResource(loadType == LoadType.Residential ? (useLegacyIcons ? R.drawable.load_active : R.drawable.ic_load_active) : (useLegacyIcons ? R.drawable.commercial_active : R.drawable.ic_commercial_active));
			} else {
				loadIcon.setImageResource(loadType == LoadType.Residential ? (useLegacyIcons ? R.drawable.load_inactive : R.drawable.ic_load_inactive) : (useLegacyIcons ? R.drawable.commercial_inactive : R.drawable.ic_commercial_inactive));
			}

			setPowerText(loadPower, powerFlow.getLoadElement()
					.getCurrentPower());

			// The backup label text is looked up by key through TranslationManager on each update.
			if (powerFlow.getLoadElement().getHouseBackup()) {
				loadBackupContainer.setVisibility(View.VISIBLE);
				loadBackupLabel.setText(TranslationManager.getInstance().translate("API_Dashboard_Power_Flow_Backup_Mode__MAX_15"));
			} else {
				loadBackupContainer.setVisibility(View.GONE);
			}
		}
		// A DISABLED grid is drawn with the failure icon.
		if (powerFlow.getGridElement() == null) {
			gridContainer.setVisibility(View.GONE);
		} else {
			gridContainer.setVisibility(View.VISIBLE);
			if (PowerWidgetStatus.STATUS_DISABLED
					.equalsStatus(powerFlow.getGridElement().getStatus())) {
				gridIcon.setImageResource(useLegacyIcons ? R.drawable.grid_failure : R.drawable.ico_grid_failure);
			} else if (PowerWidgetStatus.STATUS_ACTIVE
					.equalsStatus(powerFlow.getGridElement().getStatus())) {
				gridIcon.setImageResource(useLegacyIcons ? R.drawable.grid_active : R.drawable.ico_grid_active);
			} else {
				gridIcon.setImageResource(useLegacyIcons ? R.drawable.grid_inactive : R.drawable.ico_grid_inactive);
			}
			setPowerText(gridPower, powerFlow.getGridElement()
					.getCurrentPower());
		}

		// Endpoints are matched as PV, STORAGE, LOAD or GRID after trimming and ignoring case.
		// Unmatched pairs are ignored, and duplicates only show the same arrow again. getFrom and
		// getTo must be non-null, since trim is called on them.
		if (powerFlow.getConnections() != null) {
			for (PowerFlowConnection connection : powerFlow.getConnections()) {
				if (connection.getFrom().trim().equalsIgnoreCase("PV")) {
					if (connection.getTo().trim()
							.equalsIgnoreCase("STORAGE")) {
						pvStorageArrow.setVisibility(View.VISIBLE);
					} else if (connection.getTo().trim()
							.equalsIgnoreCase("LOAD")) {
						pvLoadArrow.setVisibility(View.VISIBLE);
					}
				} else if (connection.getFrom().trim()
						.equalsIgnoreCase("STORAGE")) {
					if (connection.getTo().trim().equalsIgnoreCase("PV")) {
						storagePvArrow.setVisibility(View.VISIBLE);
					} else if (connection.getTo().trim()
							.equalsIgnoreCase("LOAD")) {
						storageLoadArrow.setVisibility(View.VISIBLE);
					}
				} else if (connection.getFrom().trim()
						.equalsIgnoreCase("LOAD")) {
					if (connection.getTo().trim().equalsIgnoreCase("PV")) {
						loadPvArrow.setVisibility(View.VISIBLE);
						// Load-to-PV, load-to-storage and grid-to-load switch to the orange left
						// arrow; setArrowImages puts the green image back on the next update.
						loadPvArrow
								.setImageResource(useLegacyIcons ? R.drawable.dashboard_arrow_orange_left : R.drawable.ic_arrow_orange_left);
					} else if (connection.getTo().trim()
							.equalsIgnoreCase("STORAGE")) {
						loadStorageArrow.setVisibility(View.VISIBLE);
						loadStorageArrow
								.setImageResource(useLegacyIcons ? R.drawable.dashboard_arrow_orange_left : R.drawable.ic_arrow_orange_left);
					} else if (connection.getTo().trim()
							.equalsIgnoreCase("GRID")) {
						loadGridArrow.setVisibility(View.VISIBLE);
					}
				} else if (connection.getFrom().trim()
						.equalsIgnoreCase("GRID")) {
					if (connection.getTo().trim().equalsIgnoreCase("LOAD")) {
						gridLoadArrow.setVisibility(View.VISIBLE);
						gridLoadArrow
								.setImageResource(useLegacyIcons ? R.drawable.dashboard_arrow_orange_left : R.drawable.ic_arrow_orange_left);
					}
				}
			}
		}

	}

	/**
	 * The flag is set only when every battery reports a status other than "ACTIVE" (a null status
	 * counts as active). A single active battery keeps it false.
	 */
	private void updateBatteriesOffline() {
		int counter= 0;
		for (Battery battery : batteries) {
			if (battery.getCommunicationStatus() != null && !battery.getCommunicationStatus().equals("ACTIVE")){
				counter++;
			}
		}
		// Example: three batteries where only one reports a non-ACTIVE status give counter 1, not
		// 3, so the flag is false.
		if (counter == batteryCount){
			batteriesOffline = true;
		}else batteriesOffline = false;
	}

	/**
	 * Used when there is exactly one battery. The last inverter that has connected devices and a
	 * non-null communication status becomes primary. If none matches, it stays the placeholder
	 * Inverter(""). The offline flag follows only the first battery.
	 */
	private void selectPrimaryDevices() {
		primaryInverter = new Inverter("");

		for (int i = 0; i < inverters.size(); i++) {
			if (inverters.get(i).getConnectedDevices().size() != 0 && inverters.get(i).getCommunicationStatus() != null) {
				primaryInverter = inverters.get(i);
			}
		}

		primaryBattery = new Battery("");

		// Safe to index because this method runs only when batteryCount is 1.
		primaryBattery = batteries.get(0);

		// The primary inverter, placeholder included, receives the whole battery list.
		this.primaryInverter.setBatteries(this.batteries);


		if (primaryBattery.getCommunicationStatus() != null && !primaryBattery.getCommunicationStatus().equals("ACTIVE")) {
			batteriesOffline = true;
		} else {
			batteriesOffline = false;
		}
	}


	/**
	 * Inflates the layout with no parent, caches the views and runs a first updateViews, so bind
	 * must already have supplied powerFlow. Returns the root for the caller to attach.
	 */
	public View createView(Context context, boolean selreRoStaticIcon,
						   long siteId) {
		this.context = context;
		this.siteId = siteId;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.pf_all_elements, null);
		ViewGroup hierarchy;
		// Visibility changes inside pf_wrapper, such as elements being shown or hidden, are
		// animated by a LayoutTransition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final LayoutTransition transition = new LayoutTransition();
			hierarchy = (ViewGroup) rootView.findViewById(R.id.pf_wrapper);
			hierarchy.setLayoutTransition(transition);
		}
		pvContainer = rootView.findViewById(R.id.pv_container);
		pvIcon = (ImageView) rootView.findViewById(R.id.pv_icon);
		pvPower = (TextView) rootView.findViewById(R.id.pv_power);
		storageContainer = rootView.findViewById(R.id.storage_container);
		storageIcon = (ImageView) rootView.findViewById(R.id.storage_icon);
		storageChargingIcon = (ImageView) rootView
				.findViewById(R.id.storage_charging_battery_icon);
		storagePower = (TextView) rootView.findViewById(R.id.storage_power);
		storageStatus = (TextView) rootView.findViewById(R.id.storage_status);
		storageSeparator = rootView.findViewById(R.id.storage_separator);
		storageTimeRemaining = (TextView) rootView.findViewById(R.id.storage_time_remaining);
		// Captured before updateViews runs, so they hold the layout's own colors and not the
		// critical red.
		storageStatusColors = storageStatus.getTextColors();
		storageTimeRemainingColors = storageTimeRemaining.getTextColors();
		loadContainer = rootView.findViewById(R.id.load_container);
		loadIcon = (ImageView) rootView.findViewById(R.id.load_icon);
		loadPower = (TextView) rootView.findViewById(R.id.load_power);
		loadBackupContainer = rootView.findViewById(R.id.load_backup_container);

		loadBackupLabel = (TextView) rootView.findViewById(R.id.load_backup_label);
		evChargingLabel = (TextView) rootView
				.findViewById(R.id.ev_charging_label);
		evChargingValue = (TextView) rootView
				.findViewById(R.id.ev_charging_value);
		selreRoIcon = (ImageView) rootView
				.findViewById(R.id.ev_charger_icon);
		chargerWrapper = rootView.findViewById(R.id.charger_wrapper);

		gridContainer = rootView.findViewById(R.id.grid_container);
		gridIcon = (ImageView) rootView.findViewById(R.id.grid_icon);
		gridPower = (TextView) rootView.findViewById(R.id.grid_power);

		storagePvArrow = (ImageView) rootView
				.findViewById(R.id.storage_pv_connection);
		pvStorageArrow = (ImageView) rootView
				.findViewById(R.id.pv_storage_connection);
		loadPvArrow = (ImageView) rootView
				.findViewById(R.id.load_pv_connection);
		pvLoadArrow = (ImageView) rootView.findViewById(R.id.pv_load_connection);
		loadStorageArrow = (ImageView) rootView.findViewById(R.id.load_storage_connection);
		storageLoadArrow = (ImageView) rootView.findViewById(R.id.storage_load_connection);
		gridLoadArrow = (ImageView) rootView.findViewById(R.id.grid_load_connection);
		loadGridArrow = (ImageView) rootView.findViewById(R.id.load_grid_connection);
		pvStorageGridContainer = rootView.findViewById(R.id.pv_storage_grid);
		constraintLayout = rootView.findViewById(R.id.constraint_layout);


		// Listeners are set only here; views reused by attachTo keep them.
		storageIcon.setOnClickListener(storageClickListener);
		loadIcon.setOnClickListener(smartHomeClickListener);
		chargerWrapper.setOnClickListener(devicesClickListener);

		updateViews(selreRoStaticIcon);

		return rootView;
	}
	/**
	 * Hides every arrow and resets it to its green image; a true argument picks the dashboard_
	 * drawables, false the ic_ ones. This undoes the orange images set by updateViews in an
	 * earlier update.
	 */
	private void setArrowImages(boolean isAboveLollipop){

		storageLoadArrow.setVisibility(View.GONE);
		storageLoadArrow.setImageResource(isAboveLollipop ? R.drawable.dashboard_arrow_green_right : R.drawable.ic_arrow_green_right);

		loadStorageArrow.setVisibility(View.GONE);
		loadStorageArrow.setImageResource(isAboveLollipop ?  R.drawable.dashboard_arrow_green_left :R.drawable.ic_arrow_green_left);

		pvLoadArrow.setVisibility(View.GONE);
		pvLoadArrow.setImageResource(isAboveLollipop ? R.drawable.dashboard_arrow_green_right : R.drawable.ic_arrow_green_right);

		loadPvArrow.setVisibility(View.GONE);
		loadPvArrow.setImageResource(isAboveLollipop ? R.drawable.dashboard_arrow_green_left : R.drawable.ic_arrow_green_left);

		pvStorageArrow.setVisibility(View.GONE);
		pvStorageArrow
				.setImageResource(isAboveLollipop ? R.drawable.dashboard_arrow_green_down
						: R.drawable.ic_arrow_green_down);

		storagePvArrow.setVisibility(View.GONE);
		storagePvArrow.setImageResource(isAboveLollipop ?  R.drawable.dashboard_arrow_green_up : R.drawable.ic_arrow_green_up);

		loadGridArrow.setVisibility(View.GONE);
		loadGridArrow.setImageResource(!isAboveLollipop ? R.drawable.ic_arrow_green_right : R.drawable.dashboard_arrow_green_right);

		gridLoadArrow.setVisibility(View.GONE);
		gridLoadArrow.setImageResource(!isAboveLollipop ? R.drawable.ic_arrow_green_left : R.drawable.dashboard_arrow_green_left);
	}

	/**
	 * Copies the current constraints, edits them and applies them back, so constraints not named
	 * here are kept. With storage, the PV-load arrows stretch from the parent top to the bottom of
	 * pv_storage_grid, and the storage-load arrows sit below mid_horizontal_guideline. Without
	 * storage, the PV-load arrows are centered vertically in constraint_layout.
	 */
	private void applyStorageLayout(boolean hasStorage) {
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(constraintLayout);
		if (hasStorage) {
			constraintSet.connect(R.id.pv_load_connection, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
			constraintSet.connect(R.id.pv_load_connection, ConstraintSet.BOTTOM, R.id.pv_storage_grid, ConstraintSet.BOTTOM, 0);
			constraintSet.connect(R.id.load_pv_connection, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
			constraintSet.connect(R.id.load_pv_connection, ConstraintSet.BOTTOM, R.id.pv_storage_grid, ConstraintSet.BOTTOM, 0);
			constraintSet.connect(R.id.storage_load_connection, ConstraintSet.TOP, R.id.mid_horizontal_guideline, ConstraintSet.BOTTOM, 0);
			constraintSet.connect(R.id.load_storage_connection, ConstraintSet.TOP, R.id.mid_horizontal_guideline, ConstraintSet.BOTTOM, 0);
		} else {
			constraintSet.centerVertically(R.id.pv_load_connection, R.id.constraint_layout);
			constraintSet.centerVertically(R.id.load_pv_connection, R.id.constraint_layout);
		}
		constraintSet.applyTo(constraintLayout);
	}

	/**
	 * Formats a value with the app's locale, at most two decimals and the unit from powerFlow.
	 * Example: 1234.567 becomes "1,234.57" plus the unit in an English locale. Null clears the
	 * text and leaves its color; a negative value shows "----". Zero is drawn in hint gray and
	 * anything else uses text_selector.
	 */
	private void setPowerText(TextView powerTextView, Float powerVal) {
		if (powerVal == null) {
			powerTextView.setText("");
		} else {
			NumberFormat nf = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getInstance()));
			nf.setMaximumFractionDigits(2);

			if(powerVal >= 0.0f){
				powerTextView.setText(String.format(SettingsPrefs.getInstance().getLocaleObject(HomeOwnerApplication.getInstance()), "%s %s",
						nf.format(powerVal), powerFlow.getUnit()));
			}else {
				powerTextView.setText("----");
			}
			int textColor = powerVal.floatValue() == 0f ? R.color.hint_text_gray : R.color.text_selector;
			powerTextView.setTextColor(ContextCompat.getColor(HomeOwnerApplication.getInstance(), textColor));
		}
	}

	/**
	 * Rounds the charge up to the next step of ten: 1 or less shows the empty icon, 45 the 50
	 * icon, and 100 or above the full icon. The offline flag then overrides with the inactive
	 * icon. This method is public and writes storageIcon, so createView must have run.
	 */
	public void setBatteryIcon(boolean legacy, float chargeLevel, boolean batteriesOffline) {
		if (chargeLevel <= 1) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_0 : R.drawable.ico_bat_0);
		} else if (chargeLevel <= 10) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_10 : R.drawable.ico_bat_10);
		} else if (chargeLevel <= 20) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_20 : R.drawable.ico_bat_20);
		} else if (chargeLevel <= 30) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_30 : R.drawable.ico_bat_30);
		} else if (chargeLevel <= 40) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_40 : R.drawable.ico_bat_40);
		} else if (chargeLevel <= 50) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_50 : R.drawable.ico_bat_50);
		} else if (chargeLevel <= 60) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_60 : R.drawable.ico_bat_60);
		} else if (chargeLevel <= 70) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_70 : R.drawable.ico_bat_70);
		} else if (chargeLevel <= 80) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_70 : R.drawable.ico_bat_80);
		} else if (chargeLevel <= 90) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_90 : R.drawable.ico_bat_90);
		} else if (chargeLevel <= 100) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_100 : R.drawable.ico_bat_100);
		} else {
			storageIcon.setImageResource(legacy ? R.drawable.bat_100 : R.drawable.ico_bat_100);
		}
		if (batteriesOffline) {
			storageIcon.setImageResource(legacy ? R.drawable.bat_inactive : R.drawable.ico_bat_inactive);
		}
	}

	/**
	 * Does nothing until bind has supplied a powerFlow. The first call, or one after the view was
	 * removed from its parent, inflates a new view that fills the given group; otherwise the
	 * existing views are refreshed. The animated charger icon is always used here. siteId must be
	 * non-null before a new view is made, because it is unboxed for createView.
	 */
	public void attachTo(ViewGroup rootView) {
		if (powerFlow == null) {
			return;
		}

		if (this.rootView == null || this.rootView.getParent() == null) {
			rootView.addView(createView(rootView.getContext(), false, siteId),
					new android.view.ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			updateViews(false);
		}
	}

	public SiteCurrentPowerFlow getPowerFlow() {
		return powerFlow;
	}

	/**
	 * Only stores references; nothing is redrawn until attachTo runs. A null Storage makes
	 * loadDevices skip the device details.
	 */
	public void bind(SiteCurrentPowerFlow currentPowerFlow, Storage currentStorage, LoadType currentLoadType) {
		this.powerFlow = currentPowerFlow;
		this.loadType = currentLoadType;
		this.storage = currentStorage;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	private void highlightCriticalStorage(){
		// Both storage texts turn red. updateViews restores their default colors on each update.
		storageTimeRemaining.setTextColor(ContextCompat.getColor(HomeOwnerApplication.getInstance(), R.color.highlight_red));
		storageStatus.setTextColor(ContextCompat.getColor(HomeOwnerApplication.getInstance(), R.color.highlight_red));
	}
}
