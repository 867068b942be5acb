package com.evnelio.homeautomation.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An inverter of a storage site: identity, the serials of the devices connected to it, its
 * communication state with the last report time (epoch milliseconds), and the batteries shown
 * under it (filled by the app from the site's battery list).
 */
public class Inverter implements Serializable {

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("connectedDevices")
    private List<String> connectedDevices = new ArrayList<>();

    @Expose
    @SerializedName("communicationStatus")
    private String communicationStatus;

    @Expose
    @SerializedName("lastCommunicationTime")
    private Long lastCommunicationTime;

    @Expose
    @SerializedName("batteries")
    private List<Battery> batteries = new ArrayList<>();

    private Inverter() {
    }

    /**
     * An inverter known only by its serial number, e.g. a stand-in while none qualifies.
     */
    public Inverter(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Inverter(String serialNumber, List<Battery> batteries) {
        this.serialNumber = serialNumber;
        this.batteries = batteries;
    }

    /**
     * A copy whose battery and device lists can be changed without touching the original.
     */
    public Inverter(Inverter other) {
        this.serialNumber = other.serialNumber;
        this.name = other.name;
        this.connectedDevices = other.connectedDevices != null ? new ArrayList<>(other.connectedDevices) : new ArrayList<String>();
        this.communicationStatus = other.communicationStatus;
        this.lastCommunicationTime = other.lastCommunicationTime;
        this.batteries = other.batteries != null ? new ArrayList<>(other.batteries) : new ArrayList<Battery>();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null.
     */
    public List<String> getConnectedDevices() {
        if (connectedDevices == null) {
            connectedDevices = new ArrayList<>();
        }
        return connectedDevices;
    }

    public String getCommunicationStatus() {
        return communicationStatus;
    }

    public Long getLastCommunicationTime() {
        return lastCommunicationTime;
    }

    /**
     * Never null.
     */
    public List<Battery> getBatteries() {
        if (batteries == null) {
            batteries = new ArrayList<>();
        }
        return batteries;
    }

    public void setBatteries(List<Battery> batteries) {
        this.batteries = batteries;
    }
}
