package com.evnelio.layout.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Energy units of the layout map (conversion to watt-hours and back to a readable unit), text
 * fitting for the drawn labels, and the Advantedge optimizer names with their marker colour.
 */
public class EnergyUnitUtils {

    private static final String[] UNITS = {"Wh", "kWh", "MWh", "GWh", "TWh"};

    /**
     * Measured in place of an empty sample, so the bounds get the height of a typical value.
     */
    private static final String SIZE_SAMPLE = "000.0";

    /**
     * Used while no valid colour has been set, for example before remote config answers.
     */
    private static final String DEFAULT_COLOR_HEX = "F57C00";

    private static List<String> unitNames;

    private static String colorHex;

    private EnergyUnitUtils() {
    }

    /**
     * Steps the text size down from size until the sample fits in maxWidth x maxHeight, or size 1
     * is reached. bounds receives the sample's bounds at the returned size, and the paint is left
     * at that size. An empty sample is measured as a short number.
     */
    public static int fitTextSize(Paint paint, String sample, int size, Rect bounds, double maxWidth, double maxHeight) {
        String text = TextUtils.isEmpty(sample) ? SIZE_SAMPLE : sample;
        int fitted = Math.max(size, 1);
        paint.setTextSize(fitted);
        paint.getTextBounds(text, 0, text.length(), bounds);
        while (fitted > 1 && (bounds.width() > maxWidth || bounds.height() > maxHeight)) {
            fitted--;
            paint.setTextSize(fitted);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return fitted;
    }

    /**
     * Converts an amount in the given unit (Wh, kWh, MWh, GWh or TWh, any case) to watt-hours. An
     * unknown or missing unit leaves the amount as it is.
     */
    public static float toWattHours(String units, float energy) {
        if (units == null) {
            return energy;
        }
        String unit = units.trim();
        float factor = 1;
        for (String known : UNITS) {
            if (known.equalsIgnoreCase(unit)) {
                return energy * factor;
            }
            factor *= 1000;
        }
        return energy;
    }

    /**
     * Picks the largest unit that keeps the value at 1 or more: 1500 gives ("kWh", 1.5) and 800
     * gives ("Wh", 800). first is the unit and second the value in it.
     */
    public static Pair<String, Float> formatEnergy(float wattHours) {
        float value = wattHours;
        int index = 0;
        while (Math.abs(value) >= 1000 && index < UNITS.length - 1) {
            value /= 1000;
            index++;
        }
        return new Pair<>(UNITS[index], value);
    }

    /**
     * The serial numbers of the site's Advantedge optimizers, or null when none were loaded.
     */
    public static List<String> getUnitNames() {
        return unitNames;
    }

    public static void setUnitNames(List<String> names) {
        unitNames = names == null ? null : new ArrayList<>(names);
    }

    /**
     * Drops the names of the previous site.
     */
    public static void resetUnitNames() {
        unitNames = null;
    }

    /**
     * Takes the marker colour as hex digits, with or without a leading "#".
     */
    public static void setColorHex(String hex) {
        colorHex = hex;
    }

    /**
     * The marker colour as 6 or 8 hex digits without "#", ready for Color.parseColor("#" + ...).
     * Falls back to the default colour when none or an invalid one was set.
     */
    public static String getValidColorHex() {
        if (colorHex != null) {
            String hex = colorHex.trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            if ((hex.length() == 6 || hex.length() == 8) && hex.matches("[0-9a-fA-F]+")) {
                return hex.toUpperCase(Locale.US);
            }
        }
        return DEFAULT_COLOR_HEX;
    }
}
