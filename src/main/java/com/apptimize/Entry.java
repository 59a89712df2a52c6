/*
 * Serializes one test record as a JSON object with experimentId, variantId and version. A list of
 * entries becomes a JSON array in list order.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One test (experiment, variant, version) in a list event of the event tracker.
 */
public class Entry {
    private final TestRecord record;

    public Entry(TestRecord record) {
        this.record = record;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("experimentId", record.getExperimentId());
        json.put("variantId", record.getVariantId());
        json.put("version", record.getVersion());
        return json;
    }

    public static JSONArray toJson(List<Entry> entries) throws JSONException {
        // An empty list gives an empty array; a JSONException from any entry stops the loop and
        // propagates.
        JSONArray array = new JSONArray();
        for (Entry entry : entries) {
            array.put(entry.toJson());
        }
        return array;
    }
}
