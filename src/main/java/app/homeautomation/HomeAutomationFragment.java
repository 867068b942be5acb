/*
 * Hosts a home-automation screen with a Devices page, an optional Scenarios page and an optional
 * Storage page in a non-swiping pager with a tab strip. onCreateView reads the site from arguments
 * or saved state and registers a permission listener. It then asks BillingManager to load devices
 * and, once they are loaded, asks PermissionManager for permissions. The listener's callbacks set
 * view-only mode and the gain-control banner, then build the pager. Tapping the banner opens a
 * dialog activity whose result can enable control and refresh the pages. The selected page is
 * saved to SharedPreferences on destroy and restored when the pager is built, and a receiver lets
 * other screens pick a tab by name.
 */
package app.homeautomation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.ui.ViewFonts.TextViewFonts.OpenSansRegularTextView;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.views.NonSwipeViewPager;
import com.evnelio.homeautomation.activities.HomeAutomationGainControlDialogActivity;

import app.core.AppSession;
import app.api.StateListener;
import app.chart.AnalyticsTracker;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.ui.adapters.DevicePagerAdapter;
import app.store.BillingManager;
import app.api.homeautomation.PermissionManager;

import retrofit2.Response;

public class HomeAutomationFragment extends Fragment
{
    /**
     * Receives "jump_to_tab" broadcasts while the fragment is resumed. It maps the "selected_tab"
     * extra "storage" or "devices" to the content descriptions written by
     * updateTabContentDescriptions and selects the first tab that matches. Any other value leaves
     * tabName empty, so no tab matches and nothing happens.
     */
    public class TabSwitchReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String selectedTab = intent.getStringExtra("selected_tab");

