package com.evnelio.common.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Login screen of the shared (non home-owner) apps. Its class name also names the preferences
 * file where those apps keep the chosen environment; the home-owner app keeps the same keys in
 * the LoginActivityHO file.
 */
public class LoginActivity extends AppCompatActivity {

    /** Main API base URL. */
    public static final String apiUrlPrefKey = "api_url";
    /** Home-automation base URL. */
    public static final String haUrlPrefKey = "ha_url";
    /** Host typed for a custom main-API environment. */
    public static final String customEnvPrefKey = "custom_env";
    /** Host typed for a custom monitoring environment (with customHaPrefKey). */
    public static final String customMonitorPrefKey = "custom_monitor";
    /** Host typed for a custom home-automation environment. */
    public static final String customHaPrefKey = "custom_ha";
}
