package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * This app's global properties: whether the in-app review prompt is switched off.
 */
public class GlobalPropertiesMyEvneLio {

	@SerializedName("disableInAppReview")
	private boolean disableInAppReview;

	public boolean isDisableInAppReview() {
		return disableInAppReview;
	}
}
