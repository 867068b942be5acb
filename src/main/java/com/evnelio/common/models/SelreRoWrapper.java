package com.evnelio.common.models;

import android.text.TextUtils;

import com.evnelio.common.models.selreRo.SelreRo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The chargers of a load-devices response, grouped by device type (site chargers and standalone
 * chargers). A type the response leaves out is null.
 */
public class SelreRoWrapper {

    @SerializedName("EV_CHARGER")
    @Expose
    private List<SelreRo> evChargers;
    @SerializedName("EV_CHARGER_SA")
    @Expose
    private List<SelreRo> standaloneEvChargers;

    /**
     * Returns the first charger of either type with this serial number, or null if there is none.
     */
    public SelreRo getSelreRoBySerial(String serialNumber) {
        SelreRo found = findBySerial(evChargers, serialNumber);
        return found != null ? found : findBySerial(standaloneEvChargers, serialNumber);
    }

    /**
     * The site's chargers of both types, site chargers first.
     */
    public List<SelreRo> getChargers() {
        List<SelreRo> chargers = new ArrayList<>();
        if (evChargers != null) {
            chargers.addAll(evChargers);
        }
        if (standaloneEvChargers != null) {
            chargers.addAll(standaloneEvChargers);
        }
        return chargers;
    }

    private static SelreRo findBySerial(List<SelreRo> chargers, String serialNumber) {
        if (chargers == null) {
            return null;
        }
        for (SelreRo charger : chargers) {
            if (charger != null && TextUtils.equals(charger.getSerialNumber(), serialNumber)) {
                return charger;
            }
        }
        return null;
    }
}
