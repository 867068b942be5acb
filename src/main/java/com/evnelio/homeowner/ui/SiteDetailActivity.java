package com.evnelio.homeowner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evnelio.common.models.BillingCycleData;
import com.evnelio.common.models.IsShowSmartHomeResponse;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.ui.activities.LocaleListActivity;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeautomation.models.Storage;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.adapters.TabPagerAdapter;
import com.evnelio.homeowner.ui.charger_setup.SelreRoScanBarcodeInstructionsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.api.ApiServices;
import app.api.CallUtils;
import app.api.StateListener;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.chart.UserSessionManager;
import app.homeautomation.HomeAutomationFragment;
import app.homeautomation.StorageFragment;
import app.model.ToggleItem;
import app.resources.HomeAutomationClient;
import app.resources.ViewIds;
import app.resources2.LayoutWebFragment;
import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The site dashboard: a toolbar with the site's name, the tabs (the dashboard, SiteDetailFragment;
 * the smart-home tab, HomeAutomationFragment, when the home-automation server shows smart home for
 * the site, or else a storage tab, StorageFragment, when the site has batteries; the layout tab)
 * and the navigation drawer. Started with the extras solar_field, single site (the account has
 * only this site: no site list to go back to) and is_show_smart_home (open on the smart-home tab).
 * It is the TimeProvider that the consumption cards ask for their site: its "time" is the site id.
 */
