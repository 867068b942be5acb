package com.evnelio.common.models;

import app.chart.TranslationManager;

/**
 * How much of a site's smart-home devices an installer may see or operate. The constant name is
 * the value the server sends and expects; the order is the order of the level picker.
 */
public enum AccessLevel {
    NONE(TranslationManager.accessLevelNone, TranslationManager.accessLevelDescriptionNone),
    VIEW(TranslationManager.accessLevelViewOnly, TranslationManager.accessLevelDescriptionViewOnly),
    CONTROL(TranslationManager.accessLevelViewAndControl, TranslationManager.accessLevelDescriptionViewAndControl);

    private final String nameKey;
    private final String descriptionKey;

    AccessLevel(String nameKey, String descriptionKey) {
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
    }

    /**
     * The translated level name, for display.
     */
    public String toPrettyString() {
        return TranslationManager.getInstance().translate(nameKey);
    }

    /**
     * The translated explanation of what the level allows.
     */
    public String printDetailedDescription() {
        return TranslationManager.getInstance().translate(descriptionKey);
    }
}
