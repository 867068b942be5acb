/*
 * Pairs a multiplicand name string with a float value, mapped by Gson and passed between Android
 * components as a Parcelable. Both fields are public and can also be set directly. writeToParcel
 * and the Parcel constructor handle the String first and the Float second, and both must keep that
 * order.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnergyMultiplicands implements Parcelable {
    @SerializedName("multiplicandEnum")
    @Expose
    public String multiplicandEnum;
    @SerializedName("multiplicandValue")
    @Expose
    public Float multiplicandValue;

    public EnergyMultiplicands(String multiplicandEnum, Float multiplicandValue) {
        this.multiplicandEnum = multiplicandEnum;
        this.multiplicandValue = multiplicandValue;
    }

    public void setMultiplicandValue(Float multiplicandValue) {
        this.multiplicandValue = multiplicandValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.multiplicandEnum);
        // writeValue tags the Float with its type, so a null value is read back as null.
        dest.writeValue(this.multiplicandValue);
    }


    public EnergyMultiplicands() {
    }

    protected EnergyMultiplicands(Parcel in) {
        this.multiplicandEnum = in.readString();
        // The cast matches the Float written by writeValue, and this read must come after the
        // String to stay aligned with the Parcel.
        this.multiplicandValue = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Creator<EnergyMultiplicands> CREATOR = new Creator<EnergyMultiplicands>() {
        @Override
        public EnergyMultiplicands createFromParcel(Parcel source) {
            return new EnergyMultiplicands(source);
        }

        @Override
        public EnergyMultiplicands[] newArray(int size) {
            return new EnergyMultiplicands[size];
        }
    };
}
