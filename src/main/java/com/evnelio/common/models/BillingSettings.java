package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A charger's billing settings, kept on SelreRo and carried with it through a Parcel. No caller
 * reads any setting, so no JSON key is mapped and an instance carries no data.
 */
public class BillingSettings implements Parcelable {

    public BillingSettings() {
    }

    protected BillingSettings(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BillingSettings> CREATOR = new Creator<BillingSettings>() {
        @Override
        public BillingSettings createFromParcel(Parcel in) {
            return new BillingSettings(in);
        }

        @Override
        public BillingSettings[] newArray(int size) {
            return new BillingSettings[size];
        }
    };
}
