/*
 * Rejects, by throwing IllegalArgumentException, a map whose values are not plain. validate walks
 * the top-level entries and checkValue descends through nested collections and maps, so the first
 * bad key or value at any depth stops the check.
 */
package com.apptimize;

import java.util.Collection;
import java.util.Map;

/**
 * Checks that a map holds only plain values: strings, numbers, booleans, null, and lists or maps
 * (with string keys) of them.
 */
final class MapValidator {
    private MapValidator() {
    }

    static void validate(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A null top-level key fails, with the whole map as the message.
            if (entry.getKey() == null) {
                throw new IllegalArgumentException(String.valueOf(values));
            }
            checkValue(entry.getValue());
        }
    }

    private static void checkValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return;
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                checkValue(item);
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Nested keys must be strings, and a null key fails this instanceof test too.
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException(String.valueOf(value));
                }
                checkValue(entry.getValue());
            }
            return;
        }
        // Any other type, for example a Date, fails with its class name as the message.
        throw new IllegalArgumentException(value.getClass().getName());
    }
}
