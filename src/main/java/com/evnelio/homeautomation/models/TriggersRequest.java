package com.evnelio.homeautomation.models;

/**
 * Body of the load-device scheduler-triggers update. Nothing builds it yet, so it carries no field.
 */
public class TriggersRequest {
}
