/*
 * Drives a tabbed, swipeable comparison chart. bindViews finds the tab strip, pager, title and
 * no-data label, builds the pager adapter with one fragment per comparison element, labels the
 * tabs, and shows the content at the stored position. The comparison data can come from the
 * constructor, from setEnergy or from a saved bundle. saveState and restoreState carry the data
 * and the current page across recreation, and the restored tab is selected a little later through
 * a Handler.
 */
package com.evnelio.homeowner.managers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evnelio.common.models.ComparetiveChart.CompareEnergyElement;
import com.evnelio.common.models.ComparetiveChart.EnergyCompare;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.ComparativeChartFragment;
import com.evnelio.homeowner.ui.adapters.ComparativeChartPagerAdapter;

import app.chart.TranslationManager;

public class ComparativeChartController {

    private View rootView;
    private TabLayout intervalTabs;
    private ViewPager graphPager;

    private ComparativeChartPagerAdapter adapter;
    private EnergyCompare energy;
    private FragmentActivity host;
    private TextView titleView;
    /**
     * Page index to show. It is set by the constructor, selectTab and restoreState, and applied by
     * showContent and restoreTabRunnable.
     */
    private int position;
    private Boolean detailFlag;
    private View containerView;
    private TextView noDataView;
    /**
     * Created only in restoreState, to post the delayed tab selection.
     */
    private Handler handler;

    /**
     * Passed through unchanged to every adapter that loadPages creates.
     */
    private String chartKey;

    public ComparativeChartController(Activity activity, EnergyCompare energy, int position, Boolean detailFlag, String chartKey) {
        this.host = (FragmentActivity) activity;
        this.energy = energy;
        this.position = position;
        this.detailFlag = detailFlag;
        this.chartKey = chartKey;
    }


    /**
     * The energy data stays null here, so loadPages builds nothing until setEnergy or restoreState
     * supplies data.
     */
    public ComparativeChartController(Activity activity, int position, Boolean detailFlag, String chartKey) {
        this(activity, null, position, detailFlag, chartKey);
    }

    /**
     * The index is stored even before views are bound, so a later showContent moves the pager
     * there; once the tabs exist, the tab is also selected at once.
     */
    public void selectTab(int index) {
        this.position = index;
        if(intervalTabs!=null){
            intervalTabs.getTabAt(index).select();
        }
    }

    /**
     * Unless forced, returns early when pages already exist or no data is set, so repeated calls
     * from refreshChart keep the current adapter.
     */
    public void loadPages(boolean force) {
        if(!force){
            if((adapter!=null && adapter.getCount()>0) || energy == null) return;
        }

        // A new adapter replaces any earlier one. Each list element becomes a fragment that knows
        // its index, and its page title is the translation of "API_Comparative_" plus the element
        // title; a title "Week" gives the key "API_Comparative_Week".
        adapter = new ComparativeChartPagerAdapter(host.getSupportFragmentManager(), energy, host, chartKey);
        for (int i = 0; i < energy.getCompareEnergyElementList().size(); i++) {
            adapter.addFragment(ComparativeChartFragment.newInstance(energy.getCompareEnergyElementList().get(i), detailFlag, i),
                    TranslationManager.getInstance().translate("API_Comparative_".concat(energy.getCompareEnergyElementList().get(i).getTitle())));
        }
        graphPager.setAdapter(adapter);

        // The tabs are rebuilt from the adapter's page titles, so this has to run after
        // setAdapter.
        intervalTabs.setupWithViewPager(graphPager);

        // The shared element view is handed over only here, so a container set later through
        // setContainerView reaches the adapter only on the next rebuild.
        adapter.setSharedElementView(containerView);
    }

    /**
     * Reapplies the translated titles to the tabs by index. It relies on the adapter count
     * matching the element list, which holds because the adapter was built from that list.
     */
    private void populateTabTitles() {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            intervalTabs.getTabAt(i).setText(TranslationManager.getInstance().translate("API_Comparative_".concat(energy.getCompareEnergyElementList().get(i).getTitle())));
        }
    }

    private void showNoData() {
        intervalTabs.setEnabled(false);
        noDataView.setText(TranslationManager.getInstance().translate("API_NO_DATA"));
        noDataView.setVisibility(View.VISIBLE);
        graphPager.setVisibility(View.GONE);
    }

    public int getCurrentPosition() {
        return graphPager.getCurrentItem();
    }


    public void refreshChart() {
        loadPages(false);
    }


    public void setEnergy(EnergyCompare energy) {
        this.energy = energy;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    /**
     * With an empty element list, the no-data label replaces the pager, but the root view is still
     * made visible.
     */
    public void showContent() {
        if (energy == null) {
            return;
        }

        if(energy.getCompareEnergyElementList().size()==0){
            showNoData();
        }
        rootView.setVisibility(View.VISIBLE);
        if(graphPager!=null) {
            graphPager.setCurrentItem(this.position);
        }
    }

    /**
     * The order matters: the views must be found before refreshChart, because loadPages uses the
     * pager and tabs. Tab titles are set after the adapter exists, and showContent runs last.
     */
    public void bindViews(View view) {
        rootView = view.findViewById(R.id.comparative_chart_root);
        intervalTabs = (TabLayout) view.findViewById(R.id.comparative_interval_tabs);
        graphPager = (ViewPager) view.findViewById(R.id.comparative_graph_pager);

        titleView = (TextView) view.findViewById(R.id.comparative_view_title);
        titleView.setText(TranslationManager.getInstance().translate("API_Comparative_Title"));

        noDataView = (TextView) view.findViewById(R.id.comparative_detail_graph_no_data);

        refreshChart();
        populateTabTitles();
        showContent();
    }

    /**
     * Writes nothing until views are bound, because the current page is read from the pager.
     */
    public void saveState(Bundle outState) {
        if (graphPager != null) {
            outState.putParcelable("comparative_energy", energy);
            outState.putInt("comparative_fragment_position", graphPager.getCurrentItem());
        }
    }

    /**
     * The position defaults to 0 if missing. Tab selection is posted 100 ms later so it runs after
     * the current work on the main thread, when the tabs may have been created.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("comparative_energy")) {
            energy = savedInstanceState.getParcelable("comparative_energy");
            position = savedInstanceState.getInt("comparative_fragment_position", 0);
            handler = new Handler();
            handler.postDelayed(restoreTabRunnable, 100);
        }
    }

    private Runnable restoreTabRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the views are unbound or there are fewer tabs than the saved
            // position.
            if (intervalTabs != null && position < intervalTabs.getTabCount()) {
                if (intervalTabs.getTabAt(position) != null) {
                    intervalTabs.getTabAt(position).select();
                }
            }

        }
    };

    public ComparativeChartPagerAdapter getAdapter() {
        return adapter;
    }
}
