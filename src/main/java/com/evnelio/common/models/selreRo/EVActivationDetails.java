package com.evnelio.common.models.selreRo;

/**
 * Body of the charger activation call. Nothing builds it yet, so it carries no field.
 */
public class EVActivationDetails {
}
