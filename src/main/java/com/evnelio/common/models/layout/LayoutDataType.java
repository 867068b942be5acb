package com.evnelio.common.models.layout;

import com.google.gson.annotations.SerializedName;

/**
 * The "type" of a logical tree node. Gson leaves the type null for a string that matches none of
 * these, and such nodes are treated as transparent by the layout builder.
 */
public enum LayoutDataType {
	/**
	 * A production meter; its children are inverters.
	 */
	@SerializedName("METER")
	METER,

	@SerializedName("INVERTER")
	INVERTER,

	/**
	 * A grouping node of the site, such as the root or "Consumption" in the sample of
	 * LogicalLayoutResponse.
	 */
	@SerializedName("SiteLogicalNode")
	SITE_LOGICAL_NODE,

	/**
	 * A reporting device, such as "Production" or "EV charger" in the sample.
	 */
	@SerializedName("LogicalRealDevice")
	LOGICAL_REAL_DEVICE
}
