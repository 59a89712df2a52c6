package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rule of an experiment's JSON object, kept as plain values and written back unchanged.
 */
public class ExperimentRule extends ExperimentEvent {

    private ExperimentRule(Map<?, ?> values) {
        super(values);
    }

    public static ExperimentRule fromJson(JSONObject json, SdkServices config) throws JSONException {
        return new ExperimentRule(JsonUtils.toMap(json));
    }
}