public class SiteDetailActivity extends AppCompatActivity implements SiteDetailFragment.SiteDetailCallbacks, TimeProvider,
        StateListener {

    /**
     * True while a dashboard exists (from onCreate to onDestroy); ComparativeChartActivity reads it.
     */
    public static boolean isActivityAlive = false;

    private static final int PREFERENCES_REQUEST = 8;

    private SolarField solarField;
    private boolean singleSite;
    private boolean openSmartHome;

    private DrawerLayout drawer;
    private ViewPager pager;
    private TabLayout tabs;
    private TabPagerAdapter tabAdapter;
    private SiteDetailFragment siteDetailFragment;
    private HomeAutomationFragment smartHomeFragment;
    private StorageFragment storageFragment;

    /**
     * "jump_to_tab" with selected_tab smart_home (from HomeAutomationFragment after it opened its
     * storage page) shows the smart-home tab; storage and devices (from the power flow) do too, and
     * the smart-home fragment then opens its own page.
     */
    private final BroadcastReceiver jumpToTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment tab = smartHomeFragment != null ? smartHomeFragment : storageFragment;
            if (tab != null) {
                int position = tabAdapter.getItemPosition(tab);
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityAlive = true;
        TranslationManager.getInstance().ensureLoaded(HomeOwnerApplication.getAppContext());

        solarField = getIntent().getParcelableExtra("solar_field");
        singleSite = getIntent().getBooleanExtra("single site", false);
        openSmartHome = getIntent().getBooleanExtra("is_show_smart_home", false);
        if (solarField == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_site_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(solarField.getName());

        drawer = (DrawerLayout) findViewById(ViewIds.drawer_site_details);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.dash_open_drawer, R.string.dash_close_drawer);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        setupDrawer((NavigationView) findViewById(R.id.site_detail_navigation));

        pager = (ViewPager) findViewById(R.id.site_detail_pager);
        tabs = (TabLayout) findViewById(R.id.site_detail_tabs);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // After a restore the pager's fragment manager already holds the dashboard (item id 0).
        siteDetailFragment = (SiteDetailFragment) getSupportFragmentManager().findFragmentByTag(tabTag(0));
        if (siteDetailFragment == null) {
            siteDetailFragment = new SiteDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable("solar_field", solarField);
            siteDetailFragment.setArguments(args);
        }
        siteDetailFragment.setCallbacks(this);
        tabAdapter.addFragment(siteDetailFragment, R.drawable.tabbar_dashboard);
        // The layout tab is the last tab (TabPagerAdapter item id 2).
        Fragment layoutTab = getSupportFragmentManager().findFragmentByTag(tabTag(2));
        if (layoutTab == null) {
            layoutTab = new LayoutWebFragment();
            Bundle layoutArgs = new Bundle();
            layoutArgs.putParcelable("solar_field", solarField);
            layoutArgs.putBoolean("ARG_IS_LOW_COST", solarField.isLowCost());
            layoutTab.setArguments(layoutArgs);
        }
        tabAdapter.addFragment(layoutTab, R.drawable.tabbar_layout);
        pager.setAdapter(tabAdapter);
        tabs.setupWithViewPager(pager);
        updateTabs();

        loadSmartHomeTab();
    }

    /** FragmentPagerAdapter's tag for the fragment of an item id in this pager. */
    private String tabTag(long itemId) {
        return "android:switcher:" + R.id.site_detail_pager + ":" + itemId;
    }

    /** Tabs show only when there is more than the dashboard; each shows its adapter icon. */
    private void updateTabs() {
        tabs.setVisibility(tabAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).setIcon(tabAdapter.getIconRes(i));
        }
    }

    /**
     * Asks the home-automation server whether the site shows smart home and whether it has
     * batteries: smart home gets the smart-home tab (with its storage page when there are
     * batteries), a site with batteries only gets the storage tab.
     */
    private void loadSmartHomeTab() {
        final Long siteId = solarField.getSiteId();
        CallUtils.enqueue(HomeAutomationClient.getInstance().getApi2().isShowSmartHome(siteId), new Callback<IsShowSmartHomeResponse>() {
            @Override
            public void onResponse(Call<IsShowSmartHomeResponse> call, Response<IsShowSmartHomeResponse> response) {
                final boolean showSmartHome = response.isSuccessful() && response.body() != null
                        && Boolean.TRUE.equals(response.body().getShowSmartHome());
                CallUtils.enqueue(HomeAutomationClient.getInstance().getStorageApi().getBatteries(siteId), new Callback<Storage>() {
                    @Override
                    public void onResponse(Call<Storage> call, Response<Storage> storageResponse) {
                        Storage storage = storageResponse.isSuccessful() ? storageResponse.body() : null;
                        boolean hasStorage = storage != null && storage.getDevicesByType() != null
                                && storage.getDevicesByType().getBatteries() != null
                                && !storage.getDevicesByType().getBatteries().isEmpty();
                        addSmartHomeTab(showSmartHome, hasStorage);
                    }

                    @Override
                    public void onFailure(Call<Storage> call, Throwable t) {
                        addSmartHomeTab(showSmartHome, false);
                    }
                });
            }

            @Override
            public void onFailure(Call<IsShowSmartHomeResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void addSmartHomeTab(boolean showSmartHome, boolean hasStorage) {
        if (isFinishing() || (!showSmartHome && !hasStorage) || smartHomeFragment != null || storageFragment != null) {
            return;
        }
        Fragment restored = getSupportFragmentManager().findFragmentByTag(tabTag(1));
        Bundle args = new Bundle();
        args.putParcelable("solar_field", solarField);
        args.putLong("site_id", solarField.getSiteId());
        if (showSmartHome) {
            smartHomeFragment = restored instanceof HomeAutomationFragment ? (HomeAutomationFragment) restored : new HomeAutomationFragment();
            args.putBoolean("is_show_storage", hasStorage);
            if (smartHomeFragment.getArguments() == null) smartHomeFragment.setArguments(args);
            tabAdapter.addFragment(smartHomeFragment, R.drawable.tabbar_smart_home);
        } else {
            storageFragment = restored instanceof StorageFragment ? (StorageFragment) restored : new StorageFragment();
            if (storageFragment.getArguments() == null) storageFragment.setArguments(args);
            tabAdapter.addFragment(storageFragment, R.drawable.tabbar_storage);
        }
        tabAdapter.notifyDataSetChanged();
        updateTabs();
        if (openSmartHome) {
            openSmartHome = false;
            pager.setCurrentItem(1);
        }
    }

    public HomeAutomationFragment getSmartHomeFragment() {
        return smartHomeFragment;
    }

    /**
     * The drawer: site list (not for a single-site account), this site's dashboard, inverter status
     * and inverter communication, EV charger setup, preferences (the app's language), about,
     * support and log out.
     */
    private void setupDrawer(NavigationView navigation) {
        Menu menu = navigation.getMenu();
        menu.findItem(R.id.drawer_item_site_list).setVisible(!singleSite);
        menu.findItem(R.id.drawer_item_site_details).setChecked(true);
        menu.findItem(R.id.drawer_item_inverter_status).setTitle(TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_Inverter_Status_Title__MAX_60"));
        menu.findItem(R.id.drawer_item_inverter_communication).setTitle(TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_Communication_Title__MAX_60"));
        menu.findItem(R.id.drawer_item_ev_charger).setTitle(TranslationManager.getInstance().translate("API_MyEvneLio_Actions_Screen_EV_Charger_Title__MAX_60"));
        menu.findItem(R.id.drawer_item_support).setTitle(AndroidUiUtils.parseHtml(TranslationManager.getInstance().translate("API_Support")));
        menu.findItem(R.id.drawer_item_logout).setTitle(TranslationManager.getInstance().translate("API_Configuration_Logout"));

        View header = navigation.getHeaderView(0).findViewById(ViewIds.navigation_header_container);
        ((TextView) header.findViewById(R.id.drawer_header_user)).setText(SettingsPrefs.getInstance().getEmail(this));
        ((TextView) header.findViewById(R.id.drawer_header_site)).setText(solarField.getName());

        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawer(GravityCompat.START);
                return onDrawerItemSelected(item.getItemId());
            }
        });
    }

    private boolean onDrawerItemSelected(int itemId) {
        if (itemId == R.id.drawer_item_site_list) {
            // The dashboard was opened from the site list (or search) for a result: go back there.
            finish();
        } else if (itemId == R.id.drawer_item_site_details) {
            pager.setCurrentItem(tabAdapter.getItemPosition(siteDetailFragment));
        } else if (itemId == R.id.drawer_item_inverter_status || itemId == R.id.drawer_item_inverter_communication) {
            // On the inverter's own Wi-Fi: its status page, or how it reaches the server.
            Intent intent = new Intent(this, SearchingInverterWifiActivity.class);
            intent.putExtra("site_name", solarField.getName());
            intent.putExtra("is_get_status", itemId == R.id.drawer_item_inverter_status);
            startActivity(intent);
        } else if (itemId == R.id.drawer_item_ev_charger) {
            Intent intent = new Intent(this, SelreRoScanBarcodeInstructionsActivity.class);
            intent.putExtra("site_id", solarField.getSiteId());
            intent.putExtra("site_name", solarField.getName());
            intent.putExtra("evsa_is_edit_mode", false);
            startActivity(intent);
        } else if (itemId == R.id.drawer_item_preferences) {
            startActivityForResult(new Intent(this, LocaleListActivity.class), PREFERENCES_REQUEST);
        } else if (itemId == R.id.drawer_item_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (itemId == R.id.drawer_item_support) {
            AndroidUiUtils.openSupportLink(this);
        } else if (itemId == R.id.drawer_item_logout) {
            HomeOwnerApplication.getInstance().logout(this);
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SiteDetailFragment.BILLING_CYCLE_REQUEST && data != null && siteDetailFragment.getChartController() != null) {
            // BillingCycleActivity hands back the saved cycle; without one the tooltip shows again.
            BillingCycleData billingCycleData = data.getParcelableExtra("billing_cycle_data");
            if (billingCycleData != null) {
                siteDetailFragment.getChartController().setBillingCycle(billingCycleData, -1);
            } else {
                siteDetailFragment.getChartController().showTooltip();
            }
        } else if (requestCode == 6 && data != null && siteDetailFragment.getComparativeChart() != null) {
            // ComparativeChartActivity hands back the comparison it showed last.
            siteDetailFragment.getComparativeChart().setPosition(data.getIntExtra("comparative_fragment_position", 0));
        } else if (requestCode == PREFERENCES_REQUEST && resultCode == RESULT_OK && data != null) {
            // A new language: keep it here and on the server, fetch its translations, and build
            // the screen again when they have arrived (onEvent).
            String locale = data.getStringExtra("key_chosen_locale");
            SettingsPrefs.getInstance().setLocale(this, locale);
            CallUtils.enqueue(ApiServices.getInstance().getNotificationApi().updateLocale(locale, ""), new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    t.printStackTrace();
                }
            });
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            UserSessionManager.getInstance().fetchTranslations(locale);
        }
    }

    /** UserSessionManager.fetchTranslations is done with the new language: build the screen again. */
    public void onEvent(ToggleItem item) {
        EventBus.getDefault().unregister(this);
        recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(jumpToTabReceiver, new IntentFilter("jump_to_tab"));
        // Shown again: the power flow that the dashboard paused on stop polls again.
        onDataLoaded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(jumpToTabReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isActivityAlive = false;
    }

    /** The site id: the consumption and estimated-production cards ask for it under this name. */
    @Override
    public long getTimeMillis() {
        return solarField != null ? solarField.getSiteId() : 0;
    }

    /** A pull to refresh that the dashboard hands to its host reloads the dashboard. */
    @Override
    public void onRefreshRequested() {
        siteDetailFragment.loadSiteData();
    }

    @Override
    public void onDataLoaded() {
        // The dashboard's requests are out; the power flow polls while the dashboard tab shows.
        if (pager.getCurrentItem() == tabAdapter.getItemPosition(siteDetailFragment)) {
            siteDetailFragment.startPowerFlow();
        }
    }

    /**
     * The smart-home tab reports a change of its state (e.g. no permission to view it): the
     * dashboard shows.
     */
    @Override
    public void onStateChanged() {
        pager.setCurrentItem(tabAdapter.getItemPosition(siteDetailFragment));
    }
}
