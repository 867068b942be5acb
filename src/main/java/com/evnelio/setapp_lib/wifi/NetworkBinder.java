/*
 * Binds the whole app process to one Network so its sockets use that network, through
 * ConnectivityManager.bindProcessToNetwork on API 23 and above, or setProcessDefaultNetwork on
 * older levels. A single lazily created instance is shared. bindToWifiNetwork only asks for a wifi
 * network; binding happens later in wifiCallback, and only when WifiUtils reports the target wifi.
 * bindProcess always clears the current binding before setting a new one.
 */
package com.evnelio.setapp_lib.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import app.core.AppSession;
import com.evnelio.common.utils.AppLogger;

public class NetworkBinder {

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static NetworkBinder instance = null;

    private NetworkBinder(){
        new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Network boundedNetwork = getBoundNetwork();
                if (boundedNetwork == null || !boundedNetwork.equals(network)) {
                    AppLogger.debug("       Binding process to cellular network.");
                    bindProcess(network);
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(this);
                }
            }
        };
    }

    public static synchronized NetworkBinder getInstance(){
        if(instance == null){ instance = new NetworkBinder(); }
        return instance;
    }


    /**
     * One-shot: after its first onAvailable it unregisters itself, whether or not it bound
     * anything.
     */
    ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // If the available wifi is not the target network, nothing is bound, but the callback
            // still unregisters.
            final boolean result = WifiUtils.isConnectedToTargetWifi();

            if (result) {
                Network boundedNetwork = getBoundNetwork();
                if (boundedNetwork == null || !boundedNetwork.equals(network)) {
                    AppLogger.debug("       Binding process to wifi network.");
                    bindProcess(network);
                }
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(this);
            }
        }
    };


    /**
     * Null when nothing is bound, when the ConnectivityManager is unavailable, or below API 21.
     */
    private Network getBoundNetwork() {
        Network network = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                network = connectivityManager.getBoundNetworkForProcess();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                network = ConnectivityManager.getProcessDefaultNetwork();
            }
        }

        return network;

    }

    /**
     * Only acts when a network is bound; binding to null returns the process to default routing.
     */
    public void releaseBinding() {

        ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            Network network = getBoundNetwork();
            if (network != null) {
                AppLogger.debug("       releaseBinding.");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    connectivityManager.bindProcessToNetwork(null);
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }


    /**
     * Skips the call when net is already bound. A null net while something is bound goes through
     * bindProcess and leaves the process unbound.
     */
    public void bindToNetwork(Network net){
        Network network = getBoundNetwork();
        if (network != null && network.equals(net)) {
            AppLogger.debug("Network already bound for process.. Additional binding is not needed");
        } else {
            AppLogger.debug("       Binding process to network.");
            bindProcess(net);
        }
    }

    /**
     * Releasing first means a failed or null bind leaves no stale binding behind.
     */
    private void bindProcess(Network network){
        ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            releaseBinding();

            AppLogger.debug("       bindProcessToNetwork..");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                connectivityManager.bindProcessToNetwork(network);
            else
                ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }


    /**
     * Returns immediately; any binding happens asynchronously in wifiCallback. Any exception from
     * building or registering the request is logged at debug level and swallowed.
     */
    public void bindToWifiNetwork(){

        AppLogger.debug("       Trying to bind process to wifi network..");

        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && wifiCallback != null) {
                connectivityManager.requestNetwork(builder.build(), wifiCallback);
            }
        }catch (Exception ex){
            AppLogger.debug("bindToWifiNetwork Exception: " + ex.getMessage());
        }
    }

}
