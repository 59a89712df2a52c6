package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An experiment's metadata object, kept as plain values and written back unchanged.
 */
public class ExperimentMetadata {

    private final Map<?, ?> values;

    ExperimentMetadata(Map<?, ?> values) {
        this.values = values;
    }

    public static ExperimentMetadata fromJson(JSONObject json) throws JSONException {
        return new ExperimentMetadata(JsonUtils.toMap(json));
    }

    public JSONObject toJson() throws JSONException {
        return JsonUtils.toJson(values);
    }
}
