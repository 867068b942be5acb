package com.evnelio.common.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * The caller's country as the geo-IP lookup resolves it (JSON).
 */
public class CountryResponse {

	@SerializedName("countryName")
	private String countryName;

	public String getCountryName() {
		return countryName;
	}
}
