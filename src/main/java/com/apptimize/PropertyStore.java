package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the custom properties (nothing in the SDK sets any).
 */
public class PropertyStore {
    private final List<Map<String, Object>> properties = new ArrayList<Map<String, Object>>();

    public synchronized List<Map<String, Object>> getProperties() {
        return new ArrayList<Map<String, Object>>(properties);
    }
}
