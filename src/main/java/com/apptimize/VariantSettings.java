package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The program object of an old-format variant (VariantConfig), kept as plain values.
 */
public class VariantSettings extends ExperimentMetadata {

    private VariantSettings(Map<?, ?> values) {
        super(values);
    }

    public static VariantSettings fromJson(JSONObject json, SdkServices config) throws JSONException {
        return new VariantSettings(JsonUtils.toMap(json));
    }
}
