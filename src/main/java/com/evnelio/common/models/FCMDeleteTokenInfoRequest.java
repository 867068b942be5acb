package com.evnelio.common.models;

/**
 * Body of the push-token removal call. Nothing builds it yet, so it carries no field.
 */
public class FCMDeleteTokenInfoRequest {
}
