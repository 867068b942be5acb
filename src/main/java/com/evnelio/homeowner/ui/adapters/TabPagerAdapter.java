/*
 * Holds the fragments of a tab bar together with an icon resource for each tab. Home automation
 * and storage fragments are inserted at index 1, or at index 0 when they are the first tab, and
 * all other fragments are appended. Icons are kept in a map keyed by tab index and are shifted
 * along when such an insert lands in the middle. getItemId and getItemPosition give site detail
 * fragments, automation and storage fragments, and all others fixed slots, so the pager tracks
 * fragments by kind rather than by the order they were added.
 */
package com.evnelio.homeowner.ui.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.homeautomation.HomeAutomationFragment;
import app.homeautomation.StorageFragment;

import com.evnelio.homeowner.R;
import com.evnelio.homeowner.ui.SiteDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PagerAdapter for tabs
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private Map<Integer, Integer> iconResIds = new HashMap<>();
    private Map<Integer, View> customViews = new HashMap<>();
    private int nextIndex = 0;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment, int iconRes){

        // Home automation and storage tabs go right after the first tab, shifting the icons behind them
        if(fragment instanceof HomeAutomationFragment ||
                fragment instanceof StorageFragment){
            // Example: with tabs [site detail, charts], an automation fragment goes to index 1,
            // giving [site detail, automation, charts].
            int index = (getCount() == 0) ? 0 : 1;
            fragments.add(index, fragment);

            // If an icon already sits at the insert index, each icon from nextIndex-1 down to that
            // index moves up one slot. Example: with icons {0:A, 1:B} and nextIndex 2, the loop
            // sets 2:B, then the new icon takes slot 1, and nextIndex becomes 3.
            if(iconResIds.get(index) != null){
                for(int i = nextIndex; i > index; i--){
                    iconResIds.put(i, iconResIds.get(i - 1));
                }
                iconResIds.put(index, iconRes);
                nextIndex++;
            } else {
                // No icon at the insert index means the insert lands at the end, so the icon is
                // appended like any other.
                iconResIds.put(nextIndex++, iconRes);
            }
        } else {
            fragments.add(fragment);
            iconResIds.put(nextIndex++, iconRes);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list gives null instead of throwing.
        if (this.fragments == null || this.fragments.size() <= position) {
            return null;
        }
        return this.fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Fixed ids by kind let FragmentPagerAdapter find the same cached fragment for site detail
        // (0) and automation or storage (1); every other kind shares id 2.
        Fragment f = getItem(position);
        if(f instanceof SiteDetailFragment){
            return 0L;
        } else if(f instanceof HomeAutomationFragment || f instanceof StorageFragment){
            return 1L;
        }
        return 2L;
    }

    public int getIconRes(int position){
        // This assumes icon keys run without gaps from 0; positions beyond them fall back to the
        // dashboard icon.
        if(iconResIds.size() > position){
            return iconResIds.get(position);
        }
        return R.drawable.tabbar_dashboard;
    }

    public View getCustomView(int position){
        if(this.customViews.containsKey(position)){
            return this.customViews.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each kind is reported at a fixed position: site detail at 0, automation or storage at 1,
        // and anything else at the last index.
        if(object instanceof SiteDetailFragment){
            return 0;
        } else if((object instanceof HomeAutomationFragment || object instanceof StorageFragment)){
            return 1;
        } else {
            return getCount() - 1;
        }
    }
}
