package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The per-application block of the global properties; this app reads its own entry.
 */
public class GlobalPropertiesApps {

	@SerializedName("myEvneLio")
	private GlobalPropertiesMyEvneLio myEvneLio;

	public GlobalPropertiesMyEvneLio getMyEvneLio() {
		return myEvneLio;
	}
}
