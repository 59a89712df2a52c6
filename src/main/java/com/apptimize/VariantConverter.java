package com.apptimize;

import java.util.Map;

import org.json.JSONException;

/**
 * Turns an old-format variant (VariantConfig) into the data of one experiment (SnapshotData).
 */
public class VariantConverter {

    private static final String TAG = VariantConverter.class.getSimpleName();

    /**
     * The data held by the variant's program object, under the variant's name; null if the program
     * object does not hold such data.
     */
    public static SnapshotData fromVariantConfig(VariantConfig config) {
        SnapshotData data;
        try {
            data = SnapshotData.fromJson(config.settings.toJson(), null);
        } catch (JSONException e) {
            ApptimizeLogger.logErrorWithThrowable(TAG, config.name, e);
            return null;
        }
        SnapshotData.VariantInfo info = data.variant;
        return new SnapshotData(new SnapshotData.VariantInfo(info.id, info.variantId, info.version, info.testName,
                config.name), data.results);
    }

    /**
     * Replaces the data of the variant's experiment with the variant's data.
     */
    public static void applyOverride(VariantConfig config, Map<Long, SnapshotData> variantsById) {
        SnapshotData data = fromVariantConfig(config);
        if (data != null) {
            variantsById.put(data.variant.getId(), data);
        }
    }
}
