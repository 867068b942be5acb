/*
 * Enumerates the device kinds and maps free-form firmware type strings onto them. Declaration
 * order matters, because DeviceRecord sorts by ordinal. Two predicates group the kinds into core
 * devices and battery-like devices.
 */
package com.evnelio.setapp_lib.device;

import android.text.TextUtils;

import java.util.regex.Pattern;

public enum DeviceType {
    PORTIA("PORTIA"),
    DSP1("DSP1"),
    DSP2("DSP2"),
    BOOSTER("BOOSTER"),
    FOUR_BOX("FOUR_BOX"),
    CAN_P_CB("CAN_P_CB"),
    JAPAN_AC_SOCKET("JAPAN_AC_SOCKET"),
    EVSE("EVSE"),
    METER("METER"),
    BUI("BUI"),
    BATTERY("BATTERY"),
    SE_DCDC("SE_DCDC"),
    LG_DCDC("LG_DCDC"),
    LG_BMS("LG_BMS"),
    NONE("NONE");

    /**
     * The string argument is not stored; name() supplies each constant's text.
     */
    private DeviceType(final String s) {
    }

    public static DeviceType parse(String s) {
        // TextUtils.isEmpty covers both null and empty input, so both give NONE.
        if (android.text.TextUtils.isEmpty(s)){
            return NONE;
        }
        if (PORTIA.name().equalsIgnoreCase(s)) {
            return PORTIA;
        }
        // DSP1 and DSP2 match anywhere in the string, ignoring case, and are tested before the
        // exact matches, so "xdsp1y" gives DSP1 and a string containing both names gives DSP1.
        if (Pattern.compile(Pattern.quote(DSP1.name()), Pattern.CASE_INSENSITIVE).matcher(s).find()) {
            return DSP1;
        }
        if (Pattern.compile(Pattern.quote(DSP2.name()), Pattern.CASE_INSENSITIVE).matcher(s).find()) {
            return DSP2;
        }
        // "DSP3" is accepted as an alias for FOUR_BOX.
        if (FOUR_BOX.name().equalsIgnoreCase(s) || "DSP3".equalsIgnoreCase(s)) {
            return FOUR_BOX;
        }
        if (BOOSTER.name().equalsIgnoreCase(s)) {
            return BOOSTER;
        }
        if (JAPAN_AC_SOCKET.name().equalsIgnoreCase(s)) {
            return JAPAN_AC_SOCKET;
        }
        if (CAN_P_CB.name().equalsIgnoreCase(s)) {
            return CAN_P_CB;
        }
        if (METER.name().equalsIgnoreCase(s)) {
            return METER;
        }
        if (EVSE.name().equalsIgnoreCase(s)) {
            return EVSE;
        }
        if (BUI.name().equalsIgnoreCase(s)) {
            return BUI;
        }

        if (SE_DCDC.name().equalsIgnoreCase(s)) {
            return SE_DCDC;
        }
        if (LG_DCDC.name().equalsIgnoreCase(s)) {
            return LG_DCDC;
        }
        if (LG_BMS.name().equalsIgnoreCase(s)) {
            return LG_BMS;
        }
        // A case-sensitive prefix test: "BATTERY_2" gives BATTERY, but "battery" falls through to
        // NONE.
        if (s.startsWith(BATTERY.name())) {
            return BATTERY;
        }
        return NONE;
    }

    /**
     * Null gives false, as does any kind outside the seven listed.
     */
    public static boolean isCoreDevice (DeviceType dt) {
        if (dt == null) {
            return false;
        }
        return (dt == PORTIA || dt == DSP1 || dt == DSP2 || dt == FOUR_BOX ||
                dt == BOOSTER || dt == JAPAN_AC_SOCKET || dt == CAN_P_CB);
    }

    public static boolean isBatteryType(DeviceType dt) {
        if (dt == null) {
            return false;
        }
        return (dt == BATTERY || dt == LG_DCDC || dt == LG_BMS);
    }

}
