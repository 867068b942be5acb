/*
 * Process-wide settings: three static flags that callers read and write directly, and a
 * synchronized singleton. Its getters read the private ACTIVATOR_SHARED preferences through
 * AppSession's context on every call, so a changed preference shows on the next read.
 */
package com.evnelio.setapp_lib;

import android.content.Context;

import app.core.AppSession;

import com.evnelio.setapp_lib.device.CacheHolder;
import com.evnelio.setapp_lib.wifi.ServerConfig;

public class AppSettings {
    public static boolean linuxReplacementEnabled = true;
    public static boolean devModeEnabled = false;
    public static boolean logEnabled = true;

    private static AppSettings instance;

    public AppSettings(){
        // The CacheHolder is created and not kept; only its constructor's effects remain.
        new CacheHolder();
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }

    public boolean isSimulationServer() {
        // Defaults to false when the key has never been written.
        return AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE)
                .getBoolean("SIMULATION_SERVER", false);
    }

    /**
     * The simulation server's "host:port/" from the preferences, else ServerConfig's own.
     */
    public String getSimulationServerUrl() {
        return AppSession.getInstance().getContext().getSharedPreferences("ACTIVATOR_SHARED", Context.MODE_PRIVATE)
                .getString("SIMULATION_SERVER_URL", ServerConfig.serverUrl);
    }

}
