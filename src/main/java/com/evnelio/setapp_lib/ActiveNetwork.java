package com.evnelio.setapp_lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import app.core.AppSession;
import com.evnelio.common.utils.AppLogger;

/**
 * The network this process's traffic is bound to. set(null) drops the binding, so requests go
 * through the system default network again (used after the saved networks were removed).
 */
public class ActiveNetwork {

    public static void set(Network network) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppSession.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        AppLogger.debug("ActiveNetwork: " + (network == null ? "binding released" : "bound to " + network));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }
}
