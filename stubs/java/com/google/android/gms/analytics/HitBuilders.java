/*
 * Stand-in for the outside analytics SDK's HitBuilders, which is not served by any package
 * registry this build can use. It replaces only the builders the app calls (EventBuilder with
 * setCategory, setAction, setLabel, build; AppViewBuilder with build) and does no network: the
 * built hit map is only handed to the stand-in Tracker, which logs it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** An event hit: "&t" = "event" with category "&ec", action "&ea" and label "&el". */
    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<String, String>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    /** A screen view hit: "&t" = "screenview"; the Tracker adds its screen name. */
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("&t", "screenview");
            return map;
        }
    }
}
