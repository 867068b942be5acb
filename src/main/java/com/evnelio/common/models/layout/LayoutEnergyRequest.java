/*
 * Request body listing the reporter ids whose energy is asked for, serialized by Gson under
 * reporterIds.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 *  LayoutEnergyRequest
 *	{
 *	 "reporterIds": [94631,9463]
 *	}
 */

public class LayoutEnergyRequest {

	// region Members

	@Expose
	@SerializedName("reporterIds")
	private List<Long> reporterIds = new ArrayList<Long>();

	// endregion

	// region C'tor & D'tor

	public LayoutEnergyRequest(List<Long> reporterIds) {
		// Keeps the caller's list itself, so later changes to it show in the request; a null list
		// replaces the empty default.
		this.reporterIds = reporterIds;
	}

	public LayoutEnergyRequest() { }

	// endregion

}