            String tabName = "";
            if (tabLayout != null)
            {
                if (selectedTab.equals("storage"))
                {
                    tabName = "Storage";
                } else if (selectedTab.equals("devices"))
                {
                    tabName = "Devices";
                }

                boolean found = false;
                for (int i = 0; i < tabLayout.getTabCount(); i++)
                {
                    // Tab index i is compared by content description rather than by position,
                    // because page order depends on whether Scenarios and Storage were added.
                    if (tabLayout.getTabAt(i).getContentDescription() != null && tabName.equals(tabLayout.getTabAt(i).getContentDescription()))
                    {
                        tabLayout.getTabAt(i).select();
                        found = true;
                        break;
                    }
                }

                if (found)
                {
                    // After Storage is selected it sends another "jump_to_tab" with "smart_home".
                    // This fragment's own receiver also gets that broadcast, but "smart_home" maps
                    // to no tab here, so found stays false and the chain stops.
                    if ("Storage".equals(tabName))
                    {
                        Intent toStorageTabIntent = new Intent("jump_to_tab");
                        toStorageTabIntent.putExtra("selected_tab", "smart_home");
                        getActivity().sendBroadcast(toStorageTabIntent);
                    }
                }
            }
        }
    }

    /**
     * Read only in onActivityResult for request code 2.
     */
    private boolean hasPendingResult = false;
    /**
     * A single instance, registered in onResume and unregistered in onPause, so each register has
     * a matching unregister.
     */
    private TabSwitchReceiver tabReceiver = new TabSwitchReceiver();



    /**
     * True when gain control is offered but PermissionManager is not enabled. It is copied into
     * each page's arguments under "VIEW_ONLY_MODE", so it must be settled before setupViewPager
     * runs. It is cleared when the dialog reports access granted.
     */
    private boolean viewOnlyMode;
    private SolarField solarField;
    private TabLayout tabLayout;
    private DevicePagerAdapter pagerAdapter;
    private NonSwipeViewPager viewPager;

    private OpenSansRegularTextView gainControlText;
    /**
     * Used as the value of every analytics event this fragment sends.
     */
    private Long siteId;
    /**
     * Taken from "is_show_storage" and decides whether showStorageFragmentIfNeeded adds a Storage
     * page.
     */
    private boolean showStorage;

    private StorageFragment storageFragment;
    /**
     * Created once and kept across setupViewPager calls; only its arguments are replaced.
     */
    private LoadControlFragment devicesFragment;

    private Tracker tracker;
    /**
     * Set by loadFeatureFlags. It controls whether the banner is shown and whether view-only mode
     * can be forced.
     */
    private boolean showGainControl;
    private View rootView;
    /**
     * Set only through setUserVisible. restoreSelectedTab reads it to decide whether a restored
     * Devices page receives a visible hint.
     */
    private boolean userVisible;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Registered with PermissionManager in onCreateView, so one of these three callbacks runs
     * after each loadPermissions call and is the only place the pager gets built.
     */
    private PermissionManager.PermissionListener tracerCallback = new PermissionManager.PermissionListener()
    {
        @Override
        public void onSuccess()
        {

            // Each callback does nothing when AndroidUiUtils.isFragmentActive reports false, so
            // views and the host activity are not touched once the fragment has gone.
            if (!AndroidUiUtils.isFragmentActive(HomeAutomationFragment.this))
            {
                return;
            }

            // Without ViewHomeAutomation it shows the no-permission message, tells the host
            // through StateListener and returns before any page is built. The host activity must
            // implement StateListener, or the cast throws ClassCastException.
            if (!canViewHomeAutomation())
            {
                //will have no access
                AndroidUiUtils.showNoViewPermission();
                if (getActivity() != null)
                {
                    ((StateListener) getActivity()).onStateChanged();
                }
                return;
            } else
            {
                // Flags are recomputed from the permissions just loaded before refreshGainControl,
                // which reads showGainControl to decide on the banner animation.
                loadFeatureFlags();
                refreshGainControl();

                if (getActivity() != null)
                {
                    getActivity().invalidateOptionsMenu();
                }
            }

            // This check has to come before setupViewPager, because the pages read view-only mode
            // from the arguments it writes.
            if (showGainControl && !PermissionManager.getInstance().isEnabled())
            {
                viewOnlyMode = true;
            }

            HomeAutomationFragment.this.setupViewPager();

            // Runs after every successful load, both when pages were just added and when existing
            // pages were kept.
            if (pagerAdapter != null)
            {
                pagerAdapter.stopFragments();
            }

        }

        // Logs the failure twice, to the Tracker and to Firebase, using the exception message as
        // label and siteId as value. It then shows the no-permission message but still builds the
        // pager with the current viewOnlyMode.
        @Override
        public void onError(Throwable t)
        {

            if (!AndroidUiUtils.isFragmentActive(HomeAutomationFragment.this))
            {
                return;
            }
            Tracker appTracker = tracker;
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Error", "Permitted Actions");
            eventBuilder.setLabel(t.getMessage());
            eventBuilder.setValue(siteId);
            appTracker.send(eventBuilder.build());

            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("info", t.getMessage());
            firebaseBundle.putString("label", siteId + "");
            firebaseAnalytics.logEvent("Error_Permitted_Actions", firebaseBundle);

            t.printStackTrace();
            AndroidUiUtils.showNoViewPermission();

            if (getActivity() != null)
            {
                ((StateListener) getActivity()).onStateChanged();
            }
            HomeAutomationFragment.this.setupViewPager();


        }

        // Same handling as onError, but the label is the HTTP response message and no stack trace
        // is printed.
        @Override
        public void onErrorResponse(Response response)
        {

            if (!AndroidUiUtils.isFragmentActive(HomeAutomationFragment.this))
            {
                return;
            }


            Tracker appTracker = tracker;
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Error", "Permitted Actions");
            eventBuilder.setLabel(response.message());
            eventBuilder.setValue(siteId);
            appTracker.send(eventBuilder.build());

            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("info", response.message());
            firebaseBundle.putString("label", siteId + "");
            firebaseAnalytics.logEvent("Error_Permitted_Actions", firebaseBundle);

            AndroidUiUtils.showNoViewPermission();

            if (getActivity() != null)
            {
                ((StateListener) getActivity()).onStateChanged();
            }
            HomeAutomationFragment.this.setupViewPager();
        }
    };

    /**
     * The target height is the layout dimension when PermissionManager is not enabled and 0 when
     * it is. The method animates from the current measured height over 300 ms by rewriting the
     * layout height on each frame. Example: before the first layout getHeight is 0, so with
     * control disabled it grows from 0 to the dimension; with control enabled, to is also 0 and
     * nothing runs.
     */
    private void animateGainControlHeight()
    {
        boolean showGain = !PermissionManager.getInstance().isEnabled();

        int from = gainControlText.getHeight();
        int to = showGain ? (int) getContext().getResources().getDimension(DimenRes.load_control_gain_control_layout_height) : 0;
        // The "access granted" toast shows only when the banner is actually collapsing, which is
        // when its height differs from 0 and control is enabled.
        if (gainControlText.getHeight() != (to))
        {
            if (!showGain)
            {

                ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate(TranslationManager.controlAccessGranted), Toast.LENGTH_LONG);
            }
            ValueAnimator anim = ValueAnimator.ofInt(from, to);
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {

                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer value = (Integer) animation.getAnimatedValue();
                    gainControlText.getLayoutParams().height = value;
                    gainControlText.requestLayout();
                }
            });
            anim.start();
        }
    }

    public void onVisibilityChanged(boolean visible)
    {
    }

    /**
     * Tags each tab and the first child of its view with "Devices", "Storage" or "Scenarios",
     * according to the page type at the same index. TabSwitchReceiver finds tabs by these strings,
     * so the tab indices must line up with the adapter indices.
     */
    private void updateTabContentDescriptions()
    {

        if (pagerAdapter != null && tabLayout != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                Fragment currentItem = pagerAdapter.getItem(i);
                if (currentItem != null && currentItem instanceof LoadControlFragment)
                {
                    tabLayout.getTabAt(i).setContentDescription("Devices");

                    if (tabLayout.getTabAt(i).view instanceof ViewGroup &&
                            tabLayout.getTabAt(i).view.getChildCount() > 0)
                    {
                        tabLayout.getTabAt(i).view.getChildAt(0).setContentDescription("Devices");
                    }

                } else if (currentItem != null && currentItem instanceof StorageFragment)
                {
                    tabLayout.getTabAt(i).setContentDescription("Storage");

                    if (tabLayout.getTabAt(i).view instanceof ViewGroup &&
                            tabLayout.getTabAt(i).view.getChildCount() > 0)
                    {
                        tabLayout.getTabAt(i).view.getChildAt(0).setContentDescription("Storage");
                    }

                } else if (currentItem != null && currentItem instanceof ScenarioListFragment)
                {
                    tabLayout.getTabAt(i).setContentDescription("Scenarios");

                    if (tabLayout.getTabAt(i).view instanceof ViewGroup &&
                            tabLayout.getTabAt(i).view.getChildCount() > 0)
                    {
                        tabLayout.getTabAt(i).view.getChildAt(0).setContentDescription("Scenarios");
                    }
                }
            }
        }
    }

    /**
     * The banner text and visibility are rebuilt on every call, but the height animation runs only
     * when gain control is offered.
     */
    private void refreshGainControl()
    {
        setupGainControlText();

        if (showGainControl)
        {
            animateGainControlHeight();
        }
    }

    /**
     * Builds "<view only>. <gain control>" and makes only the second part clickable and colored.
     * Example: with "View only" and "Gain control", the text has 23 characters, so start = 23 − 12
     * = 11 and end = 23, covering exactly "Gain control".
     */
    private void setupGainControlText()
    {
        gainControlText.setVisibility(showGainControl ? View.VISIBLE : View.GONE);

        // This local String hides the boolean field of the same name inside this method; here it
        // holds the translated label.
        String viewOnlyMode = TranslationManager.getInstance().translate(TranslationManager.viewOnlyMode);
        String gainControlString = TranslationManager.getInstance().translate(TranslationManager.gainControl);
        final SpannableString text = new SpannableString(String.format("%s. %s", viewOnlyMode, gainControlString));

        final ClickableSpan clickSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(getActivity(), HomeAutomationGainControlDialogActivity.class);
                // Request code 8 is the case onActivityResult handles to apply the dialog's access
                // result.
                startActivityForResult(intent, 8);
                gainControlText.setText(text);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // super keeps the link color and other link styling, and the next line removes
                // only the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        int start = text.length() - gainControlString.length();
        int end = text.length();
        text.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppSession.getInstance()
                .getContext(), ColorResources.load_control_gain_control)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        gainControlText.setText(text);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the press highlight on the span.
        gainControlText.setMovementMethod(LinkMovementMethod.getInstance());
        gainControlText.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * The TabLayout's first child is the strip that holds the tab views. Up to three of them get
     * weight 1 and 30-pixel top, left and right margins. getChildAt returns null past the last
     * tab, so tabs that don't exist are skipped. All the tabs share one LayoutParams instance.
     */
    private void applyTabMargins()
    {
        final View tabElement1 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        final View tabElement2 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        final View tabElement3 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        linearParams.topMargin = 30;
        linearParams.leftMargin = 30;
        linearParams.rightMargin = 30;

        if( tabElement1 != null)
            tabElement1.setLayoutParams(linearParams);

        if( tabElement2 != null)
            tabElement2.setLayoutParams(linearParams);

        if( tabElement3 != null)
        tabElement3.setLayoutParams(linearParams);
    }

    /**
     * Reads the id written by saveSelectedFragment (1 Devices, 2 Storage, 3 Scenarios) and selects
     * the first page of that type. Example: the saved value is 2, but showStorage is now false;
     * the loop finds nothing, breaks, and page 0 is selected. An id of 0 or an unknown id also
     * ends on page 0.
     */
    private void restoreSelectedTab()
    {
        if (viewPager != null && pagerAdapter != null)
        {
            SharedPreferences preferences = getContext().getSharedPreferences(HomeAutomationFragment.class.getName(), Context.MODE_PRIVATE);
            int currentFragmentSelection = preferences.getInt("current_fragment_selection", 0);
            switch (currentFragmentSelection)
            {
                case 1:
                    for (int i = 0; i < pagerAdapter.getCount(); i++)
                    {
                        Fragment item = pagerAdapter.getItem(i);
                        if (item != null && item instanceof LoadControlFragment)
                        {
                            viewPager.setCurrentItem(i);
                            highlightTab(i);
                            // Only a restored Devices page gets the visible hint here; the other
                            // pages are selected without it.
                            if(userVisible)
                                item.setUserVisibleHint(true);

                            return;
                        }
                    }
                    break;

                case 2:
                    for (int i = 0; i < pagerAdapter.getCount(); i++)
                    {
                        Fragment item = pagerAdapter.getItem(i);
                        if (item != null && item instanceof StorageFragment)
                        {
                            viewPager.setCurrentItem(i);
                            highlightTab(i);
                            return;
                        }
                    }
                    break;

                case 3:
                    for (int i = 0; i < pagerAdapter.getCount(); i++)
                    {
                        Fragment item = pagerAdapter.getItem(i);
                        if (item != null && item instanceof ScenarioListFragment)
                        {
                            viewPager.setCurrentItem(i);
                            highlightTab(i);
                            return;
                        }
                    }
                    break;
            }

            viewPager.setCurrentItem(0);
            highlightTab(0);
        }
    }

    /**
     * The tab strip is hidden when there is only one page. Each tab uses the adapter's cached
     * custom view when there is one and the page title otherwise. This assumes setupWithViewPager
     * has already created one tab per page.
     */
    private void setupTabs()
    {
        tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            View cachedView = pagerAdapter.getCachedView(i);
            if (cachedView != null)
            {
                tabLayout.getTabAt(i).setCustomView(cachedView);
            }
            else
                tabLayout.getTabAt(i).setText(pagerAdapter.getTitle(i));
        }

        updateTabContentDescriptions();
    }

    /**
     * The current page type is mapped to 1, 2 or 3, or to 0 for anything else. commit writes
     * synchronously, so the value is on disk before onDestroy returns.
     */
    private void saveSelectedFragment()
    {
        if (viewPager != null)
        {
            int selectedTabPosition = viewPager.getCurrentItem();
            Fragment item = pagerAdapter.getItem(selectedTabPosition);
            int selectedFragmentId = 0;
            if (item instanceof LoadControlFragment)
            {
                selectedFragmentId = 1;
            } else if (item instanceof StorageFragment)
            {
                selectedFragmentId = 2;
            } else if (item instanceof ScenarioListFragment)
            {
                selectedFragmentId = 3;
            }

            SharedPreferences prefs = getContext().getSharedPreferences(HomeAutomationFragment.class.getName(), Context.MODE_PRIVATE);
            prefs.edit().putInt("current_fragment_selection", selectedFragmentId).commit();
        }
    }

    /**
     * The banner is offered when the account holds AccountHomeAutomationControl and the user lacks
     * UserManageHomeAutomation. The result reflects whatever PermissionManager holds at call time,
     * so onCreateView's value is recomputed in onSuccess once permissions arrive.
     */
    private void loadFeatureFlags()
    {
        showGainControl = PermissionManager.getInstance().hasPermission("AccountHomeAutomationControl")
                && !PermissionManager.getInstance().hasPermission("UserManageHomeAutomation");
    }

    private void setupViewPager()
    {

        Bundle bundle = new Bundle();
        bundle.putParcelable("solar_field", solarField);
        bundle.putBoolean("VIEW_ONLY_MODE", viewOnlyMode);

        // The time zone is added only when both the location and its time zone exist; otherwise
        // the key is absent from the Devices arguments.
        if (solarField.getLocation() != null && solarField.getLocation().getTimeZone() != null)
        {
            bundle.putString("time_zone", solarField.getLocation().getTimeZone());
        }


        // The Devices fragment is reused across calls, but its arguments are replaced so they
        // reflect the current viewOnlyMode. The pages are added on the first call only: a later
        // load (permissions reloaded after a refusal) keeps them and stopFragments refreshes them.
        if (devicesFragment == null)
        {
            devicesFragment = new LoadControlFragment();
        }

        devicesFragment.setArguments(bundle);

        // pagerAdapter is null until bindViews runs. Pages are added only while it is empty, in
        // this order: Devices, then Scenarios when BillingManager allows it, then Storage when
        // showStorage. So Storage ends up at index 2, or at 1 without Scenarios.
        if (pagerAdapter != null && pagerAdapter.getCount() == 0)
        {
            pagerAdapter.addFragment(devicesFragment, TranslationManager.getInstance().translate("API_StorEdge_Devices__MAX_30"));

            if(BillingManager.getInstance().isScenarioEnabled())
            {
                // The Scenarios arguments carry the site and view-only flag but no time zone.
                Bundle fragmentBundle = new Bundle();
                fragmentBundle.putParcelable("solar_field", solarField);
                fragmentBundle.putBoolean("VIEW_ONLY_MODE", viewOnlyMode);
                ScenarioListFragment scenarioListFragment = new ScenarioListFragment();
                scenarioListFragment.setArguments(fragmentBundle);
                pagerAdapter.addFragment(scenarioListFragment, TranslationManager.getInstance().translate("API_StorEdge_Scenarios__MAX_30"));
            }

            showStorageFragmentIfNeeded();
            tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

            viewPager.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(false);
            // With at most three pages, a limit of 4 keeps every page alive when the selection
            // changes.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);

            tabLayout.setupWithViewPager(viewPager);
            setupTabs();
            // The base listener still moves the pager in super.onTabSelected, and the rest runs
            // after it. The banner is hidden when gain control is not offered, when the Storage
            // page is selected, or when control is already enabled. Example: offered and not
            // enabled, Devices shows it and Storage hides it.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    super.onTabSelected(tab);
                    highlightTab(tab.getPosition());
                    int moveUp = !showGainControl || pagerAdapter.getItem(tab.getPosition()) instanceof StorageFragment || PermissionManager.getInstance().isEnabled() ? View.GONE : View.VISIBLE;
                    gainControlText.setVisibility(moveUp);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                    super.onTabUnselected(tab);
                }
            });

            viewPager.setVisibility(View.VISIBLE);

            // Margins and highlighting are applied after setupTabs so they reach the final tab
            // views, and restoreSelectedTab runs last so its highlight is the one left in place.
            applyTabMargins();

            restoreSelectedTab();
        }

    }

    private boolean canViewHomeAutomation()
    {
        return PermissionManager.getInstance().hasPermission("ViewHomeAutomation");
    }

    /**
     * Nothing runs when data is null. Codes 2 and 5 end without further work.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null)
        {
            switch (requestCode)
            {
                case 2:
                    if (hasPendingResult)
                    {
                        return;
                    }

                    break;

                case 5:
                    break;

                case 8:
                    if (data != null && resultCode == Activity.RESULT_OK)
                    {
                        // A missing extra counts as not granted.
                        boolean accessGranted = data.getBooleanExtra("ARG_ACCESS_GRANTED", false);

                        // The stored flag is what animateGainControlHeight and the tab listener
                        // read, so it must be set before refreshGainControl collapses or keeps the
                        // banner.
                        PermissionManager.getInstance().setEnabled(accessGranted);

                        refreshGainControl();

                        Tracker appTracker = tracker;
                        // The gain-access event is logged whether or not access was granted.
                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder("Home Automation", "Gain Access Pressed");
                        eventBuilder.setValue(siteId);
                        appTracker.send(eventBuilder.build());

                        Bundle firebaseBundle = new Bundle();
                        firebaseBundle.putString("label", siteId + "");
                        firebaseAnalytics.logEvent("HA_Gain_Access_Pressed", firebaseBundle);

                        if (accessGranted)
                        {
                            // Once access is granted, view-only mode ends, the pages are refreshed
                            // through stopFragments and the options menu is rebuilt.
                            viewOnlyMode = false;
                            if (pagerAdapter != null)
                            {
                                pagerAdapter.stopFragments();

                            }

                            if (getActivity() != null)
                            {
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        // applyTabMode also reapplies the tab margins after switching the mode.
        super.onConfigurationChanged(configuration);
        //If the tablet changes orientation, it should display the same kind of tabs as before.
        applyTabMode(configuration.orientation);
    }

    /**
     * The listener is registered before the device load starts, so the permission result that
     * follows the load reaches tracerCallback. The view is inflated and bound here, but the pager
     * is filled only by the permission callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);


        tracker = AnalyticsTracker.getInstance().getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
        // getArguments must not be null. When the arguments hold the site, they take precedence
        // over the saved state.
        if (getArguments().containsKey("solar_field"))
        {
            solarField = getArguments().getParcelable("solar_field");
            siteId = getArguments().getLong("site_id");
            showStorage = getArguments().getBoolean("is_show_storage");
        } else if (savedInstanceState.containsKey("solar_field"))
        {
            solarField = savedInstanceState.getParcelable("solar_field");
            siteId = savedInstanceState.getLong("site_id");
            showStorage = savedInstanceState.getBoolean("is_show_storage");
        }

        loadFeatureFlags();
        if (savedInstanceState != null)
        {
            viewOnlyMode = savedInstanceState.getBoolean("VIEW_ONLY_MODE", false);
        }

        // An offered banner with control not enabled forces view-only mode, whatever value was
        // restored.
        if (showGainControl && !PermissionManager.getInstance().isEnabled())
        {
            viewOnlyMode = true;
        }

        PermissionManager.getInstance().setListener(tracerCallback);
        BillingManager.getInstance().loadDevices(solarField.getSiteId(), new BillingManager.DevicesLoadedCallback()
        {
            @Override
            public void onDevicesLoaded()
            {
                PermissionManager.getInstance().loadPermissions(Long.valueOf(solarField.getSiteId()));
            }
        });


        rootView = inflater.inflate(LayoutRes.fragment_homeautomation, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The selected page is saved after super.onDestroy, using getContext for the preferences.
        saveSelectedFragment();
    }

    @Override
    public void onPause()
    {
        // Unregistering here pairs with registering in onResume, so the receiver handles
        // broadcasts only while the fragment is resumed.
        getActivity().unregisterReceiver(tabReceiver);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jump_to_tab");

        getActivity().registerReceiver(tabReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // These are the three values onCreateView falls back to when its arguments lack
        // "solar_field".
        outState.putParcelable("solar_field", solarField);
        outState.putLong("site_id", siteId);
        outState.putBoolean("is_show_storage", showStorage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("solar_field"))
            {
                solarField = savedInstanceState.getParcelable("solar_field");
            }
        }
    }

    /**
     * Each call with showStorage set creates a new StorageFragment and appends it. setupViewPager
     * calls this only while the adapter is empty, so at most one Storage page is added there. The
     * adapter is attached if the pager has none; otherwise the adapter is notified of the change.
     */
    public void showStorageFragmentIfNeeded()
    {

        if (showStorage)
        {

            Bundle bundle = new Bundle();
            bundle.putParcelable("solar_field", solarField);
            // The Storage page takes its site id from solarField, not from the siteId field.
            bundle.putLong("site_id", solarField.getSiteId());

            storageFragment = new StorageFragment();
            storageFragment.setArguments(bundle);

            pagerAdapter.addFragment(storageFragment, TranslationManager.getInstance().translate("API_StorEdge__MAX_30"));
            tabLayout.setVisibility(pagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

            if (viewPager.getAdapter() == null)
            {
                viewPager.setPagingEnabled(false);
                viewPager.setOffscreenPageLimit(4);
                viewPager.setAdapter(pagerAdapter);
            } else
            {
                pagerAdapter.notifyDataSetChanged();
            }

            tabLayout.setupWithViewPager(viewPager);
            setupTabs();

            viewPager.setVisibility(View.VISIBLE);

            // The listener removes itself on the first pre-draw pass and returns true, so that
            // frame is still drawn.
            viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });


            // Applies the same three-tab margins as applyTabMargins to the tabs that were just
            // rebuilt.
            final View tabElement1 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
            final View tabElement2 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
            final View tabElement3 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            linearParams.topMargin = 30;
            linearParams.leftMargin = 30;
            linearParams.rightMargin = 30;

            if( tabElement1 != null)
                tabElement1.setLayoutParams(linearParams);

            if( tabElement2 != null)
                tabElement2.setLayoutParams(linearParams);

            if( tabElement3 != null)
                tabElement3.setLayoutParams(linearParams);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Forwards the hint only to the page being shown, and only once the adapter and pager
        // exist.
        if (pagerAdapter != null && viewPager != null && pagerAdapter.getItem(viewPager.getCurrentItem()) != null)
        {
            pagerAdapter.getItem(viewPager.getCurrentItem()).setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Gives up to three tab views the selected or plain background by position. Example: position
     * 1 marks the second tab selected and the first and third plain; positions above 2 leave all
     * three plain.
     */
    private void highlightTab(int position)
    {
        final View tabElement1 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
        final View tabElement2 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        final View tabElement3 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(2);

        if( tabElement1 != null)
            tabElement1.setBackgroundResource(position == 0 ? DrawableIds.rounded_corner_selected : DrawableIds.rounded_corner);

        if( tabElement2 != null)
            tabElement2.setBackgroundResource(position == 1 ? DrawableIds.rounded_corner_selected : DrawableIds.rounded_corner);

        if( tabElement3 != null)
            tabElement3.setBackgroundResource(position == 2 ? DrawableIds.rounded_corner_selected : DrawableIds.rounded_corner);
    }

    public void bindViews(View view)
    {
        tabLayout = (TabLayout) view.findViewById(ViewIds.tabLayout);
        viewPager = (NonSwipeViewPager) view.findViewById(ViewIds.site_pages_second);

        // This lookup uses the rootView field, not the view parameter, so rootView must be
        // assigned before bindViews is called, as onCreateView does.
        gainControlText = (OpenSansRegularTextView) rootView.findViewById(ViewIds.load_control_account_home_automation_control_text);

        // A new adapter on the child fragment manager starts empty, which is what lets
        // setupViewPager add the pages.
        pagerAdapter = new DevicePagerAdapter(getChildFragmentManager());

        // At this point showGainControl holds the value computed in onCreateView before
        // permissions were loaded.
        refreshGainControl();

        applyTabMode(view.getResources().getConfiguration().orientation);
    }

    public void setUserVisible(boolean isVisible)
    {
        // The value is only stored here and is read when the selected tab is restored.
        userVisible = isVisible;
    }

    /**
     * Returns when bindViews has not run yet. Tablets always use fixed tabs; phones use fixed tabs
     * in landscape and scrollable tabs in portrait. Margins are reapplied after each mode change.
     */
    private void applyTabMode(int orientation)
    {
        if (tabLayout == null)
        {
            return;
        }

        boolean isTablet = AndroidUiUtils.isTablet(AppSession.getInstance().getContext());
        if (isTablet || (!isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE))
        {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else
        {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        applyTabMargins();
    }
}
