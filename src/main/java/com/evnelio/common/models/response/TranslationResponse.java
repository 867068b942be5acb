package com.evnelio.common.models.response;

import com.evnelio.common.models.Translation;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The translations of one locale (XML), as a list of key/value entries.
 */
@Root(name = "translations", strict = false)
public class TranslationResponse {

	@ElementList(inline = true, entry = "translation", required = false)
	private List<Translation> translations;

	public List<Translation> getTranslations() {
		return translations;
	}
}
