/*
 * Immutable record of a variant's name, settings and options, parsed from a JSON object in which
 * all three parts are required. fromJson reads the name, the options object and the settings
 * object, passing null as the second argument to VariantSettings.fromJson. The constructor then
 * rejects any null part.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantConfig {
    public final String name;

    public final VariantSettings settings;

    public final VariantOptions options;

    public VariantConfig(String name, VariantSettings settings, VariantOptions options) {

        this.name = name;
        this.settings = settings;
        this.options = options;

        // The fields are assigned before this check, but the throw still keeps the half-built
        // instance from ever being returned.
        if (this.name == null || this.settings == null || this.options == null) {

            throw new NullPointerException();
        }

    }

    public static VariantConfig fromJson(JSONObject json) throws JSONException {
        // Each get call throws JSONException when its entry is missing or has the wrong type, so
        // an incomplete object never reaches the constructor.
        String name = json.getString(keys[1]);

        VariantOptions options = VariantOptions.fromJson(
                json.getJSONObject(keys[2]));

        JSONObject programObject = json.getJSONObject(keys[0]);
        VariantSettings settings = VariantSettings.fromJson(programObject, null);
        return new VariantConfig(name, settings, options);
    }

    private static final String[] keys;

    // decodes the obfuscated string table
    static {
        String[] strings = {"", "", ""};
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // Each character is XORed with one of five masks, chosen by its index modulo 5.
                switch (k % 5) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            strings[n] = new String(chars).intern();
        }
        keys = strings;
    }
}
