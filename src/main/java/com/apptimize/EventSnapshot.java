/*
 * Holds one tracked event or attribute set for upload. The constructor copies the properties into
 * its own map, using an empty map for null, and getProperties returns a read-only view of it.
 * writeJson adds the name, the source key, the properties and the user id to the given JSON
 * object, skipping the source and user id when they are null.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named event as tracked: its source, its properties and the user id at that time.
 */
public class EventSnapshot extends BaseEvent {
    private final String name;
    private final EventSource source;
    private final Map<String, Object> properties;
    private final String userId;

    public EventSnapshot(long timestamp, String name, EventSource source, Map<String, Object> properties, String userId) {
        super(timestamp, 1.0D);
        this.name = name;
        this.source = source;
        // Copying means later changes to the caller's map do not reach the queued event, and a
        // null map still gives an empty properties object in the JSON.
        this.properties = properties == null ? new HashMap<String, Object>() : new HashMap<>(properties);
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("name", name);
        if (source != null) {
            json.put("source", source.getKey());
        }
        json.put("properties", ResultsUploader.toJsonValue(properties));
        if (userId != null) {
            json.put("userId", userId);
        }
    }

    @Override
    protected String getKind() {
        // A null source marks an attribute set, as trackAttributes in EventTracker creates it; any
        // source makes the entry an event.
        return source == null ? "attributes" : "event";
    }
}
