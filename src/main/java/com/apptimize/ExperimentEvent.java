package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of an experiment's JSON object, kept as plain values and written back unchanged.
 */
public class ExperimentEvent implements Rule {

    private final Map<?, ?> values;

    ExperimentEvent(Map<?, ?> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static ExperimentEvent fromJson(JSONObject json, AppConfig2 config) throws JSONException {
        return new ExperimentEvent(JsonUtils.toMap(json));
    }

    public JSONObject toJson() throws JSONException {
        return JsonUtils.toJson(values);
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
