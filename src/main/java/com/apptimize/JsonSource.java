/*
 * Declares a source offering key lookups, JSONObject entries, a count, reset, flush and a JSON
 * form.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface JsonSource {
    void reset();
    void flush();
    String getValue(String key);
    List<JSONObject> getEntries();
    int count();
    JSONObject toJson();
}
