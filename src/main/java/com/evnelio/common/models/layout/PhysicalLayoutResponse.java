/*
 * Top-level physical layout of a site: default dimensions, inverters and module groups as parsed
 * by Gson, with getters that return the stored lists themselves.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 *	{
 *    "fieldId": 94631,
 *    "siteDimensions": { ... },
 *    "inverters": [ ... ]
 *    "groups": [ ... ]
 *  }
 */

public class PhysicalLayoutResponse {
	// region Properties

	@Expose
	@SerializedName("fieldId")
	private Long mSiteId;

	@Expose
	@SerializedName("zoneId")
	private Long mZoneId;

	@Expose
	@SerializedName("siteDimensions")
	private SiteDefaultDimensionResponse mSiteDefaultDimension;

	@Expose
	@SerializedName("inverters")
	private List<PhysicalInverterResponse> mInverters;

	/**
	 * Both lists start empty, mGroups here and mInverters in the constructor, so when the JSON
	 * omits either key the getter returns an empty list rather than null.
	 */
	@Expose
	@SerializedName("groups")
	private List<PhysicalGroupResponse> mGroups = new ArrayList<PhysicalGroupResponse>();

	// endregion

	// region C'tor & D'Tor

	public PhysicalLayoutResponse() {
		mInverters = new ArrayList<>();
	}

	// endregion

	// region Getters

	public List<PhysicalGroupResponse> getGroups() {
		// Returns the stored list itself, so callers that add or remove groups change this
		// response.
		return mGroups;
	}
	public List<PhysicalInverterResponse> getInverters() {
		return mInverters;
	}
	public SiteDefaultDimensionResponse getSiteDefaultDimension() {
		return mSiteDefaultDimension;
	}
	/**
	 * Holds the JSON fieldId value; the field and getter use the site name while the key is
	 * fieldId.
	 */
	public Long getSiteId() {
		return mSiteId;
	}
	public Long getZoneId() {
		return mZoneId;
	}

	// endregion

	// region Setters

	public void setSiteDefaultDimension(SiteDefaultDimensionResponse siteDefaultDimension) {
		this.mSiteDefaultDimension = siteDefaultDimension;
	}
	public void setSiteId(Long siteId) {
		this.mSiteId = siteId;
	}

	// endregion
}
