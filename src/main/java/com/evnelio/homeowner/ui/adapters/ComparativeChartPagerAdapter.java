/*
 * Pages through comparative chart fragments that the caller adds with addFragment, keeping each
 * title alongside its fragment. Each time the pager asks getItem for a page, the adapter attaches
 * its single click listener to that fragment. Clicking a chart position opens
 * ComparativeChartActivity with the energy data, the clicked position and the site name. The
 * opening animation uses whichever view setSharedElementView last stored as the shared element.
 */
package com.evnelio.homeowner.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evnelio.common.models.ComparetiveChart.EnergyCompare;
import com.evnelio.homeowner.ui.ComparativeChartActivity;
import com.evnelio.homeowner.ui.ComparativeChartFragment;

import java.util.ArrayList;
import java.util.List;

public class ComparativeChartPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<String>();
    private EnergyCompare energyCompare;
    private Context context;
    private View sharedElementView;
    private String siteName;

    public ComparativeChartPagerAdapter(FragmentManager fm, EnergyCompare energyCompare, Context context, String siteName) {
        super(fm);
        this.energyCompare = energyCompare;
        this.context = context;
        this.siteName = siteName;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Every added fragment must be a ComparativeChartFragment, or this cast throws
        // ClassCastException.
        ComparativeChartFragment f = (ComparativeChartFragment) fragments.get(position);
        f.setPositionListener(chartClickListener);
        return f;
    }

    public ComparativeChartFragment getChartFragment(int position){
        return (ComparativeChartFragment)fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setSharedElementView(View sharedElementView){
        this.sharedElementView = sharedElementView;
    }

    /**
     * One listener is shared by all pages, so each click reports its chart position through the
     * same code; the result comes back to the context activity with request code 6.
     */
    private ComparativeChartFragment.ComparativeChartListener chartClickListener = new ComparativeChartFragment.ComparativeChartListener() {
        @Override
        public void onPositionClick(int position) {
            // The context is cast to Activity for the scene transition and for
            // startActivityForResult, so it must be an Activity. With no context, nothing is
            // started.
            if(context != null){
                Intent i = new Intent(context, ComparativeChartActivity.class);
                i.putExtra("comparative_energy", energyCompare);
                i.putExtra("comparative_fragment_position", position);
                i.putExtra("site_name", siteName);
                Pair<View, String> viewPair = Pair.create(sharedElementView, "shared_element_comparative_chart");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, viewPair);
                ((Activity) context).startActivityForResult(i, 6, options.toBundle());
            }
        }
    };
}
