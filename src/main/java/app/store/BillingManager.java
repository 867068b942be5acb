package app.store;

import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.BillingProvider;
import com.evnelio.common.models.LoadControlElement;
import com.evnelio.common.models.LoadDeviceResponse;
import com.evnelio.common.models.selreRo.SelreRo;

import java.util.ArrayList;
import java.util.List;

import app.api.CallUtils;
import app.resources.HomeAutomationClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Process-wide holder of the site's home-automation devices as the devices call last returned
 * them; the smart-home tab asks it whether scenarios are offered before building its pages. It
 * also holds the charging-billing data of the EV charger screens: the billing providers that the
 * device list carries, and the site's billing accounts (loaded by BillingAccountsActivity).
 * Billing counts as enabled for the site when the server offers it any provider.
 */
public class BillingManager {

    public interface DevicesLoadedCallback {
        void onDevicesLoaded();
    }

    private static BillingManager instance;

    private LoadDeviceResponse devicesResponse;
    private Call<LoadDeviceResponse> devicesCall;
    private List<BillingAccount> billingAccounts = new ArrayList<>();

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Loads the site's devices; the callback runs once the answer (or the failure) is in, so the
     * caller goes on either way.
     */
    public void loadDevices(long siteId, final DevicesLoadedCallback callback) {
        if (devicesCall != null) {
            devicesCall.cancel();
        }
        devicesResponse = null;
        devicesCall = HomeAutomationClient.getInstance().getApi2().getDevices(siteId, null);
        CallUtils.enqueue(devicesCall, new Callback<LoadDeviceResponse>() {
            @Override
            public void onResponse(Call<LoadDeviceResponse> call, Response<LoadDeviceResponse> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    devicesResponse = response.body();
                }
                callback.onDevicesLoaded();
            }

            @Override
            public void onFailure(Call<LoadDeviceResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                callback.onDevicesLoaded();
            }
        });
    }

    /**
     * Scenarios are offered when a device of the site, a load device or a charger, supports them.
     */
    public boolean isScenarioEnabled() {
        if (devicesResponse == null) {
            return false;
        }
        for (LoadControlElement device : devicesResponse.getDevices()) {
            if (device.isScenarioSupported()) {
                return true;
            }
        }
        if (devicesResponse.getDevicesByType() != null) {
            for (SelreRo charger : devicesResponse.getDevicesByType().getChargers()) {
                if (charger.isScenarioSupported()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<BillingAccount> getBillingAccounts() {
        return billingAccounts;
    }

    /** A null list (a response without accounts) empties the cache. */
    public void setBillingAccounts(List<BillingAccount> accounts) {
        billingAccounts = accounts == null ? new ArrayList<BillingAccount>() : accounts;
    }

    public BillingAccount getBillingAccount(String uuid) {
        for (BillingAccount account : billingAccounts) {
            if (uuid != null && uuid.equals(account.getSiteBillingAccountUUID())) {
                return account;
            }
        }
        return null;
    }

    /** The providers of the last device list; empty before it is in. */
    public List<BillingProvider> getBillingProviders() {
        if (devicesResponse == null || devicesResponse.getBillingProviders() == null) {
            return new ArrayList<>();
        }
        return devicesResponse.getBillingProviders();
    }

    public BillingProvider getBillingProvider(String uuid) {
        for (BillingProvider provider : getBillingProviders()) {
            if (uuid != null && uuid.equals(provider.getUuid())) {
                return provider;
            }
        }
        return null;
    }

    public boolean isBillingEnabled() {
        return !getBillingProviders().isEmpty();
    }
}
