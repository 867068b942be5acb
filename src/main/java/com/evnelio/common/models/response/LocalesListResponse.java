/*
 * Simple XML maps the "locales" root onto this class, skipping unknown elements because strict is
 * false.
 */
package com.evnelio.common.models.response;

import com.evnelio.common.models.LocaleInfoResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The locales the server has translations for (XML).
 */
@Root(name = "locales", strict = false)
public class LocalesListResponse {

	/**
	 * Inline: each "locale" element sits directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true, entry = "locale", required = false)
	private List<LocaleInfoResponse> locales;

	public List<LocaleInfoResponse> getLocales() {
		return locales;
	}
}
