package com.evnelio.homeautomation.models;

/**
 * Body of the call that connects a standalone charger to the home-automation server. Nothing builds it yet, so it carries no field.
 */
public class ConnectEVSAToHAServerRequest {
}
