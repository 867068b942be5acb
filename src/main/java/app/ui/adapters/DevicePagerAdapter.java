/*
 * Backs a ViewPager with fragments kept in insertion order, except that a storage fragment is
 * moved to the second page when another page already exists. Titles live in a map keyed by
 * position that addFragment keeps in step with the fragment list, and titleIndex is the next free
 * title slot.
 */
package app.ui.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.homeautomation.LoadControlFragment;
import app.homeautomation.ScenarioListFragment;
import app.homeautomation.StorageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private Map<Integer, String> titles = new HashMap<>();
    private Map<Integer, View> cachedViews = new HashMap<>();
    private int titleIndex = 0;

    public DevicePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {

        // the storage page is placed second, its title swapped into that slot
        if (fragment instanceof StorageFragment) {
            // In an empty adapter the storage page goes first; otherwise it takes slot 1.
            int index = getCount() == 0 ? 0 : 1;
            fragments.add(index, fragment);
            // This branch only runs when index is 1. The titles from slot 1 onward shift up by one
            // slot. For example, {0:A, 1:B} plus storage S gives {0:A, 1:S, 2:B}.
            if (titles.get(index) != null) {
                // The post-increment starts the loop at the old titleIndex, which is the first
                // empty slot, and advances it for the added title.
                for (int i = titleIndex++; i > index; i--) {
                    titles.put(i, titles.get(i - 1));
                }
                titles.put(index, title);
            } else {
                // This branch runs when index is 0, or when exactly one page exists so slot 1 is
                // still free; in both cases the title takes the next slot.
                titles.put(titleIndex++, title);
            }
        } else {
            fragments.add(fragment);
            titles.put(titleIndex++, title);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments != null && fragments.size() > position) {
            return (fragments.get(position));
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Gives the fragment's current index in the list, or -1 for a fragment that is not in it.
        return fragments.indexOf(object);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds each fragment's tag from this id, so a fragment stays tied
        // to its position number.
        return position;
    }

    public void stopFragments() {
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof LoadControlFragment) {
                    ((LoadControlFragment) f).reloadSettings();
                }

                if (f instanceof ScenarioListFragment) {
                    ((ScenarioListFragment) f).refreshAfterPermissionChange();
                }
            }
        }
    }

    public String getTitle(int position) {
        // A position past the known titles gets the fallback title "Device".
        if (titles.size() > position) {
            return titles.get(position);
        } else {
            return "Device";
        }
    }

    public View getCachedView(int position) {
        if (this.cachedViews.containsKey(position)) {
            return this.cachedViews.get(position);
        }
        return null;
    }
}
