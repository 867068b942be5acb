/*
 * Wraps three consumption figures, for today, the month and the total, each a ConsumptionTimeModel
 * mapped by Gson from the matching JSON key. writeToParcel writes the three nested objects in the
 * order today, month, total, and the Parcel constructor reads them back in that same order. Any
 * new field must therefore be added to both at the same position.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnergyConsumption implements Parcelable {

    @SerializedName("today")
    @Expose
    private ConsumptionTimeModel today;
    @SerializedName("month")
    @Expose
    private ConsumptionTimeModel month;
    @SerializedName("total")
    @Expose
    private ConsumptionTimeModel total;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the nested object's class name before its data. An unset field is
        // written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(this.today, flags);
        dest.writeParcelable(this.month, flags);
        dest.writeParcelable(this.total, flags);
    }

    public ConsumptionTimeModel getMonth() {
        return month;
    }

    public ConsumptionTimeModel getToday() {
        return today;
    }

    public ConsumptionTimeModel getTotal() {
        return total;
    }

    public void setMonth(ConsumptionTimeModel month) {
        this.month = month;
    }

    public void setToday(ConsumptionTimeModel today) {
        this.today = today;
    }

    public void setTotal(ConsumptionTimeModel total) {
        this.total = total;
    }

    public EnergyConsumption() {
    }

    protected EnergyConsumption(Parcel in) {
        // Passing the ConsumptionTimeModel class loader lets the stored class name be resolved
        // when the Parcel is read.
        this.today = (ConsumptionTimeModel) in.readParcelable(ConsumptionTimeModel.class.getClassLoader());
        this.month = (ConsumptionTimeModel) in.readParcelable(ConsumptionTimeModel.class.getClassLoader());
        this.total = (ConsumptionTimeModel) in.readParcelable(ConsumptionTimeModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EnergyConsumption> CREATOR = new Creator<EnergyConsumption>() {
        @Override
        public EnergyConsumption createFromParcel(Parcel source) {
            return new EnergyConsumption(source);
        }

        @Override
        public EnergyConsumption[] newArray(int size) {
            return new EnergyConsumption[size];
        }
    };
}
