package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the "what to scan" bottom sheet: a title and the picture (a drawable resource id,
 * possibly a GIF). It travels in fragment arguments, so it is Parcelable. Alert and note are
 * optional texts; the sheet hides them when empty.
 */
public class BottomSheetPageData implements Parcelable {

    private final String title;
    private final int serialImageId;
    private String alert;
    private String note;

    public BottomSheetPageData(String title, int serialImageId) {
        this.title = title;
        this.serialImageId = serialImageId;
    }

    protected BottomSheetPageData(Parcel in) {
        title = in.readString();
        serialImageId = in.readInt();
        alert = in.readString();
        note = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public int getSerialImageId() {
        return serialImageId;
    }

    public String getAlert() {
        return alert;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(serialImageId);
        dest.writeString(alert);
        dest.writeString(note);
    }

    public static final Creator<BottomSheetPageData> CREATOR = new Creator<BottomSheetPageData>() {
        @Override
        public BottomSheetPageData createFromParcel(Parcel in) {
            return new BottomSheetPageData(in);
        }

        @Override
        public BottomSheetPageData[] newArray(int size) {
            return new BottomSheetPageData[size];
        }
    };
}
