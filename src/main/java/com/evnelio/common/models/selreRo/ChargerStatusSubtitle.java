package com.evnelio.common.models.selreRo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a charger's status subtitle. SelreRo keeps the list and carries it through a
 * Parcel, but no caller reads a line's contents, so no JSON key is mapped and a line carries no
 * data.
 */
public class ChargerStatusSubtitle implements Parcelable {

    public ChargerStatusSubtitle() {
    }

    protected ChargerStatusSubtitle(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ChargerStatusSubtitle> CREATOR = new Creator<ChargerStatusSubtitle>() {
        @Override
        public ChargerStatusSubtitle createFromParcel(Parcel in) {
            return new ChargerStatusSubtitle(in);
        }

        @Override
        public ChargerStatusSubtitle[] newArray(int size) {
            return new ChargerStatusSubtitle[size];
        }
    };
}
