/*
 * Serves pages from a list filled through addFragment: a page's position is its list index and the
 * page count is the list size, so fragments appear in the order they were added.
 */
package com.evnelio.common.ui.period;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Pages added after the pager has read the count appear only once the pager is told its data
     * changed.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    Map<Integer, String> mFragmentTags = new HashMap<Integer, String>();
}
