/*
 * Answers whether the device server responds. Off the target Wi-Fi it reports false at once on the
 * calling thread. Otherwise it forwards PortiaManager's keep-alive result whenever that arrives.
 */
package com.evnelio.setapp_lib;

import com.evnelio.setapp_lib.wifi.WifiUtils;

public class ServerStatusChecker {
    public interface StatusCallback {
        void onResult(Boolean connected);
    }

    public static synchronized ServerStatusChecker getInstance() {
        if (instance == null) {
            instance = new ServerStatusChecker();
        }

        return instance;
    }

    public void checkStatus(final StatusCallback callback) {
        // The keep-alive is forced only before Android 10; on Android 10 or later force is false.
        checkStatusWithForce(callback, !WifiConnector.isAndroid10OrLater());
    }



    public void checkStatusWithForce(final StatusCallback callback, boolean force) {
        if(!WifiUtils.isConnectedToTargetWifi()){
            callback.onResult(false);
        }else {
            PortiaManager.getInstance().keepAlive(new PortiaManager.KeepAliveCallback() {
                @Override
                public void onKeepAlive(boolean connected) {
                    callback.onResult(connected);
                }
            },force);
        }
    }

    private static ServerStatusChecker instance;
}
