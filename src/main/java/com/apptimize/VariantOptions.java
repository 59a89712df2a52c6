package com.apptimize;

import org.json.JSONObject;

/**
 * The options object of an old-format variant (VariantConfig); nothing reads it.
 */
public class VariantOptions {

    public static VariantOptions fromJson(JSONObject json) {
        return new VariantOptions();
    }
}
