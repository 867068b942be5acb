/*
 * Validates and exposes a device identity. Static fields hold the latest identity passed to
 * setIdentity, the time it was set and the version of its first PORTIA controller, and are shared
 * by every caller; instances wrap one identity each for serial matching and building an
 * IdentityObject. URL lookup always works on the static identity and stores the chosen base
 * address in the separate com.evnelio.setapp_lib.PortiaManager singleton before reading it back.
 */
package com.evnelio.setapp_lib.device;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.SetappCredentials;
import app.device.Battery2;
import app.device.Controller;
import app.device.DeviceType;
import app.device.Version;
import device.connection.DeviceIdentity;
import com.evnelio.setapp_lib.wifi.IdentityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PortiaManager {
    private DeviceIdentity identity = null;
    public static DeviceIdentity initData = null;
    public static Long initTime = null;
    public static Version portiaInfo = null;

    /**
     * Result of getIdentityObject: valid mirrors the identity's activation flag, devices holds
     * every controller, and gatewayDevices and batteries hold the filtered lists.
     */
    public static class IdentityObject {
        public Boolean valid;
        public List<Controller> devices = new ArrayList<>();
        public List<Controller> gatewayDevices = new ArrayList<>();
        public List<Battery2> batteries = new ArrayList<>();

        public IdentityObject() {
            new ArrayList<>();
        }
    }

    public PortiaManager(DeviceIdentity id) {
        this.identity = id;
    }

    /**
     * Must run before fetchUrl or isFresh return anything useful; it also refreshes portiaInfo.
     */
    public static void setIdentity(DeviceIdentity id) {
        initData = id;
        initTime = System.currentTimeMillis();
        selectPortiaInfo(id);
    }

    public static void reset() {
        initData = null;
        initTime = null;
        portiaInfo = null;
    }

    public static boolean isFresh() {
        // True only within 1000 ms of the last setIdentity call, e.g. set at 5000 and checked at
        // 5999 is fresh, but at 6000 it is not.
        return initData != null && initTime != null && (System.currentTimeMillis() - initTime < 1000);
    }

    public static Version getPortiaInfo() {
        return portiaInfo;
    }

    /**
     * Case-insensitive substring test with the serial quoted literally: identity serial "7E12"
     * matches QR text "x7e12-9"; any null gives false.
     */
    public boolean matchesSerial(String qrSerial) {
        return identity != null &&
                identity.serialNumber != null && qrSerial != null &&
                Pattern.compile(Pattern.quote(identity.serialNumber), Pattern.CASE_INSENSITIVE).matcher(qrSerial).find();
    }

    @Override
    public String toString() {
        return "Device Identity: \t" + (identity != null ? identity.toString() : "");
    }

    /**
     * Valid needs a non-null identity, serial, activation flag and controllers list, and every
     * controller non-null; controllers with a type that are enabled or have a null enabled flag
     * also need major, minor and build set. Typeless or disabled controllers skip the version
     * check, and an empty list passes.
     */
    public static boolean isValid(DeviceIdentity tid) {
        boolean valid = false;

        valid = (tid != null && tid.serialNumber != null &&
                tid.isActivated != null && tid.controllers != null);

        if (valid) {
            valid = true; // check for empty controller object
            for (int i = 0; i < tid.controllers.size(); i++) {
                if (tid.controllers.get(i) == null) {
                    valid = false;
                    break;
                }
                if (tid.controllers.get(i).type != null && (tid.controllers.get(i).enabled == null || tid.controllers.get(i).enabled)) {
                    if (tid.controllers.get(i).version == null
                            || tid.controllers.get(i).version.major == null
                            || tid.controllers.get(i).version.minor == null
                            || tid.controllers.get(i).version.build == null) {
                        valid = false;
                        break;
                    }
                }
            }

        }

        if (!valid) {
            // On failure the serial, SSID and part number from SetappCredentials are logged beside
            // the identity and sent to Crashlytics as a non-fatal exception.
            String qrinfo = "(QR Info= Serial:" + SetappCredentials.getInstance().getSerialNumber() +
                    ", Ssid:" + SetappCredentials.getInstance().getSsid() +
                    ", PN:" + SetappCredentials.getInstance().getPartNumber() + ")";
            String msg = "Identity Invalid: " + String.valueOf(tid) + " " + qrinfo;
            AppLogger.error(msg);
            Crashlytics.logException(new Exception(msg));
        }

        return valid;
    }

    //Implement rules to select which controller is considered the "main controller".
    private static void selectPortiaInfo(DeviceIdentity tid) {
        // Takes the version of the first PORTIA controller; if none exists, or the identity is
        // null, the earlier portiaInfo is kept.
        if (tid != null && tid.controllers != null) {
            for (Controller c : tid.controllers) {
                // DeviceType here is the imported app.device.DeviceType, not this package's enum.
                if (c != null && c.type == DeviceType.PORTIA) {
                    portiaInfo = c.version;
                    break;
                }
            }
        }
    }

    public boolean isIdentityValid() {
        return isValid(identity);
    }

    public static String fetchUrl(String urlType) {
        AppLogger.debug("PortiaManager: fetchURL called for: " + urlType);
        return resolveUrl(urlType, initData);
    }

    public IdentityObject getIdentityObject() {
        AppLogger.debug("getIdentityObject");
        if (identity == null) {
            AppLogger.debug("getIdentityObject: identity null");
            return null;
        }

        // The QR serial from SetappCredentials must contain this identity's serial before the
        // identity is even validated.
        String serial = com.evnelio.setapp_lib.SetappCredentials.getInstance().getSerialNumber();

        if (!matchesSerial(serial)) {
            String msg = "QR:" + serial + ",PORTIA:" + identity.serialNumber;
            AppLogger.error("getIdentityObject Error: Invalid Serial. " + msg);
            return null;
        }

        boolean valid = isIdentityValid();
        if (!valid) {
            AppLogger.debug("getIdentityObject: Not valid.");
            return null;
        }

        IdentityObject iObj = new IdentityObject();
        // Copies isActivated, which isValid has already required to be non-null.
        iObj.valid = identity.isActivated;

        iObj.gatewayDevices = IdentityUtils.getValidControllers(identity.controllers);
        // devices shares the identity's own controllers list rather than a copy.
        iObj.devices = identity.controllers;

        iObj.batteries = IdentityUtils.getValidBatteries(identity.batteries);

        // buildItems and logVersions run on the filtered lists only.
        IdentityUtils.buildItems(iObj.gatewayDevices, iObj.batteries);
        IdentityUtils.logVersions(iObj.gatewayDevices, iObj.batteries);

        return iObj;
    }

    public static String resolveUrl(String urlType, DeviceIdentity tid) {
        // A null tid gives an empty string without touching the stored base URL.
        String url = "";
        String sub = "";

        if (tid != null) {
            // urlType must be non-null here, since switching on a null String throws
            // NullPointerException; an unknown type sets no base and keeps whatever base was
            // stored before.
            switch (urlType) {
                case "HOME_OWNER_STATUS_URL":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.myseBaseUrl);
                    sub = tid.myseStatusSubUrl;
                    break;
                case "HOME_OWNER_COMMUNICATION_URL":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.myseBaseUrl);
                    sub = tid.myseCommunicationSubUrl;
                    break;
                case "HOME_OWNER_EV":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.myseBaseUrl);
                    sub = tid.myseEvsaSetupSubUrl;
                    break;
                case "VIEW_ONLY":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.viewOnlyUrl);
                    break;
                case "STATUS":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.homeUrl);
                    sub = tid.statusUrl;
                    break;
                case "COMMISSIONING":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.homeUrl);
                    break;
                case "MONITORING_ONLY":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.monitoringOnlyBaseUrl);
                    break;
                case "PRE_COMMISSIONING":
                    com.evnelio.setapp_lib.PortiaManager.getInstance().setBaseUrl(tid.preCommissioningBaseUrl);
                    break;
            }
            // The base is read back from the singleton, so the result is the base just stored plus
            // any sub path; VIEW_ONLY and similar cases return the base alone, and an empty base
            // with sub "/s" yields "/s".
            String base = com.evnelio.setapp_lib.PortiaManager.getInstance().getBaseUrl();
            url = TextUtils.isEmpty(base) ? "" : base;
            if (!TextUtils.isEmpty(sub)) {
                url += sub;
            }
        }
        return url;
    }

}
