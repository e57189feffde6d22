/*
 * Stand-in for Google Play services analytics, which no registry serves: the hit builders the
 * app calls, each building a plain map of the hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
