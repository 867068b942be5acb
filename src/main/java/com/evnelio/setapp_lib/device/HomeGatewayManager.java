/*
 * Process-wide registry of scanned gateways and repeaters, reached through a lazily created
 * singleton. Scanned HomeGatewayData objects are checked by containsDevice during validation, then
 * added or removed per DeviceKind, and toJson serializes the collected set according to the scan
 * mode. clear empties the lists and resets mode and input so a new scan starts from scratch. Only
 * getInstance is synchronized; the lists themselves are plain ArrayLists.
 */
package com.evnelio.setapp_lib.device;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnelio.common.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class HomeGatewayManager {
    private static HomeGatewayManager instance;

    List<HomeGatewayData> gateways = new ArrayList<>();
    List<HomeGatewayData> repeaters = new ArrayList<>();
    private ScanMode scanMode;
    private HomeGatewayInput inputObject;

    synchronized public static HomeGatewayManager getInstance() {
        if (instance == null) {
            instance = new HomeGatewayManager();
        }
        return instance;
    }

    /**
     * Ordinals double as product type numbers: GATEWAY is 0 and REPEATER is 1, so reordering
     * breaks validate and containsDevice.
     */
    public enum DeviceKind {
        GATEWAY, REPEATER;
    }

    public enum ScanMode {
        HOME_GATEWAY, HOME_GATEWAY_AND_REPEATERS;
    }

    public void setScanMode(ScanMode mode) {
        AppLogger.debug("Gateway Scan Mode Is Set To: " + mode.name());
        scanMode = mode;
    }

    /**
     * Removes the first entry that equals the device under HomeGatewayData.equals; null does
     * nothing.
     */
    public void removeDevice(DeviceKind deviceKind, HomeGatewayData device) {

        if (device != null) {
            if (deviceKind == DeviceKind.GATEWAY) {
                gateways.remove(device);
            } else if (deviceKind == DeviceKind.REPEATER) {
                repeaters.remove(device);
            }
        }
    }

    public HomeGatewayInput getInputObject() {
        return inputObject;
    }

    public ScanMode getScanMode() {
        // Defaults lazily to HOME_GATEWAY; toJson reads the field directly, so it returns null
        // until this or setScanMode has been called.
        if (scanMode == null) {
            scanMode = ScanMode.HOME_GATEWAY;
        }
        return scanMode;
    }


    public boolean hasGateways() {
        return !gateways.isEmpty();
    }

    public boolean hasSingleRepeater() {
        return repeaters != null && repeaters.size() == 1;
    }

    public void clear() {
        if (gateways != null) {
            gateways.clear();
        }
        if (repeaters != null) {
            repeaters.clear();
        }
        scanMode = null;
        inputObject = null;
    }


    public String toJson() {
        String json = null;

        // A new Gson ignores @Expose, so scanError is written too when set, while null fields are
        // omitted.
        if (scanMode != null) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = new JsonObject();
                for (HomeGatewayData hgd : gateways) {
                    JsonElement gw = gson.toJsonTree(hgd);
                    jsonObject.add("gateway", gw);
                }

                // Repeaters go out as a JSON array only in HOME_GATEWAY_AND_REPEATERS mode and
                // only when at least one was added.
                if (scanMode == ScanMode.HOME_GATEWAY_AND_REPEATERS && !repeaters.isEmpty()) {
                    JsonElement array = gson.toJsonTree(repeaters);
                    jsonObject.add("repeaters", array);
                }
                json = jsonObject.toString();
                AppLogger.debug("HomeGateway Json: " + json + " (current mode: " + scanMode.name() + " )");
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.debug("SETAPP_webHgIsReady Exception: " + e.getMessage());
            }
        }
        return json;
    }

    public boolean containsDevice(HomeGatewayData hgd) {
        boolean contains = false;
        if (hgd != null) {
            // productType must be decimal text, or Integer.valueOf throws NumberFormatException;
            // numbers other than 0 and 1 give false.
            int prodtype = Integer.valueOf(hgd.productType);
            if (prodtype == DeviceKind.GATEWAY.ordinal()) {
                for (HomeGatewayData d : gateways) {
                    if (d.equals(hgd)) {
                        contains = true;
                        break;
                    }
                }
            } else if (prodtype == DeviceKind.REPEATER.ordinal()) {
                for (HomeGatewayData d : repeaters) {
                    if (d.equals(hgd)) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    public void addDevice(DeviceKind deviceKind, HomeGatewayData device) {
        // Null devices are ignored and duplicates are not rejected here; validate performs that
        // check through containsDevice.
        if (device != null) {
            if (deviceKind == DeviceKind.GATEWAY) {
                gateways.add(device);
            } else if (deviceKind == DeviceKind.REPEATER) {
                repeaters.add(device);
            }
        }
    }

    /**
     * Returns null on malformed JSON after logging the error.
     */
    public static HomeGatewayInput parseInput(String json) {
        try {
            return new Gson().fromJson(json, HomeGatewayInput.class);
        }
        catch (Exception e) {
            AppLogger.debug("Failed to parse HomeGatewayInputObject: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public void setInputObject(HomeGatewayInput input) {
        this.inputObject = input;
    }
}
