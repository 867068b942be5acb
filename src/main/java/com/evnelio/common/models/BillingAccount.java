/*
 * Carries a billing account from Gson parsing through Parcels. Its identity rests on the site
 * account UUID alone, so name, card and provider can change through the setters without affecting
 * equals or hashCode.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A billing account charging sessions can be billed to: a name, the card number and the billing
 * provider. Two accounts are equal when they have the same site account UUID; an account not yet
 * saved (no UUID) equals only itself.
 */
public class BillingAccount implements Parcelable {

    @Expose
    @SerializedName("siteBillingAccountUUID")
    private String siteBillingAccountUUID;

    @Expose
    @SerializedName("billingAccountName")
    private String billingAccountName;

    @Expose
    @SerializedName("cardId")
    private String cardId;

    @Expose
    @SerializedName("billingProviderUUID")
    private String billingProviderUUID;

    public BillingAccount() {
    }

    /**
     * The read order mirrors writeToParcel: UUID, name, card id, provider UUID.
     */
    protected BillingAccount(Parcel in) {
        siteBillingAccountUUID = in.readString();
        billingAccountName = in.readString();
        cardId = in.readString();
        billingProviderUUID = in.readString();
    }

    public static final Creator<BillingAccount> CREATOR = new Creator<BillingAccount>() {
        @Override
        public BillingAccount createFromParcel(Parcel in) {
            return new BillingAccount(in);
        }

        @Override
        public BillingAccount[] newArray(int size) {
            return new BillingAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteBillingAccountUUID);
        dest.writeString(billingAccountName);
        dest.writeString(cardId);
        dest.writeString(billingProviderUUID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An account without a UUID has already failed the identity test above, so it is unequal
        // to every other instance, even one with the same name and card.
        if (!(o instanceof BillingAccount) || siteBillingAccountUUID == null) {
            return false;
        }
        // For example, two parsed accounts with UUID "a" but names "Home" and "Work" are equal; if
        // the other's UUID is null, String.equals returns false.
        return siteBillingAccountUUID.equals(((BillingAccount) o).siteBillingAccountUUID);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal UUIDs give equal hashes, and an unsaved account uses its identity
        // hash, since it can equal only itself. No setter changes the UUID, so the hash stays
        // fixed while the object sits in a hash set.
        return siteBillingAccountUUID != null ? siteBillingAccountUUID.hashCode() : System.identityHashCode(this);
    }

    public String getSiteBillingAccountUUID() {
        return siteBillingAccountUUID;
    }

    public String getBillingAccountName() {
        return billingAccountName;
    }

    public void setBillingAccountName(String billingAccountName) {
        this.billingAccountName = billingAccountName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBillingProviderUUID() {
        return billingProviderUUID;
    }

    public void setBillingProviderUUID(String billingProviderUUID) {
        this.billingProviderUUID = billingProviderUUID;
    }
}
