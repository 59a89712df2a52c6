package com.apptimize;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program object of an old-format variant (VariantConfig), kept as plain values.
 */
public class VariantSettings {

    private final Map<?, ?> values;

    private VariantSettings(Map<?, ?> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static VariantSettings fromJson(JSONObject json, AppConfig2 config) throws JSONException {
        return new VariantSettings(JsonUtils.toMap(json));
    }

    public JSONObject toJson() throws JSONException {
        return JsonUtils.toJson(values);
    }
}
