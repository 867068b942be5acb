/*
 * Names the periods over which energy is reported; toString gives the raw constant text and
 * toPrettyString a translated label from TranslationManager.
 */
package com.evnelio.common.models.layout;

import app.chart.TranslationManager;

public enum  EnergyTimeSpan {
	DAY("DAY"),
	WEEK("WEEK"),
	MONTH("MONTH"),
	YEAR("YEAR"),
	ALL("ALL"),
	;

	/**
	 * Holds the same text as the constant's name, so toString and name() return equal strings.
	 */
	private final String energyTimeSpan;

	EnergyTimeSpan(String value) {
		energyTimeSpan = value;
	}

	@Override
	public String toString() {
		return energyTimeSpan;
	}

	/**
	 * Matches this constant's text against each period in turn and asks the TranslationManager
	 * singleton for that period's key; for example, WEEK gives the translation of
	 * API_LAYOUT_WEEKLY.
	 */
	public String toPrettyString() {
		if (DAY.toString().equals(energyTimeSpan)) {
			return TranslationManager.getInstance().translate("API_LAYOUT_DAILY");
		} else if (WEEK.toString().equalsIgnoreCase(energyTimeSpan)) {
			return TranslationManager.getInstance().translate("API_LAYOUT_WEEKLY");
		} else if (MONTH.toString().equalsIgnoreCase(energyTimeSpan)) {
			return TranslationManager.getInstance().translate("API_LAYOUT_MONTHLY");
		} else if (YEAR.toString().equalsIgnoreCase(energyTimeSpan)) {
			return TranslationManager.getInstance().translate("API_LAYOUT_YEARLY");
		} else if (ALL.toString().equalsIgnoreCase(energyTimeSpan)) {
			return TranslationManager.getInstance().translate("API_LAYOUT_TOTAL");
		} else {
			// Empty string when no period text matches.
			return "";
		}
	}
}
