package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The consumption of one period (today, month or total): its value, which the view formats for the
 * user's locale, its unit and the date text shown under it. A key the response leaves out reads as null.
 */
public class ConsumptionTimeModel implements Parcelable {

    @SerializedName("value")
    @Expose
    private Double value;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("date")
    @Expose
    private String date;

    public ConsumptionTimeModel() {
    }

    protected ConsumptionTimeModel(Parcel in) {
        // Read in the order writeToParcel writes: value, unit, date.
        this.value = (Double) in.readValue(Double.class.getClassLoader());
        this.unit = in.readString();
        this.date = in.readString();
    }

    public Double getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.value);
        dest.writeString(this.unit);
        dest.writeString(this.date);
    }

    public static final Creator<ConsumptionTimeModel> CREATOR = new Creator<ConsumptionTimeModel>() {
        @Override
        public ConsumptionTimeModel createFromParcel(Parcel source) {
            return new ConsumptionTimeModel(source);
        }

        @Override
        public ConsumptionTimeModel[] newArray(int size) {
            return new ConsumptionTimeModel[size];
        }
    };
}
