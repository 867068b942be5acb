package com.evnelio.common.models;

/**
 * Answer of the allowed-devices endpoint. Nothing reads it yet, so no field is mapped.
 */
public class AllowedDevicesResponse {
}
