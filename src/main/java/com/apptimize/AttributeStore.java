/*
 * Holds one mutable map per AttributeScope behind the instance lock. The constructor gives every
 * scope a map, so lookups by scope find one. Each read returns new HashMaps that callers can
 * change without touching the store. The merged views differ only in which scopes they combine and
 * in what order, and that order decides which value wins for a shared key.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one attribute map per scope. An update merges into the scope's map (a null value removes the key)
 * and tells whether anything changed.
 */
public class AttributeStore {
    /**
     * EnumMap iterates in the enum's declaration order, which getMergedAttributes relies on.
     */
    private final Map<AttributeScope, Map<String, Object>> scopes = new EnumMap<AttributeScope, Map<String, Object>>(AttributeScope.class);

    public AttributeStore() {
        for (AttributeScope scope : AttributeScope.values()) {
            scopes.put(scope, new HashMap<String, Object>());
        }
    }

    public synchronized boolean update(AttributeScope scope, Map<String, Object> attributes) {
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }
        Map<String, Object> current = scopes.get(scope);
        boolean changed = false;
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Example: with {a=1, b=2} stored, update {a=1, b=null, c=3} leaves a, removes b, adds
            // c and returns true; {a=1} alone returns false.
            if (value == null) {
                if (current.containsKey(key)) {
                    current.remove(key);
                    changed = true;
                }
            } else if (!value.equals(current.get(key))) {
                current.put(key, value);
                changed = true;
            }
        }
        return changed;
    }

    public synchronized void invalidate(AttributeScope scope) {
        scopes.get(scope).clear();
    }

    public synchronized Object getValue(AttributeScope scope, String key) {
        return scopes.get(scope).get(key);
    }

    /**
     * Each scope's map is copied, so later updates don't show through the returned maps.
     */
    public synchronized Map<AttributeScope, Map<String, Object>> getAllByScope() {
        Map<AttributeScope, Map<String, Object>> copy = new EnumMap<AttributeScope, Map<String, Object>>(AttributeScope.class);
        for (Map.Entry<AttributeScope, Map<String, Object>> entry : scopes.entrySet()) {
            copy.put(entry.getKey(), new HashMap<String, Object>(entry.getValue()));
        }
        return copy;
    }

    // The attributes the app set itself.
    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<String, Object>(scopes.get(AttributeScope.CUSTOM));
    }

    // All scopes in one map; a later scope overrides an earlier one for the same key.
    public synchronized Map<String, Object> getMergedAttributes() {
        Map<String, Object> merged = new HashMap<String, Object>();
        // Example: a key set in both CUSTOM and USER_TARGETING yields the USER_TARGETING value,
        // since that scope comes later in the enum.
        for (Map<String, Object> values : scopes.values()) {
            merged.putAll(values);
        }
        return merged;
    }

    public synchronized Map<String, Object> getByScope(AttributeScope scope) {
        return new HashMap<String, Object>(scopes.get(scope));
    }

    public synchronized Map<String, Object> getByCategory(AttributeCategory category) {
        Map<String, Object> merged = new HashMap<String, Object>();
        // Follows the category's list order, so for CUSTOM a SUPPLIED value overrides a CUSTOM
        // one.
        for (AttributeScope scope : category.getScopes()) {
            merged.putAll(scopes.get(scope));
        }
        return merged;
    }
}
