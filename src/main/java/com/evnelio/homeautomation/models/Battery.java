package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A storage battery: identity (device id, serial, name, make), the inverter it is connected to
 * (portiaSN), its energies in Wh (charge positive, discharge negative), its name-plate capacity,
 * whether it is in power-saving mode, and its communication state ("ACTIVE" when it reports) with
 * the last report time in epoch milliseconds.
 */
public class Battery implements Serializable {

    @Expose
    @SerializedName("deviceID")
    private String deviceID;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("manufacturer")
    private String manufacturer;

    @Expose
    @SerializedName("model")
    private String model;

    @Expose
    @SerializedName("portiaSN")
    private String portiaSN;

    @Expose
    @SerializedName("namePlateEnergy")
    private Float namePlateEnergy;

    @Expose
    @SerializedName("remainingEnergy")
    private float remainingEnergy;

    @Expose
    @SerializedName("fullPackEnergy")
    private float fullPackEnergy;

    @Expose
    @SerializedName("chargeEnergy")
    private float chargeEnergy;

    @Expose
    @SerializedName("dischargeEnergy")
    private float dischargeEnergy;

    @Expose
    @SerializedName("powerSavingMode")
    private Boolean powerSavingMode;

    @Expose
    @SerializedName("communicationStatus")
    private String communicationStatus;

    @Expose
    @SerializedName("lastCommunicationTime")
    private Long lastCommunicationTime;

    private Battery() {
    }

    /**
     * A battery known only by its serial number, e.g. a stand-in while none is reported.
     */
    public Battery(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getPortiaSN() {
        return portiaSN;
    }

    public Float getNamePlateEnergy() {
        return namePlateEnergy;
    }

    public float getRemainingEnergy() {
        return remainingEnergy;
    }

    public float getFullPackEnergy() {
        return fullPackEnergy;
    }

    public float getChargeEnergy() {
        return chargeEnergy;
    }

    public float getDischargeEnergy() {
        return dischargeEnergy;
    }

    public Boolean getPowerSavingMode() {
        return powerSavingMode;
    }

    public String getCommunicationStatus() {
        return communicationStatus;
    }

    public Long getLastCommunicationTime() {
        return lastCommunicationTime;
    }
}
