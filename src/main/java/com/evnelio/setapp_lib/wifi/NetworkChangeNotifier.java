package com.evnelio.setapp_lib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnelio.common.utils.ConnectivityListener;
import com.evnelio.common.utils.ConnectivityMonitor;

/**
 * Wifi-only variant of ConnectivityMonitor; it is normally reached through getInstance().
 */
public class NetworkChangeNotifier extends ConnectivityMonitor {

    private static NetworkChangeNotifier instance = null;

    //This instance contain only wifi listener.

    public NetworkChangeNotifier(){
        // Fires onConnected only while a wifi connection is active. It ignores the sticky
        // broadcast replayed at registration, so registering does not notify listeners of the
        // current state.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(WifiUtils.isWifiConnectionActive())
                {
                    // interested in state changes
                    if (isInitialStickyBroadcast() || listeners == null || listeners.isEmpty()) {
                        return;
                    }
                    for (ConnectivityListener listenerRef : listeners) {
                        listenerRef.onConnected();
                    }
                }
            }
        };
    }

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls create it
     * only once.
     */
    public static synchronized NetworkChangeNotifier getInstance(){
        if(instance == null){ instance = new NetworkChangeNotifier(); }
        return instance;
    }
}
