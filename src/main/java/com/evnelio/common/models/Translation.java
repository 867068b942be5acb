package com.evnelio.common.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One translated text: read from the XML translation list and kept as JSON in the translations
 * preferences by TranslationManager.
 */
@Root(name = "translation", strict = false)
public class Translation {

	@Element(name = "key", required = false)
	private String key;

	@Element(name = "value", required = false)
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
