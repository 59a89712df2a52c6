package com.apptimize;

import org.json.JSONObject;

/**
 * One entry of the experiment list the SDK logs and reports, kept as JSON.
 */
public class LogEntry {
    /** Flag toggled by ResourceKey; stays false. */
    static boolean flag = false;

    private final JSONObject json;

    public LogEntry(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return String.valueOf(json);
    }
}
