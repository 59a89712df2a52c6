package com.apptimize;

import java.util.Map;

/**
 * Supplies the app's own attribute values.
 */
public interface ValueLookup {

    boolean has(String name);

    /**
     * The value for the name; may throw a RuntimeException.
     */
    Object get(String name);

    Map<String, Object> lookup();
}
