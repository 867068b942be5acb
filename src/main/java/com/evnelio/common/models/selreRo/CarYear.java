package com.evnelio.common.models.selreRo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One manufacturing year of a catalogue car model, read by Gson from the entry under
 * "yearsOfManufacture"; the year itself is that entry's key and is set afterwards.
 */
public class CarYear implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    /** Distance per kWh of the model in that year, as the catalogue gives it. */
    @Expose
    @SerializedName("energyDistance")
    private Float energyDistance;

    private String year;

    public String getId() {
        return id;
    }

    public Float getEnergyDistance() {
        return energyDistance;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
