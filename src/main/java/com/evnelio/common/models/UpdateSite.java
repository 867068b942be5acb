package com.evnelio.common.models;

/**
 * What a site form holds when an existing site is edited. It carries the same values as a new
 * site's form; SolarSite(UpdateSite) takes fewer of them over.
 */
public class UpdateSite extends CreateSite {
}
