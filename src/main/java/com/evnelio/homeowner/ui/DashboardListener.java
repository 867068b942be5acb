package com.evnelio.homeowner.ui;

/**
 * Reports the user's choice on the inverter connection and error screens: the primary action
 * (isBack tells whether it was shown as "back to dashboard") or the secondary one.
 */
public interface DashboardListener {
    void onLoadingChanged(boolean isBack);

    void onUpdate();
}
