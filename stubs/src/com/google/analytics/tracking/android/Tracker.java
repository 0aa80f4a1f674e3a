// Stand-in for the Analytics v3 SDK class Tracker in this project (no host serves that SDK here).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fields set on it and, for a test, the last hit "sent": the tracker's fields merged
 * with the hit's own (the hit's win). Nothing leaves the process.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    private Map<String, String> lastSent;

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return fields.get(key);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        lastSent = hit;
    }

    /** Stand-in getter: the last hit passed to send, merged with the tracker's fields; or null. */
    public synchronized Map<String, String> getLastSent() {
        return lastSent == null ? null : new HashMap<String, String>(lastSent);
    }
}
