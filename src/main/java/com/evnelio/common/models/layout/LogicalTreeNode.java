/*
 * One node of the logical layout tree: a BaseComponent as data, nested child nodes, and child ids
 * with a separately declared child count, all filled by Gson. Nodes nest through the children list
 * to any depth.
 */
package com.evnelio.common.models.layout;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *	LogicalTree
 *	{
 *      "data": {
 *        "id": 316388,
 *        "serialNumber": null,
 *        "name": null,
 *        "displayName": "",
 *        "type": "SiteLogicalNode",
 *        "relativeOrder": 0
 *      },
 *      "children": [
 *				{...},
 *				{...}
 *			] ,
 *      "childIds": [],
 *      "numberOfChilds": 0
 *    }
 */

public class LogicalTreeNode
{
	// region Properties

	@Expose
	@SerializedName("data")
	private BaseComponent mData;

	@Expose
	@SerializedName("childIds")
	private List<Long> mChildIds;

	@Expose
	@SerializedName("children")
	private List<LogicalTreeNode> mChildren;

	/**
	 * Taken from JSON as given and not derived from either list; a node read with numberOfChilds 8
	 * and empty children and childIds reports 8 here, while getChildIdsSize returns 0.
	 */
	@Expose
	@SerializedName("numberOfChilds")
	private int mNumberOfChilds;

	// endregion

	// region Getters & Setters

	public List<Long> getChildIds() {
		return mChildIds;
	}
	/**
	 * Treats a missing childIds list as empty, so callers can count without a null check.
	 */
	public int getChildIdsSize() {
		return mChildIds == null ? 0 : mChildIds.size();
	}
	/**
	 * May be null when the JSON omits children, since this getter has no such guard.
	 */
	public List<LogicalTreeNode> getChildren() {
		return mChildren;
	}
	public BaseComponent getData() {
		return mData;
	}
	public int getNumberOfChilds() {
		return mNumberOfChilds;
	}
	public void setChildIds(List<Long> childIds) {
		this.mChildIds = childIds;
	}
	public void setChildren(List<LogicalTreeNode> children) {
		this.mChildren = children;
	}
	public void setData(BaseComponent data) {
		this.mData = data;
	}
	public void setNumberOfChilds(int numberOfChilds) {
		this.mNumberOfChilds = numberOfChilds;
	}

	// endregion
}
