package com.evnelio.homeautomation.models;

/**
 * Body of the charger billing-settings update. Nothing builds it yet, so it carries no field.
 */
public class SiteBillingSettingsRequest {
}
