// Stand-in for the Analytics v3 SDK class MapBuilder in this project (no host serves that SDK here).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Builds the parameter map of a hit. */
public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
