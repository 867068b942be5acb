/*
 * Scales watt and watt-hour readings by powers of 1000 for display, choosing from kW/kWh up to
 * PW/PWh, and formats numbers in the locale from SettingsPrefs with at most two fraction digits.
 * Each method computes the exponent as floor(log base 1000 of value), so 2500 gives 1 (kilo) and
 * 1,500,000 gives 2 (mega). Values below 1000, including zero and negatives, stay unscaled in W or
 * Wh.
 */
package com.evnelio.common.utils;

import java.text.NumberFormat;

import app.core.AppSession;
import app.chart.SettingsPrefs;

public class UnitFormatter {

    public static String getUnitLabel(float value, boolean isPower) {
        NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext())).setMaximumFractionDigits(2);

        String energy[] = {"kWh", "MWh", "GWh", "TWh", "PWh"};
        String power[] = {"kW", "MW", "GW", "TW", "PW"};
        // Unlike getUnitSymbol, the small-value labels here start with a space.
        if (value < 1000)
            return (isPower ? " W" : " Wh");
        double dValue = value;
        // The exponent is capped at five, the array length, so values of 10^18 and above are still
        // labelled PW or PWh; the label index is exp - 1 because index 0 already holds the kilo
        // unit.
        int exp = (int) (Math.log(dValue) / Math.log(1000));
        if(isPower) {
            if (exp > power.length)
                exp = power.length;
        }
        else {
            if (exp > energy.length)
                exp = energy.length;
        }

        return  (isPower ? power[exp-1] : energy[exp-1]);
    }

    public static String formatWithUnit(float value,boolean isPower) {
        NumberFormat nf = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        nf.setMaximumFractionDigits(2);

        String energy[] = {"kWh", "MWh", "GWh", "TWh", "PWh"};
        String power[] = {"kW", "MW", "GW", "TW", "PW"};
        if (value < 1000)
            return String.format("%s %s", nf.format(value),(isPower ? " W" : " Wh"));
        double dValue = value;
        int exp = (int) (Math.log(dValue) / Math.log(1000));
        if(isPower) {
            if (exp > power.length)
                exp = power.length;
        }
        else {
            if (exp > energy.length)
                exp = energy.length;
        }

        // For example 1,234,567 divided by 1000^2 is 1.234567, printed as "1.23 MW" in an English
        // locale; if the cap applies, 2e18 becomes "2,000 PW".
        return String.format("%s %s", nf.format(dValue / Math.pow(1000, exp)), (isPower ? power[exp-1] : energy[exp-1]));
    }

    public static String formatValue(float value,boolean isPower) {
        NumberFormat nf = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        nf.setMaximumFractionDigits(2);

        String energy[] = {"kWh", "MWh", "GWh", "TWh", "PWh"};
        String power[] = {"kW", "MW", "GW", "TW", "PW"};
        if (value < 1000)
            return String.format("%s", nf.format(value));
        double dValue = value;
        int exp = (int) (Math.log(dValue) / Math.log(1000));
        if(isPower) {
            if (exp > power.length)
                exp = power.length;
        }
        else {
            if (exp > energy.length)
                exp = energy.length;
        }

        // Same scaling as formatWithUnit but without the unit; pair it with getUnitSymbol or
        // getUnitLabel to get the label.
        return String.format("%s", nf.format(dValue / Math.pow(1000, exp)));
    }

    /**
     * isPower does not change the result: 2500 gives 1000 and 3,000,000 gives 1,000,000, the same
     * divisor formatValue uses for those values.
     */
    public static long getUnitDivisor(float value, boolean isPower) {
        if (value < 1000) return 1;

        double dValue = value;
        int exp = (int) (Math.log(dValue) / Math.log(1000));

        return (long) Math.pow(1000, exp);
    }

    public static String getUnitSymbol(float value, boolean isPower) {
        String energy[] = {"kWh", "MWh", "GWh", "TWh", "PWh"};
        String power[] = {"kW", "MW", "GW", "TW", "PW"};
        // Plain symbols with no leading space: 999.9 gives "W" and 1000 gives "kW".
        if (value < 1000)
            return (isPower ? "W" : "Wh");
        double dValue = value;
        int exp = (int) (Math.log(dValue) / Math.log(1000));
        if(isPower) {
            if (exp > power.length)
                exp = power.length;
        }
        else {
            if (exp > energy.length)
                exp = energy.length;
        }

        return  (isPower ? power[exp-1] : energy[exp-1]);
    }
}
