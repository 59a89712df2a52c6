package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's targeting data at one moment: supplied values, attributes, feature flags, experiment groups,
 * SDK parameters and the payload revision (the callers also pass the scoped attributes and custom
 * properties, which no condition reads).
 */
public class ConfigSnapshot {

    private final ValueLookup source;
    private final Map<String, Object> properties;
    private final Map<String, Boolean> featureFlags;
    private final Map<String, Set<String>> experimentGroups;
    private final SessionDefaults settings;
    private final int version;

    public ConfigSnapshot(ValueLookup source, Map<String, Object> attributes, Map<String, Object> properties,
                          Map<String, Boolean> featureFlags, List<Map<String, Object>> customProperties,
                          Map<String, Set<String>> experimentGroups, SessionDefaults settings, int version) {
        this.source = source;
        this.properties = properties;
        this.featureFlags = featureFlags;
        this.experimentGroups = experimentGroups;
        this.settings = settings;
        this.version = version;
    }

    public ValueLookup getSource() {
        return source;
    }

    /** The merged attributes. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }

    public Map<String, Set<String>> getExperimentGroups() {
        return experimentGroups;
    }

    SessionDefaults getSettings() {
        return settings;
    }

    /** The payload revision (-1 if none). */
    public int getVersion() {
        return version;
    }
}
