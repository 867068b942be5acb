/*
 * Pages through energy periods with one ChargingHistoryFragment per period index, built by getItem
 * from the base adapter's period info. The base class's instantiatePageItem creates or restores
 * each page, and instantiateItem then records it by position in a SparseArray. refreshAll uses
 * that array to reload every attached page, and getFragment uses it to return a page by index.
 */
package app.ui.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evnelio.common.models.EnergySpanInfo;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.ui.period.PeriodPagerAdapter;
import com.evnelio.homeautomation.activities.ChargingHistoryFragment;

public class EnergySpanPagerAdapter extends PeriodPagerAdapter {

    /**
     * Maps a page position to the last fragment instantiated there. Entries are overwritten when a
     * position is instantiated again.
     */
    private  SparseArray<ChargingHistoryFragment> fragments = new SparseArray<>();
    private long startTime;
    private boolean hasToday;

    public EnergySpanPagerAdapter(androidx.fragment.app.FragmentManager fm, EnergySpanInfo periodInfo, SolarField solarField, Activity activity, boolean isSummary, long startTime, boolean hasToday) {
        // The last three superclass arguments are always null for this pager.
        super(fm, periodInfo, solarField, activity, isSummary, null, null, null);
        this.startTime = startTime;
        this.hasToday = hasToday;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChargingHistoryFragment fragment = (ChargingHistoryFragment) instantiatePageItem(container, position);
        // Recreates the map if it is null before storing the page.
        if (fragments == null) {
            fragments = new SparseArray<>();
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int index) {
        return ChargingHistoryFragment.newInstance(getPeriodInfo(index), solarField, isSummaryMode, index, startTime, hasToday);
    }

    public void refreshAll(){
        if(fragments!=null){
            for (int i = 0; i < fragments.size(); i++) {
                int key = fragments.keyAt(i);
                ChargingHistoryFragment fr = fragments.get(key);
                // Only fragments that are currently added reload. A fragment that has been
                // detached is skipped, because reloading would need its host.
                if(fr!=null && fr.isAdded())
                    fr.reloadHistory();
            }
        }
    }

    /**
     * Returns null for any position that has not been instantiated yet.
     */
    public ChargingHistoryFragment getFragment(int index){
        if(fragments!=null)
            return fragments.get(index);
        else return null;
    }
}
