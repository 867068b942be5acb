package com.evnelio.common.models;

/**
 * Body of the call that adds a charger to a site. Nothing builds it yet, so it carries no field.
 */
public class PostSelreRoToSiteRequest {
}
