/*
 * Gson fills the fields by their serialized names, and the same fields survive a Parcel round
 * trip. The copy constructor lets an edit work on a separate instance whose setters never touch
 * the original.
 */
package com.evnelio.common.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An appliance (a car, for chargers) as the home-automation server lists it for a site. id is the
 * inventory model id, siteApplianceUUID the site's own entry. origin is "GLOBAL" for catalogue
 * models; anything else is user defined. energyDistance is the distance driven per Wh.
 */
public class Appliance implements Parcelable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("siteApplianceUUID")
    private String siteApplianceUUID;

    @Expose
    @SerializedName("alias")
    private String alias;

    @Expose
    @SerializedName("manufacturer")
    private String manufacturer;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("manufacturerYear")
    private Integer manufacturerYear;

    @Expose
    @SerializedName("energyDistance")
    private Float energyDistance;

    @Expose
    @SerializedName("licensePlate")
    private String licensePlate;

    @Expose
    @SerializedName("origin")
    private String origin;

    /**
     * Gson and the parcel creator start from this blank instance, in which every field is null.
     */
    public Appliance() {
    }

    /**
     * Copy for editing, so changes can be compared with (or dropped in favour of) the original.
     */
    public Appliance(Appliance other) {
        // A shallow copy is enough: every field holds a String, Integer or Float, none of which
        // can change, and the setters replace references, so editing the copy leaves the original
        // unchanged.
        this.id = other.id;
        this.siteApplianceUUID = other.siteApplianceUUID;
        this.alias = other.alias;
        this.manufacturer = other.manufacturer;
        this.model = other.model;
        this.manufacturerYear = other.manufacturerYear;
        this.energyDistance = other.energyDistance;
        this.licensePlate = other.licensePlate;
        this.origin = other.origin;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; any change must be made in
     * both places.
     */
    protected Appliance(Parcel in) {
        id = in.readString();
        siteApplianceUUID = in.readString();
        alias = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        // readValue with the boxed type keeps a missing year or energy distance as null, which
        // readInt or readFloat could not express.
        manufacturerYear = (Integer) in.readValue(Integer.class.getClassLoader());
        energyDistance = (Float) in.readValue(Float.class.getClassLoader());
        licensePlate = in.readString();
        origin = in.readString();
    }

    public static final Creator<Appliance> CREATOR = new Creator<Appliance>() {
        @Override
        public Appliance createFromParcel(Parcel in) {
            return new Appliance(in);
        }

        @Override
        public Appliance[] newArray(int size) {
            return new Appliance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(siteApplianceUUID);
        dest.writeString(alias);
        dest.writeString(manufacturer);
        dest.writeString(model);
        // writeValue tags each value, so a null Integer or Float comes back as null instead of
        // failing.
        dest.writeValue(manufacturerYear);
        dest.writeValue(energyDistance);
        dest.writeString(licensePlate);
        dest.writeString(origin);
    }

    /**
     * id, siteApplianceUUID and origin have no setter, so after parsing, unparcelling or copying,
     * only alias, manufacturer, model, year, energy distance and licence plate can change.
     */
    public String getId() {
        return id;
    }

    public String getSiteApplianceUUID() {
        return siteApplianceUUID;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Integer getManufacturerYear() {
        return manufacturerYear;
    }

    public void setManufacturerYear(Integer manufacturerYear) {
        this.manufacturerYear = manufacturerYear;
    }

    public Float getEnergyDistance() {
        return energyDistance;
    }

    /**
     * A null is kept as null; nothing here supplies a default.
     */
    public void setEnergyDistance(Float energyDistance) {
        this.energyDistance = energyDistance;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getOrigin() {
        return origin;
    }
}
