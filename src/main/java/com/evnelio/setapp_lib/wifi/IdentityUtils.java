/*
 * Filters and formats the controller and battery lists a device reports about itself.
 * getValidControllers and getValidBatteries drop unusable entries and report unsupported or
 * malformed ones to logging, Google Analytics, Firebase Analytics and Crashlytics. buildItems
 * turns the surviving lists into DeviceRecords, trimming them for one controller version, and
 * logVersions records them for crash reports. toName and batteryKey build the file-state keys that
 * StatusTracker.getFileStateMap uses.
 */
package com.evnelio.setapp_lib.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.device.Battery2;
import app.device.Controller;
import app.device.Version;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.device.DeviceRecord;
import com.evnelio.setapp_lib.device.DeviceType;
import com.evnelio.setapp_lib.device.FirmwareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IdentityUtils {

    // A controller without connection info counts as connected.
    private static boolean isConnected(Controller record) {
        // A null record is never connected.
        return (record != null && (record.connected == null || record.connected));
    }

    /**
     * Controller entries and their controllerType must be non-null; null batteries are skipped.
     * Each list is numbered from 1, and lines are appended with no separator. The combined text
     * replaces the Crashlytics "Current Versions" value on every call.
     */
    public static void logVersions(List<Controller> controllers, List<Battery2> batteries) {
        StringBuilder versionsBuilder = new StringBuilder();

        String versionMsg;

        if (controllers != null) {
            int index = 1;
            AppLogger.debug("GetIdentity: Controllers:");
            for (Controller controller : controllers) {
                versionMsg = "\t(" + index++ + ") " + controller.controllerType.name() + " : " + WifiUtils.formatVersion(controller.version);
                AppLogger.debug(versionMsg);
                versionsBuilder.append(versionMsg);
            }
        }

        if (batteries != null && !batteries.isEmpty()) {
            AppLogger.debug("GetIdentity: Batteries:");
            int index = 1;
            for (Battery2 battery : batteries) {
                if (battery != null) {
                    versionMsg = "\t(" + index++ + ") " + battery.toString();
                    AppLogger.debug(versionMsg);
                    versionsBuilder.append(versionMsg);
                }
            }
        }

        Crashlytics.setString("Current Versions", versionsBuilder.toString());
    }

    /**
     * Keeps source order and returns an empty list for a null source. Battery-typed controllers
     * are dropped silently, and disconnected ones are dropped with a debug log. Types that parse
     * to null or NONE are reported to analytics and Crashlytics, and a missing type is reported to
     * analytics only.
     */
    public static List<Controller> getValidControllers(List<Controller> source) {
        List<Controller> controllers = new ArrayList<>();

        if (source != null) {
            String message;
            for (Controller controller : source) {
                if (controller.controllerType != null && controller.controllerType.name() != null) {
                    DeviceType deviceType = DeviceType.parse(controller.controllerType.name());
                    // This check comes before the connection check, so a battery-typed controller
                    // is skipped without a report even when it is disconnected.
                    if (DeviceType.isBatteryType(deviceType)) {
                        AppLogger.debug("GetValidIdentityControllers: Skipping controller: " + controller.toString());
                        continue;
                    }
                    if (!isConnected(controller)) {
                        AppLogger.debug("GetValidIdentityControllers: Skipping Non Connected controller: " + controller.toString());
                        continue;
                    }

                    if (deviceType == null || deviceType == DeviceType.NONE) {
                        message = "GetValidIdentityControllers: Not Supported controller_type found: " + controller.controllerType.name();
                        AppLogger.error(message);

                        Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("IDENTITY", "Controller Type Not Supported");
                        event.setLabel(controller.controllerType.name());
                        tracker.send(event.build());

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
                        Bundle bundle = new Bundle();
                        bundle.putString("label", controller.controllerType.name());
                        mFirebaseAnalytics.logEvent("Identity_Controller_Not_Supported", bundle);

                        Crashlytics.logException(new Exception(message));
                    } else {
                        controllers.add(controller);
                    }
                } else {

                    // Only reached when the type or its name is null, so the logged value is
                    // normally null.
                    AppLogger.debug("GetValidIdentityControllers: Invalid controller_type found: " + controller.controllerType);

                    Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("IDENTITY", "Invalid Controller type");
                    tracker.send(event.build());

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
                    Bundle bundle = new Bundle();
                    mFirebaseAnalytics.logEvent("Identity_Invalid_Controller_Type", bundle);
                }
            }
        }

        return controllers;
    }

    /**
     * One or more ASCII digits only: 0012 passes, while 12a and the empty string fail.
     */
    private static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && Pattern.compile("[0-9]+").matcher(str).matches();
    }

    /**
     * Controllers come first, then batteries, each in input order. If any PORTIA controller
     * reports major version 4 and minor 4, the whole list is trimmed to core devices; the patch
     * number is ignored, so 4.4.0 and 4.4.9 both trim.
     */
    public static List<DeviceRecord> buildItems(List<Controller> controllers, List<Battery2> batteries) {
        List<DeviceRecord> deviceRecords = new ArrayList<>();

        Version version = null;
        if (controllers != null) {
            for (Controller controller : controllers) {
                // With several PORTIA controllers, the last one's version decides.
                if(controller.controllerType == app.device.DeviceType.PORTIA){
                    version = controller.version;
                }
                FirmwareInfo fWInfo = new FirmwareInfo(controller);
                deviceRecords.add(new DeviceRecord(fWInfo));
            }
        }

        if (batteries != null) {
            for (Battery2 battery : batteries) {
                FirmwareInfo fWInfo = new FirmwareInfo(battery);
                deviceRecords.add(new DeviceRecord(fWInfo));
            }
        }

        //for portia version 4.4, keep only inverter firmwares
        if(version != null && version.major == 4 && version.minor ==4){
            deviceRecords = filterInverterFirmwares(deviceRecords);
        }

        return deviceRecords;
    }

    /**
     * Rejects nulls, explicitly disconnected batteries (a null connected counts as connected),
     * empty hardware id or model, non-digit serials and non-dotted versions. Each rejection is
     * reported under its toString to logs, both analytics services and Crashlytics.
     */
    public static List<Battery2> getValidBatteries(List<Battery2> source) {
        List<Battery2> batteries = new ArrayList<>();

        if (source != null) {
            for (Battery2 battery : source) {
                if (battery == null
                        || (battery.connected != null && !battery.connected)
                        || TextUtils.isEmpty(battery.hardwareId)
                        || TextUtils.isEmpty(battery.model)
                        || !isNumeric(battery.serialNumber)
                        || !isVersionString(battery.version)) {

                    String message = battery == null ? "battery is null" : battery.toString();
                    AppLogger.error(message);

                    Tracker tracker = AnalyticsTracker.getInstance().getTracker();
                    HitBuilders.EventBuilder event = new HitBuilders.EventBuilder("IDENTITY", "Invalid Battery");
                    event.setLabel(message);
                    tracker.send(event.build());

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
                    Bundle bundle = new Bundle();
                    bundle.putString("label", message);
                    mFirebaseAnalytics.logEvent("Identity_Invalid_Battery", bundle);

                    Crashlytics.logException(new Exception(message));

                } else {
                    batteries.add(battery);
                }
            }
        }

        return batteries;
    }

    /**
     * Names of the dropped device types are logged once, comma-joined, and only when something was
     * dropped.
     */
    private static List<DeviceRecord> filterInverterFirmwares(List<DeviceRecord> deviceRecords) {
        List<DeviceRecord> filtered = new ArrayList<>();
        List<String> filteredNames= new ArrayList<>();
        for(DeviceRecord record: deviceRecords){
            if(DeviceType.isCoreDevice(record.getDeviceType())){
                filtered.add(record);
            }else{
                filteredNames.add(record.getDeviceType().name());
            }
        }

        if (!filteredNames.isEmpty())
            AppLogger.debug("Filtering non inverter firmwares for 4.4.*: " + " " + TextUtils.join(",", filteredNames));

        return filtered;
    }


    /**
     * Returns the enum constant name, e.g. NONE gives "NONE".
     */
    public static String toName(DeviceType deviceType){
        String name = deviceType.name();
        return name;
    }


    /**
     * Gives BATTERY_<hardwareId>_<SN>; String.format writes a null argument as "null".
     */
    public static String batteryKey(String hardwareId, String SN){
        return String.format("%s_%s_%s", DeviceType.BATTERY.name(), hardwareId, SN);
    }


    /**
     * Dot-separated digit groups: 1 and 1.2.3 match, while 1., .1, 1.a and the empty string do
     * not.
     */
    public static boolean isVersionString(String version) {
        return !TextUtils.isEmpty(version) && Pattern.compile("^\\d+(\\.\\d+)*$").matcher(version).matches();
    }
}
