package com.evnelio.common.models.response;

import com.evnelio.common.models.SolarField;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One page of fields/list (XML): total is the number of sites matching the search, sites the rows
 * of the requested page.
 */
@Root(name = "sites", strict = false)
public class SiteListResponse {

	@Element(name = "total", required = false)
	private int total;

	@ElementList(inline = true, entry = "site", required = false)
	private List<SolarField> solarFields;

	public int getTotal() {
		return total;
	}

	public List<SolarField> getSolarFields() {
		return solarFields;
	}
}
