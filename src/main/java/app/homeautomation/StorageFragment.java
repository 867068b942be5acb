/*
 * Shows a site's home battery status: charge level, charging or discharging state, backup reserve
 * and per-battery details. When the view is created, or later becomes visible, a current power
 * flow request runs first. Its callback starts the storage request on a transport failure or a
 * successful HTTP response. The storage response fills shared fields (energies, counts, flags,
 * reserve values) through either the single-battery or the multi-battery path, then bindViews
 * draws them in a fixed order where later steps overwrite the icon and state text of earlier ones.
 * Taps open battery detail, name edit and backup reserve screens, and results from the last two
 * come back through onActivityResult.
 */
package app.homeautomation;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.CurrentPowerFlowResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.homeautomation.activities.BackupReserveActivity;
import com.evnelio.homeautomation.activities.BatteryActivity;
import com.evnelio.homeautomation.activities.EditBatteryNameActivity;
import com.evnelio.homeautomation.models.Battery;
import com.evnelio.homeautomation.models.DurationLimit;
import com.evnelio.homeautomation.models.Inverter;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeautomation.models.StorageInfo;

import app.api.ApiServices;
import app.api.CallUtils;
import app.api.homeautomation.PermissionManager;
import app.chart.CookieStore;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.core.AppSession;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.BatteryListAdapter.OnBatteryClickListener;
import app.ui.adapters.InverterAdapter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StorageFragment extends Fragment {

    /**
     * These three texts are looked up once, when the class is loaded, and loadStorage assigns them
     * to powerStateText.
     */
    private static final String POWER_SAVING_TEXT = TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Power_Saving_Mode__MAX_50");

    private static final String DISCHARGING_TEXT = TranslationManager.getInstance().translate("API_StorEdge_DisCharging__MAX_20");

    private static final String CHARGING_TEXT = TranslationManager.getInstance().translate("API_StorEdge_Charging__MAX_20");

    static {
        TranslationManager.getInstance().translate("API_StorEdge_Idle__MAX_10");
    }

    /**
     * Sent unchanged as the "Duration time" extra to BackupReserveActivity from both reserve
     * containers.
     */
    public static final Integer DURATION_TIME = 0;

    /**
     * Inflated layout; bindViews looks up every view field inside it again each time storage data
     * arrives.
     */
    private View rootView;

    private LinearLayout oneBatteryState;

    private LinearLayout oneBatteryBackupReserve;

    private LinearLayout multiBatteryBackupReserve;

    private LinearLayout multipleBatteriesState;

    private LinearLayout singleBatteryContainer;

    private LinearLayout multiBatteriesContainer;

    private LinearLayout editOneBatteryReserve;

    private LinearLayout partialDataNoCommunication;

    private LinearLayout editMultiBatteryReserve;

    private LinearLayout batteryNameRow;

    private TextView serialNumberValue;

    private TextView backupModeTimeLeft;

    private TextView backupReserveValue;

    private TextView multipleBackupReserveValue;

    private TextView modelValue;

    private TextView nameplateCapacityValue;

    private TextView nameLabel;

    private TextView serialNumberLabel;

    private TextView manufacturerLabel;

    private TextView modelLabel;

    private TextView nameplateCapacityLabel;

    private TextView connectedInverterLabel;

    private TextView partialDataText;

    private TextView chargingStateText;

    private TextView backupReserveLabel;

    private TextView batteryStateInSoe;

    private TextView batteryBackupReserveLabel;

    private TextView manufacturerValue;

    private TextView connectedInverterValue;

    private TextView batteryNameValue;

    private TextView chargingStateKw;

    private TextView resetTimeOne;

    private TextView resetTimeMulti;

    private ImageView batteryStateImage;

    private ImageView batteryPowerImage;

    private ImageView arrowImageOne;

    private ImageView arrowImageMulti;

    private ImageView arrowImageEditName;

    /**
     * Set only when updateBatteryIcon picks the animated charging drawable, and started right
     * after it is read from the image background.
     */
    private AnimationDrawable batteryAnimation;

    private RecyclerView inverterRecycler;

    private InverterAdapter inverterAdapter;

    private View backupReserveLine;

    private View batterySapView;

    /**
     * True when the single battery reports power saving, or when every grouped battery does; if
     * the single battery reports no value, houseBackup is used instead. bindViews then shows the
     * power saving label.
     */
    private boolean powerSavingMode = false;

    /**
     * Comes from the power flow response. When true, bindViews adds the backup mode text, and
     * loadStorage keeps the per-battery energy sums instead of the storage totals.
     */
    private boolean houseBackup = false;

    private boolean showBackupReserve = false;

    /**
     * Each needs the storage edit flag plus its own permission. The limited permission is granted
     * only without the full one, so at most one of the two is true.
     */
    private boolean editReserveEnabled = false;

    private boolean editUpToLimitEnabled = false;

    /**
     * Set by aggregateBatteries when some, but not all, grouped batteries are ACTIVE.
     */
    private boolean hasPartialData = false;

    /**
     * Set when the single battery is not ACTIVE, or when no grouped battery is. It drives
     * showNoCommunication and forces the icon level to 1.
     */
    private boolean noCommunication = false;

    /**
     * Set when the power flow reports a time left of zero or more. Only then does backup mode show
     * hours and minutes.
     */
    private boolean timeLeftKnown = false;

    /**
     * Size of the battery list from the storage response. It chooses the single or multi layout
     * and the drawable prefix.
     */
    private int batteryCount = 0;

    /**
     * Number of grouped batteries whose communication status is ACTIVE.
     */
    private int activeBatteryCount = 0;

    /**
     * Batteries matched to an inverter by serial in aggregateBatteries, or fixed at 1 on the
     * single path. It is the denominator in the partial data text.
     */
    private int totalBatteryCount = 0;

    /**
     * Icon level in steps of 10. updateBatteryIcon later forces it to 0 for partial data or 1
     * without communication.
     */
    private int batteryPercent = 0;

    /**
     * Charge level rounded up to a whole percent and shown as text next to the icon.
     */
    private int roundedPercent = 0;

    /**
     * Reserve percent. Once storage loads it is never below backupMinSoe.
     */
    private float backupReserve = 0;

    private int backupMinSoe = 0;

    /**
     * Expiry of a temporary reserve, in seconds, since formatTimestamp multiplies it by 1000. A
     * value of 0 hides the edit rows.
     */
    private long reserveExpiration = 0;

    /**
     * Reserve that applies again after the expiration. It appears in the reset text and is passed
     * to the reserve screen.
     */
    private float previousBackupReserve = 0;

    /**
     * This and the next three energies are added to with += by both battery paths, so loadStorage
     * zeroes them before each request.
     */
    private float remainingEnergy = 0;

    private float fullPackEnergy = 0;

    private float chargeEnergy = 0;

    private float dischargeEnergy = 0;

    /**
     * Incremented once per inverter and power saving battery pair inside aggregateBatteries, not
     * once per battery.
     */
    private int powerSavingCount = 0;

    /**
     * Upper limit for limited reserve editing. loadDurationLimit fills it, and it is passed to the
     * reserve screen; it stays 0 until that response arrives.
     */
    private int backupReserveLimit = 0;

    /**
     * Whole hours and the remaining minutes split from the time left in minutes; for example, 125
     * gives 2 and 5.
     */
    private int timeLeftHours = 0;

    private int timeLeftMinutes = 0;

    private String powerText;

    /**
     * Charging, discharging, power saving or empty. It is written into chargingStateText, whose
     * text later decides the icon animation and whether the kW figure is visible.
     */
    private String powerStateText = "";

    /**
     * Milliseconds, because formatLastCommunication hands it straight to SimpleDateFormat. With
     * several batteries, the latest time among the non-ACTIVE ones wins over the first battery's
     * time.
     */
    private Long lastCommunicationTime = 0L;

    /**
     * Read from the arguments or saved state, and sent with every request and every launched
     * screen.
     */
    private Long siteId;

    private FrameLayout progressBar;

    /**
     * Replaced on each storage response. A missing list becomes an empty one, so it is not null
     * after a load.
     */
    private List<Battery> batteries = new ArrayList<>();

    /**
     * Also replaced per response. aggregateBatteries attaches batteries to each inverter and
     * removes inverters that have none.
     */
    private List<Inverter> inverters = new ArrayList<>();

    /**
     * Battery shown in the single-battery detail rows: the first in the list, or a placeholder
     * when the list is empty.
     */
    private Battery battery;

    private Inverter inverter;

    private Storage storage;

    private DurationLimit durationLimit;

    private StorageInfo storageInfo;

    /**
     * Permission flags are read once in onCreateView, and loadStorage combines them with the
     * storage flags.
     */
    private boolean canManageReserve;

    private boolean canViewReserve;

    private boolean canManageReserveUpToLimit;

    /**
     * Latest power flow request; each loadPowerFlow replaces it.
     */
    private Call<CurrentPowerFlowResponse> powerFlowCall;

    /**
     * Opens the detail screen for a battery tapped in the inverter list. It passes the battery,
     * its inverter's last communication time and both communication statuses.
     */
    private OnBatteryClickListener
            batteryClickListener = new OnBatteryClickListener() {

        @Override
        public void onBatteryClick(Battery battery, int position) {
            Intent intent = new Intent(getActivity(), BatteryActivity.class);
            intent.putExtra("site_id", siteId);


            List<Battery> oneInverterBatteries = new ArrayList<>();

            // A missing inverter serial becomes an empty string, so the equals calls below are
            // made on a non-null value.
            String inverterSn = battery.getPortiaSN() != null ? battery.getPortiaSN() : "";

            // Used when no inverter matches: empty serial and the full battery list.
            Inverter mInverter = new Inverter("", batteries);

            // When several inverters match, the last one in the list is the one copied.
            for (Inverter inv :
                    inverters) {

                if (inverterSn.equals(inv.getSerialNumber())) {
                    mInverter = new Inverter(inv);

                }
            }

            for (Battery bat :
                    batteries) {

                if (bat.getPortiaSN().equals(mInverter.getSerialNumber())) {
                    oneInverterBatteries.add(battery);
                }
            }

            mInverter.setBatteries(oneInverterBatteries);

            // position indexes the list built for that one inverter, so it must be below that
            // list's size.
            intent.putExtra("battery", (Serializable) mInverter.getBatteries().get(position));

            // The "inverter" extra carries only the inverter's last communication time, not the
            // inverter itself.
            intent.putExtra("inverter", mInverter.getLastCommunicationTime());
            intent.putExtra("communication with inverter", mInverter.getCommunicationStatus());
            intent.putExtra("communication with battery", battery.getCommunicationStatus());


            startActivity(intent);
        }
    };

    /**
     * Both a transport failure and a successful HTTP response lead to loadStorage, so storage
     * still loads when power flow data cannot be fetched. An HTTP error response does not start
     * it.
     */
    private Callback<CurrentPowerFlowResponse> powerFlowCallback = new Callback<CurrentPowerFlowResponse>() {
        @Override
        public void onFailure(Call<CurrentPowerFlowResponse> call, Throwable t) {
            // Cancelled calls are logged, but they skip the cookie store's failure handling.
            if (!call.isCanceled()) {
                CookieStore.getInstance().handleRequestFailure();
            }
            Log.d("storageFragment", "onFailure - getStorEdge");
            loadStorage();
        }

        @Override
        public void onResponse(Call<CurrentPowerFlowResponse> call, Response<CurrentPowerFlowResponse> response) {
            if (response.isSuccessful()) {
                if (response.body() != null && response.body().getSiteCurrentPowerFlow() != null
                        && response.body().getSiteCurrentPowerFlow().getStorageElement() != null) {
                    houseBackup = response.body().getSiteCurrentPowerFlow().getStorageElement().getHouseBackup();
                    // A negative time left means it is unknown, and the flag and the hours and
                    // minutes then keep their earlier values. For example, 125 minutes gives 2
                    // hours and 5 minutes.
                    if (response.body().getSiteCurrentPowerFlow().getStorageElement().getTimeLeft() >= 0) {
                        timeLeftKnown = true;
                        timeLeftHours = response.body().getSiteCurrentPowerFlow().getStorageElement().getTimeLeft() / 60;
                        timeLeftMinutes = response.body().getSiteCurrentPowerFlow().getStorageElement().getTimeLeft() % 60;
                    }
                } else {
                    // Logged when the body or its storage element is missing; storage still loads
                    // with houseBackup left as it was.
                    AppLogger.debug("unSuccessful: " + response.code());
                }
                Log.d("storageFragment", "onResponse - getStorEdge");
                loadStorage();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, so a screen that returns none causes no reload or
        // rename.
        if (data != null) {


            switch (requestCode) {
                // Request 12 comes from the backup reserve screens. The reserve may have changed
                // there, so storage is fetched again with the progress bar shown.
                case 12:
                    progressBar.setVisibility(View.VISIBLE);
                    loadStorage();
                    break;

                // Request 11 comes from the name edit screen. Only the local battery and its label
                // change, with no reload.
                case 11:
                    String editedName = data.getStringExtra("new name");
                    battery.setName(editedName);
                    batteryNameValue.setText(battery.getName());
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_storage, container, false);
        progressBar = rootView.findViewById(ViewIds.storage_progressbar);

        // Arguments take precedence. Saved state is read only when the arguments lack a site id.
        if (getArguments().containsKey("site_id")) {
            siteId = getArguments().getLong("site_id");
        } else if (savedInstanceState.containsKey("site_id")) {
            siteId = savedInstanceState.getLong("site_id");
        }
        setHasOptionsMenu(true);
        // Permissions are read before the request chain starts, since loadStorage combines them
        // with the storage flags when its response arrives.
        loadPermissions();
        loadPowerFlow();
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Lets a recreated fragment recover the site id from saved state when its arguments lack
        // it.
        savedInstanceState.putLong("site_id", siteId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is null until onCreateView returns, so the first load is left to onCreateView,
        // and this call only refreshes later.
        if (isVisibleToUser && getView() != null) {
            progressBar.setVisibility(View.VISIBLE);
            loadPowerFlow();

        }

    }


    /**
     * Shows the power saving text with "Since" and the last communication time under it. The
     * second line is empty when no time is known.
     */
    private void showSinceLabel() {
        chargingStateKw.setVisibility(View.VISIBLE);
        chargingStateText.setVisibility(View.VISIBLE);
        chargingStateText.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Power_Saving_Mode__MAX_50"));
        String tvTime = formatLastCommunication(lastCommunicationTime);
        tvTime = tvTime.equals("") ? "" : TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10") + " " + tvTime;
        chargingStateKw.setText(tvTime);
    }

    /**
     * Path for zero or one battery. It picks the last inverter that has connected devices and a
     * communication status, then uses the first battery or a placeholder. That battery's energies
     * are added only when it is ACTIVE; otherwise noCommunication is set. powerSavingMode falls
     * back to houseBackup when the battery reports no value.
     */
    private void updateFromBatteries() {

        inverter = new Inverter("");

        for (int c = 0; c < inverters.size(); c++) {
            if (inverters.get(c).getConnectedDevices().size() != 0) {
                if (inverters.get(c).getCommunicationStatus() != null) {
                    inverter = inverters.get(c);
                }
            }
        }
        // The single path counts one battery even when the list is empty.
        totalBatteryCount = 1;
        battery = new Battery("");
        battery = batteries.size() > 0 ? batteries.get(0) : battery;
        inverter.setBatteries(batteries);
        lastCommunicationTime = battery.getLastCommunicationTime();
        if (!"ACTIVE".equals(battery.getCommunicationStatus())) {
            noCommunication = true;
        } else {
            remainingEnergy += (battery.getRemainingEnergy());
            fullPackEnergy += battery.getFullPackEnergy();
            dischargeEnergy += battery.getDischargeEnergy();
            chargeEnergy += battery.getChargeEnergy();
        }
        powerSavingMode = battery.getPowerSavingMode()!=null?battery.getPowerSavingMode():houseBackup;
    }


    private void loadPermissions() {
        canManageReserve = PermissionManager.getInstance().hasPermission("ManageBatteryBackupReserve");
        canViewReserve = PermissionManager.getInstance().hasPermission("ViewBatteryBackupReserve");
        // The limited permission counts only when the full one is absent, so the two manage flags
        // never both hold.
        canManageReserveUpToLimit = PermissionManager.getInstance().hasPermission("ManageBatteryBackupReserveUpToX") && !canManageReserve;
    }

    /**
     * Starts the chain: its callback runs loadStorage, which runs bindViews.
     */
    private void loadPowerFlow() {
        powerFlowCall = ApiServices.getInstance().getPermittedActionsApi().getCurrentPowerFlow(siteId, null);
        CallUtils.enqueue(powerFlowCall, powerFlowCallback);

    }

    /**
     * Fetches the limit for limited reserve editing. It is called only after bindViews, when
     * editUpToLimitEnabled is true. The progress bar hides only on success; on failure the error
     * message is shown and the limit keeps its last value.
     */
    private void loadDurationLimit() {
        progressBar.setVisibility(View.VISIBLE);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getStorageApi().getStorageDurationLimit(), new Callback<DurationLimit>() {
            @Override
            public void onResponse(Call<DurationLimit> call, Response<DurationLimit> response) {
                if (response.isSuccessful()) {
                    progressBar.setVisibility(View.GONE);
                    durationLimit = response.body();
                    backupReserveLimit = durationLimit.getBackupReserveControlUpToLimit();
                }
            }

            @Override
            public void onFailure(Call<DurationLimit> call, Throwable t) {
                AppLogger.showMessage(AppSession.getInstance().getContext(), t.getMessage());
            }
        });

    }


    /**
     * The four energies and powerSavingCount are summed with += by the battery paths, so they are
     * zeroed here. Otherwise every reload, for example after returning from the reserve screen,
     * would add onto the previous totals.
     */
    private void loadStorage() {
        chargeEnergy = 0;
        dischargeEnergy = 0;
        fullPackEnergy = 0;
        remainingEnergy = 0;
        powerSavingCount = 0;
        progressBar.setVisibility(View.VISIBLE);
        CallUtils.enqueue(HomeAutomationClient.getInstance().getStorageApi().getBatteries(siteId), new Callback<Storage>() {

            @Override
            public void onResponse(Call<Storage> call, Response<Storage> response) {
                if (response.isSuccessful()) {
                    storage = response.body();
                    // Without storage info the progress bar stays visible, and no view is bound.
                    if (storage.getStorageInfo() != null) {
                        progressBar.setVisibility(View.GONE);
                        storageInfo = storage.getStorageInfo() ;
                        backupMinSoe = storageInfo.getBackupMinSOE() != null ? storageInfo.getBackupMinSOE() : 0;
                        // The user reserve is raised to the minimum: a user value of 10 with a
                        // minimum of 20 gives 20. With no user value the minimum is used.
                        backupReserve = storageInfo.getUserBackupReserveValue() != null ? Math.max(storageInfo.getUserBackupReserveValue(), backupMinSoe) : backupMinSoe;
                        // A missing expiration or previous reserve keeps the value from an earlier
                        // load.
                        reserveExpiration = storageInfo.getUserBackupReserveCommandExpiration() != null ? storageInfo.getUserBackupReserveCommandExpiration() : reserveExpiration;
                        previousBackupReserve = storageInfo.getPreviousBackupReserve() != null ? storageInfo.getPreviousBackupReserve() : previousBackupReserve;
                        batteries = storage.getDevicesByType().getBatteries() != null ? storage.getDevicesByType().getBatteries() : new ArrayList<>();
                        inverters = storage.getDevicesByType().getInverters() != null ? storage.getDevicesByType().getInverters() : new ArrayList<>();
                        batteryCount = batteries.size();
                        showBackupReserve = storageInfo.getBackupReserveView() != null && storageInfo.getBackupReserveView() && canViewReserve;
                        editReserveEnabled = storageInfo.getBackupReserveEdit() != null && storageInfo.getBackupReserveEdit() && canManageReserve;
                        editUpToLimitEnabled = (storageInfo.getBackupReserveEdit() != null && storageInfo.getBackupReserveEdit() && canManageReserveUpToLimit) ? true : false;
                        // Starting point for the latest communication time; aggregateBatteries
                        // only moves it later.
                        lastCommunicationTime = batteries.size() > 0 ? batteries.get(0).getLastCommunicationTime() : lastCommunicationTime;
                        // Two or more batteries are grouped by inverter; zero or one go through
                        // the single path.
                        if (batteryCount > 1) {
                            aggregateBatteries();
                        } else {
                            updateFromBatteries();
                        }

                        // Storage-wide totals replace the per-battery sums when both are present,
                        // except in house backup.
                        if (storageInfo.getStorageFullPackEnergy() != null && (storageInfo.getStorageRemainingEnergy() != null) && !houseBackup) {
                            remainingEnergy = storageInfo.getStorageRemainingEnergy();
                            fullPackEnergy = storageInfo.getStorageFullPackEnergy();
                        }
                        // Charge level rounded up to the next 10% step for the battery icon, capped at 100
                        batteryPercent = Math.min((int) ((double) remainingEnergy / fullPackEnergy * 100.0 / 10.0) * 10 + 10, 100);

                        // Example: 42.1% is shown as 43%.
                        roundedPercent = (int) Math.ceil((double) remainingEnergy / fullPackEnergy * 100.0);
                        // Power saving takes the label first. Otherwise the sign of charge plus
                        // discharge chooses charging when positive, discharging when negative, or
                        // empty when zero.
                        powerStateText = powerSavingMode ? POWER_SAVING_TEXT : ((chargeEnergy + dischargeEnergy) == 0) ? "" : (chargeEnergy + dischargeEnergy) > 0 ? CHARGING_TEXT : DISCHARGING_TEXT;
                        powerText = String.valueOf(Math.abs((chargeEnergy + dischargeEnergy) / 1000.0));
                        // A reported storage power overrides that choice by its own sign, even in
                        // power saving mode: positive is charging, negative is discharging, zero
                        // is empty.
                        if (storageInfo.getStoragePower() != null) {
                            powerText = String.valueOf(Math.abs((storageInfo.getStoragePower()) / 1000.0));
                            if (storageInfo.getStoragePower() > 0) {
                                powerStateText = CHARGING_TEXT;
                            } else if (storageInfo.getStoragePower() < 0) {
                                powerStateText = DISCHARGING_TEXT;
                            } else {
                                powerStateText = "";
                            }
                        }
                        // Views are bound only after every field above is set. The limit request
                        // follows only for limited editing.
                        bindViews(rootView);
                        if (editUpToLimitEnabled) {
                            loadDurationLimit();
                        }
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Storage> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                AppLogger.showMessage(AppSession.getInstance().getContext(), t.getMessage());
            }
        });
    }

    /**
     * Backup mode display. bindViews calls it after the count layout has set the icon, so it
     * replaces that icon. With partial data it shows the empty drawable for the battery count;
     * otherwise it shows the backup text plus the power state. When the time left is known it is
     * shown too: 125 minutes appears as "~2:5 Hr." because %d does not pad.
     */
    private void updateBackupModeText() {
        if (hasPartialData) {
            // The name carries the "@drawable/" prefix, so getIdentifier needs no separate type
            // argument.
            String batCapacity = "@drawable/" + (batteryCount == 1 ? "" : (batteryCount == 2 ? "two_" : "three_")) + "bat_0";
            int resourceId = getResources().getIdentifier(batCapacity, null, AppSession.getInstance().getContext().getPackageName());
            batteryStateImage.setImageResource(resourceId);
            chargingStateText.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Backup_Mode__MAX_50"));
        } else {
            if (timeLeftKnown) {
                backupModeTimeLeft.setVisibility(View.VISIBLE);
                backupModeTimeLeft.setText(String.format("~%d:%d Hr.", timeLeftHours, timeLeftMinutes));
            }
            chargingStateText.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve_Backup_Mode__MAX_50") + "\n" + powerStateText);
        }
        batteryPowerImage.setImageResource(DrawableIds.bat_backup);
        batteryPowerImage.setPadding(0, 3, 0, 9);
    }

    /**
     * Fills the single-battery detail rows from the chosen battery. The reserve is rounded to a
     * whole percent, so 24.5 shows 25%, and the nameplate energy is divided by 1000 before
     * display.
     */
    private void fillBatteryDetails() {
        int backupPercentVal = Math.round(backupReserve);
        batteryNameValue.setText(battery.getName());
        backupReserveValue.setText(backupPercentVal + "%");
        serialNumberValue.setText(battery.getSerialNumber());
        manufacturerValue.setText(battery.getManufacturer());
        modelValue.setText(battery.getModel());
        nameplateCapacityValue.setText(String.valueOf(battery.getNamePlateEnergy() / 1000));
        connectedInverterValue.setText(battery.getPortiaSN());
    }


    /**
     * Groups batteries under the inverter whose serial equals the battery's inverter serial. It
     * sums energies only for grouped batteries, counts the ACTIVE ones, and keeps the latest last
     * communication time among the others. A battery that matches no inverter is left out of every
     * total.
     */
    private void aggregateBatteries() {
        activeBatteryCount = 0;
        totalBatteryCount = 0;
        for (Inverter inv : inverters
        ) {
            List<Battery> oneInverterBatteries = new ArrayList<>();
            for (Battery bat :
                    batteries) {

                // This sits inside the inverter loop, so each power saving battery adds once per
                // inverter.
                powerSavingCount = bat.getPowerSavingMode() ? powerSavingCount + 1 : powerSavingCount;
                if (bat.getPortiaSN().equals(inv.getSerialNumber())) {
                    oneInverterBatteries.add(bat);
                }
            }
            inv.setBatteries(oneInverterBatteries);
            totalBatteryCount += inv.getBatteries().size();
            if (inv.getBatteries().size() != 0) {
                for (Battery bat :
                        inv.getBatteries()) {
                    dischargeEnergy += bat.getDischargeEnergy();
                    chargeEnergy += bat.getChargeEnergy();
                    remainingEnergy += bat.getRemainingEnergy();
                    fullPackEnergy += bat.getFullPackEnergy();
                }
            }
            if (inv.getBatteries().size() != 0) {
                for (Battery bat :
                        inv.getBatteries()) {
                    if (bat.getCommunicationStatus() != null) {
                        if ("ACTIVE".equals(bat.getCommunicationStatus())) {
                            activeBatteryCount++;
                        } else {
                            if (bat.getLastCommunicationTime() != null) {
                                if (bat.getLastCommunicationTime() > lastCommunicationTime) {
                                    lastCommunicationTime = bat.getLastCommunicationTime();
                                }
                            }
                        }
                    } else {
                        if (bat.getLastCommunicationTime() != null) {
                            if (bat.getLastCommunicationTime() > lastCommunicationTime) {
                                lastCommunicationTime = bat.getLastCommunicationTime();
                            }
                        }
                    }
                }
            }
        }

        // Equality needs every battery to be saving: with 3 batteries and 2 inverters the target
        // is 6, and one saving battery reaches only 2.
        if (powerSavingCount == batteries.size() * inverters.size()) {
            powerSavingMode = true;
        }
        // Example: 2 of 3 ACTIVE is partial data, 0 of 3 is no communication, and 3 of 3 clears
        // partial data.
        if (activeBatteryCount < totalBatteryCount && activeBatteryCount != 0) {
            hasPartialData = true;
        } else {
            if (activeBatteryCount == 0) {
                noCommunication = true;
            } else {
                hasPartialData = false;
            }
        }
        // Drop inverters that have no batteries attached
        for (int c = 0; c < inverters.size(); c++) {
            if (inverters.get(c).getBatteries().size() == 0) {
                inverters.remove(c);
                // Stepping back after a removal re-checks the index the next inverter shifted
                // into; without it that inverter would be skipped.
                c--;
            }

        }

    }

    /**
     * Replaces the state details with the no communication text. "Since" and the time are added
     * only when the last communication time is known, and the power image, percentage text and
     * batterySapView are hidden.
     */
    public void showNoCommunication() {
        batteryPowerImage.setVisibility(View.GONE);
        batteryStateInSoe.setVisibility(View.GONE);
        batterySapView.setVisibility(View.GONE);
        chargingStateKw.setVisibility(View.VISIBLE);
        chargingStateText.setText(TranslationManager.getInstance().translate("API_SelreRo_Subtitle_No_Communication__MAX_50"));
        String tvTime = formatLastCommunication(lastCommunicationTime);
        tvTime = tvTime.equals("") ? "" : TranslationManager.getInstance().translate("API_StorEdge_Since__MAX_10") + " " + tvTime;
        chargingStateKw.setText(tvTime);
    }

    /**
     * Chooses the battery drawable by name. Partial data forces level 0 and no communication
     * forces level 1, with the latter winning. Below 50%, or when the state text is not the
     * charging text, a static image is set. Otherwise an animated drawable such as
     * "charging_bat_animation_70" is set as the background and started. It reads
     * chargingStateText, so bindViews must set that text first.
     */
    private void updateBatteryIcon(View view) {
        String batstr = (batteryCount == 1) ? "" : ((batteryCount == 2) ? "two_" : "three_");
        batteryPercent = hasPartialData ? 0 : batteryPercent;
        batteryPercent = noCommunication ? 1 : batteryPercent;
        if (batteryPercent < 50 || !chargingStateText.getText().equals(TranslationManager.getInstance().translate("API_StorEdge_Charging__MAX_20"))) {
            // The prefix follows batteryCount: 1 gives none, 2 gives "two_", and any other count
            // gives "three_". For example, two batteries at 40 give the drawable "two_bat_40".
            String batCapacity = batstr + "bat_" + batteryPercent;
            int resourceId = view.getResources().getIdentifier(batCapacity, "drawable", AppSession.getInstance().getContext().getPackageName());
            batteryStateImage.setImageResource(resourceId);
        } else {
            String batCapacity = batstr + "charging_bat_animation_" + batteryPercent;
            int resourceId = view.getResources().getIdentifier(batCapacity, "drawable", AppSession.getInstance().getContext().getPackageName());

            batteryStateImage.setBackgroundResource(resourceId);
            batteryAnimation = (AnimationDrawable) batteryStateImage.getBackground();
            batteryAnimation.start();
        }
    }

    /**
     * Looks up every view and fills the texts, then applies state overlays in order: count layout
     * and icon, backup mode, empty-state padding, power saving, no communication, partial data.
     * Later steps overwrite the icon and state text set by earlier ones, so reordering them
     * changes what is shown.
     */
    private void bindViews(View view) {
        inverterAdapter = new InverterAdapter(inverters, batteryClickListener);
        setInverters(inverters);
        inverterRecycler = view.findViewById(ViewIds.rv_inverters);
        inverterRecycler.setAdapter(inverterAdapter);
        batteryStateInSoe = view.findViewById(ViewIds.battery_state_in_soe);
        chargingStateText = view.findViewById(ViewIds.charging_state);
        chargingStateKw = view.findViewById(ViewIds.charging_state_kw);
        batteryStateImage = view.findViewById(ViewIds.battery_state);
        batteryPowerImage = view.findViewById(ViewIds.battery_power);
        arrowImageOne = view.findViewById(ViewIds.arrow_image_backup_reserve_one);
        arrowImageMulti = view.findViewById(ViewIds.arrow_image_backup_reserve_multi);
        batterySapView = view.findViewById(ViewIds.battery_state_sap);
        inverterRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        batteryNameRow = view.findViewById(ViewIds.battery_name);
        batteryNameValue = view.findViewById(ViewIds.battery_name_value);
        nameLabel = view.findViewById(ViewIds.name);
        serialNumberLabel = view.findViewById(ViewIds.battery_serial_number);
        manufacturerLabel = view.findViewById(ViewIds.battery_manufacturer);
        modelLabel = view.findViewById(ViewIds.battery_model);
        nameplateCapacityLabel = view.findViewById(ViewIds.battery_nameplate_capacity);
        connectedInverterLabel = view.findViewById(ViewIds.battery_connected_inverter);

        multiBatteryBackupReserve = view.findViewById(ViewIds.backup_reserve_multi_battery);
        singleBatteryContainer = view.findViewById(ViewIds.backup_reserve_single_battery_container);
        multiBatteriesContainer = view.findViewById(ViewIds.backup_reserve_multi_batteries_container);

        backupReserveValue = view.findViewById(ViewIds.battery_backup_reserve_value);
        multipleBackupReserveValue = view.findViewById(ViewIds.multiple_backup_reserve_value);
        backupReserveLabel = view.findViewById(ViewIds.backup_reserve);
        batteryBackupReserveLabel = view.findViewById(ViewIds.battery_backup_reserve);
        serialNumberValue = view.findViewById(ViewIds.battery_serial_number_value);
        manufacturerValue = view.findViewById(ViewIds.battery_manufacturer_value);
        modelValue = view.findViewById(ViewIds.battery_model_value);
        nameplateCapacityValue = view.findViewById(ViewIds.battery_nameplate_capacity_value);
        connectedInverterValue = view.findViewById(ViewIds.battery_connected_inverter_value);


        oneBatteryState = view.findViewById(ViewIds.one_battery_state);
        oneBatteryBackupReserve = view.findViewById(ViewIds.backup_reserve_one_battery);
        editOneBatteryReserve = view.findViewById(ViewIds.backup_reserve_edit_one);
        resetTimeOne = view.findViewById(ViewIds.backup_reserve_reset_time);
        editMultiBatteryReserve = view.findViewById(ViewIds.backup_reserve_edit_multi);
        resetTimeMulti = view.findViewById(ViewIds.backup_reserve_reset_time_multi);
        backupReserveLine = view.findViewById(ViewIds.backup_reserve_line);

        LinearLayout noCommunicatingLayout = view.findViewById(ViewIds.site_no_communicating);

        partialDataNoCommunication = view.findViewById(ViewIds.partial_data_no_communication);
        partialDataText = view.findViewById(ViewIds.no_communication_partial_data);
        TextView hideBatteryText = view.findViewById(ViewIds.hide_this_battery);
        arrowImageEditName = view.findViewById(ViewIds.arrow_image_edit_name_one);
        backupModeTimeLeft = view.findViewById(ViewIds.backup_mode_time_left);
        oneBatteryBackupReserve.setVisibility(showBackupReserve ? View.VISIBLE : View.GONE);
        partialDataNoCommunication.setVisibility(hasPartialData ? View.VISIBLE : View.GONE);

        multiBatteryBackupReserve.setVisibility(showBackupReserve ? View.VISIBLE : View.GONE);
        nameLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Name__MAX_10"));
        serialNumberLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Serial_Number__MAX_30"));
        manufacturerLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Manufacturer__MAX_20"));
        modelLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Model__MAX_10"));
        nameplateCapacityLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Nameplate_Capacity__MAX_50"));
        connectedInverterLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Connected_Inverter__MAX_50"));
        batteryStateInSoe.setText(roundedPercent + "%");
        chargingStateText.setText(powerStateText);
        backupReserveLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve__MAX_20"));
        batteryBackupReserveLabel.setText(TranslationManager.getInstance().translate("API_StorEdge_Backup_Reserve__MAX_20"));
        // Shows the magnitude of charge minus discharge with at most two decimals; 3000 and 500
        // give "2.5 kW".
        String powerKw = new DecimalFormat("##.##").format(Math.abs((chargeEnergy - dischargeEnergy) / 1000.0));
        chargingStateKw.setText(powerKw + " kW");
        // No kW figure is shown for an idle or empty state.
        if (chargingStateText.getText().equals(TranslationManager.getInstance().translate("API_StorEdge_Idle__MAX_10")) || chargingStateText.getText().equals("")) {
            chargingStateKw.setVisibility(View.INVISIBLE);
        }

        // Zero or one battery fills the detail rows from battery, which is the placeholder when
        // the list is empty.
        if (batteryCount < 2) {
            fillBatteryDetails();
        } else if (batteryCount == 2) {
            batteryPowerImage.setImageResource(DrawableIds.bat_charging);
        }
        int resetPercent = Math.round(backupReserve);
        int prevPercent = Math.round(previousBackupReserve);

        multipleBackupReserveValue.setText(resetPercent + "%");
        // An expiration of 0 means no temporary reserve, so the edit row is hidden and the block
        // is padded instead.
        if (reserveExpiration == 0) {
            if (batteryCount == 1) {
                editOneBatteryReserve.setVisibility(View.GONE);
                oneBatteryBackupReserve.setPadding(0, 0, 0, 30);
            } else {
                editMultiBatteryReserve.setVisibility(View.GONE);
                multiBatteryBackupReserve.setPadding(0, 0, 0, 60);
            }

        } else if (batteryCount == 1) {
            editOneBatteryReserve.setVisibility(View.VISIBLE);
            oneBatteryBackupReserve.setVisibility(View.VISIBLE);
        } else {
            editMultiBatteryReserve.setVisibility(View.VISIBLE);
            multiBatteryBackupReserve.setVisibility(View.VISIBLE);
        }
        // The reset text uses the previous reserve and the expiration in seconds, formatted in the
        // app locale.
        resetTimeOne.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150", prevPercent + "%", formatTimestamp(reserveExpiration)));
        resetTimeMulti.setText(TranslationManager.getInstance().format("API_StorEdge_Reset_To_Previous_Setting__MAX_150", prevPercent + "%", formatTimestamp(reserveExpiration)));

        multipleBatteriesState = view.findViewById(ViewIds.multiple_batteries_state);

        updateLayoutForCount(batteryCount, view);
        if (houseBackup) {
            updateBackupModeText();
        }


        // With no state to show, the text row is removed and the icon is padded down to fill its
        // space.
        if (powerStateText.equals("") && !noCommunication && !houseBackup) {
            chargingStateText.setVisibility(View.GONE);
            batteryStateImage.setPadding(0, 80, 0, 0);
        }
        if (powerSavingMode) {
            showSinceLabel();
        }
        if (noCommunication) {
            showNoCommunication();
            updateBackupReserveLayout(batteryCount);
        }
        if (hasPartialData) {
            showPartialData(view);
        }

        // Request 11 returns the new name to onActivityResult.
        batteryNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditBatteryNameActivity.class);
                intent.putExtra("battery page name", batteryNameValue.getText());
                intent.putExtra("site_id", siteId);
                intent.putExtra("battery", battery);
                startActivityForResult(intent, 11);
            }
        });

        // Request 12 reloads storage on return. The limit extra is 0 if the duration limit has not
        // arrived yet.
        singleBatteryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BackupReserveActivity.class);
                intent.putExtra("Duration time", DURATION_TIME);
                intent.putExtra("previous backup reserve", previousBackupReserve);
                intent.putExtra("backupMinSOE", backupMinSoe);
                intent.putExtra("backupReserve", backupReserve);
                intent.putExtra("site_id", siteId);
                intent.putExtra("ManageBatteryBackupReserveUpToX", editUpToLimitEnabled);
                intent.putExtra("BatteryBackupReserveLimit", backupReserveLimit);
                startActivityForResult(intent, 12);
            }
        });

        // Sends the same extras and request code as the single-battery container.
        multiBatteriesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BackupReserveActivity.class);
                intent.putExtra("Duration time", DURATION_TIME);
                intent.putExtra("previous backup reserve", previousBackupReserve);
                intent.putExtra("backupMinSOE", backupMinSoe);
                intent.putExtra("backupReserve", backupReserve);
                intent.putExtra("site_id", siteId);
                intent.putExtra("ManageBatteryBackupReserveUpToX", editUpToLimitEnabled);
                intent.putExtra("BatteryBackupReserveLimit", backupReserveLimit);
                startActivityForResult(intent, 12);
            }
        });
        // The power image stays visible only while charging or in house backup.
        if (!chargingStateText.getText().equals(TranslationManager.getInstance().translate("API_StorEdge_Charging__MAX_20")) && !houseBackup) {
            batteryPowerImage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Formats milliseconds in the device default locale, using 24-hour or 12-hour time as the
     * system setting says. Null gives an empty string, which callers use to drop the "Since"
     * prefix.
     */
    public String formatLastCommunication(Long time) {
        if (time != null) {
            SimpleDateFormat dateFormat;
            long tstamp = time;
            if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
                dateFormat = new SimpleDateFormat("HH:mm, MMM dd, yyyy");
            } else {
                dateFormat = new SimpleDateFormat("hh:mm a, MMM dd, yyyy");
            }
            return dateFormat.format(tstamp);
        }
        return "";
    }


    /**
     * Takes seconds, not milliseconds, and formats them with the weekday in the app locale.
     */
    private String formatTimestamp(long timestamp) {
        SimpleDateFormat dateFormat;
        Locale appLocale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
        if (DateFormat.is24HourFormat(AppSession.getInstance().getContext())) {
            dateFormat = new SimpleDateFormat("EEEE, MMM dd, HH:mm, yyyy", appLocale);
        } else {
            dateFormat = new SimpleDateFormat("EEEE, MMM dd, hh:mm a, yyyy", appLocale);
        }
        // Timestamp is in seconds
        return dateFormat.format(timestamp * 1000);
    }

    /**
     * Shows the partial data banner with the count not communicating over the total: 2 of 3 active
     * gives "(1/3 ...)". It also sets the "bat_1" drawable with the count prefix, replacing the
     * icon chosen earlier.
     */
    public void showPartialData(View view) {
        batteryPowerImage.setVisibility(View.GONE);
        partialDataNoCommunication.setVisibility(View.VISIBLE);
        partialDataText.setText(TranslationManager.getInstance().translate("API_StorEdge_Batteries_Partial_Data__MAX_30")
                + " (" + (totalBatteryCount - activeBatteryCount) + "/" + totalBatteryCount
                + " " + TranslationManager.getInstance().translate("API_StorEdge_Batteries_Not_Communicating__MAX_50") + ")");
        String batstr = (batteryCount == 1) ? "" : ((batteryCount == 2) ? "two_" : "three_");
        String batCapacity = "@drawable/" + batstr + "bat_1";
        int resourceId = view.getResources().getIdentifier(batCapacity, null, AppSession.getInstance().getContext().getPackageName());
        batteryStateImage.setImageResource(resourceId);


    }

    /**
     * Does nothing until bindViews creates the adapter.
     */
    public void setInverters(List<Inverter> inverters) {
        if (inverterAdapter != null) {
            inverterAdapter.setInverters(inverters);
            inverterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Exactly one battery uses the single layout, with the reserve row and a name row that cannot
     * be tapped. Any other count, including zero, shows the inverter list instead. Without either
     * edit flag, the reserve block is made read-only.
     */
    private void updateLayoutForCount(int count, View view) {
        updateBatteryIcon(view);
        if (count == 1) {
            if (!editReserveEnabled && !editUpToLimitEnabled) {
                updateBackupReserveLayout(1);
            }
            oneBatteryBackupReserve.setVisibility(showBackupReserve ? View.VISIBLE : View.GONE);
            backupReserveLine.setVisibility(showBackupReserve ? View.VISIBLE : View.GONE);
            multipleBatteriesState.setVisibility(View.GONE);
            arrowImageEditName.setVisibility(View.GONE);
            batteryNameRow.setEnabled(false);
        } else {
            if (!editReserveEnabled && !editUpToLimitEnabled) {
                updateBackupReserveLayout(2);
            }
            inverterRecycler.setAdapter(inverterAdapter);
            oneBatteryState.setVisibility(View.GONE);
            multipleBatteriesState.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Makes the reserve block read-only by hiding the arrow and disabling the tap container. The
     * edit row is hidden and padding applied only while communicating. bindViews also calls it on
     * the no communication path.
     */
    public void updateBackupReserveLayout(int count) {
        if (count == 1) {
            arrowImageOne.setVisibility(View.GONE);
            backupReserveValue.setPadding(0, 0, (int) AndroidUiUtils.dpToPx(8, AppSession.getInstance().getContext()), 0);
            if (!noCommunication) {
                editOneBatteryReserve.setVisibility(View.GONE);
                oneBatteryBackupReserve.setPadding(0, 0, 0, 30);
            }
            singleBatteryContainer.setEnabled(false);
        } else {
            arrowImageMulti.setVisibility(View.INVISIBLE);
            if (!noCommunication) {
                editMultiBatteryReserve.setVisibility(View.GONE);
                multiBatteryBackupReserve.setPadding(0, 0, 0, 60);
            }
            multiBatteriesContainer.setEnabled(false);
        }
    }


}
