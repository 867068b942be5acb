package com.evnelio.common.models;

/**
 * Body of the home-owner site creation call. Nothing builds it yet, so it carries no field.
 */
public class CreateHOSiteRequest {
}
