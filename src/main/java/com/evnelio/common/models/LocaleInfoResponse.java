package com.evnelio.common.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One supported locale of the locale list: its code ("en_US") and its display name.
 */
@Root(name = "locale", strict = false)
public class LocaleInfoResponse {

	@Element(name = "code", required = false)
	private String code;

	@Element(name = "name", required = false)
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
