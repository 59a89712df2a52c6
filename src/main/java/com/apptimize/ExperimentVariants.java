/*
 * Holds a parsed snapshot of experiment variants: a map from variant id to SnapshotData, an
 * ordered list of SnapshotData, and a version number. fromJson fills the id map, then the list,
 * reads the version, and finally applies override entries onto the id map before the constructor
 * freezes everything. The overrides must therefore run after the map is built and before
 * construction. The constructor copies both collections and wraps them read-only, and toJson
 * writes the map, list and version back out. The package-private no-argument constructor gives an
 * empty snapshot with version 1.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentVariants {

    private final Map<Long, SnapshotData> variantsById;
    private final List<SnapshotData> variantList;
    private final long version;

    ExperimentVariants() {
        this.variantsById = Collections.unmodifiableMap(new HashMap<Long, SnapshotData>());
        this.variantList = Collections.unmodifiableList(new ArrayList<SnapshotData>());
        this.version = 1;
    }

    ExperimentVariants(Map<Long, SnapshotData> variantsById, List<SnapshotData> variantList, long version) {
        // Null collections are rejected up front, and the copies below keep later changes to the
        // caller's collections out of this instance.
        if (variantsById == null || variantList == null ) {
            throw new NullPointerException();
        }

        this.variantsById = Collections.unmodifiableMap(new HashMap<>(variantsById));
        this.variantList = Collections.unmodifiableList(new ArrayList<>(variantList));
        this.version = version;
    }

    public static ExperimentVariants fromJson(JSONObject json, SdkServices appConfig) throws JSONException {
        Map<Long, SnapshotData> variantsById = parseVariantsById(json, appConfig);

        List<SnapshotData> variantList = parseVariantList(json, appConfig);

        // getLong throws JSONException when the entry is missing or cannot be read as a number,
        // which fails the whole parse.
        long version = json.getLong(keys[5]);

        applyOverrides(json, variantsById);

        return new ExperimentVariants(variantsById, variantList, version);
    }

    private static Map<Long, SnapshotData> parseVariantsById(JSONObject json, SdkServices appConfig) throws JSONException {
        int guard = VariantGuard.state;
        Map<Long, SnapshotData> variantsById = new HashMap<>();

        // The id map is optional: when the checked entry is absent the method returns an empty
        // map.
        if (json.has(keys[11])) {
            JSONObject jsonVariantsById = json.getJSONObject(keys[9]);

            for (Iterator<String> itr = jsonVariantsById.keys(); itr.hasNext();) {
                String key = itr.next();

                Long keyValue;
                // JSON object keys are strings, so each one is parsed as a long id, and a
                // non-numeric key becomes a JSONException that carries the key text.
                try{
                    keyValue = Long.parseLong(key);
                }catch(NumberFormatException e){
                    throw new JSONException(keys[10] + key);
                }

                SnapshotData experimentVariant = SnapshotData.fromJson(jsonVariantsById.getJSONObject(key), appConfig);

                // Each entry must sit under its own variant id. For example, key "42" holding a
                // variant whose id is 43 rejects the whole input.
                if (!keyValue.equals(experimentVariant.variant.getId())) {
                    throw new JSONException(keys[8]);
                }

                variantsById.put(Long.parseLong(key), experimentVariant);
                if (guard != 0) {
                    break;
                }
            }
        }

        return variantsById;
    }

    private static List<SnapshotData> parseVariantList(JSONObject json, SdkServices appConfig) throws JSONException {
        int guard = VariantGuard.state;
        List<SnapshotData> variantList = new ArrayList<>();

        // The list is required: getJSONArray throws when it is absent or not an array.
        JSONArray jsonVariantList = json.getJSONArray(keys[7]);
        for (int i = 0; i < jsonVariantList.length(); ++i) {
            SnapshotData experimentVariant = null;

            // A parse failure here is only logged at debug level, which leaves experimentVariant
            // null so the next step retries the entry. If that retry also throws, its
            // JSONException propagates to the caller.
            try {
                experimentVariant = SnapshotData.fromJson(jsonVariantList.getJSONObject(i), appConfig);
            } catch (JSONException e) {
                ApptimizeLogger.logDebug(TAG, keys[6]);
            }

            // fall back to parsing the entry as a VariantConfig
            if (experimentVariant == null) {
                VariantConfig oldVariant = VariantConfig.fromJson(jsonVariantList.getJSONObject(i));
                experimentVariant = VariantConverter.fromVariantConfig(oldVariant);
            }

            // Entries that the converter turns into null are dropped rather than added.
            if (experimentVariant != null) {
                variantList.add(experimentVariant);
            }
            if (guard != 0) {
                break;
            }
        }

        return variantList;
    }

    private static void applyOverrides(JSONObject json, Map<Long, SnapshotData> variantsById) throws JSONException {
        int guard = VariantGuard.state;
        // Overrides are optional: a missing entry, or one that is not an object, leaves the id map
        // unchanged.
        JSONObject jsonOverrides = json.optJSONObject(keys[0]);
        if (jsonOverrides == null) {
            return;
        }

        for (Iterator<String> itr = jsonOverrides.keys(); itr.hasNext();) {
            String key = itr.next();

            VariantConfig oldVariant = VariantConfig.fromJson(jsonOverrides.getJSONObject(key));

            // Each override must be keyed by its own variant name, otherwise the parse fails.
            if (!key.equals(oldVariant.name)) {
                throw new JSONException(keys[1]);
            }

            // The change is written into the still-mutable id map before the constructor copies
            // it, which is why fromJson runs this step last.
            VariantConverter.applyOverride(oldVariant, variantsById);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * The two helpers are synchronized on the same instance, so the lock taken here is simply
     * re-entered.
     */
    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(keys[4], variantsByIdToJson());
        json.put(keys[3], variantListToJson());
        json.put(keys[2], version);

        return json;
    }

    private synchronized JSONObject variantsByIdToJson() throws JSONException {
        int guard = VariantGuard.state;
        JSONObject json = new JSONObject();

        for (Map.Entry<Long, SnapshotData> entry : variantsById.entrySet()) {
            // Ids are written as decimal strings because JSON object keys must be strings.
            json.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            if (guard != 0) {
                break;
            }
        }

        return json;
    }

    private synchronized JSONArray variantListToJson() throws JSONException {
        int guard = VariantGuard.state;
        JSONArray json = new JSONArray();

        for (SnapshotData experimentVariant : variantList) {
            json.put(experimentVariant.toJson());
            if (guard != 0) {
                break;
            }
        }

        return json;
    }

    /**
     * Both getters return the read-only wrappers, so callers cannot modify the snapshot through
     * them.
     */
    public Map<Long, SnapshotData> getVariantsById() {
        return variantsById;
    }

    public List<SnapshotData> getVariantList() {
        return variantList;
    }

    /**
     * Version number of the ExperimentVariants config.
     */
    public long getVersion() {
        return version;
    }

    private static final String[] keys;

    private static final String TAG;

    // decodes the obfuscated string table
    static {
        String[] strings = {"", "", "", "", "", "", "", "", "", "", "", ""};
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            strings[n] = new String(chars).intern();
        }
        keys = strings;
        // TAG is the simple class name and labels the debug log output from parseVariantList.
        TAG = ExperimentVariants.class.getSimpleName();
    }
}
