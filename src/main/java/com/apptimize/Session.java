/*
 * Holds one session's id and start time and round-trips them as a two-element JSON array, id first
 * and start time second; fromJson reads by those positions, so toJson must keep that order.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An app session: its id and start time.
 */
public class Session {

    private final String id;
    private final long startTime;

    public Session(String id, long startTime) {
        this.id = id;
        this.startTime = startTime;
    }

    JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        json.put(id);
        json.put(startTime);
        return json;
    }

    static Session fromJson(JSONArray json) throws JSONException {
        return new Session(json.getString(0), json.getLong(1));
    }
}
