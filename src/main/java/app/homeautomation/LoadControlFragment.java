/*
 * Fragment that lists a site's load devices and the site's first EV charger, and turns the user's
 * choices into server calls through HomeAutomationClient's api2. loadDevices fetches the device
 * icons into the static LoadDeviceResponse.icons when they are missing, and then calls
 * fetchDevices, which fills the adapter and the charger panel. Row actions arrive through the
 * LoadControlAdapter.DeviceListener callbacks; those needing input start an activity for a result,
 * and onActivityResult routes each request code to its server call. After a write, most paths
 * reload the devices, and a 403 reloads the user's permissions. viewOnlyMode blocks state changes
 * and is passed on to the adapter and child screens.
 */
package app.homeautomation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceIcon;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.LoadDeviceTrigger;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.selreRo.SelreRo;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.models.LoadActivationStateRequestBody;
import com.evnelio.common.models.LoadDeviceExcessPVConfiguration;
import com.evnelio.common.models.ValidationResult;
import com.evnelio.homeautomation.activities.AutoActivationDialogActivity;
import com.evnelio.homeautomation.activities.BillingAccountsActivity;
import com.evnelio.homeautomation.activities.CarsActivity;
import com.evnelio.homeautomation.activities.EVChargingHistoryActivity;
import com.evnelio.homeautomation.activities.ScheduleActivity;
import com.evnelio.homeautomation.activities.SchedulesActivity;
import com.evnelio.homeautomation.activities.SolarPrioritiesActivity;
import com.evnelio.homeautomation.activities.ConfigureHomeAutomationAccessLevelActivity;
import com.evnelio.homeautomation.activities.ExcessSolarPowerActivity;
import com.evnelio.homeautomation.activities.HomeAutomationAccessLevelDialogActivity;
import com.evnelio.homeautomation.activities.LoadControlDevicePropertyActivity;
import com.evnelio.homeautomation.activities.LoadControlTimerActivity;
import com.evnelio.homeautomation.models.LoadControlExpandingButton.State;
import com.evnelio.homeautomation.models.TriggersRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.CallUtils;
import app.api.homeautomation.PermissionManager;
import app.chart.TranslationManager;
import app.resources.HomeAutomationClient;
import app.resources.MenuIds;
import app.store.HaAnalyticsReporter;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.selrero.databinding.SelreRoBinding;
import app.ui.adapters.LoadControlAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Devices page of the smart-home tab: the site's load devices, each with its ON / AUTO / OFF
 * button and its settings screens.
 */
public class LoadControlFragment extends Fragment implements LoadControlAdapter.DeviceListener {

    /**
     * Rows whose button waits for the device to take a new state, by adapter position, as
     * LoadControlExpandingButton marks them; nothing reads them back.
     */
    public static Map<Integer, Boolean> loadingPositions = new HashMap<>();

    /**
     * One code per child screen started for a result. onActivityResult tells results apart only by
     * these, so the codes must stay distinct.
     */
    private static final int REQUEST_DEVICE_PROPERTY = 10;
    private static final int REQUEST_TIMER = 11;
    private static final int REQUEST_AUTO_ACTIVATION = 12;
    private static final int REQUEST_EXCESS_SOLAR = 13;
    private static final int REQUEST_ACCESS_WARNING = 14;
    private static final int REQUEST_ACCESS_LEVEL = 15;
    private static final int REQUEST_SCHEDULE = 16;

    /**
     * Site from the "solar_field" argument. Every server call and child screen uses its site id,
     * so it must be set before loadDevices runs.
     */
    private SolarField solarField;
    private boolean viewOnlyMode;
    private RecyclerView recyclerView;
    private View progress;
    private TextView errorText;
    private LoadControlAdapter adapter;
    private ViewGroup chargerContainer;
    private SelreRoBinding chargerBinding;
    /**
     * The devices request in flight, kept so that a newer load or onDestroyView can cancel it.
     */
    private Call<LoadDeviceResponse> devicesCall;
    /** The schedule open in ScheduleActivity: its device's position and its index in the device's list. */
    private int editedDevicePosition;
    /**
     * Kept in fields because the result from ScheduleActivity carries neither value back.
     */
    private int editedScheduleIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        // The fragment must be created with an arguments bundle holding "solar_field": a missing
        // bundle throws here. VIEW_ONLY_MODE defaults to false.
        solarField = getArguments().getParcelable("solar_field");
        viewOnlyMode = getArguments().getBoolean("VIEW_ONLY_MODE", false);

