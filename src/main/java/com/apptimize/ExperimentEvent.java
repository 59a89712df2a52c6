package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of an experiment's JSON object, kept as plain values and written back unchanged.
 */
public class ExperimentEvent extends ExperimentMetadata implements Rule {

    ExperimentEvent(Map<?, ?> values) {
        super(values);
    }

    public static ExperimentEvent fromJson(JSONObject json, SdkServices config) throws JSONException {
        return new ExperimentEvent(JsonUtils.toMap(json));
    }

    // no visitor method for this node: the walk goes on
    @Override
    public boolean accept(ElementVisitor visitor) {
        return true;
    }

    @Override
    public List<Rule> getChildren() {
        return Collections.emptyList();
    }
}
