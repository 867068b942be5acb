package com.evnelio.common.models.selreRo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a charger's action operation details. SelreRo keeps the list and carries it through
 * a Parcel, but no caller reads an entry's contents, so no JSON key is mapped and an entry carries
 * no data.
 */
public class ActionOperationDetails implements Parcelable {

    public ActionOperationDetails() {
    }

    protected ActionOperationDetails(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ActionOperationDetails> CREATOR = new Creator<ActionOperationDetails>() {
        @Override
        public ActionOperationDetails createFromParcel(Parcel in) {
            return new ActionOperationDetails(in);
        }

        @Override
        public ActionOperationDetails[] newArray(int size) {
            return new ActionOperationDetails[size];
        }
    };
}
