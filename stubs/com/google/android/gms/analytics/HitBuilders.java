// Stand-in for Google Analytics (play-services-analytics), see GoogleAnalytics.java: builds the
// parameter map of an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder(String category, String action) {
            this();
            setCategory(category);
            setAction(action);
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        /**
         * A null name goes into the map as a key here, whereas the Analytics library logs a
         * warning and skips it.
         */
        public EventBuilder set(String name, String value) {
            map.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
