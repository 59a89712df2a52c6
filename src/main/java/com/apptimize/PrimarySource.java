/*
 * Wraps a read-only view of a list of audience criteria. fromJson builds it through readItems,
 * which turns each element of the array under KEY into an AudienceRule, and writeTo puts the
 * criteria back under the same key as their JSON forms.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of targeting criteria (audience rules) read from an experiment's JSON object.
 */
public class PrimarySource {

    // hidden key, empty at run time
    private static final String KEY = "";

    private final List<TargetCriterion> items;

    PrimarySource(List<TargetCriterion> items) {
        // This is a view, not a copy, so the caller must not change the list it passed in.
        this.items = Collections.unmodifiableList(items);
    }

    public static PrimarySource fromJson(JSONObject json, SdkServices config) throws JSONException {
        return new PrimarySource(readItems(json, config));
    }

    static List<TargetCriterion> readItems(JSONObject json, SdkServices config) throws JSONException {
        List<TargetCriterion> items = new ArrayList<>();
        // optJSONArray gives null when the key is absent or holds no array, so such input yields
        // an empty list rather than an error.
        JSONArray array = json.optJSONArray(KEY);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                items.add(AudienceRule.fromJson(array.getJSONObject(i), config));
            }
        }
        return items;
    }

    public void writeTo(JSONObject json) throws JSONException {
        // An empty list writes no key at all, and readItems of that output gives an empty list
        // again.
        if (items.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (TargetCriterion item : items) {
            array.put(item.toJson());
        }
        json.put(KEY, array);
    }

    public List<TargetCriterion> getItems() {
        return items;
    }
}
