package com.apptimize;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options object of an old-format variant (VariantConfig), kept as plain values.
 */
public class VariantOptions {

    private final Map<?, ?> values;

    private VariantOptions(Map<?, ?> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static VariantOptions fromJson(JSONObject json) throws JSONException {
        return new VariantOptions(JsonUtils.toMap(json));
    }

    public JSONObject toJson() throws JSONException {
        return JsonUtils.toJson(values);
    }
}
