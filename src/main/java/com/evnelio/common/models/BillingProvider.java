package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A billing provider a billing account can belong to. Accounts refer to it by its UUID. Two
 * providers are equal when they have the same UUID; a provider without one equals only itself.
 */
public class BillingProvider implements Parcelable {

    @Expose
    @SerializedName("uuid")
    private String uuid;

    @Expose
    @SerializedName("name")
    private String name;

    public BillingProvider() {
    }

    protected BillingProvider(Parcel in) {
        uuid = in.readString();
        name = in.readString();
    }

    public static final Creator<BillingProvider> CREATOR = new Creator<BillingProvider>() {
        @Override
        public BillingProvider createFromParcel(Parcel in) {
            return new BillingProvider(in);
        }

        @Override
        public BillingProvider[] newArray(int size) {
            return new BillingProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillingProvider) || uuid == null) {
            return false;
        }
        return uuid.equals(((BillingProvider) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : System.identityHashCode(this);
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
