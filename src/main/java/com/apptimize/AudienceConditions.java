/*
 * Holds an experiment's bucket ranges as a read-only list, read from and written back to a JSON
 * array of per-range arrays through IntRange.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An experiment's audience: the bucket ranges [lower, upper) it covers.
 */
public class AudienceConditions {

    private final List<IntRange> ranges;

    private AudienceConditions(List<IntRange> ranges) {
        this.ranges = Collections.unmodifiableList(ranges);
    }

    public static AudienceConditions empty() {
        return new AudienceConditions(new ArrayList<IntRange>());
    }

    /**
     * Each element must itself be a JSON array, or getJSONArray throws JSONException; an empty
     * array gives no ranges, like empty().
     */
    public static AudienceConditions fromJson(JSONArray json) throws JSONException {
        List<IntRange> ranges = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            ranges.add(IntRange.fromJson(json.getJSONArray(i)));
        }
        return new AudienceConditions(ranges);
    }

    public JSONArray toJson() {
        JSONArray json = new JSONArray();
        for (IntRange range : ranges) {
            json.put(range.toJson());
        }
        return json;
    }

    /**
     * getConditions and getRanges hand out the same unmodifiable list.
     */
    public List<IntRange> getConditions() {
        return ranges;
    }

    public Iterable<IntRange> getRanges() {
        return ranges;
    }
}
