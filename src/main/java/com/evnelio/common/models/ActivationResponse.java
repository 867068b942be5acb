package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a registration or activation request (JSON). status is "PASSED", "FAILED", "BUSY" or
 * "WARNING".
 */
public class ActivationResponse {

	@SerializedName("status")
	private String status;

	public String getStatus() {
		return status;
	}
}
