/*
 * Static helpers for the setup flow. Most of them query the system wifi, connectivity and location
 * services through the shared AppSession context. They answer whether the phone is on wifi, on the
 * target SSID or on another network, and they disconnect and forget saved networks, read the
 * gateway address, turn version strings into comparable numbers, and run the camera, location and
 * wifi-state permission request. With the simulation server setting on, the SSID checks report a
 * connection and disconnectAndCleanNetworks does nothing. Below Android Q the connection checks
 * also require isWifiEnabledAndConnected, while on Q and later they rely on the transport or SSID
 * alone.
 */
package com.evnelio.setapp_lib.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.SetappCredentials;
import com.evnelio.setapp_lib.AppSettings;
import com.evnelio.setapp_lib.WifiConnector;

import app.core.AppSession;
import app.chart.AnalyticsTracker;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.device.Version;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiUtils {

    /**
     * Keeps the unknown-SSID report to Crashlytics at once per process; later occurrences are only
     * logged.
     */
    private static boolean unknownSsidReported = false;

    //verifies that active connection is WIFI
    public static boolean isActiveNetworkWifi(ConnectivityManager cm) {
        if(cm == null){
            return false;
        }

        // On M and later cellular is checked first, so a network that reports both transports
        // counts as not wifi. A null capabilities object gives false. Older versions fall back to
        // the NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

            if (networkCapabilities != null) {
                if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    AppLogger.debug("       IsNetworkTypeWifi: NetworkType -> Cellular");
                    return false;
                }
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    AppLogger.debug("       IsNetworkTypeWifi: NetworkType -> WIFI");
                    return true;
                }
            }

        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
            }
        }
        return false;
    }

    // check if string is actually a number..
    public static boolean isNumeric(String str) {
        // Accepts an optional minus, digits and an optional fraction: "-12.5" and "7" match, while
        // "+3", "1." and ".5" do not. A null argument throws NullPointerException.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

        public static void logInvalidSerial(String portiaSerialNumber) {
        // The label pairs the scanned serial with the one passed in, for example
        // "QR:<scanned>,PORTIA:<reported>". The same label goes to the log, to a Google Analytics
        // SCAN event and to a Firebase event.
        String qrPortiaSerials = "QR:" + SetappCredentials.getInstance().getSerialNumber() + ",PORTIA:" + portiaSerialNumber;
        AppLogger.error("Error: Invalid Serial. "+qrPortiaSerials);
        com.google.android.gms.analytics.Tracker tracker = AnalyticsTracker.getInstance().getTracker();
        // Build and send an Event.
        com.google.android.gms.analytics.HitBuilders.EventBuilder event = new com.google.android.gms.analytics.HitBuilders.EventBuilder("SCAN", "Invalid Serial Number");
        event.setLabel(qrPortiaSerials);
        tracker.send(event.build());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppSession.getInstance().getContext());
        Bundle params = new Bundle();
        params.putString("label", qrPortiaSerials);
        mFirebaseAnalytics.logEvent("Scan_Invalid_Serial_Number", params);
    }

    // extracts Portia address from gateway address
    public static String getGatewayAddress() {

        final Context context = AppSession.getInstance().getContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String gateway=null;

        if (wifiManager!=null) {
           // The DHCP gateway int holds the lowest octet in its low byte, and intToInetAddress
           // reads it that way; 0x0101A8C0 becomes 192.168.1.1.
           InetAddress networkPortalAddress = intToInetAddress(wifiManager.getDhcpInfo().gateway);
           if (isUsableAddress(networkPortalAddress)) gateway = networkPortalAddress.getHostAddress();
        }

        // Returns null when there is no WifiManager or the gateway is not usable. Otherwise the
        // address gets ServerConfig.httpPrefix added if missing.
        if (gateway!=null) {
            if (!gateway.startsWith(ServerConfig.httpPrefix)) {
                gateway = ServerConfig.httpPrefix + gateway;
            }
            if (gateway.endsWith(ServerConfig.portSuffix)) {
                // replace removes every occurrence of portSuffix, not only the trailing one.
                gateway = gateway.replace(ServerConfig.portSuffix, "");
            }
        }
        return gateway;
    }

    public static boolean isWifiEnabledAndConnected(){
        final Context context = AppSession.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiOn = false;
        if(null != wifiMgr && null != cm) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Needs an active network that is connected plus wifi switched on. It does not check
            // that the active network is the wifi one; callers pair it with isActiveNetworkWifi
            // for that.
            wifiOn =  null != networkInfo && wifiMgr.isWifiEnabled() && networkInfo.isConnected();
        }
        return wifiOn;
    }


    public static boolean isWifiConnectionActive() {
        ConnectivityManager cm = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            boolean isTransportActiveWifi = WifiUtils.isActiveNetworkWifi(cm);
            // Below Q both the transport check and the enabled-and-connected check must pass; from
            // Q on only the transport is checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return isTransportActiveWifi && isWifiEnabledAndConnected();
            }
            else {
                return isTransportActiveWifi;
            }
        }
        return false;
    }

    //verifies that SSID is SEDG
    public static boolean isConnectedToSedgWifi(){

        // In simulation mode the check is skipped so the flow can run without the device's
        // network.
        if(AppSettings.getInstance().isSimulationServer()){
            return true;
        }

        WifiManager wifiMgr = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A substring match, so the quotes that getSSID may put around the name do not matter.
            boolean isSsidActiveWifi = wifiInfo != null && wifiInfo.getSSID().contains("SEDG-");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return isSsidActiveWifi && isWifiEnabledAndConnected();
            }
            else {
                return isSsidActiveWifi;
            }
        }

        return false;
    }


    // checks if connected to wifi with the correct target SSID.
    public static boolean isConnectedToTargetWifi() {

        if(AppSettings.getInstance().isSimulationServer()){
            return true;
        }

        WifiManager wifiManager = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // A network id of -1 means no network is set up for this connection, and COMPLETED
                // means association has finished; both are needed before the SSID is trusted.
                boolean isSsidActiveWifi = wifiInfo.getNetworkId() != -1 &&
                        wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    isSsidActiveWifi = isSsidActiveWifi && isWifiEnabledAndConnected();
                }
                boolean connectedToTargetSSID = false;
                // ssidEquals strips quotes, so a quoted SSID from WifiInfo still matches the plain
                // stored one.
                if (isSsidActiveWifi && ssidEquals(wifiInfo.getSSID(), SetappCredentials.getInstance().getSsid())) {
                    connectedToTargetSSID = true;
                }
                String ssidFromWifiInfo = wifiInfo.getSSID();
                // Some devices return a placeholder containing "unknown ssid" instead of the name,
                // typically without location access; such a connection never counts as the target.
                if (isSsidActiveWifi && !TextUtils.isEmpty(ssidFromWifiInfo) && ssidFromWifiInfo.contains("unknown ssid")) {
                    AppLogger.debug("Unknown SSID returned by WifiManager.");
                    if (!unknownSsidReported) {
                        unknownSsidReported = true;
                        Crashlytics.logException(new Exception("Unknown SSID returned by WifiManager."));
                    }
                }
                // Called only for its debug log of the wrong SSID; its result is not used here.
                isConnectedToWrongWifi();
                return connectedToTargetSSID;
            }
        }
        return false;
    }

    public static boolean isConnectedToWrongWifi(){
        WifiManager wifiManager = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Every condition must hold, so an unknown or empty SSID, no stored target, wifi off
            // or an unfinished association all give false rather than "wrong network".
            if (wifiInfo != null && wifiManager.isWifiEnabled() && !TextUtils.isEmpty(SetappCredentials.getInstance().getSsid()) && !TextUtils.isEmpty(wifiInfo.getSSID()) && !wifiInfo.getSSID().contains("unknown ssid") &&
                    wifiInfo.getNetworkId() != -1 && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED &&
                    !ssidEquals(wifiInfo.getSSID(), SetappCredentials.getInstance().getSsid())) {
                AppLogger.debug("Currently connected to the wrong WIFI. Current SSID: " + wifiInfo.getSSID());
                return true;
            }
        }
        return false;
    }


    //Check if location services enabled.
    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) AppSession.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is queried separately and exceptions are swallowed, so a failing provider,
        // or a null LocationManager, counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled || network_enabled) {
            return true;
        }
        return false;
    }

    public static boolean isMobileDataConnected() {

        ConnectivityManager connManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            // Mirrors isActiveNetworkWifi, but for cellular. On M and later a network with both
            // transports counts as mobile here, and null capabilities give false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());

                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            } else {
               //noinspection deprecation
               NetworkInfo info = connManager.getActiveNetworkInfo();
                if (info != null) {
                    return info.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
        return false;
    }

    public static boolean isTargetSsidBroadcasting() {

        WifiManager wifiManager = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            // Reads only the results of the last scan and does not start one, so stale or empty
            // results give false until startWifiScan has completed.
            List<ScanResult> scanResults = wifiManager.getScanResults();

            if (scanResults != null) {

                if (scanResults.isEmpty()) {
                    AppLogger.debug("IsSSIDBroadcasting: scanResults is empty..");
                }

                for (int i=0; i<scanResults.size(); i++) {
                    ScanResult result = scanResults.get(i);
                    // Compared with plain equals, with no quote stripping and no null check on the
                    // stored SSID.
                    if (result.SSID.equals(SetappCredentials.getInstance().getSsid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void startWifiScan() {
        try {
            AppLogger.debug("       WifiManager startScanning for wifi networks...");
            WifiManager wifiMgr = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr) {
                // The logged value is the boolean from startScan. Any exception is reported to
                // Crashlytics and swallowed, so callers never see a failure.
                AppLogger.debug("       WifiManager startScanning Response: " + wifiMgr.startScan());
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            AppLogger.error("       WifiManager startScan failed : " + ex.getMessage());
        }
    }

    public static void disconnectInBackground() {
        // Each call starts a new unjoined thread, so callers cannot tell when the disconnect has
        // finished.
        new Thread() {
            @Override
            public void run() {
                disconnectAndCleanNetworks();
            }
        }.start();
    }

    private static boolean ssidEquals(String left, String right) {
        // Null on either side is never equal.
        if(left == null || right == null){
            return false;
        }

        // remove possible quotations around SSID's
        left = left.replace("\"", "");
        // All double quotes are removed, so "\"SEDG-1\"" and "SEDG-1" compare equal.
        right = right.replace("\"", "");

        return TextUtils.equals(left, right);
    }

    public static void disconnectAndCleanNetworks(){

        if (AppSettings.getInstance().isSimulationServer()) {
            AppLogger.debug("skipping Disconnect in simulation mode");
            return;
        }

        // On Android 10 and later the connection is owned by WifiConnector, so it is unregistered
        // there first.
        if (WifiConnector.isAndroid10OrLater()) {
            WifiConnector.unregister();
        }

        try {
            WifiManager wifiManager = (WifiManager) AppSession.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                AppLogger.debug("DisconnectAndCleanSavedNetwork: Trying to disconnect from existing wifi network to allow for auto connect to new wifi.");

                // Without fine location the method returns before any disconnect, so neither the
                // removal nor the disconnect happens.
                if (ContextCompat.checkSelfPermission(AppSession.getInstance().getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AppLogger.error("unable to getConfiguredNetworks,  ACCESS_FINE_LOCATION permission not granted.");
                    return;
                }

                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks != null) {
                    // Removes every saved network with a non-null SSID; the results of
                    // removeNetwork are ignored.
                    for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                        if (null != wifiConfiguration.SSID) {
                            wifiManager.removeNetwork(wifiConfiguration.networkId);
                        }
                    }
                }

                // Up to three disconnect attempts, stopping at the first that reports success; if
                // all three fail, nothing further is done.
                for (int i=0; i<3 ; i++) {
                    if (wifiManager.disconnect()) {
                        AppLogger.debug("DisconnectAndCleanSavedNetwork: wifi disconnected.");
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            AppLogger.debug("DisconnectAndCleanSavedNetwork Exception: " + ex.getMessage());
        }
    }

    public static InetAddress intToInetAddress(int hostAddress) {
        // Little-endian order: the low byte becomes the first octet.
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal length, and this array always has 4 bytes.
            throw new AssertionError();
        }
    }

    private static boolean isUsableAddress(InetAddress address) {
        // Rejects null addresses and any whose text contains ServerConfig.anyAddress.
        return address != null
                && address.getHostAddress() != null
                && ! address.getHostAddress().contains(ServerConfig.anyAddress);
    }

    //Format Portia Version.
    public static String formatVersion(Version version) {
        // Fields are joined with dots, for example major 4, minor 12, build 35 gives "4.12.35".
        return version.major + "." + version.minor + "." + version.build;
    }

    public static long versionStringToLong(String version) {
        // A null or empty string gives 0, which sorts below any real version.
        if (TextUtils.isEmpty(version)) {
            return 0;
        }

        // At least three dot-separated integers are required. Fewer parts throw
        // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException, while extra
        // parts are ignored.
        String[] versionArr = version.split("\\.");

        Integer major = Integer.parseInt(versionArr[0]);
        Integer minor = Integer.parseInt(versionArr[1]);
        Integer build = Integer.parseInt(versionArr[2]);

        return versionToLong(major, minor, build);
    }

    public static long versionToLong(Integer major, Integer minor, Integer build) {
        // Packs the fields into decimal slots: 4.12.35 gives 40000000000 + 1200000 + 35 =
        // 40001200035. Order is kept only while minor and build stay below 100000.
        return (long)(Math.pow(10,10) * major + Math.pow(10,5) * minor + build);
    }

    //Check and Request permissions from the user for Camera and Location Services.
    public static boolean checkAndRequestPermissions(final Activity hostActivity) {
        // Returns true only when all four permissions are already granted.
        if (hostActivity == null) {
            return false;
        }

        int permissionCamera = ContextCompat.checkSelfPermission(hostActivity, android.Manifest.permission.CAMERA);
        int permissionLocationCoarse = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionLocationFine = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionACCESS_WIFI_STATE = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_WIFI_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionLocationCoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionLocationFine != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (permissionACCESS_WIFI_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The request is asynchronous; its answer arrives with request code 55, which
            // onPermissionsResult checks, so the two values must stay equal.
            ActivityCompat.requestPermissions(hostActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 55);
            return false;
        }
        return true;
    }

    public static void onPermissionsResult(int requestCode, final String permissions[], int[] grantResults, final Activity hostActivity, final Refreshable refreshable){
        if (requestCode != 55) {
            return;
        }

        //init map for permission response results.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        perms.put(android.Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);

        // An empty grantResults, as when the request was interrupted, does nothing at all.
        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // Assumes permissions and grantResults have the same length, as the platform
                // delivers them.
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // all permissions granted.
                AppLogger.debug("all permissions were granted");
                refreshable.refresh();

            } else {
                AppLogger.debug("Some permissions are not granted ask again ");

                // With no rationale for any permission, the user has chosen "don't ask again", so
                // only a toast pointing to settings is shown. Otherwise a dialog lets the user ask
                // again or leave the activity.
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, android.Manifest.permission.CAMERA) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, android.Manifest.permission.ACCESS_WIFI_STATE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, android.Manifest.permission.ACCESS_FINE_LOCATION))) {

                    // Shouldn't show rationale
                    // User has checked "Don't ask again" and denied permission

                    String message = TranslationManager.getInstance().translate("API_Activator_Go_To_Settings_And_Enable_Permissions");
                    ToastHelper.getInstance().showToastIfActive(message, Toast.LENGTH_LONG, false);

                } else {
                    //User has denied permission but not checked "Don't ask again"
                    String alertMessage = TranslationManager.getInstance().translate("API_Activator_Permissions_Required");
                    AndroidUiUtils.showConfirmDialog(alertMessage,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Prompt permissions again.
                                            WifiUtils.checkAndRequestPermissions(hostActivity);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // User select no.
                                            if (hostActivity != null && !hostActivity.isFinishing()) {
                                                // Declining closes the host activity, since the flow
                                                // cannot continue without these permissions.
                                                hostActivity.finish();
                                            }
                                            break;
                                    }
                                }
                            }, hostActivity);
                }
            }
        }
    }

    //True if the system has a flash light, false otherwise.
    public static boolean hasCameraFlash() {
        // Returns false when there is no context or package manager.
        if (AppSession.getInstance().getContext() != null) {
            if(AppSession.getInstance().getContext().getPackageManager() != null) {
                PackageManager pm = AppSession.getInstance().getContext().getPackageManager();
                return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            }
        }
        return false;
    }

    // opens android wifi settings
    public static void openWifiSettings(Activity hostActivity, int requestCode) {
        // On Q and later the wifi panel is used only if it resolves to an exported activity.
        // Otherwise, or when resolving throws, control falls through to the classic picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                ActivityInfo activityInfo = intent.resolveActivityInfo(AppSession.getInstance().getContext().getPackageManager(), intent.getFlags());

                if(activityInfo != null && activityInfo.exported ){
                    hostActivity.startActivityForResult(intent, requestCode);
                    return;
                }
            } catch (Exception e) {
                String message = "Exception trying to resolve activity Settings.Panel.ACTION_WIFI: " + e.getMessage();
                AppLogger.debug(message);
                Crashlytics.logException(new Exception(message));
            }
        }

        try {
            final Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            hostActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e){
            String message = "Exception starting ACTION_PICK_WIFI_NETWORK: " + e.getMessage();
            AppLogger.debug(message);
            Crashlytics.logException(new Exception(message));
            // If neither screen can be opened, the user sees a generic translated error toast and
            // requestCode never comes back as a result.
            ToastHelper.getInstance().showToast(TranslationManager.getInstance().translate("API_Error_Something_Went_Wrong"), Toast.LENGTH_LONG);
        }
    }
}
