package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the feature flags that audience targeting reads (nothing in the SDK sets any).
 */
public class FeatureFlagStore {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public synchronized Map<String, Boolean> getFlags() {
        return new HashMap<String, Boolean>(flags);
    }
}
