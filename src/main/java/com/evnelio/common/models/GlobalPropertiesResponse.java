package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * Server-wide settings (JSON), grouped per application under "apps".
 */
public class GlobalPropertiesResponse {

	@SerializedName("apps")
	private GlobalPropertiesApps apps;

	public GlobalPropertiesApps getApps() {
		return apps;
	}
}
