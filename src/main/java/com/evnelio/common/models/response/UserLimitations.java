package com.evnelio.common.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * The registration state of the signed-in user (JSON): which limitation banner to show.
 */
public class UserLimitations {

	@SerializedName("shouldDisplayLimitedAccountMessage")
	public boolean shouldDisplayLimitedAccountMessage;

	@SerializedName("shouldDisplayPendingApprovalAccountMessage")
	public boolean shouldDisplayPendingApprovalAccountMessage;
}