        View view = inflater.inflate(LayoutRes.fragment_load_control, container, false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.load_recycler_view);
        progress = view.findViewById(ViewIds.load_control_progress);
        errorText = (TextView) view.findViewById(ViewIds.load_control_error_text);
        chargerContainer = (ViewGroup) view.findViewById(ViewIds.container);

        adapter = new LoadControlAdapter(this, viewOnlyMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Every new view starts its own load, so a re-created view never shows an older list.
        loadDevices();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (devicesCall != null) {
            // After cancel, fetchDevices' callbacks see isCanceled and return without touching the
            // destroyed views.
            devicesCall.cancel();
        }
        // The binding was inflated into the destroyed view's container. Clearing it makes the next
        // showCharger inflate into the new container and makes the Cars menu item hidden until
        // then.
        chargerBinding = null;
        super.onDestroyView();
    }

    /**
     * Called when the user's access changed (gain control, permissions reloaded): takes the
     * view-only flag from the current arguments and reloads the devices.
     */
    public void reloadSettings() {
        if (getArguments() != null) {
            viewOnlyMode = getArguments().getBoolean("VIEW_ONLY_MODE", false);
        }
        // Enabled permissions override the argument, so a user who has gained control can act even
        // if the page was opened view-only.
        if (PermissionManager.getInstance().isEnabled()) {
            viewOnlyMode = false;
        }
        // Before onCreateView there is no adapter and no view, so only the flag changes;
        // onCreateView later sets viewOnlyMode from the arguments alone.
        if (adapter != null) {
            adapter.setViewOnlyMode(viewOnlyMode);
            loadDevices();
        }
    }

    /**
     * The device icons are read once per process into LoadDeviceResponse.icons (name to path),
     * which the settings and icon screens use; the devices load after them either way.
     */
    private void loadIcons() {
        progress.setVisibility(View.VISIBLE);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().getDeviceIcons("DEVICES_IMAGES"), new Callback<List<LoadDeviceIcon>>() {
            @Override
            public void onResponse(Call<List<LoadDeviceIcon>> call, Response<List<LoadDeviceIcon>> response) {
                // The reply can arrive after the fragment has left the screen; in that case
                // nothing is touched and the devices are not fetched.
                if (!AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                // Only a successful reply with a body sets the icons. Otherwise they stay null,
                // and the next loadDevices asks for them again.
                if (response.isSuccessful() && response.body() != null) {
                    // LinkedHashMap keeps the server's order. If a name repeats, its last URL
                    // wins.
                    Map<String, String> icons = new LinkedHashMap<>();
                    for (LoadDeviceIcon icon : response.body()) {
                        icons.put(icon.getName(), icon.getUrl());
                    }
                    LoadDeviceResponse.icons = icons;
                }
                // The devices are fetched whether or not the icons arrived, so an icon failure
                // never blocks the list.
                fetchDevices();
            }

            @Override
            public void onFailure(Call<List<LoadDeviceIcon>> call, Throwable t) {
                if (AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    fetchDevices();
                }
            }
        });
    }

    private void loadDevices() {
        if (LoadDeviceResponse.icons == null) {
            loadIcons();
        } else {
            fetchDevices();
        }
    }

