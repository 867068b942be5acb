package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 *
 *	{
 *	  "siteId": 94631,
 *	  "expanded": true,
 *	  "hasPhysical": true,
 *	  "hierarchyColors": [
 *	    "rgb(249,151,19)",
 *	    "rgb(168,195,213)",
 *	    "rgb(36,91,99)",
 *	    "rgb(145,124,121)"
 *	  ],
 *	  "logicalTree": {
 *	    "data": {
 *	      "id": 316388,
 *	      "serialNumber": null,
 *	      "name": null,
 *	      "displayName": "",
 *	      "type": "SiteLogicalNode",
 *	      "relativeOrder": 0
 *	    },
 *	    "children": [
 *	      {
 *	        "data": {
 *	          "id": 175465,
 *	          "serialNumber": "1AAAAAAA15",
 *	          "name": "Production",
 *	          "displayName": "Production",
 *	          "type": "LogicalRealDevice",
 *	          "relativeOrder": 0
 *	        },
 *	        "children": [],
 *	        "childIds": [],
 *	        "numberOfChilds": 0
 *	      },
 *	      {
 *	        "data": {
 *	          "id": 175496,
 *	          "serialNumber": null,
 *	          "name": "Consumption",
 *	          "displayName": "Consumption",
 *	          "type": "SiteLogicalNode",
 *	          "relativeOrder": 0
 *	        },
 *	        "children": [],
 *	        "childIds": [],
 *	        "numberOfChilds": 8
 *	      },
 *	      {
 *	        "data": {
 *	          "id": 175466,
 *	          "serialNumber": "1CAAAA3CC",
 *	          "name": "EV charger",
 *	          "displayName": "EV charger",
 *	          "type": "LogicalRealDevice",
 *	          "relativeOrder": 1
 *	        },
 *	        "childIds": [],
 *	        "numberOfChilds": 0
 *	      }
 *	    ]
 *	  },
 *	  "reportersData": {
 *	    "175465": {
 *	      "energy": 238.9531707763672,
 *	      "units": "kWh",
 *	      "color": "#54bbea"
 *	    },
 *	    "175466": {
 *	      "energy": 891.6188354492188,
 *	      "units": "kWh",
 *	      "color": "#e6af2a"
 *	    },
 *	    "175496": {
 *	      "energy": 238.9531707763672,
 *	      "units": "kWh",
 *	      "color": "#54bbea"
 *	    }
 *	  }
 *	}
 */

public class LogicalLayoutResponse {
	// region Properties

	@Expose
	@SerializedName("siteId")
	private Long mSiteId;

	/**
	 * Not present in the sample above. As a boxed Long it is null when absent.
	 */
	@Expose
	@SerializedName("zoneId")
	private Long mZoneId;

	/**
	 * Boxed Boolean, so isExpanded() can return null. Unboxing it in a condition then throws.
	 */
	@Expose
	@SerializedName("expanded")
	private Boolean mIsExpanded;

	@Expose
	@SerializedName("hasPhysical")
	private Boolean mHasPhysical;

	/**
	 * In the sample these are "rgb(r,g,b)" strings, not the "#rrggbb" form used in reportersData
	 * colors.
	 */
	@Expose
	@SerializedName("hierarchyColors")
	private List<String> mHierarchyColors;

	@Expose
	@SerializedName("logicalTree")
	private LogicalTreeNode mLogicalTree;

	/**
	 * Gson turns the JSON object's string keys, such as "175465", into Long. In the sample they
	 * match data.id of the tree nodes.
	 */
	@Expose
	@SerializedName("reportersData")
	private Map<Long, ComponentEnergy> mReportersData;

	// endregion

	// region Interface

	@Override
	public String toString() {
		// Prints only the scalar flags. The tree, colors and reporter data are left out.
		return "LogicalLayoutResponse{" +
				"mSiteId=" + mSiteId +
				", mIsExpanded=" + mIsExpanded +
				", mHasPhysical=" + mHasPhysical +
				'}';
	}

	// endregion

	// region Getters & Setters

	public Boolean getHasPhysical() {
		return mHasPhysical;
	}
	public List<String> getHierarchyColors() {
		return mHierarchyColors;
	}
	public LogicalTreeNode getLogicalTree() {
		return mLogicalTree;
	}
	public Map<Long, ComponentEnergy> getReportersData() {
		return mReportersData;
	}
	public Long getSiteId() {
		return mSiteId;
	}
	public Boolean isExpanded() {
		return mIsExpanded;
	}
	public Long getZoneId() {
		return mZoneId;
	}
	public void setExpanded(Boolean isExpanded) {
		this.mIsExpanded = isExpanded;
	}
	public void setHasPhysical(Boolean hasPhysical) {
		this.mHasPhysical = hasPhysical;
	}
	public void setHierarchyColors(List<String> hierarchyColors) {
		this.mHierarchyColors = hierarchyColors;
	}
	public void setLogicalTree(LogicalTreeNode logicalTree) {
		this.mLogicalTree = logicalTree;
	}
	public void setReportersData(Map<Long, ComponentEnergy> reportersData) {
		this.mReportersData = reportersData;
	}
	public void setSiteId(Long siteId) {
		this.mSiteId = siteId;
	}

	// endregion
}
