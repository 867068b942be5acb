package com.evnelio.homeautomation.models;

/**
 * Body of the charger excess-PV configuration update. Nothing builds it yet, so it carries no field.
 */
public class EVExcessPVRequest {
}
