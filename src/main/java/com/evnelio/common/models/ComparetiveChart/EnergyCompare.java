/*
 * Keeps one list of comparison elements and carries it across a Parcel. writeToParcel writes the
 * list as typed entries, and the Parcel constructor reads them back with
 * CompareEnergyElement.CREATOR, so the count and order of elements are kept.
 */
package com.evnelio.common.models.ComparetiveChart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A site's energy comparison: one element per comparison that the energy-compare answer holds.
 */
public class EnergyCompare implements Parcelable {

    /**
     * Final and created here, so it is never null; the Parcel constructor fills it in place and
     * callers add to it through the getter.
     */
    private final List<CompareEnergyElement> compareEnergyElementList = new ArrayList<>();

    public EnergyCompare() {
    }

    protected EnergyCompare(Parcel in) {
        in.readTypedList(compareEnergyElementList, CompareEnergyElement.CREATOR);
    }

    public static final Creator<EnergyCompare> CREATOR = new Creator<EnergyCompare>() {
        @Override
        public EnergyCompare createFromParcel(Parcel in) {
            return new EnergyCompare(in);
        }

        @Override
        public EnergyCompare[] newArray(int size) {
            return new EnergyCompare[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(compareEnergyElementList);
    }

    /**
     * Returns the live list, not a copy, so changes made through it are what writeToParcel later
     * writes.
     */
    public List<CompareEnergyElement> getCompareEnergyElementList() {
        return compareEnergyElementList;
    }
}
