package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item waiting in the event tracker's queue: a kind, a timestamp and a value, plus what the subclass writes.
 */
public abstract class BaseEvent {
    private final long timestamp;
    private final double value;

    protected BaseEvent(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    protected abstract void writeJson(JSONObject json) throws JSONException;

    protected abstract String getKind();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        writeJson(json);
        json.put("kind", getKind());
        json.put("timestamp", timestamp);
        json.put("value", value);
        return json;
    }
}
