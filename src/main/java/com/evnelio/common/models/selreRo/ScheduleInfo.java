package com.evnelio.common.models.selreRo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A charger's schedule information, kept on SelreRo and compared in SelreRo.isEqualState. No
 * caller reads any of its contents, so no JSON key is mapped and an instance carries no data. As
 * a value with no state, any two instances are equal.
 */
public class ScheduleInfo implements Parcelable {

    public ScheduleInfo() {
    }

    protected ScheduleInfo(Parcel in) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScheduleInfo;
    }

    @Override
    public int hashCode() {
        return ScheduleInfo.class.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel in) {
            return new ScheduleInfo(in);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