    private void fetchDevices() {
        // Only the newest request may reach the UI. The replaced call's callbacks see isCanceled
        // and return early.
        if (devicesCall != null) {
            devicesCall.cancel();
        }
        progress.setVisibility(View.VISIBLE);
        devicesCall = HomeAutomationClient.getInstance().getApi2().getDevices(solarField.getSiteId(), null);
        CallUtils.enqueue(devicesCall, new Callback<LoadDeviceResponse>() {
            @Override
            public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
                // Both checks are needed: a canceled call can still report back, and an active
                // check alone would let an older reply overwrite a newer one.
                if (call.isCanceled() || !AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    errorText.setVisibility(View.GONE);
                    // The adapter's list is replaced, so a position held by an open child screen
                    // may no longer match. That is why the results in onActivityResult are
                    // range-checked against getItemCount.
                    adapter.setDevices(response.body().getDevices());
                    showCharger(response.body());
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
                if (call.isCanceled() || !AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                progress.setVisibility(View.GONE);
                showError();
            }
        });
    }

    /**
     * The site's (first) EV charger in its panel, fragment_selrero bound through SelreRoBinding;
     * without a charger the panel stays hidden.
     */
    private void showCharger(LoadDeviceResponse devices) {
        // A null devicesByType counts as no chargers, which hides the panel.
        List<SelreRo> chargers = devices.getDevicesByType() != null ? devices.getDevicesByType().getChargers() : new ArrayList<SelreRo>();
        chargerContainer.setVisibility(chargers.isEmpty() ? View.GONE : View.VISIBLE);
        if (chargers.isEmpty()) {
            return;
        }
        // Inflated once per view and attached to chargerContainer. invalidateOptionsMenu re-runs
        // onCreateOptionsMenu, where a non-null chargerBinding shows the Cars item.
        if (chargerBinding == null) {
            chargerBinding = DataBindingUtil.inflate(getLayoutInflater(), LayoutRes.fragment_selrero, chargerContainer, true);
            getActivity().invalidateOptionsMenu();
        }
        // Only the first charger is shown. The listeners below capture this instance and are set
        // again on every load, so they always open the latest charger.
        final SelreRo charger = chargers.get(0);
        chargerBinding.setCharger(charger);
        chargerBinding.executePendingBindings();
        // The binding leaves the connected car, the schedule and the billing account to its host;
        // they are set after its pass, whose first (full) one writes "None" for billing.
        chargerBinding.carName.setText(charger.getAppliance() != null ? charger.getAppliance().getAlias() : "");
        chargerBinding.scheduleValue.setText(charger.getScheduleTitleAsString());
        // The account name shows only when both billing settings and a latest-session account name
        // exist. Example: billing settings present but no session account name gives the
        // translated "None" text.
        chargerBinding.billingSettingsValue.setText(charger.getBillingSettings() != null && charger.getLatestSessionBillingAccountName() != null
                ? charger.getLatestSessionBillingAccountName() : TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings_None__MAX_25"));

        chargerBinding.connectedCarWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CarsActivity.class);
                intent.putExtra("site_id", solarField.getSiteId());
                intent.putExtra("site_country", solarField.getAddressCountry());
                intent.putExtra("is_from_ev_charger_connection", true);
                // Unlike the Cars menu item, this passes the charger's reporter id and the
                // connection flag, so the cars screen opens for this charger.
                intent.putExtra("selrero_id", charger.getReporterId());
                intent.putExtra("VIEW_ONLY_MODE", viewOnlyMode);
                startActivity(intent);
            }
        });
        chargerBinding.timeScheduleWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SchedulesActivity.class);
                intent.putExtra("site_id", solarField.getSiteId());
                intent.putExtra("arg_ev_charger", charger);
                intent.putExtra("reporterId", charger.getReporterId());
                intent.putExtra("VIEW_ONLY_MODE", viewOnlyMode);
                startActivity(intent);
            }
        });
        chargerBinding.billingSettingsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BillingAccountsActivity.class);
                intent.putExtra("site_id", solarField.getSiteId());
                startActivity(intent);
            }
        });
        chargerBinding.chargingHistoryWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EVChargingHistoryActivity.class);
                intent.putExtra("solar_field", solarField);
                intent.putExtra("selrero_id", charger.getReporterId());
                // time_span is added only when the charger reports a first session start;
                // otherwise the history screen gets no such extra.
                if (charger.getFirstSessionStartTime() != null) {
                    intent.putExtra("time_span", charger.getFirstSessionStartTime());
                }
                startActivity(intent);
            }
        });
    }

    private void showError() {
        errorText.setText(TranslationManager.getInstance().translate("API_Error_General"));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceClicked(int position, LoadControlElement device) {
        Intent intent = new Intent(getActivity(), LoadControlDevicePropertyActivity.class);
        // The properties screen answers through REQUEST_DEVICE_PROPERTY: RESULT_OK reloads the
        // list, and 100 reloads permissions.
        intent.putExtra("Device_Details", device);
        intent.putExtra("VIEW_ONLY_MODE", viewOnlyMode);
        intent.putExtra("site_id", solarField.getSiteId());
        startActivityForResult(intent, REQUEST_DEVICE_PROPERTY);
    }

    /**
     * ON asks for a timer first, AUTO asks whether schedules or free solar power run the device,
     * OFF switches it off at once.
     */
    @Override
    public void onDeviceStateSelected(int position, LoadControlElement device, State state) {
        if (viewOnlyMode) {
            return;
        }
        // The timer screen answers with result code 2, the position and, optionally, a "timer"
        // extra. onActivityResult then sends MANUAL with 100.
        if (state == State.ON) {
            Intent intent = new Intent(getActivity(), LoadControlTimerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("site_id", solarField.getSiteId());
            intent.putExtra("reporter_id", device.getReporterId());
            startActivityForResult(intent, REQUEST_TIMER);
        } else if (state == State.AUTO_ON) {
            Intent intent = new Intent(getActivity(), AutoActivationDialogActivity.class);
            // The position goes through the dialog and comes back in its result, because the
            // fragment keeps no state for this flow.
            intent.putExtra("AUTO_ACTIVATION_DEVICE_POSITION", position);
            startActivityForResult(intent, REQUEST_AUTO_ACTIVATION);
        } else if (state == State.OFF) {
            // OFF needs no input: MANUAL with 0, where ON sends MANUAL with 100.
            sendActivation(position, new LoadActivationStateRequestBody("MANUAL", 0, null));
        }
    }

    private void sendActivation(final int position, LoadActivationStateRequestBody body) {
        // The device is looked up at send time, so position must be within the current list;
        // callers from onActivityResult check it first.
        final LoadControlElement device = adapter.getDevices().get(position);
        // The analytics action opened here is reported only when the server answers PASSED.
        HaAnalyticsReporter.getInstance().startAction(getContext(), solarField.getSiteId(), device.getDeviceName(), "Device Activation Change");
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateLoadActivationState(solarField.getSiteId(), device.getReporterId(), body),
                new Callback<ValidationResult>() {
                    @Override
                    public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                        if (!AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                            return;
                        }
                        // A 403 shows the not-permitted message and refreshes permissions, which
                        // can switch the page to view-only. A 2xx reply whose status is not
                        // "PASSED" is shown as an error.
                        if (response.code() == 403) {
                            AndroidUiUtils.showActionNotPermitted();
                            PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
                        } else if (response.isSuccessful() && response.body() != null && "PASSED".equals(response.body().getStatus())) {
                            HaAnalyticsReporter.getInstance().reportAction();
                        } else {
                            showError();
                        }
                        // The list is reloaded whatever the answer, so each row shows the state
                        // the server actually holds.
                        loadDevices();
                    }

                    @Override
                    public void onFailure(Call<ValidationResult> call, Throwable t) {
                        if (!AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                            return;
                        }
                        showError();
                        loadDevices();
                    }
                });
    }

    @Override
    public void onScheduleEdit(int position, LoadControlElement device, int scheduleIndex) {
        // Only the position is range-checked when the result comes back; the list may have been
        // reloaded by then.
        editedDevicePosition = position;
        editedScheduleIndex = scheduleIndex;
        Intent intent = new Intent(getActivity(), ScheduleActivity.class);
        // The screen gets a new LoadDeviceTrigger built from the stored one. The device's list
        // changes only in onActivityResult, on RESULT_OK or 43.
        intent.putExtra("device_trigger", new LoadDeviceTrigger(device.getDeviceTriggers().get(scheduleIndex)));
        intent.putExtra("position", position);
        intent.putExtra("device name", device.getDeviceName());
        startActivityForResult(intent, REQUEST_SCHEDULE);
    }

    @Override
    public void onScheduleToggled(int position, LoadControlElement device, int scheduleIndex, boolean enabled) {
        // The stored list changes in place before sending. The reload that follows replaces it
        // with the server's copy, whether or not the server accepted it.
        device.getDeviceTriggers().get(scheduleIndex).setEnable(enabled);
        sendSchedules(device);
    }

    /** Sends the device's whole schedule list, then reloads the devices. */
    private void sendSchedules(LoadControlElement device) {
        // The whole list is sent each time, so an edit, a toggle and a delete all go up as the
        // changed full list.
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateLoadSchedulerTriggers(solarField.getSiteId(), device.getReporterId(),
                new TriggersRequest(device.getDeviceTriggers())), new Callback<ValidationResult>() {
            @Override
            public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                if (!AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    return;
                }
                if (response.code() == 403) {
                    AndroidUiUtils.showActionNotPermitted();
                    PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
                } else if (!response.isSuccessful()) {
                    showError();
                }
                loadDevices();
            }

            @Override
            public void onFailure(Call<ValidationResult> call, Throwable t) {
                if (AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                    showError();
                    loadDevices();
                }
            }
        });
    }

    /** Saves the days on which free solar power may run the device, then hands it to them. */
    private void sendExcessSolar(final int position, ArrayList<String> days) {
        final LoadControlElement device = adapter.getDevices().get(position);
        // Without an existing configuration, nothing is sent, no error is shown, and the list is
        // not reloaded.
        if (device.getDeviceExcessPVConfiguration() == null) {
            return;
        }
        LoadDeviceExcessPVConfiguration configuration = new LoadDeviceExcessPVConfiguration(device.getDeviceExcessPVConfiguration());
        // An empty day list turns excess PV off and clears the days; any day turns it on. Example:
        // no days gives useExcessPV false with an empty list.
        configuration.setUseExcessPV(!days.isEmpty());
        configuration.setExcessPVActiveDays(days);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().updateLoadExcessPvConfiguration(solarField.getSiteId(), device.getReporterId(), configuration),
                new Callback<ValidationResult>() {
                    @Override
                    public void onResponse(Call<ValidationResult> call, Response<ValidationResult> response) {
                        if (!AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                            return;
                        }
                        if (response.code() == 403) {
                            AndroidUiUtils.showActionNotPermitted();
                            PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
                        } else if (!response.isSuccessful()) {
                            showError();
                        } else {
                            // Once the days are saved, the device is switched to SCHEDULE. That
                            // call reloads the list; this callback's other paths do not.
                            sendActivation(position, new LoadActivationStateRequestBody("SCHEDULE", null, null));
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidationResult> call, Throwable t) {
                        // On failure only the error shows; the list is not reloaded.
                        if (AndroidUiUtils.isFragmentActive(LoadControlFragment.this)) {
                            showError();
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_load_control, menu);
        // Installer access is the owner's to give; the cars belong to a charger.
        menu.findItem(ViewIds.menu_configure_access).setVisible(PermissionManager.getInstance().hasPermission("UserManageHomeAutomation"));
        menu.findItem(ViewIds.menu_cars).setVisible(chargerBinding != null);
        // Solar priorities change site settings, so the item is hidden in view-only mode.
        menu.findItem(ViewIds.menu_solar_priorities).setVisible(!viewOnlyMode);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_configure_access) {
            // The owner is warned what installer access means before choosing it.
            startActivityForResult(new Intent(getActivity(), HomeAutomationAccessLevelDialogActivity.class), REQUEST_ACCESS_WARNING);
            return true;
        } else if (item.getItemId() == ViewIds.menu_solar_priorities) {
            Intent intent = new Intent(getActivity(), SolarPrioritiesActivity.class);
            intent.putExtra("site_id", solarField.getSiteId());
            startActivity(intent);
            return true;
        } else if (item.getItemId() == ViewIds.menu_cars) {
            // Opened from the menu, the cars screen gets no charger id and no connection flag.
            Intent intent = new Intent(getActivity(), CarsActivity.class);
            intent.putExtra("site_id", solarField.getSiteId());
            intent.putExtra("site_country", solarField.getAddressCountry());
            intent.putExtra("VIEW_ONLY_MODE", viewOnlyMode);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null on both results. RESULT_OK carries the edited trigger; 43 means
        // delete and needs no extra.
        if (requestCode == REQUEST_SCHEDULE && data != null && (resultCode == Activity.RESULT_OK || resultCode == 43)) {
            // RESULT_OK: the edited schedule; 43: it was deleted.
            if (editedDevicePosition >= adapter.getItemCount()) {
                return;
            }
            LoadControlElement device = adapter.getDevices().get(editedDevicePosition);
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the trigger at the stored index with the one the screen returned.
                device.getDeviceTriggers().set(editedScheduleIndex, (LoadDeviceTrigger) data.getSerializableExtra("device_trigger"));
            } else {
                device.getDeviceTriggers().remove(editedScheduleIndex);
            }
            // The changed list goes to the server, which is followed by a reload.
            sendSchedules(device);
        } else if (requestCode == REQUEST_ACCESS_WARNING && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("ARG_ACCESS_GRANTED", false)) {
            // The access-level screen opens only when the warning dialog reports that access was
            // granted.
            Intent intent = new Intent(getActivity(), ConfigureHomeAutomationAccessLevelActivity.class);
            intent.putExtra("ARG_SITE_ID", solarField.getSiteId());
            startActivityForResult(intent, REQUEST_ACCESS_LEVEL);
        } else if (requestCode == REQUEST_ACCESS_LEVEL && (resultCode == 100 || resultCode == 101)) {
            // The server refused: the user's permissions changed.
            PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
        } else if (requestCode == REQUEST_TIMER && resultCode == 2 && data != null) {
            int position = data.getIntExtra("position", -1);
            // The ternary's type is Integer, so a missing "timer" extra gives null rather than 0.
            // Example: no extra sends MANUAL with 100 and a null timer.
            Integer timer = data.hasExtra("timer") ? data.getIntExtra("timer", 0) : null;
            if (position >= 0 && position < adapter.getItemCount()) {
                sendActivation(position, new LoadActivationStateRequestBody("MANUAL", 100, timer));
            }
        } else if (requestCode == REQUEST_AUTO_ACTIVATION && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("AUTO_ACTIVATION_DEVICE_POSITION", -1);
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            // Only the free-power option opens the excess-solar screen. Any other value, including
            // a missing one, sends SCHEDULE at once.
            if ("AUTO_ACTIVATION_OPTION_FREE_POWER".equals(data.getStringExtra("AUTO_ACTIVATION_OPTION_SELECTED"))) {
                LoadControlElement device = adapter.getDevices().get(position);
                Intent intent = new Intent(getActivity(), ExcessSolarPowerActivity.class);
                intent.putExtra("device name", device.getDeviceName());
                intent.putExtra("position", position);
                // The screen starts from the device's current days, copied into a new ArrayList,
                // or from an empty list when the device has no configuration.
                intent.putStringArrayListExtra("ARG_SCHEDULED_DAYS", device.getDeviceExcessPVConfiguration() != null
                        ? new ArrayList<>(device.getDeviceExcessPVConfiguration().getExcessPVActiveDays()) : new ArrayList<String>());
                startActivityForResult(intent, REQUEST_EXCESS_SOLAR);
            } else {
                sendActivation(position, new LoadActivationStateRequestBody("SCHEDULE", null, null));
            }
        } else if (requestCode == REQUEST_EXCESS_SOLAR && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < adapter.getItemCount()) {
                // The returned days drive sendExcessSolar: an empty list turns excess PV off.
                sendExcessSolar(position, data.getStringArrayListExtra("ARG_SCHEDULED_DAYS"));
            }
        } else if (requestCode == REQUEST_DEVICE_PROPERTY) {
            // RESULT_OK means the device changed, so the list is reloaded. 100 means the user's
            // permissions must be refreshed.
            if (resultCode == Activity.RESULT_OK) {
                loadDevices();
            } else if (resultCode == 100) {
                PermissionManager.getInstance().loadPermissions(solarField.getSiteId());
            }
        }
    }
}
