package app.store;

import com.evnelio.common.models.BillingAccount;
import com.evnelio.common.models.BillingProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory cache of the site's charging-billing data for the EV charger screens: the billing
 * accounts (loaded by BillingAccountsActivity) and the billing providers that the home-automation
 * device list carries (LoadDeviceResponse.getBillingProviders). Billing counts as enabled for the
 * site when the server offers it any provider.
 */
public class BillingManager {

    private static BillingManager instance;

    private List<BillingAccount> billingAccounts = new ArrayList<>();
    private List<BillingProvider> billingProviders = new ArrayList<>();

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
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

    public List<BillingProvider> getBillingProviders() {
        return billingProviders;
    }

    public void setBillingProviders(List<BillingProvider> providers) {
        billingProviders = providers == null ? new ArrayList<BillingProvider>() : providers;
    }

    public BillingProvider getBillingProvider(String uuid) {
        for (BillingProvider provider : billingProviders) {
            if (uuid != null && uuid.equals(provider.getUuid())) {
                return provider;
            }
        }
        return null;
    }

    public boolean isBillingEnabled() {
        return !billingProviders.isEmpty();
    }
}
