/*
 * Asks Android 10 and later to join the target Wi-Fi through a ConnectivityManager network request
 * built from the stored SSID and passphrase, and turns the system callbacks into
 * ConnectionListener calls. A single lazily created instance owns one NetworkCallback, one
 * listener and the scheduler that runs the connect task. connect reports connected at once when
 * the device is already on the target network; otherwise a fresh single-thread executor runs the
 * request without delay. Availability, loss or failure of the requested network then arrives
 * through networkCallback, which hands an available network to NetworkBinder.
 */
package com.evnelio.setapp_lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.evnelio.common.utils.AppLogger;
import com.evnelio.setapp_lib.wifi.NetworkBinder;
import com.evnelio.setapp_lib.wifi.WifiUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.AppSession;

public class WifiConnector {

    private static WifiConnector instance = null;
    /**
     * Becomes true only once connectToWifi has issued a network request. Wi-Fi being disabled, a
     * lost network, the connected notification and setListener all set it back to false.
     */
    private boolean connected = false;
    private ConnectionListener listener;
    private ScheduledExecutorService scheduler;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            AppLogger.debug("onAvailable: " + network.toString());
            // The network goes to NetworkBinder before the target check. A network that appears
            // but is not the target Wi-Fi is reported as a request error, not as a connection.
            NetworkBinder.getInstance().bindToNetwork(network);

            if (!WifiUtils.isConnectedToTargetWifi()) {
                notifyUnavailable();
            } else {
                notifyConnected();
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
            AppLogger.debug("onLosing:" + network.toString() + ", maxMsToLive: " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            AppLogger.debug("onLost:" + network.toString());
            notifyLost();
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            AppLogger.debug("onUnavailable");
            notifyUnavailable();
        }
    };

    private void restart() {
        cancelScheduler();
        // Any pending connect task is cancelled first; when the device is already on the target
        // network, no request is made.
        if (WifiUtils.isConnectedToTargetWifi()) {
            notifyConnected();
        } else {
            scheduleConnect(true);
        }
    }

    private void cancelScheduler() {
        if (scheduler != null) {
            // shutdownNow also cancels a connect task that is still waiting out its delay.
            scheduler.shutdownNow();
        }
    }

    public static WifiConnector getInstance() {
        // Created on first use and kept afterwards; no shown code clears the field.
        if(instance == null)
            instance = new WifiConnector();
        return instance;
    }

    private WifiConnector() {}

    private void notifyConnected() {
        connected = false;
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void notifyLost() {
        connected = false;
        if (listener != null) {
            listener.onNetworkLost();
        }
    }

    private void notifyUnavailable() {
        if (listener != null) {
            listener.onNetworkRequestError();
        }
    }

    public static boolean isAndroid10OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static void unregister() {
        // Goes through getInstance, so it creates the instance if none exists yet.
        WifiConnector instance = WifiConnector.getInstance();
        unregisterNetworkCallback(instance.networkCallback);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
        // Replaces any earlier listener; only one listener receives the callbacks.
        this.connected = false;
    }

    public interface ConnectionListener {
        void onWifiDisabled();

        void onNetworkRequestError();

        void onNetworkLost();

        void onConnected();
    }

    public static void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        if (callback == null) return;

        // Unregistering a callback that is not registered makes ConnectivityManager throw; that
        // exception is caught and only logged, so this can run before every request.
        try {
            AppLogger.debug("   UnregisterNetworkCallback");
            ConnectivityManager conMan = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                conMan.unregisterNetworkCallback(callback);
            }
        } catch (Exception e) {
            AppLogger.debug("   UnregisterNetworkCallback exception: " + e.getMessage());
        }
    }

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connectToWifi(new WifiStateCallback() {
                @Override
                public void onWifiDisabled() {
                    connected = false;
                    if (listener != null) {
                        listener.onWifiDisabled();
                    }
                }

                @Override
                public void onConnectionRequested() {
                    connected = true;
                }
            });
        }
    };

    private void scheduleConnect(boolean immediate) {
            cancelScheduler();

            // Each call gets a new executor. Calling shutdown right after scheduling accepts no
            // further tasks but still runs the one delayed task, and the thread ends after it.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(connectTask, immediate ? 0 : 5000, TimeUnit.MILLISECONDS);
            scheduler.shutdown();
    }

    public void connect() {
        restart();
    }

    private void connectToWifi(WifiStateCallback callback) {
        if (AppSettings.getInstance().isSimulationServer()) {
            AppLogger.debug("skipping ConnectToWiFi in simulation mode");
            return;
        }
        AppLogger.debug("Trying to connect to wifi..(" + SetappCredentials.getInstance().getSsid() + ")");
        WifiUtils.startWifiScan();
        Context context = AppSession.getInstance().getContext();
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            String msg;
            try {
                if (!WifiUtils.isTargetSsidBroadcasting()) {
                    AppLogger.debug("-> WiFi isn't broadcasting.. Can't find network SSID: " + SetappCredentials.getInstance().getSsid() + " in Wi-Fi list...");
                }
                NetworkBinder.getInstance().bindToWifiNetwork();
                // Below Android 10 nothing happens beyond the scan and binding, and the callback
                // is not called, so connected stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // With no callback, disabled Wi-Fi does not stop the request.
                    if (!wifiMgr.isWifiEnabled() && callback != null) {
                        AppLogger.debug("Wifi is disabled, need to enable it in order to continue.");
                        callback.onWifiDisabled();
                        return;
                    }

                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connMgr == null) {
                        msg = "ConnectToWiFi: ConnectivityManager is null";
                        AppLogger.error(msg);
                        Crashlytics.logException(new Exception(msg));
                        notifyUnavailable();
                        return;
                    }

                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    // Removing the internet capability lets the request match the target network
                    // even when that network has no internet access.
                    builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

                    final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                            .setSsid(SetappCredentials.getInstance().getSsid())
                            .setWpa2Passphrase(SetappCredentials.getInstance().getPassword())
                            .build();

                    builder.setNetworkSpecifier(specifier);
                    final NetworkRequest nr = builder.build();

                    // The same networkCallback object is used for every request, so any earlier
                    // registration is removed first; registering it twice would throw.
                    unregisterNetworkCallback(networkCallback);

                    connMgr.requestNetwork(nr, networkCallback);

                    AppLogger.debug("Requesting connection to network: " + SetappCredentials.getInstance().getSsid());
                    if (callback != null) {
                        // This only means the request was handed to the system; the outcome
                        // arrives later through networkCallback.
                        callback.onConnectionRequested();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = "ConnectToWiFi Exception: " + e.getMessage();
                AppLogger.error(msg);
                Crashlytics.logException(new Exception(msg));
                // Any exception during the attempt reaches the listener as a network request
                // error.
                notifyUnavailable();
            }
        }
    }

    public interface WifiStateCallback {

        void onWifiDisabled();

        void onConnectionRequested();
    }
}
