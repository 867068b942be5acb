/*
 * Keeps one lazily created, shared instance that exposes an enabled flag; getInstance is
 * synchronized, so concurrent first calls still create only one object.
 */
package com.evnelio.setapp_lib;

public class AppStateHolder {

    private static AppStateHolder instance;

    public static synchronized AppStateHolder getInstance() {
        if (instance == null)
            instance = new AppStateHolder();
        return instance;
    }

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }
}
