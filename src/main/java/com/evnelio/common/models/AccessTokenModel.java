package com.evnelio.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * An OpenID Connect token answer (JSON). timeInMillis records when the token was received; it is
 * kept with the token in the preferences.
 */
public class AccessTokenModel {

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("timeInMillis")
	private long timeInMillis;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}
}
