/*
 * Wraps one device status report, checks that it is complete, and reduces it to a single install
 * state plus a map of file states under readable keys. getStateSnapshot depends on the others: it
 * validates through isValid, then builds keys with getFileStateMap, then tests those keys with
 * hasActivationProcessing and hasConfigurationProcessing, which only recognise the ACTIVATION_n
 * and CONFIGURATION_n names that getFileStateMap produces. Static fields hold one cached status
 * shared by every instance, and that cache counts as fresh for under one second.
 */
package com.evnelio.setapp_lib.device;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import app.chart.ToastHelper;
import app.chart.TranslationManager;
import device.connection.Subsystem;
import device.connection.Status2;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.SetappCredentials;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class StatusTracker {

    /**
     * Time in System.currentTimeMillis units, set by cache and cleared with cachedStatus; hasCache
     * compares against it.
     */
    public static Long cachedTime = null;
    public static Status2 cachedStatus = null;
    /**
     * May be null; every instance method checks for null before reading it.
     */
    private Status2 status = null;

    /**
     * Which state a snapshot gets depends on the order of the checks in getStateSnapshot, not on
     * the order of these constants.
     */
    public enum InstallState{
        IDLE,
        PROCESSING,
        INSTALLING,
        ACTIVATION,
        ERROR,
    };

    /**
     * fileStates is keyed by the names getFileStateMap builds, not by the keys in the status
     * report.
     */
    public static class StateSnapshot{
        public InstallState state;
        public Map<String, Status2.FileState> fileStates;
    }

    public StatusTracker(Status2 status) {
        this.status = status;
    }

    public boolean isValid() {
        return validate(status);
    }

    /**
     * A tracker with a null status equals nothing; otherwise equality is Status2.equals on the
     * wrapped statuses.
     */
    @Override
    public boolean equals(Object obj) {
        return (status == null ? false : (obj instanceof StatusTracker)
                && status.equals(((StatusTracker)obj).status));
    }

    @Override
    public String toString() {
        return "Status: \t" + (status == null ? "" : status.toString());
    }

    /**
     * Returns null for a null or invalid status. An invalid status also triggers validate's
     * logging, crash report and toast.
     */
    public StateSnapshot getStateSnapshot(){
        if(status == null){
            AppLogger.debug("getStatusObject: status null");
            return null;
        }

        if(!isValid()){
            AppLogger.debug("getStatusObject: Not valid.");
            return null;
        }

        StateSnapshot snapshot = new StateSnapshot();

        int progress = (status.totalProgress == null ? 0:status.totalProgress);
        int duration = (status.totalTime == null ? 0:status.totalTime);
        // The map is built before the idle check, so even an IDLE snapshot carries file states.
        snapshot.fileStates = getFileStateMap();

        // An idle upgrade status wins whatever the files report.
        if(status.upgradeStatus == Status2.UpgradeStatus.idle){
            snapshot.state = InstallState.IDLE;
            return snapshot;
        }

        boolean processing = false;
        String processingIdentifier = null;
        int errorCount = 0;
        int missingHashCount = 0;
        int wrongHashCount = 0;

        // Entries with a null value are skipped here, so they count toward the map size but never
        // as errors.
        for(Map.Entry<String, Status2.FileState>entry : snapshot.fileStates.entrySet()){
            Status2.FileState fileState = entry.getValue();
            if(fileState != null){
                if(fileState.fileStatus == Status2.FileStatus.processing){
                    processingIdentifier = entry.getKey();
                    processing = true;
                }else if(fileState.fileStatus == Status2.FileStatus.error){
                    errorCount++;

                    fileState.toString();
                    if(fileState.errorType == Status2.ErrorType.ERR_HASH_VERIFICATION){
                        missingHashCount++;
                    }else if(fileState.errorType == Status2.ErrorType.ERR_HASH_MISSING){
                        missingHashCount++;
                    }else if(fileState.errorType == Status2.ErrorType.ERR_HASH_WRONG_SN){
                        wrongHashCount++;
                    }
                }
            }
        }

        //if all files are on error so go to error page!
        if(errorCount > 0 && errorCount == snapshot.fileStates.size()){
            // Reached only when every file errored, e.g. 3 of 3. With 2 of 3 the method falls
            // through to the activation check. An empty map has errorCount 0 and never gets here.
            snapshot.state = InstallState.ERROR;
            return snapshot;
        }

        // Activation or configuration work outranks other processing: a map with a processing
        // ACTIVATION_0 and a processing inverter file yields ACTIVATION, not INSTALLING.
        if(hasActivationProcessing(snapshot.fileStates) || hasConfigurationProcessing(snapshot.fileStates)){
            snapshot.state = InstallState.ACTIVATION;
            return snapshot;
        }

        if(processing){
            snapshot.state = InstallState.INSTALLING;
            return snapshot;
        }

        // An upgrade in progress with no file currently processing, e.g. all files pending or
        // finished.
        if(status.upgradeStatus == Status2.UpgradeStatus.upgrading){
            snapshot.state = InstallState.PROCESSING;
            return snapshot;
        }

        // Any other non-idle upgrade status with no processing file falls back to IDLE.
        snapshot.state = InstallState.IDLE;
        return snapshot;
    }


    /**
     * Each key is rebuilt from the file's type; the report's own key is ignored. Activation and
     * configuration files are numbered in iteration order (ACTIVATION_0, ACTIVATION_1). Firmware
     * files use the device type name, or the battery key when there is no controller type, and
     * other types use the file type name. Because put replaces, two entries that resolve to the
     * same name, e.g. two unknowns both becoming NONE, leave only the later one. A null status or
     * file map gives an empty map.
     */
    public Map<String, Status2.FileState> getFileStateMap() {
        Map<String, Status2.FileState> map = new HashMap<>();

        if(status != null && status.fileStates != null){
            String activationName;
            int activationIndex = 0;
            String configurationName;
            int configurationIndex = 0;

            for(Map.Entry<String, Status2.FileState>entry : status.fileStates.entrySet()){

                // An empty key is only reported; the loop continues because the key plays no part
                // in naming.
                if (TextUtils.isEmpty(entry.getKey())) {
                    String errorMsg = "initFileStateMap Error: Firmware Filename Received Is Empty.";
                    AppLogger.error(errorMsg);
                    Crashlytics.logException(new Exception(errorMsg + ", Status: " + status.toString()));
                }

                String name = null;

                // Requires a non-null value and fileType, as validate demands; otherwise this
                // throws NullPointerException.
                int typeValue = entry.getValue().fileType.getValue();

                if(typeValue == Subsystem.ACTIVATION.getValue()){

                    activationName = String.format(Locale.getDefault(), "%s_%d", Subsystem.ACTIVATION.name(), activationIndex);
                    activationIndex++;
                    name = activationName;

                }else if(typeValue == Subsystem.CONFIGURATION.getValue()){

                    configurationName = String.format(Locale.getDefault(), "%s_%d", Subsystem.CONFIGURATION.name(), configurationIndex);
                    configurationIndex++;
                    name = configurationName;

                }else if(typeValue == Subsystem.FW_UPGRADE.getValue()){

                    // The controller type is mapped by name onto this package's DeviceType. NONE
                    // and battery types leave name null, so they end up as NONE below.
                    if (entry.getValue().controllerType != null) {
                        app.device.DeviceType type = entry.getValue().controllerType;
                        DeviceType deviceType = DeviceType.parse(type.name());
                        if(deviceType != DeviceType.NONE && !DeviceType.isBatteryType(deviceType)){
                            name = com.evnelio.setapp_lib.wifi.IdentityUtils.toName(deviceType);
                        }
                    } else {
                        // For example hardwareId H1 and serial 123 give BATTERY_H1_123.
                        if (entry.getValue().batteries != null) {
                            name = com.evnelio.setapp_lib.wifi.IdentityUtils.batteryKey(entry.getValue().batteries.hardwareId, entry.getValue().batteries.serialNumber);
                        }
                    }
                }else{
                    name = entry.getValue().fileType.name();
                }

                if(TextUtils.isEmpty(name)){
                    //assign identifier as default.
                    name = DeviceType.NONE.name();
                    AppLogger.debug("(identifier is unknown for: " + entry.getValue().fileType.name() + ")");
                }

                AppLogger.debug("initFileStateMap: adding identifier: " + name + " for: " + entry.getValue().fileType.name());

                map.put(name, entry.getValue());
            }
        }

        return map;
    }


    /**
     * The map must be non-null. A match needs all three: a key containing CONFIGURATION in any
     * case, a CONFIGURATION file type, and processing status.
     */
    public static boolean hasConfigurationProcessing(Map<String, Status2.FileState> fileStateMap){

        for(Map.Entry<String, Status2.FileState> entry : fileStateMap.entrySet()){
            if(isConfigurationFile(entry.getKey())){
                if(entry.getValue() != null){
                    if(entry.getValue().fileType == Subsystem.CONFIGURATION){
                        if(entry.getValue().fileStatus == Status2.FileStatus.processing){
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Same test as hasConfigurationProcessing, applied to activation keys and type.
     */
    public static boolean hasActivationProcessing(Map<String, Status2.FileState> fileStateMap){

        for(Map.Entry<String, Status2.FileState> entry : fileStateMap.entrySet()){
            if(isActivationFile(entry.getKey())){
                if(entry.getValue() != null){
                    if(entry.getValue().fileType == Subsystem.ACTIVATION){
                        if(entry.getValue().fileStatus == Status2.FileStatus.processing){
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * A case-insensitive, literal substring search, so configuration_2 and XCONFIGURATION both
     * match. A null or empty name gives false.
     */
    public static boolean isConfigurationFile(String name){
        if(!TextUtils.isEmpty(name)){
            Pattern p = Pattern.compile(Pattern.quote(Subsystem.CONFIGURATION.name()), Pattern.CASE_INSENSITIVE);
            return p.matcher(name).find();
        }

        return false;
    }

    public static boolean isActivationFile(String name){
        if(!TextUtils.isEmpty(name)){
            Pattern p = Pattern.compile(Pattern.quote(Subsystem.ACTIVATION.name()), Pattern.CASE_INSENSITIVE);
            return p.matcher(name).find();
        }

        return false;
    }


    /**
     * Requires non-null serial, file map and upgrade status, plus a non-null key, type, status and
     * progress on each entry; the loop stops at the first bad entry. An empty file map passes. On
     * failure it logs, sends a crash report that includes the stored serial, SSID and part number,
     * and shows a translated error toast.
     */
    public static boolean validate(Status2 status) {
        boolean valid= (status != null && status.serialNumber != null && status.fileStates != null && status.upgradeStatus != null);
        if (valid) {
            for (Map.Entry<String, Status2.FileState> item : status.fileStates.entrySet()) {
                valid = (item.getKey() != null && item.getValue() != null && item.getValue().fileType != null
                        && item.getValue().fileStatus != null && item.getValue().executionProgress != null);
                if (!valid) {
                    break;
                }
            }
        }

        if (!valid) {
            String qrInfo = "(QR Info= Serial:" + SetappCredentials.getInstance().getSerialNumber()
                    + ", Ssid:" + SetappCredentials.getInstance().getSsid() + ", PN:" + SetappCredentials.getInstance().getPartNumber() + ")";
            String message = "Status Invalid: " + (status != null ? status.toString() : "status null") + " " + qrInfo;
            Crashlytics.logException(new Exception(message));
            AppLogger.error(message);
            ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Unknown_Error"), 1);
        }

        return valid;
    }

    /**
     * Overwrites any earlier cached status and restarts the one-second freshness window.
     */
    public static void cache(Status2 status) {
        cachedStatus = status;
        cachedTime = System.currentTimeMillis();
    }

    public static void clearCache() {
        cachedStatus = null;
        cachedTime = null;
    }

    public static boolean hasCache() {
        // Fresh only below 1000 ms: cached at time t, it is true at t+999 and false at t+1000.
        return (cachedStatus != null) && (cachedTime != null) && (System.currentTimeMillis() - cachedTime < 1000);
    }
}
