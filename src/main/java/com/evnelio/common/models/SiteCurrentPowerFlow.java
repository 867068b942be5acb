package com.evnelio.common.models;

import com.evnelio.common.models.selreRo.PowerFlowCharger;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A site's current power flow: each element (PV, storage, load, grid and EV charger), the
 * connections power flows along, the power unit and how often to refresh. An element the site
 * does not have is null.
 */
public class SiteCurrentPowerFlow {

    /**
     * What the site's load is. Gson matches the constant name; an unrecognised value parses as
     * null.
     */
    public enum LoadType {
        Residential,
        Commercial
    }

    /**
     * Seconds between refreshes.
     */
    @SerializedName("updateRefreshRate")
    @Expose
    private Integer updateRefreshRate;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("connections")
    @Expose
    private List<PowerFlowConnection> connections;
    @SerializedName("PV")
    @Expose
    private PowerFlowElement pvElement;
    @SerializedName("STORAGE")
    @Expose
    private PowerFlowElement.StorageElement storageElement;
    @SerializedName("LOAD")
    @Expose
    private PowerFlowElement.LoadElement loadElement;
    @SerializedName("GRID")
    @Expose
    private PowerFlowElement gridElement;
    @SerializedName("EV_CHARGER")
    @Expose
    private PowerFlowCharger powerFlowCharger;
    @SerializedName("loadType")
    @Expose
    private LoadType loadType;

    public Integer getUpdateRefreshRate() {
        return updateRefreshRate;
    }

    public String getUnit() {
        return unit;
    }

    public List<PowerFlowConnection> getConnections() {
        return connections;
    }

    public PowerFlowElement getPvElement() {
        return pvElement;
    }

    public PowerFlowElement.StorageElement getStorageElement() {
        return storageElement;
    }

    public PowerFlowElement.LoadElement getLoadElement() {
        return loadElement;
    }

    public PowerFlowElement getGridElement() {
        return gridElement;
    }

    public PowerFlowCharger getPowerFLowCharger() {
        return powerFlowCharger;
    }

    public LoadType getLoadType() {
        return loadType;
    }
}
